/**
 * Tracks a cell on a 5x5 grid plus the pixel offset of its last step, so a renderer can slide a
 * marker between cells. move saves the old pixel position, applies the step only if it stays on
 * the grid, subtracts the new pixel position to get the offset, and arms a four-tick countdown.
 */
public final class Cursor {
	private int column  ;
	private int row 	;
	private int deltaX	;
	private int deltaY	;
	private int moveTimer	; 
	
	public Cursor(int x, int y)
	{
		this.column = x;
		this.row = y;
	}
	
	public final void move(int dirX, int dirY)
	{
		this.deltaX = 136 + column * 33 - row * 36;
		this.deltaY = 85 + row * 26 + column * 10;
		if (((column + dirX < 5) & (column + dirX >= 0)) & ((row + dirY < 5) & (row + dirY  >= 0))) {		
			column += dirX;
			row += dirY; }
		// Example: stepping right from (0,0) gives deltaX = 136 - 169 = -33 and deltaY = 85 - 95 =
		// -10; a step off the grid leaves the cell unchanged, so both offsets end at zero.
		this.deltaX -= 136 + column * 33 - row * 36;
		this.deltaY -= 85 + row * 26 + column * 10;
		this.moveTimer = 4;
		
	}
	
	public final int[] getCell() {
		final int[] result = new int[2];
		
		result[0] = this.column;
		result[1] = this.row;
		
		return result;
	}

	public final int[] getOffset() {
		final int[] result = new int[2];
		
		result[0] = this.deltaX;
		result[1] = this.deltaY;
		
		return result;
	}
	
	public final int[] getPixelPos() {
		final int[] result = new int[2];
		
		result[0] = 136 + this.column * 33 - this.row * 36;
		result[1] = 85 + this.row * 26 + this.column * 10;
		
		return result;
	}
	
	/**
	 * Each non-zero call consumes one tick and returns what is left, so every caller shortens the
	 * slide.
	 */
	public final int 		  countdown() 	{ return this.moveTimer != 0 ? --this.moveTimer : this.moveTimer; }

}
