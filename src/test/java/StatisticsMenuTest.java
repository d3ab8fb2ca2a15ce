import static org.junit.Assert.*;

import org.junit.Test;

public class StatisticsMenuTest {

	@Test
	public void opensTheRankingsAndWithAPlayerTheirCharts(){
		Host.mainMenu();
		Host.keys(Host.DOWN, Host.FIRE);
		Host.onScreen(18);
		// With no players the chart row cannot be chosen, so DOWN stays on row 0.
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
		// Three SOFT_RIGHTs back out through screens 10 and 9 to the main menu.
		Host.keys(Host.SOFT_RIGHT);
		Host.onScreen(10);
		Host.keys(Host.SOFT_RIGHT);
		Host.onScreen(9);
		Host.keys(Host.SOFT_RIGHT);
		Host.onScreen(1);

		// The player has no rounds yet: the pie chart has no slices, but its ring is drawn.
		Host.charts();
		Host.key(Host.LEFT);
		boolean ring = false;
		// Any black pixel down column 176 counts as the ring.
		for(int y = 31; y < 385; y++) ring |= Host.pixel(176, y) == 0;
		assertTrue("the pie chart's ring", ring);
	}
}
