/*
 * Opens the third row of screen 4 and checks that the MIDlet ends and that the host's message
 * listener receives the request.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.app.ui.Message;

public class LinkTest {

	@Test
	public void theLinkScreenHandsItsAddressToTheHostAndEnds(){
		StringBuffer request = new StringBuffer();
		// The listener is added before the MIDlet starts, so the message is caught whenever it
		// comes.
		Message.addListener((level, title, text, e) -> request.append(text));
		Host.mainMenu();
		Host.keys(Host.DOWN, Host.DOWN, Host.DOWN, Host.FIRE);
		Host.onScreen(4);
		Host.keys(Host.DOWN, Host.DOWN, Host.FIRE);
		Host.waitFor("the MIDlet to end", Host::ended);
		Host.waitFor("the request", () -> request.indexOf("http://localhost/englishtrainer") != -1);
	}
}
