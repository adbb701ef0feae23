/*
 * Draws a line of text horizontally centred at x = 120 (240 >> 1, anchor 17 = HCENTER | TOP),
 * using the bitmap font if one is given and a small system font otherwise, and moves a flash
 * counter one step toward zero on each draw.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Banner
{
  private String text;
  private int flashTimer;
  
  public Banner(String text)
  {
    this.text = text;
  }
  
   public final void setText(String text)
  {
    this.text = text;
  }
  
  public final void draw(Graphics graphics, BitmapFont font, int x, int y, int anchor)
  {
    if (font != null) {
      font.drawString(graphics, text, 240 >> 1, y, 17);
    } else {
      graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      graphics.drawString(text, 240 >> 1, y, 17);
    }
    if (flashTimer > 0)
    {
      flashTimer -= 1;
    }
    else if (flashTimer < 0)
    {
      flashTimer += 1;
    }
  }
  
  public final void flash(boolean bright, int duration)
  {
    // A new flash starts only after the last one has counted out to zero, and its sign marks it as
    // bright.
    if (flashTimer == 0)
    {
    if (bright) {
        flashTimer = 4; 
      }
      else {
        flashTimer = -4;
      }
    }
  }
}
