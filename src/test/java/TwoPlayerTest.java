/*
 * Plays one game with two players. Player 0 plays the pictures game and player 1 answers it, each
 * turn opening with a banner. After the comparison phase 10 both players hold count 500, and
 * screen 30 starts with player 0.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TwoPlayerTest {

	/**
	 * Waits for the banner phase 1 and runs one frame before it checks whose turn it is. FIRE then
	 * dismisses the banner.
	 */
	static void turnOf(int player){
		Host.waitFor("the turn banner", () -> cGame.phase == 1);
		Host.frame();
		assertEquals(player, cGame.currentPlayer);
		Host.key(Host.FIRE);
	}

	@Test
	public void twoPlayersTakeTurnsAndTheGameMovesOnAfterTheSecond(){
		Host.mainMenu();
		Host.playerList(2);
		Host.addPlayer("2");
		Host.addPlayer("22");
		Host.keys(Host.FIRE, Host.FIRE);
		Host.onScreen(11);
		assertEquals("the second player's pick skips the first", 1, cGame.cursorRow);
		Host.keys(Host.FIRE, Host.FIRE);
		Host.onScreen(14);
		Host.key(Host.FIRE);

		turnOf(0);
		CourseTest.playPictures();
		Host.key(Host.FIRE);
		turnOf(1);
		assertEquals(29, cGame.screenState);
		CourseTest.answerPictures();
		Host.key(Host.FIRE);
		Host.waitFor("the comparison", () -> cGame.phase == 10);
		assertEquals(500, cGame.answerCounts[0][0][0]);
		assertEquals(500, cGame.answerCounts[1][0][0]);
		Host.key(Host.FIRE);
		Host.waitFor("the next game", () -> cGame.screenState == 30);
		turnOf(0);
	}
}
