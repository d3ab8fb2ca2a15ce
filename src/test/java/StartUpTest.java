/*
 * Checks the MIDlet's state on its main menu: screen 1, sound off, the play label, glyph strips 8
 * to 10 and a current test.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartUpTest {

	@Test
	public void startsAndReachesTheMainMenuWithSoundOff(){
		Host.mainMenu();
		assertEquals(1, cGame.screenState);
		assertFalse(cGame.soundEnabled);
		assertEquals("Jugar", cGame.getText(2, 1, 1, -1));
		for(int id = 8; id <= 10; id++) assertNotNull("glyph strip " + id, cGame.images[id]);
		assertNotNull(cGame.currentTest);
	}
}
