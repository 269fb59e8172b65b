package jp.co.welrirel.android.upnp.ipcservice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.List;

import jp.co.welrirel.android.dlna.controlpoint.lib.DM_DeviceBase;
import jp.co.welrirel.android.dlna.controlpoint.lib.DM_Result;
import jp.co.welrirel.android.dlna.controlpoint.lib.Ipc;
import jp.co.welrirel.android.notification.NotificationCallback;
import jp.co.welrirel.android.notification.NotificationCallbackStub;

/**
 * IPC-Service serves the IPC function. It runs only on devices made by SHARP.
 */
public class IpcService extends Service {
	private static final boolean isDocomo = "DOCOMO".equals(Build.BRAND);
	private final int timeoutMs = 5000;
	static boolean isKddi = false;

    private static IpcService instance = null;

	static final String[] callLogColumns = {
		android.provider.CallLog.Calls._ID,
		android.provider.CallLog.Calls.NUMBER,
		android.provider.CallLog.Calls.DATE,
		android.provider.CallLog.Calls.DURATION,
		android.provider.CallLog.Calls.TYPE
	};

	static boolean ipcStarted = false;
	private boolean useWakeLock = true;
    private String wlanState = "DISCONNECTED_WLAN";
    RemoteCallbackList callbackList = new RemoteCallbackList();

	public static boolean isIpcStarted() {
		return ipcStarted;
	}

	/**
	 * Formats the low four bytes of the value as a dotted IP address, lowest byte first.
	 */
	static String changeFormatIpAddress(long value) {
		IpcLogger.log("IpcService");
		return (value & 0xff) + "." + ((value >> 8) & 0xff) + "."
				+ ((value >> 16) & 0xff) + "." + ((value >> 24) & 0xff);
	}

	static void broadcastDeviceList(IpcService service, List list) {
		IpcLogger.log("IpcService");
		final int count = service.callbackList.beginBroadcast();
		for (int i = 0; i < count; i++) {
			try {
				((IipcServiceCallback) service.callbackList.getBroadcastItem(i)).notifyCompleteRefreshDeviceList(list);
			} catch (RemoteException e) {
				e.printStackTrace();
				IpcLogger.log("IpcService");
			}
		}
		service.callbackList.finishBroadcast();
	}

	static void broadcastEventInfo(IpcService service, IpcEventInfo info) {
		IpcLogger.log("IpcService");
		final int count = service.callbackList.beginBroadcast();
		for (int i = 0; i < count; i++) {
			try {
				((IipcServiceCallback) service.callbackList.getBroadcastItem(i)).notifyEventInfo(info);
			} catch (RemoteException e) {
				e.printStackTrace();
				IpcLogger.log("IpcService");
			}
		}
		service.callbackList.finishBroadcast();
	}

	static void resetNewTelCount(IpcService service) {
		service.newTelCount = 0;
	}

	/**
	 * Activates the communication device of the IPC processing.
	 */
	final int startIpc() {
		IpcLogger.log("IpcService");
		int ret = 0;
		if ( !isSupportedDevice() ) {
			ret = -3;
			IpcLogger.log("IpcService");
			return ret;
		}
		boolean preference = false;
		try {preference = binder.getIpLinkStatus();} catch (RemoteException e) {e.printStackTrace();}
		IpcLogger.log("startIpcService");
		if ( !ipcStarted ) {
			if ( preference ) {
				final int open = ipc.open();
				IpcLogger.log("startIpcService");
				if ( open == 0 ) {
                    scheduleDelayedStart();
					ipcStarted = true;
					IpcLogger.log("startIpcService");
				} else {
					ret = -2;
				}
			} else {
				ret = -3;
			}
		}
		IpcLogger.log("IpcService");
		return ret;
	}

	/**
	 * Stops IPC processing and releases the communication device concerned.
	 */
	final int stopIpc() {
		IpcLogger.log("IpcService");
		int ret = 0;
		if ( !isSupportedDevice() ) {
			ret = -3;
			IpcLogger.log("IpcService");
			return ret;
		}
		ret = ipc.close();
		if ( ret != 0 ) {
			ret = -2;
		}
		ipcStarted = false;
		IpcLogger.log("IpcService");
		return ret;
	}

	private int testCount = 0;

    private static boolean isSupportedDevice() {
    	IpcLogger.log("IpcService");
		IpcLogger.log("IpcService");
		final boolean ret = Build.MANUFACTURER.equalsIgnoreCase("SHARP");
		IpcLogger.log("IpcService");
		return ret;
    }

