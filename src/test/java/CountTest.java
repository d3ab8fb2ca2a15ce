/*
 * Checks the counting game, 37: typing the digit in choices[0] is right, and the next digit, 9
 * wrapping to 0, is wrong.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class CountTest {

	@Test
	public void theNumberOfWordsLeftUnchangedIsRight(){
		Host.mainMenu();
		Host.practice(37);
		String left = cGame.choices[0];
		Host.key(left.charAt(0));
		assertEquals(6, Host.banner());
		assertEquals(2, cGame.questionResults[0]);

		Host.question();
		Host.key((char)('0' + (cGame.choices[0].charAt(0) - '0' + 1) % 10));
		assertEquals(7, Host.banner());
		assertEquals(1, cGame.questionResults[1]);
	}
}
