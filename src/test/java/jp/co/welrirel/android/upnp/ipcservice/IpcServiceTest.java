/*
 * Drives IpcService under Robolectric through its binder, broadcasts, content providers and
 * telephony shadows. It checks what reached the TVs by reading back, with getTvInformation, the
 * last value each TV action holds. Each test builds its services through create, which records the
 * controllers; the After method destroys them and clears IpcService.isKddi. Before every test the
 * manufacturer is set to the value that lets the service bind.
 */
package jp.co.welrirel.android.upnp.ipcservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.provider.CallLog.Calls;
import android.telephony.TelephonyManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.android.dlna.controlpoint.lib.Ipc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class IpcServiceTest {
	/**
	 * The binder's interface descriptor, also used as the action of the bind intent.
	 */
	private static final String SERVICE_ACTION = "jp.co.welrirel.android.upnp.ipcservice.IipcService";
	private static final String KDDI_MAIL = "content://com.kddi.android.email.maildb.provider";
	private static final String KDDI_SMS = "content://com.kddi.android.cmail.receivemessage";

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ServiceController<IpcService>> controllers = new ArrayList<>();

	/** A provider that answers every query with the cursor a test gave it. */
	public static class Rows extends ContentProvider {
		/**
		 * Static, so every provider registered with Rows returns the same cursor; each test sets
		 * it before triggering a change.
		 */
		static MatrixCursor next;
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return next; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** A listener that keeps what it is told. */
	static class Listener extends IpcCallbackStub {
		List<IpcDeviceInfo> tvs;
		IpcEventInfo event;
		/**
		 * Only the latest list and event are kept, so assertions see the most recent callback.
		 */
		@Override public void notifyCompleteRefreshDeviceList(List deviceList) { tvs = deviceList; }
		@Override public void notifyEventInfo(IpcEventInfo info) { event = info; }
		@Override public IBinder asBinder() { return this; }
	}

	@Before
	public void sharpPhone() {
		ShadowBuild.setManufacturer("SHARP");
	}

	@After
	public void destroy() {
		for (ServiceController<IpcService> c : controllers) {
			c.destroy();
		}
		// isKddi is static on IpcService, so it would carry into later tests if not cleared.
		IpcService.isKddi = false;
	}

	private IpcService create() {
		final ServiceController<IpcService> c = Robolectric.buildService(IpcService.class, new Intent(SERVICE_ACTION)).create();
		controllers.add(c);
		return c.get();
	}

	private static IipcService bind(IpcService service) {
		final IBinder binder = service.onBind(new Intent(SERVICE_ACTION));
		// A null binder means the service refused the bind; otherwise the local interface is the
		// service's own binder object, so calls skip parcels.
		return binder == null ? null : (IipcService) binder.queryLocalInterface(SERVICE_ACTION);
	}

	/** A running service with IP control and notifications on, TV 1 the default. */
	private IipcService start() throws Exception {
		final IipcService s = bind(create());
		s.setIpLinkStatus(true);
		s.setIpNotficationStatus(true);
		// enableIpc needs the link flag, which is why it is set first; setDefaultDevice(1) then
		// names the TV that most tests read back.
		assertEquals(0, s.enableIpc());
		assertEquals(0, s.setDefaultDevice(1, "", ""));
		return s;
	}

	private static String onTv(IipcService s, long id, String action) {
		final IpcOutputResult r = new IpcOutputResult();
		// With an action name, getTvInformation returns what that TV last received for it, such as
		// the text sent through X_SetNotification; the call itself must succeed.
		assertEquals(0, s.getTvInformation(action, id, "", "", r));
		return r.getResultString();
	}

	private static void idle(int seconds) {
		// Runs the tasks queued on the main looper up to the given time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * Writes the token and then the arguments by runtime type: String, Long, Integer, and anything
	 * else as a binder. So ints must be passed as 1 and longs as 2L.
	 */
	private static Parcel call(IipcService s, int code, Object... args) throws Exception {
		final Parcel data = Parcel.obtain();
		final Parcel reply = Parcel.obtain();
		data.writeInterfaceToken(SERVICE_ACTION);
		for (Object a : args) {
			if (a instanceof String) data.writeString((String) a);
			else if (a instanceof Long) data.writeLong((Long) a);
			else if (a instanceof Integer) data.writeInt((Integer) a);
			else data.writeStrongBinder((IBinder) a);
		}
		assertTrue(s.asBinder().transact(code, data, reply, 0));
		// Rewinds before reading; readException then consumes the header, so the next read is the
		// return code.
		reply.setDataPosition(0);
		reply.readException();
		return reply;
	}

	private static void sendWifi(boolean connected) {
		final Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		// The network info's connected state follows the flag, which is what the receiver reads;
		// idle(3) lets the service act on it.
		intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				1, 0, true, connected));
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		idle(3);
	}

	/**
	 * The link flag saved by the first service makes a second service start IP control by itself
	 * at create, and the saved notification flag survives too. With another manufacturer, bind
	 * returns null and nothing starts.
	 */
	@Test
	public void startsFromSavedLinkStatusOnSharpOnly() throws Exception {
		final IipcService first = bind(create());
		assertFalse(first.isEnableIpc());
		first.setIpLinkStatus(true);
		first.setIpNotficationStatus(false);
		assertTrue(first.getIpLinkStatus());
		assertFalse(first.isEnableSetReceiveInfo());
		first.setIpNotficationStatus(true);
		assertTrue(first.isEnableSetReceiveInfo());
		// remove(0) destroys the first service now, so the second is built fresh and the After
		// loop does not destroy it twice.
		controllers.remove(0).destroy();

		final IipcService second = bind(create());
		assertTrue(second.isEnableIpc());
		assertTrue(second.getIpNotficationStatus());
		controllers.remove(0).destroy();

		ShadowBuild.setManufacturer("OTHER");
		assertNull(bind(create()));
		assertFalse(IpcService.isIpcStarted());
	}

	@Test
	public void enableFailsWithLinkStatusOff() throws Exception {
		final IipcService s = bind(create());
		// -3 is the code enableIpc gives while the link flag is off.
		assertEquals(-3, s.enableIpc());
		assertFalse(s.isEnableIpc());
		s.setIpLinkStatus(true);
		assertEquals(0, s.enableIpc());
		assertTrue(s.isEnableIpc());
		assertEquals(0, s.disableIpc());
		assertFalse(s.isEnableIpc());
	}

	/**
	 * Sends every call through transact and parcels. The listener is wrapped in a plain Binder, so
	 * callbacks to it arrive as transactions. TV 2's name, set by code 3, is read back both from
	 * the result and from the device list.
	 */
	@Test
	public void callsAcrossProcessesThroughParcels() throws Exception {
		final IipcService s = bind(create());
		// Code 21 with 1 turns the link flag on, 13 enables IP control and 15 then reports 1.
		call(s, 21, 1);
		assertEquals(0, call(s, 13).readInt());
		assertEquals(1, call(s, 15).readInt());
		final Listener local = new Listener();
		final Binder remote = new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
				return local.onTransact(code, data, reply, flags);
			}
		};
		call(s, 16, remote);
		assertEquals(0, call(s, 1).readInt());
		idle(5);
		// Index 1 is the second TV; its address comes back dotted.
		assertEquals("127.0.0.12", local.tvs.get(1).getIpAddress());

		Parcel reply = call(s, 3, "Kitchen", 2L, "", "");
		assertEquals(0, reply.readInt());
		// After the return code come the 1 marker and then the result, here the new name.
		assertEquals(1, reply.readInt());
		assertEquals("Kitchen", IpcOutputResult.CREATOR.createFromParcel(reply).getResultString());
		reply = call(s, 2);
		assertEquals(0, reply.readInt());
		assertEquals("Kitchen", reply.createTypedArrayList(IpcDeviceInfo.CREATOR).get(1).getFriendlyName());

		// Calls Ipc's static event callback directly; after a one-second idle the event reaches
		// the listener and is checked field by field in parcel order.
		Ipc.getEventInfoCallback("<e/>", 4, 0x1234L, "power", 1);
		idle(1);
		final Parcel p = Parcel.obtain();
		local.event.writeToParcel(p, 0);
		p.setDataPosition(0);
		assertEquals("<e/>", p.readString());
		assertEquals(4, p.readInt());
		assertEquals(0x1234L, p.readLong());
		assertEquals("power", p.readString());
		assertEquals(1, p.readInt());
	}

	/**
	 * Enabling alone starts a search whose result reaches a listener added afterwards, once five
	 * seconds pass. With no default set, getDefaultDevice returns -1, and an unknown id is
	 * rejected with -1.
	 */
	@Test
	public void findsTvsAndPicksDefault() throws Exception {
		final IipcService s = bind(create());
		s.setIpLinkStatus(true);
		s.enableIpc();
		final Listener listener = new Listener();
		s.addListener(listener);
		idle(5);
		assertEquals(2, listener.tvs.size());
		final List<IpcDeviceInfo> tvs = new ArrayList<>();
		assertEquals(0, s.getDeviceList(tvs));
		assertEquals("127.0.0.11", tvs.get(0).getIpAddress());
		assertEquals("Living room TV", tvs.get(0).getFriendlyName());

		final IpcOutputResult id = new IpcOutputResult();
		final IpcOutputResult name = new IpcOutputResult();
		assertEquals(-1, s.getDefaultDevice(id, name));
		assertEquals(-1, s.setDefaultDevice(99, "", ""));
		assertEquals(0, s.setDefaultDevice(2, "", ""));
		assertEquals(2, s.getDefaultDevice(id, name));
		assertEquals("Bedroom TV", name.getResultString());
	}

	/**
	 * Mail TVs form a set separate from the default. Adding an unknown id and deleting the same TV
	 * twice both give -1, and the list keeps only TV 2.
	 */
	@Test
	public void keepsMailTvs() throws Exception {
		final IipcService s = start();
		assertEquals(0, s.setMailDefaultDevice(1, "", ""));
		assertEquals(0, s.setMailDefaultDevice(2, "", ""));
		assertEquals(-1, s.setMailDefaultDevice(99, "", ""));
		assertEquals(0, s.deleteMailDefaultDevice(1));
		assertEquals(-1, s.deleteMailDefaultDevice(1));
		final List<IpcDeviceInfo> tvs = new ArrayList<>();
		assertEquals(0, s.getMailDefaultDevice(tvs));
		assertEquals(1, tvs.size());
		assertEquals(2, tvs.get(0).getId());
	}

	/**
	 * Each command is checked by reading the TV's last value for the action it maps to.
	 * setSearchText is checked through its result, which joins the two texts with a space.
	 */
	@Test
	public void sendsCommandsToTvs() throws Exception {
		final IipcService s = start();
		final IpcOutputResult r = new IpcOutputResult();
		assertEquals(0, s.setRemoteControlCommand("POWER", "", 1, "", "", r));
		assertEquals("POWER", onTv(s, 1, "X_SetControlCommand"));
		assertEquals(0, s.setRemoteControlCommand("MUTE", "", 2, "", "", r));
		// TV 2 takes MUTE through the CEC fallback, shown by the action that holds it.
		assertEquals("MUTE", onTv(s, 2, "X_SendCECCommand"));
		assertEquals(0, s.setInputText("hello", 1, "", "", r));
		assertEquals("hello", onTv(s, 1, "X_SetInputpadText"));
		assertEquals(0, s.showText(1, "note", 1, "", "", r));
		assertEquals("note", onTv(s, 1, "X_SetNotification"));
		assertEquals(0, s.setSearchText("news", "today", 1, "", "", r));
		assertEquals("news today", r.getResultString());
		assertEquals(0, s.sendURL("http://localhost/", "", 1, "", "", r));
		assertEquals("http://localhost/", onTv(s, 1, "X_SetBrowserURL"));

		assertEquals(0, s.checkCertification(1, "", "X_SetNotification", r));
		assertTrue(r.getResultString().contains("X_SetControlCommand,"));
		// TV 2 does not list X_SetNotification, so certification fails and showText to it fails
		// too; id 99 is unknown.
		assertEquals(-1, s.checkCertification(2, "", "X_SetNotification", r));
		assertEquals(-1, s.showText(1, "note", 2, "", "", r));
		assertEquals(-1, s.setInputText("x", 99, "", "", r));
		assertEquals(-1, s.checkCertification(99, "", "X_SetNotification", r));
	}

	/**
	 * A saved mailCount of 2 is sent again when Wi-Fi comes back. Each broadcast also leaves a
	 * start request carrying its ACTION, and the connect request is addressed to this package.
	 */
	@Test
	public void followsWifiAndResendsPendingCounts() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("mailCount", 2).commit();
		final IipcService s = start();
		sendWifi(false);
		assertFalse(s.isEnableIpc());
		sendWifi(true);
		assertTrue(s.isEnableIpc());
		assertEquals("DISCONNECTED_WLAN", shadowOf(app).getNextStartedService().getStringExtra("ACTION"));
		final Intent asked = shadowOf(app).getNextStartedService();
		assertEquals("CONNECTED_WLAN", asked.getStringExtra("ACTION"));
		assertEquals(app.getPackageName(), asked.getPackage());
		// The notification text carries the saved count 2.
		assertEquals("受信メールあり。新着メール2件", onTv(s, 1, "X_SetNotification"));
	}

	/**
	 * The preference receiver asks for a DELETED_PREFERENCE start. Replaying it while enabled
	 * keeps IP control on. After disableIpc, it stops IP control again even though a Wi-Fi connect
	 * had restarted it, and a null intent starts it.
	 */
	@Test
	public void reappliesDisableWhenPreferencesDeleted() throws Exception {
		final IipcService s = start();
		final IpcService service = controllers.get(0).get();
		app.sendBroadcast(new Intent().setClass(app, IpcServicePreferenceReceiver.class));
		idle(1);
		final Intent asked = shadowOf(app).getNextStartedService();
		assertEquals("DELETED_PREFERENCE", asked.getStringExtra("ACTION"));
		service.onStartCommand(asked, 0, 0);
		assertTrue(s.isEnableIpc());
		s.disableIpc();
		service.onStartCommand(new Intent().putExtra("ACTION", "CONNECTED_WLAN"), 0, 0);
		assertTrue(s.isEnableIpc());
		service.onStartCommand(asked, 0, 0);
		assertFalse(s.isEnableIpc());
		service.onStartCommand(null, 0, 0);
		assertTrue(s.isEnableIpc());
	}

	/**
	 * With notifications off, a ringing call leaves no notification text (null); with them on, the
	 * call text appears. After destroy, a later idle state no longer reaches the listener, so
	 * ringState stays 1.
	 */
	@Test
	public void showsIncomingCallOnlyWithNotificationOn() throws Exception {
		final IipcService s = start();
		final TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		s.setIpNotficationStatus(false);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "0123");
		idle(1);
		assertNull(onTv(s, 1, "X_SetNotification"));
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		s.setIpNotficationStatus(true);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "0123");
		idle(1);
		assertEquals("音声着信中です。", onTv(s, 1, "X_SetNotification"));
		final IpcService service = controllers.remove(0).destroy().get();
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		assertEquals(1, service.ringState);
	}

	/**
	 * Rows answers the call-log query with three rows, two of them missed, so the TV text carries
	 * 2; after destroy, no observer remains on the call-log URI.
	 */
	@Test
	public void showsMissedCalls() throws Exception {
		final IipcService s = start();
		Robolectric.setupContentProvider(Rows.class, Calls.CONTENT_URI.getAuthority());
		Rows.next = new MatrixCursor(IpcService.callLogColumns);
		// Column order follows IpcService.callLogColumns, with the call type last.
		Rows.next.addRow(new Object[] { 1, "0123", 0, 0, Calls.MISSED_TYPE });
		Rows.next.addRow(new Object[] { 2, "0123", 0, 0, Calls.INCOMING_TYPE });
		Rows.next.addRow(new Object[] { 3, "0456", 0, 0, Calls.MISSED_TYPE });
		app.getContentResolver().notifyChange(Calls.CONTENT_URI, null);
		idle(1);
		assertEquals("不在着信あり。不在着信2件", onTv(s, 1, "X_SetNotification"));
		controllers.remove(0).destroy();
		assertTrue(shadowOf(app.getContentResolver()).getContentObservers(Calls.CONTENT_URI).isEmpty());
	}

	/**
	 * The binder returned for the notification callback action is called with
	 * FIRST_CALL_TRANSACTION + 1, and the TV then shows one new mail.
	 */
	@Test
	public void showsMailFromNotificationSystem() throws Exception {
		final IipcService s = start();
		final IBinder callback = controllers.get(0).get().onBind(new Intent("jp.co.welrirel.android.app.INotificationCallback"));
		final Parcel data = Parcel.obtain();
		data.writeInterfaceToken("jp.co.welrirel.android.app.INotificationCallback");
		callback.transact(IBinder.FIRST_CALL_TRANSACTION + 1, data, Parcel.obtain(), 0);
		idle(1);
		assertEquals("受信メールあり。新着メール1件", onTv(s, 1, "X_SetNotification"));
	}

	/**
	 * With the brand set before start, the service watches both unread providers. A rise to 3
	 * shows the mail text. A fall to 1 sends nothing, so the marker text from showText stays. An
	 * SMS rise to 2 sends the counts again.
	 */
	@Test
	public void showsKddiMailAndSmsWhenUnreadRises() throws Exception {
		ShadowBuild.setBrand("KDDI");
		final IipcService s = start();
		Robolectric.setupContentProvider(Rows.class, Uri.parse(KDDI_MAIL).getAuthority());
		Robolectric.setupContentProvider(Rows.class, Uri.parse(KDDI_SMS).getAuthority());
		unread(KDDI_MAIL, 3);
		assertEquals("受信メールあり。", onTv(s, 1, "X_SetNotification"));
		s.showText(1, "marker", 1, "", "", new IpcOutputResult());
		unread(KDDI_MAIL, 1);
		assertEquals("marker", onTv(s, 1, "X_SetNotification"));
		unread(KDDI_SMS, 2);
		assertEquals("受信メールあり。", onTv(s, 1, "X_SetNotification"));
	}

	private void unread(String uri, int count) {
		// One row in a _count column, the shape queryCount reads.
		Rows.next = new MatrixCursor(new String[] { "_count" });
		Rows.next.addRow(new Object[] { count });
		app.getContentResolver().notifyChange(Uri.parse(uri), null);
		idle(1);
	}
}
