import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts. It creates the one cGame, whose constructor publishes it as
 * cGame.instance, shows it full screen and starts its thread.
 */
public class Englishtrainer extends MIDlet {

	protected void startApp(){
		cGame game = new cGame(this);
		game.setFullScreenMode(true);
		Display.getDisplay(this).setCurrent(game);
		// cGame runs on this thread of its own, so startApp returns to the host at once.
		new Thread(game).start();
	}

	protected void pauseApp(){
	}

	/**
	 * Tells the host that the MIDlet has ended.
	 */
	public void destroyApp(boolean unconditional){
		notifyDestroyed();
	}
}
