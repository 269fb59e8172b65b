/*
 * Callbacks a client implements to receive a completed device list or one IpcEventInfo.
 */
package jp.co.welrirel.android.upnp.ipcservice;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IipcServiceCallback extends IInterface {
	void notifyCompleteRefreshDeviceList(List deviceList) throws RemoteException;
	void notifyEventInfo(IpcEventInfo info) throws RemoteException ;
}
