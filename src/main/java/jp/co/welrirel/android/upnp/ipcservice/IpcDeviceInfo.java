/*
 * Carries one TV's id, IP address and friendly name across processes; the parcel holds the three
 * fields in a fixed order, which the Parcel constructor reads back.
 */
package jp.co.welrirel.android.upnp.ipcservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A TV as the service hands it to clients: id, dotted IP address and friendly name.
 */
public final class IpcDeviceInfo implements Parcelable {
	private long id;
	private String ipAddress;
	private String friendlyName;

	public IpcDeviceInfo() {
	}
	/**
	 * Parcelable requires a static field named CREATOR; readers such as createTypedArrayList build
	 * instances through it.
	 */
	public static final Parcelable.Creator<IpcDeviceInfo> CREATOR = new IpcDeviceInfoCreator();
	IpcDeviceInfo(final Parcel parcel) {
		// Read order must match writeToParcel: long, string, string.
		id = parcel.readLong();
		ipAddress = parcel.readString();
		friendlyName = parcel.readString();
	}
	public final void setId(long value) {
		id = value;
	}
	public final long getId() {
		return id;
	}
	public final void setIpAddress(String value) {
		ipAddress = value;
	}
	public final String getIpAddress() {
		return ipAddress;
	}
	public final void setFriendlyName(String value) {
		friendlyName = value;
	}
	public final String getFriendlyName() {
		return friendlyName;
	}
	@Override
	public final int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}
	@Override
	public final void writeToParcel(final Parcel parcel, final int parcelable) {
		// Null strings are allowed: writeString marks them and readString returns null.
		parcel.writeLong(id);
		parcel.writeString(ipAddress);
		parcel.writeString(friendlyName);
	}
}
