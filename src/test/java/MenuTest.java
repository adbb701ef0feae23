/*
 * Checks the main menu through the Phone helper: its seven labels and wrapping highlight, the
 * instructions, top score and about screens, the sound toggle and its music player, exit, and the
 * transition played on a change of scene. Each test starts on wiped record stores and destroys the
 * MIDlet afterwards.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

	@Before
	public void start() throws Exception {
		Phone.startNew();
	}

	@After
	public void stop() throws Exception {
		Phone.stop();
	}

	/**
	 * selectedIndex[0] is the row highlighted in layout 0, the main menu; the layout maps that row
	 * to an index into the static MenuScreen.menuLabels.
	 */
	private String highlighted() throws Exception {
		Object menu = Phone.scene(1);
		int index = ((int[]) Phone.get(menu, "selectedIndex"))[0];
		int item = ((int[][]) Phone.get(menu, "menuLayouts"))[0][index];
		return ((String[]) Phone.get("MenuScreen", "menuLabels"))[item];
	}

	@Test
	public void opensOnTheMainMenuWhoseHighlightWrapsRound() throws Exception {
		assertTrue(Phone.display().getCurrent().getClass().getName().equals("GameCanvas"));
		assertEquals(Phone.scene(1), Phone.currentScene());
		String[] labels = (String[]) Phone.get("MenuScreen", "menuLabels");
		int[] main = ((int[][]) Phone.get(Phone.scene(1), "menuLayouts"))[0];
		String[] shown = new String[main.length];
		for (int i = 0; i < main.length; i++) {
			shown[i] = labels[main[i]];
		}
		assertArrayEquals(new String[] { "Start Game", "Instructions", "Sound OFF", "Top Score", "Global Scorecard",
				"About Example Games", "Exit" }, shown);
		assertEquals("Start Game", highlighted());
		Phone.press(Phone.UP);
		// UP from the first row wraps to the last, and DOWN from the last wraps back to the first.
		assertEquals("Exit", highlighted());
		Phone.press(Phone.DOWN);
		assertEquals("Start Game", highlighted());
		Phone.press(Phone.DOWN);
		assertEquals("Instructions", highlighted());
	}

	@Test
	public void instructionsTopScoreAndAboutOpenAndReturn() throws Exception {
		// Each pair gives the number of DOWNs from Start Game and the menu state its screen shows;
		// FIRE returns to state 0, and the UPs restore the highlight for the next pair.
		int[][] screens = { { 1, 102 }, { 3, 104 }, { 5, 106 } };
		for (int[] screen : screens) {
			for (int i = 0; i < screen[0]; i++) {
				Phone.press(Phone.DOWN);
			}
			Phone.press(Phone.FIRE);
			assertEquals(screen[1], Phone.menuState());
			Phone.press(Phone.FIRE);
			assertEquals(0, Phone.menuState());
			for (int i = 0; i < screen[0]; i++) {
				Phone.press(Phone.UP);
			}
		}
	}

	@Test
	public void soundFlipsTheFlagTheLabelAndTheMusic() throws Exception {
		assertTrue((Boolean) Phone.get("GameScene", "soundOn"));
		// With sound on, the music player must reach STARTED; turning sound off leaves it
		// PREFETCHED, and turning it on again starts it.
		Phone.waitUntil(() -> ((Player) Phone.get("GameCanvas", "music")).getState() == Player.STARTED);
		Phone.press(Phone.DOWN, Phone.DOWN);
		assertEquals("Sound OFF", highlighted());
		Phone.press(Phone.FIRE);
		assertFalse((Boolean) Phone.get("GameScene", "soundOn"));
		assertEquals("Sound ON", highlighted());
		assertEquals(Player.PREFETCHED, ((Player) Phone.get("GameCanvas", "music")).getState());
		Phone.press(Phone.FIRE);
		assertTrue((Boolean) Phone.get("GameScene", "soundOn"));
		assertEquals("Sound OFF", highlighted());
		assertEquals(Player.STARTED, ((Player) Phone.get("GameCanvas", "music")).getState());
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		Phone.press(Phone.UP);
		// The key is only pressed here, with no settle on the phone's event thread, and the test
		// waits until MicroEmulator's launcher is the current MIDlet.
		Phone.display().keyPressed(Phone.FIRE);
		Phone.waitUntil(() -> MIDletBridge.getCurrentMIDlet() instanceof org.microemu.app.launcher.Launcher);
	}

	@Test
	public void aSceneChangePlaysATransition() throws Exception {
		Object transition = Phone.get("GameCanvas", "transition");
		// The transition's status must first reach 2, then leave it when the three FIREs reach the
		// game scene, then reach 2 again.
		Phone.waitUntil(() -> (Integer) Phone.invoke(transition, "getStatus") == 2);
		Phone.press(Phone.FIRE, Phone.FIRE);
		Phone.press(Phone.FIRE);
		assertEquals(Phone.scene(2), Phone.currentScene());
		assertNotEquals(2, Phone.invoke(transition, "getStatus"));
		Phone.waitUntil(() -> (Integer) Phone.invoke(transition, "getStatus") == 2);
	}
}
