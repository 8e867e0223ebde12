package albezo;

import javax.microedition.lcdui.Font;

/**
 * The one font all text is drawn with; font and lineHeight are the same font under the names the
 * title screen uses.
 */
public interface FontConstants {
    Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    int FONT_HEIGHT = FONT.getHeight();
    Font font = FONT;
    int lineHeight = FONT_HEIGHT;
}
