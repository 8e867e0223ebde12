/*
 * Runs the game's opening flow on a 240x320 canvas: a timed logo display, a frame-numbered intro
 * animation, a seven-item main menu, and the info, help, sound and restart-confirmation screens
 * reached from that menu. The owner calls paint to draw the current state, updateState to leave
 * the logo phase after its delay, keyPressed with a key mask to change state or selection, and
 * loadMenu to load menu resources and enter the menu. Paint also drives timing: in the logo phase
 * it records currentTime, which updateState reads, and in the intro and menu it advances
 * animFrame. Skipping the intro through keyPressed drops the intro images and calls System.gc.
 */
package albezo;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * State codes used throughout: -1 logo, 0 intro animation, 1 main menu, 2 info page, 3 help page,
 * 4 sound toggle, 5 restart confirmation. FONT and FONT_HEIGHT are not declared here and there are
 * no static imports, so they must come from the FontConstants interface.
 */
public final class TitleScreen implements FontConstants
{

    // 60x20 half-transparent white block used for the fade and flash effects
    static
    {
        // The array length must equal width times height for createRGBImage, and 60 * 20 gives the
        // 1200 entries.
        int pixels[] = new int[1200];
        for(int i = 0; i < 1200; i++)
            pixels[i] = 0x80ffffff;

        // The true flag makes the alpha byte of each pixel count, so the block blends with
        // whatever lies under it instead of painting solid white.
        translucentImage = Image.createRGBImage(pixels, 60, 20, true);
    }

