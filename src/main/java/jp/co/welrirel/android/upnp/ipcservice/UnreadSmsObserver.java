/*
 * Reads the message provider's unread count on each change and turns the rise since the last read
 * into the service's smsCount.
 */
package jp.co.welrirel.android.upnp.ipcservice;

import android.database.ContentObserver;
import android.os.Handler;
import android.provider.BaseColumns;

/**
 * KDDI: counts the new messages when the unread count of the message provider rises.
 */
final class UnreadSmsObserver extends ContentObserver {
	private final IpcService service;

	UnreadSmsObserver(IpcService service, Handler handler) {
		super(handler);
		this.service = service;
	}

	@Override
	public void onChange(boolean selfChange) {
		IpcLogger.log("UnreadSmsObserver");
		final int unread = service.queryCount("content://com.kddi.android.cmail.receivemessage", BaseColumns._COUNT);
		if (unread < 0) {
			return;
		}
		// Only a rise counts: with 1 stored and 3 unread, smsCount is 2, and a fall gives 0. The
		// saved values are the raw unread counts, not the differences.
		service.smsCount = Math.max(unread - service.kddiSmsCount, 0);
		service.kddiSmsCount = unread;
		service.savePrefCounts(4, service.kddiMailCount, service.telCount, unread);
		service.notifyCounts();
	}
}
