/*
 * Drives the game's menu scene on a 240x320 screen as a small state machine held in menuState:
 * render() draws the screen for the current state and keyPressed() moves between states. The main
 * and pause menus are lists of Banner buttons, and FIRE passes the chosen label index to
 * selectItem(). load() must run before render() or keyPressed(), because it builds the buttons,
 * images and fonts they use; unload() drops them and closes the shared music player in GameCanvas.
 * Sound, score and level state live in static fields of GameScene, GameCanvas and the game MIDlet,
 * so this scene reads and changes game-wide settings.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDletStateChangeException;

public final class MenuScreen implements Scene {

	// screen states
	private final static int MAIN_ITEMS = 0;
	/**
	 * MAIN_ITEMS and PAUSED_ITEMS must stay 0 and 1, because render() and keyPressed() use
	 * menuState directly as the row index into menuLayouts and selectedIndex for these two states.
	 */
	private final static int PAUSED_ITEMS = 1;
	private final static int HIGHSCORE = 20;
	private final static int SUBMITSCORE = 21;
	private final static int PICKCOUNTRY = 22;
	private final static int INSTRUCTIONS = 102;
	private final static int TOPSCORE = 104;
	private final static int GLOBALHI = 105;
	private final static int ABOUT = 106;
	private final static int RESULTS = 107;
	private final static int SELECTLEVEL = 108;
	private final static int STORY = 109;
	
	/**
	 * selectItem() works on these indices, not on menu positions. Entry 2 is rewritten at run time
	 * so that buttons rebuilt by a later load() keep the current sound label.
	 */
	private final static String[] menuLabels = { "Start Game",
							"Instructions",
							"Sound OFF",
							"Top Score",
							"Global Scorecard",
							"About Example Games",
							"Continue",
							"Main Menu",
							"Exit" };

	// indices into menuLabels for the main and the pause menu
	private int[][] menuLayouts = {
					{ 0, 1, 2, 3, 4, 5, 8 },
					{ 6, 2, 7, 8 } };

	/**
	 * Every image and font below is loaded in load(), and some are cleared in unload(); they are
	 * only valid between those two calls.
	 */
	private Image menuBackground;
	/**
	 * Highlighted position for each menu layout, indexed by menuState. The main and pause menus
	 * each keep their own highlight.
	 */
	private int selectedIndex[];
	private Image lockImage;

	private CheerleaderSquad_N240_320 game;

	private Image scoreIcon;
	private Image movesIcon;
	private BitmapFont textFont;

	private boolean running;

	/**
	 * One of the state constants above. It starts at 0, so the main menu is shown first unless
	 * setMode() picks another state.
	 */
	private int menuState;
	
	/**
	 * Zero-based level shown on the level picker; the player sees levelIndex + 1.
	 */
	private int levelIndex;

	private Banner[] buttons;
	private Image buttonImage;
	private BitmapFont digitFont;
	private String[] globalScores;
	private String[] messages;
	/**
	 * Pixels the story text has scrolled. render() advances it by one on each frame while in
	 * STORY.
	 */
	private int storyOffset;

	/**
	 * Group and entry inside countryNames for the country picker.
	 */
	private int pickCountryIndex = 0, pickItemIndex = 0;

	
	public MenuScreen(CheerleaderSquad_N240_320 game) {
		this.game = game;

	}

	/**
	 * The intro music is recreated only if no player exists or the old one was closed. It starts
	 * looping only when sound is enabled and the player has reached PREFETCHED; a loop count of -1
	 * loops without end.
	 */
	public final void load() {
		
		if (GameCanvas.music == null || GameCanvas.music.getState() == Player.CLOSED){
			GameCanvas.music = MediaUtils.playMedia("/sound/intro.mid",GameCanvas.music);
		}
		if (GameScene.soundOn ==true && GameCanvas.music.getState() == Player.PREFETCHED) {			
			GameCanvas.music.setLoopCount(-1);
			try {
				GameCanvas.music.start();
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
		// Zeroed on each load, so both menus open with their first item highlighted.
		selectedIndex = new int[4];

		// One Banner per label, indexed like menuLabels, so menuLayouts entries address buttons
		// directly.
		buttons = new Banner[menuLabels.length];

		for (int i = 0; i < buttons.length; i++) {
			buttons[i] = new Banner(menuLabels[i]);
		}
		buttonImage = MediaUtils.loadImage("/graphics/btn.png");

		{
			menuBackground = MediaUtils.loadImage("/graphics/menu.png");
			lockImage = MediaUtils.loadImage("/graphics/lock.png");

			scoreIcon = MediaUtils.loadImage("/graphics/s_score.png");
			movesIcon = MediaUtils.loadImage("/graphics/s_moves.png");
		}

		try {
			// A failure to read either font is only printed. textFont would then stay null, and
			// render() needs it for every state.
			digitFont = BitmapFont.load("/text/num.fnt", null);
			textFont = BitmapFont.load("/text/text_N240_320.fnt", fontColors);
		} catch (IOException e) {
			e.printStackTrace();
		}

		running = true;
	}

	/**
	 * Clears the scene's references and releases the shared player. A stopped player is closed and
	 * set to null, so the next load() creates a fresh one.
	 */
	public final void unload() {

		selectedIndex = null;
		menuBackground = null;
		buttons = null;
		textFont = null;
		lockImage = null;
		try {
			if(GameCanvas.music != null){
				if(GameCanvas.music.getState() == Player.STARTED)
					GameCanvas.music.stop();
				
				GameCanvas.music.close();
				GameCanvas.music = null;
			}
		} catch (MediaException e) {
			e.printStackTrace();
		}
		running = false;
	}

	/**
	 * Builds a new 240x320 image on each call instead of drawing to the screen. A state with no
	 * case below shows only the background.
	 */
	public final Image render() {

		Image bgImage;
		Graphics g;
		bgImage = Image.createImage(240, 320);
		g=bgImage.getGraphics();
		g.drawImage(menuBackground,0,0,Graphics.TOP|Graphics.LEFT);
		int yOffset;

		switch (menuState) {

		case MAIN_ITEMS:
		case PAUSED_ITEMS:
			// The pause menu has four items against seven, so it is moved down 35 pixels to sit
			// lower on the screen.
			yOffset = 0;
			if (menuState == PAUSED_ITEMS) {
				yOffset = 35;
			}

			for (int i = 0; i < menuLayouts[menuState].length; i++) {
				// The button image is drawn 3 pixels above the label's top. The rows are 28 pixels
				// apart, so item 2 of the main menu has its button at y 153 and its text at y 156.
				g.drawImage(buttonImage, 120, 100 + i * 28 - 3 + yOffset, Graphics.HCENTER | Graphics.TOP);
				// Frame 0 of the text font marks the highlighted item and frame 1 the others.
				if (i != selectedIndex[menuState]) {
					textFont.setFrame(1);
				} else {
					textFont.setFrame(0);
				}
				buttons[menuLayouts[menuState][i]].draw(g, textFont, 120, 100 + i * 28 + yOffset, Graphics.HCENTER | Graphics.TOP);
			}

			break;


		case HIGHSCORE:
			drawScores(g);
			break;

		case SELECTLEVEL:
			drawChoice(g, "Select Level", "LEVEL " + (levelIndex + 1));

			// A padlock is shown for any level above the highest unlocked one. With highestLevel
			// 3, levels 4 to 15 show it.
			if (CheerleaderSquad_N240_320.highestLevel < levelIndex + 1) {
				g.drawImage(lockImage, 170, 160, Graphics.VCENTER | Graphics.LEFT);
			}

			break;
		case PICKCOUNTRY:
			drawChoice(g, "Select Country", countryNames[pickCountryIndex][pickItemIndex]);
			break;
		case SUBMITSCORE:

			// Frame 0 draws the title and frame 2 the body text, the same pattern the fixed text
			// screens below use.
			textFont.setFrame(0);
			textFont.drawString(g, "Submit Score", 120, 100,
					Graphics.HCENTER | Graphics.TOP);
			textFont.setFrame(2);
			textFont.drawString(g, "Submit your score to", 120, 125,
					Graphics.HCENTER| Graphics.TOP);
			textFont.drawString(g, "compete with gamers all", 120, 140,
					Graphics.HCENTER| Graphics.TOP);
			textFont.drawString(g, "round the globe. (This", 120, 155,
					Graphics.HCENTER| Graphics.TOP);
			textFont.drawString(g, "feature will depend on", 120, 170,
					Graphics.HCENTER| Graphics.TOP);
			textFont.drawString(g, "carrier networks and", 120, 185,
					Graphics.HCENTER| Graphics.TOP);
			textFont.drawString(g, "handset compatibility.", 120, 200,
					Graphics.HCENTER| Graphics.TOP);
			// The labels name the star and pound keys; keyPressed() also accepts the raw codes -6
			// and -7 for the same actions.
			textFont.drawString(g, "Yes(*)", 30, 290,
					Graphics.TOP| Graphics.LEFT);
			textFont.drawString(g, "No(#)", 210, 290,
					Graphics.TOP| Graphics.RIGHT);
			
			break;
		case GLOBALHI:

			textFont.setFrame(0);
			textFont.drawString(g, "Global Scorecard", 120, 100,
					Graphics.HCENTER | Graphics.TOP);
			textFont.setFrame(2);
			textFont.drawString(g, "Retrieval of Global", 120, 135,
					Graphics.HCENTER| Graphics.TOP);
			textFont.drawString(g, "Scorecard will depend", 120, 155,
					Graphics.HCENTER| Graphics.TOP);
			textFont.drawString(g, "carrier networks and", 120, 175,
					Graphics.HCENTER| Graphics.TOP);
			textFont.drawString(g, "handset compatibility.", 120, 195,
					Graphics.HCENTER| Graphics.TOP);
			textFont.drawString(g, "Continue(*)", 30, 290,
					Graphics.TOP| Graphics.LEFT);
			textFont.drawString(g, "Back(#)", 210, 290,
					Graphics.TOP| Graphics.RIGHT);
			
			break;

		case INSTRUCTIONS:
			textFont.setFrame(0);
			textFont.drawString(g, "Instruction", 120, 100,
					Graphics.HCENTER | Graphics.TOP);
			textFont.setFrame(2);
			textFont.drawString(g, "Use the mobile keypad (2,", 120, 120,
					Graphics.HCENTER| Graphics.TOP);
			textFont.drawString(g, "4,6,8) or joystick to select", 120, 140,
					Graphics.HCENTER| Graphics.TOP);
			textFont.drawString(g, "the cheerleader you wish", 120, 160,
					Graphics.HCENTER| Graphics.TOP);
			textFont.drawString(g, "to instruct. Press 5/joystick", 120, 180,
					Graphics.HCENTER| Graphics.TOP);
			textFont.drawString(g, "to make her stand or perform.", 120, 200,
					Graphics.HCENTER| Graphics.TOP);
			textFont.drawString(g, "You can save the game at the", 120, 220,
					Graphics.HCENTER| Graphics.TOP);
			textFont.drawString(g, "end of each level and continue", 120, 240,
					Graphics.HCENTER| Graphics.TOP);
			textFont.drawString(g, "from where you left off anytime.", 120, 260,
					Graphics.HCENTER| Graphics.TOP);
			break;

		case ABOUT:
			textFont.setFrame(0);
			textFont.drawString(g, "About Example Games", 120, 100,
					Graphics.HCENTER | Graphics.TOP);
			textFont.setFrame(2);
			textFont.drawString(g, "Did you know that Fugu", 120, 120,
					Graphics.HCENTER| Graphics.TOP);
			textFont.drawString(g, "is a delicacy? Now ", 120, 133,
					Graphics.HCENTER| Graphics.TOP);
			textFont.drawString(g, "experience the same heart", 120, 146,
					Graphics.HCENTER| Graphics.TOP);
			textFont.drawString(g, "pounding but yet deliciously", 120, 159,
					Graphics.HCENTER| Graphics.TOP);
			textFont.drawString(g, "prepared menu of games", 120, 172,
					Graphics.HCENTER| Graphics.TOP);
			textFont.drawString(g, "@ www.examplegames.example. ", 120, 185,
					Graphics.HCENTER| Graphics.TOP);
			textFont.drawString(g, "What r u waiting for?", 120, 198,
					Graphics.HCENTER| Graphics.TOP);
			textFont.drawString(g, "Get Hooked!", 120, 211,
					Graphics.HCENTER| Graphics.TOP);

			break;
			
		case TOPSCORE:
			// A white box with a black inside inset by 2 pixels forms a 2-pixel border. It is 95
			// pixels tall, enough for a header row and five 15-pixel rows.
			g.setColor(0xffffff);
			g.fillRect( 50, 120, 140, 95);
			g.setColor(0x000000);
			g.fillRect( 52, 120+2, 136, 95-4);
			g.setColor(0xffffff);
			textFont.setFrame(2);
			// Reads highScores[0] to highScores[4], so that array must hold at least five entries.
			for (int i = 0; i < 5; i++) {
				textFont.drawString(g, "" + (i + 1), 67, 140 + i * 15,
						Graphics.HCENTER | Graphics.TOP);
				textFont.drawString(g, "" + CheerleaderSquad_N240_320.highScores[i], 120, (140 + i * 15),
						Graphics.HCENTER | Graphics.TOP);
				// Each divider sits 4 pixels above its row's text.
				g.drawLine( 54, 140 - 4 + i * 15, 185,
						140 - 4 + i * 15);
			}
			textFont.drawString(g, "Score", 120, 127,
					Graphics.HCENTER | Graphics.TOP);
			textFont.drawString(g, "Top 5", 67, 127, Graphics.HCENTER
					| Graphics.TOP);
			textFont.setFrame(0);
			textFont.drawString(g, "Top Score", 120, 100,
					Graphics.HCENTER | Graphics.TOP);
			break;
		case RESULTS:
			g.drawImage(scoreIcon, 120, 100, Graphics.HCENTER | Graphics.TOP);	
			// The digits sit 5 pixels below the score icon.
			digitFont.drawString(g, "" + GameScene.totalScore, 120, 100 + scoreIcon.getHeight() + 5, Graphics.HCENTER | Graphics.TOP);
									
			g.drawImage(movesIcon, 120, 175, Graphics.HCENTER | Graphics.TOP);
			// The number shown is 1500 minus the total score; a total of 1200 shows 300. Its y of
			// 160 + height + 20 equals 175 + height + 5, so it keeps the same 5-pixel gap below
			// the moves icon at y 175.
			digitFont.drawString(g, "" + (1500 - GameScene.totalScore), 120, 160 + movesIcon.getHeight() + 20, Graphics.HCENTER | Graphics.TOP);
			
			break;
		case STORY:
			// intro text scrolls upwards inside the clip area and restarts at the end
			textFont.setFrame(2);
			// The clip covers y 90 to 289 of this frame's own image only, since a new image and
			// Graphics are made on each render.
			g.setClip(0, 90, 240, 200);
			// Line n is drawn at 90 + 15n - storyOffset + 40. The first line starts at y 130 and
			// every line moves up one pixel per frame.
			textFont.drawString(g, "Your dream come true may", 120, 90 - storyOffset + 40, Graphics.HCENTER | Graphics.TOP);
			textFont.drawString(g, "just turn into a nightmare.", 120, 105 - storyOffset + 40, Graphics.HCENTER | Graphics.TOP);
			textFont.drawString(g, "As coach of the hottest", 120, 120 - storyOffset + 40, Graphics.HCENTER | Graphics.TOP);
			textFont.drawString(g, "cheerleading squad in the", 120, 135 - storyOffset + 40, Graphics.HCENTER | Graphics.TOP);
			textFont.drawString(g, "league, you need to train", 120, 150 - storyOffset + 40, Graphics.HCENTER | Graphics.TOP);
			textFont.drawString(g, "and discipline your wards", 120, 165 - storyOffset + 40, Graphics.HCENTER | Graphics.TOP);
			textFont.drawString(g, "to give the performance of", 120, 180 - storyOffset + 40, Graphics.HCENTER | Graphics.TOP);
			textFont.drawString(g, "their lives. Unfortunately,", 120, 195 - storyOffset + 40, Graphics.HCENTER | Graphics.TOP);
			textFont.drawString(g, "getting these primadonna's", 120, 210 - storyOffset + 40, Graphics.HCENTER | Graphics.TOP);
			textFont.drawString(g, "to synchronise their moves", 120, 225 - storyOffset + 40, Graphics.HCENTER | Graphics.TOP);
			textFont.drawString(g, "is quite a task. When you", 120, 240 - storyOffset + 40, Graphics.HCENTER | Graphics.TOP);
			textFont.drawString(g, "instruct one of them, the", 120, 255 - storyOffset + 40, Graphics.HCENTER | Graphics.TOP);
			textFont.drawString(g, "others besides her do just", 120, 270 - storyOffset + 40, Graphics.HCENTER | Graphics.TOP);
			textFont.drawString(g, "the opposite. Get them all", 120, 285 - storyOffset + 40, Graphics.HCENTER | Graphics.TOP);
			textFont.drawString(g, "to obey your instructions", 120, 300 - storyOffset + 40, Graphics.HCENTER | Graphics.TOP);
			textFont.drawString(g, "and perform as a group and", 120, 315 - storyOffset + 40, Graphics.HCENTER | Graphics.TOP);
			textFont.drawString(g, "wow the crowds.", 120, 330 - storyOffset + 40, Graphics.HCENTER | Graphics.TOP);
			// The offset runs 0 to 390 and then wraps, a cycle of 391 frames. At 390 the last line
			// is at y -20, above the clip, so the text has left the view before it restarts.
			if (storyOffset < 390) {
				storyOffset++;
			} else {
				storyOffset = 0;
			}
			break;

		}

		return bgImage;
	}

	/**
	 * Given to BitmapFont.load for the text font only; render() uses frames 0, 1 and 2 of that
	 * font.
	 */
	private static final int[][] fontColors = { { 0xff0000, 0xff0000 }, { 0x000000, 0x00000 }, { 0xffffff, 0xffffff } };

	public final void keyPressed(int keyCode) {

		switch (menuState) {
		case MAIN_ITEMS:
		case PAUSED_ITEMS:
			switch (keyCode) {

			case Canvas.UP:
			case Canvas.DOWN:

				// The old item's flash is switched off before the index moves, so only one button
				// flashes at a time.
				buttons[menuLayouts[menuState][selectedIndex[menuState]]].flash(false, 4);
				// The layout length is added before the modulo, so the sum never goes negative.
				// With 7 main items, UP from 0 gives (0 - 1 + 7) % 7 = 6, wrapping to Exit; DOWN
				// from 6 gives 14 % 7 = 0.
				selectedIndex[menuState] += (keyCode == Canvas.UP ? -1 : 1) + menuLayouts[menuState].length;
				selectedIndex[menuState] %= menuLayouts[menuState].length;
				buttons[menuLayouts[menuState][selectedIndex[menuState]]].flash(true, 4);

				break;

			case Canvas.FIRE:

				selectItem(menuLayouts[menuState][selectedIndex[menuState]]);

				break;
			}
			break;

		// scrollIndex is the first of five rows drawScores() shows, kept between 0 and 5. At 5 it
		// shows entries 5 to 9, and drawScores() skips any that don't exist.
		case HIGHSCORE:
			if (keyCode == Canvas.FIRE) {
				scrollIndex = 0;
				menuState = MAIN_ITEMS;
			} else if (keyCode == Canvas.UP) {
				if (scrollIndex > 0) {
					scrollIndex--;
				}
			} else if (keyCode == Canvas.DOWN) {
				if (scrollIndex < 5) {
					scrollIndex++;
				}
			}
			break;

		
		case ABOUT:
			if (keyCode == Canvas.FIRE) {
				menuState = MAIN_ITEMS;
			}
			break;
		case SUBMITSCORE:
			// Pound or -7 declines: the score form is prepared with false and shown at once, and
			// the menu returns to the main list.
			if (keyCode == Canvas.KEY_POUND || keyCode == -7) {
				GameCanvas.scoreForm.prepare(false, GameScene.totalScore);
				Display.getDisplay(game).setCurrent(GameCanvas.scoreForm);
				menuState = MAIN_ITEMS;
			} else if (keyCode == Canvas.KEY_STAR || keyCode == -6) {
				GameCanvas.scoreForm.prepare(true, GameScene.totalScore);
				menuState = PICKCOUNTRY;
			}
			break;
		case GLOBALHI:
			if (keyCode == -6 || keyCode == Canvas.KEY_STAR) {
				
				// The state becomes HIGHSCORE before the fetch. The wait text is replaced by the
				// failure text as soon as fetchStrings returns, and drawScores() shows messages
				// only when globalScores is null, so the failure text appears only if the fetch
				// produced no array.
				messages = new String[] { "Please wait while ", "retrieving online scores..." };
				menuState = HIGHSCORE;
				String url = "http://www.examplegames.example/backend/highscore.asp?game=CheerleaderSquad&name_uni="
						+ CheerleaderSquad_N240_320.playerName + "&email=" + CheerleaderSquad_N240_320.playerEmail;
				globalScores = MediaUtils.fetchStrings(url, "~~");
				messages = new String[] { "Couldn't retrieve", "data from the server." };
			} else if (keyCode == -7 || keyCode == Canvas.KEY_POUND) {

				menuState = MAIN_ITEMS;

			}
			break;
		case TOPSCORE:
			if (keyCode == Canvas.FIRE) {
				menuState = MAIN_ITEMS;
			}
			break;
		case RESULTS:
			if (keyCode == Canvas.FIRE) {
				menuState = SUBMITSCORE;
			}
			break;
		case SELECTLEVEL:
			if (keyCode == Canvas.FIRE) {

				// A locked level ignores FIRE. For an unlocked one the total score is reset and
				// the game scene is set up with the one-based level before the switch to scene 2.
				if (CheerleaderSquad_N240_320.highestLevel >= levelIndex + 1) {
					GameScene.totalScore = 0;
					((GameScene) GameCanvas.scenes[2]).startLevel(levelIndex + 1);
					GameCanvas.changeScene(2);
				}

			} else if (keyCode == Canvas.DOWN) {

				// Caps the picker at levelIndex 14, which is level 15.
				if (levelIndex < 14) {
					levelIndex++;
				}

			} else if (keyCode == Canvas.UP) {

				if (levelIndex > 0) {
					levelIndex--;
				}

			}
			break;

		case INSTRUCTIONS:
			if (keyCode == Canvas.FIRE) {
				menuState = MAIN_ITEMS;

				scrollIndex = 0;
			} else if (keyCode == Canvas.UP) {
				if (scrollIndex > 0) {
					scrollIndex--;
				}
			} else if (keyCode == Canvas.DOWN) {
				if (scrollIndex < 1) {

					scrollIndex++;
				}
			}

			break;

		case STORY:
			// Any key skips the story and opens the level picker.
			menuState = SELECTLEVEL;
			break;
		case PICKCOUNTRY:
			switch (keyCode) {
			case Canvas.RIGHT:

				// Changing group resets the entry to 0, because groups differ in length. Keeping
				// entry 5 from the first group would go past the two-entry group that follows.
				pickCountryIndex = (pickCountryIndex >= countryNames.length - 1) ? 0 : pickCountryIndex + 1;
				pickItemIndex = 0;
				break;

			case Canvas.LEFT:
				pickCountryIndex = (pickCountryIndex <= 0) ? countryNames.length - 1 : pickCountryIndex - 1;
				pickItemIndex = 0;
				break;

			case Canvas.DOWN:
				// Up and down wrap inside the current group only.
				pickItemIndex = (pickItemIndex >= countryNames[pickCountryIndex].length - 1) ? 0 : pickItemIndex + 1;
				break;

			case Canvas.UP:
				pickItemIndex = (pickItemIndex <= 0) ? countryNames[pickCountryIndex].length - 1 : pickItemIndex - 1;
				break;

			case Canvas.FIRE:
				// Stores the chosen name and shows the score form. menuState stays PICKCOUNTRY, so
				// returning to this scene opens the picker again.
				CheerleaderSquad_N240_320.playerCountry = countryNames[pickCountryIndex][pickItemIndex];
				Display.getDisplay(game).setCurrent(GameCanvas.scoreForm);
				break;
			}

			break;

		}

	}

	/**
	 * One group for each initial letter from A to Z, 26 in all. Each group ends with "other", so
	 * every group has at least one entry, and two groups hold only "other".
	 */
	private static final String countryNames[][] = { { "Algeria", "Argentina", "Armenia", "Australia", "Austria",
			"Azerbaijan", "other" }, { "Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil",
			"Brunei", "Bulgaria", "other" }, { "Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba",
			"Cyprus", "Czech Republic", "other" }, { "Denmark", "other" },
			{ "Ecuador", "Egypt", "Estonia", "Ethiopia", "other" }, { "Finland", "France", "other" },
			{ "Germany", "Ghana", "Greece", "other" }, { "Hong Kong", "Hungary", "other" },
			{ "India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other" }, { "Jamaica", "Japan", "Jordan",
					"other" }, { "Kazakhstan", "Kenya", "Kuwait", "other" },
			{ "Latvia", "Lebanon", "Libya", "Lithuania", "other" }, { "Macao", "Macedonia", "Malaysia", "Mauritius",
					"Mexico", "Morocco", "other" }, { "Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria",
					"Norway", "other" }, { "Oman", "other" }, { "Pakistan", "Paraguay", "Peru", "Philippines",
							"Poland", "Portugal", "other" }, { "Qatar", "other" }, { "Romania", "Russia", "other" },

			{ "Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka",
					"Sweden", "Switzerland", "Syria", "other" },
			{ "Taiwan", "Tanzania", "Thailand", "Turkey", "other" },
			{ "Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "other" },
			{ "Venezuela", "Vietnam", "other" }, { "other" }, { "other" }, { "Yemen", "other" },
			{ "Zambia", "Zimbabwe", "other" } };

	/**
	 * True from load() until unload().
	 */
	public final boolean isRunning() {
		return running;
	}

	private void selectItem(int selectedObjectIndex) {
		switch (selectedObjectIndex) {
		case 0:
			storyOffset = 0;
			menuState = STORY;
			break;

		case 1:
			menuState = INSTRUCTIONS;
			break;

		case 2:
			// The assignment flips soundOn and then tests its new value. The label names the
			// action the next press takes, so turning sound on sets it to "Sound OFF".
			if(GameScene.soundOn = !GameScene.soundOn){
				buttons[2].setText("Sound OFF");
				menuLabels[2] = "Sound OFF";
				// No player exists after unload(), so one is created here. start() is then called
				// only if the player reached PREFETCHED.
				if(GameCanvas.music == null){
					 GameCanvas.music = MediaUtils.playMedia("/sound/intro.mid",GameCanvas.music);	
					 GameCanvas.music.setLoopCount(-1);
				}
				if(GameCanvas.music.getState() == Player.PREFETCHED)	
				
						try {
							GameCanvas.music.start();
						} catch (MediaException e) {
							e.printStackTrace();
						}
			}else{				
				buttons[2].setText("Sound ON");				
				menuLabels[2] = "Sound ON";
				if(GameCanvas.music != null){
					// Only a player that is playing is stopped; a null or idle player is left
					// alone.
					if(GameCanvas.music.getState() == Player.STARTED)
						try {
							GameCanvas.music.stop();
						} catch (MediaException e) {
							e.printStackTrace();
						}
				}
			}
			break;

		case 3:
			menuState = TOPSCORE;
			break;
			
		case 4:
			menuState = GLOBALHI;
			break;

		case 5:
			menuState = ABOUT;
			break;

		case 6:
			// Continue returns to the game scene, which is scene 2 in GameCanvas.scenes.
			GameCanvas.changeScene(2);
			break;
			
		case 7:
			// Main Menu from the pause list: the static finished flag is set and paused cleared
			// before wake() is called on the game scene's board, and this scene shows the main
			// list.
			Level l = ((GameScene) GameCanvas.scenes[2]).board;

			Level.finished = true;
			Level.paused = false;
			l.wake();

			menuState = MAIN_ITEMS;
			break;

		case 8:
			try {
				// Exit destroys the MIDlet unconditionally; a MIDletStateChangeException is only
				// printed.
				game.destroyApp(true);
			} catch (MIDletStateChangeException e) {
				e.printStackTrace();
			}
			break;

		}
	}

	/**
	 * Shared by the high-score and instruction screens, and reset to 0 whenever either is left
	 * with FIRE.
	 */
	private int scrollIndex = 0;

	// a title over a button that shows the current choice
	private void drawChoice(Graphics g, String title, String choice) {
		// The title uses frame 0 and the choice frame 1, both centred on x 120. The choice is
		// centred vertically on the button at y 160.
		textFont.setFrame(0);
		textFont.drawString(g, title, 120, 100,
				Graphics.HCENTER | Graphics.TOP);
		g.drawImage(buttonImage, 120, 160,
				Graphics.HCENTER | Graphics.VCENTER);

		textFont.setFrame(1);
		textFont.drawString(g, choice, 120, 160,
				Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * Starts with frame 1, so the message lines below draw in that frame.
	 */
	private void drawScores(Graphics g) {
		textFont.setFrame(1);
		if (globalScores != null) {
			g.setColor(0xffffff);
			g.fillRect( 50, 120, 140, 95);
			g.setColor(0x000000);
			g.fillRect( 52, 120+2, 136, 95-4);
			g.setColor(0xffffff);
			textFont.setFrame(2);
			for (int i = 0; i < 5; i++) {		
				
				// Guards against arrays shorter than scrollIndex + 5 and against null entries.
				// Dividers are still drawn for empty rows.
				if (scrollIndex + i < globalScores.length && globalScores[scrollIndex + i] != null) {
					textFont.drawString(g, globalScores[scrollIndex + i] , 120, 140 + i * 15, Graphics.HCENTER | Graphics.TOP);
				}
				
				g.drawLine(54, 140 - 4 + i * 15, 185,	140 - 4 + i * 15);				
			}

			textFont.drawString(g, "Name", 102,127, Graphics.HCENTER| Graphics.TOP);
			textFont.drawString(g, "Score", 155,127, Graphics.HCENTER | Graphics.TOP);
			textFont.drawString(g, "No", 67, 127, Graphics.HCENTER | Graphics.TOP);
			textFont.setFrame(0);
			textFont.drawString(g, "Global Scorecard", 120, 100, Graphics.HCENTER | Graphics.TOP);

		} else {
			// messages is set only by the GLOBALHI handler, which runs before this screen is
			// reached.
			for (int i = 0; i < messages.length; i++) {
				textFont.drawString(g, messages[i], 120, 140 + i * 15, Graphics.HCENTER | Graphics.TOP);
			}

		}
	}

	/**
	 * Sets the state with no check. A value without a case shows only the background and ignores
	 * all keys.
	 */
	public void setMode(int mode) {
		menuState = mode;
	}

}
