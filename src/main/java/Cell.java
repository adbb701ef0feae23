/**
 * Holds a single on/off flag that starts off; toggle flips it and isLit reads it.
 */
public final class Cell
{
  private boolean lit = false;
  
  public final void toggle()
  {
    lit = (!lit);
  }
  
  public final boolean isLit()
  {
    return lit;
  }
}
