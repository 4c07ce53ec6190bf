package com.plugin.constant;

public class EventDefine {
	/*** 未定义事件 */
	public static final int EVENT_UNDEFINE = -1;
	/*** 拍照界面关闭事件 */
	public static final int EVENT_CAMCAPTURE_CLOSE = 0;
	/*** 选择照片界面关闭事件 */
	public static final int EVENT_PHOTOALBUM_CLOSE = 1;
	/*** WIFI 设置页面关闭事件 */
	public static final int EVENT_WIFI_SETTING_CLOSE = 2; 
	/*** GPS 设置页面关闭事件 */
	public static final int EVENT_GPS_SETTING_CLOSE= 3; 
	/*** APK 安装页面关闭 */
	public static final int EVENT_APK_INSTALL_CLOSE= 4; 
}
