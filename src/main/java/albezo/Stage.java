package albezo;

import javax.microedition.lcdui.Graphics;

public final class Stage {
    public int groundY = 240;
    public int width = 400;
    public int scrollX;

    public void draw(Graphics g) {
    }

    public void init() {
    }

    public void prepare() {
    }
}
