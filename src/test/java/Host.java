import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import javax.microedition.rms.RecordStore;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Starts Englishtrainer in MicroEmulator's headless device, as the host starts it, with the
 * MIDlet's classes those of the test, and drives it with key presses. Each test class runs in a
 * JVM of its own, since the MIDlet keeps its state in statics.
 */
class Host {
	/**
	 * The codes of the keypad digits 2, 4, 5, 6 and 8, which the MIDlet reads as directions and
	 * fire.
	 */
	static final int UP = 50, LEFT = 52, FIRE = 53, RIGHT = 54, DOWN = 56;
	/**
	 * The soft key codes as this emulator sends them.
	 */
	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

	/**
	 * Frames the host has painted: the screens run in paint.
	 */
	static volatile int paints;

	/**
	 * The display as the host last painted it.
	 */
	static volatile MutableImage shown;

	/**
	 * Starts the MIDlet and answers the sound question with the preselected "no". Ends on the main
	 * menu.
	 */
	static void mainMenu(){
		// The system class loader gives the MIDlet the test's own classes, so tests read and set
		// cGame's statics directly.
		Headless.main(new String[]{"--resizableDevice", "352", "416", "--appclassloader", "system", "Englishtrainer"});
		try{
			// The display's context field is private, hence the reflection. The listener then sees
			// each painted frame.
			Field context = J2SEDeviceDisplay.class.getDeclaredField("context");
			context.setAccessible(true);
			((EmulatorContext)context.get(DeviceFactory.getDevice().getDeviceDisplay())).getDisplayComponent()
				.addDisplayRepaintListener(image -> {
					shown = image;
					// Written only on the paint side and read by the test thread; volatile makes
					// each write seen.
					paints++;
				});
		}catch(Exception e){
			throw new AssertionError(e);
		}
		// Eight frames give the sound question time to set up before FIRE.
		waitFor("the sound question", () -> cGame.screenState == 0 && cGame.frameCount >= 8);
		key(FIRE);
		onScreen(1);
	}

	static void waitFor(String what, BooleanSupplier condition){
		// Gives up after 20 seconds and fails, naming what it waited for.
		long end = System.currentTimeMillis() + 20000;
		while(!condition.getAsBoolean()){
			if (System.currentTimeMillis() > end) fail("waiting for " + what);
			try{
				Thread.sleep(5);
			}catch(InterruptedException e){
			}
		}
	}

	/**
	 * Waits for the screen and for its first frames, in which it sets itself up, to be drawn.
	 */
	static void onScreen(int screen){
		waitFor("screen " + screen, () -> cGame.screenState == screen && cGame.frameCount >= 3);
		frame();
	}

	/**
	 * Waits until the frame being painted, if any, and the next one are done.
	 */
	static void frame(){
		int painted = paints;
		// Two paints, since the one under way may have begun before the change being waited for.
		waitFor("a frame", () -> paints >= painted + 2);
	}

	/**
	 * Presses and releases a key, and waits for the screen to have read it.
	 */
	static void key(int code){
		cGame.instance.keyPressed(code);
		cGame.instance.keyReleased(code);
		// newestKeyIndex drops below 0 once the queued key has been taken.
		waitFor("key " + code + " to be read", () -> cGame.newestKeyIndex < 0);
		frame();
	}

	static void keys(int... codes){
		for(int code : codes) key(code);
	}

	/**
	 * Holds a key down for some frames, for the games that read the held key.
	 */
	static void hold(int code, int frames){
		cGame.instance.keyPressed(code);
		for(int i = 0; i < frames; i++) frame();
		cGame.instance.keyReleased(code);
		// Clears the held key, so it is not read again after the release.
		cGame.clearKeys();
		frame();
	}

	/**
	 * Types a name on screen 26 by multi-tap: each group of digits is one letter, and the pause
	 * after it accepts the letter.
	 */
	static void typeName(String... letters){
		for(String letter : letters){
			String before = cGame.currentWord;
			for(char c : letter.toCharArray()) key(c);
			// The name changes only once the pause after the digits has accepted the letter.
			waitFor("the letter to be accepted", () -> !cGame.currentWord.equals(before));
		}
	}

	/**
	 * From the main menu: play, course, one player, to the player list.
	 */
	static void playerList(){
		playerList(1);
	}

