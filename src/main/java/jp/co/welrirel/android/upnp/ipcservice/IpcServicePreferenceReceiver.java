package jp.co.welrirel.android.upnp.ipcservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IpcServicePreferenceReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		IpcLogger.log("IpcServicePreferenceReceiver");
		Intent in = new Intent(IipcService.class.getName());
		in.setPackage(context.getPackageName());
		in.putExtra("ACTION", "DELETED_PREFERENCE");
		context.startService(in);
	}
}
