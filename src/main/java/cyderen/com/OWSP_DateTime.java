package cyderen.com;

/**
 * 日期时间，线上为 year u16, month..microsecond 各 u8
 */
public class OWSP_DateTime {

	/**
	 * Every field is an int here, though the class comment gives narrower widths on the wire.
	 */
	public int m_year;
	public int m_month;	//1-12
	public int m_day;
	public int m_hour;
	public int m_minute;
	public int m_second;
	public int m_microsecond;
}
