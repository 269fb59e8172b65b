/*
 * Binder interface with one callback, dispatched by NotificationCallbackStub.
 */
package jp.co.welrirel.android.notification;

import android.os.IInterface;

public interface NotificationCallback extends IInterface {
    /**
     * コールバック受信時に呼び出される処理.
     */
    public void onCallback() ;
}
