package albezo;

import javax.microedition.lcdui.Graphics;

/**
 * A text, drawn as it is given and wrapped at its spaces to the width of the screen.
 */
public final class TextBox implements FontConstants {
    private String text = "";

    public final void setText(String text) {
        this.text = text;
    }

    public final void clear() {
        text = "";
    }

    /**
     * Draws the lines from (x, y) down, each no wider than the screen less a margin of x on both
     * sides; a word wider than that is broken.
     */
    public final void draw(Graphics g, int x, int y) {
        g.setFont(FONT);
        // A margin of 10 gives lines up to 220 px wide.
        int width = 240 - 2 * x;
        int start = 0;
        while (start < text.length()) {
            int end = text.length();
            // The end moves back to the last space after start, or else by one character. It stops
            // at one character, so a too-narrow width still moves on.
            while (end - start > 1 && FONT.substringWidth(text, start, end - start) > width) {
                int space = text.lastIndexOf(' ', end - 1);
                end = space > start ? space : end - 1;
            }
            g.drawString(text.substring(start, end), x, y, Graphics.TOP | Graphics.LEFT);
            y += FONT_HEIGHT;
            start = end;
            // Spaces at a break are skipped, so no line starts with one.
            while (start < text.length() && text.charAt(start) == ' ') {
                start++;
            }
        }
    }
}
