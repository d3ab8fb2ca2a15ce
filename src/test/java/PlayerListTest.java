import static org.junit.Assert.*;

import org.junit.Test;

public class PlayerListTest {

	@Test
	public void addsRefusesAFifthAndDeletesPlayers() throws Exception{
		Host.mainMenu();
		Host.playerList();

		// 2 2 2, pause, 6 6 6, pause, 9, pause: "COW"; F2 takes the W back; F1 keeps "CO".
		Host.key(Host.FIRE);
		Host.onScreen(26);
		Host.typeName("222", "666", "9");
		assertEquals("COW", cGame.currentWord);
		Host.key(Host.SOFT_RIGHT);
		Host.key(Host.SOFT_LEFT);
		Host.onScreen(11);
		assertEquals(1, cGame.entryCount);
		assertEquals("CO", cGame.names[0]);
		// Record 3 holds the names, each followed by a semicolon.
		assertEquals("CO;", Host.record(3));

		Host.addPlayer("2");
		Host.addPlayer("22");
		Host.addPlayer("222");
		assertEquals("CO;A;B;C;", Host.record(3));

		// A fifth player gets the list-full message, and F1 returns to the list.
		while(cGame.cursorRow < cGame.entryCount) Host.key(Host.DOWN);
		Host.key(Host.FIRE);
		Host.onScreen(26);
		// A selection of -2 marks the list-full case.
		assertEquals(-2, cGame.selection);
		Host.key(Host.SOFT_LEFT);
		Host.onScreen(11);
		assertEquals(4, cGame.entryCount);

		// Delete the second player: choose it, then its delete option.
		Host.keys(Host.DOWN, Host.FIRE, Host.DOWN, Host.FIRE);
		// Deleting takes some frames, so wait rather than check at once.
		Host.waitFor("the player to be deleted", () -> cGame.entryCount == 3);
		assertEquals("CO;B;C;", Host.record(3));
		// Record 2 keeps the player count as text.
		assertEquals("3", Host.record(2));
	}
}