    public Ipc ipc = new Ipc(this);
	private String notifyText = "";
	private String pendingTextA = "";
	private String pendingTextB = "";
	private String pendingTextC = "";
	int mailCount = 0;
	int newTelCount = 0;
	int smsCount = 0;
	int kddiSmsCount = 0;
	int kddiMailCount = 0;
    int telCount = 0;
    private SharedPreferences prefs;
    private boolean prefsLoaded = false;
    boolean ipcEnabledFlag = true;
    Handler notifyHandler = new ServiceMessageHandler(this);
    private BroadcastReceiver wlanReceiver = new IpcActionReceiver(this);

    static final int MESSAGE_NOTIFY = 2;
    static final int MESSAGE_SHOW_NOTIFICATION = 3;
	private Runnable m_rPollTask;
	int	m_nPollCount = 0;

    private void postNotification(String text, String url, long timeout, String pri,
    		String aid, String apass) {
    Bundle pass = new Bundle();
    pass.putInt("deviceId", -1);
    pass.putString("text", text);
    pass.putString("url", url);
    pass.putLong("time", timeout);
    pass.putString("type", pri);
    pass.putString("id", aid);
    pass.putString("pass", apass);

    Message msgshow = notifyHandler.obtainMessage(MESSAGE_SHOW_NOTIFICATION, pass);
    notifyHandler.sendMessage(msgshow);
    }
    
    final void scheduleDelayedStart(){
    	IpcLogger.log("IpcService");
    	m_nPollCount=0;
    	m_rPollTask = new DeviceListPoller(this);
    	notifyHandler.postDelayed(m_rPollTask,timeoutMs - 500);
    }

	final void drawNotification(Bundle bundle) {
		int deviceId = bundle.getInt("deviceId");
		String text = bundle.getString("text");
		String url = bundle.getString("url");
		long timeout = bundle.getLong("time");
		String pri = bundle.getString("type");
		String aid = bundle.getString("id");
		String apass = bundle.getString("pass");
		DM_Result result = new DM_Result();
		ipc.setNotification(deviceId, text, url, timeout, pri, aid, apass, result);
		IpcLogger.log("IpcService");
	}

    final IpcServiceStub binder = new IpcServiceBinder(this);
    private NotificationCallback ipcListener =
      new MailStatusCallback(this);
    private PhoneStateListener phoneListener =
    	new CallStateListener(this);
    int ringState = 0;

    final void sendDeviceNotification(String text, long timeout, String priority) {

    	if ( !ipcStarted ) {
    		return;
    	}
		boolean state = false;
		try {
			state = binder.isEnableSetReceiveInfo();
		} catch (RemoteException e) {
			e.printStackTrace();
			IpcLogger.log("IpcService");
			return;
		}
		if(!state) return;

		final DM_DeviceBase device = new DM_DeviceBase();
		ipc.getIPCDevice(device);
		final int res = ipc.checkAction(-1, "X_SetNotification");
	    if ( res == 0 ) {
	        postNotification(text, "", timeout, priority, "", "");
		}
		IpcLogger.log("IpcService");
    }

	private int retryCount = 0;

	final boolean getPrefBoolean(String key)
	{
		IpcLogger.log("IpcService");
		boolean prefValue = false;
		try{
			prefValue = prefs.getBoolean(key, false);
			IpcLogger.log("IpcService");
		}
		catch (ClassCastException e){
			IpcLogger.log("IpcService");
			prefValue = false;
		}

		return prefValue;
	}

	final int setPrefBoolean(String key, boolean value) {
		IpcLogger.log("IpcService");
		try {
			SharedPreferences.Editor ed = prefs.edit();
			ed.putBoolean(key, value);
			ed.commit();
			IpcLogger.log("IpcService");
		} catch (Exception e) {
			IpcLogger.log("IpcService");
			return -3;
		}
		return 0;
	}

	/**
	 * Acquires or releases the wake or wifi lock; returns whether a lock changed state.
	 */
	final boolean setWakeLockState(boolean value) {
		boolean bSet = true;

		if (value) {
			if (useWakeLock) {
				if(wakeLock==null){
					PowerManager mgr = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
					wakeLock = mgr.newWakeLock(
							    PowerManager.FULL_WAKE_LOCK |
								PowerManager.ACQUIRE_CAUSES_WAKEUP,
							"IP-Control wakeLock");
				}
				if(!wakeLock.isHeld()){
					wakeLock.acquire();		// WakeLockの取得
					IpcLogger.log("IpcService");
					return bSet;
				}

			}else {
				if(wifiLock==null){
					WifiManager mgr = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
					wifiLock = mgr.createWifiLock(WifiManager.WIFI_MODE_FULL, "IP-Control wifiLock");
				}
				if(!wifiLock.isHeld()){
					wifiLock.acquire();		// wifiLockの取得
					IpcLogger.log("IpcService");
					return bSet;
				}
			}
			bSet = false;
		} else {
			bSet = false;
			if ((wakeLock != null) && wakeLock.isHeld()) {
				wakeLock.release();	// WakeLockを離す
				IpcLogger.log("IpcService");
				bSet = true;
			}
			if ((wifiLock != null) && wifiLock.isHeld()) {
				wifiLock.release();	// wifiLockを離す
				IpcLogger.log("IpcService");
				bSet = true;
			}
		}

		return bSet;
	}

