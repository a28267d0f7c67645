/*
 * Wraps a TCP socket to a device so that connecting, reading, writing and closing report failures
 * through a state value and an error code instead of exceptions. A caller constructs it and calls
 * connect, which moves it to the wait state, then calls setRunning(true) and reads while
 * shouldReadMore holds. A read or write failure moves it to the error state, and from there only
 * close brings it back to unconnected. Before each connection attempt, connect may replace the
 * target host and port, chosen by GlobalUtil flags: by following an HTTP Location redirect from
 * the host on port 80, or by asking a lookup service keyed by the device's autoid.
 */
package cyderen.com;

import android.util.Log;

import com.video.h264.GlobalUtil;

import syririo.device.EyeDeviceInfo;
import syririo.device.EyeDeviceManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/*
	Socket类包装，将登录、登出、读、写等进行异常处理统一
*/
public class EyeSocket {
	//描述Socket所处的状态，主要是描述当前socket级别通讯情况，与通讯协议层面的状态根本不一样
	public enum SocketState {		
		SocketStateErr,  //错误的socket，只能进行close
		SocketStateUnconn,  //未登录
		SocketStateWait,  //已登录，但未运行
		SocketStateRun  //工作状态
	}
	
	//描述Socket所处的错误码
	public class SocketErrCode {
		public final static int ErrNone = 0;  //无错误
		public final static int ErrUnknown = 16;  //未知错误：一般属性设置错误等等
		public final static int ErrConn = 17;  //连接错误：超时或者对方拒绝了链接等等
		/**
		 * Set by read for any failure that is not a SocketException; a read that outlasts
		 * SocketTimeOut throws SocketTimeoutException, which is not a SocketException, so it lands
		 * here.
		 */
		public final static int ErrRead = 18;  //读取数据出错
		public final static int ErrWrite = 19;  //写数据出错
		/**
		 * Set by read for every SocketException, though read returns -2 only when the message ends
		 * with the peer-reset text.
		 */
		public final static int ErrConnReset = 20;   //连接被对端重置
	}

	//登录超时与读超时
	private final static int ConnTimeOut = 15*1000;
	/**
	 * Applied with setSoTimeout after each successful connect, so a read blocked for 30 seconds
	 * fails and puts the socket into the error state.
	 */
	private final static int SocketTimeOut = 30*1000;
	/**
	 * The loop in connect runs while its counter is at most this value, so it makes up to 4
	 * attempts.
	 */
	private final static int MaxConnRetry = 3;  //最大登录重试次数
	
	//登录、登出、读、写都是直接操作Socket对象相关的数据
	private String mHost = null;
	private int mPort = 0;  //远端IP地址与端口
	private String mDeviceName = null;
	private Socket mSocket = null;  //Socket对象
	private InputStream mInput = null;
	private OutputStream mOutput = null;
	/**
	 * Zero means unset; connect applies a non-zero value to every Socket it creates, and
	 * setReceiveBufferSize also applies it to the current one.
	 */
	private int mSocketRevBufferSize = 0;  //接收缓冲区设置
	
	//执行过程中的状态与错误码
	private SocketState mState = null;
	private int mErrCode = 0;
	
	/**
	 * Holds the latest failure; nothing resets it to ErrNone after construction, so it keeps an
	 * old code after close and a later successful connect.
	 */
	public int getErrCode() {
		return mErrCode;
	}
	
	@Override
	public void finalize() throws Throwable {
		super.finalize();
	}
	
	public EyeSocket(String host, int port, String deviceName) {
		mHost = host;
		mPort = port;
		mDeviceName = deviceName;
		mState = SocketState.SocketStateUnconn;
		mErrCode = SocketErrCode.ErrNone;
	}
	
	//直接改变状态的接口：程序明确知道状态的情况
	public void setRunning(boolean run) {
		// Only a connected socket can switch between Wait and Run; in Err or Unconn the call is
		// ignored, so it cannot stand in for connect.
		if (SocketState.SocketStateErr == mState || SocketState.SocketStateUnconn == mState) {  //异常情况
			return;
		}
		
		if (run) {
			mState = SocketState.SocketStateRun;
		} else {
			mState = SocketState.SocketStateWait;
		}
	}

