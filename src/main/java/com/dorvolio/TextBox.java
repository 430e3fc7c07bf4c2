/*
 * Wraps a string into lines that fit a pixel width in the current font, then paints a window of
 * those lines from a scroll offset. setText and setFont both rewrap, which rebuilds the line list
 * and puts the scroll back on the first line. scrollUp and scrollDown move the offset, and
 * visibleText supplies the lines that paint draws.
 */
package com.dorvolio;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** A block of text wrapped to a width, shown a window of lines at a time. */
public final class TextBox {
    private String text = "";
    private int x;
    private int y;
    private int width;
    private int height;
    private int spacing;
    private Font font = Font.getDefaultFont();
    private final Vector lines = new Vector();
    /**
     * Index of the first line shown. The scroll methods keep it at or below lines.size() minus
     * visibleLines(), and it stays 0 when all lines fit.
     */
    private int top;

    public void setText(final String text, final int x, final int y, final int width, final int height, final int spacing) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.spacing = spacing;
        this.wrap();
    }

    public void setFont(final Font font) {
        this.font = font;
        this.wrap();
    }

    private void wrap() {
        this.lines.removeAllElements();
        this.top = 0;
        final StringBuffer line = new StringBuffer();
        for (int i = 0; i < this.text.length(); ++i) {
            final char c = this.text.charAt(i);
            if (c == '\n') {
                this.lines.addElement(line.toString());
                line.setLength(0);
                continue;
            }
            // Wraps greedily by character, so it can break mid-word. The non-empty check means a
            // single character wider than the box stays on its own line instead of producing empty
            // lines.
            if (line.length() > 0 && this.font.stringWidth(line.toString() + c) > this.width) {
                this.lines.addElement(line.toString());
                line.setLength(0);
            }
            line.append(c);
        }
        // A trailing newline adds no empty line after it, and empty text gives no lines at all.
        if (line.length() > 0) {
            this.lines.addElement(line.toString());
        }
    }

    private int lineHeight() {
        return this.font.getHeight() + this.spacing;
    }

    /** Lines that fit in the box at once. */
    private int visibleLines() {
        // The window is at least one line even when the box is shorter than a line: height 10,
        // font height 12 and spacing 2 give 10 / 14 = 0, which is raised to 1.
        return Math.max(1, this.height / this.lineHeight());
    }

    public void scrollUp() {
        if (this.top > 0) {
            --this.top;
        }
    }

    public void scrollDown() {
        if (this.top + this.visibleLines() < this.lines.size()) {
            ++this.top;
        }
    }

    public void clear() {
        this.text = "";
        this.lines.removeAllElements();
        this.top = 0;
    }

    /** The lines shown now, top to bottom. */
    public String[] visibleText() {
        // Near the end the window is cut short: with 10 lines, top 8 and a 4-line window, min(4,
        // 2) = 2 lines are shown.
        final int n = Math.min(this.visibleLines(), this.lines.size() - this.top);
        final String[] shown = new String[n];
        for (int i = 0; i < n; ++i) {
            shown[i] = (String)this.lines.elementAt(this.top + i);
        }
        return shown;
    }

    public void paint(final Graphics g) {
        final String[] shown = this.visibleText();
        g.setFont(this.font);
        g.setColor(0);
        for (int i = 0; i < shown.length; ++i) {
            g.drawString(shown[i], this.x, this.y + i * this.lineHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }
}
