package jp.co.welrirel.android.upnp.ipcservice;

public final class IpcLogger {
	public static void log( String info ) {
		// Output is disabled; only the tagged text is built.
		String message = "IPCService_" + info;
	}
}
