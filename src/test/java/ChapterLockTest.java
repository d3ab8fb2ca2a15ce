/*
 * Sets best ranks summing to 35 and then 36, and uses DOWN on screen 14 to see whether the cursor
 * can reach chapter 2.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ChapterLockTest {

	@Test
	public void chapterTwoStaysLockedBelowItsThresholdAndOpensAboveIt(){
		Host.mainMenu();
		CourseTest.chooseNewPlayer();
		// Eight ranks of 4 and one of 3.
		cGame.bestRanks = new byte[]{4, 4, 4, 4, 4, 4, 4, 4, 3};
		Host.key(Host.FIRE);
		Host.onScreen(14);
		Host.key(Host.DOWN);
		assertEquals("35 ranks: chapter 2 locked", 0, cGame.cursorRow);

		Host.key(Host.SOFT_RIGHT);
		Host.onScreen(13);
		cGame.bestRanks[8] = 4;
		Host.key(Host.FIRE);
		Host.onScreen(14);
		Host.key(Host.DOWN);
		assertEquals("36 ranks: chapter 2 open", 1, cGame.cursorRow);
	}
}
