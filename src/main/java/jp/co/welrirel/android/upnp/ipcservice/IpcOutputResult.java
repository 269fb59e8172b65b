/*
 * Holds one string that a service call fills in; the string travels back to the caller as a parcel
 * holding just that value.
 */
package jp.co.welrirel.android.upnp.ipcservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Out-holder for the result string that a TV returns to an IipcService command.
 */
public final class IpcOutputResult implements Parcelable {
	private String resultString;

	public IpcOutputResult() {
	}
	public static final Parcelable.Creator<IpcOutputResult> CREATOR = new IpcOutputResultCreator();
	/**
	 * Reads the single string that writeToParcel wrote; a null resultString comes back as null.
	 */
	IpcOutputResult(final Parcel parcel) {
		resultString = parcel.readString();
	}
	public final void setResultString(String value) {
		resultString = value;
	}
	public final String getResultString() {
		return resultString;
	}
	@Override
	public final int describeContents() {
		return 0;
	}
	@Override
	public final void writeToParcel(final Parcel parcel, final int parcelable) {
		parcel.writeString(resultString);
	}
}
