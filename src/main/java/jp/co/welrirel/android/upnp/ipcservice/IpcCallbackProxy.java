/*
 * Marshals the two listener callbacks into parcels and sends them over the listener's binder, code
 * 1 for the device list and code 2 for an event, then waits for the reply.
 */
package jp.co.welrirel.android.upnp.ipcservice;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Client side of IipcServiceCallback: writes what IpcCallbackStub reads.
 */
final class IpcCallbackProxy implements IipcServiceCallback {
	/**
	 * Must equal the token the receiving stub enforces, or the call is rejected on that side.
	 */
	private static final String DESCRIPTOR = "jp.co.welrirel.android.upnp.ipcservice.IipcServiceCallback";
	private final IBinder remote;

	IpcCallbackProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	@Override
	public void notifyCompleteRefreshDeviceList(List deviceList) throws RemoteException {
		IpcLogger.log("IpcCallbackProxy");
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken(DESCRIPTOR);
		data.writeTypedList(deviceList);
		transact(1, data);
	}

	@Override
	public void notifyEventInfo(IpcEventInfo info) throws RemoteException {
		IpcLogger.log("IpcCallbackProxy");
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken(DESCRIPTOR);
		// A leading 1 or 0 tells the reader whether an event follows, so a null event still makes
		// a valid call.
		if (info != null) {
			data.writeInt(1);
			info.writeToParcel(data, 0);
		} else {
			data.writeInt(0);
		}
		transact(2, data);
	}

	/**
	 * Flags 0 make the call synchronous, so it blocks until the listener returns. readException
	 * rethrows an exception the listener wrote, and the finally block recycles both parcels even
	 * then, so callers must not touch data afterwards.
	 */
	private void transact(int code, Parcel data) throws RemoteException {
		Parcel reply = Parcel.obtain();
		try {
			remote.transact(code, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
