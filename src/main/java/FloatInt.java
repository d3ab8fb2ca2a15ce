/**
 * A number with a fraction, held in an int (CLDC 1.0 has no float): the value times SCALE.
 */
class FloatInt {
	static final int SCALE = 1000;

	int value;
	/**
	 * The fraction of a pixel that step has not handed out yet, times SCALE.
	 */
	int carry;

	/**
	 * The value m * 10^e: FloatInt(7, -1) is 0.7.
	 */
	FloatInt(int m, int e){
		set(m, e);
	}

	final void set(int m, int e){
		// The loops shift by powers of ten after scaling, with integer division: FloatInt(7, -1)
		// is 7000 / 10 = 700.
		value = m * SCALE;
		for(; e < 0; e++) value /= 10;
		for(; e > 0; e--) value *= 10;
	}

	final void add(FloatInt d){
		value += d.value;
	}

	/**
	 * The size of the value grows by d and its sign is kept: -1.0 adjusted by 0.3 is -1.3.
	 */
	final void adjust(FloatInt d){
		if (value < 0){
			value -= d.value;
		}else{
			value += d.value;
		}
	}

	/**
	 * Reverses the direction.
	 */
	final void turn(){
		value = -value;
	}

	/**
	 * The whole pixels to move this frame. The fraction left over is carried to the next frame,
	 * so a value of 0.5 moves one pixel every second frame.
	 */
	final int step(){
		carry += value;
		// Division rounds toward zero, so a negative carry waits for a whole pixel too: -0.5 gives
		// 0, -1, 0, -1.
		int whole = carry / SCALE;
		carry -= whole * SCALE;
		return whole;
	}
}
