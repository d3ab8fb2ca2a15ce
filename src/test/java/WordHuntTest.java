/*
 * Practice item 36 moves white words upward. A word with a group of 0 or more is right, and a word
 * with a negative group is wrong. The test clicks one word of each kind at its centre and checks
 * the banner, the result slot, the colour and the speed.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class WordHuntTest {

	/**
	 * Returns the first white word whose group is set or unset, as asked. If no word matches it
	 * throws, which fails the test.
	 */
	static cObject word(boolean ofAGroup){
		for(cObject item : cGame.objects){
			if ((item.group >= 0) == ofAGroup && item.color == 0xffffff) return item;
		}
		throw new AssertionError("no such word");
	}

	/**
	 * The shifts halve the size, so a 40 by 20 word at 100, 50 gets a click at 120, 60.
	 */
	static void click(cObject item){
		Host.fireAt(item.position.x + (item.size.x >> 1), item.position.y + (item.size.y >> 1));
	}

	@Test
	public void aWordOfAGroupIsRightAndMarksItsGroup(){
		Host.mainMenu();
		Host.practice(36);
		cObject found = word(true);
		byte group = found.group;
		assertEquals(-8, found.velocity.value / 100);

		// The box takes clicks on its edges and not past them.
		Point2D p = new Point2D(found.position.x, found.position.y);
		// contains counts both edges: the far corner at position plus size is inside, and one
		// pixel to the right or above is not.
		assertTrue(found.contains(p));
		p.set(found.position.x + found.size.x, found.position.y + found.size.y);
		assertTrue(found.contains(p));
		p.set(found.position.x + found.size.x + 1, found.position.y);
		assertFalse(found.contains(p));
		p.set(found.position.x, found.position.y - 1);
		assertFalse(found.contains(p));

		click(found);
		assertEquals(6, Host.banner());
		assertEquals(2, cGame.questionResults[0]);
		// After a right click the word turns 0x86ff62, and no object keeps the old group value,
		// the found word included.
		for(cObject item : cGame.objects){
			if (item == found) assertEquals(0x86ff62, item.color);
			assertNotEquals(group, item.group);
		}
		Host.question();
		assertEquals("0.3 faster, still rising", -11, found.velocity.value / 100);

		cObject other = word(false);
		click(other);
		assertEquals(7, Host.banner());
		assertEquals(0xcb5314, other.color);
		assertEquals("a wrong word marks no slot", 0, cGame.questionResults[1]);
	}
}
