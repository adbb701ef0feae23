import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's Headless emulator inside the test JVM: keys go in as the
 * phone's keypad sends them, and the game's state is read through the MIDlet's own class loader.
 */
final class Phone {
	/**
	 * Arrows and FIRE are negative game-key codes. 42 and 35 are the character codes of '*' and
	 * '#'.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, STAR = 42, POUND = 35;

	/** A phone with no saved state: its record stores are wiped first. */
	static void startNew() throws Exception {
		// With "--rms file", record stores are kept under this folder, so deleting it wipes the
		// saved state.
		delete(new File(System.getProperty("user.home"), ".microemulator"));
		start();
	}

	/** Starts the MIDlet on the record stores left by an earlier run. */
	static void start() throws Exception {
		// Headless.main returns before the MIDlet shows a screen, hence the wait.
		Headless.main(new String[] { "--resizableDevice", "240", "320", "--rms", "file", "CheerleaderSquad_N240_320" });
		waitUntil(() -> display().getCurrent() != null);
	}

	static void stop() throws Exception {
		// After the Exit test the launcher is current instead, and it must not be destroyed.
		if (MIDletBridge.getCurrentMIDlet().getClass().getName().equals("CheerleaderSquad_N240_320")) {
			onPhone(() -> { invoke(MIDletBridge.getCurrentMIDlet(), "destroyApp", true); return null; });
		}
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Presses and releases each key, then waits until the phone has handled it. */
	static void press(int... keys) throws Exception {
		for (int key : keys) {
			display().keyPressed(key);
			display().keyReleased(key);
			settle();
		}
	}

	/** Waits for the events queued so far, and for those that they queue, such as a change of screen. */
	static void settle() throws Exception {
		onPhone(() -> null);
		onPhone(() -> null);
	}

	/** Runs a call on the phone's event thread, in turn with its keys and paints. */
	static <T> T onPhone(Callable<T> call) throws Exception {
		// Slot 1 carries any throwable back to the test thread, so a failure inside the call fails
		// the test.
		Object[] result = new Object[2];
		CountDownLatch done = new CountDownLatch(1);
		display().getDisplay().callSerially(() -> {
			try {
				result[0] = call.call();
			} catch (Throwable e) {
				result[1] = e;
			}
			done.countDown();
		});
		if (!done.await(20, TimeUnit.SECONDS)) {
			throw new AssertionError("the phone did not answer");
		}
		if (result[1] != null) {
			throw new AssertionError(result[1]);
		}
		return (T) result[0];
	}

	/** A static field of one of the game's classes. */
	static <T> T get(String className, String field) throws Exception {
		// A class of the same name loaded by the test's own loader would have separate static
		// fields, so the MIDlet's loader is used.
		return (T) field(MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(className), null, field);
	}

	/** A field of one of the game's objects. */
	static <T> T get(Object object, String field) throws Exception {
		return (T) field(object.getClass(), object, field);
	}

	private static Object field(Class<?> type, Object object, String name) throws Exception {
		// Only fields declared on this exact class are found, not inherited ones.
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(object);
	}

	static Object invoke(Object object, String name, Object... args) throws Exception {
		for (Method m : object.getClass().getDeclaredMethods()) {
			// Methods are matched by name and argument count only, and only among the class's own
			// declared methods. The first match wins.
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(object, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	static Object scene(int index) throws Exception {
		return ((Object[]) get("GameCanvas", "scenes"))[index];
	}

	static int menuState() throws Exception {
		return (Integer) get(scene(1), "menuState");
	}

	static Object currentScene() throws Exception {
		return scene((Integer) get("GameCanvas", "currentScene"));
	}

	/** Writes a record of the game's record store, as an earlier game would have left it. */
	static void saveRecord(int id, String utf, int value) throws Exception {
		onPhone(() -> {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			if (utf != null) {
				out.writeUTF(utf);
			} else {
				out.writeInt(value);
			}
			// setRecord replaces an existing record and throws InvalidRecordIDException for an id
			// not yet in the store.
			RecordStore store = RecordStore.openRecordStore("_CheerleaderSquad", true);
			store.setRecord(id, bytes.toByteArray(), 0, bytes.size());
			store.closeRecordStore();
			return null;
		});
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	static void waitUntil(Condition condition) throws Exception {
		// The condition is polled every 20 ms, for up to 30 seconds.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Starts level 1 from the main menu and waits until it can be played. */
	static Object playLevelOne() throws Exception {
		press(FIRE, FIRE, FIRE);
		Object game = scene(2);
		waitUntil(() -> (Integer) get(game, "state") == 1);
		return game;
	}

	/** Plays keys on a level, R, L, U, D for the arrows and F for FIRE, each move waited out. */
	static void play(Object game, String keys) throws Exception {
		for (char key : keys.toCharArray()) {
			// "UDLRF".indexOf maps U, D, L, R, F to 0 to 4, giving -1 to -5. For example, 'L'
			// gives -3, which is LEFT.
			press(-1 - "UDLRF".indexOf(key));
			// flag waits until the move ends, so the next key never lands in the middle of a move.
			flag(game);
		}
	}

	/** Waits for the end screen to settle, and returns its mode. */
	static int endScreen() throws Exception {
		Object end = scene(3);
		waitUntil(() -> currentScene() == end && (Boolean) get(end, "active") && (Integer) get(end, "slideOffset") == 0);
		return (Integer) get(end, "mode");
	}

	static int[] flag(Object game) throws Exception {
		Object player = invoke(get(game, "board"), "getPlayer");
		// moveTimer is 0 only once the flag has stopped moving.
		waitUntil(() -> (Integer) get(player, "moveTimer") == 0);
		return (int[]) invoke(player, "getCell");
	}

	static boolean lit(Object game, int x, int y) throws Exception {
		Object[][] grid = (Object[][]) invoke(get(game, "board"), "getGrid");
		// The grid is indexed [x][y], column first.
		return (Boolean) invoke(grid[x][y], "isLit");
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		// Children are deleted first, because File.delete fails on a folder that is not empty.
		file.delete();
	}
}
