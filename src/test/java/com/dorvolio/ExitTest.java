/*
 * From the main menu, LEFT and SELECT lead to state 100, and the left soft key there should stop
 * the canvas, whose private running flag must read false half a second later.
 */
package com.dorvolio;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitEndsTheMidlet() throws Exception {
        final ChessCanvas canvas = Phone.mainMenu();
        Phone.press(Phone.LEFT);
        Phone.press(Phone.SELECT);
        Phone.await(100);
        Phone.press(Phone.SOFT_LEFT);
        Thread.sleep(500);
        assertFalse(((Boolean)Phone.field(canvas, "running")).booleanValue());
    }
}
