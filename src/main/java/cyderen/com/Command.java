/*
 * Collects the integer codes of the device protocol in one place. These are the response codes a
 * reply can carry, plus TLV_T_ type codes for requests, responses and stream payloads such as
 * audio, video frames, recordings, configuration and PTZ presets and tours. Each is a compile-time
 * constant, so classes compiled against them embed the value, and changing one here needs those
 * classes rebuilt. Only some are public; the rest are visible inside the package only.
 */
package cyderen.com;

public class Command {
    /**
     * Response codes are plain ints, not an enum, so an unknown reply value simply matches none of
     * them; the list has no code 3 and places code 4 last.
     */
    static final int _RESPONSECODE_SUCC                   = 1;    // 成功
    static final int _RESPONSECODE_USER_PWD_ERROR         = 2;    // 用户名或者密码错误.
    static final int _RESPONSECODE_MAX_USER_ERROR         = 5;    // 服务器最多只能接受若干个用户同时访问
    static final int _RESPONSECODE_DEVICE_OFFLINE         = 6;    // 设备在线，但设备不通
    static final int _RESPONSECODE_DEVICE_HAS_EXIST       = 7;    // 设备已经注册
    static final int _RESPONSECODE_DEVICE_OVERLOAD        = 8;    // 设备连接过载  
    static final int _RESPONSECODE_INVALID_CHANNLE        = 9;    // 无效的通道号
    static final int _RESPONSECODE_PROTOCOL_ERROR         = 10;   // 协议错误
    static final int _RESPONSECODE_NOT_START_ENCODE       = 11;   // 未启动编码
    static final int _RESPONSECODE_TASK_DISPOSE_ERROR     = 12;   // 音频输出，录象回放DISPOSE错误
    static final int _RESPONSECODE_CONFIG_ERROR           = 13;   // 配置出错
    static final int _RESPONSECODE_NOT_SUPPORT_TALK       = 14;   // 双向对讲不支持
    static final int _RESPONSECODE_TIME_ERROR             = 15;   // 时间格式错误，比如结束时间小于开始时间
    static final int _RESPONSECODE_OVER_INDEX_ERROR       = 16;   // 查询索引文件时，超出记录时间长度
    static final int _RESPONSECODE_MEMORY_ERROR           = 17;   // 分配内存错误
    static final int _RESPONSECODE_QUERY_ERROR            = 18;   // 查询设备录象，平台没有记录
    static final int _RESPONSECODE_NO_USER_ERROR          = 19;   // 该用户没有登录
    static final int _RESPONSECODE_NOW_EXITING            = 20;   // 正在注销中
    static final int _RESPONSECODE_GET_DATA_FAIL          = 21;   // 前端取数据失败
    static final int _RESPONSECODE_RIGHT_ERROR            = 22;   // 权限错误
    /**
     * Although it is declared last, this is code 4, so the order of declarations here has no
     * effect on any value.
     */
    static final int _RESPONSECODE_PDA_VERSION_ERROR      = 4;    // Eye4 versionCode与平台要求不符合，需要更新

    /**
     * 0xffff is the largest 16-bit value, so this marker sits above every other type code in the
     * class.
     */
    static final int TLV_T_STREAM_FILE_END_INFO = 0xffff;
    
