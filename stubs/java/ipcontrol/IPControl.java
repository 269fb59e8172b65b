/*
 * Stand-in for the native control-point library libIPControl and the TVs it reaches: a Robolectric
 * shadow of Ipc that implements Ipc's native methods over the TV list in the file named by the
 * system property ipcontrol.tvs (stubs/tvs.txt). No network.
 */
package ipcontrol;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.welrirel.android.dlna.controlpoint.lib.CpInfo;
import jp.co.welrirel.android.dlna.controlpoint.lib.DM_DeviceBase;
import jp.co.welrirel.android.dlna.controlpoint.lib.DM_IpcInfo;
import jp.co.welrirel.android.dlna.controlpoint.lib.DM_Result;
import jp.co.welrirel.android.dlna.controlpoint.lib.Ipc;
import jp.co.welrirel.android.dlna.controlpoint.lib.IpcJniDeviceList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Ipc.class)
public class IPControl {

	private static final class Tv {
		long id;
		long ipAddress;
		String friendlyName;
		List<String> actions;
		final Map<String, String> state = new HashMap<>();
		int commands;
	}

	private boolean open;
	private boolean locked;
	private Map<Long, Tv> tvs = new LinkedHashMap<>();
	private final List<Long> connections = new ArrayList<>();
	private Long current;

