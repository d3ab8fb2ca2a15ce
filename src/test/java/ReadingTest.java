/*
 * Plays practice item 35, where a text scrolls up the play area beside a true-or-false statement,
 * and checks that the text wraps round and that right and wrong answers score 2 and 1.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ReadingTest {

	/**
	 * TRUE is option 0 on the left, FALSE option 1 on the right.
	 */
	static void answer(int option){
		Host.key(option == 0 ? Host.UP : Host.DOWN);
		Host.key(Host.FIRE);
	}

	@Test
	public void theStatementsTruthIsRightAndTheTextComesRoundAgain(){
		Host.mainMenu();
		Host.practice(35);
		cObject text = cGame.objects[0];
		int top = cGame.playArea.x + 2;
		int bottom = cGame.playArea.x + cGame.playArea.y - 2;
		// With the text wholly above the top edge, one frame puts it back near the bottom.
		text.position.y = (short)(top - text.size.y);
		Host.frame();
		assertTrue("starts again from the bottom", text.position.y > bottom - 10);

		// Option currentTest.selected is the right answer; 1 minus it is the wrong one.
		answer(cGame.currentTest.selected);
		assertEquals(6, Host.banner());
		assertEquals(2, cGame.questionResults[0]);

		Host.question();
		answer(1 - cGame.currentTest.selected);
		assertEquals(7, Host.banner());
		assertEquals(1, cGame.questionResults[1]);
	}
}