    /**
     * Most pairs number the response as request plus one (login 0x29 to 0x2a, stream data 0x2c to
     * 0x2d), but version info answers with 0x27, one below, and keep-alive 0x31 answers with 0x39.
     */
    public static final int TLV_T_VERSION_INFO     = 0x28;                 // 版本信息
    static final int TLV_T_VERSION_INFO_RSP = 0x27;                 // 版本信息响应
    public static final int TLV_T_LOGIN_REQ        = 0x29;                 // 登录请求
    static final int TLV_T_LOGIN_RSP        = 0x2a;                 // 登录响应
    static final int TLV_T_KEEP_ALIVE_REQ   = 0x31;                 // 心跳请求
    static final int TLV_T_KEEP_ALIVE_RSP   = 0x39;                 // 心跳响应
    public static final int TLV_T_STREAM_DATA_REQ  = 0x2c;                 // 打开音视频数据请求
    static final int TLV_T_STREAM_DATA_RSP  = 0x2d;                 // 打开音视频数据响应
    /**
     * Stop stream and switch channel follow the plus-one pairing, 0x2f to 0x30 and 0x40 to 0x41,
     * as do suspend channel 0x42 to 0x43 and control 0x33 to 0x34.
     */
    public static final int TLV_T_STOP_STREAM_DATA_REQ = 0x2f;             // 停止音视频数据请求
    static final int TLV_T_STOP_STREAM_DATA_RSP = 0x30;             // 停止音视频数据响应
    public static final int TLV_T_SWITCH_CHANNEL_REQ   = 0x40;             // 切换通道
    static final int TLV_T_SWITCH_CHANNEL_RSP   = 0x41;             // 切换通道响应
    static final int TLV_T_SUSPEND_CHANNEL_REQ  = 0x42;             // 通道静默
    static final int TLV_T_SUSPEND_CHANNEL_RSP  = 0x43;             // 通道静默响应
    /**
     * The stream payload types take 0x61 to 0x66 but are declared out of numeric order; of these,
     * only audio data and audio info are public.
     */
    public static final int TLV_T_AUDIO_DATA       = 0x62;                 // 音频数据
    static final int TLV_T_VIDEO_PFRAME_DATA  = 0x65;               // 视频数据P帧
    static final int TLV_T_VIDEO_FRAME_INFO = 0x63;                 // 视频帧信息
    static final int TLV_T_VIDEO_FRAME_INFO_EX = 0x66;              // 视频帧信息
    static final int TLV_T_VIDEO_IFRAME_DATA = 0x64;                // 视频数据I帧
    public static final int TLV_T_AUDIO_INFO       = 0x61;                 // 音频信息
    static final int TLV_T_STREAM_FORMAT_INFO   = 0xcb;             // 流参数信息
    public static final int TLV_T_CONTROL_REQ          = 0x33;             // 控制请求
    static final int TLV_T_CONTROL_RSP          = 0x34;             // 控制响应
    /**
     * Talk, file search, playback, download and alarm output requests lie in 0x14b to 0x156, each
     * answered by the next value, with file info 0x14f placed between the search response and the
     * playback request.
     */
    public static final int TLV_T_TALK_REQ             = 0x14b;            // 发起双向对讲
    static final int TLV_T_TALK_RSP             = 0x14c;            // 发起双向对讲响应
    public static final int TLV_T_PLAY_RECORD_REQ      = 0x150;            // 播放录象文件请求
    static final int TLV_T_PLAY_RECORD_RSP      = 0x151;            // 播放录象文件响应
    static final int TLV_T_DOWNLOAD_RECORD_REQ  = 0x152;            // 下载录象文件请求
    static final int TLV_T_DOWNLOAD_RECORD_RSP  = 0x153;            // 下载录象文件响应
    public static final int TLV_T_SEARCH_FILE_REQ      = 0x14d;            // 文件查询请求
    static final int TLV_T_SEARCH_FILE_RSP      = 0x14e;            // 文件查询响应
    static final int TLV_T_FILE_INFO            = 0x14f;            // 文件信息
    public static final int TLV_T_ALARM_CONTROL_REQ    = 0x155;            // 开关量输出请求
    static final int TLV_T_ALARM_CONTROL_RSP    = 0x156;            // 开关量输出响应
    /**
     * Only one configuration-set response type exists, and its value 0x138 lies between the system
     * set request 0x137 and the alarm push set request 0x139.
     */
    static final int TLV_T_CONFIG_SET_RSP       = 0x138;            // 配置响应
    static final int TLV_T_DDNS_INFO_REQ        = 0x4b;             // DDNS查询请求
    static final int TLV_T_DDNS_INFO_RSP        = 0x4c;             // DDNS查询响应 
    /**
     * Device info 0x46 to 0x47, client info 0x48 to 0x49 and DDNS 0x4b to 0x4c also pair as
     * request plus one.
     */
    static final int TLV_T_DEVICE_INFO          = 0x46;             // 设备信息
    static final int TLV_T_DEVICE_INFO_RSP      = 0x47;
    static final int TLV_T_MOBILE_INFO_REQ      = 0x48;             // 客户端信息请求
    static final int TLV_T_MOBILE_INFO_RSP      = 0x49;             // 客户端信息响应
    
