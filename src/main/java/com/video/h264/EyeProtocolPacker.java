/*
 * Builds the binary request packets a client sends to a video device. They cover login, PTZ
 * control, channel switching, starting and stopping streams, reading and writing device settings,
 * record search and playback, talk, and audio data. Each builder fills an OwspPacketHeader, one or
 * more TLV_HEADER records and their value structs, then writes them into a DataOutputStream over a
 * ByteArrayOutputStream: packet header first, then each TLV header just before its value.
 * packet_length is computed from the struct sizes before anything is written, so it must stay in
 * step with the set and order of parts that get serialized. The class holds no fields and sequence
 * numbers come from the caller, while GlobalUtil.isHuiYan switches the login builders to another
 * form, either an HTTP-style text request or a fixed 3.7 version login.
 */
package com.video.h264;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import cyderen.com.EyeRemoteCommand;
import cyderen.com.OWSP_DateTime;
import cyderen.com.Command;
import cyderen.com.ControlArgData;
import cyderen.com.LV_V_StopStreamDataRequest;
import cyderen.com.OwspPacketHeader;
import cyderen.com.TLV_HEADER;
import cyderen.com.TLV_V_AlarmControl;
import cyderen.com.TLV_V_AlarmPushConfi;
import cyderen.com.TLV_V_AudioEncode;
import cyderen.com.TLV_V_AudioInfoRequest;
import cyderen.com.TLV_V_CameraColor;
import cyderen.com.TLV_V_ChannelRequest;
import cyderen.com.TLV_V_LoginRequest;
import cyderen.com.TLV_V_LoginRequestEx;
import cyderen.com.TLV_V_Network;
import cyderen.com.TLV_V_PTZControlRequest;
import cyderen.com.TLV_V_PlayRecordRequest;
import cyderen.com.TLV_V_Record;
import cyderen.com.TLV_V_SearchFileRequestNew;
import cyderen.com.TLV_V_StreamDataRequest;
import cyderen.com.TLV_V_System;
import cyderen.com.TLV_V_TalkRequest;
import cyderen.com.TLV_V_VersionInfo;
import cyderen.com.TLV_V_VideoEncode;

/**
 * Holds no fields. The static builders can be called without an instance, but
 * createVideoConfigPack, createAlarmPushConfigPack and createAlarmControlPack are instance methods
 * and need one.
 */
public class EyeProtocolPacker{
	
	/**
	 * Turns 1-based channel numbers into a bit mask in which channel n sets bit n-1. For example
	 * {1, 3} gives 1 + 4 = 5. The bits are summed rather than OR-ed, so a repeated channel adds
	 * its bit twice: {2, 2} gives 4, which is the bit for channel 3. An empty array gives 0.
	 */
	private static long getChannelMask(int[] channel){
		double ji = 0;
		long chann = 0;
		for(int i =0; i< channel.length ;i++){
			// Any channel below 1 stops the loop and returns -1, which has all 64 bits set,
			// whatever came before it in the array.
			if(channel[i] < 1){
				chann = -1;
				break;
			}
			// Math.pow returns a double. The compound += converts the sum back to long, so each
			// whole power of two is added exactly.
			ji = Math.pow(2, channel[i]-1);
			chann += ji;
		}
		return chann;	}
	

   	/**
   	 * Does the reverse of getChannelMask: lists the 1-based positions of the set bits in ascending
   	 * order, and prints each to standard output. It expects a positive mask.
   	 */
   	private static int[] convertBinary(long i) {
        int[] result = null;
       // A mask of 1 never enters the loop below, because the loop stops at 1, so it is answered
       // directly as channel 1.
       if(i==1){
            result = new int[1];
            result[0] = 1;
            System.out.println(0 + ":" + result[0]);
        }else{
	        StringBuffer sb = new StringBuffer();
	        int j = 1;
	        // Walks the bits from the lowest up. j is the 1-based position of the bit being
	        // tested. Trace for 6 (binary 110): bit 1 is 0; i becomes 3; bit 2 is 1, so "2" is
	        // appended; i becomes 1. The check after the division then appends the top position,
	        // "3", and the result is "2,3".
	        while((i!=0)&&(i!=1)) {
	            if (i % 2 == 1) {
	                sb.append(sb.length() == 0 ? j : "," + j);  //根据sb的长度来判断是否加","
	            }
	            j++;
	            i = i / 2;
	            // The loop ends when i reaches 1, before that highest set bit is tested. This
	            // appends its position, j, which was already advanced to it.
	            if((i==0)||(i==1)){
	            	   sb.append(sb.length() == 0 ? j : "," + j);  //根据sb的长度来判断是否加","
	            }
	        }
	        // The positions are collected as a comma-joined string, then split and parsed back
	        // into ints.
	        String[] sbs = sb.toString().split(",");
	        if (sbs.length < 1) {
	            return null;
	        }
	        result = new int[sbs.length];
	        for (int k = 0; k < sbs.length; k++) {
	            result[k] = Integer.parseInt(sbs[k]);
	            System.out.println(k + ":" + result[k]);
	        }
        }
        return result;
    }

