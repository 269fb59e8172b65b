/*
 * Serves the IipcService calls by forwarding each one to the service's Ipc object and translating
 * its results: device arrays become IpcDeviceInfo lists, DM_Result text goes into the caller's
 * IpcOutputResult, and return codes pass through unchanged, with 0 as success the way callers test
 * it. Enable, disable and the two preference flags go to the service itself, and listeners are
 * kept in its callbackList.
 */
package jp.co.welrirel.android.upnp.ipcservice;

import java.util.Arrays;
import java.util.List;

import jp.co.welrirel.android.dlna.controlpoint.lib.DM_DeviceBase;
import jp.co.welrirel.android.dlna.controlpoint.lib.DM_IpcInfo;
import jp.co.welrirel.android.dlna.controlpoint.lib.DM_Result;
import jp.co.welrirel.android.dlna.controlpoint.lib.IpcJniDeviceList;

/**
 * The IipcService calls, served by the running IpcService and its Ipc.
 */
final class IpcServiceBinder extends IpcServiceStub {
	private static final String KEY_IP_LINK_STATUS = "ipLinkStatus";
	private static final String KEY_IP_NOTIFICATION_STATUS = "ipNotificationStatus";
	/**
	 * Upper bound on the TVs requested per list read, always from offset 0, so at most 64 entries
	 * come back.
	 */
	private static final int DEVICE_LIST_MAX = 64;

	private final IpcService service;

	IpcServiceBinder(IpcService service) {
		this.service = service;
	}

	public int refreshDeviceList() {
		IpcLogger.log("IpcServiceBinder");
		final int ret = service.ipc.refreshIPCList();
		// The delayed follow-up is scheduled only when the refresh request succeeded.
		if (ret == 0) {
			service.scheduleDelayedStart();
		}
		return ret;
	}

	public int getDeviceList(List deviceList) {
		IpcLogger.log("IpcServiceBinder");
		return readDeviceList(false, deviceList);
	}

	public int getMailDefaultDevice(List deviceList) {
		IpcLogger.log("IpcServiceBinder");
		return readDeviceList(true, deviceList);
	}

	/**
	 * connection picks the list of TVs added with setMailDefaultDevice instead of every TV found.
	 * The read sits between refleshLock and refleshUnLock. Entries are appended to the caller's
	 * list, which is not cleared, and a nonzero code adds nothing.
	 */
	private int readDeviceList(boolean connection, List deviceList) {
		final IpcJniDeviceList list = new IpcJniDeviceList();
		service.ipc.refleshLock();
		final int ret = connection ? service.ipc.getConnectionIPCList(DEVICE_LIST_MAX, 0, list)
				: service.ipc.getIPCList(DEVICE_LIST_MAX, 0, list);
		if (ret == 0) {
			for (int i = 0; i < list.count; i++) {
				final DM_DeviceBase device = list.ipc[i];
				final IpcDeviceInfo info = new IpcDeviceInfo();
				info.setId(device.id);
				info.setIpAddress(IpcService.changeFormatIpAddress(device.ipAddress));
				info.setFriendlyName(device.friendlyName);
				deviceList.add(info);
			}
		}
		service.ipc.refleshUnLock();
		return ret;
	}

	public int setDeviceName(String deviceName, long id, String controlCommand, String type, IpcOutputResult result) {
		IpcLogger.log("IpcServiceBinder");
		final DM_Result dm = new DM_Result();
		return output(service.ipc.setFriendlyName(id, controlCommand, type, deviceName, dm), dm, result);
	}

	public int setRemoteControlCommand(String remoteControlCommand, String url, long id, String type1, String type2, IpcOutputResult result) {
		IpcLogger.log("IpcServiceBinder");
		final DM_Result dm = new DM_Result();
		// setControlCommand with type1 is tried first. On any nonzero code the same command goes
		// out through sendCECCommand with type2, and both calls write into dm, so the text and
		// code returned are those of the last attempt. In the tests TV 2 takes MUTE only this
		// second way.
		int ret = service.ipc.setControlCommand(id, url, type1, remoteControlCommand, dm);
		if (ret != 0) {
			ret = service.ipc.sendCECCommand(id, url, type2, remoteControlCommand, dm);
		}
		return output(ret, dm, result);
	}

	public int setInputText(String inputText, long id, String controlCommand, String type, IpcOutputResult result) {
		IpcLogger.log("IpcServiceBinder");
		final DM_Result dm = new DM_Result();
		return output(service.ipc.setTextInput(id, controlCommand, type, inputText, dm), dm, result);
	}

