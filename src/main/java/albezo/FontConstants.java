package albezo;

import javax.microedition.lcdui.Font;

/**
 * The one font all text is drawn with.
 */
public interface FontConstants {
    Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Read once, when the interface is first used; every line step uses it.
     */
    int FONT_HEIGHT = FONT.getHeight();
}
