/*
 * Java side of the native IPControl library: each public method logs the tag "Ipc" and forwards
 * its arguments to a native twin, returning the native int status unchanged. Calls on one instance
 * are serialized by locking that instance. The native side reports events by calling the static
 * getEventInfoCallback, which packs the event into a Message for the service's eventHandler. That
 * path reads the static service field, which only the constructor sets, so an Ipc must be
 * constructed before any event can arrive.
 */
package jp.co.welrirel.android.dlna.controlpoint.lib;

import android.os.Bundle;
import android.os.Message;

import jp.co.welrirel.android.upnp.ipcservice.IpcLogger;
import jp.co.welrirel.android.upnp.ipcservice.IpcService;

public class Ipc {

	/**
	 * Shared by every Ipc instance. Each constructor overwrites it, so the most recently built
	 * instance's service receives all events. It stays null until then, and an event arriving
	 * before that throws NullPointerException.
	 */
	private static IpcService service;

	static{
		// Runs once at class initialization, before any native method can be bound. If the library
		// is missing, loading the class fails with UnsatisfiedLinkError.
		System.loadLibrary("IPControl");
		service = null;
	}


	public Ipc(IpcService service){
		synchronized (this) {
			IpcLogger.log("Ipc");
			Ipc.service = service;
		}
	}
	
	/**
	 * ネイティブ側から呼ばれるイベント通知.
	 */
	public static void getEventInfoCallback(String valueXml, int valueXmlLength, long macAddress, String eventType, int existence){
		IpcLogger.log("Ipc");
		// A fresh Message and Bundle are made per event. Each value is stored under its parameter
		// name, so a receiver must read it back with the same key and type, for example getLong
		// for macAddress.
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("valueXml", valueXml);
		bundle.putInt("valueXmlLength", valueXmlLength);
		bundle.putLong("macAddress", macAddress);
		bundle.putString("eventType", eventType);
		bundle.putInt("existence", existence);
		
		msg.setData(bundle);
		// This only queues the message on the handler's thread, so the native caller returns
		// without waiting for the event to be handled.
		service.eventHandler.sendMessage(msg);
		
	}

	public native int open_jni(CpInfo cpinfo, int bufsize, String macAddressFilePath);

	/**
	 * コントロールポイント動作の終了.
	 * 
	 * @return 処理結果
	 */
	public native int close_jni();

	public native int refleshLock_jni();

	public native int refleshUnLock_jni();

	public native int refreshIPCList_jni();

	public native int addConnectionIPC_jni(long id, String description, String type);

	public native int delConnectionIPC_jni(long id);

	public native int getIPCInfo_jni(long id, DM_IpcInfo info);

	/**
	 * サーバーリストの取得.
	 * 
	 * @return 処理結果
	 */
	public native int getIPCList_jni(int listNum, int startIndex, IpcJniDeviceList deviceList);

	
	/**
	 * サーバーリストの取得.
	 * 
	 * @return 処理結果
	 */
	public native int getConnectionIPCList_jni(int listNum, int startIndex, IpcJniDeviceList deviceList);

	public native int getIPCDevice_jni(DM_DeviceBase deviceList);

	public native int setIPCDevice_jni(long id, String url, String type);

	public native int setSearchText_jni(long id, String url, String type, String keyWord, String text, DM_Result dm_result);

	public native int sendCECCommand_jni(long id, String url, String type, String text, DM_Result dm_result);

	public native int setNotification_jni(long id, String notificationText, String url, long time, String type, String aid, String apass, DM_Result dm_result);

	public native int setInputpadText_jni(long id, String url, String type, String text, DM_Result dm_result);

	public native int setBrowserURL_jni(long id, String url, String type, String text, String osdString, DM_Result dm_result);

	public native int checkAction_jni(long id, String url);

	public native int getTvStatus_jni(long id, String url, String type, String text, DM_Result dm_result);

	public native int setControlCommand_jni(long id, String url, String type, String text, DM_Result dm_result);

