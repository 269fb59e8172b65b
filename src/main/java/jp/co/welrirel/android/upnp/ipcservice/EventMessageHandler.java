/*
 * Rebuilds an IpcEventInfo from the message's Bundle and broadcasts it to the service's listeners
 * on this handler's thread.
 */
package jp.co.welrirel.android.upnp.ipcservice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Hands each TV event that Ipc.getEventInfoCallback posts on to the listeners.
 */
final class EventMessageHandler extends Handler {
	private final IpcService service;

	EventMessageHandler(IpcService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		IpcLogger.log("EventMessageHandler");
		// The keys must match the ones the poster put in the Bundle; a missing key gives null for
		// strings and 0 for numbers instead of failing.
		final Bundle bundle = msg.getData();
		final IpcEventInfo info = new IpcEventInfo();
		info.setValueXml(bundle.getString("valueXml"));
		info.setValueXmlLength(bundle.getInt("valueXmlLength"));
		info.setMacAddress(bundle.getLong("macAddress"));
		info.setEventType(bundle.getString("eventType"));
		info.setExistence(bundle.getInt("existence"));
		IpcService.broadcastEventInfo(service, info);
	}
}
