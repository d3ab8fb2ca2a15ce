/*
 * Checks the number game, 30: typing the digits of questionIds[0] is right, a digit taken back
 * with F2 is not judged, and a rotated number is wrong.
 */
import static org.junit.Assert.*;

import java.util.Random;
import org.junit.Test;

public class NumberQuizTest {

	static void type(String digits){
		for(char digit : digits.toCharArray()) Host.key(digit);
	}

	@Test
	public void theNumbersDigitsAreRight(){
		Host.mainMenu();
		// A fixed seed makes the questions the same on each run, and the test needs this one to
		// have more than one digit.
		cGame.random = new Random(1);
		Host.practice(30);
		String answer = cGame.choices[0];
		assertEquals("" + cGame.questionIds[0], answer);
		assertTrue(answer.length() > 1);

		// A wrong first digit taken back with F2 is not judged.
		type("" + (char)('0' + (answer.charAt(0) - '0' + 1) % 10));
		Host.key(Host.SOFT_RIGHT);
		assertEquals("", cGame.currentWord);
		type(answer);
		assertEquals(6, Host.banner());
		assertEquals(2, cGame.questionResults[0]);

		Host.question();
		String wrong = cGame.choices[0].substring(1) + cGame.choices[0].charAt(0);
		// Rotation keeps the number when all its digits are equal, as 44; then every digit is
		// replaced by 9, or by 8 if it is 9, so 44 becomes 99.
		if (wrong.equals(cGame.choices[0])) wrong = wrong.replace(wrong.charAt(0), wrong.charAt(0) == '9' ? '8' : '9');
		type(wrong);
		assertEquals(7, Host.banner());
		assertEquals(1, cGame.questionResults[1]);
	}
}
