package albezo;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts. The canvas is made on the first startApp() only, so a resume after
 * pauseApp() goes on with the same game.
 */
public final class CMidlet extends MIDlet {
    public static CMidlet midlet;
    GameCanvas canvas;

    protected final void startApp() {
        // Set again on every start, so static code and the tests always reach the running MIDlet.
        midlet = this;
        if (canvas == null) {
            canvas = new GameCanvas();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    /**
     * The host pausing the MIDlet hides the canvas, as a phone does for an incoming call, and
     * stops the music that hideNotify() no longer allows; resuming plays it again.
     */
    protected final void pauseApp() {
        canvas.hideNotify();
        GameCanvas.stopSound();
    }

    /**
     * Only the music is stopped here; the save is not written.
     */
    protected final void destroyApp(boolean unconditional) {
        GameCanvas.stopSound();
    }
}
