/*
 * Practice item 32 wants a sentence's words in reading order. Each word picked in index order goes
 * inactive and fills choices, and the last word scores a right answer. Picking index 1 first is
 * wrong, and the word returns with active 1 and state 0.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class WordOrderTest {

	static cObject pick(int i){
		cObject item = cGame.objects[i];
		Host.hit(item);
		return item;
	}

	@Test
	public void wordsPickedInReadingOrderAreRightAndAPoppedWordIsDone(){
		Host.mainMenu();
		Host.practice(32);
		int words = cGame.objects.length;
		for(int i = 0; i < words - 1; i++){
			cObject item = pick(i);
			// selection 100 shows that the word has been taken into the sentence.
			Host.waitFor("the word in the sentence", () -> cGame.selection == 100);
			assertEquals(0, item.active);
			assertEquals(item.text, cGame.choices[i]);
		}
		pick(words - 1);
		assertEquals(6, Host.banner());
		assertEquals(2, cGame.questionResults[0]);

		// Out of order: wrong, and the word comes back into play.
		Host.question();
		cObject second = pick(1);
		assertEquals(7, Host.banner());
		assertEquals(1, cGame.questionResults[1]);
		Host.question();
		assertEquals(1, second.active);
		assertEquals(0, second.state);
	}
}
