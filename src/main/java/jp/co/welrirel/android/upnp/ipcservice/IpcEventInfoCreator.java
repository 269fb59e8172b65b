package jp.co.welrirel.android.upnp.ipcservice;

import android.os.Parcel;
import android.os.Parcelable;

final class IpcEventInfoCreator implements Parcelable.Creator {
	public final Object createFromParcel(Parcel in) {
		return new IpcEventInfo(in);
	}
	public final Object[] newArray(int size) {
		return new IpcEventInfo[size];
	}
}
