/*
 * Plain holder for one found recording; its fields carry no checks.
 */
package cyderen.com;

/**
 * 搜索到的设备录像文件
 */
public class RecordFile {

	public String fileName;
	public int deviceId;
	public int length;
	public int frames;
	public OWSP_DateTime startTime;
	public OWSP_DateTime endTime;
	public byte channel;
}
