/*
 * Reveals an image over a run of frames by drawing it through clip rectangles that grow as a
 * progress counter falls from 16 to 0. randomizeEffect picks one of fifteen clip patterns and
 * resets the counter. setImage supplies the picture. Each drawTransition call paints one frame and
 * then steps the counter through advance. The frame drawn at progress 0 shows the whole image, and
 * its advance clears the image, which getStatus then reports as finished. drawTransition must only
 * be called while getStatus returns 1, since every effect dereferences the image.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageTransition {
	/**
	 * Frames left in the transition: 16 after randomizeEffect, down to 0; 16 - progress counts the
	 * sixteenths revealed so far.
	 */
	private int progress;
	private Random random = new Random();
	private Image image ;
	/**
	 * Index 0 to 14 choosing the clip pattern in drawTransition; any other value makes
	 * drawTransition do nothing.
	 */
	private int effect;
	private Vector pieces;
	
	/**
	 * Returns 1 while an image is set. With no image it returns 2 when progress is 0 (nothing
	 * started, or a transition finished and cleared) and 0 when a transition was randomized but no
	 * image supplied yet.
	 */
	public final int getStatus() {
		if (this.image == null) {
			if (this.progress != 0) {
				return 0; 
			} else { 
				return 2;
			}
		}
		return 1;
	}
	
	/**
	 * Multiplication binds before the shift, so W*(16-p)>>5 is W*(16-p)/32 rounded down. Cases 6,
	 * 7, 8, 12 and 13 advance and return themselves, and the others break to the shared advance at
	 * the end, so every case except default steps the counter once.
	 */
	public final void drawTransition(Graphics g) {
		int width;
		int height;
		int y1;
		int i;
		switch (this.effect) {
		  case 0: {
				// Two bars grow inward from the left and right edges, each half the width at
				// progress 0, so together they cover the image; e.g. width 240 at progress 12
				// gives 240*4>>5 = 30 pixels each side.
				width = this.image.getWidth() * (16 - this.progress) >> 5;
				g.setClip(0, 0, width, this.image.getHeight());
				g.drawImage(this.image, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.setClip(this.image.getWidth() - width, 0, width, this.image.getHeight());
				g.drawImage(this.image, 0, 0, Graphics.TOP | Graphics.LEFT);
				break;
		  }
		  case 1: {
				// One vertical strip centred on the image widens to the full width at progress 0.
				width = this.image.getWidth() * (16 - this.progress) >> 4;
				g.setClip((this.image.getWidth() >> 1) - (width >> 1), 0, width, this.image.getHeight());
				g.drawImage(this.image, 0, 0, Graphics.TOP | Graphics.LEFT);
				break;
		  }
		  case 2: {
				// Same as effect 0 but with bars from the top and bottom edges.
				height = this.image.getHeight() * (16 - this.progress) >> 5;
				g.setClip(0, 0, this.image.getWidth(), height);
				g.drawImage(this.image, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.setClip(0, this.image.getHeight() - height, this.image.getWidth(), height);
				g.drawImage(this.image, 0, 0, Graphics.TOP | Graphics.LEFT);
				break;
			}
			case 3: {
				// A centred horizontal strip widens to the full height.
				height = this.image.getHeight() * (16 - this.progress) >> 4;
				g.setClip(0, (this.image.getHeight() >> 1) - (height >> 1), this.image.getWidth(), height);
				g.drawImage(this.image, 0, 0, Graphics.TOP | Graphics.LEFT);
				break;
			}
			case 4: {
				// the same width-based size is used for both bars
				width = this.image.getWidth() * (16 - this.progress) >> 4;
				g.setClip((this.image.getWidth() >> 1) - (width >> 1), 0, width, this.image.getHeight());
				g.drawImage(this.image, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.setClip(0, (this.image.getHeight() >> 1) - (width >> 1), this.image.getWidth(), width);
				g.drawImage(this.image, 0, 0, Graphics.TOP | Graphics.LEFT);
				break;
			}
			case 5: {
				// Four rectangles grow from the corners, each reaching half the width and height
				// at progress 0.
				width = this.image.getWidth() * (16 - this.progress) >> 5;
				height = this.image.getHeight() * (16 - this.progress) >> 5;
				g.setClip(0, 0, width, height);
				g.drawImage(this.image, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.setClip(0, this.image.getHeight() - height, width, height);
				g.drawImage(this.image, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.setClip(this.image.getWidth() - width, 0, width, height);
				g.drawImage(this.image, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.setClip(this.image.getWidth() - width, this.image.getHeight() - height, width, height);
				g.drawImage(this.image, 0, 0, Graphics.TOP | Graphics.LEFT);
				break;
			}
			case 6: {
				width = this.image.getWidth() * (16 - this.progress) >> 5;
				height = this.image.getHeight() * (16 - this.progress) >> 5;
				// Unlike the other sizes this shrinks with progress, so the sixteen column slices
				// get shorter while the four row bands grow.
				int stripHeight = this.image.getHeight() * this.progress >> 5;

				// Four horizontal bands, each ending at a quarter boundary of the height and
				// growing upward from it.
				for (i = 1; i < 5; ++i) {
					g.setClip(0, (this.image.getHeight() * i >> 2) - height, this.image.getWidth(), height);
					g.drawImage(this.image, 0, 0, Graphics.TOP | Graphics.LEFT);
				}

				for (i = 0; i < 16; ++i) {
					// Cell i maps to column i>>2 and row i&3 of a 4x4 grid; each slice hugs the
					// right edge of its column.
					g.setClip((this.image.getWidth() * ((i >> 2) + 1) >> 2) - width, (i & 3) * (this.image.getHeight() >> 2), width, stripHeight);
					g.drawImage(this.image, 0, 0, Graphics.TOP | Graphics.LEFT);
				}

				this.advance();
				return;
			}
			case 7: {
				// Shifting by 6 makes each cell reach a quarter of the width and height at
				// progress 0, filling its 4x4 grid cell from the cell's top-left corner.
				width = this.image.getWidth() * (16 - this.progress) >> 6;
				height = this.image.getHeight() * (16 - this.progress) >> 6;

				for (i = 0; i < 16; ++i) {
					g.setClip(this.image.getWidth() * (i >> 2) >> 2, this.image.getHeight() * (i & 3) >> 2, width, height);
					g.drawImage(this.image, 0, 0, Graphics.TOP | Graphics.LEFT);
				}

				this.advance();
				return;
			}
			case 8: {
				// Vertical offset of a diagonal band, positive while progress is 8 or more and
				// negative below; e.g. height 320 at progress 10 gives 2*40 = 80.
				int movement = (this.progress - 8) * (this.image.getHeight() >> 3);
				if (this.progress >= 8) {
					// Draws one-pixel columns, each H/8 tall and one pixel lower than the previous
					// one, stopping once a column would start below the image.
					for (i = 0; i <= this.image.getWidth() && movement + i < this.image.getHeight(); ++i) {
						g.setClip(i, movement + i, 1, this.image.getHeight() >> 3);
						g.drawImage(this.image, 0, 0, Graphics.TOP | Graphics.LEFT);
					}
				} else {
					// With a negative offset the walk starts from the right edge and stops once a
					// column would end above the image top.
					for (i = this.image.getWidth(); i >= 0 && movement + i > -(this.image.getHeight() >> 3); --i) {
						g.setClip(i, movement + i, 1, this.image.getHeight() >> 3);
						g.drawImage(this.image, 0, 0, Graphics.TOP | Graphics.LEFT);
					}
				}

				this.advance();
				return;
			}
			case 9: {
				// Four bars grow from all four edges. The size is H>>5 times the step count, so
				// rounding happens once per step: height 100 gives 3 per step and 48 pixels per
				// bar at progress 0.
				g.setClip(0, 0, this.image.getWidth(), (this.image.getHeight() >> 5) * (16 - this.progress));
				g.drawImage(this.image, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.setClip(0, this.image.getHeight() - (this.image.getHeight() >> 5) * (16 - this.progress), this.image.getWidth(), (this.image.getHeight() >> 5) * (16 - this.progress));
				g.drawImage(this.image, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.setClip(0, 0, (this.image.getWidth() >> 5) * (16 - this.progress), this.image.getHeight());
				g.drawImage(this.image, 0, 0, Graphics.TOP | Graphics.LEFT);
				g.setClip(this.image.getWidth() - (this.image.getWidth() >> 5) * (16 - this.progress), 0, (this.image.getWidth() >> 5) * (16 - this.progress), this.image.getHeight());
				g.drawImage(this.image, 0, 0, Graphics.TOP | Graphics.LEFT);
				break;
			}
			case 10: {
				g.setClip(0, 0, this.image.getWidth(), this.image.getHeight() >> 1);
				// The top half slides in from the right: its left edge starts at the image width
				// and reaches 0 at progress 0.
				g.drawImage(this.image, this.image.getWidth() - ((16 - this.progress) * this.image.getWidth() >> 4), 0, Graphics.TOP | Graphics.LEFT);
				g.setClip(0, this.image.getHeight() >> 1, this.image.getWidth(), this.image.getHeight() >> 1);
				// The bottom half is anchored by its right edge, which moves from 0 to the full
				// width, so it slides in from the left.
				g.drawImage(this.image, (16 - this.progress) * this.image.getWidth() >> 4, 0, Graphics.TOP | Graphics.RIGHT);
				break;
			}
			case 11: {
				g.setClip(0, 0, this.image.getWidth(), this.image.getHeight() / 3);
				g.drawImage(this.image, this.image.getWidth() - ((16 - this.progress) * this.image.getWidth() >> 4), 0, Graphics.TOP | Graphics.LEFT);
				// The middle band takes H minus twice H/3, so the rounding remainder goes to it;
				// e.g. height 320 gives bands of 106, 108 and 106.
				g.setClip(0, this.image.getHeight() / 3, this.image.getWidth(), this.image.getHeight() - (this.image.getHeight() / 3 << 1));
				g.drawImage(this.image, (16 - this.progress) * this.image.getWidth() >> 4, 0, Graphics.TOP | Graphics.RIGHT);
				g.setClip(0, this.image.getHeight() - this.image.getHeight() / 3, this.image.getWidth(), this.image.getHeight() / 3);
				g.drawImage(this.image, this.image.getWidth() - ((16 - this.progress) * this.image.getWidth() >> 4), 0, Graphics.TOP | Graphics.LEFT);
				break;
			}
			case 12: {
				width = this.image.getWidth() >> 4;
				height = this.image.getHeight() >> 4;
				// Sixteen distinct values from 0 to 255, reshuffled every frame. Each names a cell
				// of a 16x16 grid by column v>>4 and row v&15.
				int[] order = new int[16];
				MediaUtils.shuffleRange(order,256);

				for (i = 0; i < order.length; ++i) {
					g.setClip((order[i] >> 4) * width, (order[i] & 15) * height, width, height);
					g.drawImage(this.image, 0, 0, Graphics.TOP | Graphics.LEFT);
				}

				this.advance();
				return;
			}
			case 13: {
				// Eight blinds, each ending at an eighth boundary and growing upward to H/8 at
				// progress 0.
				y1= this.image.getHeight() * (16 - this.progress) >> 7;
				for (i = 1; i < 9; ++i) {
					g.setClip(0, this.image.getHeight() * i / 8 - y1, this.image.getWidth(), y1);
					g.drawImage(this.image, 0, 0, Graphics.TOP | Graphics.LEFT);
				}

				this.advance();
				return;
			}
			case 14: {
				// Vertical counterpart of effect 13, with blinds growing leftward from each eighth
				// of the width.
				width= this.image.getWidth() * (16 - this.progress) >> 7;
				for (i = 1; i < 9; ++i) {
					g.setClip(this.image.getWidth() * i / 8 - width, 0, width, this.image.getHeight());
					g.drawImage(this.image, 0, 0, Graphics.TOP | Graphics.LEFT);
				}
				break;
		  }
			default:
				return;
		}

		this.advance();
	}

	public final void randomizeEffect() {
		// Masking the sign bit keeps the remainder in 0 to 14, since % keeps a negative dividend's
		// sign.
		this.effect = (this.random.nextInt() & 0x7fffffff) % 15;
		this.progress = 16;
	}

	public final void setImage(Image image) {
		this.image = image;
	}

	/**
	 * Counts down to 0. A call at 0 drops the image and pieces instead, ending the transition, so
	 * a run started at 16 paints 17 frames.
	 */
	private void advance() {
		if (this.progress > 0) {
			--this.progress;
		} else {
			this.pieces = null;
			this.image = null;
		}
	}

}
