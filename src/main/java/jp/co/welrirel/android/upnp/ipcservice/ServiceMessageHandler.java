/*
 * Dispatches on msg.what: MESSAGE_NOTIFY pushes the counts, MESSAGE_SHOW_NOTIFICATION draws the
 * Bundle carried in msg.obj, and any other value is ignored.
 */
package jp.co.welrirel.android.upnp.ipcservice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Runs the service's TV notifications on its own thread.
 */
final class ServiceMessageHandler extends Handler {
	private final IpcService service;

	ServiceMessageHandler(IpcService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		IpcLogger.log("ServiceMessageHandler");
		switch (msg.what) {
		case IpcService.MESSAGE_NOTIFY:
			service.notifyCounts();
			break;
		case IpcService.MESSAGE_SHOW_NOTIFICATION:
			// The sender must put a Bundle in obj; anything else fails the cast.
			service.drawNotification((Bundle) msg.obj);
			break;
		}
	}
}
