import static org.junit.Assert.*;

import org.junit.Test;

public class SoundToggleTest {

	@Test
	public void theSoundRowTogglesSound(){
		Host.mainMenu();
		Host.keys(Host.DOWN, Host.DOWN);
		Host.key(Host.FIRE);
		assertTrue(cGame.soundEnabled);
		assertEquals(1, cGame.screenState);
		Host.key(Host.FIRE);
		assertFalse(cGame.soundEnabled);
	}
}