    /**
     * Every configuration get request is odd and its response is the next even value, from camera
     * colour 0x191 to 0x192 up to alarm push 0x1a7 to 0x1a8; the declarations below are not in
     * numeric order.
     */
    public static final int TLV_T_CAMERA_COLOR_CONFIG_GET_REQ  = 0x191;    // 获取图像色彩
    static final int TLV_T_MOTION_DETECT_CONFIG_GET_REQ = 0x193;    // 移动侦测
    static final int TLV_T_HIDE_DETECT_CONFIG_GET_REQ   = 0x195;    // 遮挡检测
    static final int TLV_T_LOSS_DETECT_CONFIG_GET_REQ   = 0x197;    // 视频丢失检测
    static final int TLV_T_SENSOR_ALARM_CONFIG_GET_REQ  = 0x199;    // 外部端口告警
    public static final int TLV_T_AUDIO_ENCODE_CONFIG_GET_REQ  = 0x19f;    // 音频编码参数
    public static final int TLV_T_RECORD_CONFIG_GET_REQ        = 0x19b;    // 录象计划
    public static final int TLV_T_VIDEO_ENCODE_CONFIG_GET_REQ  = 0x19d;    // 视频编码
    public static final int TLV_T_NETWORK_CONFIG_GET_REQ       = 0x1a1;    // 网络配置
    static final int TLV_T_EMAIL_CONFIG_GET_REQ         = 0x1a3;    // 邮件配置
    public static final int TLV_T_SYSTEM_CONFIG_GET_REQ        = 0x1a5;    // 系统配置
    static final int TLV_T_ALARM_PUSH_CONFIG_GET_REQ    = 0x1a7;    // 报警推送
    
    
    /**
     * These mirror the get requests above one for one, each one higher than its request.
     */
    static final int TLV_T_CAMERA_COLOR_CONFIG_GET_RSP  = 0x192;    // 色彩配置响应
    static final int TLV_T_MOTION_DETECT_CONFIG_GET_RSP = 0x194;    // 移动侦测响应
    static final int TLV_T_HIDE_DETECT_CONFIG_GET_RSP   = 0x196;    // 遮挡检测响应
    static final int TLV_T_LOSS_DETECT_CONFIG_GET_RSP   = 0x198;    // 视频丢失检测响应 
    static final int TLV_T_SENSOR_ALARM_CONFIG_GET_RSP  = 0x19a;    // 告警写端口响应 
    static final int TLV_T_AUDIO_ENCODE_CONFIG_GET_RSP  = 0x1a0;    // 获取音频编码响应 
    static final int TLV_T_RECORD_CONFIG_GET_RSP        = 0x19c;    // 获取录像计划响应 
    static final int TLV_T_VIDEO_ENCODE_CONFIG_GET_RSP  = 0x19e;    // 获取视频编码响应 
    static final int TLV_T_NETWORK_CONFIG_GET_RSP       = 0x1a2;    // 获取网络配置响应 
    static final int TLV_T_EMAIL_CONFIG_GET_RSP         = 0x1a4;    // 获取邮件配置响应 
    static final int TLV_T_SYSTEM_CONFIG_GET_RSP        = 0x1a6;    // 获取机器信息响应 
    static final int TLV_T_ALARM_PUSH_CONFIG_GET_RSP    = 0x1a8;    // 获取告警推送响应


