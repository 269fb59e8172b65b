/*
 * Recounts missed calls on every call-log change, using only rows still flagged new, and saves and
 * pushes the counts only when that number differs from the service's telCount.
 */
package jp.co.welrirel.android.upnp.ipcservice;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.CallLog.Calls;

/**
 * Counts the new missed calls when the call log changes, and shows a new count on the TV.
 */
final class CallLogObserver extends ContentObserver {
	private final IpcService service;

	CallLogObserver(IpcService service, Handler handler) {
		super(handler);
		this.service = service;
	}

	@Override
	public void onChange(boolean selfChange) {
		IpcLogger.log("CallLogObserver");
		int missed = 0;
		final Cursor cur = service.getContentResolver().query(Calls.CONTENT_URI,
				IpcService.callLogColumns, Calls.NEW + "=?", new String[] { "1" }, null);
		if (cur != null) {
			final int type = cur.getColumnIndex(Calls.TYPE);
			while (cur.moveToNext()) {
				if (cur.getInt(type) == Calls.MISSED_TYPE) {
					missed++;
				}
			}
			cur.close();
		}
		// A null cursor leaves missed at 0, so a stored nonzero count drops to 0; an unchanged
		// count skips both the save and the TV update.
		if (missed != service.telCount) {
			service.telCount = missed;
			service.savePrefCounts(2, service.mailCount, missed, service.smsCount);
			service.notifyCounts();
		}
	}
}
