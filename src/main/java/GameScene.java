/*
 * Runs one puzzle level, with each render call drawing a fresh 240x320 frame and advancing a
 * four-state machine. A level opens in STATIC_SHOW with timer 103 while sprites fly in, shows the
 * level number for 15 ticks, then enters PLAY_STATE, where keys go to the Level board and a flag
 * follows the player cursor through the Viewport camera. When every occupied cell is lit it
 * switches to SOLVED_STATE, plays one animation cycle, flies the sprites out, saves progress and
 * hands over to the level-result scene. Timers and animation frames stand still while Level.paused
 * is set.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class GameScene implements Scene {
	private Viewport viewport ;
	public Level board = new Level();
	public static boolean soundOn;

	private Image	movesImage	;
	private Image	scoreImage	;
	private	Image	backgroundImage;
	private Image	flagImage;
	private Image stopImage;
	private Image standImage;
	private Image levelImage;
	// animations
	private Image[] poseImages;

	private	Image[] flashImages;
	private Image[] baseImages;
	
	// fonts
	private BitmapFont smallFont;
	private BitmapFont numFont;


	/**
	 * Each entry is a 1-based index into poseImages and frameOffsets, with values 1 to 9; each
	 * pose is listed twice, so it stays on screen for two frames.
	 */
	private static final int[] animFrames = {
		
		1, 1,
		6, 6,
		4, 4,
		2, 2,
		
		7, 7,
		2, 2,
		1, 1,
		2, 2,
		7, 7,
		
		2, 2,
		1, 1,
		2, 2,
		4, 4,
		8, 8,
		
		4, 4,
		9, 9,
		4, 4,
		8, 8,
		4, 4,
		
		9, 9,
		4, 4,
		1, 1,
		2, 2,
		3, 3,
		
		2, 2,
		1, 1,
		2, 2,
		3, 3,
		2, 2,
		
		1, 1,
		2, 2,
		7, 7,
		2, 2,
		1, 1,
		
		2, 2,
		4, 4,
		1, 1,
		4, 4,
		5, 5,
		5, 5,
		5, 5,
		5, 5
	};

	/**
	 * Per-pose x and y correction added to a cell's anchor point, indexed by the animFrames value
	 * minus one, so the differently sized pose images line up.
	 */
	private static final int[][] frameOffsets = {
		{5, -1}, {5, -10}, {7, -1}, {5, -1},
		{8, -1}, {2, -1}, {2, -1}, {7, -1},
		{7, -1}
	};

	/**
	 * Offsets for the three base images at (190,270), indexed the same way as baseImages.
	 */
	private static final int[][] girlOffsets = {
		{0, 3}, {1, 0}, {0, 0}
	};

	/**
	 * Counts down in the non-play states: 103 for the fly-in, 15 for the level number, MAX_TIMER
	 * for the fly-out.
	 */
	private int timer ;


	/**
	 * Adds up timeLeft over every solved level and persists across scene changes because it is
	 * static.
	 */
	public	static int totalScore		;
	// the state is one of the state constants below
	private int  state ;
	
	private boolean running;

	/**
	 * Screen and target heights match, while the 300-pixel target is wider than the 240-pixel
	 * screen, so applyCamera scrolls horizontally but never vertically.
	 */
	public GameScene() {
		viewport = new Viewport(240,320);  
		viewport.setTargetSize(300,320);
	}
	
	// =================================
	// game level
	

	public final void startLevel(final int level) {
		board.loadLevel(level);
		// The board runs on its own thread from here, while render reads its grid and counters
		// each frame.
		new Thread(board).start();
		
		state = 0;
		timer = 103;
	}
	


	// =================================
	// game/state display
	
	public final void load() {
		// The previous player is handed to playMedia and the result replaces the shared
		// GameCanvas.music.
		GameCanvas.music = MediaUtils.playMedia("/sound/flag.mid", GameCanvas.music);
		poseImages	= new Image[9];
		flashImages = new Image[4];
		baseImages 	= new Image[3];
		
		for (int i = 0; i < baseImages.length; i++) {
			baseImages[i] = MediaUtils.loadImage("/graphics/girl/b" + (i+1) + ".png");	
		}

		for (int i = 0; i < flashImages.length; i++) {
			flashImages[i] = MediaUtils.loadImage("/graphics/girl/r" + (i+1) + ".png");	
		}

		for (int i = 0; i < poseImages.length; i++) {
			poseImages[i] = MediaUtils.loadImage("/graphics/girl/" + (i+1) + ".png");	
		}
		movesImage 		 = MediaUtils.loadImage("/graphics/moves.png");
		scoreImage 		 = MediaUtils.loadImage("/graphics/score.png");
		backgroundImage  = MediaUtils.loadImage("/graphics/bg.png");
		flagImage		 = MediaUtils.loadImage("/graphics/flag.png");
		stopImage 		 = MediaUtils.loadImage("/graphics/girl/stop.png");
		standImage 		 = MediaUtils.loadImage("/graphics/girl/stand.png");
		levelImage		 = MediaUtils.loadImage("/graphics/level.png");
		try {
			numFont 	 = BitmapFont.load("/text/num.fnt", null);
			smallFont 	 = BitmapFont.load("/text/s_num.fnt", null);
		} catch (IOException e) {  }
		
		running 		 = true;
	}

	public final void unload() {			
		poseImages		 = null;
		flashImages		 = null;
		baseImages		 = null;
		movesImage		 = null;
		scoreImage		 = null;
		backgroundImage  = null;
		flagImage 		 = null;
		stopImage		 = null;
		standImage 		 = null;
		levelImage		 = null;
		numFont 		 = null;
		smallFont		 = null;
		try { 
			// The player is stopped only when started, then closed, and the shared reference is
			// cleared so the next scene begins without one.
			if (GameCanvas.music != null) {
				if (GameCanvas.music.getState() == Player.STARTED) {
					GameCanvas.music.stop();
				}
				GameCanvas.music.close();
				GameCanvas.music = null;
			}
		} catch (MediaException e) {
			e.printStackTrace();
		} 
		running			 = false;
	}
	
	
	private	int frameIndex	;

	public final Image render() {

		Image frame =  Image.createImage(240, 320);
		Graphics g = frame.getGraphics();
		// The camera translation is set before anything is drawn, so background, board and HUD all
		// share it; screen-fixed drawing below subtracts getTranslateX/Y to cancel it.
		if (state == PLAY_STATE) {
			// countdown is called twice per frame here, so a move that arms 4 ticks renders with
			// steps 2 and then 0 before settling; each step adds a quarter of the offset, e.g.
			// moving right from (0,0) gives -33>>2 = -9, so x = 169 - 18 - 4 = 147 before 165.
			if (board.getPlayer().countdown() == 0)
			viewport.setImage(flagImage, board.getPlayer().getPixelPos()[0] - 4, board.getPlayer().getPixelPos()[1] - 5);
			else {
			int steps = board.getPlayer().countdown();
			viewport.setImage(flagImage, board.getPlayer().getPixelPos()[0] + (board.getPlayer().getOffset()[0]>>2) * steps - 4,
										 board.getPlayer().getPixelPos()[1] + (board.getPlayer().getOffset()[1]>>2) * steps - 5);
			}
			viewport.applyCamera(g);
		}
		// Anchor 20 is TOP|LEFT.
		g.drawImage(backgroundImage, 0, 0, 20);
		if (state == STATIC_SHOW) {
			
			// The fly-in runs while timer is above 3; the last three ticks draw the resting stop
			// sprites instead.
			if (timer > 3) {
			for (int i = 0; i < 5; i++) {
				for (int j = 0; j < 5; j++) {
					if (board.getGrid()[i][j] != null) {				
						// timer % 4 cycles the four flash images on each tick, each with its own
						// small position correction.
						switch (timer % 4) {
						case 0:
							// At timer 103 the x shift (103-timer)<<1 is 0 and the y term
							// (83-82)<<1 is 2, so cell (0,0) starts at (347,-64), off screen; at
							// timer 4 it reaches (149,94), close to its resting point (142,98);
							// anchor 36 is BOTTOM|HCENTER.
							g.drawImage(flashImages[0], 344 + i*33 - j*36 - ((103 - timer)<<1) + 3, -66 + (((83 - (timer<<2)/5)<<1) + j*26) + i*10, 36);
							break;
						case 1:
							g.drawImage(flashImages[1], 344 + i*33 - j*36 - ((103 - timer)<<1), -66 + (((83 - (timer<<2)/5)<<1) + j*26) + (i*10) - 2, 36);
						
							break;
						case 2:
							g.drawImage(flashImages[2], 344 + i*33 - j*36 - ((103 - timer)<<1) + 2, -66 + ((((83 - (timer<<2)/5)<<1) + j*26) + i*10), 36);
						
							break;
						case 3:
							g.drawImage(flashImages[3], 344 + i*33 - j*36 - ((103 - timer)<<1) + 2, -66 + (((83 - (timer<<2)/5)<<1) + j*26) + i*10, 36);
						
							break;
						}
					}
				
				}
			
			}
		}
			else {
 				for (int i = 0; i < 5; i++) {
					for (int j = 0; j < 5; j++) {
						if (board.getGrid()[i][j] != null) {
							g.drawImage(stopImage, 138 + i*33 - j*36 + 4, 100 + j*26 + i*10 - 2, 36);
						}
							
					}
				}
			}
			g.drawImage(baseImages[0], 190 +  girlOffsets[0][0], 270 + girlOffsets[0][1], 20);
			tickTimer();		
			if (timer == 0) {
			// Starts a 15-tick display of the level number.
			timer = 15;
			state = LEVEL_NUMBER_SHOW;
			}
		}
 		else if (state == LEVEL_NUMBER_SHOW) {
				for (int i = 0; i < 5; i++) {
					for (int j = 0; j < 5; j++) {
						if (board.getGrid()[i][j] != null) {
							g.drawImage(stopImage, 138 + i*33 - j*36 + 4, 100 + j*26 + i*10 - 2, 36);
						}
							
					}
				}
			
			// The level image (anchor HCENTER|BOTTOM) sits directly above the number drawn at the
			// same point with TOP|HCENTER.
			g.drawImage(levelImage, 120, 155, 33);
			
			numFont.drawString(g, board.getLevel() + "", 120, 155, 17);
			
			g.drawImage(baseImages[0], 190 +  girlOffsets[0][0], 270 + girlOffsets[0][1], 20);
			tickTimer();		
			if (timer == 0) {
				// timer is still 0 when play begins; SOLVED_STATE relies on this to play its
				// animation first.
				state = PLAY_STATE;
				}
		} 
		
		
		else if (state == PLAY_STATE) {
			// Draws the flag at the position set earlier in this frame.
			viewport.drawImage(g);

			for (int i = 0; i < 5; i++) {
				for (int j = 0; j < 5; j++) {
					if (board.getGrid()[i][j] != null) {
						if (board.getGrid()[i][j].isLit()) {
							g.drawImage(poseImages[animFrames[frameIndex] - 1], 
										 138 + i*33 - j*36 + frameOffsets[animFrames[frameIndex] - 1][0], 
										 100 + j*26 + i*10 + frameOffsets[animFrames[frameIndex] - 1][1], 36);
						}
						else {
							g.drawImage(standImage, 138 + i*33 - j*36 + 9, 100 + j*26 + i*10 - 2, 36);
						}
					
					}
				}
			}
		
		
			advanceFrame();
		
			// Wrapping here keeps frameIndex a valid index into animFrames on the next call.
			if (frameIndex == animFrames.length) {
				frameIndex = 0;
				
			}
			
		
	 	// The base image changes every four frames and cycles through the three images.
	 	g.drawImage(baseImages[(frameIndex>>2)%3], 190 +  girlOffsets[(frameIndex>>2)%3][0], 270 + girlOffsets[(frameIndex>>2)%3][1], 20);
	
	
		// May switch to SOLVED_STATE and reset frameIndex, so the solved animation starts from its
		// first pose.
		checkAllSolved();
		
		
		}

	 	// leaving the level skips the score display
		drawHud: {
		if (state == SOLVED_STATE) {
			// timer is 0 on entry, so one full animation cycle plays first; when frameIndex wraps,
			// timer becomes MAX_TIMER and the fly-out branch below takes over.
			if (timer == 0) {
				for (int i = 0; i < 5; i++) {
					for (int j = 0; j < 5; j++) {
						if (board.getGrid()[i][j] != null) {
							if (board.getGrid()[i][j].isLit()) {
								g.drawImage(poseImages[animFrames[frameIndex] - 1], 
											 138 + i*33 - j*36 + frameOffsets[animFrames[frameIndex] - 1][0], 
											 100 + j*26 + i*10 + frameOffsets[animFrames[frameIndex] - 1][1], 36);
							}
							else {
								g.drawImage(standImage, 138 + i*33 - j*36 + 7, 100 + j*26 + i*10 - 2, 36);
							}
						
						}
					}
				}
			
			
				g.drawImage(baseImages[(frameIndex>>2)%3], 190 +  girlOffsets[(frameIndex>>2)%3][0], 270 + girlOffsets[(frameIndex>>2)%3][1], 20);
		
			
	
			
			advanceFrame();
		
			if (frameIndex == animFrames.length) {
				frameIndex = 0;
				timer = MAX_TIMER;
				
			}	
			
			}
			
			else {
			for (int i = 0; i < 5; i++) {
				for (int j = 0; j < 5; j++) {
					if (board.getGrid()[i][j] != null) {
						switch (timer % 4) {
						case 0:
							// At timer 70 both shifts are 0, so the sprites leave from their
							// resting points; each tick moves them 2.5 pixels left and 2 down,
							// reaching an x shift of 172 and y of 138 at timer 1.
							g.drawImage(flashImages[0], 138 + i*33 - j*36 - (((MAX_TIMER - timer) * 5)>>1) + 3, 100 + (((280 - (timer<<2))>>1) + j*26) + i*10, 36);
							break;
						case 1:
							g.drawImage(flashImages[1], 138 + i*33 - j*36 - (((MAX_TIMER - timer) * 5)>>1), 100 + (((280 - (timer<<2))>>1) + j*26) + (i*10) - 2, 36);
						
							break;
						case 2:
							g.drawImage(flashImages[2], 138 + i*33 - j*36 - (((MAX_TIMER - timer) * 5)>>1) + 2, 100 + (((280 - (timer<<2))>>1) + j*26) + i*10, 36);
						
							break;
						case 3:
							g.drawImage(flashImages[3], 138 + i*33 - j*36 - (((MAX_TIMER - timer) * 5)>>1) + 2, 100 + (((280 - (timer<<2))>>1) + j*26) + i*10, 36);
						
							break;
						}
					}
			
				}
		
			}
			g.drawImage(baseImages[0], 190 +  girlOffsets[0][0], 270 + girlOffsets[0][1], 20);
			tickTimer();		
			if (timer == 0) {
				// Progress is raised only when the finished level is the highest one unlocked; it
				// is written as a 4-byte big-endian int, the format SaveStore.readSavedInt reads.
				if (board.getLevel() + 1 > CheerleaderSquad_N240_320.highestLevel) {  
				CheerleaderSquad_N240_320.highestLevel++;
				try {
				    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
				    DataOutputStream      dataOut = new DataOutputStream(byteOut);
				   
					
					RecordStore rs = RecordStore.openRecordStore("_CheerleaderSquad", true);
					dataOut.writeInt(CheerleaderSquad_N240_320.highestLevel);
					byte[] data = byteOut.toByteArray();
					dataOut.close();
					byteOut.close();	
					// setRecord needs record 2 to exist already; any failure is printed and
					// ignored, with highestLevel still incremented in memory.
					rs.setRecord(2, data, 0, data.length);  /*Writes the data*/
					rs.closeRecordStore();
				}catch (RecordStoreNotOpenException e) {
					   e.printStackTrace();
					} catch (InvalidRecordIDException e) {
					   e.printStackTrace();
					} catch (RecordStoreFullException e) {
					   e.printStackTrace();
					} catch (IOException e) {
					   e.printStackTrace();
					} catch (RecordStoreException e) {
					   e.printStackTrace();
					}
				}
				
				// Levels below 15 report success; level 15 and above report the whole game
				// completed.
				if (board.getLevel() < 15)
				GameCanvas.scenes[LEVEL_SHOW].setMode(SUCCESS_MODE);
				else
				GameCanvas.scenes[LEVEL_SHOW].setMode(COMPLETED_MODE);
				totalScore += board.timeLeft;
				GameCanvas.changeScene(LEVEL_SHOW);
				break drawHud;
			}
		}
		}
		
		
		
		// Subtracting the translation pins the HUD to the screen corner whatever the camera
		// offset.
		g.drawImage(scoreImage, 3 - g.getTranslateX(), 3 - g.getTranslateY(), 20);
		smallFont.drawAligned(g,  board.timeLeft + "", 60 - g.getTranslateX(), 3 - g.getTranslateY(), 20, 0);
		g.drawImage(movesImage, 190 - g.getTranslateX(), 3 - g.getTranslateY(), 24);
		smallFont.drawAligned(g,  board.score + "", 237 - g.getTranslateX(), 3 - g.getTranslateY(), 24, 0);
		
		
		// Running out of time fails the level only in PLAY_STATE, so once the board is solved the
		// timer no longer matters.
		if (board.timeLeft == 0 && state == PLAY_STATE) {
			GameCanvas.scenes[LEVEL_SHOW].setMode(FAILED_MODE);
			GameCanvas.changeScene(LEVEL_SHOW);
		}	
		}
		
		
	
	
		// The pause banner is drawn last, on top of everything, and is pinned to the screen like
		// the HUD.
		if (Level.paused) {
			g.setColor(0, 0, 0);
			g.fillRect(5 - g.getTranslateX(), 160 - g.getTranslateY() - 20 , 240-10, 20);
			g.setColor(255, 255, 255);
			g.drawString("- PAUSE -", (240>>1) - g.getTranslateX(), 160 - g.getTranslateY() - 18, 17);
			
		}
		return frame;
	}
	
	public final boolean isRunning()
	{
		return running;
	}
	/**
	 * @return the board
	 */
	public final Level getBoard() {
		return board;
	}

	/**
	 * Pausing freezes the animation on its current pose.
	 */
	private void advanceFrame() {
		if (!Level.paused) {frameIndex++; }
	}
	
	private void tickTimer() {
		
		if (!Level.paused) { timer--; }
	}

	/**
	 * Empty cells are ignored and the scan stops at the first unlit occupied cell; a grid with no
	 * occupied cells counts as solved.
	 */
	private void checkAllSolved() {
		boolean solved = true;
		
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 5; j++) {
				if (board.getGrid()[i][j] != null) {
				solved &= board.getGrid()[i][j].isLit();
				if (!(solved)) {return;}
				}
			}
		}
		state = SOLVED_STATE;
		frameIndex = 0;
		
	}
	
	
	public final void keyPressed(int keyCode) {
		
		// Pauses the level and opens the MENU scene in mode 1; the other branch toggles pause
		// without leaving.
		if (keyCode == -6 || keyCode == Canvas.KEY_STAR) {
			Level.paused = true;
			GameCanvas.scenes[MENU].setMode(1);
			GameCanvas.changeScene(MENU);
		}
		
		else if (keyCode == -7 || keyCode == Canvas.KEY_POUND) {
			Level.paused = !Level.paused;
		}
		else {
			// Moves are accepted only in play once the cursor slide has finished; this countdown
			// call also uses up a tick.
			if (board.getPlayer().countdown() == 0 && state == PLAY_STATE) {
				this.board.handleKey(keyCode);
			}
		}
	}
	
	
	public final void setMode(int mode) {
		
	}
	
	
	/**
	 * Values of state; render moves through them in the order 0, 3, 1, 2.
	 */
	private static final int PLAY_STATE 				 = 1;
	private static final int SOLVED_STATE 	 = 2;
	private static final int STATIC_SHOW 				 = 0;
	private static final int LEVEL_NUMBER_SHOW   = 3;
	

	/**
	 * Length in ticks of the fly-out after a solved level.
	 */
	private static final int MAX_TIMER			 		 =  70 ;

	
	/**
	 * Indexes into GameCanvas.scenes.
	 */
	final static int LEVEL_SHOW							=  3;
	 
	final static int MENU							=  1;

	/**
	 * Modes passed to the level-result scene to choose its outcome.
	 */
	private static final int FAILED_MODE				 =  0;
	private static final int COMPLETED_MODE				 =  1;
	private static final int SUCCESS_MODE				 =  2;
}
