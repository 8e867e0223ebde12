/*
 * Loads the game's images from the application's resources in two ways. Static helpers create an
 * Image by path and fill the image fields of a TitleScreen, while an instance copies one loaded
 * image's ARGB pixels so that replaceColor() can edit them before createImage() builds a new
 * Image. Both load() methods throw IOException when a resource fails to load. image() instead
 * prints the failure and returns null, so a missing file leaves that field null.
 */
package albezo;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads the game's images. An instance holds the pixels of one image, so that colours can be
 * replaced before an Image is made of them.
 */
public final class ImageLoader {
    private final int[] pixels;
    private final int width;
    private final int height;

    private ImageLoader(Image image) {
        width = image.getWidth();
        height = image.getHeight();
        // One int per pixel. getRGB with a scan length of width fills the array row by row, so
        // pixel (x, y) sits at y * width + x.
        pixels = new int[width * height];
        image.getRGB(pixels, 0, width, 0, 0, width, height);
    }

    public static ImageLoader load(String path) throws IOException {
        return new ImageLoader(Image.createImage(path));
    }

    /**
     * The sheet of a fighter: its fight frames and its portraits.
     */
    public static Image load(int fighterId) throws IOException {
        // Fighter 3, for example, reads "/sheet3.png". A missing sheet throws rather than giving
        // null.
        return Image.createImage("/sheet" + fighterId + ".png");
    }

    /**
     * Every pixel whose RGB is from gets the RGB to; its alpha is kept.
     */
    public final void replaceColor(int from, int to) {
        for (int i = 0; i < pixels.length; i++) {
            // The mask drops the alpha byte, so from is compared as 0xRRGGBB. With from 0x00ff00
            // and to 0xff0000, pixel 0xff00ff00 becomes 0xffff0000, and any alpha bits in to are
            // ORed into the kept alpha.
            if ((pixels[i] & 0xffffff) == from) {
                pixels[i] = pixels[i] & 0xff000000 | to;
            }
        }
    }

    public final Image createImage() {
        // With processAlpha true, transparent pixels stay transparent. Each call builds a new
        // Image from the pixels as they are at that moment.
        return Image.createRGBImage(pixels, width, height, true);
    }

    public static Image loadBackground() {
        return image("/menubg.png");
    }

    /**
     * The menu's icons: the even ones and menuIconLit0 and 2 mark the selected row.
     */
    public static void loadMenuIcons(TitleScreen menu) {
        menu.menuIcon0 = image("/menu0.png");
        menu.menuIcon1 = image("/menu1.png");
        menu.menuIcon2 = image("/menu2.png");
        menu.menuIcon3 = image("/menu3.png");
        menu.menuIcon4 = image("/menu4.png");
        menu.menuIcon5 = image("/menu5.png");
        menu.menuIcon6 = image("/menu6.png");
        menu.menuIcon7 = image("/menu7.png");
        menu.menuIcon8 = image("/menu8.png");
        menu.menuIcon9 = image("/menu9.png");
        menu.menuIconLit0 = image("/menulit0.png");
        menu.menuIconLit1 = image("/menulit1.png");
        menu.menuIconLit2 = image("/menulit2.png");
        menu.menuIconLit3 = image("/menulit3.png");
    }

    /**
     * The images the intro frames draw.
     */
    public static void loadIntroImages(TitleScreen intro) {
        intro.grassTile = image("/grassTile.png");
        intro.bushTile = image("/bushTile.png");
        intro.endTextImage = image("/endText.png");
        intro.cloudImage = image("/cloud.png");
        intro.sideImage = image("/side.png");
        intro.mainSprite = image("/mainSprite.png");
        intro.helperImage = image("/helper.png");
        intro.shadowImage = image("/shadow.png");
        intro.treeImage = image("/tree.png");
        intro.rockImage = image("/rock.png");
        intro.lastTextImage = image("/lastText.png");
        intro.nameTextImage = image("/nameText.png");
        intro.bonusTextImage = image("/bonusText.png");
        intro.sliderImage = image("/slider.png");
        intro.cloudSprite = image("/cloudSprite.png");
        intro.bannerImage = image("/banner.png");
        intro.textImage71 = image("/text71.png");
        intro.textImage70 = image("/text70.png");
        intro.rowTileImage = image("/rowTile.png");
        intro.figureImage = image("/figure.png");
        intro.heroImage = image("/hero.png");
        intro.guardImage = image("/guard.png");
        intro.guardSideImage = image("/guardSide.png");
        intro.figureSideImage = image("/figureSide.png");
        intro.groundImage = image("/ground.png");
        // This is the same file the menu's background is read from.
        intro.backgroundImage = loadBackground();
    }

    private static Image image(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            e.printStackTrace();
            // A failed image becomes a null field, not an error.
            return null;
        }
    }
}
