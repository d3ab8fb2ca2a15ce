/*
 * Checks the picture game, 29: the option whose id equals the current question's id is right and
 * gives 100, and the next option is wrong and brings the score to 50.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PictureQuizTest {

	static int rightOption(){
		for(int i = 0; i < 4; i++){
			if (cGame.options[i] == cGame.questionIds[cGame.questionIndex]) return i;
		}
		throw new AssertionError("no option names the picture");
	}

	/**
	 * Options 0 and 1 are the left column, 2 and 3 the right one.
	 */
	static void choose(int option){
		// From the top-left option, RIGHT moves to the right column and DOWN to the lower row.
		if (option >= 2) Host.key(Host.RIGHT);
		if (option % 2 == 1) Host.key(Host.DOWN);
		Host.key(Host.FIRE);
	}

	@Test
	public void theOptionNamingThePictureIsRight(){
		Host.mainMenu();
		Host.practice(29);
		choose(rightOption());
		assertEquals(6, Host.banner());
		assertEquals(2, cGame.questionResults[0]);
		assertEquals(100, cGame.score);

		Host.question();
		// Adding one modulo 4 always picks another option, so 3 becomes 0.
		choose((rightOption() + 1) % 4);
		assertEquals(7, Host.banner());
		assertEquals(1, cGame.questionResults[1]);
		assertEquals(50, cGame.score);
	}
}
