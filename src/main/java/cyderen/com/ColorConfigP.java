/*
 * Reads and saves one device channel's five colour settings, using a short TCP session for each
 * request. onCreate wires the sliders and starts a read session, and each Save click starts
 * another session carrying the slider values. runSession runs on its own thread: it logs in, sends
 * one request once login succeeds, and feeds received bytes to EyeProtocolParser until a reply
 * arrives. It then closes the socket and reports through mHandler on the main thread.
 */
package cyderen.com;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.video.h264.EyeProtocolPacker;
import com.video.h264.EyeProtocolParser;

import syririo.device.EyeDeviceInfo;
import syririo.device.EyeDeviceManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

/**
 * 通道图像颜色配置：设置模式登录后读取 (401 -> 0x192) 和保存 (0x12d -> 0x138)
 */
public class ColorConfigP extends Activity {

	private static final int MSG_COLOR = 1;
	private static final int MSG_SAVED = 2;
	private static final int MSG_FAIL = 3;

	/**
	 * Index order matches barIds, valueIds and the colour byte order used for both reading and
	 * saving.
	 */
	private SeekBar[] mBars = new SeekBar[5];	//对比度 亮度 色调 饱和度 锐度
	private TextView[] mValues = new TextView[5];
	private EyeDeviceInfo mDevice;
	private int mChanIndex;
	/**
	 * Shared by every session of this screen; each packet sent takes the next number.
	 */
	private int m_sequence = 1;

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_COLOR:
				// Unsigned byte values become progress values; setProgress also fires the
				// listener, which updates the value text.
				TLV_V_CameraColor color = (TLV_V_CameraColor) msg.obj;
				byte[] values = {color.contrast, color.brightness, color.hue, color.saturation, color.sharpness};
				for (int i = 0; i < mBars.length; i++)
					mBars[i].setProgress(values[i] & 0xff);
				break;
			case MSG_SAVED:
				// arg1 holds the device's response code from the set reply.
				Toast.makeText(ColorConfigP.this, msg.arg1 == Command._RESPONSECODE_SUCC ? R.string.color_savesucc : R.string.color_savefail,
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_FAIL:
				Toast.makeText(ColorConfigP.this, R.string.color_connfail, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.colorconfig);

		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		deviceMgr.loadStoreAll();
		mDevice = deviceMgr.getDeviceInfo(getIntent().getStringExtra("RecordName"));
		// The channel index defaults to 0 when the extra is missing, and it is cast to a byte in
		// every packet.
		mChanIndex = getIntent().getIntExtra("ChanIndex", 0);

		int[] barIds = {R.id.contrastBar, R.id.brightnessBar, R.id.hueBar, R.id.saturationBar, R.id.sharpnessBar};
		int[] valueIds = {R.id.contrastValue, R.id.brightnessValue, R.id.hueValue, R.id.saturationValue, R.id.sharpnessValue};
		for (int i = 0; i < mBars.length; i++) {
			mBars[i] = (SeekBar) findViewById(barIds[i]);
			mValues[i] = (TextView) findViewById(valueIds[i]);
			mValues[i].setText(String.valueOf(mBars[i].getProgress()));
			final TextView valueText = mValues[i];
			mBars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
					valueText.setText(String.valueOf(progress));
				}
				public void onStartTrackingTouch(SeekBar bar) {
				}
				public void onStopTrackingTouch(SeekBar bar) {
				}
			});
		}
		findViewById(R.id.colorSave).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Taken on the UI thread so the worker never touches views; each progress keeps
				// only its low 8 bits.
				final byte[] values = new byte[mBars.length];
				for (int i = 0; i < mBars.length; i++)
					values[i] = (byte) mBars[i].getProgress();
				new Thread() {
					public void run() {
						runSession(values);
					}
				}.start();
			}
		});
		// Initial read session, so the sliders show the device's current values.
		new Thread() {
			public void run() {
				runSession(null);
			}
		}.start();
	}

	/**
	 * 一次连接：设置模式登录，登录成功后发请求（colors 为 null 时读取，否则保存），收到应答即断开
	 */
	private void runSession(byte[] colors) {
		// Single-element arrays let the callback store results that the loop reads; 0 means no
		// reply of that kind has arrived yet.
		final int[] login = {0};
		final int[] setResult = {0};
		final TLV_V_CameraColor[] color = {null};
		EyeProtocolParser.TlvCallBack cb = new EyeProtocolParser.TlvCallBack() {
			public void onTlv(int type, byte[] data, int offset, int len) {
				try {
					if (type == Command.TLV_T_LOGIN_RSP)
						login[0] = (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8;
					else if (type == Command.TLV_T_CAMERA_COLOR_CONFIG_GET_RSP)
						color[0] = TLV_V_CameraColor.deserialize(data, offset);
					else if (type == Command.TLV_T_CONFIG_SET_RSP)
						setResult[0] = (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		Socket socket = new Socket();
		try {
			// A missing device goes straight to the failure path below.
			if (mDevice == null)
				throw new IOException("no device");
			socket.connect(new InetSocketAddress(mDevice.getHost(), mDevice.getPort()), 10000);
			socket.setSoTimeout(10000);
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			out.write(EyeProtocolPacker.createUserPassPacket(mDevice.getUser(), mDevice.getPassword(), (byte) mChanIndex,
					OWSP_StreamType.OWSP_MODE_SETTING, OWSP_StreamDataType.OWSP_VIDEO_DATA, m_sequence++));
			byte[] buf = new byte[4096];
			int len = 0;
			boolean sent = false;
			// Ends on a colour reply, a set reply, or a login reply other than success; end of
			// stream or an IOException such as a read timeout also ends it.
			while (color[0] == null && setResult[0] == 0 && (login[0] == 0 || login[0] == Command._RESPONSECODE_SUCC)) {
				// The request is sent once, and only after the login reply reports success.
				if (login[0] == Command._RESPONSECODE_SUCC && !sent) {
					if (colors == null)
						out.write(EyeProtocolPacker.createConfigReqPack((byte) mChanIndex, Command.TLV_T_CAMERA_COLOR_CONFIG_GET_REQ,
								m_sequence++));
					else
						out.write(EyeProtocolPacker.createColorConfigPack(0, (byte) mChanIndex, colors[0], colors[1], colors[2],
								colors[3], colors[4], new byte[2], m_sequence++));
					sent = true;
				}
				// A partial packet that fills the whole buffer would leave no room to read, so the
				// buffer doubles, e.g. from 4096 to 8192 bytes.
				if (len == buf.length)
					buf = Arrays.copyOf(buf, len * 2);
				int n = in.read(buf, len, buf.length - len);
				if (n < 0)
					break;
				len += n;
				// Only whole packets are parsed; the leftover tail moves to the front, where the
				// next read completes it.
				int used = EyeProtocolParser.parse(buf, 0, len, cb);
				System.arraycopy(buf, used, buf, 0, len - used);
				len -= used;
			}
		} catch (IOException e) {
			Log.e("ColorConfigP", "session: " + e.getMessage());
		}
		try {
			socket.close();
		} catch (IOException e) {
		}
		// A colour reply takes priority over a set result; with neither, including a login failure
		// or a network error, the user sees the connection-failure toast.
		if (color[0] != null)
			mHandler.obtainMessage(MSG_COLOR, color[0]).sendToTarget();
		else if (setResult[0] != 0)
			mHandler.obtainMessage(MSG_SAVED, setResult[0], 0).sendToTarget();
		else
			mHandler.sendEmptyMessage(MSG_FAIL);
	}
}
