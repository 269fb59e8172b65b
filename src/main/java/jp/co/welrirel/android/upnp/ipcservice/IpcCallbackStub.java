package jp.co.welrirel.android.upnp.ipcservice;

import android.os.Binder;

public abstract class IpcCallbackStub extends Binder
		implements IipcServiceCallback {

	private static final String DESCRIPTOR = "jp.co.welrirel.android.upnp.ipcservice.IipcServiceCallback";

	public IpcCallbackStub() {
		this.attachInterface(this, DESCRIPTOR);
	}

	/**
	 * Cast an IBinder object into an IipcServiceCallback interface,
	 * generating a proxy if needed.
	 */
	public static IipcServiceCallback asInterface(android.os.IBinder obj) {
		if ((obj == null)) {
			return null;
		}
		android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (((iin != null) && (iin instanceof IipcServiceCallback))) {
			return ((IipcServiceCallback) iin);
		}
		return new IpcCallbackProxy(obj);
	}

	@Override
	public boolean onTransact(int code, android.os.Parcel data,
			android.os.Parcel reply, int flags)
			throws android.os.RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;

		case 1:
			data.enforceInterface(DESCRIPTOR);
			final java.util.ArrayList<IpcDeviceInfo> deviceList = data
					.createTypedArrayList(IpcDeviceInfo.CREATOR);
			this.notifyCompleteRefreshDeviceList(deviceList);
			reply.writeNoException();
			return true;

		case 2:
			data.enforceInterface(DESCRIPTOR);
			IpcEventInfo info = null;
			if ((0 != data.readInt())) {
				info = IpcEventInfo.CREATOR.createFromParcel(data);
			} else {
				info = null;
			}
			this.notifyEventInfo(info);
			reply.writeNoException();
			return true;
		default:
			return super.onTransact(code, data, reply, flags);
		}
	}
}
