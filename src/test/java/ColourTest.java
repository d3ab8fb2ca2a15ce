/*
 * Checks the colour game, 31: the option whose colour equals choices[0] is right, and the band's
 * colour, the option indexed by choices[2], is wrong.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ColourTest {

	static int rightOption(){
		for(int i = 0; i < 4; i++){
			// choices[0] holds the right colour as a decimal string, compared with each of the
			// four option colours.
			if (cGame.options[i] == Integer.parseInt(cGame.choices[0])) return i;
		}
		throw new AssertionError("no option names the colour");
	}

	@Test
	public void theColourThatGoesWithTheWordIsRightNotTheBands(){
		Host.mainMenu();
		Host.practice(31);
		int band = cGame.options[Integer.parseInt(cGame.choices[2])];
		// The band's colour must differ, so that choosing it later can only be judged wrong.
		assertNotEquals(Integer.parseInt(cGame.choices[0]), band);
		PictureQuizTest.choose(rightOption());
		assertEquals(6, Host.banner());
		assertEquals(2, cGame.questionResults[0]);

		Host.question();
		PictureQuizTest.choose(Integer.parseInt(cGame.choices[2]));
		assertEquals(7, Host.banner());
		assertEquals(1, cGame.questionResults[1]);
	}
}
