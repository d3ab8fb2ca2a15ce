/*
 * Checks the catch game, 34, in practice: a caught word of the named group is right and speeds up
 * the rest, a caught other word is wrong and leaves play, and a missed word waits again.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class CatchTest {

	/**
	 * Returns the first word in play whose correct flag matches, where 1 marks the named group.
	 */
	static cObject word(boolean ofTheGroup){
		for(cObject item : cGame.objects){
			if (item.active == 1 && item.correct == (ofTheGroup ? 1 : 0)) return item;
		}
		throw new AssertionError("no such word in play");
	}

	/**
	 * Drops the word just above the catcher.
	 */
	static void drop(cObject item){
		item.position.set(cGame.cursorPos.x - 10, cGame.cursorPos.y - 10);
	}

	@Test
	public void wordsOfTheNamedGroupAreRightAndAMissedWordWaitsAgain(){
		Host.mainMenu();
		Host.practice(34);
		String group = cGame.getText(2, 34, 3 + cGame.selection, -1);
		assertTrue(group.startsWith("CATCH THE "));
		cObject waiting = word(false);
		// 1.5 pixels a frame is held as 1500 thousandths, so dividing by 100 gives 15 tenths.
		assertEquals(15, waiting.velocity.value / 100);

		drop(word(true));
		assertEquals(6, Host.banner());
		assertEquals(2, cGame.questionResults[0]);
		Host.question();
		// 1.5 plus 0.7 is 2.2, read here as 22.
		assertEquals("0.7 faster after a catch", 22, waiting.velocity.value / 100);

		cObject wrong = word(false);
		drop(wrong);
		assertEquals(7, Host.banner());
		assertEquals(0, wrong.active);
		assertEquals("a wrong catch marks no slot", 0, cGame.questionResults[1]);

		// A word that falls out of the bottom, away from the catcher, waits again in play.
		Host.question();
		// With the catcher at x 315, far from the word at x 1, the word falls past the bottom
		// uncaught.
		cGame.cursorPos.x = 315;
		cObject item = word(false);
		item.setState((byte)1);
		item.position.set(1, cGame.playArea.x + cGame.playArea.y - 2);
		Host.waitFor("the word to leave the bottom", () -> item.state == 0);
		assertEquals(1, item.active);
		assertTrue(item.position.y < cGame.playArea.x);
	}
}
