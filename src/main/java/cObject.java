import javax.microedition.lcdui.Graphics;

/**
 * One moving piece of text in a game's play area. Each set* call names the box the item lives
 * and draws in (left, top, right, bottom), and the item is drawn clipped to it with cGame's own
 * text and sprite calls.
 */
class cObject{

	/**
	 * 1 while in play, 0 once removed.
	 */
	byte active;
	/**
	 * 0 moving (or, in the catch game, waiting to fall), 1 falling, 2 picked, 3 hit, 5 done.
	 */
	byte state;
	/**
	 * Frames since the last setState.
	 */
	int timer;
	String text;
	/**
	 * The fill behind a word of the word hunt.
	 */
	int color;
	/**
	 * The word hunt's group of the word, -1 for none.
	 */
	byte group;
	/**
	 * In the catch game 1 when the word belongs to the named group, else 0.
	 */
	byte correct;
	/**
	 * Left and top.
	 */
	Point2D position;
	/**
	 * Width and height.
	 */
	Point2D size;
	/**
	 * Pixels a frame: downward when positive.
	 */
	FloatInt velocity;

	/**
	 * kind chooses both the movement in update and the drawing in draw.
	 */
	private static final byte TEXT 		= 0;
	private static final byte FLOATING 	= 1;
	private static final byte TARGET 	= 2;
	private static final byte FALLING 	= 3;
	private static final byte SCROLL 	= 4;
	private static final byte WORD 		= 5;

	private byte kind;
	private byte fontSize;
	private byte lineGap;
	/**
	 * The top-left and bottom-right corners of the box.
	 */
	private Point2D min;
	private Point2D max;
	/**
	 * The sideways velocity of a drifting word.
	 */
	private FloatInt drift;
	/**
	 * How far down a word of the word hunt moves once it has passed the top.
	 */
	private int loop;

	/**
	 * Resets the item. Only state is read; the other arguments are always -1.
	 */
	final void init(byte id, byte state, int x, int y, int z, byte a, byte b, byte c){
		// New Point2D and FloatInt objects are made here, so no item shares them with an earlier
		// use.
		active 		= 1;
		this.state 	= state;
		timer 		= 0;
		text 		= null;
		color 		= 0xffffff;
		group 		= -1;
		// -1 while neither right nor wrong; only setFallingText sets 0 or 1.
		correct 	= -1;
		kind 		= TEXT;
		position 	= new Point2D(0, 0);
		size 		= new Point2D(0, 0);
		velocity 	= new FloatInt(0, 0);
	}

	private void setBox(String text, byte fontSize, int left, int top, int right, int bottom){
		this.text 		= text;
		this.fontSize 	= fontSize;
		min 			= new Point2D(left, top);
		max 			= new Point2D(right, bottom);
		// Width from the measured text, height from the font. The set* methods that need another
		// size overwrite it after this call.
		size.set(cGame.measureText(text, fontSize), cGame.fontSizeFor(fontSize));
	}

	/**
	 * A random speed of 0.5 to 2.0 pixels a frame, either way.
	 */
	private int randomSpeed(){
		// Tenths of a pixel, as set(..., -1) takes them: 5 is 0.5 and 20 is 2.0.
		int speed = 5 + cGame.randomInt(16);
		return (cGame.randomInt(2) == 0) ? -speed : speed;
	}

	/**
	 * Text wrapped to the box, centred and standing still.
	 */
	final void setText(String text, byte fontSize, byte align, int width, int left, int top, int right, int bottom){
		setBox(text, fontSize, left, top, right, bottom);
		kind 		= TEXT;
		lineGap 	= 1;
		// Measures only, with no Graphics, to learn the wrapped height before placing the text.
		int height 	= cGame.wrapText(false, null, text, 0, 0, right - left, fontSize, (byte)1, null, null, lineGap);
		size.set(right - left, height);
		// Centred vertically: a 40-high text in a 100-high box sits 30 below the top.
		position.set(left, top + ((bottom - top - height) / 2));
	}

