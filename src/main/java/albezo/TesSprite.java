package albezo;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TesSprite {
    public TesSprite(String tesFile, Image sheet) {
    }

    public void setPose(int pose) {
    }

    public void setMode(int mode) {
    }

    public int getWidth() {
        return 0;
    }

    public void draw(Graphics g, int centreX, int groundY) {
    }
}
