/*
 * Runs the game as a MIDlet. The constructor publishes the instance for static use, startApp
 * builds one ChessCanvas on the first start and shows it on every start, and quitApp ends the app
 * through that instance, so it needs the constructor to have run.
 */
package com.dorvolio;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet: shows the game's canvas. */
public final class Tmpmidlet extends MIDlet {
    public static Tmpmidlet instance;
    private ChessCanvas canvas;

    public Tmpmidlet() {
        instance = this;
    }

    protected void startApp() {
        if (this.canvas == null) {
            this.canvas = new ChessCanvas(this);
        }
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(final boolean unconditional) {
    }

    public static void quitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
