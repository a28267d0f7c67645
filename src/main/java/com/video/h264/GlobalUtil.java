/*
 * Process-wide mutable static settings that the screens read and write without synchronization:
 * the view count and per-view record names, feature switches, the PTZ step, a shared string, and
 * the recording chosen for playback.
 */
package com.video.h264;

import cyderen.com.RecordFile;

/**
 * 全局配置与界面间共享的状态
 */
public class GlobalUtil {
	public static int viewNumber = 9;
	/**
	 * Nine slots, one per view at the default viewNumber of 9.
	 */
	public static String[] recordName = {"", "", "", "", "", "", "", "", ""};
	public static String[] luxiangFile = {"", "", "", ""};

	public static boolean isRecord = true;
	public static boolean isAudio = true;
	public static boolean isHasChannelCount = true;
	public static boolean isViewNumChange = true;

	//产品型号开关，本版本全部关闭
	public static boolean isHuiYan = false;
	public static boolean isZhongyxin = false;
	public static boolean isXSJAutoid = false;
	public static boolean isZYXAutoid = false;
	public static boolean dianxin = false;

	public static final int fromLoad = 1;
	public static final int frompad = 2;
	public static final int fromInfo = 4;

	public static int PTZstep = 5;
	public static String data = "";
	/**
	 * EyeSourceTransNet reads this when it starts VOD playback, so it must be set first.
	 */
	public static RecordFile recorFile = null;
}
