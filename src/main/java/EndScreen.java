/*
 * Shows the end screen for a lost game, a won game or a completed level, chosen by mode 0, 1 or 2
 * before load is called. load fetches the images, plays music for modes 0 and 2, and sets up a
 * 40-frame slide-in. Each render call draws one frame and steps slideOffset down, and keyPressed
 * ignores keys until slideOffset reaches zero. unload drops the images and stops and closes the
 * shared GameCanvas.music player.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class EndScreen
  implements Scene
{
  private Image background;
  private Image girlImage;
  private Image loseText;
  private Image wonText;
  private Image levelText;
  private Image continueText;
  private Image saveScoreText;
  private boolean active;
  private int slideOffset;
  private int mode;
  
  public final boolean isRunning()
  {
    return active;
  }
  
  public final Image render()
  {
    // A fresh 240x320 image is built for each frame. The view scrolls left by 2 * slideOffset
    // while the girl moves right by 8 * slideOffset, so at 40 she sits at 440 - 80 = 360, past the
    // right edge, and at 0 she is at the centre x = 120.
    Image image = Image.createImage(240, 320);
    Graphics graphics = image.getGraphics();
    graphics.translate(-(slideOffset << 1), 0);
    

    graphics.drawImage(background, 0, 0, 20);
    graphics.drawImage(background, background.getWidth(), 0, 20);

    graphics.drawImage(girlImage, 120 + (slideOffset << 3), 160, 3);
    

    if (mode == 2)
    {
      graphics.drawImage(levelText, (240 - girlImage.getWidth() >> 1) + 7 + (slideOffset << 3), 
      

							          (320 - girlImage.getHeight() >> 1) + 13, 20);
      
      if (slideOffset == 0)
      {
        // The two choices appear only after the slide ends, anchored bottom-left and bottom-right
        // at y = 300.
        graphics.drawImage(continueText, 3, 300, 36);
        graphics.drawImage(saveScoreText, 237, 300, 40);
      }
    }
    else
    {
      if (mode == 0)
      {
        graphics.drawImage(loseText, (240 - girlImage.getWidth() >> 1) + 6 + (slideOffset << 3), 
     

	         (320 - girlImage.getHeight() >> 1) + 13, 20);
      }
      else if (mode == 1)
      {
        graphics.drawImage(wonText, (240 - girlImage.getWidth() >> 1) + 20 + (slideOffset << 3), 
   

		  (320 - girlImage.getHeight() >> 1) + 11, 20);
      }
    }
    if (slideOffset > 0) {
      slideOffset -= 1;
    }
    return image;
  }
  
  public final void keyPressed(int key)
  {
    // FIRE leaves a lost or won screen for scene 1. On a completed level, star or -6 starts the
    // next level in scene 2, and pound or -7 goes to scene 1.
    if (slideOffset == 0) {
      if (key == Canvas.FIRE)
      {
        switch (mode)
        {
        case 2: 
          break;
        case 0: 
        case 1: 
          GameCanvas.scenes[1].setMode(107);
          GameCanvas.changeScene(1);
        }
      }
      else if ((key == Canvas.KEY_STAR) || (key == -6))
      {
        if (mode == 2)
        {
          ((GameScene)GameCanvas.scenes[2]).startLevel(((GameScene)GameCanvas.scenes[2]).getBoard().getLevel() + 1);
          GameCanvas.changeScene(2);
        }
      }
      else if (((key == Canvas.KEY_POUND) || (key == -7)) && 
        (mode == 2))
      {
        GameCanvas.scenes[1].setMode(107);
        GameCanvas.changeScene(1);
      }
    }
  }
  
  public final void load()
  {
    if (mode == 0) {
      GameCanvas.music = MediaUtils.playMedia("/sound/game_over_lose.mid", GameCanvas.music);
    } else if (mode == 2) {
      GameCanvas.music = MediaUtils.playMedia("/sound/level_up.mid", GameCanvas.music);
    }
    background = MediaUtils.loadImage("/graphics/go_bg.png");
    girlImage = MediaUtils.loadImage("/graphics/go_girl.png");
    loseText = MediaUtils.loadImage("/graphics/go_text.png");
    wonText = MediaUtils.loadImage("/graphics/won.png");
    levelText = MediaUtils.loadImage("/graphics/level_text.png");
    continueText = MediaUtils.loadImage("/graphics/continue.png");
    saveScoreText = MediaUtils.loadImage("/graphics/save_score.png");
    // Music starts only when sound is on and playMedia returned a player.
    slideOffset = 40;
    if ((GameScene.soundOn) && (GameCanvas.music != null)) {
      try
      {
        GameCanvas.music.start();
      }
      catch (MediaException ex)
      {
        ex.printStackTrace();
      }
    }
    active = true;
  }
  
  public final void unload()
  {
    background = null;
    girlImage = null;
    loseText = null;
    wonText = null;
    levelText = null;
    continueText = null;
    saveScoreText = null;
    try
    {
      // The player is stopped only while it is running, and it is closed either way.
      if (GameCanvas.music != null)
      {
        if (GameCanvas.music.getState() == Player.STARTED) {
          GameCanvas.music.stop();
        }
        GameCanvas.music.close();
        GameCanvas.music = null;
      }
    }
    catch (MediaException ex)
    {
      ex.printStackTrace();
    }
    active = false;
  }
  
  public final void setMode(int mode)
  {
    this.mode = mode;
  }
}
