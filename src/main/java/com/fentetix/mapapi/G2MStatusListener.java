/*
 * Callback that receives status codes: 0 means success, -1 unknown, and other negative values
 * client failures or server errors -11 to -14.
 */
package com.fentetix.mapapi;

public interface G2MStatusListener {

	public int UNKNOWN = -1;
	public int SUCCESS = 0;
	public int CLIENT_LOCATION_RESULT_PARSE_EXCEPTION = -2;
	public int CLIENT_NETWORK_UNREACHABLE = -3;

	// 服务端错误码
	public int SERVER_ERROR_1 = -11;
	public int SERVER_ERROR_2 = -12;
	public int SERVER_ERROR_3 = -13;
	public int SERVER_ERROR_4 = -14;

	
	public void onStatusCodeChanged(int stausCode);
}
