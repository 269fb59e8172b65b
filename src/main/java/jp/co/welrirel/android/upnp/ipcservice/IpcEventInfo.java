/*
 * Parcelable that carries one event across Binder: an XML value, its length, a MAC address, an
 * event type and an existence flag. writeToParcel and the Parcel constructor use the same field
 * order: string, int, long, string, int. Changing one without the other shifts every later read.
 */
package jp.co.welrirel.android.upnp.ipcservice;

import android.os.Parcel;
import android.os.Parcelable;

public final class IpcEventInfo implements Parcelable{
	public final void setValueXmlLength(int value){
		valueXmlLength = value;
	}
	public final void setMacAddress(long value){
		macAddress= value;
	}
	public final void setValueXml(String value){
		valueXml = value;
	}
	public final void setExistence(int value){
		existence = value;
	}
	public final void setEventType(String value){
		eventType = value;
	}
	
	@Override
	public final int describeContents(){
		// Returns 0 because none of the fields is a file descriptor.
		return 0;
	}
	private String valueXml;
	private int valueXmlLength;
	private long macAddress;
	private String eventType;
	private int existence;
	
	/**
	 * コンストラクタ.
	 */
	public IpcEventInfo() {
	}
	public static final Parcelable.Creator<IpcEventInfo> CREATOR = new IpcEventInfoCreator();
	/**
	 * Forwards to the private constructor, whose byte argument goes unused.
	 */
	IpcEventInfo(final Parcel parcel) {
		this(parcel,(byte)0);
	}
	private IpcEventInfo(final Parcel parcel,byte ignored) {
		valueXml = parcel.readString();
		valueXmlLength = parcel.readInt();
		macAddress = parcel.readLong();
		eventType = parcel.readString();
		existence = parcel.readInt();
	}
	@Override
	public final void writeToParcel(final Parcel parcel, final int flags) {
		parcel.writeString(valueXml);
		parcel.writeInt(valueXmlLength);
		parcel.writeLong(macAddress);
		parcel.writeString(eventType);
		parcel.writeInt(existence);
	}
}
