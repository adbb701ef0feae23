import java.util.TimerTask;

public final class RepaintTask
  extends TimerTask
{
  private GameCanvas game;
  
  public RepaintTask(GameCanvas game)
  {
    this.game = game;
  }
  
  public final void run()
  {
    game.repaint();
  }
}
