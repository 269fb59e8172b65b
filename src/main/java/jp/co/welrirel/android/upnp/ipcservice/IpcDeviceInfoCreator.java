/*
 * Rebuilds IpcDeviceInfo from a parcel through its package-private constructor and supplies typed
 * arrays for the Parcelable machinery.
 */
package jp.co.welrirel.android.upnp.ipcservice;

import android.os.Parcel;
import android.os.Parcelable;

final class IpcDeviceInfoCreator implements Parcelable.Creator {
	public final Object createFromParcel(Parcel in) {
		return new IpcDeviceInfo(in);
	}
	public final Object[] newArray(int size) {
		return new IpcDeviceInfo[size];
	}
}
