/*
 * Holds only static int codes; 1 has no constant here.
 */
package cyderen.com;

/**
 * 登录时请求的数据类型
 */
public class OWSP_StreamDataType {

	public static final int OWSP_VIDEO_DATA = 0;	//只有视频
	public static final int OWSP_MIXED_DATA = 2;	//视频加音频
}
