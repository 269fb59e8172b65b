/*
 * Reads the mail provider's unread count on each change and turns the rise since the last read
 * into the service's mailCount.
 */
package jp.co.welrirel.android.upnp.ipcservice;

import android.database.ContentObserver;
import android.os.Handler;
import android.provider.BaseColumns;

/**
 * KDDI: counts the new mail when the unread count of the mail provider rises.
 */
final class UnreadMailObserver extends ContentObserver {
	private final IpcService service;

	UnreadMailObserver(IpcService service, Handler handler) {
		super(handler);
		this.service = service;
	}

	@Override
	public void onChange(boolean selfChange) {
		IpcLogger.log("UnreadMailObserver");
		final int unread = service.queryCount("content://com.kddi.android.email.maildb.provider", BaseColumns._COUNT);
		// A negative count is skipped. Otherwise, with 0 stored and 3 unread, mailCount becomes 3;
		// a later read of 1 gives max(1 - 3, 0) = 0 and stores 1.
		if (unread < 0) {
			return;
		}
		service.mailCount = Math.max(unread - service.kddiMailCount, 0);
		service.kddiMailCount = unread;
		// Saves the raw unread totals, not the difference.
		service.savePrefCounts(1, unread, service.telCount, service.kddiSmsCount);
		service.notifyCounts();
	}
}