	//设置读缓冲大小接口
	public void setReceiveBufferSize(int size) {
		//先记录
		mSocketRevBufferSize = size;
		//如果存在socket对象，则设置它
		if (mSocket != null) {
			// A failure here is ignored; the recorded size is still applied to sockets that
			// connect creates later.
			try {
				mSocket.setReceiveBufferSize(size);
			} catch (SocketException e) {
			}
		}
	}
	public int getReceiveBufferSize() {
		int result = 0;
		// Returns 0 when the socket reports a SocketException.
		try {
			result = mSocket.getReceiveBufferSize();
		} catch (SocketException e) {
		}
		
		return result;
	}
	/**
	 * Reading loops stop once a failure moves the state to Err or close moves it to Unconn, since
	 * either leaves Run.
	 */
	public boolean shouldReadMore() {  //是否应该继续读
		return mState == SocketState.SocketStateRun;
	}
	//登录
	public boolean connect() {
		// Returns true at once when already connected and false at once in Err, so a failed socket
		// must be closed before it can reconnect.
		boolean result = false;
		//状态检查：已登录或工作状态直接返回成功，错误状态无法登录
		if (SocketState.SocketStateErr == mState) {
			return result;
		} else if (SocketState.SocketStateWait == mState || SocketState.SocketStateRun == mState) {
			return true;
		}
		//如果Socket对象为空，则创建该对象，并进行基本属性设置
		boolean connSucc = false;
		if (mSocket == null) {
			try {
				mSocket = new Socket();
				if (mSocketRevBufferSize != 0) {
					mSocket.setReceiveBufferSize(mSocketRevBufferSize);
				}
			} catch (Exception e) {
				mState = SocketState.SocketStateErr;
				mErrCode = SocketErrCode.ErrConn;
				return result;
			}
		}
		//循环登录
		connSucc = false;
		int cnt = 0;
		// The counter starts at 0 and grows only on failure, so attempts run from 0 to 3; a
		// success breaks out immediately.
		while (cnt <= MaxConnRetry) {
			Log.e("connect socket time", cnt+"");
			try {
				//连接失败或close()后的Socket已关闭，不能再连接，重新创建
				if (mSocket.isClosed()) {
					mSocket = new Socket();
					if (mSocketRevBufferSize != 0) {
						mSocket.setReceiveBufferSize(mSocketRevBufferSize);
					}
				}
				InetSocketAddress socketAddress;
				if(GlobalUtil.isHuiYan)
				{
					// getIp returns 0 when it has set remoteIp and remotePort, from a redirect or
					// from the plain host; any other result falls back to mHost and mPort.
					int ret=getIp();
					if(ret!=0)
					{
						socketAddress = new InetSocketAddress(mHost, mPort);
					}else
					{
						socketAddress = new InetSocketAddress(remoteIp, remotePort);
					}
				}
				else if(GlobalUtil.isZhongyxin||GlobalUtil.isXSJAutoid)
				{
					// For autoid devices the lookup runs on every attempt; a successful answer
					// overwrites mHost and mPort here and in the stored device record, so later
					// connects start from it.
					EyeDeviceInfo device = EyeDeviceManager.getInstance().getDeviceInfo(mDeviceName);
					if(device != null){
						String aotoid = device.getAutoid();
						if(aotoid!=null && aotoid.length()>0){
							String[] ip=null;
							if(GlobalUtil.isZhongyxin){
								ip = autoSocket(aotoid,device.getUser(), device.getPassword());
							}else if(GlobalUtil.isXSJAutoid){
								ip = autoSocketXSJ(aotoid);
							}
							if(ip!=null){
								mHost=ip[0];
								// A non-numeric port throws NumberFormatException, which the catch
								// below counts as a failed attempt.
								mPort=Integer.parseInt(ip[1]);
								EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
								// The store is reloaded before this device's host and port are set
								// and the device is saved.
								deviceMgr.loadStoreAll();
								device.setHost(mHost);
								device.setPort(mPort);
								deviceMgr.saveStore(mDeviceName);
								Log.d("EyeSocket", "re-obtain ip and port - " + mHost + " : " + mPort);
							}else{
								Log.e("EyeSocket", "fail to re-obtain ip and port ("+mDeviceName+")");
							}
						}
					}
					
					socketAddress = new InetSocketAddress(mHost, mPort);
				}else
				{
					socketAddress = new InetSocketAddress(mHost, mPort);
				}
				// Each attempt waits at most ConnTimeOut, 15 seconds.
				mSocket.connect(socketAddress, ConnTimeOut);
				//登录后设置的Socket属性
				mSocket.setKeepAlive(true);
				mSocket.setSoTimeout(SocketTimeOut);  //超时
				//取出流对象
				mInput = mSocket.getInputStream();
				mOutput = mSocket.getOutputStream();
				connSucc = true;
				break;
			} catch (IllegalArgumentException e) {
				Log.e("", "io ex:" + e.getMessage());
				connSucc = false;
				// Every exception, from address building, lookup or connect, costs one attempt,
				// and the loop retries without delay.
				cnt++;
			} catch (Exception e) {
				Log.e("", "io ex:" + e.getMessage());
				connSucc = false;
				cnt++;
			}
		}
		//登录情况赋值
		result = connSucc;
		// On failure the streams are dropped, so read and write refuse at once.
		if (result) {
			mState = SocketState.SocketStateWait;
		} else {
			mState = SocketState.SocketStateErr;
			mErrCode = SocketErrCode.ErrConn;
			mInput = null;
			mOutput = null;
		}
		Log.e("socket connect", "succ");
		return result;
	}
	//写操作
	public boolean write(byte[] buffer, int offset, int byteCount, boolean flush) {
		// Returns false without writing in Err, or before a successful connect while mOutput is
		// still null.
		boolean result = false;
		//状态检查：处于错误状态或没有输出流则不能进行写操作
		if (SocketState.SocketStateErr == mState) {
			return result;
		} else if (null == mOutput) {
			return result;
		}
		//写动作
		try {
			mOutput.write(buffer, offset, byteCount);
			if (flush) {
				mOutput.flush();
			}
		} catch (Exception e) {
			// Any write exception is final: the state becomes Err and later reads and writes are
			// refused until close.
			mState = SocketState.SocketStateErr;
			mErrCode = SocketErrCode.ErrWrite;
			return result;
		}
		//写成功
		result = true;
		Log.e("socket write", "succ"+buffer.length);
		return result;
	}
	//读操作
	public int read(byte[] buffer, int offset, int byteCount) {
		int result = -1;  //读到的字节数；-1表示关闭或出错，-2表示连接被对端重置
		//错误状态则不能读
		if (SocketState.SocketStateErr == mState) {
			return result;
		} else if (null == mInput) {
			return result;
		}
		//读
		try {
			// Passes through InputStream.read, so it returns up to byteCount bytes, or -1 when the
			// peer closed the stream, without changing state.
			result = mInput.read(buffer, offset, byteCount);
		} catch (SocketException e) {  //连接异常
			Log.e("read1", "io ex:" + e.getMessage());
			mState = SocketState.SocketStateErr;  //状态为socket异常
			mErrCode = SocketErrCode.ErrConnReset;
			// Other socket errors keep -1 while still recording ErrConnReset.
			if (null != e.getMessage() && e.getMessage().toString().endsWith("Connection reset by peer")) {
				result = -2;
			}
		} catch (Exception e) {
			//其他异常
			Log.e("read2", "io ex:" + e.getMessage());
							
			// This includes read timeouts after SocketTimeOut; the result stays -1.
			mState = SocketState.SocketStateErr;
			mErrCode = SocketErrCode.ErrRead;
			
		}
		return result;
	}
	//登出
	public void close() {
		//状态改变：未连接
		mState = SocketState.SocketStateUnconn;
		//置空流对象
		mInput = null;
		mOutput = null;
		//socket及其流对象shutdown：抛出异常也无所谓
		if (mSocket != null) {
			// Each shutdown and the close are tried separately, so a failure in one still lets the
			// others run; mErrCode is left as it was.
			try {
				mSocket.shutdownInput();
			} catch (Exception e) {
			}
			try {
				mSocket.shutdownOutput();
			} catch (Exception e) {
			}
			try {
				mSocket.close();
			} catch (Exception e) {
			}
		}
	}
	
	
	/**
	 * Shared by getIp, normal_method and connect: getIp and normal_method fill remoteIp and
	 * remotePort, connect reads them, and getNewIp and getNewPort expose them.
	 */
	String getInfo=null;
	String remoteIp;
	int remotePort;
	/**
	 * Returns 0 after setting remoteIp and remotePort; otherwise returns the result of
	 * normal_method, which is -1 when mHost does not resolve.
	 */
	public int getIp()
	{
		int result = 0;
		// Probes the host on port 80 through ConnectServer, which leaves the open socket in
		// autoSocket.
		connectResult = ConnectServer(mHost, 80);
		// Only a host that contains a dot is probed with HTTP; otherwise an open probe socket is
		// closed and the plain method is used.
		if(connectResult == 0 && mHost.indexOf(".") != -1)
		{
			String result1 = ""; 
	        BufferedWriter wr;
			try {
				wr = new BufferedWriter(new OutputStreamWriter(autoSocket.getOutputStream(), "UTF8"));
				String header = "GET / HTTP/1.1\r\n";
		        header += "Accept: */*\r\n";
		        header += "Accept-Language: zh-cn\r\n";
		        header += "User-Agent: Mozilla/4.0\r\n";
		        // The Host header carries mPort, not 80.
		        header += String.format("Host: %s:%d\r\n\r\n", mHost, mPort);
				wr.write(header);
				wr.flush();
				BufferedReader rd = new BufferedReader(new InputStreamReader(autoSocket.getInputStream()));
		        String line;
		        // readLine drops line breaks, so lines are joined without separators; reading
		        // stops at end of stream, once the joined text passes 1024 characters, or as soon
		        // as it contains Location:.
		        while ((line = rd.readLine()) != null && result1.length() <= 1024) {
	
		        	result1 += line;
		        	if(result1.indexOf("Location:")!=-1)
		        	{
		        		break;
		        	}
		        }
		        // Closing the reader and writer also closes autoSocket, because closing a socket's
		        // stream closes the socket.
		        wr.close();
		        rd.close();
			} catch (IOException e) {
				try { autoSocket.close(); } catch (IOException e1) { }
				// 获取地址失败，用普通的方法来获取			
				result = normal_method();
				return result;
			}
	        
	        System.out.println("URL"+result1);
	        getInfo=result1;
			int pos = getInfo.indexOf("Location:");
			if(pos!=-1)
			{
				getInfo = getInfo.substring(pos);
				if(getInfo.length() > 0)
				{
					pos = getInfo.indexOf("//");
					if(pos!=-1)
					{
						getInfo = getInfo.substring(pos + 2);
						if(getInfo.indexOf("/")!=-1)  //地址后的路径不属于主机和端口
							getInfo = getInfo.substring(0, getInfo.indexOf("/"));
						if(getInfo.length() > 0)
						{
							pos = getInfo.indexOf(":");
							if(pos!=-1)
							{
								remoteIp=getInfo.substring(0, pos);
								String temp = getInfo.substring(pos + 1);
								if(temp.length() > 0)
								{
									// A non-numeric port throws NumberFormatException out of
									// getIp, and connect counts it as a failed attempt.
									remotePort=Integer.parseInt(temp);
								}else
								{
									remotePort=mPort;
								}
							}else
							{
								// Without a colon the whole text is the host and mPort is kept; an
								// empty port after a colon keeps mPort too.
								remoteIp=getInfo;
								remotePort=mPort;
							}
																
						}else
						{
							// 获取地址失败，用普通的方法来获取
							result = normal_method();
							return result;
						}
					}else
					{
						result = normal_method();
						return result;
					}
				}else
				{
					// 获取地址失败，用普通的方法来获取
					result = normal_method();
					return result;
				}
				
			}else
			{
				// 获取地址失败，用普通的方法来获取
				result = normal_method();
				return result;
			}
		}else
		{
			if(connectResult == 0)
				try { autoSocket.close(); } catch (IOException e) { }
			// 获取地址失败，用普通的方法来获取
			result = normal_method();
			return result;
		}
		return result;
	}
	
