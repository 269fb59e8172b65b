/*
 * Each run bumps the service's m_nPollCount, reads the current TV list through the service's own
 * binder into a fresh list and broadcasts it to the registered listeners; it keeps no state of its
 * own.
 */
package jp.co.welrirel.android.upnp.ipcservice;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs once the search time has passed and tells every listener the TVs found.
 */
final class DeviceListPoller implements Runnable {
	private final IpcService service;

	DeviceListPoller(IpcService service) {
		this.service = service;
	}

	@Override
	public void run() {
		IpcLogger.log("DeviceListPoller");
		service.m_nPollCount++;
		final List<IpcDeviceInfo> list = new ArrayList<IpcDeviceInfo>();
		service.binder.getDeviceList(list);
		IpcService.broadcastDeviceList(service, list);
	}
}
