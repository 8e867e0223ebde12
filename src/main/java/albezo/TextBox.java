package albezo;

import javax.microedition.lcdui.Graphics;

public final class TextBox {
    public void setText(String text) {
    }

    public void draw(Graphics g, int x, int y) {
    }

    public void clear() {
    }
}
