import static org.junit.Assert.*;

import org.junit.Test;

public class CourseResultTest {

	/**
	 * A stored player who has played games 29 to 36 of chapter 1 for 100 each, with best ranks
	 * that open chapter 2.
	 */
	static void storePlayer() throws Exception{
		cGame.loadProgress();
		cGame.chosenMode = 1;
		cGame.entryCount = 1;
		cGame.names[0] = "ANA";
		cGame.results[0] = 8;
		cGame.attempts[0] = 0;
		for(int game = 0; game < 8; game++){
			cGame.answerCounts[0][0][game] = 100;
			// Eight best ranks of 5 make 40, past the 36 that opens chapter 2.
			cGame.bestRanks[game] = 5;
		}
		// Writes steps 0 to 4, so the store holds the player as set above.
		for(int step = 0; step <= 4; step++) cGame.saveRecord(step, -1, -1);
	}

	@Test
	public void theCourseResultSumsTheLastRoundAndAnnouncesTheNextChapter() throws Exception{
		Host.mainMenu();
		storePlayer();
		Host.playerList();
		Host.keys(Host.FIRE, Host.FIRE);
		Host.onScreen(13);
		Host.key(Host.FIRE);
		// After the eight stored games, 29 to 36, the course continues at game 37.
		Host.waitFor("game 37", () -> cGame.screenState == 37 && cGame.phase == 1 && cGame.sceneStep >= 3);
		Host.key(Host.FIRE);
		for(int q = 0; q < 5; q++){
			Host.question();
			Host.key(cGame.choices[0].charAt(0));
			Host.banner();
		}
		Host.waitFor("the round's end", () -> cGame.phase == 9 && cGame.sceneStep >= 4);
		assertEquals("the chapter is done: no progress left", "0;", Host.record(4));
		Host.key(Host.FIRE);

		// One player sees the charts first, then the total of the round.
		Host.onScreen(24);
		Host.key(Host.SOFT_LEFT);
		Host.waitFor("the total", () -> cGame.screenState == 27 && cGame.score >= 0);
		// The eight stored games at 100, plus five right answers at 100 each.
		assertEquals(800 + 500, cGame.score);
		Host.key(Host.FIRE);
		Host.onScreen(28);
	}
}
