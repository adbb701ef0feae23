/*
 * Timer task that asks the given canvas for a repaint each time it runs.
 */
import java.util.TimerTask;

public final class RepaintTask
  extends TimerTask
{
  private GameCanvas canvas;
  
  public RepaintTask(GameCanvas canvas)
  {
    this.canvas = canvas;
  }
  
  public final void run()
  {
    canvas.repaint();
  }
}
