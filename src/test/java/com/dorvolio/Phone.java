package com.dorvolio;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/** Starts the MIDlet once a test JVM in MicroEmulator's headless host and presses its keys. */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static ChessCanvas canvas;

    private Phone() {
    }

    /** The canvas that Tmpmidlet shows, once start-up has reached its question 是否继续. */
    static synchronized ChessCanvas start() throws Exception {
        if (canvas == null) {
            org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--device", "org/microemu/device/large/device.xml", "--propertiesjad", "target/classes/META-INF/MANIFEST.MF", Tmpmidlet.class.getName()});
            for (int i = 0; i < 200 && canvas == null; ++i) {
                Thread.sleep(100);
                if (Tmpmidlet.instance != null && Display.getDisplay(Tmpmidlet.instance).getCurrent() instanceof ChessCanvas) {
                    canvas = (ChessCanvas)Display.getDisplay(Tmpmidlet.instance).getCurrent();
                }
            }
            await(92);
        }
        return canvas;
    }

    /** Answers 否 at start-up, or opens the main menu straight. */
    static ChessCanvas mainMenu() throws Exception {
        start();
        if (canvas.state == 92) {
            press(SOFT_RIGHT);
        }
        else {
            canvas.setState((byte)3);
        }
        await(3);
        return canvas;
    }

    static void press(final int... keyCodes) throws Exception {
        for (int i = 0; i < keyCodes.length; ++i) {
            canvas.keyPressed(keyCodes[i]);
            canvas.keyReleased(keyCodes[i]);
            Thread.sleep(200);
        }
    }

    static void await(final int state) throws Exception {
        for (int i = 0; i < 300 && canvas.state != state; ++i) {
            Thread.sleep(100);
        }
        assertEquals(state, canvas.state);
    }

    static Game game() throws Exception {
        return (Game)field(canvas, "game");
    }

    /** Moves the cursor to a piece and then to its target with the arrows, picking both with select. */
    static void play(final int from, final int to) throws Exception {
        final Game game = game();
        for (int point = from, step = 0; step < 2; point = to, ++step) {
            final int cursor = ((Integer)field(game, "cursor")).intValue();
            for (int i = 0; i < Math.abs(point / 9 - cursor / 9); ++i) {
                press(point / 9 < cursor / 9 ? UP : DOWN);
            }
            for (int i = 0; i < Math.abs(point % 9 - cursor % 9); ++i) {
                press(point % 9 < cursor % 9 ? LEFT : RIGHT);
            }
            press(SELECT);
        }
    }

    /** Ends the game in progress through 是否返回主菜单 and 103's 返回. */
    static void quitToMainMenu() throws Exception {
        endGame();
        press(SOFT_RIGHT);
        await(3);
    }

    /** Answers 是 to 是否返回主菜单 in a game, which opens 103. */
    static void endGame() throws Exception {
        press(SOFT_RIGHT);
        await(22);
        press(SOFT_LEFT);
        await(103);
    }

    /** Waits until the computer has answered or the game is over. */
    static void awaitPlayer() throws Exception {
        for (int i = 0; i < 300 && !Game.redToMove && game().phase != 2; ++i) {
            Thread.sleep(100);
        }
    }

    /** The text of the screen the community service shows, once it shows. */
    static String serviceScreen() throws Exception {
        final Display display = Display.getDisplay(Tmpmidlet.instance);
        for (int i = 0; i < 100 && !(display.getCurrent() instanceof Form); ++i) {
            Thread.sleep(100);
        }
        return ((StringItem)((Form)display.getCurrent()).get(0)).getText();
    }

    /** Gives the shown screen's back command to its listener, then a key resumes the canvas. */
    static void back() throws Exception {
        final Displayable screen = Display.getDisplay(Tmpmidlet.instance).getCurrent();
        final Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        final Method commands = Displayable.class.getDeclaredMethod("getCommands");
        listener.setAccessible(true);
        commands.setAccessible(true);
        ((CommandListener)listener.invoke(screen)).commandAction((Command)((Vector)commands.invoke(screen)).elementAt(0), screen);
        Thread.sleep(300);
        press(48);
    }

    static Object field(final Object owner, final String name) throws Exception {
        final Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
