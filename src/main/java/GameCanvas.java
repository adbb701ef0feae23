/*
 * Full-screen canvas running a scene-based game: the constructor builds the scenes, enters scene 1
 * and schedules a task every 40 ms. Each paint renders the current scene to an image, drawn
 * directly or through the transition over the previous scene's last frame; key presses go to the
 * current scene.
 */
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas {
	public static Player music;
	public static Scene[] scenes;
	public static ScoreSubmitForm scoreForm;

	private static int currentScene;
	private static ImageTransition transition = new ImageTransition();
	private static Image lastFrame = Image.createImage(240, 320);
	private Timer timer = new Timer();

	public GameCanvas(CheerleaderSquad_N240_320 game) {
		setFullScreenMode(true);
		// Slot 0 stays null and is currentScene's initial value, so the first changeScene skips
		// unloading.
		scenes = new Scene[] { null, new MenuScreen(game), new GameScene(), new EndScreen() };
		scoreForm = new ScoreSubmitForm(game);
		changeScene(1);
		timer.schedule(new RepaintTask(this), 0, 40);
	}

	public static void changeScene(int index) {
		if (scenes[currentScene] != null) {
			scenes[currentScene].unload();
		}
		currentScene = index;
		scenes[index].load();
		transition.randomizeEffect();
	}

	protected void paint(Graphics g) {
		Image frame = scenes[currentScene].render();
		if (transition.getStatus() == 2) {
			lastFrame = frame;
			g.drawImage(frame, 0, 0, Graphics.TOP | Graphics.LEFT);
		} else {
			// the new scene grows over the old scene's last frame
			g.drawImage(lastFrame, 0, 0, Graphics.TOP | Graphics.LEFT);
			transition.setImage(frame);
			transition.drawTransition(g);
		}
	}

	protected void keyPressed(int keyCode) {
		int action = getGameAction(keyCode);
		// A zero game action falls back to the raw key code.
		scenes[currentScene].keyPressed(action != 0 ? action : keyCode);
	}
}
