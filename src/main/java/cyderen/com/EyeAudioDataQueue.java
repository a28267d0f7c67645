/*
 * Buffers audio frames in arrival order and releases them only while more than 30 are waiting,
 * keeping a cushion of frames behind playback. The queue id is a plain tag set by the caller,
 * returned alike by QueueId() and getQueueId().
 */
package cyderen.com;

import java.util.LinkedList;
import java.util.NoSuchElementException;

public class EyeAudioDataQueue {
    private LinkedList<AudioData> mQueue = null;
    private int QueueId = 0;
    
    public EyeAudioDataQueue(){
        mQueue = new LinkedList<AudioData>();
    }
    public int QueueId(){
        return QueueId;
    }
    public void setQueueId(int mId){
        QueueId = mId;
    }
    public int getQueueId(){
        return QueueId;
    }
    
    public void put(byte[] data, byte id){
        // Null data is skipped, so no frame in the queue holds a null array.
        if (data != null){
            AudioData frame =  new AudioData(data,id);
            mQueue.add(frame);
        }
    }
    
    public AudioData get(){
        AudioData frame = null;
        // With 31 frames queued, one is returned and 30 remain; with 30 or fewer, get returns
        // null, so get never drains the last 30.
        if (mQueue.size() <= 30){
            frame = null;
        }else{
            try{
                frame = mQueue.removeFirst();
            }catch(NoSuchElementException e){
                frame = null;
            }
        }
        return frame;
    }
    
    public void clear(){
        mQueue.clear();
    }
    
    public int size(){
        return mQueue.size();
    }
}
