/*
 * Decodes incoming IipcService transactions, calls the matching method of the subclass and encodes
 * the reply. Each call reads its arguments from the parcel, then writes an exception header, an
 * int return code and, for some codes, a device list or a result. Codes 8, 16 and 17 write their
 * own replies and return early.
 */
package jp.co.welrirel.android.upnp.ipcservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * Binder-side stub for IipcService; transaction codes follow IipcService's declaration order.
 */
public abstract class IpcServiceStub extends Binder implements IipcService {

	private static final String DESCRIPTOR = "jp.co.welrirel.android.upnp.ipcservice.IipcService";

	public IpcServiceStub() {
		this.attachInterface(this, DESCRIPTOR);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		if (code == INTERFACE_TRANSACTION) {
			reply.writeString(DESCRIPTOR);
			return true;
		}
		// Only codes 1 to 25 are decoded here; any other code goes to Binder's default handling.
		if (code < 1 || code > 25) {
			return super.onTransact(code, data, reply, flags);
		}
		// Throws SecurityException if the caller's interface token differs from DESCRIPTOR.
		data.enforceInterface(DESCRIPTOR);
		// Fresh holders are made for every call; the result and the list are sent back only for
		// the codes named in the second switch.
		final IpcOutputResult result = new IpcOutputResult();
		final ArrayList<IpcDeviceInfo> list = new ArrayList<IpcDeviceInfo>();
		int ret = 0;
		switch (code) {
		case 1:
			ret = this.refreshDeviceList();
			break;
		case 2:
			ret = this.getDeviceList(list);
			break;
		case 3:
			// Java evaluates arguments left to right, so the reads must follow the caller's write
			// order; for code 3 that order is name, id, command, type.
			ret = this.setDeviceName(data.readString(), data.readLong(), data.readString(), data.readString(), result);
			break;
		case 4:
			ret = this.setRemoteControlCommand(data.readString(), data.readString(), data.readLong(), data.readString(), data.readString(), result);
			break;
		case 5:
			ret = this.setInputText(data.readString(), data.readLong(), data.readString(), data.readString(), result);
			break;
		case 6:
			ret = this.checkCertification(data.readLong(), data.readString(), data.readString(), result);
			break;
		case 7:
			ret = this.showText(data.readInt(), data.readString(), data.readLong(), data.readString(), data.readString(), result);
			break;
		case 8:
			final IpcOutputResult displayName = new IpcOutputResult();
			// The reply is the exception header, the id as a long, then the id string and the
			// friendly name, each behind a 1 marker.
			final long id = this.getDefaultDevice(result, displayName);
			reply.writeNoException();
			reply.writeLong(id);
			writeResult(reply, result);
			writeResult(reply, displayName);
			return true;
		case 9:
			ret = this.setDefaultDevice(data.readLong(), data.readString(), data.readString());
			break;
		case 10:
			ret = this.getMailDefaultDevice(list);
			break;
		case 11:
			ret = this.setMailDefaultDevice(data.readLong(), data.readString(), data.readString());
			break;
		case 12:
			ret = this.deleteMailDefaultDevice(data.readLong());
			break;
		case 13:
			ret = this.enableIpc();
			break;
		case 14:
			ret = this.disableIpc();
			break;
		case 15:
			// Booleans travel as int 1 or 0, and codes 19 and 21 take any nonzero int as true.
			ret = this.isEnableIpc() ? 1 : 0;
			break;
		case 16:
			this.addListener(IpcCallbackStub.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			return true;
		case 17:
			this.removeListener(IpcCallbackStub.asInterface(data.readStrongBinder()));
			reply.writeNoException();
			return true;
		case 18:
			ret = this.getIpNotficationStatus() ? 1 : 0;
			break;
		case 19:
			ret = this.setIpNotficationStatus(0 != data.readInt());
			break;
		case 20:
			ret = this.getIpLinkStatus() ? 1 : 0;
			break;
		case 21:
			ret = this.setIpLinkStatus(0 != data.readInt());
			break;
		case 22:
			ret = this.isEnableSetReceiveInfo() ? 1 : 0;
			break;
		case 23:
			ret = this.setSearchText(data.readString(), data.readString(), data.readLong(), data.readString(), data.readString(), result);
			break;
		case 24:
			ret = this.getTvInformation(data.readString(), data.readLong(), data.readString(), data.readString(), result);
			break;
		case 25:
			ret = this.sendURL(data.readString(), data.readString(), data.readLong(), data.readString(), data.readString(), result);
			break;
		}
		reply.writeNoException();
		reply.writeInt(ret);
		// The return code always comes before the extra payload, so readers take the int first.
		switch (code) {
		case 2:
		case 10:
			reply.writeTypedList(list);
			break;
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 23:
		case 24:
		case 25:
			writeResult(reply, result);
			break;
		}
		return true;
	}

	/**
	 * The 1 marker says a non-null object follows; the tests read this layout as readInt, then
	 * CREATOR.
	 */
	private static void writeResult(Parcel reply, IpcOutputResult result) {
		reply.writeInt(1);
		result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
	}
}
