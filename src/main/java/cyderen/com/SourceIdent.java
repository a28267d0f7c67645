/*
 * Identifies a video source by record name, which starts equal to the title and can be changed
 * later. Both factories return a SourceIdentNet or null, and the base match compares record names
 * only.
 */
package cyderen.com;

/**
 * 视频源标识：录像名 (record name) 标识设备
 */
public class SourceIdent
{
	private String mTitle = null;
	private String mRecordName = null;

	protected SourceIdent(String title)
	{
		mTitle = title;
		mRecordName = title;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public String getRecordName()
	{
		return mRecordName;
	}

	public void setRecordName(String recordName)
	{
		mRecordName = recordName;
	}

	public boolean isNet()
	{
		return (this instanceof SourceIdentNet);
	}

	public boolean isSameIdent(SourceIdent ident)
	{
		if (ident == null)
			return false;
		// Throws NullPointerException if this record name is null; an argument with a null record
		// name just yields false.
		return mRecordName.equals(ident.getRecordName());
	}

	public static SourceIdent createSourceIdent(String title, byte chan)
	{
		if (title == null || title.length() == 0)
			return null;
		return new SourceIdentNet(title, chan);
	}

	public static SourceIdentNet createSourceIdent(SourceIdentNet ident, byte chan)
	{
		if (ident == null)
			return null;
		// Title and record name are copied; the playback flag and record id start at false and 0.
		SourceIdentNet result = new SourceIdentNet(ident.getTitle(), chan);
		result.setRecordName(ident.getRecordName());
		return result;
	}
}
