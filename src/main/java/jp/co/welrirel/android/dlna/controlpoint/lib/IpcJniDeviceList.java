/*
 * Page of DM_DeviceBase entries with total and count, used by both native list calls.
 */
package jp.co.welrirel.android.dlna.controlpoint.lib;

public class IpcJniDeviceList {
	public int total;
	public int count;
	public DM_DeviceBase[] ipc;
}
