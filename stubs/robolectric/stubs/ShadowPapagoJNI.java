/*
 * Stand-in for the native navigation engine behind PapagoJNI (stubs/), as a Robolectric shadow of
 * its static natives. It paints each map frame one plain colour, keeps the last command, GPS
 * status, NMEA sentences and system flags it was given, and grants nothing.
 */
package stubs;

import com.pelnevan.M7.PapagoJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(PapagoJNI.class)
public class ShadowPapagoJNI {
	/** RGB_565 colours the frames cycle through. */
	private static final short[] MAP_COLOURS = { (short) 0xE73C, (short) 0xC6DB, (short) 0xDF1A };

	public static volatile int frames = 0;
	public static volatile int lastCommand = 0;
	public static volatile String lastCommandParam = null;
	public static volatile int lastCommandX = 0;
	public static volatile int lastCommandY = 0;
	public static volatile int gpsStatus = -1;
	public static final List<String> nmeaSentences = new CopyOnWriteArrayList<String>();
	public static final Map<Integer, Integer> systemFlags = new ConcurrentHashMap<Integer, Integer>();

	@Implementation
	protected static boolean InitPapago(String naviFolder, int width, int height) {
		return width > 0 && height > 0;
	}

	@Implementation
	protected static void ExitPapago() {
	}

	@Implementation
	protected static void LockUpdateMap() {
		ShortBuffer pixels = PapagoJNI.bmp_buffer.duplicate().order(ByteOrder.nativeOrder()).asShortBuffer();
		short colour = MAP_COLOURS[frames++ % MAP_COLOURS.length];
		for (int i = 0; i < PapagoJNI.width * PapagoJNI.height && pixels.hasRemaining(); i++) {
			pixels.put(colour);
		}
	}

	@Implementation
	protected static void UpdateGPSStatus(int status) {
		gpsStatus = status;
	}

	@Implementation
	protected static void commandxPaPaGO(int command, String param, int x, int y) {
		lastCommandParam = param;
		lastCommandX = x;
		lastCommandY = y;
		lastCommand = command;
	}

	@Implementation
	protected static void jniSetSystemFlag(int flag, int value) {
		systemFlags.put(flag, value);
	}

	@Implementation
	protected static void SetNMEAData(String nmea) {
		nmeaSentences.add(nmea);
	}

	@Resetter
	public static void reset() {
		frames = 0;
		lastCommand = 0;
		lastCommandParam = null;
		lastCommandX = 0;
		lastCommandY = 0;
		gpsStatus = -1;
		nmeaSentences.clear();
		systemFlags.clear();
	}
}