    /**
     * Set requests are one apart, from 0x12d to 0x137, and then continue at 0x139, stepping over
     * 0x138, the set response type; the get requests are two apart because each request is
     * followed by its response.
     */
    public static final int TLV_T_CAMERA_COLOR_CONFIG_SET_REQ  = 0x12d;    // 设置图像色彩
    static final int TLV_T_MOTION_DETECT_CONFIG_SET_REQ = 0x12e;    // 移动侦测
    static final int TLV_T_HIDE_DETECT_CONFIG_SET_REQ   = 0x12f;    // 遮挡检测
    static final int TLV_T_LOSS_DETECT_CONFIG_SET_REQ   = 0x130;    // 视频丢失检测 
    static final int TLV_T_SENSOR_ALARM_CONFIG_SET_REQ  = 0x131;    // 告警写端口 
    public static final int TLV_T_RECORD_CONFIG_SET_REQ        = 0x132;    // 设置录像计划 
    public static final int TLV_T_VIDEO_ENCODE_CONFIG_SET_REQ  = 0x133;    // 设置视频编码 
    public static final int TLV_T_AUDIO_ENCODE_CONFIG_SET_REQ  = 0x134;    // 设置音频编码 
    public static final int TLV_T_NETWORK_CONFIG_SET_REQ       = 0x135;    // 设置网络配置 
    static final int TLV_T_EMAIL_CONFIG_SET_REQ         = 0x136;    // 设置邮件配置
    public static final int TLV_T_SYSTEM_CONFIG_SET_REQ        = 0x137;    // 设置机器信息 
    public static final int TLV_T_ALARM_PUSH_SET_REQ           = 0x139;    // 设置告警推送


    /**
     * The multi-channel pairs are 0x15e to 0x15f and 0x160 to 0x161; record end-of-file 0x162
     * follows them and has no response type.
     */
    static final int TLV_T_SWITCH_CHANNEL_GROUP_REQ     = 0x15e;   // 多通道切换 
    static final int TLV_T_CHANNEL_VIDEO_REQ            = 0x160;   // 多通道视频
    static final int TLV_T_SWITCH_CHANNEL_GROUP_RSP     = 0x15f;   // 多通道切换 
    static final int TLV_T_CHANNEL_VIDEO_RSP            = 0x161;   // 多通道视频
    static final int TLV_T_RECORD_EOF                   = 0x162;   // 录像文件播放完成

    /**
     * These stream types stay below 0x100, near stream format info 0xcb, instead of sitting in the
     * 0x100 range with the other record and PTZ codes.
     */
    static final int TLV_T_STREAM_FILE_INDEX_INFO 		= 0xD5;     //设备告警查询
    static final int TLV_T_STREAM_FILE_INFO 			= 0xD6;     //请求设备告警文件
    static final int TLV_T_STREAM_FORMAT_INFO2          = 0xC7;    //ptz
    static final int TLV_T_STREAM_FORMAT_INFO3          = 0xc8;     //ptz
    
    /**
     * PTZ codes form one block: preset query 0x157, its response 0x158 and preset info 0x159, then
     * tour query 0x15a, response 0x15b, tour info 0x15c and tour point info 0x15d.
     */
    static final int TLV_T_PTZ_PRESETS_REQ            	= 0x157;   //i设置 预置位查询
    static final int TLV_T_PTZ_TOURS_REQ            	= 0x15a;   //i设置 豪华轮巡查询
    
    static final int TLV_T_PTZ_PRESETS_RSP              = 0x158;   // 回复预置位
    static final int TLV_T_PTZ_TOURS_RSP          		= 0x15b;   // 回复豪华轮巡
    
    static final int TLV_T_PTZ_PRESET_INFO              = 0x159;   
    static final int TLV_T_PTZ_TOUR_INFO             	= 0x15c;   
    static final int TLV_T_PTZ_TOUR_POINT_INFO        	= 0x15d; 
    
}