	/**
	 * From the main menu: play, course, one or two players, to the player list.
	 */
	static void playerList(int players){
		keys(FIRE);
		onScreen(9);
		keys(FIRE);
		onScreen(10);
		if (players == 2) key(DOWN);
		keys(FIRE);
		onScreen(11);
	}

	/**
	 * From the main menu: statistics, charts, the first player's charts, on the chart of all
	 * answers.
	 */
	static void charts(){
		keys(DOWN, FIRE);
		onScreen(18);
		keys(DOWN, FIRE);
		onScreen(23);
		keys(FIRE, FIRE);
		onScreen(24);
	}

	/**
	 * On the player list: the add row, a typed name, F1. Ends back on the list.
	 */
	static void addPlayer(String... letters){
		while(cGame.cursorRow < cGame.entryCount) key(DOWN);
		key(FIRE);
		onScreen(26);
		typeName(letters);
		key(SOFT_LEFT);
		onScreen(11);
	}

	/**
	 * From the main menu: free practice of a game in chapter 1, its round started and the info
	 * screen left, ready for the first question. The course is taken as having given every game
	 * a best rank, which opens them in the category menu.
	 */
	static void practice(int game){
		// A best rank of 1 for each of the nine games opens all of them in the category menu.
		for(int i = 0; i < 9; i++) cGame.bestRanks[i] = 1;
		keys(FIRE);
		onScreen(9);
		keys(DOWN, FIRE);
		onScreen(12);
		// Games from 29 on sit three to a row: game 33 is row 1, item 1.
		for(int i = 0; i < (game - 29) / 3; i++) key(DOWN);
		key(FIRE);
		for(int i = 0; i < (game - 29) % 3; i++) key(DOWN);
		key(FIRE);
		onScreen(14);
		key(FIRE);
		waitFor("the info screen", () -> cGame.screenState == game && cGame.phase == 1 && cGame.sceneStep >= 3);
		key(FIRE);
		question();
	}

	/**
	 * Waits for the play scene of the next question.
	 */
	static void question(){
		waitFor("a question", () -> cGame.phase == 5);
		frame();
	}

	/**
	 * Waits for the banner that judges an answer: scene 6 right, 7 wrong.
	 */
	static int banner(){
		// sceneStep 2 waits for the banner to be shown, not just begun.
		waitFor("the banner", () -> (cGame.phase == 6 || cGame.phase == 7) && cGame.sceneStep >= 2);
		return cGame.phase;
	}

	/**
	 * Puts the cursor on a point of the play area and presses 5 there for a frame, as the games
	 * that read the held key take it.
	 */
	static void fireAt(int x, int y){
		cGame.cursorPos.set(x, y);
		// One frame is enough: these games read the held key, not the press.
		hold(FIRE, 1);
	}

	/**
	 * Fires at a moving word's centre until it is picked or hit, then waits for it to be done.
	 */
	static void hit(cObject item){
		while(item.state == 0){
			// The centre is taken again on every try, since the word keeps moving.
			fireAt(item.position.x + (item.size.x >> 1), item.position.y + (item.size.y >> 1));
		}
		waitFor("the word to be done", () -> item.state == 5);
	}

	/**
	 * The records of the MIDlet's store, read back through the store itself.
	 */
	static String record(int id) throws Exception{
		// false opens an existing store only and never creates one.
		RecordStore store = RecordStore.openRecordStore("EnglishtrainerXXL", false);
		try{
			return new String(store.getRecord(id));
		}finally{
			// Every open is matched by a close.
			store.closeRecordStore();
		}
	}

	/**
	 * The colour shown at a point of the 352x416 area, as 0xRRGGBB.
	 */
	static int pixel(int x, int y){
		int[] rgb = new int[1];
		// Layout coordinates are offset to the screen, as the game draws them.
		shown.getRGB(rgb, 0, 1, cGame.offsetX + x, cGame.offsetY + y, 1, 1);
		// Alpha is dropped, so the result compares with 0xRRGGBB.
		return rgb[0] & 0xFFFFFF;
	}

	static boolean ended(){
		// Once the emulator's current MIDlet is no longer an Englishtrainer, the MIDlet has ended.
		return !(MIDletBridge.getCurrentMIDlet() instanceof Englishtrainer);
	}
}
