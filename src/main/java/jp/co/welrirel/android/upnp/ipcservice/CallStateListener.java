/*
 * Tracks the phone's call state in the service's ringState: 1 while ringing and 0 for any other
 * state. It asks the service to show the call only on the move to ringing.
 */
package jp.co.welrirel.android.upnp.ipcservice;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Shows an incoming call on the default TV.
 */
final class CallStateListener extends PhoneStateListener {
	private final IpcService service;

	CallStateListener(IpcService service) {
		this.service = service;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		IpcLogger.log("CallStateListener");
		if (state == TelephonyManager.CALL_STATE_RINGING) {
			service.ringState = 1;
			service.notifyVoiceCall();
		} else {
			service.ringState = 0;
		}
	}
}
