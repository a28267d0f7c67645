package cyderen.com;

import android.os.SystemClock;
import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;

public class EyeFrameQueue {
    private static final int MaxFrameCount = 50;
    private static final int DefFrameRate = 15;            //ֻ是万一通道没有帧率信息
    private static final int DropDuration = 2000;             //丢帧缓冲长度
    
    private LinkedList<EyeFrameData> mQueue = null;
    private EyeFrameData mFirstFrameI = null;
    private EyeFrameData mLastFrameI = null;
    private int mFrameRate = DefFrameRate;
    
    /**
     * Reference time from elapsedRealtime in milliseconds; zero means not started, so the first
     * dropFrame call only sets it.
     */
    private long mDecodeStamp = 0;
    /**
     * Frames handed out by get since mDecodeStamp, used to work out how long playback should have
     * taken.
     */
    private int mDecodedCount = 0;
    
    public EyeFrameQueue(){
        mQueue = new LinkedList<EyeFrameData>();
    }
    
    public void dropFrame(){
        if (0 == mDecodeStamp){
            mDecodeStamp = SystemClock.elapsedRealtime();
            mDecodedCount = 0;
        }else{
            boolean needDrop = false;
            int frameCount = mQueue.size();
            if (frameCount > 0){
                long nowStamp = SystemClock.elapsedRealtime();
                long timeDuration  = nowStamp - mDecodeStamp;
                // At 15 fps, 30 frames decoded means 2000 ms of expected playback; if 4500 ms have
                // passed, duration is 2500, which reaches the 2000 limit, so a drop starts.
                long frameDuration = mDecodedCount * 1000 / mFrameRate;
                long duration = timeDuration - frameDuration;
                
                while (duration >= DropDuration || frameCount > MaxFrameCount){
                    Log.v("EyeFrameQueue","dropFrame");
                    needDrop = true;
                    int dropCount = dropToNextFrameI();
                    if (dropCount > 0){
                        long dropDuration = dropCount * 1000 / mFrameRate;
                        duration -= dropDuration;
                        mDecodeStamp += dropDuration;
                        frameCount = mQueue.size();
                    }else{
                        break;
                    }
                }
                
                if (needDrop){
                    // After any drop the timing restarts from now, so the adjustments made inside
                    // the loop only decide when the loop ends.
                    mDecodeStamp = nowStamp;
                    mDecodedCount = 0;
                }
            }
        }
    }
    
    public int size(){
        return mQueue.size();
    }
    
    public void put(EyeFrameData.FrameType type, byte[] data){
        if (data != null){
            EyeFrameData frame =  new EyeFrameData(type,data);
            mQueue.add(frame);
            if (type == EyeFrameData.FrameType.FrameI) {
                if (mFirstFrameI == null){
                    mFirstFrameI = frame;
                }
                mLastFrameI = frame;
            }
        }
    }
    
    public EyeFrameData get(){
        EyeFrameData frame = null;
        int count = mQueue.size();
        if (count <= 0){
            frame = null;
        }else{
            frame = mQueue.removeFirst();
            if (frame == null){
                frame = null;
            }else{
                if (frame == mLastFrameI){
                    mLastFrameI = mFirstFrameI = null;
                }else if (frame == mFirstFrameI) {
                    resetFirstFrameI();
                }
                
                mDecodedCount++;
            }
        }
        return frame;
    }
    
    public void setFrameRate(int val){
        mFrameRate = val;
        // Zero or negative rates fall back to 15 fps, which keeps the divisions by mFrameRate here
        // and in dropFrame away from zero.
        if (mFrameRate <= 0){
            mFrameRate = DefFrameRate;
        }
    }
    
    public int getFrameDelayMills(){
        assert(mFrameRate > 0);
        // For example, 15 fps gives 66 ms by integer division and 25 fps gives 40 ms.
        return 1000 / mFrameRate;
    }
    
    public void clear(){
        mLastFrameI = mFirstFrameI = null;
        mQueue.clear();
        // The rate returns to the default too, so a non-default rate has to be set again after
        // clear.
        mFrameRate = DefFrameRate;
        mDecodedCount = 0;
        mDecodeStamp = 0;
    }
    
    public int dropToNextFrameI(){
        int n = 0;
        if (mFirstFrameI == null){
            n = 0;
        }else{
            n = mQueue.indexOf(mFirstFrameI);
            if (n == 0){
                if (mFirstFrameI == mLastFrameI){
                    return 0;        //没有新数据往队列写，不要再丢弃了
                }else{
                    mQueue.removeFirst();
                    n = resetFirstFrameI();
                }
            }
            
            for (int i=0;i<n;++i){
                mQueue.removeFirst();
            }
        }
        return n;
    }
    
    public int dropToLastFrameI(){
        int n = 0;
        if (mLastFrameI == null){
            n = 0;
        }else{
            if (mQueue.indexOf(mLastFrameI) == 0 ){
                n = 0;
            }else{
                n = mQueue.indexOf(mLastFrameI);
                for (int i=0;i<n;++i){
                    mQueue.removeFirst();
                }
                mFirstFrameI = mLastFrameI;
            }
        }
        return n;
    }
    
    private int resetFirstFrameI(){
        int n = -1;
        mFirstFrameI = null;
        
        Iterator<EyeFrameData> iter = mQueue.iterator();
        while (iter.hasNext()){
            ++n;
            EyeFrameData frame = iter.next();
            if (frame.getType() == EyeFrameData.FrameType.FrameI){
                mFirstFrameI = frame;
                break;
            }
        }
        
        return n;
    }
}
