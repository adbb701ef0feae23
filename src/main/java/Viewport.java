/*
 * Holds one image with its position and translates a Graphics so the view follows that image over
 * a target area on a 240x320 screen. setImage and setTargetSize must be called before applyCamera,
 * which reads the values they store. drawImage then draws the image at its own coordinates inside
 * the translated space. On each axis, a target smaller than the screen is centred, and a larger
 * one scrolls to centre the image but stops at either edge.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Viewport {
	private	Image	image		;
	private int imageX			;
	private	int imageY			;

	private int screenWidth  = 240	;
	private int screenHeight = 320	;
	private	int targetWidth			;
	private	int targetHeight		;
	
	private int imageWidth	 		;
	private	int imageHeight			;

	public Viewport(int width, int height) {
	}
	
	public final void setImage(Image image, int x, int y) {
		this.image	 	= image			;	
		this.imageX	 	= x				;	
		this.imageY 	= y				;	
		// The size is cached so applyCamera can work out the image centre.
		imageWidth 		= image.getWidth()		;
		imageHeight 	= image.getHeight()		;	
	}

	public final void setTargetSize(int width, int height) {
		 targetHeight	= height		;
		 targetWidth	= width			;
	}

	// keeps the image centred on screen while clamping the view to the target area
	public final void applyCamera(Graphics g) {
		int[] cameraOffset = new int[2]					;
		if (screenWidth == targetWidth) 				{
			cameraOffset[0] = 0							;
		}
		else if (screenWidth > targetWidth) 			{
			cameraOffset[0] = ((screenWidth - targetWidth)>>1);
		}
		else if (screenWidth < targetWidth)				{
			// Example with target 300 and screen 240: an image centre cx between 120 and 180 gives
			// offset 120 - cx (cx 150 gives -30), cx of 120 or less gives 0, and cx of 180 or more
			// gives -60, which puts the target's right edge at the screen edge.
			if (((imageX + (imageWidth>>1)) > (screenWidth>>1)) && ((targetWidth - (imageX + (imageWidth>>1))) > (screenWidth>>1)))	 {
				cameraOffset[0] = ( (screenWidth>>1) - (imageX + (imageWidth>>1)) ) ;
			}
			else if ( (imageX + (imageWidth>>1)) <= (screenWidth>>1) )	{
				cameraOffset[0] = 0 ;
			}

			else if ( (targetWidth - (imageX + (imageWidth>>1))) <= (screenWidth>>1) ) 	{
				cameraOffset[0] = (screenWidth - targetWidth)			;
			}
		}
		
		if (screenHeight == targetHeight) {
			cameraOffset[1] = 0					;
		}
		else if (screenHeight > targetHeight) {
			cameraOffset[1] = ((screenHeight - targetHeight)>>1)		;
		}
		
		else if (screenHeight < targetHeight) {
			if ( ((imageY + (imageHeight>>1)) > (screenHeight>>1)) && ((targetHeight - (imageY + (imageHeight>>1))) > (screenHeight>>1)) ) {
				cameraOffset[1] = ( (screenHeight>>1) - (imageY + (imageHeight>>1)) ) 	;
			}
			else if ( (imageY + (imageHeight>>1)) <= (screenHeight>>1) ) 	{
				cameraOffset[1] = 0								;												
			}
			else if ( (targetHeight - (imageY + (imageHeight>>1))) <= (screenHeight>>1) ) {
				cameraOffset[1] = (screenHeight - targetHeight)					;
			}
		}
		
		// Translations add up on the same Graphics, so this should be applied once per frame.
		g.translate(cameraOffset[0],cameraOffset[1])		;
	}
	
	public final void drawImage(Graphics g) {		
		// Anchor 20 is TOP|LEFT, in the already translated coordinates.
		g.drawImage(	image,	(this.imageX), (this.imageY) , 20);
	}
}
