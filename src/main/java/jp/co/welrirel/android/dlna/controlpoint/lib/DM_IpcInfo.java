/*
 * Public-field holder that getIPCInfo_jni receives together with a device id.
 */
package jp.co.welrirel.android.dlna.controlpoint.lib;

public class DM_IpcInfo {
	public String[] action;
	public int[] ctypes;
	public int systemUpdateID;
	public String[] event;
}
