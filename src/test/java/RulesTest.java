/*
 * Calls cGame's static rules directly rather than pressing keys: the record store round trip,
 * chapter unlocking, rank titles, text wrapping and the ranking order. The tests share and
 * overwrite cGame's static fields, so each test sets the fields it reads before it asserts.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules that the menus and the course rest on, with the MIDlet idle on its main menu.
 */
public class RulesTest {

	@BeforeClass
	public static void start(){
		Host.mainMenu();
	}

	@Test
	public void savedRecordsReadBackAndPracticeWritesNothing() throws Exception{
		cGame.loadProgress();
		cGame.chosenMode = 1;
		cGame.entryCount = 2;
		cGame.names[0] = "ANA";
		cGame.names[1] = "LUIS";
		cGame.bestRanks[3] = 12;
		cGame.results[1] = 20;
		cGame.attempts[0] = 4;
		cGame.lastPlayed[1] = 123456789L;
		cGame.answerCounts[1][8][8] = 300;
		// Save steps 0 to 4 run with chosenMode 1, the mode in which the names reach record 3.
		for(int step = 0; step <= 4; step++) cGame.saveRecord(step, -1, -1);

		// Fresh arrays and a zero entry count mean that every value checked below can only have
		// come back through openRecordStore and loadRecords.
		cGame.bestRanks = new byte[9];
		cGame.names = new String[4];
		cGame.results = new byte[4];
		cGame.attempts = new short[4];
		cGame.lastPlayed = new long[4];
		cGame.answerCounts = new short[4][9][9];
		cGame.entryCount = 0;
		cGame.openRecordStore();
		cGame.loadRecords();
		cGame.closeRecordStore();
		assertEquals(2, cGame.entryCount);
		assertEquals("LUIS", cGame.names[1]);
		assertEquals(12, cGame.bestRanks[3]);
		assertEquals(20, cGame.results[1]);
		assertEquals(4, cGame.attempts[0]);
		assertEquals(123456789L, cGame.lastPlayed[1]);
		assertEquals(300, cGame.answerCounts[1][8][8]);

		// With chosenMode 2 the same save steps leave record 3 holding the earlier names, so the
		// renamed first player is not written.
		cGame.chosenMode = 2;
		cGame.names[0] = "PEPE";
		for(int step = 0; step <= 4; step++) cGame.saveRecord(step, -1, -1);
		assertEquals("ANA;LUIS;", Host.record(3));
	}

	@Test
	public void chaptersOpenWithTheRanksGained(){
		cGame.chosenMode = 1;
		cGame.bestRanks = new byte[]{4, 4, 4, 4, 4, 4, 4, 4, 3};
		// Chapter 1 opens once all nine best ranks reach 4 and chapter 2 once they reach 13; a
		// last rank one short of that, 3 or 12, keeps the chapter shut.
		assertTrue(cGame.isLevelUnlocked(0));
		assertFalse(cGame.isLevelUnlocked(1));
		cGame.bestRanks[8] = 4;
		assertTrue(cGame.isLevelUnlocked(1));
		assertFalse(cGame.isLevelUnlocked(2));
		cGame.bestRanks = new byte[]{13, 13, 13, 13, 13, 13, 13, 13, 12};
		assertFalse(cGame.isLevelUnlocked(2));
		cGame.bestRanks[8] = 13;
		assertTrue(cGame.isLevelUnlocked(2));

		// Practice: chapter n of a game needs a best rank above 9 * n in that game.
		cGame.chosenMode = 2;
		// With pendingCommand 31 only bestRanks[2] is checked: rank 9 opens chapter 0 but not
		// chapter 1, and rank 10 opens chapter 1.
		cGame.pendingCommand = 31;
		cGame.bestRanks = new byte[9];
		assertFalse(cGame.isLevelUnlocked(0));
		cGame.bestRanks[2] = 9;
		assertTrue(cGame.isLevelUnlocked(0));
		assertFalse(cGame.isLevelUnlocked(1));
		cGame.bestRanks[2] = 10;
		assertTrue(cGame.isLevelUnlocked(1));
	}

	@Test
	public void rankTitlesFollowTheBands(){
		// The lowest and the highest score of each band must give the same title with the same
		// byte arguments, and -1 falls outside every band and gives an empty string.
		String[] titles = {"Principiante", "Aprendiz", "Estudiante", "Avanzado", "Experto"};
		int[][] bands = {{0, 29}, {30, 49}, {50, 69}, {70, 89}, {90, 500}};
		for(int i = 0; i < 5; i++){
			assertEquals(titles[i], cGame.getRankTitle(bands[i][0], (byte)30, (byte)20));
			assertEquals(titles[i], cGame.getRankTitle(bands[i][1], (byte)30, (byte)20));
		}
		assertEquals("", cGame.getRankTitle(-1, (byte)30, (byte)20));
	}

	@Test
	public void wrapTextBreaksAtASpaceOnceTheLineIsTooWide(){
		// The width keeps 4 pixels of margin, and the last letter is not measured.
		int width = cGame.measureText("CAT DO", (byte)9) + 4;
		int line = cGame.fontSizeFor((byte)9) + 2;
		// At the width of "CAT DO" plus 4 the text fits on one line and the call returns 10 plus
		// one line height; one pixel less moves DOG to a second line.
		assertEquals(10 + line, cGame.wrapText(false, null, "CAT DOG", 0, 10, width, (byte)9, (byte)0, null, null, (byte)2));
		assertEquals(10 + 2 * line, cGame.wrapText(false, null, "CAT DOG", 0, 10, width - 1, (byte)9, (byte)0, null, null, (byte)2));
		// A single word wider than the line is not broken.
		assertEquals(10 + line, cGame.wrapText(false, null, "ELEPHANT", 0, 10, 20, (byte)9, (byte)0, null, null, (byte)2));
	}

	/**
	 * Each ranking entry prints its five fields in brackets, and the tests compare those strings.
	 */
	static String entry(int index){
		return cGame.ranking.elementAt(index).toString();
	}

	@Test
	public void rankingsOrderByCountAndKeepOnlyNonZeroCounts(){
		cGame.entryCount = 2;
		cGame.answerCounts = new short[4][9][9];
		// answerCounts is indexed by player, round and game: player 0 scores 300 in rounds 0 and 1
		// of game 4, and player 1 scores 500 in round 2 of game 7.
		cGame.answerCounts[0][0][4] = 300;
		cGame.answerCounts[0][1][4] = 300;
		cGame.answerCounts[1][2][7] = 500;

		// Entries: player, game, group, count, round; ties put the later round first.
		cGame.buildRanking(0, -1, (byte)2, (byte)40);
		assertEquals(3, cGame.ranking.size());
		assertEquals("[1, 7, 2, 500, 2]", entry(0));
		assertEquals("[0, 4, 1, 300, 1]", entry(1));
		assertEquals("[0, 4, 1, 300, 0]", entry(2));

		// Other arguments filter the same three entries: (1, 2) leaves only the 500 entry, and (2,
		// 4) leaves two of them.
		cGame.buildRanking(1, 2, (byte)2, (byte)40);
		assertEquals(1, cGame.ranking.size());
		assertEquals("[1, 7, 2, 500, 2]", entry(0));

		cGame.buildRanking(2, 4, (byte)2, (byte)40);
		assertEquals(2, cGame.ranking.size());
	}
}
