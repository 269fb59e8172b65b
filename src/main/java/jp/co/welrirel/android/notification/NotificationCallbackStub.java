/*
 * Abstract Binder that answers calls made under the INotificationCallback descriptor. A descriptor
 * query gets the name written into the reply, and one transaction code runs the subclass's
 * onCallback. Two other codes are accepted and return true without calling anything, and all
 * remaining codes go to Binder's own handling. A subclass only has to implement onCallback.
 */
package jp.co.welrirel.android.notification;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class NotificationCallbackStub extends Binder implements NotificationCallback {

    public NotificationCallbackStub() {
        // Registers this object under the descriptor, so a same-process queryLocalInterface with
        // that name returns this object directly instead of a proxy.
        attachInterface(this, NOTIFICATION_CALLBACK_INTERFACE);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
        case IBinder.INTERFACE_TRANSACTION:
            reply.writeString(NOTIFICATION_CALLBACK_INTERFACE);
            return true;
        case TRANSACTION_onCallback:
            // Checks that the caller wrote the same descriptor token first. A mismatch throws
            // before onCallback runs.
            data.enforceInterface(NOTIFICATION_CALLBACK_INTERFACE);
            this.onCallback();
            return true;
        case TRANSACTION_onCallbackEx:
            // A sender must write, in this order: an int flag, a parceled Notification only when
            // the flag is non-zero, a string, an int and a string.
            data.enforceInterface(NOTIFICATION_CALLBACK_INTERFACE);
            // The payload is read off the parcel but not acted upon.
            if (0 != data.readInt()) {
                Notification notification = Notification.CREATOR.createFromParcel(data);
            }
            String extra = data.readString();
            int notificationID = data.readInt();
            String markString1 = data.readString();
            return true;
        case TRANSACTION_onCallbackEx2:
            data.enforceInterface(NOTIFICATION_CALLBACK_INTERFACE);
            // The break leads to the final return true, so this code is acknowledged without
            // reading anything after the token.
            break;
        default:
            return super.onTransact(code, data, reply, flags);
        }
        return true;
    }

    /**
     * The sender must use exactly this descriptor string, or enforceInterface rejects the call.
     */
    public static final String NOTIFICATION_CALLBACK_INTERFACE = "jp.co.welrirel.android.app.INotificationCallback";

    /**
     * onCallbackEx takes the first call code and onCallback the second, so the sender must number
     * its transactions the same way.
     */
    static final int TRANSACTION_onCallbackEx = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_onCallback   = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_onCallbackEx2 = IBinder.FIRST_CALL_TRANSACTION + 2;

}
