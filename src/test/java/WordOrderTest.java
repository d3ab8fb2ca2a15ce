import static org.junit.Assert.*;

import org.junit.Test;

public class WordOrderTest {

	/**
	 * Aims at the balloon's centre and presses 5 until it is picked, then waits for its pop.
	 */
	static cObject pick(int i){
		cObject item = cGame.objects[i];
		while(item.state == 0){
			Host.fireAt(item.position.x + (item.size.x >> 1), item.position.y + (item.size.y >> 1));
		}
		Host.waitFor("the pop", () -> item.state == 5);
		return item;
	}

	@Test
	public void wordsPickedInReadingOrderAreRightAndAPoppedWordIsDone(){
		Host.mainMenu();
		Host.practice(32);
		int words = cGame.objects.length;
		for(int i = 0; i < words - 1; i++){
			cObject item = pick(i);
			Host.waitFor("the word in the sentence", () -> cGame.penaltyIndex == 100);
			assertEquals(0, item.active);
			assertEquals(item.text, cGame.choices[i]);
		}
		pick(words - 1);
		assertEquals(6, Host.banner());
		assertEquals(2, cGame.cache[0]);

		// Out of order: wrong, and the word comes back into play.
		Host.question();
		cObject second = pick(1);
		assertEquals(7, Host.banner());
		assertEquals(1, cGame.cache[1]);
		Host.question();
		assertEquals(1, second.active);
		assertEquals(0, second.state);
	}
}