	public native int setFriendlyName_jni(long id, String url, String type, String text, DM_Result dm_result);

	
	/**
	 * open fixes the settings in code: user agent, encoding, a refresh cycle of 300, and a buffer
	 * size for the native side. Nothing is taken from the caller.
	 */
	public int open() {
		synchronized (this) {
			IpcLogger.log("Ipc");
			// The CpInfo is rebuilt on every call, so repeated opens always pass identical values.
			CpInfo cpinfo = new CpInfo();		
			cpinfo.userAgent = "SHARP-DMP";
			cpinfo.encoding = "UTF8";
			cpinfo.serverRefreshCycle = 300;
			// 1024000 is 1000 × 1024. The path lies in the private data directory of the
			// jp.co.welrirel.android.upnp.ipcservice package, so it resolves only when the code runs
			// as that app.
			return open_jni(cpinfo, 1024000,  "/data/data/jp.co.welrirel.android.upnp.ipcservice/MemoryMacAddress.dat");
		}
	}
	public int close() {
		synchronized (this) {
			IpcLogger.log("Ipc");
			return close_jni();
		}
	}
	/**
	 * Like every wrapper after it, this holds this instance's monitor while the native call runs.
	 * A second thread calling any wrapper on the same Ipc therefore waits until the first call
	 * returns.
	 */
	public int refleshLock() {
		synchronized (this) {
			IpcLogger.log("Ipc");
			return refleshLock_jni();
		}
	}
	public int refleshUnLock() {
		synchronized (this) {
			IpcLogger.log("Ipc");
			return refleshUnLock_jni();
		}
	}
	public int refreshIPCList() {
		synchronized (this) {
			IpcLogger.log("Ipc");
			return refreshIPCList_jni();
		}
	}
	public int addConnectionIPC(long id, String description, String type) {
		synchronized (this) {
			IpcLogger.log("Ipc");
			return addConnectionIPC_jni(id, description, type);
		}
	}
	public int delConnectionIPC(long id) {
		synchronized (this) {
			IpcLogger.log("Ipc");
			return delConnectionIPC_jni(id);
		}
	}
	public int getIPCInfo(long id, DM_IpcInfo info) {
		synchronized (this) {
			IpcLogger.log("Ipc");
			return getIPCInfo_jni(id, info);
		}
	}
	public int getIPCList(int listNum, int startIndex, IpcJniDeviceList deviceList) {
		synchronized (this) {
			IpcLogger.log("Ipc");
			return getIPCList_jni(listNum, startIndex, deviceList);
		}
	}
	public int getConnectionIPCList(int listNum, int startIndex, IpcJniDeviceList deviceList) {
		synchronized (this) {
			IpcLogger.log("Ipc");
			return getConnectionIPCList_jni(listNum, startIndex, deviceList);
		}
	}
	public int getIPCDevice(DM_DeviceBase deviceList) {
		synchronized (this) {
			IpcLogger.log("Ipc");
			return getIPCDevice_jni(deviceList);
		}
	}
	public int setIPCDevice(long id, String url, String type) {
		synchronized (this) {
			IpcLogger.log("Ipc");
			return setIPCDevice_jni(id, url, type);
		}
	}
	/**
	 * The argument order changes here. keyword and text come first in this method but are passed
	 * after id, url and type to the native call.
	 */
	public int setSearchText(String keyword, String text, long id, String url, String type, DM_Result dm_result) {
		synchronized (this) {
			IpcLogger.log("Ipc");
			return setSearchText_jni(id, url, type, keyword, text, dm_result);
		}
	}
	/**
	 * This forwards to setInputpadText_jni, whose name differs, but the arguments pass through in
	 * the same order.
	 */
	public int setTextInput(long id, String url, String type, String text, DM_Result dm_result) {
		synchronized (this) {
			IpcLogger.log("Ipc");
			return setInputpadText_jni(id, url, type, text, dm_result);
		}

	}
	public int getTvStatus(long id, String url, String type, String text, DM_Result dm_result) {
		synchronized (this) {
			IpcLogger.log("Ipc");
			return getTvStatus_jni(id, url, type, text, dm_result);
		}
	}
	public int setControlCommand(long id, String url, String type, String text, DM_Result dm_result) {
		synchronized (this) {
			IpcLogger.log("Ipc");
			return setControlCommand_jni(id, url, type, text, dm_result);
		}
	}
	public int sendCECCommand(long id, String url, String type, String text, DM_Result dm_result) {
		synchronized (this) {
			IpcLogger.log("Ipc");
			return sendCECCommand_jni(id, url, type, text, dm_result);
		}
	}
	public int setFriendlyName(long id, String url, String type, String text, DM_Result dm_result) {
		synchronized (this) {
			IpcLogger.log("Ipc");
			return setFriendlyName_jni(id, url, type, text, dm_result);
		}
	}
	public int checkAction(long id, String url) {
		synchronized (this) {
			IpcLogger.log("Ipc");
			return checkAction_jni(id, url);
		}
	}
	public int setBrowserURL(long id, String url, String type, String text, String osdString, DM_Result dm_result) {
		synchronized (this) {
			IpcLogger.log("Ipc");
			return setBrowserURL_jni(id, url, type, text, osdString, dm_result);
		}
	}
	/**
	 * text becomes the native notificationText. The other arguments keep their order, with time
	 * passed as a long.
	 */
	public int setNotification(long id, String text, String url, long time, String type, String aid, String apass, DM_Result dm_result) {
		synchronized (this) {
					IpcLogger.log("Ipc");
					return setNotification_jni(id, text, url, time, type, aid, apass, dm_result);
		}
	}
}
