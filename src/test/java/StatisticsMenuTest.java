import static org.junit.Assert.*;

import org.junit.Test;

public class StatisticsMenuTest {

	@Test
	public void opensTheRankingsAndWithAPlayerTheChartsPlayerChoice(){
		Host.mainMenu();
		Host.keys(Host.DOWN, Host.FIRE);
		Host.onScreen(18);
		Host.key(Host.DOWN);
		assertEquals("no chart row without players", 0, cGame.cursorRow);
		Host.key(Host.FIRE);
		Host.onScreen(19);
		Host.key(Host.SOFT_RIGHT);
		Host.onScreen(18);
		Host.key(Host.SOFT_RIGHT);
		Host.onScreen(1);

		Host.playerList();
		Host.addPlayer("222");
		Host.keys(Host.SOFT_RIGHT);
		Host.onScreen(10);
		Host.keys(Host.SOFT_RIGHT);
		Host.onScreen(9);
		Host.keys(Host.SOFT_RIGHT);
		Host.onScreen(1);
		Host.keys(Host.DOWN, Host.FIRE);
		Host.onScreen(18);
		Host.keys(Host.DOWN, Host.FIRE);
		Host.onScreen(23);
	}
}
