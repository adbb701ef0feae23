/*
 * Holds one 5x5 board. loadLevel reads it from a map resource, and handleKey moves the cursor
 * between occupied cells and, on FIRE, toggles the cursor's cell and its orthogonal neighbours
 * through flipNeighbours. The static finished and paused flags are shared with run, a 40 ms
 * polling loop that resets lastTick whenever more than 100 ms have passed. Each flip raises score
 * by one and lowers timeLeft by one.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.MediaException;

public final class Level
  implements Runnable
{
  public static boolean finished;
  public static boolean paused;
  private int movesLeft;
  private int moveCount;
  private int level;
  private static long lastTick;
  public int timeLeft;
  public int score;
  private Cell[][] grid;
  private Cursor player;
  
  public final void run()
  {
    try
    {
      lastTick = System.currentTimeMillis();
      // The loop ends only when another thread sets finished, or when a NullPointerException
      // escapes from inside it.
      while (!finished)
      {
        try
        {
          Thread.sleep(40L);
        }
        catch (InterruptedException ex)
        {
          ex.printStackTrace();
        }
        if (System.currentTimeMillis() - lastTick > 100L) 
        {
          lastTick = System.currentTimeMillis();
        }
      }
    }
    catch (NullPointerException ex)
    {
      ex.printStackTrace();
    }
  }
  
  public final void wake()
  {
    synchronized (this)
    {
      notify();
    }
  }
  
  public final void handleKey(int key)
  {
    if (!paused) {
      switch (key)
      {
      case Canvas.UP: 
        // Scans up to four cells upward and lands on the first occupied one: from row 3, with row
        // 2 empty and row 1 occupied, moveUp becomes 2. Leaving the grid before finding a cell
        // sets it to 0, and the cursor stays.
        int moveUp = 1;
        for (int i = 1; i < 5; i++)
        {
          try
          {
            if (grid[player.getCell()[0]][(player.getCell()[1] - i)] != null) {
              break;
            }
          }
          catch (ArrayIndexOutOfBoundsException ex)
          {
            ex.printStackTrace();
            moveUp = 0;
            break;
          }
          moveUp = i + 1;
        }
        if (moveUp != 0) {
          player.move(0, -moveUp);
        }
        break;
      case Canvas.DOWN: 
        // DOWN, RIGHT and LEFT repeat the same scan along their own axis, where x is getCell()[0]
        // and y is getCell()[1].
        int moveDown = 1;
        for (int i = 1; i < 5; i++)
        {
          try
          {
            if (grid[player.getCell()[0]][(player.getCell()[1] + i)] != null) {
              break;
            }
          }
          catch (ArrayIndexOutOfBoundsException ex)
          {
            ex.printStackTrace();
            moveDown = 0;
            break;
          }
          moveDown = i + 1;
        }
        if (moveDown != 0) {
          player.move(0, moveDown);
        }
        break;
      case Canvas.RIGHT: 
        int moveRight = 1;
        for (int i = 1; i < 5; i++)
        {
          try
          {
            if (grid[(player.getCell()[0] + i)][player.getCell()[1]] != null) {
              break;
            }
          }
          catch (ArrayIndexOutOfBoundsException ex)
          {
            ex.printStackTrace();
            moveRight = 0;
            break;
          }
          moveRight = i + 1;
        }
        if (moveRight != 0) {
          player.move(moveRight, 0);
        }
        break;
      case Canvas.LEFT: 
        int moveLeft = 1;
        for (int i = 1; i < 5; i++)
        {
          try
          {
            if (grid[(player.getCell()[0] - i)][player.getCell()[1]] != null) {
              break;
            }
          }
          catch (ArrayIndexOutOfBoundsException ex)
          {
            ex.printStackTrace();
            moveLeft = 0;
            break;
          }
          moveLeft = i + 1;
        }
        if (moveLeft != 0) {
          player.move(-moveLeft, 0);
        }
        break;
      case Canvas.FIRE: 
        // movesLeft drops by one on each press, and scene 3 opens only when it lands exactly on
        // zero; any other press counts a move and flips.
        movesLeft -= 1;
        if (movesLeft == 0) {
          GameCanvas.changeScene(3);
        } else {
          moveCount += 1;
          flipNeighbours();
        }
        break;
      }
    }
  }
  
  public final void loadLevel(int levelNumber)
  {
    lastTick = System.currentTimeMillis();
    finished = false;
    paused = false;
    timeLeft = 100;
    score = 0;
    level = levelNumber;

    boolean hasPlayer = false;
    grid = new Cell[5][5];
    // The level number is appended to the name, so level 3 reads /maps/map3.
    InputStream levelStream = getClass().getResourceAsStream("/maps/map" + levelNumber);
    try
    {
      // Cells are read row by row (y outer, x inner) into grid[x][y]. A 1 creates a Cell, and
      // every other digit leaves the slot null.
      for (int y = 0; y < 5; y++) {
        for (int x = 0; x < 5; x++)
        {
          int newValue, value;
          // skip characters until a digit 0-7 is read
          for (newValue = -1; (newValue < 0) || (newValue > 7); newValue = value - 48) {
            if ((value = levelStream.read()) == -1) {
              return;
            }
          }
          if (newValue == 1)
          {
            grid[x][y] = new Cell();
            // The first 1 in reading order becomes the cursor's start, so the cursor begins on a
            // Cell.
            if (!hasPlayer)
            {
              player = new Cursor(x, y);
              hasPlayer = true;
            }
          }
        }
      }
      if (levelStream != null) {
        levelStream.close();
      }
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
  }
  
  public final Cursor getPlayer()
  {
    return player;
  }
  
  public final Cell[][] getGrid()
  {
    return grid;
  }
  
  private void flipNeighbours()
  {
    if (GameScene.soundOn) {
      try
      {
        GameCanvas.music.start();
      }
      catch (MediaException ex)
      {
        ex.printStackTrace();
      }
    }
    score += 1;
    timeLeft -= 1;
    // The cursor's own cell is toggled with no null check, so the cursor must sit on a Cell. Each
    // neighbour is toggled only if present, and one past the grid edge throws an index exception
    // that is skipped.
    grid[player.getCell()[0]][player.getCell()[1]].toggle();
    try
    {
      if (grid[(player.getCell()[0] + 1)][player.getCell()[1]] != null) {
        grid[(player.getCell()[0] + 1)][player.getCell()[1]].toggle();
      }
    }
    catch (ArrayIndexOutOfBoundsException ex) {}
    try
    {
      if (grid[(player.getCell()[0] - 1)][player.getCell()[1]] != null) {
        grid[(player.getCell()[0] - 1)][player.getCell()[1]].toggle();
      }
    }
    catch (ArrayIndexOutOfBoundsException ex) {}
    try
    {
      if (grid[player.getCell()[0]][(player.getCell()[1] + 1)] != null) {
        grid[player.getCell()[0]][(player.getCell()[1] + 1)].toggle();
      }
    }
    catch (ArrayIndexOutOfBoundsException ex) {}
    try
    {
      if (grid[player.getCell()[0]][(player.getCell()[1] - 1)] != null) {
        grid[player.getCell()[0]][(player.getCell()[1] - 1)].toggle();
      }
    }
    catch (ArrayIndexOutOfBoundsException ex) {}
  }
  
 
  public final int getLevel()
  {
    return level;
  }
}
