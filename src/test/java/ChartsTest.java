import static org.junit.Assert.*;

import org.junit.Test;

public class ChartsTest {

	/**
	 * A group chart is plotted against its top label, 1800: a round of 1800 vocabulary points
	 * has its red point on the top grid line, which is blue.
	 */
	@Test
	public void aFullGroupRoundReachesTheTopGridLine() throws Exception{
		Host.mainMenu();
		cGame.loadProgress();
		cGame.entryCount = 1;
		cGame.names[0] = "ANA";
		cGame.attempts[0] = 0;
		// Three games of 600 make the round's 1800, the chart's top label.
		for(int game = 0; game < 3; game++) cGame.answerCounts[0][0][game] = 600;
		for(int step = 0; step <= 4; step++) cGame.saveRecord(step, -1, -1);
		Host.charts();
		Host.key(Host.RIGHT);
		assertEquals(1, cGame.cursorRow);
		// The first blue pixel down column 200 from y 31 is taken as the top grid line.
		int topLine = 31;
		while(Host.pixel(200, topLine) != 0x0000FF) topLine++;
		int topRed = -1;
		for(int y = 0; y < 416 && topRed < 0; y++){
			for(int x = 0; x < 352; x++) if (Host.pixel(x, y) == 0xFF0000) topRed = y;
		}
		// Allows up to 12 pixels between the first red row and the line.
		assertTrue("the point at the top line, not above it", topRed >= topLine - 12 && topRed <= topLine);
	}
}
