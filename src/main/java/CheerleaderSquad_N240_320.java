/*
 * Runs the game's startup and holds the player's saved progress and score table in static fields
 * that other classes and the tests read. startApp first has ScoreSubmitForm load its stored text,
 * reads the highest unlocked level from the "_CheerleaderSquad" record store, then cuts that text
 * into thirteen fields to fill the five names, the five scores and the player's name, email and
 * country. Only then does it turn sound on and show a new GameCanvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStoreException;

public final class CheerleaderSquad_N240_320 extends MIDlet {
	public static int highestLevel;
	public static int[] highScores = new int[5];
	public static String[] highScoreNames = new String[5];
	public static String playerName;
	public static String playerEmail;
	public static String playerCountry;

	public GameCanvas canvas;

	protected void startApp() throws MIDletStateChangeException {
		ScoreSubmitForm.loadScores();
		try {
			// If the record store fails, the exception is printed and highestLevel keeps whatever
			// value it held, 0 on a first start.
			highestLevel = SaveStore.readSavedInt("_CheerleaderSquad", 2, 1);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		// the score table comes back in the order and with the separators that saveScores writes
		String separators = "@/*~^()!#%&$+";
		String[] fields = new String[separators.length()];
		int start = 0;
		for (int i = 0; i < fields.length; i++) {
			// Each field ends at the next occurrence of its own separator, searched from just past
			// the previous one; for "Zed@300/…" field 0 is "Zed" and field 1 is "300".
			int end = ScoreSubmitForm.scoreData.indexOf(separators.charAt(i), start);
			fields[i] = ScoreSubmitForm.scoreData.substring(start, end);
			start = end + 1;
		}
		// Even fields are names and odd fields are scores, so a score field that is not a number
		// makes parseInt throw here.
		for (int i = 0; i < 5; i++) {
			highScoreNames[i] = fields[i * 2];
			highScores[i] = Integer.parseInt(fields[i * 2 + 1]);
		}
		// These three may be empty, as a saved "%&$+" tail gives three empty strings.
		playerName = fields[10];
		playerEmail = fields[11];
		playerCountry = fields[12];
		// sound is on at the start, as the menu's "Sound OFF" label says
		GameScene.soundOn = true;

		canvas = new GameCanvas(this);
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		notifyDestroyed();
	}
}
