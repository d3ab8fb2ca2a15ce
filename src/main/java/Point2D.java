/**
 * A point or a size on the 352x416 layout, held in shorts and built and set from ints.
 */
class Point2D {
	short x;
	short y;

	Point2D(int x, int y){
		set(x, y);
	}

	final void set(int x, int y){
		// The cast keeps the low 16 bits, so values past 32767 or below -32768 wrap.
		this.x = (short)x;
		this.y = (short)y;
	}
}