	/**
	 * A word on a balloon (image 22) that rises from the bottom of the box at column x and comes
	 * back at the bottom once it has left the top.
	 */
	final void setFloatingText(String text, byte fontSize, byte align, int width, int left, int top, int right, int bottom, int x){
		setBox(text, fontSize, left, top, right, bottom);
		kind 		= FLOATING;
		// At least 38 wide, so contains covers the 38-pixel balloon that draw centres in it.
		size.set(Math.max(38, size.x), 57);
		position.set(x, bottom);
		// Negative, so the balloon rises; 10 tenths is 1.0 pixel a frame.
		velocity.set(-(cGame.randomInt(50) + 10), -1);
	}

	/**
	 * A word that drifts about the box from a random place and turns back at its edges.
	 */
	final void setTargetText(String text, byte fontSize, byte align, int width, int left, int top, int right, int bottom){
		setBox(text, fontSize, left, top, right, bottom);
		kind 		= TARGET;
		// Math.max(1, ...) keeps the random bound positive when the word is as wide or as tall as
		// the box.
		position.set(left + cGame.randomInt(Math.max(1, right - left - size.x)), top + cGame.randomInt(Math.max(1, bottom - top - size.y)));
		velocity.set(randomSpeed(), -1);
		drift 		= new FloatInt(randomSpeed(), -1);
	}

	/**
	 * A word that waits above the box until setState(1) and then falls at its velocity. previous
	 * is the item before it in the ring.
	 */
	final void setFallingText(byte previous, String text, byte fontSize, byte align, int width, int left, int top, int right, int bottom, boolean correct, int x){
		setBox(text, fontSize, left, top, right, bottom);
		kind 			= FALLING;
		this.correct 	= (byte)(correct ? 1 : 0);
		// Clamped into the box; the left edge wins when the word is wider than the box.
		if (x + size.x > right) x = right - size.x;
		if (x < left) x = left;
		// Starts wholly above the box, out of sight.
		position.set(x, top - size.y);
		// 1.5 pixels a frame, a value of 1500.
		velocity.set(15, -1);
	}

	/**
	 * A text block wrapped to width with lineGap pixels between lines. It rises from the bottom of
	 * the box at speed tenths of a pixel a frame and starts again once all of it has passed the
	 * top.
	 */
	final void setScrollText(String text, byte fontSize, byte align, int width, int left, int top, int right, int bottom, int lineGap, int speed){
		setBox(text, fontSize, left, top, right, bottom);
		kind 			= SCROLL;
		this.lineGap 	= (byte)lineGap;
		size.set(width, cGame.wrapText(false, null, text, 0, 0, width, fontSize, (byte)0, null, null, this.lineGap));
		// Centred across the box and started just under its bottom.
		position.set(left + ((right - left - width) / 2), bottom);
		velocity.set(-speed, -1);
	}

	/**
	 * A word of the word hunt, laid out at x, y below the box. All words rise at speed tenths of
	 * a pixel a frame, and a word that has passed the top moves down by total plus the box
	 * height, so the text loops.
	 */
	final void setWordText(String text, byte fontSize, byte align, int width, int left, int top, int right, int bottom, int x, int y, int speed, int total, int group){
		setBox(text, fontSize, left, top, right, bottom);
		kind 		= WORD;
		this.group 	= (byte)group;
		// With total 300 and a 200-high box, a word that leaves the top moves 500 down, below the
		// last word.
		loop 		= total + (bottom - top);
		position.set(x, y);
		velocity.set(-speed, -1);
	}

	/**
	 * Also restarts the timer.
	 */
	final void setState(byte state){
		this.state 	= state;
		timer 		= 0;
	}

	final void setColor(int color){
		this.color = color;
	}

	/**
	 * Whether the point lies in the box position..position + size, edges included.
	 */
	final boolean contains(Point2D point){
		return (point.x >= position.x) && (point.x <= position.x + size.x)
			&& (point.y >= position.y) && (point.y <= position.y + size.y);
	}

