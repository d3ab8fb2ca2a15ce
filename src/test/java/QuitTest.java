/*
 * Quits from the main menu: UP moves to row 5, FIRE opens screen 2 to confirm, and a second FIRE
 * ends the MIDlet and empties the image slots.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class QuitTest {

	@Test
	public void quitAsksThenFreesTheMenusAndEndsTheMidlet(){
		Host.mainMenu();
		Host.key(Host.UP);
		assertEquals(5, cGame.cursorRow);
		Host.key(Host.FIRE);
		Host.onScreen(2);
		Host.key(Host.FIRE);
		Host.waitFor("the MIDlet to end", Host::ended);
		assertEquals(-1, cGame.screenState);
		for(int id = 0; id <= 16; id++) assertNull("image " + id, cGame.images[id]);
		assertNull(cGame.images[28]);
	}
}