	final void savePrefCounts( int flag, int mail, int missedCall, int sms )
	{
		SharedPreferences.Editor ed = prefs.edit();
		if ( (flag&1)>0 ) {
			ed.putInt("mailCount", mail);
			IpcLogger.log("IpcService");
		}
		if ( (flag&2)>0 ) {
			ed.putInt("telCount", missedCall );
			IpcLogger.log("IpcService");
		}
		if ( (flag&4)>0 ) {
			ed.putInt("smsCount", sms);
			IpcLogger.log("IpcService");
		}
		ed.commit();
	}

	final int queryCount(String queryCode,String strValue) {
		Cursor cur = null;
		int num = 0;
        try {
            cur = getContentResolver().query(Uri.parse(queryCode), null, null, null, null);
            if ( cur != null ) {
            	if ( cur.moveToFirst() ) {
            		num = cur.getInt(cur.getColumnIndex(strValue));
            		IpcLogger.log("IpcService");
            	}
            }else {
            	IpcLogger.log("IpcService");
            	num = 0;
            }
    	} catch ( Exception e ) {
			e.printStackTrace();
    		IpcLogger.log("IpcService");
    		num=-1;
    	} finally {
    		if ( cur != null )
    			cur.close();
    	}
		return num;
	}
    
	final void notifyVoiceCall(){
	 	if ( ringState == 1 )
	 		sendDeviceNotification("音声着信中です。", 1000, "TypeA-priority0");
	}