	public int checkCertification(long id, String targetURL, String certification, IpcOutputResult result) {
		IpcLogger.log("IpcServiceBinder");
		final DM_IpcInfo info = new DM_IpcInfo();
		final int ret = service.ipc.getIPCInfo(id, info);
		if (ret != 0) {
			return ret;
		}
		// On success the result holds every action the TV lists, joined with commas, e.g.
		// X_SetControlCommand,X_SetNotification. The return is 0 only if certification matches one
		// entry exactly, else -1. A failing getIPCInfo returns its own code and leaves result
		// untouched.
		result.setResultString(String.join(",", info.action));
		return Arrays.asList(info.action).contains(certification) ? 0 : -1;
	}

	public int showText(int showType, String showText, long id, String controlCommand, String type, IpcOutputResult result) {
		IpcLogger.log("IpcServiceBinder");
		final DM_Result dm = new DM_Result();
		// The last two string arguments to setNotification are always empty here.
		return output(service.ipc.setNotification(id, showText, controlCommand, showType, type, "", "", dm), dm, result);
	}

	public long getDefaultDevice(IpcOutputResult id, IpcOutputResult displayName) {
		IpcLogger.log("IpcServiceBinder");
		final DM_DeviceBase device = new DM_DeviceBase();
		final int ret = service.ipc.getIPCDevice(device);
		// A failure returns the nonzero code widened to long and leaves both outputs untouched;
		// success returns the id and also writes it into the first holder as a decimal string.
		if (ret != 0) {
			return ret;
		}
		id.setResultString(String.valueOf(device.id));
		displayName.setResultString(device.friendlyName);
		return device.id;
	}

	public int setDefaultDevice(long id, String url, String type) {
		IpcLogger.log("IpcServiceBinder");
		return service.ipc.setIPCDevice(id, url, type);
	}

	public int setMailDefaultDevice(long id, String url, String type) {
		IpcLogger.log("IpcServiceBinder");
		return service.ipc.addConnectionIPC(id, url, type);
	}

	public int deleteMailDefaultDevice(long id) {
		IpcLogger.log("IpcServiceBinder");
		return service.ipc.delConnectionIPC(id);
	}

	public int enableIpc() {
		IpcLogger.log("IpcServiceBinder");
		// The flag is set before the start or stop runs, and it stays set whatever code comes
		// back.
		service.ipcEnabledFlag = true;
		return service.startIpc();
	}

	public int disableIpc() {
		IpcLogger.log("IpcServiceBinder");
		service.ipcEnabledFlag = false;
		return service.stopIpc();
	}

	public boolean isEnableIpc() {
		return IpcService.isIpcStarted();
	}

	public void addListener(IipcServiceCallback notify) {
		IpcLogger.log("IpcServiceBinder");
		service.callbackList.register(notify);
	}

	public void removeListener(IipcServiceCallback notify) {
		IpcLogger.log("IpcServiceBinder");
		service.callbackList.unregister(notify);
	}

	public boolean getIpNotficationStatus() {
		return service.getPrefBoolean(KEY_IP_NOTIFICATION_STATUS);
	}

	public int setIpNotficationStatus(boolean ipNotficationStatus) {
		return service.setPrefBoolean(KEY_IP_NOTIFICATION_STATUS, ipNotficationStatus);
	}

	public boolean getIpLinkStatus() {
		return service.getPrefBoolean(KEY_IP_LINK_STATUS);
	}

	public int setIpLinkStatus(boolean ipLinkStatus) {
		return service.setPrefBoolean(KEY_IP_LINK_STATUS, ipLinkStatus);
	}

	public boolean isEnableSetReceiveInfo() {
		// True only when both saved flags are on; the notification flag is not read when the link
		// flag is off.
		return getIpLinkStatus() && getIpNotficationStatus();
	}

	public int setSearchText(String searchText, String text, long id, String url, String type, IpcOutputResult result) {
		IpcLogger.log("IpcServiceBinder");
		final DM_Result dm = new DM_Result();
		return output(service.ipc.setSearchText(searchText, text, id, url, type, dm), dm, result);
	}

	public int getTvInformation(String searchText, long id, String url, String type, IpcOutputResult result) {
		IpcLogger.log("IpcServiceBinder");
		final DM_Result dm = new DM_Result();
		return output(service.ipc.getTvStatus(id, url, type, searchText, dm), dm, result);
	}

	public int sendURL(String targetURL, String url, long id, String type, String osdString, IpcOutputResult result) {
		IpcLogger.log("IpcServiceBinder");
		final DM_Result dm = new DM_Result();
		return output(service.ipc.setBrowserURL(id, url, type, targetURL, osdString, dm), dm, result);
	}

	/**
	 * Copies dm's text into the caller's holder whatever ret is, so a failed command can still
	 * carry text.
	 */
	private static int output(int ret, DM_Result dm, IpcOutputResult result) {
		result.setResultString(dm.resultString);
		return ret;
	}
}
