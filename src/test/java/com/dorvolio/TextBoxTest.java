/*
 * Checks TextBox line breaking and scrolling on a box three characters wide, sized in whole lines
 * of the phone's text font.
 */
package com.dorvolio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Wrapping and scrolling of the text blocks (the fonts come from the emulated phone). */
public class TextBoxTest {
    @BeforeClass
    public static void phone() throws Exception {
        Phone.start();
    }

    private static TextBox box(final String text, final int lines) {
        final TextBox box = new TextBox();
        // The height gives each of the lines the font height plus 2 pixels.
        box.setText(text, 0, 0, Platform.textFont.stringWidth("一二三"), lines * (Platform.textFont.getHeight() + 2), 2);
        box.setFont(Platform.textFont);
        return box;
    }

    @Test
    public void itWrapsToTheWidthAndAtNewlines() {
        // 七 is alone on its line because the newline forces a break after it.
        assertArrayEquals(new String[] {"一二三", "四五六", "七", "甲乙"}, box("一二三四五六七\n甲乙", 9).visibleText());
    }

    @Test
    public void itScrollsALineAndStopsAtTheEnds() {
        final TextBox box = box("一二三四五六七八九", 2);
        // The box holds 3 lines but shows 2. Scrolling up at the top changes nothing, and the
        // second scrollDown stops at the end.
        box.scrollUp();
        assertArrayEquals(new String[] {"一二三", "四五六"}, box.visibleText());
        box.scrollDown();
        box.scrollDown();
        assertArrayEquals(new String[] {"四五六", "七八九"}, box.visibleText());
        box.clear();
        assertEquals(0, box.visibleText().length);
    }
}
