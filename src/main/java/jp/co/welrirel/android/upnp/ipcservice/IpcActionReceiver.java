/*
 * Turns a Wi-Fi network-state broadcast into an ACTION extra, CONNECTED_WLAN or DISCONNECTED_WLAN,
 * and hands it to the service's onStartCommand.
 */
package jp.co.welrirel.android.upnp.ipcservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Hands Wi-Fi changes to the running service.
 */
final class IpcActionReceiver extends BroadcastReceiver {
	private final IpcService service;

	IpcActionReceiver(IpcService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		IpcLogger.log("IpcActionReceiver");
		final NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
		// Broadcasts without network info are ignored; onStartCommand is called directly on the
		// receiver's thread, not through startService, with 0 for flags and start id.
		if (networkInfo != null) {
			final Intent in = new Intent();
			in.putExtra("ACTION", networkInfo.isConnected() ? "CONNECTED_WLAN" : "DISCONNECTED_WLAN");
			service.onStartCommand(in, 0, 0);
		}
	}
}