	final void notifyCounts() {
		IpcLogger.log("IpcService");
		boolean state = false;
        if ( !ipcStarted )
			return;
		try {
			state = binder.isEnableSetReceiveInfo();
			if(!state) return;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		final DM_DeviceBase device = new DM_DeviceBase();
		ipc.getIPCDevice(device);
		final int res = ipc.checkAction(-1, "X_SetNotification");
		if ( res == 0 ) {
			IpcLogger.log("IpcService");
			retryCount = 0;
			notifyText = "";
			if ( ringState == 1 ) {
				notifyVoiceCall();
				return;
			}
			else {
				int totalmail = mailCount + newTelCount + smsCount;
				if (!isKddi) { 
					IpcLogger.log("IpcService");
		 			if 		( telCount > 0 )	notifyText += String.format("%s","不在着信あり。");
					else if	( totalmail > 0 )	notifyText += String.format("%s","受信メールあり。");
		 			if ( telCount > 0 ) {
		 	    		notifyText += String.format("%s%s%s", "不在着信", String.valueOf(telCount), "件" );
		 	    		if ( totalmail > 0 )
		 	    			notifyText += "、";
		 	    	}
		 	    	if ( totalmail > 0 ) {
		 	    		notifyText += String.format("%s%s%s", "新着メール", String.valueOf(totalmail), "件" );
		 	    	}

				} else {
					IpcLogger.log("IpcService");
					if ( telCount > 0 )
						notifyText += String.format("%s","不在着信あり。");
					if ( totalmail > 0 )
						notifyText += String.format("%s","受信メールあり。");
				}
				if(!notifyText.equals(""))
					postNotification(notifyText, "", 10000, "TypeA-priority2", "", "");
			}
			notifyText = "";
		} else {
			retryCount += 2000;
			if(retryCount > 10000) {
					IpcLogger.log("IpcService");
					retryCount = 0;
					return;
			} else {
				final Message msg = notifyHandler.obtainMessage(MESSAGE_NOTIFY);
				notifyHandler.sendMessageDelayed(msg, 2000);//if retrycount < 10000 send 2sec later
				}
		}
	}

	/**
	 * Returns an interface for the application access.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		IpcLogger.log("IpcService");

		if (!isSupportedDevice()) {
			IpcLogger.log("IpcService");
			return null;// binder is null
		}
		if (NotificationCallbackStub.NOTIFICATION_CALLBACK_INTERFACE.equals(intent.getAction()))
			return ipcListener.asBinder();

	    	int ret = startIpc();
	    	if(0 != ret) {
	    		IpcLogger.log("IpcService");
	    		stopIpc();
	    	}

		return binder;
	}

	@Override
	public void onCreate() {
		IpcLogger.log("IpcService");

		if (!isSupportedDevice()) {
			IpcLogger.log("IpcService");
			return;
		}

		if("KDDI".equals(Build.BRAND))
			isKddi = true;

		instance = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		int tempCnt = prefs.getInt("mailCount", 0);
		if ( isKddi )
			kddiMailCount = tempCnt;
		else
			mailCount = tempCnt;
		telCount = prefs.getInt("telCount", 0);
		tempCnt = prefs.getInt("smsCount", 0);
		if ( isKddi )
			kddiSmsCount = tempCnt;
		else
			smsCount = tempCnt;
		prefsLoaded = true;
		IpcLogger.log("IpcService");

		registerReceiver(wlanReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		WifiManager w = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		if ( w.getWifiState() == WifiManager.WIFI_STATE_ENABLED )
			startIpc();
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		
		callLogObserver = new CallLogObserver(this, new Handler());
		getContentResolver().registerContentObserver( android.provider.CallLog.Calls.CONTENT_URI,false,callLogObserver);

		if(isKddi){
			mailObserver = new UnreadMailObserver(this, new Handler());
			smsObserver = new UnreadSmsObserver(this, new Handler());
			getContentResolver().registerContentObserver(Uri.parse("content://com.kddi.android.email.maildb.provider"),
					true, mailObserver);
			getContentResolver().registerContentObserver(Uri.parse("content://com.kddi.android.cmail.receivemessage"),
					true, smsObserver);
		}
	}

	private ContentObserver callLogObserver = null;
	private ContentObserver smsObserver = null;
	private ContentObserver mailObserver = null;

	@Override
	public void onDestroy() {
		IpcLogger.log("IpcService");

		if (!isSupportedDevice()) {
			IpcLogger.log("IpcService");
			return;
		}

		stopIpc();
		unregisterReceiver(wlanReceiver);

		notifyHandler.removeCallbacksAndMessages(null);
		((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		if(callLogObserver != null){
			getContentResolver().unregisterContentObserver(callLogObserver);
			callLogObserver = null;
		}
		if ( isDocomo || isKddi ) {
			if(mailObserver != null){
				getContentResolver().unregisterContentObserver(mailObserver);
				mailObserver = null;
			}
			if(smsObserver != null){
				getContentResolver().unregisterContentObserver(smsObserver);
				smsObserver = null;
			}
		}
	}

	@Override
	public void onRebind(Intent intent) {
		IpcLogger.log("IpcService");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		IpcLogger.log("IpcService");
		int result = -3;

		if (!isSupportedDevice()) {
			IpcLogger.log("IpcService");
			return START_STICKY_COMPATIBILITY;
		}

		String act = "";

		Bundle extras = intent == null ? null : intent.getExtras();
		IpcLogger.log("IpcService");
		if(null != extras){
			act = extras.getString("ACTION");
			if (act == null) {
				act = "";
			}
		}

		if(act.equals("DISCONNECTED_WLAN")){
			wlanState = "DISCONNECTED_WLAN";
			IpcLogger.log("IpcService");
			result = stopIpc();
			if(0 != result){
				IpcLogger.log("IpcService");
			}
		} else if(act.equals("DELETED_PREFERENCE")) {
			if (!ipcEnabledFlag) {
				IpcLogger.log("IpcService");
				try {
					result = binder.disableIpc();
				} catch (RemoteException e) {
					e.printStackTrace();
					IpcLogger.log("IpcService");
					stopIpc();
					result = -3;
				}
				if(0 != result){
					IpcLogger.log("IpcService");
				}
			}
		} else if(act.equals("ACTION_BOOT")){
			// Nothing to do on boot.
		} else {
			result = startIpc();
			if(act.equals("CONNECTED_WLAN")){
				if (wlanState.equals("DISCONNECTED_WLAN")) {
			       	retryCount = 0;
					final Message msg =	notifyHandler.obtainMessage(MESSAGE_NOTIFY);
				    notifyHandler.sendMessageDelayed(msg, 2000);
				}else{
					IpcLogger.log("IpcService");
				}
			}
			wlanState = "CONNECTED_WLAN";
		}
		IpcLogger.log("IpcService");
		return START_STICKY_COMPATIBILITY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		IpcLogger.log("IpcService");
		return false;
	}
    
    public final Handler eventHandler = new EventMessageHandler(this);
    private PowerManager.WakeLock wakeLock = null;
    private WifiManager.WifiLock wifiLock = null;

}
