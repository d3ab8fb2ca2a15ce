import static org.junit.Assert.*;

import org.junit.Test;

public class CourseTest {

	/**
	 * From the main menu: the course for one new player, up to the choice to start again.
	 */
	static void chooseNewPlayer(){
		Host.playerList();
		Host.addPlayer("2");
		Host.keys(Host.FIRE, Host.FIRE);
		Host.onScreen(13);
	}

	/**
	 * From the main menu: the course for one new player, started in chapter 1.
	 */
	static void startCourse(){
		chooseNewPlayer();
		Host.key(Host.FIRE);
		Host.onScreen(14);
		Host.key(Host.FIRE);
	}

	/**
	 * Leaves the picture quiz's info screen and answers its five questions right.
	 */
	static void playPictures(){
		// sceneStep 3 marks the info screen as ready to take FIRE.
		Host.waitFor("the info screen", () -> cGame.screenState == 29 && cGame.phase == 1 && cGame.sceneStep >= 3);
		Host.key(Host.FIRE);
		answerPictures();
	}

	/**
	 * Answers the picture quiz's five questions right, up to the saved end of the round.
	 */
	static void answerPictures(){
		for(int q = 0; q < 5; q++){
			Host.question();
			PictureQuizTest.choose(PictureQuizTest.rightOption());
			Host.banner();
		}
		Host.waitFor("the round's end", () -> cGame.phase == 9 && cGame.sceneStep >= 4);
	}

	@Test
	public void aGamesEndSavesScoreProgressAndBestRankAndContinueResumesThere() throws Exception{
		Host.mainMenu();
		startCourse();
		playPictures();
		assertEquals("0;", Host.record(5));
		assertEquals("next game: chapter 0 * 9 + game 0 + 1", "1;", Host.record(4));
		// One rank for each of the chapter's nine games; only game 29 has one, 1.
		assertEquals("best rank of game 29", "1;0;0;0;0;0;0;0;0;", Host.record(1));
		// Five right answers at 100 make 500 for game 29.
		assertTrue(Host.record(7).startsWith("500;0;0;0;0;0;0;0;0;:"));
		Host.key(Host.FIRE);
		Host.waitFor("the next game", () -> cGame.screenState == 30);

		// Leave through the pause menu, then continue the course.
		Host.waitFor("the info screen", () -> cGame.phase == 1 && cGame.sceneStep >= 3);
		Host.key(Host.FIRE);
		Host.question();
		Host.key(Host.SOFT_LEFT);
		Host.onScreen(8);
		// The fifth row of the pause menu leaves to the main menu, screen 1.
		Host.keys(Host.DOWN, Host.DOWN, Host.DOWN, Host.DOWN, Host.FIRE);
		Host.onScreen(1);
		Host.playerList();
		Host.keys(Host.FIRE, Host.FIRE);
		Host.onScreen(13);
		// With progress stored, continue is the row already chosen.
		assertEquals("continue is preselected", 1, cGame.cursorRow);
		Host.key(Host.FIRE);
		Host.waitFor("the stored game", () -> cGame.screenState == 30);
		// The stored game is in chapter 0, the first.
		assertEquals(0, cGame.chapter);
	}
}
