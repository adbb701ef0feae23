/*
 * Loads a font resource made of a one-byte line height, 4-byte glyph records and a trailing PNG
 * sheet, and draws strings by blitting that sheet once per character through a narrowed clip. When
 * palettes are supplied, decodeImage rewrites the PNG's PLTE chunk and its CRC for each one,
 * giving one recoloured sheet per palette, and setFrame picks the sheet that drawGlyphs uses.
 * drawAligned turns the anchor into a top-left point with measureWidth before drawing.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
  extends BaseFont
{
  private Image[] glyphImages;
  private final int lineHeight;
  private final int[][] glyphMetrics;
  private int[][] palettes;
  private int frameIndex;
  
  private BitmapFont(String resourcePath, int[][] palettes)
  {
    InputStream resource;
    if ((resource = getClass().getResourceAsStream(resourcePath)) == null) {
      // the constructor declares no exceptions, so the checked exception is thrown unchecked
      throw BitmapFont.<RuntimeException>throwUnchecked(new IOException());
    }
    byte[] buffer;
    int bufferSize = 0;
    try
    {
      // The whole resource is read at once into a buffer sized from available(), and a failed call
      // leaves that size at zero.
      bufferSize = resource.available();
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
    buffer = new byte[bufferSize];
    try
    {
      resource.read(buffer);
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
    if (resource != null) {
      try
      {
        resource.close();
      }
      catch (IOException ex)
      {
        ex.printStackTrace();
      }
    }
    // Each record holds the char code, the x offset in the sheet, the advance width and the sheet
    // row, and the row is later multiplied by lineHeight to give the glyph's y offset.
    lineHeight = buffer[0];
    int offset = 1;
    glyphMetrics = new int[255][];
    
    // glyph metrics come in 4-byte records until the PNG signature starts
    while ((((buffer[offset] & 0xFF) != 137) || ((buffer[(offset + 1)] & 0xFF) != 80) || 
      ((buffer[(offset + 2)] & 0xFF) != 78) || ((buffer[(offset + 3)] & 0xFF) != 71)))
    {
      glyphMetrics[buffer[offset]] = new int[3];
      glyphMetrics[buffer[offset]][0] = (buffer[(offset + 1)] & 0xFF);
      glyphMetrics[buffer[offset]][1] = (buffer[(offset + 2)] & 0xFF);
      glyphMetrics[buffer[offset]][2] = (buffer[(offset + 3)] & 0xFF);
      offset += 4;
    }
    byte[] imageData = new byte[bufferSize - offset];
    System.arraycopy(buffer, offset, imageData, 0, bufferSize - offset);
    if (palettes != null)
    {
      glyphImages = new Image[palettes.length];
      this.palettes = palettes;
      // decodeImage patches imageData in place, so each pass starts from the palette written by
      // the pass before it.
      for (int i = 0; i < glyphImages.length; i++) {
        glyphImages[i] = decodeImage(imageData, palettes[i]);
      }
    }
    else
    {
      glyphImages = new Image[1];
      glyphImages[0] = Image.createImage(imageData, 0, imageData.length);
    }
  }
  
  public static BitmapFont load(String resourcePath, int[][] palettes) throws IOException
  {
    return new BitmapFont(resourcePath, palettes);
  }
  
  /**
   * Builds an image from the PNG with its PLTE entries replaced by palette, given as 0xRRGGBB
   * ints. If the entry counts differ, the IndexOutOfBoundsException is caught before anything is
   * written, and the data is used unchanged.
   */
  private static Image decodeImage(byte[] imageData, int[] palette)
  {
    int i = 0;
    int paletteLength = 0;
    try
    {
      // locate the PLTE chunk
      for (int j = 0; j < imageData.length; j++) {
        if ((imageData[j] == 80) && (imageData[(j + 1)] == 76) && (imageData[(j + 2)] == 84) && (imageData[(j + 3)] == 69))
        {
          i = j + 4;
          
          break;
        }
      }
      for (int j = 3; j >= 0; j--) {
        // The 4 bytes before the chunk type hold its big-endian data length: j = 3 puts
        // imageData[i - 8] in the top byte and j = 0 puts imageData[i - 5] in the lowest. A
        // 48-byte chunk means 16 entries.
        paletteLength |= (imageData[(i - 5 - j)] & 0xFF) << (j << 3);
      }
      if (paletteLength / 3 != palette.length) {
        throw new IndexOutOfBoundsException();
      }
      int[] inPalette = new int[palette.length];
      for (int j = 0; j < palette.length; j++) {
        inPalette[j] = ((imageData[(i + j * 3)] & 0xFF) << 16 | (imageData[(i + j * 3 + 1)] & 0xFF) << 8 | 
          (imageData[(i + j * 3 + 2)] & 0xFF));
      }
      // matches stays 1 only when every entry already has the wanted colour, and in that case
      // nothing is rewritten.
      int matches = 1;
      for (int k = 0; k < palette.length; k++) {
        matches &= (inPalette[k] == palette[k] ? 1 : 0);
      }
      if (matches == 0)
      {
        // write the new palette and recompute the chunk's CRC
        for (int k = 0; k < palette.length; k++)
        {
          imageData[(i + k * 3)] = ((byte)(palette[k] >> 16));
          imageData[(i + k * 3 + 1)] = ((byte)(palette[k] >> 8));
          imageData[(i + k * 3 + 2)] = ((byte)palette[k]);
        }
        // Crc32.table is filled once with the reflected CRC-32 table and then shared by later
        // calls.
        int crc = -1;
        if (Crc32.table == null) {
          Crc32.table = new int[256];
          for (int m = 0; m < 256; m++)
          {
            int s = m;
            for (int n = 0; n < 8; n++) {
              if ((s & 1) == 1) {
                s = 0xedb88320 ^ s >>> 1;
              } else {
                s >>>= 1;
              }
            }
            Crc32.table[m] = s;
          }
        }
        // The CRC covers the 4 type bytes plus the data, starting at i - 4, and it is stored
        // big-endian right after the data.
        for (int m = i - 4; m < i + paletteLength; m++) {
          crc = Crc32.table[((crc ^ imageData[m]) & 0xFF)] ^ crc >>> 8;
        }
        crc ^= 0xFFFFFFFF;
        imageData[(i + paletteLength)] = ((byte)(crc >>> 24));
        imageData[(i + paletteLength + 1)] = ((byte)(crc >> 16));
        imageData[(i + paletteLength + 2)] = ((byte)(crc >> 8));
        imageData[(i + paletteLength + 3)] = ((byte)crc);
      }
    }
    catch (IndexOutOfBoundsException ex) {}
    return Image.createImage(imageData, 0, imageData.length);
  }
  
  public final void setFrame(int index)
  {
    if ((index >= palettes.length) || (index < 0)) {
      throw new IndexOutOfBoundsException();
    }
    frameIndex = index;
  }
  
  public final void drawString(Graphics graphics, String text, int x, int y, int anchor)
  {
    drawAligned(graphics, text, x, y, anchor, 1);
  }
  
  /**
   * Exactly one of HCENTER (1), LEFT (4) or RIGHT (8) and exactly one of VCENTER (2), TOP (16) or
   * BOTTOM (32) must be set, otherwise an IllegalArgumentException is thrown. With anchor 17 and a
   * 50-pixel string, x moves left by 25 and y stays the same.
   */
  public final void drawAligned(Graphics graphics, String text, int x, int y, int anchor, int padding)
  {
    switch (anchor & 0x8 | anchor & 0x4 | anchor & 0x1)
    {
    default: 
      throw new IllegalArgumentException();
    case 1: 
    case 4: 
    case 8: 
      switch (anchor & 0x10 | anchor & 0x20 | anchor & 0x2)
      {
      case 2: 
      case 16: 
      case 32: 
        int width = measureWidth(text, padding);
        x += (anchor & 0x8) != 0 ? -width : (anchor & 0x1) != 0 ? 
        -(width >> 1) : 0;
        y += (anchor & 0x20) != 0 ? -lineHeight : (anchor & 0x2) != 0 ? 
        -(lineHeight >> 1) : 0;
        drawGlyphs(graphics, text, x, y, padding);
        break;
      default: 
        throw new IllegalArgumentException();
      }
      break;
    }
  }
  
  private void drawGlyphs(Graphics graphics, String text, int x, int y, int spacing)
  {
    int offsetX = 0;
    int[] clip = new int[4];
    clip[0] = graphics.getClipX();
    clip[1] = graphics.getClipY();
    clip[2] = graphics.getClipWidth();
    clip[3] = graphics.getClipHeight();
    for (int i = 0; i < text.length(); i++) {
      try
      {
        // intersect the original clip with the glyph's cell
        int glyphWidth = glyphMetrics[(text.charAt(i) & 0x7FFFFFFF)][1];
        int glyphX = x + offsetX;
        int[] clipPoints = new int[4];
        // The clip becomes the overlap of the saved clip with a cell glyphWidth wide and
        // lineHeight tall at (glyphX, y).
        clipPoints[0] = clip[0] > glyphX ? clip[0] : glyphX;
        clipPoints[1] = clip[1] > y ? clip[1] : y;
        clipPoints[2] = (clip[0] + clip[2] < glyphX + glyphWidth ? clip[0] + clip[2] : glyphX + glyphWidth) - clipPoints[0];
        clipPoints[3] = (clip[1] + clip[3] < y + lineHeight ? clip[1] + clip[3] : y + lineHeight) - clipPoints[1];
        graphics.setClip(clipPoints[0], clipPoints[1], clipPoints[2], clipPoints[3]);
        // The whole sheet is drawn shifted so that the glyph's x offset and row land at the pen
        // position, and the clip hides the rest.
        graphics.drawImage(glyphImages[frameIndex], x + offsetX - glyphMetrics[(text.charAt(i) & 0x7FFFFFFF)][0], 
        
          y - glyphMetrics[(text.charAt(i) & 0x7FFFFFFF)][2] * lineHeight, 20);
        offsetX += glyphMetrics[(text.charAt(i) & 0x7FFFFFFF)][1] + spacing;
      }
      catch (NullPointerException ex)
      {
        // A character with no record has a null entry, so the lookup throws before the pen
        // advances.
        System.out.println("'" + text.charAt(i) + "'" + "(" + i + ")" + " cannot be found in the font.");
      }
    }
    graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
  }
  
  private int measureWidth(String text, int spacing)
  {
    int width = 0;
    for (int i = 0; i < text.length(); i++) {
      try
      {
        width += glyphMetrics[(text.charAt(i) & 0x7FFFFFFF)][1] + spacing;
      }
      catch (NullPointerException ex)
      {
        System.out.println("'" + text.charAt(i) + "' cannot be found in the font.");
      }
    }
    // Each glyph adds its width plus spacing, and the trailing spacing is taken off again: widths
    // 5 and 6 with spacing 1 give 12, and an empty string gives -spacing.
    return width - spacing;
  }
  
  /**
   * Rethrows any Throwable without declaring it, because the cast to T is unchecked and erased.
   */
  private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
