/*
 * Service contract covering device lists, default and mail-default devices, sending text,
 * commands, search text and URLs to a device by id, enabling or disabling the service, two status
 * flags, and callback registration. Most methods return an int status and pass further output
 * through IpcOutputResult arguments. Only disableIpc, getIpLinkStatus and isEnableSetReceiveInfo
 * declare RemoteException.
 */
package jp.co.welrirel.android.upnp.ipcservice;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IipcService extends IInterface {
	int refreshDeviceList();
	/**
	 * This takes a raw List, so the signature does not fix the element type.
	 */
	int getDeviceList(List deviceList);
	int setDeviceName(String deviceName, long id, String controlCommand, String type, IpcOutputResult result);
	int setRemoteControlCommand(String remoteControlCommand, String url, long id, String type1, String type2, IpcOutputResult result);
	int setInputText(String inputText, long id, String controlCommand, String type, IpcOutputResult result);
	int checkCertification(long id, String targetURL, String certification, IpcOutputResult result);
	int showText(int showType, String showText, long id, String controlCommand, String type, IpcOutputResult result);
	/**
	 * This is the only method returning a long. It also has two IpcOutputResult parameters, one
	 * for id and one for displayName.
	 */
	long getDefaultDevice(IpcOutputResult id, IpcOutputResult displayName);
	int setDefaultDevice(long id, String url, String type);
	int getMailDefaultDevice(List deviceList);
	int setMailDefaultDevice(long id, String url, String type);
	int deleteMailDefaultDevice(long id);
	int enableIpc();
	int disableIpc() throws RemoteException;
	boolean isEnableIpc();
	/**
	 * Listeners are IipcServiceCallback objects, which receive device-list and event
	 * notifications.
	 */
	void addListener(IipcServiceCallback notify);
	void removeListener(IipcServiceCallback notify);
	boolean getIpNotficationStatus();
	int setIpNotficationStatus(boolean ipNotficationStatus);
	boolean getIpLinkStatus() throws RemoteException;
	int setIpLinkStatus(boolean ipLinkStatus);
	boolean isEnableSetReceiveInfo() throws RemoteException;
	int setSearchText(String searchText, String text, long id, String url, String type, IpcOutputResult result);
	int getTvInformation(String searchText, long id, String url, String type, IpcOutputResult result);
	int sendURL(String targetURL, String url, long id, String type, String osdString, IpcOutputResult result);
}
