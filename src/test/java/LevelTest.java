/*
 * Plays levels end to end on the emulated phone through the Phone helper, with record stores wiped
 * before each test and the MIDlet destroyed after it. The tests press keys, then read the game's
 * private state by reflection: scene 1 is the menu, scene 2 the level with its board, and scene 3
 * the end screen. They cover starting a level, moving the flag and switching girls, pausing,
 * winning, unlocking and saving levels, running out of time and finishing the last level.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LevelTest {
	// a path over the full field of level 15 that instructs the fifteen girls who solve it
	private static final String SOLVE_FULL_FIELD = "RRRFRFDFLFLLLFRFDFLFRRFDFLFRRFDFLFLLF";

	@Before
	public void start() throws Exception {
		Phone.startNew();
	}

	@After
	public void stop() throws Exception {
		Phone.stop();
	}

	/**
	 * The board holds the grid of girls, the player's flag, timeLeft and score.
	 */
	private static Object board(Object game) throws Exception {
		return Phone.get(game, "board");
	}

	/** The threads that run a level's loop, the earlier tests' MIDlets' among them. */
	private static Set<Thread> levelThreads() {
		Set<Thread> threads = new HashSet<>();
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				// A thread counts when any frame of its stack is Level.run; the set keeps it once
				// even if several frames match.
				if (frame.getClassName().equals("Level") && frame.getMethodName().equals("run")) {
					threads.add(thread.getKey());
				}
			}
		}
		return threads;
	}

	@Test
	public void startGameShowsTheStoryThenLevelSelectWithLockedLevels() throws Exception {
		// FIRE on Start Game shows menu state 109, and POUND moves on to state 108.
		Phone.press(Phone.FIRE);
		assertEquals(109, Phone.menuState());
		Phone.press(Phone.POUND);
		assertEquals(108, Phone.menuState());
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.UP);
		// Level index 1 is locked on a fresh store, so the FIRE below leaves the menu scene
		// current.
		assertEquals(1, (int) (Integer) Phone.get(Phone.scene(1), "levelIndex"));
		Phone.press(Phone.FIRE);
		assertEquals(Phone.scene(1), Phone.currentScene());
		// Taken before the level starts, so the final check shows a new Level.run thread has
		// begun.
		Set<Thread> earlier = levelThreads();
		Phone.press(Phone.UP, Phone.UP, Phone.FIRE);
		Object game = Phone.scene(2);
		assertEquals(game, Phone.currentScene());
		assertEquals(1, Phone.invoke(board(game), "getLevel"));
		// The game scene goes from state 0 through 3 to 1, the state playLevelOne waits for before
		// any move.
		assertEquals(0, (int) (Integer) Phone.get(game, "state"));
		Phone.waitUntil(() -> (Integer) Phone.get(game, "state") == 3);
		Phone.waitUntil(() -> (Integer) Phone.get(game, "state") == 1);
		assertFalse(earlier.containsAll(levelThreads()));
	}

	@Test
	public void fireSwitchesTheChosenGirlAndHerNeighboursAndTheHudCounts() throws Exception {
		Object game = Phone.playLevelOne();
		assertEquals(100, (int) (Integer) Phone.get(board(game), "timeLeft"));
		// R moves the flag from (0,2) to (1,2), and F switches that girl and her neighbour at
		// (0,2); one F takes timeLeft from 100 to 99 and adds 1 to score.
		Phone.play(game, "RF");
		assertArrayEquals(new int[] { 1, 2 }, Phone.flag(game));
		assertTrue(Phone.lit(game, 0, 2) && Phone.lit(game, 1, 2));
		assertFalse(Phone.lit(game, 3, 2) || Phone.lit(game, 4, 2));
		assertEquals(99, (int) (Integer) Phone.get(board(game), "timeLeft"));
		assertEquals(1, (int) (Integer) Phone.get(board(game), "score"));
	}

	@Test
	public void theFlagJumpsToTheNextGirlAndNeverLeavesTheField() throws Exception {
		Object game = Phone.playLevelOne();
		assertArrayEquals(new int[] { 0, 2 }, Phone.flag(game));
		// At the left edge with no girl above or below, L, U and D leave the flag at (0,2).
		Phone.play(game, "LUD");
		assertArrayEquals(new int[] { 0, 2 }, Phone.flag(game));
		// The first R goes to (1,2) and the second skips column 2 to (3,2); from (4,2) a second R
		// stays put, and LL goes back through (3,2) to (1,2).
		Phone.play(game, "RR");
		assertArrayEquals(new int[] { 3, 2 }, Phone.flag(game));
		Phone.play(game, "RR");
		assertArrayEquals(new int[] { 4, 2 }, Phone.flag(game));
		Phone.play(game, "LL");
		assertArrayEquals(new int[] { 1, 2 }, Phone.flag(game));
	}

	@Test
	public void theSwitchAtTheFieldsEdgeTouchesOnlyGirlsOnTheField() throws Exception {
		Object game = Phone.playLevelOne();
		// RRR takes the flag to (4,2); the switch there lights only (4,2) and (3,2), and a second
		// F turns both off again.
		Phone.play(game, "RRRF");
		assertTrue(Phone.lit(game, 4, 2) && Phone.lit(game, 3, 2));
		assertFalse(Phone.lit(game, 0, 2) || Phone.lit(game, 1, 2));
		Phone.play(game, "F");
		assertFalse(Phone.lit(game, 4, 2) || Phone.lit(game, 3, 2));
	}

	@Test
	public void pauseFreezesTheSquadAndThePauseMenuContinuesOrLeaves() throws Exception {
		Set<Thread> earlier = levelThreads();
		Object game = Phone.playLevelOne();
		Phone.play(game, "F");
		Phone.press(Phone.POUND);
		// POUND pauses through the static Level.paused flag, and frameIndex staying the same over
		// 300 ms shows the animation stopped.
		assertTrue((Boolean) Phone.get("Level", "paused"));
		int frame = (Integer) Phone.get(game, "frameIndex");
		Thread.sleep(300);
		assertEquals(frame, (int) (Integer) Phone.get(game, "frameIndex"));
		Phone.press(Phone.POUND);
		assertFalse((Boolean) Phone.get("Level", "paused"));
		Phone.waitUntil(() -> (Integer) Phone.get(game, "frameIndex") != frame);

		// STAR leaves for the menu scene in state 1, where DOWN FIRE turns sound off and UP FIRE
		// returns to the same game object with its lit girls and timeLeft of 99 kept.
		Phone.press(Phone.STAR);
		assertEquals(Phone.scene(1), Phone.currentScene());
		assertEquals(1, Phone.menuState());
		Phone.press(Phone.DOWN, Phone.FIRE);
		assertFalse((Boolean) Phone.get("GameScene", "soundOn"));
		Phone.press(Phone.UP, Phone.FIRE);
		assertEquals(game, Phone.currentScene());
		assertTrue(Phone.lit(game, 0, 2) && Phone.lit(game, 1, 2));
		assertEquals(99, (int) (Integer) Phone.get(board(game), "timeLeft"));

		// The pause menu's third item ends the game: the menu returns to state 0 and the level's
		// thread ends.
		Phone.press(Phone.STAR, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals(Phone.scene(1), Phone.currentScene());
		assertEquals(0, Phone.menuState());
		Phone.waitUntil(() -> earlier.containsAll(levelThreads()));
	}

	@Test
	public void winningShowsLevelUpAndUnlocksAndSavesTheNextLevel() throws Exception {
		Object game = Phone.playLevelOne();
		// F at (0,2) lights (0,2) and (1,2); RRR goes to (4,2), where F lights (4,2) and (3,2),
		// winning with end screen mode 2 and raising highestLevel to 2.
		Phone.play(game, "FRRRF");
		assertEquals(2, Phone.endScreen());
		assertEquals(2, (int) (Integer) Phone.get("CheerleaderSquad_N240_320", "highestLevel"));
		Phone.press(Phone.STAR);
		assertEquals(game, Phone.currentScene());
		assertEquals(2, Phone.invoke(board(game), "getLevel"));
		Phone.waitUntil(() -> (Integer) Phone.get(game, "state") == 1);
		Phone.play(game, "DF");
		assertEquals(2, Phone.endScreen());
		Phone.press(Phone.POUND);
		assertEquals(107, Phone.menuState());
		// Two FIREs on level 1 leave 98 of 100, and one FIRE on level 2 leaves 99.
		assertEquals(98 + 99, (int) (Integer) Phone.get("GameScene", "totalScore"));

		Phone.stop();
		Phone.start();
		// After a restart on the kept stores the saved level 3 is read back, and two DOWNs from
		// the first level start level 3.
		assertEquals(3, (int) (Integer) Phone.get("CheerleaderSquad_N240_320", "highestLevel"));
		Phone.press(Phone.FIRE, Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals(3, Phone.invoke(board(Phone.scene(2)), "getLevel"));
	}

	@Test
	public void winningALevelBelowTheHighestUnlocksNothing() throws Exception {
		// Record 2 holds the highest level that startApp reads; setting it to 3 first means
		// winning level 1 must not lower it.
		Phone.saveRecord(2, null, 3);
		Phone.stop();
		Phone.start();
		Object game = Phone.playLevelOne();
		Phone.play(game, "FRRRF");
		assertEquals(2, Phone.endScreen());
		assertEquals(3, (int) (Integer) Phone.get("CheerleaderSquad_N240_320", "highestLevel"));
	}

	@Test
	public void runningOutOfTimeEndsTheGameAndLeadsToTheResults() throws Exception {
		Object game = Phone.playLevelOne();
		// Each FIRE costs one unit of timeLeft, so 100 presses use it all and show end screen mode
		// 0, and two FIREs lead on to state 107 and then state 21.
		for (int i = 0; i < 100; i++) {
			Phone.press(Phone.FIRE);
		}
		assertEquals(0, Phone.endScreen());
		Phone.press(Phone.FIRE);
		assertEquals(107, Phone.menuState());
		Phone.press(Phone.FIRE);
		assertEquals(21, Phone.menuState());
	}

	@Test
	public void finishingLevelFifteenShowsTheAllDoneScreen() throws Exception {
		// With level 15 saved as unlocked, fourteen DOWNs from the first level select level 15,
		// and solving it shows end screen mode 1.
		Phone.saveRecord(2, null, 15);
		Phone.stop();
		Phone.start();
		Phone.press(Phone.FIRE, Phone.FIRE);
		for (int i = 0; i < 14; i++) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		Object game = Phone.scene(2);
		Phone.waitUntil(() -> (Integer) Phone.get(game, "state") == 1);
		Phone.play(game, SOLVE_FULL_FIELD);
		assertEquals(1, Phone.endScreen());
		assertNotEquals(0, (int) (Integer) Phone.get("GameScene", "totalScore"));
		Phone.press(Phone.FIRE);
		assertEquals(107, Phone.menuState());
	}
}
