/*
 * Starts IpcService under Robolectric, binds it in the same process and turns IP control on. It
 * then waits for the device search, makes the first TV found the default and prints what each step
 * returns. Listener output and results go to standard output; the test asserts nothing.
 */
package jp.co.welrirel.android.upnp.ipcservice;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;

/**
 * The start: plays Android's and a client app's part around IpcService on a SHARP phone, with the
 * TVs of the IPControl stand-in (-Dipcontrol.tvs=FILE picks another list). Run it with
 * mvn -q test -Dtest=IpcServiceHost
 */
@RunWith(RobolectricTestRunner.class)
public class IpcServiceHost {

	@Test
	public void run() throws Exception {
		// The manufacturer is set before create, since the tests show a service on another
		// manufacturer returns no binder.
		ShadowBuild.setManufacturer("SHARP");
		final Intent intent = new Intent(IipcService.class.getName());
		final ServiceController<IpcService> controller = Robolectric.buildService(IpcService.class, intent).create();
		// queryLocalInterface returns the service's own object, so calls go straight to it without
		// parcels.
		final IipcService service = (IipcService) controller.get().onBind(intent).queryLocalInterface(IipcService.class.getName());
		service.setIpLinkStatus(true);
		service.setIpNotficationStatus(true);
		System.out.println("enableIpc: " + service.enableIpc());
		service.addListener(new IpcCallbackStub() {
			@Override
			public void notifyCompleteRefreshDeviceList(List deviceList) {
				for (Object o : deviceList) {
					final IpcDeviceInfo tv = (IpcDeviceInfo) o;
					System.out.println("TV " + tv.getId() + " " + tv.getIpAddress() + " " + tv.getFriendlyName());
				}
			}

			@Override
			public void notifyEventInfo(IpcEventInfo info) {
			}

			@Override
			public IBinder asBinder() {
				return this;
			}
		});
		// Advancing the main looper five seconds lets the delayed device-list callback run and
		// reach the listener.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		final List<IpcDeviceInfo> tvs = new ArrayList<IpcDeviceInfo>();
		service.getDeviceList(tvs);
		// With no TV found, no default is set and getDefaultDevice prints its error code.
		if (!tvs.isEmpty()) {
			service.setDefaultDevice(tvs.get(0).getId(), "", "");
		}
		final IpcOutputResult id = new IpcOutputResult();
		final IpcOutputResult name = new IpcOutputResult();
		System.out.println("default TV: " + service.getDefaultDevice(id, name) + " " + name.getResultString());
		controller.destroy();
	}
}
