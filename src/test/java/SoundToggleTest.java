/*
 * Turns sound on from the third main-menu row, checks that a track stopped with stopMusic(-1) gets
 * a player again when played, and checks that FIRE turns sound off.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SoundToggleTest {

	@Test
	public void theSoundRowTogglesSoundAndAStoppedTrackPlaysAgain() throws Exception{
		Host.mainMenu();
		Host.keys(Host.DOWN, Host.DOWN);
		Host.key(Host.FIRE);
		assertTrue(cGame.soundEnabled);
		assertEquals(1, cGame.screenState);

		cGame.playMusic(2);
		assertNotNull(cGame.player);
		cGame.stopMusic(-1);
		cGame.playMusic(2);
		assertNotNull("the same track, stopped, is loaded again", cGame.player);

		Host.key(Host.FIRE);
		assertFalse(cGame.soundEnabled);
	}
}
