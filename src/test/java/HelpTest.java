import static org.junit.Assert.*;

import org.junit.Test;

public class HelpTest {

	@Test
	public void instructionsPageAndExtrasOpenOnlyWithTheCode(){
		Host.mainMenu();
		Host.keys(Host.DOWN, Host.DOWN, Host.DOWN, Host.FIRE);
		Host.onScreen(4);

		// Instructions: forward, back, and forward past the last page returns.
		Host.key(Host.FIRE);
		Host.onScreen(5);
		int pages = cGame.getLabelCount() - 1;
		Host.keys(Host.FIRE, Host.FIRE);
		assertEquals(2, cGame.cursorRow);
		Host.key(Host.UP);
		assertEquals(1, cGame.cursorRow);
		// Paging forward past the last page returns to the help menu, screen 4.
		for(int page = 1; page < pages; page++) Host.key(Host.FIRE);
		Host.onScreen(4);

		// Extras: locked, a wrong digit restarts the code, then 1 3 7 9 0 unlocks the pages.
		Host.keys(Host.DOWN, Host.FIRE);
		Host.onScreen(6);
		// The 2 breaks the code, and the 7 9 0 after it do not complete it.
		Host.keys('1', '3', '2', '7', '9', '0');
		assertFalse(cGame.cheatUnlocked);
		// Typed again from the start, 1 3 7 9 0 unlocks the extras.
		Host.keys('1', '3', '7', '9', '0');
		assertTrue(cGame.cheatUnlocked);
		Host.key(Host.FIRE);
		assertEquals(1, cGame.cursorRow);
		Host.keys(Host.FIRE, Host.FIRE);
		Host.onScreen(4);
	}
}