    /* *
     * @param userName 用户名
     * @param passWord 密码
     * @param channelIndex 通道号
     * @return 发送报文包
     * */
    public static byte[] createUserPassPacketOld(String deviceInfo,String ip,int port,String userName, String passWord, byte channelIndex,int m_seqNum) {
		// In this mode the login is plain text: a request line with the device address, port and
		// channel index, followed by fixed headers. The whole request is returned as one byte
		// array and no binary packet is built.
		if (GlobalUtil.isHuiYan) {
			String sRequest = "";
			sRequest = String
					.format("http://%s:%d/mobilemonitor/%d?action=play&media=video_audio HTTP/1.1\r\n",
							ip, port, channelIndex);
			sRequest += "User-Agent: HiIpcam/V100R003 VodClient/1.0.0\r\n";
			sRequest += "Connection: Keep-Alive\r\n";
			sRequest += "Cache-Control: no-cache\r\n";
			// User name and password go as plain text, separated by one space, in the
			// Authorization header.
			sRequest += String.format("Authorization: %s %s\r\n", userName,
					passWord);
			sRequest += "Content-Length: 57\r\n";
			sRequest += "\r\n";

			sRequest += "Cseq: 1\r\n";
			sRequest += "Transport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n";

			// String.getBytes() with no argument encodes with the platform default charset.
			return sRequest.getBytes();
		}
     	 Log.e("", "User:" + userName);
     	// The binary login is one packet with two TLVs: a version record followed by a login
     	// request.
     	OwspPacketHeader owsheader = new OwspPacketHeader();  
     	int total_len = 0;
    	// The caller owns the sequence counter. This method only copies the number into the
    	// header.
    	owsheader.packet_seq = m_seqNum;
    	TLV_HEADER header = new TLV_HEADER();
        header.tlv_type = Command.TLV_T_VERSION_INFO;
         
        //TLV_VALUE
        TLV_V_VersionInfo ver_request = new TLV_V_VersionInfo();
        // This login path announces protocol version 3.7. The non-HuiYan path of
        // createUserPassPacket announces 5.0 and uses the extended login struct.
        ver_request.versionMajor = 3;
        ver_request.versionMinor = 7;  
        
        // Each TLV header's length counts only its own value, not the TLV header itself.
        header.tlv_len = (short) ver_request.GetStructSize();
        
        // total_len adds up every TLV header and value, in the same order they are written below.
        total_len += header.GetStructSize()+ver_request.GetStructSize();
        
        TLV_HEADER loginheader = new TLV_HEADER();
        loginheader.tlv_type = Command.TLV_T_LOGIN_REQ;
         
        //TLV_VALUE
        TLV_V_LoginRequest login_request = new TLV_V_LoginRequest();
        byte[] temp = userName.getBytes();   
        // Leaves one byte for a terminator. With a 32-byte field, for example, a 40-byte name is
        // cut to 31 bytes and a 0 is stored at index 31. A shorter name is copied whole and ended
        // with 0; the rest of the field keeps the struct's own contents.
        int length = Math.min(temp.length, login_request.userName.length - 1); 
        for(int i=0;i<length;i++)
        {
        	 login_request.userName[i] = temp[i];   
        } 
        // The zero is written at the first byte after the copied part, so the field always ends in
        // a terminator, even for an empty name (index 0).
        login_request.userName[length] = 0;
        
        temp = passWord.getBytes();   
        length = Math.min(temp.length, login_request.password.length - 1); 
        for(int i=0;i<length;i++)
        {
        	 login_request.password[i] = temp[i];   
        } 
        login_request.password[length] = 0;
        // deviceInfo is split on a literal '|'. Only the fourth field (index 3) is used, as the
        // numeric device id.
        String Info[] = split(deviceInfo,"|");
        
        // A null deviceInfo makes split return null, so it falls to the default id 1, as does a
        // string with fewer than four fields.
        if (Info != null && Info.length >= 4 && Info[3] != null) {
        	try {
        		// If the fourth field is not a whole number, the exception is swallowed. deviceId
        		// then keeps whatever the new request already held, not the default 1.
        		login_request.deviceId = Integer.valueOf(Info[3]);
			} catch (NumberFormatException e) {
			}
        	
        } else {
        	login_request.deviceId = 1;
		}
        
        android.util.Log.e("", "device id:" + login_request.deviceId);
        login_request.flag = 0;
        // The channel index is passed through unchanged here. The extended login path instead adds
        // 1 and turns it into a bit mask.
        login_request.channel = channelIndex; //video: channel
         
        loginheader.tlv_len = (short) login_request.GetStructSize();
         
        total_len += loginheader.GetStructSize()+login_request.GetStructSize();
       
        // packet_length is the TLV byte total plus 4, the same addition used by most builders in
        // this class.
        total_len = total_len+4;
         
        owsheader.packet_length   = total_len;
        
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bas);
        try {
			// Write order must match total_len: packet header, version TLV header, version value,
			// login TLV header, login value.
			dos.write(owsheader.serialize());  
			dos.write(header.serialize());
			dos.write(ver_request.serialize());
			dos.write(loginheader.serialize());
			dos.write(login_request.serialize());
			
			Log.e("","username:"+userName);
			// Closing a ByteArrayOutputStream has no effect, so toByteArray below still returns
			// everything written.
			dos.close();
			bas.close();
			
		} catch (Exception e) {
			// Any failure while serializing makes the method return null instead of a partial
			// packet, so callers must check for null.
			return null;
 		}
 		return bas.toByteArray();

     }
   
    
    /**
     * Builds a single-packet login. With isHuiYan set it sends version 3.7 with the plain login
     * struct, device id 1 and the raw channel index. Otherwise it sends version 5.0 with the
     * extended login struct, a channel bit mask and the requested stream mode and data type.
     */
    public static byte[] createUserPassPacket(String userName, String passWord, byte channelIndex,int streamMode,int dataType,int m_seqNum) {

		if (GlobalUtil.isHuiYan) {
	     	Log.e("", "User:" + userName);
	     	OwspPacketHeader owsheader = new OwspPacketHeader();  
	     	int total_len = 0;
	    	owsheader.packet_seq = m_seqNum;
	    	TLV_HEADER header = new TLV_HEADER();
	        header.tlv_type = Command.TLV_T_VERSION_INFO;
	         
	        //TLV_VALUE
	        TLV_V_VersionInfo ver_request = new TLV_V_VersionInfo();
	        ver_request.versionMajor = 3;
	        ver_request.versionMinor = 7;  
	        
	        header.tlv_len = (short) ver_request.GetStructSize();
	        
	        total_len += header.GetStructSize()+ver_request.GetStructSize();
	        
	        TLV_HEADER loginheader = new TLV_HEADER();
	        loginheader.tlv_type = Command.TLV_T_LOGIN_REQ;
	         
	        //TLV_VALUE
	        TLV_V_LoginRequest login_request = new TLV_V_LoginRequest();
	        byte[] temp = userName.getBytes();   
	        int length = Math.min(temp.length, login_request.userName.length - 1); 
	        for(int i=0;i<length;i++)
	        {
	        	 login_request.userName[i] = temp[i];   
	        } 
	        login_request.userName[length] = 0;
	        
	        temp = passWord.getBytes();   
	        length = Math.min(temp.length, login_request.password.length - 1); 
	        for(int i=0;i<length;i++)
	        {
	        	 login_request.password[i] = temp[i];   
	        } 
	        login_request.password[length] = 0;
	        // This branch does not read device info, so the device id is fixed at 1.
	        login_request.deviceId = 1;
	        login_request.flag = 0;
	        login_request.channel = channelIndex; //video: channel
	         
	        loginheader.tlv_len = (short) login_request.GetStructSize();
	         
	        total_len += loginheader.GetStructSize()+login_request.GetStructSize();
	       
	        total_len = total_len+4;
	         
	        owsheader.packet_length   = total_len;
	        
	        ByteArrayOutputStream bas = new ByteArrayOutputStream();
	        DataOutputStream dos = new DataOutputStream(bas);
	        try {
				dos.write(owsheader.serialize());  
				dos.write(header.serialize());
				dos.write(ver_request.serialize());
				dos.write(loginheader.serialize());
				dos.write(login_request.serialize());
				
				Log.e("","username:"+userName);
				dos.close();
				bas.close();
				
			} catch (Exception e) {
				return null;
	 		}
	 		return bas.toByteArray();
		}

     	Log.e("", "User:" + userName);
     	OwspPacketHeader owsheader = new OwspPacketHeader();  
     	int total_len = 0;
    	// The header gets the value passed in. The post-increment changes only this method's copy
    	// of the parameter, so the caller must advance its own counter.
    	owsheader.packet_seq = m_seqNum++;
    	TLV_HEADER header = new TLV_HEADER();
        header.tlv_type = Command.TLV_T_VERSION_INFO;
         
        //TLV_VALUE
        TLV_V_VersionInfo ver_request = new TLV_V_VersionInfo();
        // Version 5.0 goes with TLV_V_LoginRequestEx below. The server must receive the matching
        // version and login struct together.
        ver_request.versionMajor = 5;
        ver_request.versionMinor = 0;  
        
        header.tlv_len = (short) ver_request.GetStructSize();
        
        total_len += header.GetStructSize()+ver_request.GetStructSize();
        
        TLV_HEADER loginheader = new TLV_HEADER();
        loginheader.tlv_type = Command.TLV_T_LOGIN_REQ;
         
        //TLV_VALUE
        TLV_V_LoginRequestEx login_request = new TLV_V_LoginRequestEx();
        
        // Encryption type 0 is the default, per the existing comment. The password is still copied
        // as the raw getBytes() output.
        login_request.encryptType = 0;   //加密类型用默认的0
        
        byte[] temp = userName.getBytes();  
        int length = Math.min(temp.length, login_request.userName.length - 1); 
        for(int i=0;i<length;i++)
        {
        	 login_request.userName[i] = temp[i];   
        } 
        login_request.userName[length] = 0;
        temp = passWord.getBytes();   
        length = Math.min(temp.length, login_request.password.length - 1); 
        for(int i=0;i<length;i++)
        {
        	 login_request.password[i] = temp[i];   
        } 
        login_request.password[length] = 0;
        
        login_request.deviceId =0;
        login_request.flag = 0;
        
        // The caller's index is 0-based but masks are 1-based. Index 0 becomes channel 1 and mask
        // 1; index 2 becomes channel 3 and mask 4.
        int channle = channelIndex+1;
        System.out.println("通道号:" + channle);
        int []channel = {channle};
        // Only one channel is requested, so the mask has one bit set, or is -1 if channelIndex is
        // below 0 (for example a byte value of -2).
        login_request.channelMask = getChannelMask(channel);
    	// streamMode and dataType are narrowed to byte, so only their low 8 bits are sent.
    	login_request.streamMode = (byte) streamMode;
    	login_request.dataType = (byte) dataType;
        
        // The length comes from the extended struct's size, which is why this branch cannot reuse
        // the plain login's length.
        loginheader.tlv_len = (short) login_request.GetStructSize();
         
        total_len += loginheader.GetStructSize()+login_request.GetStructSize();
       
        total_len = total_len+4;
         
        owsheader.packet_length   = total_len;
        
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bas);
        try {
			dos.write(owsheader.serialize());  
			dos.write(header.serialize());
			dos.write(ver_request.serialize());
			dos.write(loginheader.serialize());
			dos.write(login_request.serialize());
			
			Log.e("","username:"+userName);
			dos.close();
			bas.close();
			
		} catch (Exception e) {
			return null;
		}
		return bas.toByteArray();

     }    
    
	/**
	 * 返回分段的登录包：
	 * [0]  -- 包头
	 * [1]  -- 版本TLV头
	 * [2]  -- 版本信息
	 * [3]  -- 登录TLV头及登录请求
	 * isHuiYan 时只返回http登录请求
	 * */
	public static byte[][] createUserPassPacketNewSend(String deviceInfo,String ip,int port,String userName, String passWord, byte channelIndex,int streamMode,int dataType,int m_seqNum) {
		// Returns the same login as createUserPassPacketOld, split into pieces: packet header,
		// version TLV header, version value, then login TLV header plus login value. Sent back to
		// back in that order, the four arrays join into exactly the bytes the single-packet
		// version produces for the same input.
		if (GlobalUtil.isHuiYan) {
			String sRequest = "";
			sRequest = String
					.format("http://%s:%d/mobilemonitor/%d?action=play&media=video_audio HTTP/1.1\r\n",
							ip, port, channelIndex);
			sRequest += "User-Agent: HiIpcam/V100R003 VodClient/1.0.0\r\n";
			sRequest += "Connection: Keep-Alive\r\n";
			sRequest += "Cache-Control: no-cache\r\n";
			sRequest += String.format("Authorization: %s %s\r\n", userName,
					passWord);
			sRequest += "Content-Length: 57\r\n";
			sRequest += "\r\n";

			sRequest += "Cseq: 1\r\n";
			sRequest += "Transport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n";

			// In HuiYan mode the result has only one element, the HTTP-style request, so callers
			// cannot assume four pieces.
			byte[][] bytes = new byte[1][];
			bytes[0] = sRequest.getBytes();
			return bytes;
		}
    	
     	 Log.e("", "User:" + userName);
     	OwspPacketHeader owsheader = new OwspPacketHeader();  
     	int total_len = 0;
    	// packet_length below covers all four pieces, so the header piece is only valid if the
    	// other three follow it.
    	owsheader.packet_seq = m_seqNum;
    	TLV_HEADER header = new TLV_HEADER();
        header.tlv_type = Command.TLV_T_VERSION_INFO;
         
        //TLV_VALUE
        TLV_V_VersionInfo ver_request = new TLV_V_VersionInfo();
        ver_request.versionMajor = 3;
        ver_request.versionMinor = 7;  
        
        header.tlv_len = (short) ver_request.GetStructSize();
        
        total_len += header.GetStructSize()+ver_request.GetStructSize();
        
        TLV_HEADER loginheader = new TLV_HEADER();
        loginheader.tlv_type = Command.TLV_T_LOGIN_REQ;
         
        //TLV_VALUE
        TLV_V_LoginRequest login_request = new TLV_V_LoginRequest();
        byte[] temp = userName.getBytes();   
        int length = Math.min(temp.length, login_request.userName.length - 1); 
        for(int i=0;i<length;i++)
        {
        	 login_request.userName[i] = temp[i];   
        } 
        login_request.userName[length] = 0;
        
        temp = passWord.getBytes();   
        length = Math.min(temp.length, login_request.password.length - 1); 
        for(int i=0;i<length;i++)
        {
        	 login_request.password[i] = temp[i];   
        } 
        login_request.password[length] = 0;
        // Device id handling is the same as in createUserPassPacketOld: the fourth '|' field, or 1
        // when there are fewer fields.
        String Info[] = split(deviceInfo,"|");
        if (Info != null && Info.length >= 4 && Info[3] != null) {
        	try {
        		login_request.deviceId = Integer.valueOf(Info[3]);
			} catch (NumberFormatException e) {
			}
        	
        } else {
        	login_request.deviceId = 1;
		}
        login_request.flag = 0;
        login_request.channel = channelIndex; //video: channel
         
        loginheader.tlv_len = (short) login_request.GetStructSize();
         
        total_len += loginheader.GetStructSize()+login_request.GetStructSize();
       
        total_len = total_len+4;
         
        owsheader.packet_length   = total_len;
        
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bas);
        try {
			// The first piece holds only the packet header.
			dos.write(owsheader.serialize());  
			
			dos.close();
			bas.close();			
		} catch (Exception e) {
		    return null;
		}
        
        // Each piece has its own stream. A failure in any of them returns null for the whole
        // login, not a shorter array.
        ByteArrayOutputStream bas2 = new ByteArrayOutputStream();
        DataOutputStream dos2 = new DataOutputStream(bas2);
        try {
        	dos2.write(header.serialize());
			
			dos2.close();
			bas2.close();			
		} catch (Exception e) {
		    return null;
		}
        
        ByteArrayOutputStream bas3 = new ByteArrayOutputStream();
        DataOutputStream dos3 = new DataOutputStream(bas3);
        try {
        	dos3.write(ver_request.serialize());
			
			dos3.close();
			bas3.close();			
		} catch (Exception e) {
		    return null;
		}
        
        ByteArrayOutputStream bas4 = new ByteArrayOutputStream();
        DataOutputStream dos4 = new DataOutputStream(bas4);
        try {
        	dos4.write(loginheader.serialize());
			dos4.write(login_request.serialize());
			dos4.close();
			bas4.close();			
		} catch (Exception e) {
		    return null;
		}
 
		// The order here fixes the send order: header, version TLV header, version value, login
		// TLV.
		return new byte[][]{bas.toByteArray(),bas2.toByteArray(),bas3.toByteArray(),bas4.toByteArray()};

     }
    
   
	/**
	 * 
	 *  PTZ控制
	 * 
	 * */
    public static byte[] createPtzPack(EyeRemoteCommand remoteCmd, int m_app_ssid, byte channel, int speedState,int m_seqNum) {
    	// Maps the remote command to a one-byte PTZ code and sends it as a control TLV. The
    	// control value is followed by a ControlArgData block that the TLV length includes.
    	// speedState picks which argument receives the GlobalUtil.PTZstep step.
    	byte iCommand = 0;
   
    	// Unknown has no code, so no packet is built and the caller gets null.
    	if (EyeRemoteCommand.Unknown == remoteCmd) {
			return null;
		}
    
    	//云台控制码
    	switch(remoteCmd)
		{
			// A command not listed below falls to default and keeps code 0, the same code as Stop.
			case Stop:
				iCommand = 0;
				break;
			case DirectLeft:
				iCommand = 11;
				break;
			case DirectRight:
				iCommand = 12;
				break;
			case DirectUp:
				iCommand = 9;
				break;
			case DirectDown:
				iCommand = 10;
				break;
			case ApertureInc:
				iCommand = 14;
				break;
			case ApertureDec:
				iCommand = 13;
				break;
			case FocusInc:
				iCommand = 7;
				break;
			case FocusDec:
				iCommand = 8;
				break;
			case ZoomIn:
				iCommand = 6;
				break;
			case ZoomOut:
				iCommand = 5;
				break;
			default:
			break;
		}
    	Log.e("PTZ CODE", iCommand+"");
    	int total_len = 0;
    	 
    	TLV_HEADER header = new TLV_HEADER();
        header.tlv_type = Command.TLV_T_CONTROL_REQ;
        // The TLV length covers both the control request and the argument block that follows it,
        // because both are written as one value.
        header.tlv_len = (short) TLV_V_PTZControlRequest.GetStructSize()+(short)ControlArgData.GetStructSize();
      
        
        TLV_V_PTZControlRequest ctrl_request = new TLV_V_PTZControlRequest();
    	ctrl_request.cmdCode = iCommand;  
    	ctrl_request.deviceId = m_app_ssid;   
    	ctrl_request.channel = channel;   //视频通道号 需要传过来  
    	// A fixed value sent in the request's size field.
    	ctrl_request.size = 16;  
    	ControlArgData argData = new ControlArgData();
    	// With speedState 1, only arg3 gets the step and the horizontal and vertical arguments are
    	// set to 0. With 2, only arg1 gets it. Any other value leaves all arguments as
    	// ControlArgData starts them.
    	if(speedState == 1) //一个步数
    	{
    		argData.arg1 = 0;            //水平转动角度/速度
    		argData.arg2 = 0;            //垂直转动角度/速度  
    		argData.arg3 = GlobalUtil.PTZstep;            //变焦调节量  
    	}
    	else if(speedState == 2) //两个步数
    	{
    		argData.arg1 = GlobalUtil.PTZstep;            //水平转动角度/速度
    		 
    	}
    	
    	// Must list the same three parts written after the packet header: TLV header, control
    	// request, argument block.
    	total_len += TLV_HEADER.GetStructSize()+
        			 TLV_V_PTZControlRequest.GetStructSize()+
        			 ControlArgData.GetStructSize();
 		OwspPacketHeader owsheader = new OwspPacketHeader(); 
 		// The 4 added here matches the login and stream builders.
 		owsheader.packet_length = total_len+4;
 		owsheader.packet_seq = m_seqNum; 
 		ByteArrayOutputStream bas = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bas);
        try {
 			dos.write(owsheader.serialize());  
 			dos.write(header.serialize());
 			dos.write(ctrl_request.serialize());
 			dos.write(argData.serialize());

 			dos.close();
 			bas.close(); 
 			
 		} catch (Exception e) {
 			return null;
  		}    	
        return bas.toByteArray();    	 
     }

