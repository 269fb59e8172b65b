/*
 * Plain public-field holder for one device's address, id, friendly name, aid and apass.
 */
package jp.co.welrirel.android.dlna.controlpoint.lib;

public class DM_DeviceBase {
	public long ipAddress;
	public long id;
	public String friendlyName;
	public String aid;
	public String apass;
}
