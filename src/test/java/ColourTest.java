import static org.junit.Assert.*;

import org.junit.Test;

public class ColourTest {

	static int rightOption(){
		for(int i = 0; i < 4; i++){
			if (cGame.coordinates[i] == Integer.parseInt(cGame.choices[0])) return i;
		}
		throw new AssertionError("no option names the colour");
	}

	@Test
	public void theColourThatGoesWithTheWordIsRightNotTheBands(){
		Host.mainMenu();
		Host.practice(31);
		int band = cGame.coordinates[Integer.parseInt(cGame.choices[2])];
		assertNotEquals(Integer.parseInt(cGame.choices[0]), band);
		PictureQuizTest.choose(rightOption());
		assertEquals(6, Host.banner());
		assertEquals(2, cGame.cache[0]);

		Host.question();
		PictureQuizTest.choose(Integer.parseInt(cGame.choices[2]));
		assertEquals(7, Host.banner());
		assertEquals(1, cGame.cache[1]);
	}
}