	/**
	 * connectResult and autoSocket carry ConnectServer's outcome and its open socket to getIp.
	 */
	int connectResult=0;
	int len = 0;
	int pos = 0;
	Socket autoSocket;
	/**
	 * Returns 0 and targets mHost and mPort unchanged when mHost resolves, and returns -1
	 * otherwise; the resolved address itself is not used.
	 */
	public int normal_method(){
		InetAddress add;
		int result = -1;
		try {
			add = InetAddress.getByName(mHost);
			String addString = add.toString();
			if(addString!=null)
			{
				remoteIp=mHost;
				remotePort=mPort;
				result = 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Returns 0 only when the name resolves and a connection opens within 20 seconds, leaving the
	 * socket in autoSocket with a 10 second read timeout; otherwise returns -1.
	 */
	public int ConnectServer(String ip, int szPort)
	{
		InetAddress add;
		int result = -1;
		try {
			add = InetAddress.getByName(ip);
			String addString = add.toString();
			if(addString!=null)
			{
				autoSocket = new Socket();
				try
				{
					autoSocket.connect(new InetSocketAddress(ip, szPort), 20000);
					autoSocket.setKeepAlive(true);
					autoSocket.setSoTimeout(10000); // set the socket timeout value.
					result = 0;
				} catch (IOException e1)
				{
					e1.printStackTrace();			
				}
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	//对URL查询参数进行编码
	private static String encodeParam(String value)
	{
		// String.valueOf turns a null value into the text null before encoding; if UTF-8 is
		// rejected, the value is sent unencoded.
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}
	
	/**
	 * Asks the directory service by GET for the address of device userid, returning host and port,
	 * or null on any HTTP, status or format failure.
	 */
	public String[] autoSocket(String userid,String userName,String password)
	{
	    String strUrlPath=String.format("http://ipcam-directory.example/do_select.php?ipncid=%s&userid=%s&password=%s",encodeParam(userid),encodeParam(userName), encodeParam(password));
		HttpClient httpclient = new DefaultHttpClient();
		HttpParams params = httpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, ConnTimeOut);//设置连接超时和 Socket 超时 
		// The connection timeout is ConnTimeOut, 15 seconds, and the read timeout is 20 seconds.
		HttpConnectionParams.setSoTimeout(params, 20000);
		
		DefaultHttpClient httpClient = new DefaultHttpClient(params);
	
		
		HttpGet httpGet = new HttpGet(strUrlPath);
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpGet);
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
			return null;
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		} 

		if(httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK)	 
			return null;
		String str=null;
		try {
			str = EntityUtils.toString(httpResponse.getEntity());
			Log.e("Settings", "auto string:"+str);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		String[] ret=new String[2];
		String[] strArray=Settings.split(str,",");
		if(strArray==null)
		{
			return null;
		}
		 // Needs at least three comma-separated fields with a non-empty host and a numeric port:
		 // for h,8000,x it returns h and 8000, while h,8000 returns null.
		 if(strArray.length>2&&strArray[0]!=null&&strArray[1]!=null&&!(strArray[0].equals(""))&&!(strArray[1].equals(""))&&Settings.isNumeric(strArray[1]))
		{
			 ret[0]=strArray[0];
			 ret[1]=strArray[1];
			return ret;
		 }
		 else
		{
			return null;
		 }
	}
	
	public String getNewIp()
	{
		return remoteIp;
	}
	
	public int getNewPort()
	{
		return remotePort;
	}
	/**
	 * Posts an empty form to the relay service and parses host:port from the start of the reply;
	 * returns null on a non-OK status, a missing body, the error marker or a malformed reply.
	 */
	public String[] autoSocketXSJ(String userid)
	{

			String[] ret = null;
			DefaultHttpClient httpClient = new DefaultHttpClient();
			String strUrlPath="http://relay-login.example/phonelogin.aspx?name="+encodeParam(userid);
			HttpPost post;
			try{	
				post = new HttpPost(strUrlPath);
				}
			catch(IllegalArgumentException e)
			{
				return ret;
			}						
			List<BasicNameValuePair> postParameters = new ArrayList<BasicNameValuePair>();
			//创建UrlEncodedFormEntity对象          
			UrlEncodedFormEntity formEntiry;
		try {
			// If UTF-8 is rejected, the post is sent without an entity.
			formEntiry = new UrlEncodedFormEntity(postParameters, HTTP.UTF_8);
				post.setEntity(formEntiry);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}           
						
			try { 
				                
							
				HttpResponse response = httpClient.execute(post);
				int res = response.getStatusLine().getStatusCode();System.out.println("res-----resCode:"+res);
				if (res == HttpStatus.SC_OK) {                    
					//返回处理结果 
					HttpEntity entity = response.getEntity();                    
					if (entity != null) {
						String info = EntityUtils.toString(entity);
						System.out.println("info-----------"+info);  
						String text = new String(info.getBytes());
					// A reply that contains this fixed error text is treated as a refused name.
					if(text.indexOf("输入有误")!=-1)
					{
						return null;
					}
					// Only the text before the first blank line is parsed: h:9000 followed by a
					// blank line splits at the first colon into h and 9000.
					int pos = text.indexOf("\r\n\r\n");
					if(pos==-1)
					{
						return null;
					}
					String temp = text.substring(0, pos);
					int pos2 = temp.indexOf(":");
					if(pos2==-1)
					{
						return null;
					}
					
					// The port part is not checked here; connect parses it and counts a bad value
					// as a failed attempt.
					ret=new String[2];
					ret[0]=temp.substring(0, pos2);
					ret[1]=temp.substring(pos2+1);
					return ret;
				}

			}                    
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}              
		return ret;
		
	}
}
