package jp.co.welrirel.android.upnp.ipcservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class IpcServiceWLANReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
			IpcLogger.log("IpcServiceWLANReceiver");
			NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if(null != networkInfo){
				if(networkInfo.isConnected()){
					IpcLogger.log("IpcServiceWLANReceiver");
	    				Intent in = new Intent(IipcService.class.getName());
	    				in.setPackage(context.getPackageName());
	    				in.putExtra("ACTION", "CONNECTED_WLAN");
	    				context.startService(in);
				} else {
					IpcLogger.log("IpcServiceWLANReceiver");
	    				Intent in = new Intent(IipcService.class.getName());
	    				in.setPackage(context.getPackageName());
	    				if(IpcService.isIpcStarted()){
	    					in.putExtra("ACTION", "DISCONNECTED_WLAN");
	    					context.startService(in);
	    				}
				}
			}
	}

}
