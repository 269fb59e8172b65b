/*
 * Each callback adds one to the service's mailCount, saves the counts and posts MESSAGE_NOTIFY to
 * the service's notifyHandler, whose thread then pushes the counts to the TV. The callback thread
 * does no TV work itself.
 */
package jp.co.welrirel.android.upnp.ipcservice;

import jp.co.welrirel.android.notification.NotificationCallbackStub;

/**
 * Called by the phone's notification system on new mail; arrives on a binder thread, so the
 * count goes to the TV through the service's handler.
 */
final class MailStatusCallback extends NotificationCallbackStub {
	private final IpcService service;

	MailStatusCallback(IpcService service) {
		this.service = service;
	}

	@Override
	public void onCallback() {
		IpcLogger.log("MailStatusCallback");
		service.mailCount++;
		service.savePrefCounts(1, service.mailCount, service.telCount, service.smsCount);
		service.notifyHandler.sendEmptyMessage(IpcService.MESSAGE_NOTIFY);
	}
}
