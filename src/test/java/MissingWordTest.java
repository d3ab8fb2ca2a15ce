/*
 * Checks the missing-word game, 33: hitting the word equal to currentWord is right and removes it,
 * and hitting a decoy is wrong and removes that.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MissingWordTest {

	@Test
	public void theHiddenWordIsRightAndAHitWordIsDone(){
		Host.mainMenu();
		Host.practice(33);
		cObject hidden = cGame.objects[0];
		assertEquals(cGame.currentWord, hidden.text);
		Host.hit(hidden);
		assertEquals(6, Host.banner());
		assertEquals(2, cGame.questionResults[0]);
		assertEquals(0, hidden.active);
		// The hit word is recorded in choices at the selected index.
		assertEquals(hidden.text, cGame.choices[cGame.currentTest.selected]);

		// The decoy farthest from the hidden word, which is tried first.
		Host.question();
		cObject target = cGame.objects[0];
		cObject decoy = cGame.objects[1];
		// Keeps the word farthest in y from objects[0]; only a strictly larger distance replaces
		// it, so ties keep the earlier word.
		for(cObject item : cGame.objects){
			if (Math.abs(item.position.y - target.position.y) > Math.abs(decoy.position.y - target.position.y)) decoy = item;
		}
		assertNotEquals(cGame.currentWord, decoy.text);
		Host.hit(decoy);
		assertEquals(7, Host.banner());
		assertEquals(1, cGame.questionResults[1]);
		assertEquals(0, decoy.active);
	}
}
