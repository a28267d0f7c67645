/*
 * Holds one device's settings as plain fields behind getters and setters: login user and password,
 * host and port, default and total channel counts, alarm state and count, a device info text, and
 * veri, version and autoid values. Only the constructor sets the name. Every other field starts as
 * an empty string or zero until its setter runs, and each getter returns the stored value
 * unchanged.
 */
package syririo.device;

import java.io.Serializable;

/**
 * 一台设备的配置：对应 SqlHelper 表中的一行，以录像名 (record name) 为键
 */
public class EyeDeviceInfo implements Serializable {
	/**
	 * Instances go through Java serialization; changing this number makes earlier serialized
	 * copies fail to read back.
	 */
	private static final long serialVersionUID = 1L;

	private String mName = "";
	private String mUser = "";
	private String mPassword = "";
	private String mHost = "";
	private int mPort = 0;
	private byte mChanDefault = 0;
	/**
	 * Channel counts are bytes, so callers cast, as in (byte) 4, and a value above 127 wraps
	 * negative.
	 */
	private byte mChanTotal = 0;
	private int mAlarmOpen = 0;
	private int mAlarmCount = 0;
	private String mDeviceInfo = "";
	private int mVeri = 0;
	private int mVersion = 0;
	private String mAutoid = "";

	public EyeDeviceInfo(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public String getUser() {
		return mUser;
	}

	public void setUser(String user) {
		mUser = user;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	public String getHost() {
		return mHost;
	}

	public void setHost(String host) {
		mHost = host;
	}

	public int getPort() {
		return mPort;
	}

	public void setPort(int port) {
		mPort = port;
	}

	public byte getChanDefault() {
		return mChanDefault;
	}

	public void setChanDefault(byte chan) {
		mChanDefault = chan;
	}

	public byte getChanTotal() {
		return mChanTotal;
	}

	public void setChanTotal(byte total) {
		mChanTotal = total;
	}

	public int getAlarmOpen() {
		return mAlarmOpen;
	}

	public void setAlarmOpen(int open) {
		mAlarmOpen = open;
	}

	public int getAlarmCount() {
		return mAlarmCount;
	}

	public void setAlarmCount(int count) {
		mAlarmCount = count;
	}

	public String getDeviceInfo() {
		return mDeviceInfo;
	}

	public void setDeviceInfo(String deviceInfo) {
		mDeviceInfo = deviceInfo;
	}

	public int getVeri() {
		return mVeri;
	}

	public void setVeri(int veri) {
		mVeri = veri;
	}

	public int getVersion() {
		return mVersion;
	}

	public void setVersion(int version) {
		mVersion = version;
	}

	public String getAutoid() {
		return mAutoid;
	}

	public void setAutoid(String autoid) {
		mAutoid = autoid;
	}
}
