/*
 * Holds the shared fonts and a cache of PNG images loaded by name. It also has helpers that draw
 * image regions and digit strips, and it maps phone key codes to the key bits the canvas tests.
 */
package com.dorvolio;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Images, fonts and keys of the phone. */
public final class Platform {
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    private static final Hashtable images = new Hashtable();
    private static final int[] SPECIAL_CODES = {-1, -2, -3, -4, -5, -6, -7, Canvas.KEY_STAR, Canvas.KEY_POUND};
    private static final int[] SPECIAL_BITS = {1, 2, 4, 8, 16, 1 << 20, 1 << 21, 1 << 18, 1 << 19};

    private Platform() {
    }

    public static Image getImage(final String name) {
        // A failed load is reported and returns null without caching anything, so the next call
        // tries again.
        Image image = (Image)images.get(name);
        if (image == null) {
            try {
                image = Image.createImage("/" + name + ".png");
                images.put(name, image);
            }
            catch (Exception ex) {
                handleException(ex);
            }
        }
        return image;
    }

    public static void clearCache() {
        images.clear();
    }

    public static void drawRegion(final Graphics g, final Image image, final int sx, final int sy, final int w, final int h, final int transform, final int x, final int y) {
        g.drawRegion(image, sx, sy, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Draws value with the cells of a digit strip, left to right, padded with zeros to n digits. */
    public static void drawDigits(final Graphics g, final Image strip, final int digitWidth, final int digitHeight, final int n, final int value, final int x, final int y) {
        // The sign is dropped and longer numbers are not cut: with n = 3, value 7 draws 007 and
        // value 1234 draws all four digits.
        final StringBuffer digits = new StringBuffer(String.valueOf(Math.abs(value)));
        while (digits.length() < n) {
            digits.insert(0, '0');
        }
        for (int i = 0; i < digits.length(); ++i) {
            // Digit d is taken from the strip at x = d * digitWidth.
            drawRegion(g, strip, (digits.charAt(i) - '0') * digitWidth, 0, digitWidth, digitHeight, 0, x + i * digitWidth, y);
        }
    }

    public static void handleException(final Exception e) {
        e.printStackTrace();
    }

    /** Turns a key code into the key bits that the canvas masks. */
    public static int mapKey(final int keyCode) {
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            // Digit keys map to bits 8 to 17: KEY_NUM0 gives 1 << 8 = 256 and KEY_NUM9 gives 1 <<
            // 17.
            return 1 << (8 + keyCode - Canvas.KEY_NUM0);
        }
        for (int i = 0; i < SPECIAL_CODES.length; ++i) {
            if (SPECIAL_CODES[i] == keyCode) {
                return SPECIAL_BITS[i];
            }
        }
        // Any other key code maps to no bit.
        return 0;
    }
}
