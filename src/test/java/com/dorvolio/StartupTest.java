/*
 * Drives the emulated phone by key presses and checks which state the canvas reaches after each
 * one, reading named fields through Phone.field. Only answeringNoAtStartOpensTheMainMenu calls
 * Phone.start, and the fixed name order runs it first. The other tests begin from Phone.mainMenu,
 * and all but hidingPausesAndAKeyResumes end by awaiting state 3 again.
 */
package com.dorvolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Start-up, the main menu, system settings, help and about, exit's back and pause. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartupTest {
    @Test
    public void answeringNoAtStartOpensTheMainMenu() throws Exception {
        assertEquals(92, Phone.start().state);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.await(3);
    }

    @Test
    public void eachMainMenuItemOpensItsScreen() throws Exception {
        Phone.mainMenu();
        // Expected state for each item, indexed by how many RIGHT presses reach it from where
        // Phone.mainMenu leaves the cursor.
        final int[] screens = {8, 8, 19, 92, 92, 20, 16, 5, 100};
        for (int item = 0; item < 9; ++item) {
            for (int i = 0; i < item; ++i) {
                Phone.press(Phone.RIGHT);
            }
            Phone.press(Phone.SELECT);
            Phone.await(screens[item]);
            // Back to the menu before each item, so every count of RIGHT presses starts from the
            // same place.
            Phone.mainMenu();
        }
        // screens[8] is also 100, so one LEFT from the start is expected to reach the ninth item.
        Phone.press(Phone.LEFT, Phone.SELECT);
        Phone.await(100);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.await(3);
    }

    @Test
    public void systemSettingsToggleVibration() throws Exception {
        final ChessCanvas canvas = Phone.mainMenu();
        final boolean vibrate = canvas.vibrateOn;
        // Three LEFTs are expected to land where six RIGHTs do (9 - 3 = 6), whose state 16 is in
        // the table above.
        Phone.press(Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.SELECT);
        Phone.await(16);
        Phone.press(Phone.RIGHT);
        assertEquals(!vibrate, canvas.vibrateOn);
        Phone.press(Phone.LEFT, Phone.SOFT_LEFT);
        assertEquals(vibrate, canvas.vibrateOn);
        Phone.await(3);
    }

    @Test
    public void helpShowsTheKeysAndTheAboutPagesTurn() throws Exception {
        final ChessCanvas canvas = Phone.mainMenu();
        // Two LEFTs match seven RIGHTs (9 - 2), state 5.
        Phone.press(Phone.LEFT, Phone.LEFT, Phone.SELECT);
        Phone.await(5);
        final String[] help = ((TextBox)Phone.field(canvas, "dialog")).visibleText();
        assertTrue(help[0].startsWith("2键"));
        assertTrue(help[help.length - 1].startsWith("右软键"));
        Phone.press(Phone.RIGHT);
        assertEquals(Integer.valueOf(1), Phone.field(canvas, "subState"));
        Phone.press(Phone.SOFT_LEFT, Phone.SOFT_LEFT);
        assertEquals(Integer.valueOf(2), Phone.field(canvas, "aboutPage"));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.await(3);
    }

    @Test
    public void hidingPausesAndAKeyResumes() throws Exception {
        final ChessCanvas canvas = Phone.mainMenu();
        final Display display = Display.getDisplay(Tmpmidlet.instance);
        display.setCurrent(new Form("other"));
        // The half-second sleeps let each display switch take effect before the paused field is
        // read.
        Thread.sleep(500);
        display.setCurrent(canvas);
        Thread.sleep(500);
        assertTrue(((Boolean)Phone.field(canvas, "paused")).booleanValue());
        Phone.press(Phone.UP);
        Phone.press(Phone.SELECT);
        Phone.await(8);
    }
}
