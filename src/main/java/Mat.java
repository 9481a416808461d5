/*
 * MIDlet whose startApp builds a new BallCanvas, shows it and starts its thread; the canvas calls
 * it to restart or quit.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Mat extends MIDlet {

    public final void startApp() {
        System.gc();
        BallCanvas canvas = new BallCanvas(this);
        Display.getDisplay(this).setCurrent(canvas);
        canvas.startThread();
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
