package cyderen.com;

/**
 * Local recordings of one record (extra "current"), opened as MP4 by the system viewer.
 */
public class LuxiangList extends CaptureList {
	public LuxiangList() {
		// CaptureList lists this folder and opens its files with this MIME type.
		mFolder = "/sdcard/VideoSave/";
		mType = "video/mp4";
	}
}
