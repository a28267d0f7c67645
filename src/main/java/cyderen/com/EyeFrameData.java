package cyderen.com;

/**
 * One encoded video frame and whether it is an I-frame or a P-frame.
 */
public class EyeFrameData {
    public static enum FrameType{FrameI,FrameP};
    
    private FrameType mType = FrameType.FrameP;
    private byte[] mFrameData = null;
    
    public EyeFrameData(FrameType type,byte[] data){
        mType = type;
        mFrameData = data;
    }
    
    public FrameType getType(){
        return mType;
    }
    
    public byte[] getFrameData(){
        return mFrameData;
    }
    
    public int getSize(){
        return mFrameData == null ? 0 : mFrameData.length;
    }
    
    public boolean isFrameI(){
        return mType == FrameType.FrameI;
    }
}
