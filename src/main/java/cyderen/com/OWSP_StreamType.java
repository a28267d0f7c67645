/*
 * Holds only static int codes, 0, 2 and 3; 1 has none.
 */
package cyderen.com;

/**
 * 登录时请求的码流类型
 */
public class OWSP_StreamType {

	public static final int OWSP_STREAM_MAIN = 0;	//实时主码流
	public static final int OWSP_STREAM_VOD = 2;	//录像回放
	public static final int OWSP_MODE_SETTING = 3;	//只做配置
}