	/** Reads the TV list; a TV already known keeps its state. */
	private void readTvs() {
		final Map<Long, Tv> found = new LinkedHashMap<>();
		try {
			for (String line : Files.readAllLines(Paths.get(System.getProperty("ipcontrol.tvs")), StandardCharsets.UTF_8)) {
				line = line.replaceAll("#.*", "").trim();
				if (line.isEmpty()) {
					continue;
				}
				final String[] field = line.split("\\|");
				final Tv tv = new Tv();
				tv.id = Long.parseLong(field[0].trim());
				final String[] octet = field[1].trim().split("\\.");
				for (int i = 0; i < 4; i++) {
					tv.ipAddress |= Long.parseLong(octet[i]) << (8 * i);
				}
				tv.friendlyName = field[2].trim();
				tv.actions = Arrays.asList(field[3].trim().split("\\s*,\\s*"));
				found.put(tv.id, tvs.getOrDefault(tv.id, tv));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		tvs = found;
	}

	private Tv tv(long id) {
		return open ? tvs.get(id == -1 ? current : Long.valueOf(id)) : null;
	}

	/** The TV, when it is known and lists the action. */
	private Tv tv(long id, String action) {
		final Tv tv = tv(id);
		return tv != null && tv.actions.contains(action) ? tv : null;
	}

	private static int command(Tv tv, String action, String payload, DM_Result dm_result) {
		if (tv == null) {
			return -1;
		}
		tv.state.put(action, payload);
		tv.commands++;
		dm_result.resultString = payload;
		return 0;
	}

	private int list(int listNum, int startIndex, IpcJniDeviceList deviceList, List<Tv> from) {
		if (!open) {
			return -1;
		}
		deviceList.total = from.size();
		final int end = Math.min(from.size(), startIndex + listNum);
		deviceList.ipc = new DM_DeviceBase[Math.max(end - startIndex, 0)];
		for (int i = 0; i < deviceList.ipc.length; i++) {
			deviceList.ipc[i] = new DM_DeviceBase();
			fill(deviceList.ipc[i], from.get(startIndex + i));
		}
		deviceList.count = deviceList.ipc.length;
		return 0;
	}

	private static void fill(DM_DeviceBase device, Tv tv) {
		device.id = tv.id;
		device.ipAddress = tv.ipAddress;
		device.friendlyName = tv.friendlyName;
	}

	@Implementation
	public int open_jni(CpInfo cpinfo, int bufsize, String macAddressFilePath) {
		if (open) {
			return -1;
		}
		open = true;
		readTvs();
		return 0;
	}

	@Implementation
	public int close_jni() {
		if (!open) {
			return -1;
		}
		open = false;
		return 0;
	}

	@Implementation
	public int refleshLock_jni() {
		locked = open;
		return open ? 0 : -1;
	}

	@Implementation
	public int refleshUnLock_jni() {
		locked = false;
		return open ? 0 : -1;
	}

	@Implementation
	public int refreshIPCList_jni() {
		if (!open || locked) {
			return -1;
		}
		readTvs();
		return 0;
	}

	@Implementation
	public int addConnectionIPC_jni(long id, String description, String type) {
		final Tv tv = tv(id);
		if (tv == null) {
			return -1;
		}
		if (!connections.contains(tv.id)) {
			connections.add(tv.id);
		}
		return 0;
	}

	@Implementation
	public int delConnectionIPC_jni(long id) {
		return open && connections.remove(Long.valueOf(id)) ? 0 : -1;
	}

	@Implementation
	public int getIPCInfo_jni(long id, DM_IpcInfo info) {
		final Tv tv = tv(id);
		if (tv == null) {
			return -1;
		}
		info.action = tv.actions.toArray(new String[0]);
		info.systemUpdateID = tv.commands;
		return 0;
	}

	@Implementation
	public int getIPCList_jni(int listNum, int startIndex, IpcJniDeviceList deviceList) {
		return list(listNum, startIndex, deviceList, new ArrayList<>(tvs.values()));
	}

	@Implementation
	public int getConnectionIPCList_jni(int listNum, int startIndex, IpcJniDeviceList deviceList) {
		final List<Tv> connected = new ArrayList<>();
		for (Long id : connections) {
			if (tvs.containsKey(id)) {
				connected.add(tvs.get(id));
			}
		}
		return list(listNum, startIndex, deviceList, connected);
	}

	@Implementation
	public int getIPCDevice_jni(DM_DeviceBase deviceList) {
		final Tv tv = tv(-1);
		if (tv == null) {
			return -1;
		}
		fill(deviceList, tv);
		return 0;
	}

	@Implementation
	public int setIPCDevice_jni(long id, String url, String type) {
		final Tv tv = tv(id);
		if (tv == null) {
			return -1;
		}
		current = tv.id;
		return 0;
	}

	@Implementation
	public int checkAction_jni(long id, String url) {
		return tv(id, url) != null ? 0 : -1;
	}

	@Implementation
	public int setFriendlyName_jni(long id, String url, String type, String text, DM_Result dm_result) {
		final Tv tv = tv(id, "X_SetFriendlyName");
		final int ret = command(tv, "X_SetFriendlyName", text, dm_result);
		if (ret == 0) {
			tv.friendlyName = text;
		}
		return ret;
	}

	@Implementation
	public int setControlCommand_jni(long id, String url, String type, String text, DM_Result dm_result) {
		return command(tv(id, "X_SetControlCommand"), "X_SetControlCommand", text, dm_result);
	}

	@Implementation
	public int sendCECCommand_jni(long id, String url, String type, String text, DM_Result dm_result) {
		return command(tv(id, "X_SendCECCommand"), "X_SendCECCommand", text, dm_result);
	}

	@Implementation
	public int setInputpadText_jni(long id, String url, String type, String text, DM_Result dm_result) {
		return command(tv(id, "X_SetInputpadText"), "X_SetInputpadText", text, dm_result);
	}

	@Implementation
	public int setBrowserURL_jni(long id, String url, String type, String text, String osdString, DM_Result dm_result) {
		final Tv tv = tv(id, "X_SetBrowserURL");
		final int ret = command(tv, "X_SetBrowserURL", text, dm_result);
		if (ret == 0) {
			tv.state.put("X_SetBrowserURL.osdString", osdString);
		}
		return ret;
	}

	@Implementation
	public int setSearchText_jni(long id, String url, String type, String keyWord, String text, DM_Result dm_result) {
		return command(tv(id, "X_SetSearchText"), "X_SetSearchText", keyWord + " " + text, dm_result);
	}

	@Implementation
	public int setNotification_jni(long id, String notificationText, String url, long time, String type, String aid, String apass, DM_Result dm_result) {
		return command(tv(id, "X_SetNotification"), "X_SetNotification", notificationText, dm_result);
	}

	@Implementation
	public int getTvStatus_jni(long id, String url, String type, String text, DM_Result dm_result) {
		final Tv tv = tv(id, "X_GetTvStatus");
		if (tv == null) {
			return -1;
		}
		dm_result.resultString = tv.state.get(text);
		return 0;
	}
}