    public TitleScreen(GameCanvas canvas)
    {
        // Starting in state -1 shows the logo first; startTime is taken now and both paint and
        // updateState measure the logo phase against it.
        state = -1;
        animFrame = 0;
        // Minimum gap in milliseconds between intro frames; frame 79 raises it to 100 and leaving
        // the intro sets it to 80.
        frameDelay = 70L;
        // horizonY and groundY bound the band from y 86 to y 190, 104 px tall, that drawBackground
        // fills and most intro frames clip to.
        horizonY = 86;
        groundY = 190;
        introDone = false;
        // The menu's first icon sits at y 50, and each following icon is placed 10 px below the
        // bottom of the one above it.
        menuTopY = 50;
        menuGap = 10;
        this.canvas = canvas;
        startTime = Clock.now();
        try
        {
            // A load failure is printed and swallowed, so the constructor still completes and
            // logoImage keeps its default null.
            logoImage = Image.createImage("/M_logo.png");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    protected final void paint(Graphics g)
    {
        // The screen is cleared to black on every paint, and colour 0 stays current for any later
        // text drawn without a setColor, such as the first prompt copy on frame 88.
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setFont(FONT);
        switch(state)
        {
        case -1: 
            g.setColor(0xffffff);
            g.fillRect(0, 0, 240, 320);
            // currentTime is only refreshed here, so the logo-phase timing in updateState depends
            // on paint having run.
            currentTime = Clock.now();
            // For the first 1500 ms after startTime the first logo is shown; after that the code
            // below takes over.
            if(currentTime - startTime < logoShowTime)
            {
                // Shifting the difference right by one halves it to centre the image; a 100x60
                // logo lands at (70, 130). Anchor 20 is Graphics.TOP | Graphics.LEFT.
                g.drawImage(logoImage, (240 - logoImage.getWidth()) >> 1, (320 - logoImage.getHeight()) >> 1, 20);
                break;
            }
            // The first logo is no longer needed once its show time ends, so its reference is
            // dropped once and a collection requested.
            if(logoImage != null)
            {
                logoImage = null;
                System.gc();
            }
            // The second logo is created only on the first paint that needs it. It stays on screen
            // until updateState moves to state 0 after 3000 ms, so it is visible roughly between
            // 1500 and 3000 ms.
            if(secondLogoImage == null)
            {
                try
                {
                    secondLogoImage = Image.createImage("/logo.png");
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                System.gc();
            }
            g.drawImage(secondLogoImage, (240 - secondLogoImage.getWidth()) >> 1, (320 - secondLogoImage.getHeight()) >> 1, 20);
            break;

        case 0: // '\0'
            // animFrame selects one frame of the intro; the timer at the end of this case moves it
            // on. Frames not listed, such as 90 and above, draw only the black clear.
            switch(animFrame)
            {
            case 0: // '\0'
                drawBackground(g);
                // Frames 0 to 2 reveal mainSprite by widening a clip anchored on groundY: 47x20 at
                // the right edge, then 120x67, then 135x100.
                g.setClip(193, groundY - 20, 47, 20);
                g.drawImage(mainSprite, 153, groundY - 20, 20);
                g.setClip(0, 0, 240, 320);
                break;

            case 1: // '\001'
                drawBackground(g);
                g.setClip(120, groundY - 67, 120, 67);
                g.drawImage(mainSprite, 120, groundY - 67, 20);
                g.setClip(0, 0, 240, 320);
                break;

            case 2: // '\002'
                drawBackground(g);
                g.setClip(105, groundY - 100, 135, 100);
                g.drawImage(mainSprite, 105, groundY - 100, 20);
                g.setClip(0, 0, 240, 320);
                break;

            case 3: // '\003'
                drawBackground(g);
                // From frame 3 on, drawing is clipped to the band between horizonY and groundY, so
                // anything placed above the horizon is cut off there.
                g.setClip(0, horizonY, 240, groundY - horizonY);
                // Frames 3 to 7 alternate a cloudSprite frame and a sliderImage frame, with
                // mainSprite nudged a few pixels on each.
                g.drawImage(cloudSprite, 13, -40 + horizonY, 20);
                g.drawImage(mainSprite, 60, -10 + horizonY, 20);
                g.setClip(0, 0, 240, 320);
                break;

            case 4: // '\004'
                drawBackground(g);
                g.setClip(0, horizonY, 240, groundY - horizonY);
                g.drawImage(sliderImage, -12, -65 + horizonY, 20);
                g.drawImage(mainSprite, 55, -12 + horizonY, 20);
                g.setClip(0, 0, 240, 320);
                break;

            case 5: // '\005'
                drawBackground(g);
                g.setClip(0, horizonY, 240, groundY - horizonY);
                g.drawImage(cloudSprite, 13, -40 + horizonY, 20);
                g.drawImage(mainSprite, 60, -10 + horizonY, 20);
                g.setClip(0, 0, 240, 320);
                break;

            case 6: // '\006'
                drawBackground(g);
                g.setClip(0, horizonY, 240, groundY - horizonY);
                g.drawImage(sliderImage, -12, -65 + horizonY, 20);
                g.drawImage(mainSprite, 65, -7 + horizonY, 20);
                g.setClip(0, 0, 240, 320);
                break;

            case 7: // '\007'
                drawBackground(g);
                g.setClip(0, horizonY, 240, groundY - horizonY);
                g.drawImage(cloudSprite, 13, -40 + horizonY, 20);
                g.drawImage(mainSprite, 60, -10 + horizonY, 20);
                g.setClip(0, 0, 240, 320);
                break;

            case 8: // '\b'
                drawBackground(g);
                g.setClip(0, horizonY, 240, groundY - horizonY);
                // Frames 8 to 10 move mainSprite up and left, to 70, 140 and 200 px above the
                // horizon, so the band clip hides it more with each frame.
                g.drawImage(mainSprite, 30, -70 + horizonY, 20);
                g.setClip(0, 0, 240, 320);
                break;

            case 9: // '\t'
                drawBackground(g);
                g.setClip(0, horizonY, 240, groundY - horizonY);
                g.drawImage(mainSprite, -15, -140 + horizonY, 20);
                g.setClip(0, 0, 240, 320);
                break;

            case 10: // '\n'
                drawBackground(g);
                g.setClip(0, horizonY, 240, groundY - horizonY);
                g.drawImage(mainSprite, -70, -200 + horizonY, 20);
                g.setClip(0, 0, 240, 320);
                break;

            case 11: // '\013'
                drawBackground(g);
                g.setClip(0, horizonY, 240, groundY - horizonY);
                // Frames 11 to 14 raise rockImage from 20 to 135 px above groundY.
                g.drawImage(rockImage, -26, -20 + groundY, 20);
                g.setClip(0, 0, 240, 320);
                break;

            case 12: // '\f'
                drawBackground(g);
                g.setClip(0, horizonY, 240, groundY - horizonY);
                g.drawImage(rockImage, -26, -80 + groundY, 20);
                g.setClip(0, 0, 240, 320);
                break;

            case 13: // '\r'
                drawBackground(g);
                g.setClip(0, horizonY, 240, groundY - horizonY);
                g.drawImage(rockImage, -26, -105 + groundY, 20);
                g.setClip(0, 0, 240, 320);
                break;

            case 14: // '\016'
                drawBackground(g);
                g.setClip(0, horizonY, 240, groundY - horizonY);
                g.drawImage(rockImage, -26, -135 + groundY, 20);
                // Frames 14 to 18 keep the rock still and alternate shadowImage and helperImage at
                // x offsets of 0 to 2 px.
                g.drawImage(shadowImage, 0, -75 + groundY, 20);
                g.setClip(0, 0, 240, 320);
                break;

            case 15: // '\017'
                drawBackground(g);
                g.setClip(0, horizonY, 240, groundY - horizonY);
                g.drawImage(rockImage, -26, -135 + groundY, 20);
                g.drawImage(helperImage, -1, -70 + groundY, 20);
                g.setClip(0, 0, 240, 320);
                break;

            case 16: // '\020'
                drawBackground(g);
                g.setClip(0, horizonY, 240, groundY - horizonY);
                g.drawImage(rockImage, -26, -135 + groundY, 20);
                g.drawImage(shadowImage, 2, -75 + groundY, 20);
                g.setClip(0, 0, 240, 320);
                break;

            case 17: // '\021'
                drawBackground(g);
                g.setClip(0, horizonY, 240, groundY - horizonY);
                g.drawImage(rockImage, -26, -135 + groundY, 20);
                g.drawImage(helperImage, 1, -70 + groundY, 20);
                g.setClip(0, 0, 240, 320);
                break;

            case 18: // '\022'
                drawBackground(g);
                g.setClip(0, horizonY, 240, groundY - horizonY);
                g.drawImage(rockImage, -26, -135 + groundY, 20);
                g.drawImage(shadowImage, 2, -75 + groundY, 20);
                g.setClip(0, 0, 240, 320);
                break;

            case 19: // '\023'
                drawBackground(g);
                g.setClip(0, horizonY, 240, groundY - horizonY);
                // Frames 19 to 21 slide the rock right to x 30, 105 and 200.
                g.drawImage(rockImage, 30, -135 + groundY, 20);
                g.setClip(0, 0, 240, 320);
                break;

            case 20: // '\024'
                drawBackground(g);
                g.setClip(0, horizonY, 240, groundY - horizonY);
                g.drawImage(rockImage, 105, -135 + groundY, 20);
                g.setClip(0, 0, 240, 320);
                break;

            case 21: // '\025'
                drawBackground(g);
                g.setClip(0, horizonY, 240, groundY - horizonY);
                g.drawImage(rockImage, 200, -135 + groundY, 20);
                g.setClip(0, 0, 240, 320);
                break;

            case 22: // '\026'
                drawBackground(g);
                g.setClip(0, horizonY, 240, groundY - horizonY);
                // Frames 22 to 24 add up to three groundImage copies, and frames 25 and 26 remove
                // them again starting with the first.
                g.drawImage(groundImage, 90, -120 + groundY, 20);
                g.setClip(0, 0, 240, 320);
                break;

            case 23: // '\027'
                drawBackground(g);
                g.setClip(0, horizonY, 240, groundY - horizonY);
                g.drawImage(groundImage, 90, -120 + groundY, 20);
                g.drawImage(groundImage, 70, -130 + groundY, 20);
                g.setClip(0, 0, 240, 320);
                break;

            case 24: // '\030'
                drawBackground(g);
                g.setClip(0, horizonY, 240, groundY - horizonY);
                g.drawImage(groundImage, 90, -120 + groundY, 20);
                g.drawImage(groundImage, 70, -130 + groundY, 20);
                g.drawImage(groundImage, 45, -140 + groundY, 20);
                g.setClip(0, 0, 240, 320);
                break;

            case 25: // '\031'
                drawBackground(g);
                g.setClip(0, horizonY, 240, groundY - horizonY);
                g.drawImage(groundImage, 70, -130 + groundY, 20);
                g.drawImage(groundImage, 45, -140 + groundY, 20);
                g.setClip(0, 0, 240, 320);
                break;

            case 26: // '\032'
                drawBackground(g);
                g.setClip(0, horizonY, 240, groundY - horizonY);
                g.drawImage(groundImage, 45, -140 + groundY, 20);
                g.setClip(0, 0, 240, 320);
                break;

            case 29: // '\035'
            case 31: // '\037'
            case 33: // '!'
            case 35: // '#'
            case 27: // '\033'
                // Frames 27 to 36 alternate two guard pictures: odd frames use guardSideImage and
                // even frames use guardImage, which is why the case labels are split by parity.
                drawBackground(g);
                g.setClip(0, horizonY, 240, groundY - horizonY);
                g.drawImage(groundImage, 45, -140 + groundY, 20);
                g.drawImage(guardSideImage, 75, -60 + groundY, 20);
                g.setClip(0, 0, 240, 320);
                break;

            case 30: // '\036'
            case 32: // ' '
            case 34: // '"'
            case 36: // '$'
            case 28: // '\034'
                drawBackground(g);
                g.setClip(0, horizonY, 240, groundY - horizonY);
                g.drawImage(groundImage, 45, -140 + groundY, 20);
                g.drawImage(guardImage, 65, -70 + groundY, 20);
                g.setClip(0, 0, 240, 320);
                break;

            case 37: // '%'
                drawBackground(g);
                g.setClip(0, horizonY, 240, groundY - horizonY);
                g.drawImage(groundImage, 45, -140 + groundY, 20);
                g.drawImage(guardImage, 65, -70 + groundY, 20);
                // Frame 37 draws one pass of blocks over four rows from y 110, so the band clip
                // still applies and the wash covers y 110 to 190.
                drawBlocks(g, 1, 0, 4, 110, 4);
                g.setClip(0, 0, 240, 320);
                break;

            case 38: // '&'
                drawBackground(g);
                g.setClip(0, horizonY, 240, groundY - horizonY);
                g.drawImage(groundImage, 45, -140 + groundY, 20);
                g.setClip(0, 0, 240, 320);
                // Frame 38 draws its blocks after the clip is reset, so two passes over ten rows
                // cover y 38 to 238.
                drawBlocks(g, 2, 0, 4, 38, 10);
                break;

            case 39: // '\''
                drawBackground(g);
                g.setClip(0, horizonY, 240, groundY - horizonY);
                // Frames 39 to 41 move groundImage up and left relative to horizonY until the clip
                // hides it.
                g.drawImage(groundImage, 10, -150 + horizonY, 20);
                g.setClip(0, 0, 240, 320);
                break;

            case 40: // '('
                drawBackground(g);
                g.setClip(0, horizonY, 240, groundY - horizonY);
                g.drawImage(groundImage, -35, -200 + horizonY, 20);
                g.setClip(0, 0, 240, 320);
                break;

            case 41: // ')'
                drawBackground(g);
                g.setClip(0, horizonY, 240, groundY - horizonY);
                g.drawImage(groundImage, -70, -250 + horizonY, 20);
                g.setClip(0, 0, 240, 320);
                break;

            case 42: // '*'
                drawBackground(g);
                g.setClip(0, horizonY, 240, groundY - horizonY);
                // Frames 42 and 43 bring heroImage in from the right and upward.
                g.drawImage(heroImage, 165, 30 + horizonY, 20);
                g.setClip(0, 0, 240, 320);
                break;

            case 43: // '+'
                drawBackground(g);
                g.setClip(0, horizonY, 240, groundY - horizonY);
                g.drawImage(heroImage, 110, -20 + horizonY, 20);
                g.setClip(0, 0, 240, 320);
                break;

            case 44: // ','
            case 45: // '-'
            case 46: // '.'
            case 47: // '/'
            case 48: // '0'
            case 49: // '1'
            case 50: // '2'
            case 51: // '3'
            case 52: // '4'
                drawBackground(g);
                g.setClip(0, horizonY, 240, groundY - horizonY);
                // On frames 44 to 52, animFrame % 2 * 3 shifts the hero down 3 px on even frames,
                // and animFrame - 43 tiles are drawn 27 px apart, from 1 on frame 44 to 9 on frame
                // 52; 9 * 27 = 243 px spans the full width.
                g.drawImage(heroImage, 90, -45 + horizonY + animFrame % 2 * 3, 20);
                for(int i = 0; i < animFrame - 43; i++)
                    g.drawImage(rowTileImage, 27 * i, 34 + horizonY, 20);

                g.setClip(0, 0, 240, 320);
                break;

            case 53: // '5'
                drawBackground(g);
                g.setClip(0, horizonY, 240, groundY - horizonY);
                g.drawImage(heroImage, 90, -45 + horizonY, 20);
                for(int i = 0; i < 9; i++)
                    g.drawImage(rowTileImage, 27 * i, 34 + horizonY, 20);

                // Frames 53 to 55 hold the full tile row and add a thickening wash: one pass
                // inside the band clip, then two passes over y 58 to 218, then three passes over y
                // 38 to 238.
                drawBlocks(g, 1, 0, 4, 110, 4);
                g.setClip(0, 0, 240, 320);
                break;

            case 54: // '6'
                drawBackground(g);
                g.setClip(0, horizonY, 240, groundY - horizonY);
                g.drawImage(heroImage, 90, -45 + horizonY, 20);
                for(int i = 0; i < 9; i++)
                    g.drawImage(rowTileImage, 27 * i, 34 + horizonY, 20);

                g.setClip(0, 0, 240, 320);
                drawBlocks(g, 2, 0, 4, 58, 8);
                break;

            case 55: // '7'
                drawBackground(g);
                g.setClip(0, horizonY, 240, groundY - horizonY);
                g.drawImage(heroImage, 90, -45 + horizonY, 20);
                for(int i = 0; i < 9; i++)
                    g.drawImage(rowTileImage, 27 * i, 34 + horizonY, 20);

                g.setClip(0, 0, 240, 320);
                drawBlocks(g, 3, 0, 4, 38, 10);
                break;

            case 56: // '8'
                // Frame 56 is a solid white screen.
                g.setColor(0xffffff);
                g.fillRect(0, 0, 240, 320);
                break;

            case 57: // '9'
                g.drawImage(backgroundImage, 0, 0, 20);
                // Frames 57 and 58 wash the whole screen, 16 rows of 20 px covering 320 px, with
                // two passes and then one, so the background emerges from white.
                drawBlocks(g, 2, 0, 4, 0, 16);
                break;

            case 58: // ':'
                g.drawImage(backgroundImage, 0, 0, 20);
                drawBlocks(g, 1, 0, 4, 0, 16);
                break;

            case 59: // ';'
                g.drawImage(backgroundImage, 0, 0, 20);
                // Frames 59 to 61 slide treeImage right, to x -70, -10 and 32, while cloudImage
                // slides left, to 200, 112 and 72.
                g.drawImage(treeImage, -70, 50, 20);
                g.drawImage(cloudImage, 200, 95, 20);
                break;

            case 60: // '<'
                g.drawImage(backgroundImage, 0, 0, 20);
                g.drawImage(treeImage, -10, 50, 20);
                g.drawImage(cloudImage, 112, 95, 20);
                break;

            case 61: // '='
                g.drawImage(backgroundImage, 0, 0, 20);
                g.drawImage(treeImage, 32, 50, 20);
                g.drawImage(cloudImage, 72, 95, 20);
                break;

            case 62: // '>'
                g.drawImage(backgroundImage, 0, 0, 20);
                // From frame 62, figureImage and figureSideImage travel toward their resting spots
                // at (133, 8) and (20, 3). sideImage rises through y 285, 222 and 150, then
                // settles with a small bounce: 122, 125, 122.
                g.drawImage(figureImage, -49, 182, 20);
                g.drawImage(cloudImage, 37, 95, 20);
                g.drawImage(treeImage, 87, 50, 20);
                g.drawImage(figureSideImage, 190, 150, 20);
                break;

            case 63: // '?'
                g.drawImage(backgroundImage, 0, 0, 20);
                g.drawImage(figureImage, 36, 91, 20);
                g.drawImage(figureSideImage, 90, 57, 20);
                g.drawImage(cloudImage, 2, 95, 20);
                g.drawImage(treeImage, 122, 50, 20);
                break;

            case 64: // '@'
                g.drawImage(backgroundImage, 0, 0, 20);
                g.drawImage(figureImage, 92, 61, 20);
                g.drawImage(figureSideImage, 54, 35, 20);
                g.drawImage(cloudImage, 2, 95, 20);
                g.drawImage(treeImage, 122, 50, 20);
                g.drawImage(sideImage, 56, 285, 20);
                break;

            case 65: // 'A'
                g.drawImage(backgroundImage, 0, 0, 20);
                g.drawImage(figureImage, 133, 8, 20);
                g.drawImage(figureSideImage, 20, 3, 20);
                g.drawImage(cloudImage, 2, 95, 20);
                g.drawImage(treeImage, 122, 50, 20);
                g.drawImage(sideImage, 56, 222, 20);
                break;

            case 66: // 'B'
                g.drawImage(backgroundImage, 0, 0, 20);
                g.drawImage(figureImage, 133, 8, 20);
                g.drawImage(figureSideImage, 20, 3, 20);
                g.drawImage(cloudImage, 2, 95, 20);
                g.drawImage(treeImage, 122, 50, 20);
                g.drawImage(sideImage, 56, 150, 20);
                break;

            case 69: // 'E'
            case 67: // 'C'
                g.drawImage(backgroundImage, 0, 0, 20);
                g.drawImage(figureImage, 133, 8, 20);
                g.drawImage(figureSideImage, 20, 3, 20);
                g.drawImage(cloudImage, 2, 95, 20);
                g.drawImage(treeImage, 122, 50, 20);
                g.drawImage(sideImage, 56, 122, 20);
                break;

            case 68: // 'D'
                g.drawImage(backgroundImage, 0, 0, 20);
                g.drawImage(figureImage, 133, 8, 20);
                g.drawImage(figureSideImage, 20, 3, 20);
                g.drawImage(cloudImage, 2, 95, 20);
                g.drawImage(treeImage, 122, 50, 20);
                g.drawImage(sideImage, 56, 125, 20);
                break;

            case 70: // 'F'
            case 71: // 'G'
            case 72: // 'H'
            case 73: // 'I'
            case 74: // 'J'
            case 75: // 'K'
            case 77: // 'M'
            case 78: // 'N'
            case 79: // 'O'
            case 80: // 'P'
            case 81: // 'Q'
            case 82: // 'R'
            case 83: // 'S'
            case 84: // 'T'
            case 85: // 'U'
            case 86: // 'V'
            case 87: // 'W'
            case 88: // 'X'
            case 89: // 'Y'
                // Frames 70 to 89 share this base composition; the checks below layer per-frame
                // extras on top.
                g.drawImage(backgroundImage, 0, 0, 20);
                g.drawImage(figureImage, 133, 8, 20);
                g.drawImage(figureSideImage, 20, 3, 20);
                g.drawImage(cloudImage, 2, 95, 20);
                g.drawImage(treeImage, 122, 50, 20);
                g.drawImage(sideImage, 56, 122, 20);
                try
                {
                    // The title image is created again on every paint in these frames, and the
                    // empty catch leaves chTitleImage as it was when loading fails.
                    chTitleImage = Image.createImage("/ch_title.png");
                }
                catch(Exception e) { }
                g.drawImage(chTitleImage, 25, 220, 20);
                // endTextImage from frame 77 and lastTextImage from frame 81 stay drawn on every
                // later frame, the blink loop included.
                if(animFrame >= 77)
                    g.drawImage(endTextImage, 10, 232, 20);
                if(animFrame >= 81)
                    g.drawImage(lastTextImage, 77, 266, 20);
                // This else-if chain adds at most one per-frame extra; frames 76 and 86 to 87
                // match nothing here.
                if(animFrame == 70)
                    g.drawImage(textImage70, 78, 260, 20);
                else

                if(animFrame == 71)
                    g.drawImage(textImage71, 63, 246, 20);
                else

                if(animFrame == 72 || animFrame == 73 || animFrame == 74 || animFrame == 75)
                {
                    g.drawImage(bannerImage, 23, 190, 20);
                    // Frame 72 shows only the banner. Frames 73 to 75 add one to three full-screen
                    // wash passes on top of it, leading into the white frame 76.
                    if(animFrame > 72)
                        drawBlocks(g, animFrame - 72, 0, 4, 0, 16);
                }
                else
                if(animFrame == 77 || animFrame == 78 || animFrame == 79)
                {
                    // From frame 79 onward each intro frame lasts at least 100 ms instead of 70.
                    if(animFrame == 79)
                    {
                        frameDelay = 100L;
                        g.drawImage(bonusTextImage, 43, 220, 20);
                    }
                    // Frames 77, 78 and 79 draw 3, 2 and 1 passes, so the screen fades back in
                    // from the white of frame 76.
                    drawBlocks(g, 80 - animFrame, 0, 4, 0, 16);
                }
                else
                if(animFrame == 80)
                {
                    g.drawImage(nameTextImage, 57, 245, 20);
                }
                else
                if(animFrame == 82)
                {
                    // Frame 82 draws two small highlights, each clipped to a patch of the
                    // translucent block.
                    g.setClip(178, 232, 55, 14);
                    g.drawImage(translucentImage, 178, 232, 20);
                    g.setClip(0, 0, 240, 320);
                    g.setClip(14, 238, 16, 8);
                    g.drawImage(translucentImage, 14, 236, 20);
                    g.setClip(0, 0, 240, 320);
                }
                else
                if(animFrame == 83)
                {
                    // Frames 83 to 85 sweep a one-row highlight strip down the text at y 247, 267
                    // and 278, with each clip trimming the strip's width.
                    g.setClip(11, 247, 213, 20);
                    drawBlocks(g, 1, 11, 4, 247, 1);
                    g.setClip(0, 0, 240, 320);
                }
                else
                if(animFrame == 84)
                {
                    g.setClip(15, 267, 206, 12);
                    drawBlocks(g, 1, 15, 4, 267, 1);
                    g.setClip(0, 0, 240, 320);
                }
                else
                if(animFrame == 85)
                {
                    g.setClip(20, 278, 201, 12);
                    drawBlocks(g, 1, 20, 4, 278, 1);
                    g.setClip(0, 0, 240, 320);
                }
                else
                if(animFrame == 88)
                {
                    // The prompt is drawn in the current black, then in orange one pixel right and
                    // down, and centred by halving the free width. On frame 89 the counter drops
                    // back to 86, so frames 86 to 89 repeat and the prompt blinks, appearing only
                    // on frame 88.
                    g.drawString("An Phim Bat Ki", (240 - FONT.stringWidth("An Phim Bat Ki")) / 2, 293, 20);
                    g.setColor(0xf89306);
                    g.drawString("An Phim Bat Ki", (240 - FONT.stringWidth("An Phim Bat Ki")) / 2 + 1, 294, 20);
                    // introDone is what lets keyPressed leave the intro, so keys are ignored until
                    // the prompt has appeared once.
                    if(!introDone)
                        introDone = true;
                }
                else
                if(animFrame == 89)
                    animFrame -= 3;
                break;

            case 76: // 'L'
                // Frame 76 is a white flash between the fade-out that ends on 75 and the fade-in
                // that starts on 77.
                g.setColor(0xffffff);
                g.fillRect(0, 0, 240, 320);
                break;
            }
            // lastFrameTime starts at 0, so the first paint advances at once. Each paint advances
            // at most one frame, so slow painting stretches the intro instead of skipping frames.
            long now = Clock.now();
            if(now - lastFrameTime > frameDelay)
            {
                lastFrameTime = now;
                animFrame++;
            }
            break;

        case 1: // '\001'
            g.drawImage(backgroundImage, 0, 0, 20);
            // yCursor restarts at the menu top on every paint, and the loop below moves it down
            // one icon at a time.
            yCursor = menuTopY;
            for(int item = 0; item < 7; item++)
            {
                switch(item)
                {
                default:
                    break;

                case 6: // '\006'
                    // The second icon is used for the selected item, and for every item during the
                    // first three slide-in paints; the first icon is used otherwise.
                    menuImage = selectedItem != item && animFrame >= 3 ? menuIcon3 : menuIcon2;
                    break;

                case 0: // '\0'
                    menuImage = selectedItem != item && animFrame >= 3 ? menuIcon5 : menuIcon4;
                    break;

                case 1: // '\001'
                    menuImage = selectedItem != item && animFrame >= 3 ? menuIcon9 : menuIcon8;
                    break;

                case 2: // '\002'
                    menuImage = selectedItem != item && animFrame >= 3 ? menuIcon7 : menuIcon6;
                    break;

                case 3: // '\003'
                    menuImage = selectedItem != item && animFrame >= 3 ? menuIcon1 : menuIcon0;
                    break;

                case 4: // '\004'
                    menuImage = selectedItem != item && animFrame >= 3 ? menuIconLit1 : menuIconLit0;
                    break;

                case 5: // '\005'
                    menuImage = selectedItem != item && animFrame >= 3 ? menuIconLit3 : menuIconLit2;
                    break;
                }
                // During the slide-in, odd rows enter from the right and even rows from the left.
                // The offset is (2*(item&1)-1)*30*(3-animFrame), so row 0 sits at -90, -60 and -30
                // px on frames 0, 1 and 2, then centred from frame 3 on.
                g.drawImage(menuImage, (240 - menuImage.getWidth()) / 2 + (animFrame >= 3 ? 0 : (2 * (item & 1) - 1) * 30 * (3 - animFrame)), yCursor, 20);
                // Icons stack with their real heights; if every icon were 30 px tall, rows would
                // start at y 50, 90, 130 and so on.
                yCursor += menuImage.getHeight() + menuGap;
            }

            // The slide-in counts paints, not milliseconds, so it lasts exactly three paints after
            // animFrame is reset to 0.
            if(animFrame < 3)
                animFrame++;
            break;

        case 2: // '\002'
            // The info page uses the same paging as help, and keyPressed handles states 2 and 3
            // together.
            drawTextPage(g, infoLines);
            GameCanvas.drawBackButton(g);
            break;

        case 3: // '\003'
            drawHelp(g);
            break;

        case 5: // '\005'
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            // The two lines always take opposite colours, so the red one marks the current choice.
            // Toggling startAgain swaps which line is red.
            g.setColor(startAgain ? 0xffffff : 0xff0000);
            // The two lines are placed so the pair sits centred vertically with a one-line gap;
            // with FONT_HEIGHT 16 they start at y 136 and 168.
            g.drawString("t32", (240 - FONT.stringWidth("t32")) / 2, (320 - 3 * FONT_HEIGHT) / 2, 20);
            g.setColor(startAgain ? 0xff0000 : 0xffffff);
            g.drawString("t26", (240 - FONT.stringWidth("t26")) / 2, (320 + FONT_HEIGHT) / 2, 20);
            GameCanvas.drawBackButton(g);
            break;

        case 4: // '\004'
            g.setColor(0xffffff);
            // Anchor 17 is Graphics.TOP | Graphics.HCENTER, so x 120 centres the text, and
            // subtracting half the font height centres it vertically around y 160.
            g.drawString((new StringBuffer()).append("t14").append(GameCanvas.soundAllowed ? "t18" : "t11").toString(), 120, 160 - (FONT_HEIGHT >> 1), 17);
            GameCanvas.drawBackButton(g);
            break;
        }
    }

    /**
     * This draws `rows` rows of four 60x20 translucent blocks, starting at (x, y), which cover
     * 240 px per row. Each row is drawn `reps` times, and every extra pass makes it more opaque.
     * With reps or rows at 0 nothing is drawn.
     */
    private static void drawBlocks(Graphics g, int reps, int x, int texSize, int y, int rows)
    {
        for(int row = 0; row < rows; row++)
        {
            for(int pass = 0; pass < reps; pass++)
                for(int column = 0; column < 4; column++)
                    g.drawImage(translucentImage, x + 60 * column, y + 20 * row, 20);

        }

    }

    /**
     * Paints the intro backdrop into the band between horizonY and groundY, with foliage rows that
     * scroll with animFrame.
     */
    private void drawBackground(Graphics g)
    {
        // All four fills start at horizonY and each is 26 px shorter than the one before, so later
        // fills overwrite the top. The band ends as four 26 px stripes, with 0x003586 at the top
        // and 0x116efc at the bottom.
        g.setColor(0x116efc);
        g.fillRect(0, horizonY, 240, groundY - horizonY);
        g.setColor(0xa59d1);
        g.fillRect(0, horizonY, 240, groundY - horizonY - 26);
        g.setColor(0x4409d);
        g.fillRect(0, horizonY, 240, groundY - horizonY - 52);
        g.setColor(0x3586);
        g.fillRect(0, horizonY, 240, groundY - horizonY - 78);
        // animFrame % 3 * 40 shifts every foliage row left by 0, 40 or 80 px in a three-frame
        // cycle. This row layer puts bushes 140 px apart, starting at x -80, with rows 9 px apart
        // from horizonY + 9.
        for(int row = 0; row < 5; row++)
        {
            for(int column = 0; column < 3; column++)
                g.drawImage(bushTile, -80 + column * 140 - animFrame % 3 * 40, horizonY + 9 * (row + 1), 20);

        }

        for(int row = 0; row < 6; row++)
        {
            // The second bush layer uses 100 px spacing and six rows 13 px apart, starting at
            // horizonY + 27.
            for(int column = 0; column < 3; column++)
                g.drawImage(bushTile, -60 + column * 100 - animFrame % 3 * 40, horizonY + 14 + 13 * (row + 1), 20);

        }

        for(int row = 0; row < 5; row++)
        {
            // Grass tiles sit 120 px apart in five rows 17 px apart, drawn last so they cover the
            // bushes.
            for(int column = 0; column < 3; column++)
                g.drawImage(grassTile, -70 + column * 120 - animFrame % 3 * 40, horizonY + 17 * (row + 1), 20);

        }

    }

    /**
     * The help page shares pageIndex and pageCount with the info page. keyPressed resets
     * pageIndex to 0 when either page is left.
     */
    public static void drawHelp(Graphics g)
    {
        drawTextPage(g, helpLines);
        GameCanvas.drawBackButton(g);
    }

    /**
     * Draws one page of up to ten centred lines and sets the static page count that keyPressed
     * uses to bound paging.
     */
    private static void drawTextPage(Graphics g, String lines[])
    {
        g.setColor(0xffffff);
        linesPerPage = 10;
        // This is the ceiling of length / 10: 26 help lines give 3 pages, 7 info lines give 1, and
        // an empty array still gives 1 because -1 / 10 truncates to 0.
        pageCount = (lines.length - 1) / linesPerPage + 1;
        if(pageIndex >= pageCount || pageIndex < 0)
            pageIndex = (pageIndex + pageCount) % pageCount;
        int first = pageIndex * linesPerPage;
        for(int i = 0; i < linesPerPage && first + i < lines.length; i++)
            g.drawString(lines[first + i], 120, 20 + i * FONT_HEIGHT, 17);

    }

    /**
     * Enters the menu, getting its background and icons from ImageLoader, which receives this
     * instance.
     */
    protected final void loadMenu()
    {
        // While the clock reports busy, nothing changes, including the state.
        if(Clock.isBusy())
            return;
        // startTime is only filled in when it is still unset.
        if(startTime == 0L)
            startTime = Clock.now();
        state = 1;
        backgroundImage = ImageLoader.loadBackground();
        ImageLoader.loadMenuIcons(this);
    }

    protected final void keyPressed(int mask)
    {
        switch(state)
        {
        case 0:
            if(!introDone)
                return;
            frameDelay = 80L;
            // Leaving the intro drops every intro image reference so the collection below can
            // reclaim them, backgroundImage included.
            grassTile = bushTile = endTextImage = cloudImage = null;
            sideImage = mainSprite = helperImage = shadowImage = treeImage = rockImage = lastTextImage = nameTextImage = bonusTextImage = sliderImage = cloudSprite = bannerImage = textImage71 = textImage70 = rowTileImage = figureImage = heroImage = guardImage = guardSideImage = figureSideImage = groundImage = backgroundImage = null;
            chTitleImage = null;
            System.gc();
            GameCanvas.phase = 3;
            state = 1;
            // Resetting animFrame restarts the menu's three-paint slide-in.
            animFrame = 0;
            break;

        case 1:
            switch(mask)
            {
            case 64:
            case 16384:
                // The pre-decrement moves the selection up, and going past item 0 wraps to the
                // last item, 6.
                selectedItem = --selectedItem >= 0 ? selectedItem : 6;
                break;

            case 4096: 
            case 32768:
                // Moving down past item 6 wraps back to item 0.
                selectedItem = ++selectedItem <= 6 ? selectedItem : 0;
                break;

            case 1:
            case 512: 
            case 262144:
                switch(selectedItem)
                {
                case 0:
                    canvas.game.setState(1);
                    GameCanvas.setScreen(1);
                    break;

                case 1:
                    // When any chapter or part is saved, the restart confirmation is shown first;
                    // otherwise a new game starts directly.
                    if(SaveData.part != 0 || SaveData.chapter != 0)
                    {
                        state = 5;
                    } else
                    {
                        canvas.game.setState(0);
                        GameCanvas.setScreen(2);
                    }
                    break;

                case 2:
                    canvas.game.setState(2);
                    GameCanvas.setScreen(1);
                    break;

                case 3:
                    state = 3;
                    break;

                case 4:
                    state = 4;
                    break;

                case 5:
                    state = 2;
                    break;

                case 6:
                    // Exiting stops sound, destroys and notifies the midlet, then clears the
                    // static midlet reference.
                    GameCanvas.stopSound();
                    CMidlet.midlet.destroyApp(true);
                    CMidlet.midlet.notifyDestroyed();
                    CMidlet.midlet = null;
                    break;
                }
                break;
            }
            break;

        case 2:
        case 3:
            switch(mask)
            {
            case 2:
                state = 1;
                // Leaving a text page resets pageIndex so the next page opened starts at its first
                // page.
                pageIndex = 0;
                break;

            case 64:
            case 16384:
                if(pageIndex > 0)
                    pageIndex--;
                break;

            case 4096: 
            case 32768:
                // pageCount is the value left by the most recent drawTextPage call, so it matches
                // the page currently shown.
                if(pageIndex < pageCount - 1)
                    pageIndex++;
                break;
            }
            break;

        case 4:
            switch(mask)
            {
            case 1:
            case 512: 
            case 262144:
                // The new sound setting is saved at once, and then the last track is either
                // resumed or sound is stopped to match it.
                GameCanvas.soundAllowed = !GameCanvas.soundAllowed;
                SaveData.save();
                if(GameCanvas.soundAllowed)
                    GameCanvas.playSound(GameCanvas.lastTrack, GameCanvas.lastLoop);
                else
                    GameCanvas.stopSound();
                break;

            case 2:
                state = 1;
                break;
            }
            break;

        case 5:
            switch(mask)
            {
            case 1:
            case 512: 
            case 262144:
                // startAgain chooses whether to wipe the saved chapter and part before starting.
                // When the flag is false, the saved progress is kept.
                if(startAgain)
                {
                    StoryDialog.chapter = 0;
                    StoryDialog.part = 0;
                    SaveData.part = 0;
                    // StoryDialog.chapter was just set to 0, so the save records chapter 0 and
                    // part 0.
                    SaveData.chapter = StoryDialog.chapter;
                    SaveData.save();
                }
                canvas.game.setState(0);
                GameCanvas.setScreen(2);
                break;

            // Going back from the confirmation screen reloads the menu resources through
            // loadMenu. State is then set to the menu explicitly, even if loadMenu returned
            // early.
            case 2:
                loadMenu();
                state = 1;
                break;

            case 64:
            case 4096:
            case 16384:
            case 32768:
                // The four movement masks all flip the flag, since there are only two choices.
                startAgain = !startAgain;
                break;
            }
            break;
        }
    }

    /**
     * Handles only the logo phase; the other states change solely through paint and keyPressed.
     */
    protected final void updateState()
    {
        switch(state)
        {
        case -1:
            // currentTime comes from the last paint, so the switch happens on the first update
            // after a paint seen more than 3000 ms after startTime.
            if(currentTime - startTime > logoDelay)
            {
                // The game object must exist before its screen is set and before saved flags are
                // copied into it.
                canvas.game = new GameImpl();
                canvas.selectScreen = new GameScreen(canvas);
                canvas.playScreen = new GameScreen2(canvas);
                canvas.game.screen = canvas.playScreen;
                // Saved sound, busy, chapter and part values are copied into the live game and
                // dialog before the intro begins.
                GameBase.soundEnabled = SaveData.soundEnabled;
                canvas.game.isBusy = SaveData.isBusy;
                StoryDialog.chapter = SaveData.chapter;
                StoryDialog.part = SaveData.part;
                ImageLoader.loadIntroImages(this);
                GameCanvas.playSound(0, -1);
                state = 0;
            }
            break;
        }
    }

    /**
     * Holds one of the state codes listed on the class; state 0 is entered only from updateState.
     */
    protected int state;
    private long startTime;
    private long currentTime;
    private Image logoImage;
    private Image secondLogoImage;
    /**
     * Static, so the menu selection survives across instances; it always stays within 0 to 6.
     */
    public static int selectedItem;
    /**
     * Picks which confirmation line is red and whether confirming wipes saved progress; it starts
     * false.
     */
    private boolean startAgain;
    /**
     * This class only reads these image fields or sets them to null; their values are assigned
     * elsewhere.
     */
    public Image grassTile;
    public Image bushTile;
    public Image endTextImage;
    public Image cloudImage;
    public Image sideImage;
    public Image mainSprite;
    public Image helperImage;
    public Image shadowImage;
    public Image treeImage;
    public Image rockImage;
    public Image lastTextImage;
    public Image nameTextImage;
    public Image bonusTextImage;
    public Image sliderImage;
    public Image cloudSprite;
    public Image bannerImage;
    public Image textImage71;
    public Image textImage70;
    public Image rowTileImage;
    public Image figureImage;
    public Image heroImage;
    public Image guardImage;
    public Image guardSideImage;
    public Image figureSideImage;
    public Image groundImage;
    public Image backgroundImage;
    private Image chTitleImage;
    /**
     * Serves as the intro frame number in state 0 and as the slide-in paint counter in state 1.
     */
    private int animFrame;
    private long frameDelay;
    /**
     * Time of the last intro frame advance; paint compares it with frameDelay.
     */
    private long lastFrameTime;
    private int horizonY;
    private int groundY;
    /**
     * Shared 60x20 block built once in the static initializer and drawn by drawBlocks and frame
     * 82.
     */
    private static Image translucentImage;
    /**
     * Set on the first prompt frame and never cleared, so once set, keys can leave the intro.
     */
    private boolean introDone;
    public Image menuIcon0;
    public Image menuIcon1;
    public Image menuIcon2;
    public Image menuIcon3;
    public Image menuIcon4;
    public Image menuIcon5;
    public Image menuIcon6;
    public Image menuIcon7;
    public Image menuIcon8;
    public Image menuIcon9;
    public Image menuIconLit0;
    public Image menuIconLit1;
    public Image menuIconLit2;
    public Image menuIconLit3;
    private int menuTopY;
    private int menuGap;
    private GameCanvas canvas;
    /**
     * Milliseconds from startTime before updateState leaves the logo phase.
     */
    private static int logoDelay = 3000;
    /**
     * Milliseconds from startTime during which the first logo is shown.
     */
    private static int logoShowTime = 1500;
    /**
     * Seven entries, so the info screen always fits on one page.
     */
    private String infoLines[] = {
        "t27", "t12", "t28", "t16", "0900000000", "t15", "contact@mail.example"
    };
    /**
     * Twenty-six entries, giving three pages of ten lines, with six on the last page.
     */
    private static String helpLines[] = {
        "Day la game dua vao cot truyen 7 vien ngoc rong", "Bam Cac phim 2,4,6 de di chuyen ", "Bam 1,3 de nhay sang trai va phai..", "Phim 8 de gong nang luong", "Phim 0 , phim 7 la tuyet chieu ", "Phim 5 lquyen7 la cuoc..hieu chua", "", "Chuc cac ban choi vui ve", "Moi thac mac xin im lang", "Lien he support@mail.example", 
        "t8", "t22", "t35", "t19", "t34", "t9", "t24", "t5", "t6", "t7", 
        "t20", "t23", "t1", "t3", "t2", "t4"
    };
    /**
     * pageCount and pageIndex are static and shared by the help and info pages.
     */
    public static int pageCount;
    /**
     * Fixed at 10 by drawTextPage on every call.
     */
    private static int linesPerPage;
    public static int pageIndex;
    /**
     * yCursor and menuImage are per-paint scratch values for laying out the menu rows.
     */
    private int yCursor;
    private Image menuImage;

}