/**
 * 
 *  通道切换
 * 
 * */
	    
	 public static byte[] createChanSwitchPack(byte chan_A,byte chan_B,int m_seqNum) {

	         // Asks the device to switch from channel chan_A to chan_B with one TLV.
	         ByteArrayOutputStream bas = new ByteArrayOutputStream();
	         DataOutputStream dos = new DataOutputStream(bas);
		     TLV_HEADER header = new TLV_HEADER();
	         header.tlv_type = Command.TLV_T_SWITCH_CHANNEL_REQ;
	         
	         header.tlv_len = (short) TLV_V_ChannelRequest.GetStructSize();
	         
	     	 TLV_V_ChannelRequest channel_request = new TLV_V_ChannelRequest();
	     	 channel_request.sourceChannel = chan_A;
	     	 channel_request.destChannel = chan_B; 
	      
	     	
	          
	         // Unlike most builders, the packet length here is the value length plus 8 rather than
	         // TLV header size + value + 4.
	         int total_len = header.tlv_len+8; 
	         OwspPacketHeader owsheader = new OwspPacketHeader();
			 owsheader.packet_length = total_len;
			 owsheader.packet_seq = m_seqNum;
			 byte[] tempare = null;
			 try {
					dos.write(owsheader.serialize());  
					dos.write(header.serialize());
					dos.write(channel_request.serialize());
					// The bytes are taken before the streams are closed. Closing a
					// ByteArrayOutputStream does not clear it, so the order does not matter.
					tempare = bas.toByteArray();
					bas.close();
					dos.close();
					
				} catch (IOException e) {
					tempare = null;
				}

			 
		     return tempare;
	     }
	 
	 
	   /**
	    * Builds the request that stops the stream on the given video and audio channels. arefserve
	    * fills the request's reserve field unchanged.
	    */
	   public static byte[] createStopStreamDataReqPack(byte videoChannel,byte audioChannel,short arefserve,int m_seqNum) {
		  	int total_len = 0;
		    TLV_HEADER header = new TLV_HEADER();
		    header.tlv_type = Command.TLV_T_STOP_STREAM_DATA_REQ;  
		    header.tlv_len = (short) LV_V_StopStreamDataRequest.GetStructSize();
		      
		    LV_V_StopStreamDataRequest channel_request = new LV_V_StopStreamDataRequest();
		    channel_request.videoChannel = videoChannel;
		    channel_request.audioChannel = audioChannel;
		    channel_request.reserve = arefserve;
 
		     
		    // Length is the TLV header plus the stop request, plus 4 below for packet_length.
		    total_len += TLV_HEADER.GetStructSize() +LV_V_StopStreamDataRequest.GetStructSize(); 
		    
		    ByteArrayOutputStream bas = new ByteArrayOutputStream();
		    DataOutputStream dos = new DataOutputStream(bas);
		    OwspPacketHeader owsheader = new OwspPacketHeader();
		    owsheader.packet_length = total_len+4;
		    // The post-increment affects only the local parameter. The header carries the caller's
		    // value.
		    owsheader.packet_seq = m_seqNum++;

		       byte[] tempare = null;
		       try {
		 			dos.write(owsheader.serialize());  
		 			dos.write(header.serialize());
		 			dos.write(channel_request.serialize());
		 
		 			dos.close();
		 			bas.close();
		 			
		 		} catch (IOException e) {
		 			return tempare;
		 		}

		        tempare = bas.toByteArray();
		        return tempare;
		       
		}
	
	   /**
	    * Builds the request that starts streaming for a video and audio channel pair. It has the
	    * same layout as the stop request, but a different TLV type and value struct.
	    */
	   public static byte[] createStreamDataReqPack(byte videoChannel,byte audioChannel,short reserve,int m_seqNum) {
		  	int total_len = 0;
		    TLV_HEADER header = new TLV_HEADER();
		    header.tlv_type = Command.TLV_T_STREAM_DATA_REQ;  
		    header.tlv_len = (short) TLV_V_StreamDataRequest.GetStructSize();
		      
		    TLV_V_StreamDataRequest channel_request = new TLV_V_StreamDataRequest();
		    channel_request.videoChannel = videoChannel;
		    channel_request.audioChannel = audioChannel;
		    channel_request.reserve = reserve;
		     
		    // The value struct size here must be the start-request struct's, not the stop one's,
		    // even though both set the same three fields.
		    total_len += TLV_HEADER.GetStructSize() +TLV_V_StreamDataRequest.GetStructSize(); 
		    
		    ByteArrayOutputStream bas = new ByteArrayOutputStream();
		    DataOutputStream dos = new DataOutputStream(bas);
		    OwspPacketHeader owsheader = new OwspPacketHeader();
		    owsheader.packet_length = total_len+4;
		    owsheader.packet_seq = m_seqNum;

		       byte[] tempare = null;
		       try {
		 			dos.write(owsheader.serialize());  
		 			dos.write(header.serialize());
		 			dos.write(channel_request.serialize());
		 
		 			dos.close();
		 			bas.close();
		 			
		 		} catch (IOException e) {
		 			return tempare;
		 		}

		        tempare = bas.toByteArray();
		        return tempare;
		       
		}

	  /**
	   * Builds a network settings write packet. Every field is copied in unchanged and no value is
	   * checked here.
	   */
	  public static byte[] createNetConfigPack(int deviceId, byte[] hostIP,byte[] hostName,byte[] gateway,byte[] dnsServer,byte[] dnsServer2,byte[] subnetMask,
			  short tcpPort, short udpPort,short httpPort,short mobilePort, byte[] mac, byte bitrate, byte IPMode,int m_seqNum) throws IOException {
		  
		    int total_len = 0;
		   
		    TLV_HEADER header = new TLV_HEADER();
		    header.tlv_type = Command.TLV_T_NETWORK_CONFIG_SET_REQ;
		    header.tlv_len = (short) TLV_V_Network.GetStructSize();	  
		    
		    TLV_V_Network channel_request = new TLV_V_Network();
		    channel_request.deviceId = deviceId;
		    
		    // The byte arrays are assigned by reference rather than copied into buffers of the
		    // request's own. Their lengths are not checked here.
		    channel_request.hostIP = hostIP;
		    channel_request.hostName = hostName;
		    
		    channel_request.gateway = gateway;
		    
		    channel_request.dnsServer = dnsServer;
		    channel_request.dnsServer2 = dnsServer2;
		    channel_request.subnetMask = subnetMask;
		    channel_request.tcpPort = tcpPort;
		    channel_request.udpPort = udpPort;
		    channel_request.httpPort = httpPort;
		    channel_request.mobilePort = mobilePort;
 		    
		    channel_request.mac = mac;
		    channel_request.bitrate = bitrate;
		    channel_request.IPMode = IPMode;
		    
		    // The + 4 is folded into total_len here rather than added when packet_length is set.
		    total_len += TLV_HEADER.GetStructSize() + TLV_V_Network.GetStructSize()+4;
		    
		    OwspPacketHeader owsheader = new OwspPacketHeader();
		    owsheader.packet_length = total_len;
		    owsheader.packet_seq = m_seqNum++;

		    ByteArrayOutputStream bas = new ByteArrayOutputStream();
		    DataOutputStream dos = new DataOutputStream(bas);
		    byte[] tempare = null;
		    try {
	 			dos.write(owsheader.serialize());  
	 			dos.write(header.serialize());
	 			dos.write(channel_request.serialize()); 
	 			bas.close();
	 			dos.close();
	 			
	 		} catch (IOException e) {
	 			return tempare;
	 		}
	 
		    System.out.println("doing createNetConfigPack!!!!");
 		    return bas.toByteArray();
		       
		 }
		    
		  
		  
		 /**
		  * Builds a video encoder settings write packet for one channel. The channel number is
		  * sent as given, with no 0-to-1 adjustment.
		  */
		 public byte[] createVideoConfigPack(int deviceId, byte channel,byte[] reserve, int codec,int bitrate,short width,short height,
				 byte framerate,byte colorDepth, byte videoreserve,byte frameInterval,int m_seqNum) throws IOException {
			  
 		    TLV_HEADER header = new TLV_HEADER();
		    header.tlv_type = Command.TLV_T_VIDEO_ENCODE_CONFIG_SET_REQ;
		    header.tlv_len = (short) TLV_V_VideoEncode.GetStructSize();	 
 		    
		    TLV_V_VideoEncode channel_request = new TLV_V_VideoEncode();
		    
		    channel_request.deviceId = deviceId;
		    channel_request.channel = channel;
		    
		    // reserve is copied whole and then ended with a 0 at index reserve.length. The
		    // request's reserve buffer must therefore be at least one byte longer than the array
		    // passed, or the write will go out of bounds.
		    int length = reserve.length; 
		    
		    
		    for(int i=0;i<length;i++)
		    {
		    	 channel_request.reserve[i] = reserve[i];   
		    } 
		    // The terminator goes right after the last copied byte; for a 3-byte reserve it lands
		    // at index 3.
		    channel_request.reserve[length] = 0;
		    
		    channel_request.codec = codec;
		    channel_request.bitrate = bitrate;
		    channel_request.width = width;
		    channel_request.height = height;
		    channel_request.framerate = framerate;
		    channel_request.colorDepth = colorDepth;
		    
		    channel_request.videoreserve = videoreserve;
		    channel_request.frameInterval = frameInterval;
		    
		    
		    int total_len = 0; 
			total_len += TLV_HEADER.GetStructSize() + TLV_V_VideoEncode.GetStructSize()+4;
		    
		    ByteArrayOutputStream bas = new ByteArrayOutputStream();
		    DataOutputStream dos = new DataOutputStream(bas);
		    OwspPacketHeader owsheader = new OwspPacketHeader();
		    owsheader.packet_length = total_len;
		    owsheader.packet_seq = m_seqNum++;
		     
		    byte[] tempare = null;
		    try {
	 			dos.write(owsheader.serialize());  
	 			dos.write(header.serialize());
	 			dos.write(channel_request.serialize());	 
	 			bas.close();
	 			dos.close();
	 			
	 		} catch (IOException e) {
	 			return tempare;
	 		}
		     
		    return bas.toByteArray();
		       
		 }
		  
		  
	 
		 //报警推送配置
		private byte[] createAlarmPushConfigPack(int deviceId, byte[] serverUrl,
				byte[] serverIP, short serverPort, byte enable, byte reserve,
				int m_seqNum) throws IOException {
 
			// Builds an alarm push settings write packet. The server URL and IP are copied into
			// the request's fixed buffers as null-terminated byte strings.
			int total_len = 0;
	 
		    TLV_HEADER header = new TLV_HEADER();
		    header.tlv_type = Command.TLV_T_ALARM_PUSH_SET_REQ;
		    header.tlv_len = (short) TLV_V_AlarmPushConfi.GetStructSize();	 
 		    
		    
		    TLV_V_AlarmPushConfi channel_request = new TLV_V_AlarmPushConfi();
		    channel_request.deviceId = deviceId;
		    
		    byte[] m_temp = serverUrl;          
		    // Like reserve in the video builder, the full array is copied and a 0 is written after
		    // it. serverUrl must be shorter than the request's buffer.
		    int length = serverUrl.length; 
		    
		    
		    for(int i=0;i<length;i++)
		    {
		    	 channel_request.serverUrl[i] = m_temp[i];   
		    } 
		    channel_request.serverUrl[length] = 0;
		    
		    m_temp = serverIP;          
		    length = serverIP.length; 
		    
		    for(int i=0;i<length;i++)
		    {
		    	 channel_request.serverIP[i] = m_temp[i];   
		    } 
		    // The same rule holds for serverIP: its length must leave room for the terminator.
		    channel_request.serverIP[length] = 0;
		    
		    
		     
		    channel_request.serverPort = serverPort;
		    channel_request.enable = enable;
		    channel_request.reserve = reserve;
		    
  
			total_len += TLV_HEADER.GetStructSize()+ TLV_V_AlarmPushConfi.GetStructSize()+4;
		    
		    OwspPacketHeader owsheader = new OwspPacketHeader();
		    owsheader.packet_length = total_len;
		    owsheader.packet_seq = m_seqNum++;

		    ByteArrayOutputStream bas = new ByteArrayOutputStream();
		    DataOutputStream dos = new DataOutputStream(bas);
		    byte[] tempare = null;
		    try {
	 			dos.write(owsheader.serialize());  
	 			dos.write(header.serialize());
	 			dos.write(channel_request.serialize()); 
	 			bas.close();
	 			dos.close();
	 			
	 		} catch (IOException e) {
	 			return tempare;
	 		}
	 
 		    return bas.toByteArray();
		       
		}

		   
		 /**
		  * Builds a recording settings write packet. The schedule array of arrays is assigned by
		  * reference and its dimensions are not checked here.
		  */
		 public static byte[] createRecordRequestPack(int deviceId, byte channel,byte fps, byte quality, byte audio, byte[][] schedule,
				 byte mode, byte resolution ,byte bitrate ,byte reserve,int m_seqNum) throws IOException {
			  
		
			    int total_len = 0;
		 
			    TLV_HEADER header = new TLV_HEADER();
			    header.tlv_type = Command.TLV_T_RECORD_CONFIG_SET_REQ;
			    header.tlv_len = (short) TLV_V_Record.GetStructSize();	 
	 		    
			    TLV_V_Record channel_request = new TLV_V_Record();
			    channel_request.deviceId = deviceId;
			    channel_request.channel = channel;
			    channel_request.fps = fps;
			    channel_request.quality = quality;
			    channel_request.audio = audio;
			    // The schedule's layout is whatever TLV_V_Record.serialize reads. It is passed
			    // through unchanged.
			    channel_request.schedule = schedule;
			    channel_request.mode = mode;
			    channel_request.resolution = resolution;
			    channel_request.bitrate = bitrate;
			    channel_request.reserve = reserve;
			    
	  
				total_len += TLV_HEADER.GetStructSize()+ TLV_V_Record.GetStructSize()+4;
			    
			    OwspPacketHeader owsheader = new OwspPacketHeader();
			    owsheader.packet_length = total_len;
			    owsheader.packet_seq = m_seqNum++;

			    ByteArrayOutputStream bas = new ByteArrayOutputStream();
			    DataOutputStream dos = new DataOutputStream(bas);
			    
			    byte[] tempare = null;
			    try {
		 			dos.write(owsheader.serialize());  
		 			dos.write(header.serialize());
		 			dos.write(channel_request.serialize()); 
		 			bas.close();
		 			dos.close();
		 			
		 		} catch (IOException e) {
		 			return tempare;
		 		}
		 
	 		    return bas.toByteArray();
			       
			}
		   
		 /**
		  * Builds a record file search over channelMask and recordTypeMask. It asks for count
		  * results starting at index, between startTime and endTime.
		  */
		 public static byte[] createSearchRecordReqPack(int deviceId, int channelMask,int recordTypeMask, int index, int count,
				 OWSP_DateTime startTime, OWSP_DateTime endTime, int m_seqNum) throws IOException {

			    TLV_HEADER header = new TLV_HEADER();
			    header.tlv_type = Command.TLV_T_SEARCH_FILE_REQ;
			    
			    
			    header.tlv_len = (short) TLV_V_SearchFileRequestNew.GetStructSize();		    
		    
			    TLV_V_SearchFileRequestNew  channel_request = new TLV_V_SearchFileRequestNew();
		 		
		    	// channelMask arrives as an int, so it is not built with getChannelMask here. The
		    	// caller supplies the bits directly.
		    	channel_request.deviceId = deviceId;
		    	channel_request.channelMask = channelMask;
		    	channel_request.recordTypeMask = recordTypeMask;
		    	channel_request.index = index;
		    	channel_request.count = count;
 		    	 
 		    	//开启时间数据即存储日期
		    	channel_request.Sm_year = startTime.m_year;
		    	channel_request.Sm_month = startTime.m_month;
		    	channel_request.Sm_day = startTime.m_day;
		    	channel_request.Sm_hour = startTime.m_hour;
		    	channel_request.Sm_minute = startTime.m_minute;
		    	channel_request.Sm_second = startTime.m_second;
		    	channel_request.Sm_microsecond = startTime.m_microsecond;
		    	 
		    	//结束时间数据
		    	channel_request.Em_year = endTime.m_year;
		    	// The end time is copied field by field into the Em_ fields, just as the start
		    	// time fills the Sm_ fields above.
		    	channel_request.Em_month = endTime.m_month;
		    	channel_request.Em_day = endTime.m_day;
		    	channel_request.Em_hour = endTime.m_hour;
		    	channel_request.Em_minute = endTime.m_minute;
		    	channel_request.Em_second = endTime.m_second;
		    	channel_request.Em_microsecond = endTime.m_microsecond;
		    	
		    	
		    	
		    	// Every request field is written to the error log before the packet is built.
		    	Log.e("deviceId", channel_request.deviceId+"");
		    	Log.e("channelMask", channel_request.channelMask+"");
		    	Log.e("recordTypeMask", channel_request.recordTypeMask+"");
		    	Log.e("index", channel_request.index+"");
		    	Log.e("count", channel_request.count+"");
		    	
		    	Log.e("Sm_year", channel_request.Sm_year+"");
		    	Log.e("Sm_month", channel_request.Sm_month+"");
		    	Log.e("Sm_day", channel_request.Sm_day+"");
		    	Log.e("Sm_hour", channel_request.Sm_hour+"");
		    	Log.e("Sm_minute", channel_request.Sm_minute+"");
		    	Log.e("Sm_second", channel_request.Sm_second+"");
		    	Log.e("Sm_microsecond", channel_request.Sm_microsecond+"");

		    	Log.e("Em_year", channel_request.Em_year+"");
		    	Log.e("Em_month", channel_request.Em_month+"");
		    	Log.e("Em_day", channel_request.Em_day+"");
		    	Log.e("Em_hour", channel_request.Em_hour+"");
		    	Log.e("Em_minute", channel_request.Em_minute+"");
		    	Log.e("Em_second", channel_request.Em_second+"");
		    	Log.e("Em_microsecond", channel_request.Em_microsecond+"");
		    	
		    	
		      	byte[] tempare = null;
		          
		         // Like createChanSwitchPack, this uses value length plus 8 for packet_length, and
		         // sends the sequence number without incrementing it.
		         int total_len = header.tlv_len+8; 
		         OwspPacketHeader owsheader = new OwspPacketHeader();
				 owsheader.packet_length = total_len;
				 owsheader.packet_seq = m_seqNum;
				  
					ByteArrayOutputStream bas = new ByteArrayOutputStream();
		     	    DataOutputStream dos = new DataOutputStream(bas);
		 					 
				 try {
						dos.write(owsheader.serialize());  
						dos.write(header.serialize());
						dos.write(channel_request.serialize());
						
						bas.close();
						dos.close();
						
					} catch (IOException e) {
						return tempare;
					}

				 tempare = bas.toByteArray();
			     return tempare;
		     }
			 
			 
		  
		/**
		 * Builds a system settings write packet. deviceName and reserve are assigned by reference,
		 * with no length or terminator handling here.
		 */
		public static byte[] createSystemConfig(int deviceId, byte[] deviceName,	byte hdOverwrite, byte videoFormat,
								byte language, byte dateFormat, byte timeFormat,byte[] reserve,
								int m_seqNum) throws IOException {
			  
			    int total_len = 0;
			    // These prints only mark progress on standard output and do not affect the bytes
			    // built.
			    System.out.println("1111111");
			    TLV_HEADER header = new TLV_HEADER();
			    header.tlv_type = Command.TLV_T_SYSTEM_CONFIG_SET_REQ;
			    header.tlv_len = (short) TLV_V_System.GetStructSize();	 
		  		    
			    TLV_V_System channel_request = new TLV_V_System();
			    channel_request.deviceId = deviceId;
			     
			    // Unlike the video and audio builders, the name array is stored as is rather than
			    // copied and zero-terminated.
			    channel_request.deviceName = deviceName;
			    channel_request.reserve = reserve;
			    
			    channel_request.hdOverwrite = hdOverwrite;
			    channel_request.videoFormat = videoFormat;
			    
			    channel_request.language = language;
			    channel_request.dateFormat = dateFormat;
			    channel_request.timeFormat = timeFormat;
			     
			    System.out.println("1111111");
				total_len += TLV_HEADER.GetStructSize()+ TLV_V_System.GetStructSize()+4;
			    
			    OwspPacketHeader owsheader = new OwspPacketHeader();
			    owsheader.packet_length = total_len;
			    owsheader.packet_seq = m_seqNum++;
			    System.out.println("1111111");
			    ByteArrayOutputStream bas = new ByteArrayOutputStream();
			    DataOutputStream dos = new DataOutputStream(bas);
			    System.out.println("1111111");
			    byte[] tempare = null;
			    try {
		 			dos.write(owsheader.serialize());  
		 			System.out.println("1111111");
		 			dos.write(header.serialize());
		 			System.out.println("1111111");
		 			dos.write(channel_request.serialize());
		 			System.out.println("1111111");
		 			bas.close();
		 			dos.close();
		 			
		 		} catch (IOException e) {
		 			return tempare;
		 		}
		 
		 		System.out.println("1111111");
		        tempare = bas.toByteArray();
			     return tempare;
			       
			}
		 
		
		
		
		 /**
		  * Builds a talk request carrying an action and the audio format for the voice channel.
		  * Audio data is not included; AudioInfoRequestPack carries that.
		  */
		 public static byte[] TalkRequestReqPack(int deviceId,byte action,byte[] reserve, int samplesPerSecond, int audiobitrate,
				 short waveFormat,short channelNumber,short blockAlign,short bitsPerSample, short frameInterval,short audioreserve,int m_seqNum) {
			 
		         ByteArrayOutputStream bas = new ByteArrayOutputStream();
		         DataOutputStream dos = new DataOutputStream(bas);
		     
		         TLV_HEADER header = new TLV_HEADER();
			     header.tlv_type = Command.TLV_T_TALK_REQ;
			     header.tlv_len = (short) TLV_V_TalkRequest.GetStructSize();
			     
			     TLV_V_TalkRequest channel_request = new TLV_V_TalkRequest();
			     channel_request.deviceId = deviceId;
			     channel_request.action = action;
			     
			     // reserve is copied and then terminated at index reserve.length, so it must be
			     // shorter than the request's own reserve buffer.
			     int length = reserve.length; 
			      
			     
			     for(int i=0;i<length;i++)
			     {
			     	 channel_request.reserve[i] = reserve[i];   
			     } 
			     channel_request.reserve[length] = 0;
			     channel_request.samplesPerSecond = samplesPerSecond;
			     channel_request.audiobitrate = audiobitrate;
			     channel_request.waveFormat = waveFormat;
			     channel_request.channelNumber = channelNumber;
			     channel_request.blockAlign = blockAlign;
			     channel_request.bitsPerSample = bitsPerSample;
			     channel_request.frameInterval = frameInterval;		     
			     channel_request.audioreserve = audioreserve;
			      
			      
			      	byte[] tempare = null;
			 
			         // packet_length is the value length plus 8, the same form used by channel
			         // switch and record search.
			         int total_len = header.tlv_len+8;
			         OwspPacketHeader owsheader = new OwspPacketHeader();
			         
			         owsheader.packet_length = total_len;
			         owsheader.packet_seq = m_seqNum;
			         try {
			 			dos.write(owsheader.serialize());  
			 			dos.write(header.serialize());
			 			dos.write(channel_request.serialize());
			 			bas.close();
			 			dos.close();
			 			
			 		} catch (IOException e) {
			 			return tempare;
			 		}

			         tempare = bas.toByteArray();
			     return tempare;
		    }
	    
		/**
		 * Wraps one block of already encoded audio for sending. It produces two TLVs back to back:
		 * an audio info record naming the channel, then an audio data record whose value is the
		 * raw bytes of TmpEnArr.
		 */
		public static byte[] AudioInfoRequestPack(byte[] TmpEnArr,int channel, int m_seqNum)
	    {
				 
		        ByteArrayOutputStream bas = new ByteArrayOutputStream();
		        DataOutputStream dos = new DataOutputStream(bas);
		     
		        TLV_HEADER header = new TLV_HEADER();   
			    header.tlv_type = Command.TLV_T_AUDIO_INFO;
			    header.tlv_len = (short) TLV_V_AudioInfoRequest.GetStructSize();
			     
                TLV_V_AudioInfoRequest channel_request = new TLV_V_AudioInfoRequest();
                
			    // The channel is narrowed to byte, so only its low 8 bits are sent.
			    channel_request.channelId = (byte)channel;
			    
			    // A fixed value goes in the time field for every block.
			    channel_request.time = 200;
			    // The data TLV length is the payload size. The cast to short means the length
			    // field can only hold payloads up to 32767 bytes.
			    TLV_HEADER header2 = new TLV_HEADER();
		        header2.tlv_type = Command.TLV_T_AUDIO_DATA;
		        header2.tlv_len = (short) TmpEnArr.length;
			     
			    // Two TLV headers, the info value and the payload, plus 4. A 320-byte payload adds
			    // 320 to the info part's fixed size.
			    int total_len = TLV_HEADER.GetStructSize()*2 + TLV_V_AudioInfoRequest.GetStructSize()+ TmpEnArr.length+4;
			    OwspPacketHeader owsheader = new OwspPacketHeader();
			         
			    owsheader.packet_length = total_len;
			    owsheader.packet_seq = m_seqNum;
			         
			    byte[] tempare = null;
			    try {
			 			dos.write(owsheader.serialize());  
			 			dos.write(header.serialize());
			 			dos.write(channel_request.serialize());
			 			dos.write(header2.serialize());
			 			// The payload bytes are written raw, right after their TLV header and with
			 			// no struct around them.
			 			dos.write(TmpEnArr, 0, TmpEnArr.length);
			 			bas.close();
			 			dos.close();
			 			
			 		} catch (IOException e) {
			 			return tempare;
			 		}

			    tempare = bas.toByteArray();
			    return tempare;
		    
	    }
	 	
		/**
		 * Splits str on every literal occurrence of splitsign. Unlike String.split, the separator
		 * is not a regular expression, so "|" needs no escaping. Empty pieces are kept, including
		 * trailing ones: "a|b||c" gives ["a","b","","c"] and "a|" gives ["a",""].
		 */
		public static String[] split(String str,String splitsign) {
		    int index;
		    // A null string or separator returns null rather than an empty array, so callers check
		    // for null before reading the length.
		    if(str==null || splitsign ==null)
		     return null;
		    ArrayList<String> al=new ArrayList<String>();
		    while (true) {
		    // Each pass cuts off the text before the next separator and continues after it.
		    index=str.indexOf(splitsign);
		    	if (index==-1) {
		     // The text after the last separator, or the whole string if there is none, is always
		     // added as the final piece.
		     al.add(str);
		     break;
		    }
		    al.add(str.substring(0,index));
		    str=str.substring(index+splitsign.length());
		   }
		    return al.toArray(new String[0]);
		 }

		 //音频参数配置
		 public static byte[] createAudioConfigPack(int deviceId, byte channel,byte[] reserve, int samplesPerSecond,int audiobitrate,short waveFormat,short channelNumber,
				 short blockAlign,short bitsPerSample, short frameInterval,short audioreserve,int m_seqNum) throws IOException {
			  
 		        // Builds an audio encoder settings write packet for one channel, with the same
 		        // reserve handling as the video builder.
 		        TLV_HEADER header = new TLV_HEADER();
 		        header.tlv_type = Command.TLV_T_AUDIO_ENCODE_CONFIG_SET_REQ; 
			    header.tlv_len = (short) TLV_V_AudioEncode.GetStructSize();
			     
                TLV_V_AudioEncode channel_request = new TLV_V_AudioEncode();
		 		 
			    channel_request.deviceId = deviceId;
			    channel_request.channel = channel;
			    
			    // reserve is copied whole and ended with a 0 after it, so it must be at least one
			    // byte shorter than the request's buffer.
			    int length = reserve.length; 
			     
			    
			    for(int i=0;i<length;i++)
			    {
			    	 channel_request.reserve[i] = reserve[i];   
			    } 
			    channel_request.reserve[length] = 0;
			    channel_request.samplesPerSecond = samplesPerSecond;
			    channel_request.audiobitrate = audiobitrate;
			    channel_request.waveFormat = waveFormat;
			    channel_request.channelNumber = channelNumber;
			    channel_request.blockAlign = blockAlign;
			    channel_request.bitsPerSample = bitsPerSample;
			    channel_request.frameInterval = frameInterval;
	        	channel_request.blockAlign = blockAlign;
			    channel_request.audioreserve = audioreserve;
			    
			    int total_len = 0; 
			    // The packet length counts one TLV header and the audio encode struct, plus 4.
			    total_len += TLV_HEADER.GetStructSize()+ TLV_V_AudioEncode.GetStructSize()+4;
			    
			    
			    ByteArrayOutputStream bas = new ByteArrayOutputStream();
			    DataOutputStream dos = new DataOutputStream(bas);
			    OwspPacketHeader owsheader = new OwspPacketHeader();
			    owsheader.packet_length = total_len;
			    owsheader.packet_seq = m_seqNum++;

			    byte[] tempare = null;
			    try {
		 			dos.write(owsheader.serialize());  
 		 			dos.write(header.serialize());
 		 			dos.write(channel_request.serialize()); 	 
		 			bas.close();
		 			dos.close();
		 			
		 		} catch (IOException e) {
		 			return tempare;
		 		}

			     return bas.toByteArray();
			       
			 }
		  
		 /**
		  * Builds a request to play back a recorded file from startTime on channelId. mode and
		  * command are passed through unchanged.
		  */
		 public static byte[] createPlayRecordReqPack(int deviceId,  String fileName,OWSP_DateTime startTime,byte channelId, byte mode,byte command,byte[] reserve,int m_seqNum) throws IOException {
			  
			 		int total_len = 0;
				 
				    TLV_HEADER header = new TLV_HEADER();
				    header.tlv_type = Command.TLV_T_PLAY_RECORD_REQ;
				    header.tlv_len = (short) TLV_V_PlayRecordRequest.GetStructSize();	 
		 		    
				    TLV_V_PlayRecordRequest channel_request = new TLV_V_PlayRecordRequest();
		 		
		    	// The file name is encoded with the platform default charset. All of its bytes are
		    	// copied, so the encoded name must be shorter than the request's fileName buffer
		    	// to leave room for the terminator.
		    	byte[] m_temp = fileName.getBytes();          
		    	int length = fileName.getBytes().length;  
		    	
		        for(int i=0;i<length;i++)
		         {
		          	 channel_request.fileName[i] = m_temp[i];   
		         }  
		        // The terminator goes right after the name. A 10-byte name ends with 0 at index
		        // 10.
		        channel_request.fileName[length] = 0;
		        
		        channel_request.Sm_year = startTime.m_year;
		        channel_request.Sm_month = startTime.m_month;
		        channel_request.Sm_day = startTime.m_day;
		        channel_request.Sm_hour = startTime.m_hour;
		        channel_request.Sm_minute = startTime.m_minute;
		        channel_request.Sm_second = startTime.m_second;
		        channel_request.Sm_microsecond = startTime.m_microsecond;
		        
		        
		        channel_request.channelId = channelId;
		        channel_request.mode = mode;
		    	channel_request.command = command; 
 
			    
				// Length is the TLV header plus the playback request, with 4 added below.
				total_len += TLV_HEADER.GetStructSize() + TLV_V_PlayRecordRequest.GetStructSize();
         
				ByteArrayOutputStream bas = new ByteArrayOutputStream();
			    DataOutputStream dos = new DataOutputStream(bas);
			    
			    total_len = total_len+4;
		    	OwspPacketHeader owsheader = new OwspPacketHeader();
		    	owsheader.packet_length = total_len;
		    	owsheader.packet_seq = m_seqNum++;
		         
		         byte[] tempare = null;
		         
		    	try {
		 			dos.write(owsheader.serialize());  
		 			dos.write(header.serialize());
		 			dos.write(channel_request.serialize());
		 			bas.close();
		 			dos.close();
		 			
		 		} catch (IOException e) {
		 			return tempare;
		 		}

		    	tempare = bas.toByteArray();
				     return tempare;
			       
			}
	       
		/**
		 * Builds an alarm control packet for one channel. The channel is sent as given, unlike the
		 * color builder, which adds 1.
		 */
		public byte[] createAlarmControlPack(int deviceId, byte channel,byte command, byte mode,byte reserve,int m_seqNum) throws IOException {
			  
			TLV_HEADER header = new TLV_HEADER();
			header.tlv_type = Command.TLV_T_ALARM_CONTROL_REQ; 
			
			header.tlv_len = (short) TLV_V_AlarmControl.GetStructSize();
			
			TLV_V_AlarmControl channel_request = new TLV_V_AlarmControl();
			
			channel_request.deviceId = deviceId;
			channel_request.channel = channel;
			    
			    channel_request.command = command;
	        	channel_request.mode = mode;
	        	channel_request.reserve = reserve;
			    
			    int total_len = 0; 
			    // Length is one TLV header and the alarm control struct, plus 4.
			    total_len += TLV_HEADER.GetStructSize()+ TLV_V_AlarmControl.GetStructSize()+4;
			    
			    OwspPacketHeader owsheader = new OwspPacketHeader();
			    owsheader.packet_length = total_len;
			    owsheader.packet_seq = m_seqNum++;
			    
			    ByteArrayOutputStream bas = new ByteArrayOutputStream();
			    DataOutputStream dos = new DataOutputStream(bas);

			    byte[] tempare = null;
			    try {
		 			dos.write(owsheader.serialize());  
 		 			dos.write(header.serialize());
 		 			dos.write(channel_request.serialize()); 	 
		 			bas.close();
		 			dos.close();
		 			
		 		} catch (IOException e) {
		 			return tempare;
		 		}

			     return bas.toByteArray();
				 
			 }

		/**
		 * Builds a settings read request whose TLV type is the caller's type. The body is an empty
		 * settings struct of the matching kind, so the request has the same length as the
		 * corresponding write. Only the six GET types tested below fill in a body, so type must be
		 * one of them.
		 */
		public static byte[] createConfigReqPack(byte channelIndex,int type, int m_seqNum) throws IOException {
			  
			    TLV_HEADER header = new TLV_HEADER();
			    // The type is narrowed to short, so only its low 16 bits are sent.
			    header.tlv_type = (short) type;
			    
			    byte[] data = null;
			    
			    int total_len = TLV_HEADER.GetStructSize();
			    // The caller's index is 0-based and the device's channel is 1-based: index 0 is
			    // sent as channel 1.
			    int channel = channelIndex+1;
			    
			    // For each type, tlv_len, the serialized body and the added length all come from
			    // the same struct, so they agree.
			    if( type == Command.TLV_T_CAMERA_COLOR_CONFIG_GET_REQ ){
 					header.tlv_len = (short) TLV_V_CameraColor.GetStructSize();
 					TLV_V_CameraColor channel_request = new TLV_V_CameraColor(); 					 
 					channel_request.channel = (byte) channel;
 					data = channel_request.serialize();
 					
 					total_len += TLV_V_CameraColor.GetStructSize();
 					
 				}else if( type == Command.TLV_T_VIDEO_ENCODE_CONFIG_GET_REQ){
 					header.tlv_len = (short) TLV_V_VideoEncode.GetStructSize();
 					TLV_V_VideoEncode channel_request = new TLV_V_VideoEncode(); 					 
 					channel_request.channel = (byte) channel;
 					data = channel_request.serialize();
 					
 					total_len += TLV_V_VideoEncode.GetStructSize();
 					
 				}else if( type == Command.TLV_T_AUDIO_ENCODE_CONFIG_GET_REQ ){
 					header.tlv_len = (short) TLV_V_AudioEncode.GetStructSize();
 					TLV_V_AudioEncode channel_request = new TLV_V_AudioEncode(); 					 
 					channel_request.channel = (byte) channel;
 					data = channel_request.serialize();					
 					total_len += TLV_V_AudioEncode.GetStructSize();
 					
 				}else if( type == Command.TLV_T_NETWORK_CONFIG_GET_REQ ){
 					// Network and system settings are device-wide, so these two bodies carry no
 					// channel.
 					header.tlv_len = (short) TLV_V_Network.GetStructSize();
 					TLV_V_Network channel_request = new TLV_V_Network(); 					
 					data = channel_request.serialize();					
 					total_len += TLV_V_Network.GetStructSize();
 					
 				}else if( type == Command.TLV_T_RECORD_CONFIG_GET_REQ ){
 					header.tlv_len = (short) TLV_V_Record.GetStructSize();
 					TLV_V_Record channel_request = new TLV_V_Record(); 					 
 					channel_request.channel = (byte) channel;
 					data = channel_request.serialize();					
 					total_len += TLV_V_Record.GetStructSize();
 					
 				}else if( type == Command.TLV_T_SYSTEM_CONFIG_GET_REQ ){
 					header.tlv_len = (short) TLV_V_System.GetStructSize();
 					TLV_V_System channel_request = new TLV_V_System(); 
 					data = channel_request.serialize();					
 					total_len += TLV_V_System.GetStructSize();
 				}
			    
			    
			    // The 4 is added after the branch so every type gets it once.
			    total_len += 4;   
			    
			    OwspPacketHeader owsheader = new OwspPacketHeader();
			    owsheader.packet_length = total_len;
			    owsheader.packet_seq = m_seqNum++;
			    
			    ByteArrayOutputStream bas = new ByteArrayOutputStream();
		 	    DataOutputStream dos = new DataOutputStream(bas);
		 	    
			    byte[] tempare = null;
			    try {
		 			dos.write(owsheader.serialize());  
		 			dos.write(header.serialize());
		 			// data is the body serialized inside the chosen branch. It is written after
		 			// the TLV header, as in the other builders.
		 			dos.write(data); 	 
		 			bas.close();
		 			dos.close();
		 			
		 		} catch (IOException e) {
		 			return tempare;
		 		}

			    tempare = bas.toByteArray();
			    return tempare;
			       
			}

 		/**
 		 * Builds a camera color settings write packet. contrast, brightness, hue, saturation and
 		 * sharpness are copied as given.
 		 */
 		public static byte[] createColorConfigPack(int deviceId, byte channel, byte contrast,byte brightness,byte hue,byte saturation,
				 byte sharpness,byte[] reserve,int m_seqNum) throws IOException {
			  
 		    TLV_HEADER header = new TLV_HEADER();
 		    header.tlv_type = Command.TLV_T_CAMERA_COLOR_CONFIG_SET_REQ; 
		    header.tlv_len = (short) TLV_V_CameraColor.GetStructSize();
		     
 		    TLV_V_CameraColor channel_request = new TLV_V_CameraColor();
		 		 
		    // The caller's 0-based channel is sent 1-based, as in createConfigReqPack. Passing 0
		    // targets channel 1.
		    int channelindex = channel+1;
		    channel_request.deviceId = deviceId;
 		    channel_request.channel = (byte)channelindex;
 		     
 		    int length = reserve.length; 
 		     
 		    for(int i=0;i<length;i++)
 		    {
 		    	 channel_request.reserve[i] = reserve[i];   
 		    } 
 		    // reserve is copied and then terminated at index reserve.length, so it must be shorter
 		    // than the request's own buffer.
 		    channel_request.reserve[length] = 0; 
 		    channel_request.contrast = contrast;	 
 		    
 		    channel_request.brightness = brightness;	 
 		    channel_request.hue = hue;
 		    channel_request.saturation = saturation;
 		    
 		    channel_request.sharpness = sharpness;
 		    
 		    
		    int total_len = 0; 
		    // Length is one TLV header and the color struct, with 4 added below.
		    total_len += TLV_HEADER.GetStructSize()+ TLV_V_CameraColor.GetStructSize();
		    
		    ByteArrayOutputStream bas = new ByteArrayOutputStream();
		    DataOutputStream dos = new DataOutputStream(bas);
		    total_len = total_len+4;
		    
	    	OwspPacketHeader owsheader = new OwspPacketHeader();
		    owsheader.packet_length = total_len;
		    owsheader.packet_seq = m_seqNum++;
		    
		    byte [] tempare = null;

		    try {
	 			dos.write(owsheader.serialize());  
	 			dos.write(header.serialize());
	 			dos.write(channel_request.serialize());
	 			
	 			bas.close();
	 			dos.close();
	 			
	 		} catch (IOException e) {
	 			return tempare;
	 		}

	 			tempare = bas.toByteArray();
		     return tempare;
		       
		}
		  
}
