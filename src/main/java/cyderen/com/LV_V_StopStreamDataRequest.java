package cyderen.com;

/**
 * 手机端发送的停止码流请求包体 (the same layout as TLV_V_StreamDataRequest)
 */
public class LV_V_StopStreamDataRequest extends TLV_V_StreamDataRequest {
}