	/**
	 * One frame of movement and animation.
	 */
	final void update(){
		// Removed items neither move nor count their timer.
		if (active != 1) return;
		timer++;
		switch(kind){
			case FLOATING:
				if (state == 0){
					position.y += velocity.step();
					// Put back at the bottom only once it is wholly past the top.
					if (position.y + size.y < min.y) position.y = max.y;
				}else if ((state == 2) && (timer >= 6)){
					// The last column of image 22 has been shown.
					state 	= 5;
					active 	= 0;
				}
				break;
			case TARGET:
				if (state == 0){
					// Sideways the word uses drift and up-down it uses velocity, so each axis
					// turns on its own.
					position.set(bounce(position.x, size.x, min.x, max.x, drift), bounce(position.y, size.y, min.y, max.y, velocity));
				}else if ((state == 3) && (timer >= 8)){
					state 	= 5;
					active 	= 0;
				}
				break;
			case FALLING:
				if (state == 1){
					position.y += velocity.step();
					// Out of the bottom: back to waiting above the box, still in play.
					if (position.y > max.y){
						setState((byte)0);
						position.y = (short)(min.y - size.y);
					}
				}
				break;
			case SCROLL:
				position.y += velocity.step();
				if (position.y + size.y < min.y) position.y = max.y;
				break;
			case WORD:
				position.y += velocity.step();
				// Adding loop, rather than jumping to the bottom, keeps the words' spacing.
				if (position.y + size.y < min.y) position.y += loop;
				break;
		}
	}

	final void draw(Graphics g){
		if (active != 1) return;
		switch(kind){
			case TEXT:
				cGame.wrapText(true, g, text, position.x, position.y, size.x, fontSize, (byte)1, min, max, lineGap);
				break;
			case FLOATING:
				// Column 0 of image 22 is the balloon, the next columns pop it; the row is its colour.
				int column = (state == 2) ? 1 + (timer / 2) : 0;
				// The row comes from the text length mod 3, so a word keeps one colour while it
				// floats and pops.
				cGame.drawSprite(g, 22, position.x + ((size.x - 38) / 2), position.y, (column * 3) + (text.length() % 3), min, max, -1);
				// Centred across the balloon (align 1) and vertically in its height.
				cGame.drawTextScaled(g, text, position.x + (size.x / 2), position.y + ((size.y - cGame.fontSizeFor(fontSize)) / 2), fontSize, 1, min, max, -1);
				break;
			case TARGET:
				// A hit word is shown on red until it is done.
				cGame.drawTextScaled(g, text, position.x, position.y, fontSize, -1, min, max, (state == 3) ? 0xff0000 : -1);
				break;
			case FALLING:
				// A waiting word is not drawn, but contains still matches it.
				if (state == 1) cGame.drawTextScaled(g, text, position.x, position.y, fontSize, -1, min, max, -1);
				break;
			case SCROLL:
				cGame.wrapText(true, g, text, position.x, position.y, size.x, fontSize, (byte)0, min, max, lineGap);
				break;
			case WORD:
				// Words wholly outside the box are skipped.
				if ((position.y < max.y) && (position.y + size.y > min.y)){
					// The fill is clipped to the box here, since drawTextScaled fills bitmap text
					// unclipped.
					g.setClip(cGame.offsetX + min.x, cGame.offsetY + min.y, max.x - min.x, max.y - min.y);
					g.setColor(color);
					// offsetX and offsetY move the 352x416 layout onto the screen; item positions
					// are in layout pixels.
					g.fillRect(cGame.offsetX + position.x, cGame.offsetY + position.y, size.x, size.y);
					cGame.drawTextScaled(g, text, position.x, position.y, fontSize, -1, min, max, -1);
				}
				break;
		}
	}

	/**
	 * One frame of a drifting word along one axis: the place moves by speed and, past an edge of
	 * low..high, is put back inside and the speed turns.
	 */
	private static int bounce(int place, int length, int low, int high, FloatInt speed){
		place += speed.step();
		// Checked low, then high: a word longer than the box ends at high - length, turned twice.
		if (place < low){
			place = low;
			speed.turn();
		}
		if (place + length > high){
			place = high - length;
			speed.turn();
		}
		return place;
	}

	/**
	 * Drops the item's data before the array that holds it is dropped.
	 */
	final void release(){
		// An item still active and updated or drawn after this would reach the nulled fields.
		text 		= null;
		position 	= null;
		size 		= null;
		velocity 	= null;
		min 		= null;
		max 		= null;
		drift 		= null;
	}

	/**
	 * resetState's name for release.
	 */
	final void dispose(){
		release();
	}
}
