/*
 * Tests the score table kept on the phone and the online score service, each test starting a score
 * server from stubs/ScoreServer.java on a free port and a fresh phone. The emulator runs inside
 * this JVM, so pointing this JVM's HTTP proxy at the server sends the game's unchanged URLs there.
 * The tests fill the score form on the phone's event thread, wait out any submission thread, and
 * read the five names and scores from static fields of the MIDlet class.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Scanner;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ScoreTest {
	private Process server;
	private int port;

	@Before
	public void startServer() throws Exception {
		// Port 0 asks the system for a free port; the socket closes again so the server process
		// can bind it.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// The JDK's own java launcher runs the server's single source file, with its output mixed
		// into the test's.
		server = new ProcessBuilder(java, "stubs/ScoreServer.java", "" + port).inheritIO().start();
		// The server is ready once a plain socket connection succeeds.
		Phone.waitUntil(() -> {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		});
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
		Phone.startNew();
	}

	@After
	public void stop() throws Exception {
		Phone.stop();
		server.destroy();
	}

	private static int[] highScores() throws Exception {
		return Phone.get("CheerleaderSquad_N240_320", "highScores");
	}

	private static String[] highScoreNames() throws Exception {
		return Phone.get("CheerleaderSquad_N240_320", "highScoreNames");
	}

	/** Wins level 1 with two moves (98 points) and goes on to the Submit Score prompt. */
	private static void winAndReachThePrompt() throws Exception {
		Object game = Phone.playLevelOne();
		Phone.play(game, "FRRRF");
		assertEquals(2, Phone.endScreen());
		// The win is worth 98 points; POUND then FIRE lead from the end screen to menu state 21,
		// the Submit Score prompt.
		Phone.press(Phone.POUND, Phone.FIRE);
		assertEquals(21, Phone.menuState());
	}

	/** Whether the form's online submission is still under way on its own thread. */
	private static boolean submitting() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// ScoreSubmitForm$1 is the class of the thread the form starts to submit online.
			if (thread.getClass().getName().equals("ScoreSubmitForm$1")) {
				return true;
			}
		}
		return false;
	}

	/** Fills the score form shown on the phone, chooses one of its commands, and waits out a submission. */
	private static void fillAndChoose(String name, String email, String command) throws Exception {
		Form form = Phone.get("GameCanvas", "scoreForm");
		// The fields are set and the command fired in one call on the event thread, so the form
		// sees both values; settle then lets the screen it queues appear.
		Phone.onPhone(() -> {
			((TextField) Phone.get(form, "nameField")).setString(name);
			((TextField) Phone.get(form, "emailField")).setString(email);
			Phone.display().commandAction((Command) Phone.get(form, command), form);
			return null;
		});
		Phone.settle();
		Phone.waitUntil(() -> !submitting());
	}

	private String serverTable() throws Exception {
		URL url = new URL("http://127.0.0.1:" + port + "/backend/highscore.asp");
		try (InputStream in = ((HttpURLConnection) url.openConnection()).getInputStream()) {
			// The "\A" delimiter makes next() return the whole response body as one token.
			return new Scanner(in).useDelimiter("\\A").next();
		}
	}

	@Test
	public void aScoreSavedOnThePhoneEntersTheTopFiveAndStays() throws Exception {
		winAndReachThePrompt();
		// POUND at the prompt opens the score form for saving on the phone only.
		Phone.press(Phone.POUND);
		Form form = Phone.get("GameCanvas", "scoreForm");
		assertEquals(form, Phone.display().getCurrent());
		// A blank email brings an alert with this text, after which the phone returns to the form.
		fillAndChoose("Ann", "", "okCommand");
		assertEquals("Name and email can not be blank", ((Alert) Phone.display().getCurrent()).getString());
		Phone.waitUntil(() -> Phone.display().getCurrent() == form);
		fillAndChoose("Ann", "ann@example.org", "okCommand");
		assertEquals("GameCanvas", Phone.display().getCurrent().getClass().getName());
		assertEquals(0, Phone.menuState());
		assertEquals(98, highScores()[0]);
		assertEquals("Ann", highScoreNames()[0]);
		// Three DOWNs and FIRE open Top Score, menu state 104, and a restart reads back the table
		// with the 98 first.
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals(104, Phone.menuState());

		Phone.stop();
		Phone.start();
		assertArrayEquals(new int[] { 98, 0, 0, 0, 0 }, highScores());
		assertEquals("Ann", highScoreNames()[0]);
	}

	@Test
	public void aScoreSubmittedOnlineReachesTheServerWithTheCountryPicked() throws Exception {
		winAndReachThePrompt();
		// STAR at the prompt opens the country picker, menu state 22, whose keys choose the
		// country kept in playerCountry.
		Phone.press(Phone.STAR);
		assertEquals(22, Phone.menuState());
		Phone.press(Phone.LEFT, Phone.RIGHT, Phone.RIGHT, Phone.UP, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals("Bangladesh", Phone.get("CheerleaderSquad_N240_320", "playerCountry"));
		assertEquals(Phone.get("GameCanvas", "scoreForm"), Phone.display().getCurrent());
		fillAndChoose("Ann Lee", "ann@example.org", "okCommand");
		assertEquals("GameCanvas", Phone.display().getCurrent().getClass().getName());
		assertEquals(0, Phone.menuState());
		// The server's table has one row, "rank name score~~", and the space in the name arrives
		// as an underscore; the score also enters the phone's own table.
		assertEquals("1 Ann_Lee 98~~", serverTable());
		assertEquals(98, highScores()[0]);
	}

	@Test
	public void afterAnOnlineScoreTheNextFormHasBothFieldsAndOkAgain() throws Exception {
		winAndReachThePrompt();
		Phone.press(Phone.STAR, Phone.FIRE);
		fillAndChoose("Ann", "ann@example.org", "okCommand");
		assertEquals("1 Ann 98~~", serverTable());
		winAndReachThePrompt();
		Phone.press(Phone.POUND);
		Form form = Phone.get("GameCanvas", "scoreForm");
		assertEquals(form, Phone.display().getCurrent());
		// After an online submission the same form shows exactly the name and email fields, with
		// okCommand again among its commands read through Displayable's private getCommands.
		assertEquals(2, form.size());
		assertEquals(Phone.get(form, "nameField"), form.get(0));
		assertEquals(Phone.get(form, "emailField"), form.get(1));
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		assertTrue(((Vector<?>) commands.invoke(form)).contains(Phone.get(form, "okCommand")));
		fillAndChoose("Bo", "bo@example.org", "okCommand");
		// A second 98 goes after the first, so "Bo" takes row 1.
		assertArrayEquals(new int[] { 98, 98, 0, 0, 0 }, highScores());
		assertEquals("Bo", highScoreNames()[1]);
	}

	@Test
	public void withTheServerDownTheFormSaysConnectionFailed() throws Exception {
		// With the server stopped, OK leaves the form showing "Connection Failed" as its last
		// item, while the score is still saved on the phone.
		server.destroy();
		server.waitFor();
		winAndReachThePrompt();
		Phone.press(Phone.STAR, Phone.FIRE);
		Form form = Phone.get("GameCanvas", "scoreForm");
		fillAndChoose("Ann", "ann@example.org", "okCommand");
		assertEquals(form, Phone.display().getCurrent());
		assertEquals("Connection Failed\n", ((StringItem) form.get(form.size() - 1)).getText());
		assertEquals(98, highScores()[0]);

		// OK again, to a server that keeps the phone waiting: the phone answers meanwhile, then fails too
		try (ServerSocket slow = new ServerSocket(0)) {
			// A socket that accepts and never answers makes the next submission wait, and while it
			// is held the form shows its wait message.
			System.setProperty("http.proxyPort", "" + slow.getLocalPort());
			Phone.onPhone(() -> {
				Phone.display().commandAction((Command) Phone.get(form, "okCommand"), form);
				return null;
			});
			try (Socket held = slow.accept()) {
				assertEquals(form, Phone.display().getCurrent());
				assertEquals("Please wait while retrieving online scores...", ((StringItem) form.get(form.size() - 1)).getText());
			}
		}
		// When the held socket closes, the submission ends and the form again shows "Connection
		// Failed".
		Phone.waitUntil(() -> !submitting());
		assertEquals("Connection Failed\n", ((StringItem) form.get(form.size() - 1)).getText());
	}

	@Test
	public void theGlobalScorecardListsTheServersTableFiveRowsAtATime() throws Exception {
		// Six scores, 10 to 60, go straight to the server, so its table has more rows than one
		// screen of five.
		for (int i = 1; i <= 6; i++) {
			new URL("http://127.0.0.1:" + port + "/backend/scoresubmission.asp?name=P" + i + "&score=" + i * 10
					+ "&country=Chile").openConnection().getInputStream().close();
		}
		// Four DOWNs and FIRE open menu state 105; POUND returns to state 0 without fetching, so
		// globalScores stays null.
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals(105, Phone.menuState());
		Phone.press(Phone.POUND);
		assertEquals(0, Phone.menuState());
		assertNull(Phone.get(Phone.scene(1), "globalScores"));

		// FIRE then STAR fetch the table, menu state 20, with the six rows best first; DOWN
		// scrolls scrollIndex to 1.
		Phone.press(Phone.FIRE, Phone.STAR);
		assertEquals(20, Phone.menuState());
		String[] rows = Phone.get(Phone.scene(1), "globalScores");
		assertArrayEquals(new String[] { "1 P6 60", "2 P5 50", "3 P4 40", "4 P3 30", "5 P2 20", "6 P1 10" }, rows);
		Phone.press(Phone.DOWN);
		assertEquals(1, (int) (Integer) Phone.get(Phone.scene(1), "scrollIndex"));
		Phone.press(Phone.UP, Phone.FIRE);
		assertEquals(0, Phone.menuState());

		server.destroy();
		server.waitFor();
		// With the server stopped, a fetch leaves globalScores null and "Couldn't retrieve" as the
		// first message.
		Phone.press(Phone.FIRE, Phone.STAR);
		assertNull(Phone.get(Phone.scene(1), "globalScores"));
		assertEquals("Couldn't retrieve", ((String[]) Phone.get(Phone.scene(1), "messages"))[0]);
	}

	@Test
	public void theSavedTableIsReadBackAtStart() throws Exception {
		// Record 1 holds the table as startApp splits it: five name and score pairs, then name,
		// email and country, each field ended by its own separator.
		Phone.saveRecord(1, "Zed@300/Yan*200~Xi^100(Wu)50!Vi#10%Ann&ann@example.org$Chile+", 0);
		Phone.stop();
		Phone.start();
		assertArrayEquals(new int[] { 300, 200, 100, 50, 10 }, highScores());
		assertArrayEquals(new String[] { "Zed", "Yan", "Xi", "Wu", "Vi" }, highScoreNames());
		assertEquals("Ann", Phone.get("CheerleaderSquad_N240_320", "playerName"));
		assertEquals("ann@example.org", Phone.get("CheerleaderSquad_N240_320", "playerEmail"));
		assertEquals("Chile", Phone.get("CheerleaderSquad_N240_320", "playerCountry"));
	}

	@Test
	public void aScoreLandsFirstBetweenLastOrNotAtAll() throws Exception {
		// The player's three fields are empty, so only the separators "%&$+" remain.
		Phone.saveRecord(1, "Zed@300/Yan*200~Xi^100(Wu)50!Vi#10%&$+", 0);
		Phone.stop();
		Phone.start();
		Form form = Phone.get("GameCanvas", "scoreForm");
		// From 300, 200, 100, 50, 10: 400 goes first and 10 drops; 150 fits between 200 and 100
		// and 50 drops; 120 replaces 100; 110 is below the last 120 and is not kept; a cancelled
		// 999 changes nothing.
		Object[][] cases = { { 400, "Top", "okCommand", new int[] { 400, 300, 200, 100, 50 } },
				{ 150, "Mid", "okCommand", new int[] { 400, 300, 200, 150, 100 } },
				{ 120, "Low", "okCommand", new int[] { 400, 300, 200, 150, 120 } },
				{ 110, "Out", "okCommand", new int[] { 400, 300, 200, 150, 120 } },
				{ 999, "Cancelled", "cancelCommand", new int[] { 400, 300, 200, 150, 120 } } };
		for (Object[] c : cases) {
			// prepare is called on the event thread with the score for each case, so no level has
			// to be won.
			Phone.onPhone(() -> Phone.invoke(form, "prepare", false, c[0]));
			fillAndChoose((String) c[1], "x@example.org", (String) c[2]);
			assertArrayEquals((int[]) c[3], highScores());
		}
		assertArrayEquals(new String[] { "Top", "Zed", "Yan", "Mid", "Low" }, highScoreNames());
		Phone.stop();
		Phone.start();
		assertArrayEquals(new int[] { 400, 300, 200, 150, 120 }, highScores());
	}
}
