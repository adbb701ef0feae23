/*
 * Scene contract: load and unload resources, render each frame as an Image, take key codes, switch
 * modes.
 */
import javax.microedition.lcdui.Image;

public interface Scene {
	void load();
	void unload();
	
	Image render();
	void keyPressed(int keyCode);
	
	boolean isRunning();
	
	void setMode(int mode);
}
