/*
 * Runs a two-pick selection screen on a 240x320 canvas. An intro animation slides two frames, a
 * top panel and a grid of ten cells into place; the player picks two cells whose art fills the
 * left and right frames, and confirming plays a closing sequence before switching to another
 * screen. The integer stage drives everything: advance() steps it from 0 to 3 during the intro,
 * flips it between 4 and 5 each tick while the player chooses, and after confirmation counts it up
 * to 12. handleKey() changes cursor, firstSlot, secondSlot and confirmed, and paint() reads those
 * fields with stage to decide what to draw. loadImages() must run before painting, since every
 * drawing step reads the sheets and the tiles it builds, and releaseImages() drops them when the
 * screen is left.
 */
package albezo;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Screen {
    /**
     * Sheet that most frame pieces, labels and corner boxes are clipped from; loadImages also
     * copies the small strip, border, corner and tile images out of it.
     */
    private Image uiImage;
    private Image bgImage;
    private Image actorsImage;
    private Image tileImage;
    private Image borderV;
    private Image borderH;
    private Image topStrip;
    private Image bottomStrip;
    private Image sideStrip;
    private Image thunderImage;
    private Image cornerA;
    private Image cornerB;
    /**
     * Drawn over the inner 42x42 area of every grid cell that is neither under the cursor nor
     * picked.
     */
    private Image maskImage;
    private Image cancelImage;
    private Image confirmImage;
    /**
     * Phase counter: 0-3 for the intro, 4 or 5 while choosing, and 5 up to 12 after confirming;
     * loadImages resets it to 0.
     */
    private int stage;
    /**
     * Cell picked for the left frame, or -1 when none. Cells 0-4 run across the top grid row and
     * 5-9 across the bottom; 4 and 9 are the cancel and confirm cells and are never stored here.
     */
    private int firstSlot = -1;
    /**
     * Cell picked for the right frame, or -1. It is set only once firstSlot is set, and both are
     * cleared together, so a value other than -1 here implies firstSlot is set too.
     */
    private int secondSlot = -1;
    /**
     * Highlighted cell, 0-9. It starts on 1, goes back to 1 after the first pick, and jumps to 9
     * after the second.
     */
    private int cursor = 1;
    private boolean confirmed = false;
    private GameCanvas host;
    /**
     * Height of one thunder band. It is private and never reassigned, so the stage 4/5 clips are
     * 125 rows tall and the stage 5 band starts 126 rows down the sheet.
     */
    private int thunderY = 126;

    // label clip rects under the columns [x, y, width, height, sourceDx, sourceDy]
    private int[][] buttonRects = {
            {36, 204, 26, 13, 0, -132},
            {31, 204, 37, 13, -90, -115},
            {31, 205, 37, 13, -1, -99},
            {27, 204, 46, 13, -41, -132},
            {0, 0, 0, 0, 0, 0},
            {27, 204, 46, 13, 0, -115},
            {31, 204, 37, 13, -50, -115},
            {37, 204, 26, 13, 0, -148},
            {37, 204, 26, 13, -42, -148},
            {0, 0, 0, 0, 0, 0}
    };

    // column line rects, five per animation frame [x, y, width, height, sourceDx, sourceDy]
    private int[][] slotRects = {
            {7, 100, 86, 1, -80, -79},
            {7, 123, 86, 4, -80, -54},
            {7, 156, 86, 2, -80, -62},
            {7, 174, 86, 1, -80, -68},
            {7, 187, 86, 4, -80, -72},
            {7,  93, 86, 1, -80, -84},
            {7, 117, 86, 3, -80, -87},
            {7, 149, 86, 1, -80, -94},
            {7, 164, 86, 7, -80, -98},
            {7, 193, 86, 3, -80, -48}
    };

    // card rects [width, height, dx, dy]
    private int[][] cardRects = {
            {85, 100, 0, -7},
            {69, 116, -251, -115},
            {79, 110, -172, -121},
            {87, 105, -85, -126},
            {0, 0, 0, 0},
            {67, 113, -173, 0},
            {86, 105, -239, -6},
            {86, 115, -86, 0},
            {84, 114, 0, -117},
            {0, 0, 0, 0}
    };

    /**
     * Horizontal gap between the two frames: a right-frame piece sits at its left-frame x plus
     * 140, so the left thunder clip at x 7 has its twin at 147.
     */
    private int columnShift = 140;

    public GameScreen(final GameCanvas canvas) {
        host = canvas;
    }

    protected final void handleKey(final int key) {
        // Input is ignored during the intro (stages 0-3) and for the whole closing sequence, the
        // back key included, so a confirmed choice cannot be changed.
        if (stage < 4 || confirmed) {
            return;
        }
        switch (key) {
            case 1:
            case 512:
            case 262144:
                // Select keys fill firstSlot, then secondSlot. The cancel (4) and confirm (9)
                // cells are excluded, so they never become picks. The same cell may be picked for
                // both frames.
                if (firstSlot == -1 && cursor != 4 && cursor != 9) {
                    firstSlot = cursor;
                    cursor = 1;
                } else if (secondSlot == -1 && cursor != 4 && cursor != 9) {
                    secondSlot = cursor;
                    // With both picks made, the cursor lands on confirm, and from then on every
                    // movement key only toggles between 9 and 4.
                    cursor = 9;
                } else if (cursor == 4) {
                    // Selecting cancel clears both picks and starts over at cell 1, whether one or
                    // two picks were made.
                    firstSlot = -1;
                    secondSlot = -1;
                    cursor = 1;
                } else if (cursor == 9 && firstSlot != -1 && secondSlot != -1) {
                    // map selected slots to target indices
                    switch (firstSlot) {
                        // Cells map to targets 0-7 in the order 1, 2, 5, 6, 3, 7, 0, 8. For
                        // example, a firstSlot of 3 writes 4. Cells 4 and 9 fall to default and
                        // leave the target unchanged, but they are never picked.
                        case 0: GameScreen2.firstTarget = 6; break;
                        case 1: GameScreen2.firstTarget = 0; break;
                        case 2: GameScreen2.firstTarget = 1; break;
                        case 3: GameScreen2.firstTarget = 4; break;
                        case 5: GameScreen2.firstTarget = 2; break;
                        case 6: GameScreen2.firstTarget = 3; break;
                        case 7: GameScreen2.firstTarget = 5; break;
                        case 8: GameScreen2.firstTarget = 7; break;
                        default: break;
                    }
                    // Same mapping for the right-frame pick, written to secondTarget.
                    switch (secondSlot) {
                        case 0: GameScreen2.secondTarget = 6; break;
                        case 1: GameScreen2.secondTarget = 0; break;
                        case 2: GameScreen2.secondTarget = 1; break;
                        case 3: GameScreen2.secondTarget = 4; break;
                        case 5: GameScreen2.secondTarget = 2; break;
                        case 6: GameScreen2.secondTarget = 3; break;
                        case 7: GameScreen2.secondTarget = 5; break;
                        case 8: GameScreen2.secondTarget = 7; break;
                        default: break;
                    }
                    // Setting stage 5 with confirmed true starts the closing sequence that
                    // advance() counts up to 12.
                    stage = 5;
                    confirmed = true;
                }
                break;
            case 2:
                // Back key: frees the images and resets cursor and picks before switching to
                // screen 0. stage and confirmed keep their values until the next loadImages resets
                // them.
                releaseImages();
                GameCanvas.setScreen(0);
                break;
            case 64:
            case 4096:
            case 16384:
            case 32768:
                // Vertical movement swaps between the two cells of one column, n and n+5, so 2 and
                // 7 swap and 4 and 9 swap.
                switch (cursor) {
                    case 0:
                    case 5:
                        cursor = cursor == 5 ? 0 : 5;
                        break;
                    case 1:
                    case 6:
                        cursor = cursor == 1 ? 6 : 1;
                        break;
                    case 2:
                    case 7:
                        cursor = cursor == 2 ? 7 : 2;
                        break;
                    case 3:
                    case 8:
                        cursor = cursor == 3 ? 8 : 3;
                        break;
                    case 4:
                    case 9:
                        cursor = cursor == 9 ? 4 : 9;
                        break;
                    default:
                        break;
                }
                break;
            case 256:
            case 65536:
                // While a pick is still open, this key walks through all ten cells in one line and
                // wraps from 0 to 9, so moving from 5 lands on 4 in the top row. With both picks
                // made, it only toggles confirm and cancel.
                if (firstSlot == -1 || secondSlot == -1) {
                    cursor = cursor > 0 ? cursor - 1 : 9;
                } else {
                    cursor = cursor == 9 ? 4 : 9;
                }
                break;
            case 1024:
            case 131072:
                if (firstSlot == -1 || secondSlot == -1) {
                    // Mirror of the previous case: the cursor steps up and wraps from 9 to 0.
                    cursor = cursor < 9 ? cursor + 1 : 0;
                } else {
                    cursor = cursor == 9 ? 4 : 9;
                }
                break;
            default:
                break;
        }
    }

    protected final void paint(final Graphics g) {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT in every drawImage here, so x and y give the
        // image's top-left corner.
        g.drawImage(bgImage, 0, 0, 20);
        int i;
        int i2;
        if (stage > 3) {
            if (!confirmed) {
                // The thunder fills each frame's interior. Stage 4 shows the sheet's first 125-row
                // band and stage 5 the band 126 rows down, so the 4/5 flip in advance() animates
                // it. Each setClip(0, 0, 240, 320) resets the clip to the full screen before the
                // next piece.
                g.setClip(7, 84, 86, thunderY - 1);
                g.drawImage(thunderImage, -233, (stage == 4 ? 0 : -thunderY) + 84, 20);
                g.setClip(0, 0, 240, 320);
                g.setClip(147, 84, 86, thunderY - 1);
                g.drawImage(thunderImage, -93, (stage == 4 ? 0 : -thunderY) + 84, 20);
                g.setClip(0, 0, 240, 320);
            }
            if (firstSlot != -1) {
                // Centres the card in a 96x134 area starting at (3, 80). For firstSlot 0 (85x100):
                // x = 3 + 11/2 = 8 and y = 80 + 34/2 = 97. The sheet is drawn at (8, 90), so sheet
                // pixel (0, 7) lands on the clip's corner.
                i = 3 + ((96 - cardRects[firstSlot][0]) / 2);
                i2 = 80 + ((134 - cardRects[firstSlot][1]) / 2);
                g.setClip(i, i2, cardRects[firstSlot][0], cardRects[firstSlot][1]);
                g.drawImage(actorsImage, cardRects[firstSlot][2] + i, cardRects[firstSlot][3] + i2, 20);
                g.setClip(0, 0, 240, 320);
            }
            if (secondSlot != -1) {
                // Same centring, moved 140 pixels right into the right frame.
                i = columnShift + 3 + ((96 - cardRects[secondSlot][0]) / 2);
                i2 = 80 + ((134 - cardRects[secondSlot][1]) / 2);
                g.setClip(i, i2, cardRects[secondSlot][0], cardRects[secondSlot][1]);
                g.drawImage(actorsImage, cardRects[secondSlot][2] + i, cardRects[secondSlot][3] + i2, 20);
                g.setClip(0, 0, 240, 320);
            }
            if (!confirmed) {
                // Each frame uses five slotRects rows: stage 4 uses rows 0-4 and stage 5 uses rows
                // 5-9. Any other stage would index past the 10 rows, and this line is reached only
                // while unconfirmed at stage 4 or 5.
                i = (stage - 4) * 5;
                for (int row = 0; row < 5; row++) {
                    // Each row is drawn twice, once per frame, with the second copy moved by
                    // columnShift. The sheet is drawn at rect corner plus sourceDx/sourceDy, so
                    // sheet pixel (-sourceDx, -sourceDy) appears at the rect's corner.
                    g.setClip(slotRects[i + row][0], slotRects[i + row][1], slotRects[i + row][2], slotRects[i + row][3]);
                    g.drawImage(uiImage, slotRects[i + row][4] + slotRects[i + row][0], slotRects[i + row][5] + slotRects[i + row][1], 20);
                    g.setClip(0, 0, 240, 320);
                    g.setClip(slotRects[i + row][0] + columnShift, slotRects[i + row][1], slotRects[i + row][2], slotRects[i + row][3]);
                    g.drawImage(uiImage, slotRects[i + row][4] + slotRects[i + row][0] + columnShift, slotRects[i + row][5] + slotRects[i + row][1], 20);
                    g.setClip(0, 0, 240, 320);
                }
            }
        }
        if (stage >= 2) {
            // i and i2 move the left frame left and the right frame right: 72 pixels at stage 2,
            // 36 at stage 3 and 0 from stage 4 on, so the frames slide inward over two ticks.
            i = 0;
            i2 = 0;
            switch (stage) {
                case 2:
                    i = -72;
                    i2 = 72;
                    break;
                case 3:
                    i = -36;
                    i2 = 36;
                    break;
                default:
                    break;
            }
            // left column borders & background
            g.setClip(3 + i, 80, 8, 8);
            g.drawImage(uiImage, 3 + i, 37, 20);
            g.setClip(0, 0, 240, 320);
            // borderH is one row tall, so 116 single-row draws build the left edge from y 88 to
            // 203.
            for (int j = 0; j < 116; j++) {
                g.drawImage(borderH, 4 + i, j + 88, 20);
            }
            g.setClip(3 + i, 204, 19, 10);
            g.drawImage(uiImage, 3 + i, 148, 20);
            g.setClip(0, 0, 240, 320);
            g.setClip(88 + i, 80, 8, 8);
            g.drawImage(uiImage, 77 + i, 37, 20);
            g.setClip(0, 0, 240, 320);
            for (int j = 0; j < 116; j++) {
                g.drawImage(borderH, 92 + i, j + 88, 20);
            }
            g.setClip(77 + i, 204, 19, 10);
            g.drawImage(uiImage, 77 + i, 137, 20);
            g.setClip(0, 0, 240, 320);
            // borderV is one column wide, so 77 draws build the top edge from x 11 to 87, plus the
            // shift.
            for (int j = 0; j < 77; j++) {
                g.drawImage(borderV, j + 11 + i, 81, 20);
            }
            g.setClip(22 + i, 199, 56, 22);
            g.drawImage(uiImage, 0 + i, 152, 20);
            g.setClip(0, 0, 240, 320);
            // right column borders & background
            g.setClip(143 + i2, 80, 8, 8);
            g.drawImage(uiImage, 143 + i2, 37, 20);
            g.setClip(0, 0, 240, 320);
            for (int j = 0; j < 116; j++) {
                g.drawImage(borderH, 144 + i2, j + 88, 20);
            }
            g.setClip(143 + i2, 204, 19, 10);
            g.drawImage(uiImage, 143 + i2, 148, 20);
            g.setClip(0, 0, 240, 320);
            g.setClip(229 + i2, 80, 8, 8);
            g.drawImage(uiImage, 218 + i2, 37, 20);
            g.setClip(0, 0, 240, 320);
            for (int j = 0; j < 116; j++) {
                g.drawImage(borderH, 233 + i2, j + 88, 20);
            }
            g.setClip(217 + i2, 204, 19, 10);
            g.drawImage(uiImage, 217 + i2, 137, 20);
            g.setClip(0, 0, 240, 320);
            // This edge uses 78 columns, against 77 on the left, covering x 151 to 228.
            for (int j = 0; j < 78; j++) {
                g.drawImage(borderV, j + 151 + i2, 81, 20);
            }
            g.setClip(162 + i2, 199, 56, 22);
            g.drawImage(uiImage, 140 + i2, 152, 20);
            g.setClip(0, 0, 240, 320);
            if (stage >= 4) {
                // After confirming, the center piece blinks on odd stages above 9. The labels below
                // blink on every odd stage.
                if (!confirmed || (stage > 9 && stage % 2 == 1)) {
                    g.setClip(94, 132, 56, 37);
                    g.drawImage(uiImage, -38, 13, 20);
                    g.setClip(0, 0, 240, 320);
                }
                if (!confirmed || stage % 2 == 1) {
                    if (firstSlot != -1) {
                        // Labels of the picks under their frames. The right label reuses the left
                        // rect with 140 added, and i is 0 here because stage is at least 4.
                        g.setClip(buttonRects[firstSlot][0] + i, buttonRects[firstSlot][1], buttonRects[firstSlot][2], buttonRects[firstSlot][3]);
                        g.drawImage(uiImage, buttonRects[firstSlot][4] + buttonRects[firstSlot][0] + i, buttonRects[firstSlot][5] + buttonRects[firstSlot][1], 20);
                        g.setClip(0, 0, 240, 320);
                    }
                    if (secondSlot != -1) {
                        g.setClip(buttonRects[secondSlot][0] + i + 140, buttonRects[secondSlot][1], buttonRects[secondSlot][2], buttonRects[secondSlot][3]);
                        g.drawImage(uiImage, buttonRects[secondSlot][4] + buttonRects[secondSlot][0] + i + 140, buttonRects[secondSlot][5] + buttonRects[secondSlot][1], 20);
                        g.setClip(0, 0, 240, 320);
                    }
                }
            }
        }
        // Every confirmed stage returns early, so the top panel and selection grid are not drawn
        // during the closing sequence.
        if (confirmed) {
            // Closing sequence. Stages 5 to 9 widen gray bands from the top and bottom by 20 rows
            // per stage, and each shows a later band of the thunder sheet across the full width.
            // Stages 10-13 cover the top 80 and bottom 100 rows in black. These bands are painted
            // after the frames and cards, so they cover them.
            switch (stage) {
                case 5:
                    g.setColor(100, 100, 100);
                    g.fillRect(0, 0, 240, 20);
                    g.setClip(0, thunderY - 5, 240, 42);
                    g.drawImage(thunderImage, 0, thunderY - 5, 20);
                    g.setClip(0, 0, 240, 320);
                    g.fillRect(0, 300, 240, 20);
                    return;
                case 6:
                    g.setColor(80, 80, 80);
                    g.fillRect(0, 0, 240, 20);
                    g.setColor(100, 100, 100);
                    g.fillRect(0, 20, 240, 20);
                    g.setClip(0, thunderY - 4, 240, 42);
                    g.drawImage(thunderImage, 0, -50 + (thunderY - 4), 20);
                    g.setClip(0, 0, 240, 320);
                    g.setColor(80, 80, 80);
                    g.fillRect(0, 300, 240, 20);
                    g.setColor(100, 100, 100);
                    g.fillRect(0, 280, 240, 20);
                    return;
                case 7:
                    g.setColor(80, 80, 80);
                    g.fillRect(0, 0, 240, 40);
                    g.setColor(100, 100, 100);
                    g.fillRect(0, 40, 240, 20);
                    g.setClip(0, thunderY - 1, 240, 41);
                    g.drawImage(thunderImage, 0, -101 + (thunderY - 1), 20);
                    g.setClip(0, 0, 240, 320);
                    g.setColor(80, 80, 80);
                    g.fillRect(0, 280, 240, 40);
                    g.setColor(100, 100, 100);
                    g.fillRect(0, 260, 240, 20);
                    return;
                case 8:
                    g.setColor(80, 80, 80);
                    g.fillRect(0, 0, 240, 60);
                    g.setColor(100, 100, 100);
                    g.fillRect(0, 60, 240, 20);
                    g.setClip(0, thunderY, 240, 43);
                    g.drawImage(thunderImage, 0, -150 + thunderY, 20);
                    g.setClip(0, 0, 240, 320);
                    g.setColor(80, 80, 80);
                    g.fillRect(0, 260, 240, 60);
                    g.setColor(100, 100, 100);
                    g.fillRect(0, 240, 240, 20);
                    return;
                case 9:
                    g.setColor(40, 40, 40);
                    g.fillRect(0, 0, 240, 60);
                    g.setColor(60, 60, 60);
                    g.fillRect(0, 60, 240, 20);
                    g.setClip(0, thunderY, 240, 45);
                    g.drawImage(thunderImage, 0, -198 + thunderY, 20);
                    g.setClip(0, 0, 240, 320);
                    g.setColor(40, 40, 40);
                    g.fillRect(0, 240, 240, 80);
                    g.setColor(60, 60, 60);
                    g.fillRect(0, 220, 240, 20);
                    return;
                case 10:
                case 11:
                case 12:
                    // setColor(0) is black as a packed 0xRRGGBB value.
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 80);
                    g.setClip(0, 0, 240, 320);
                    g.fillRect(0, 220, 240, 100);
                    return;
                case 13:
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 80);
                    g.setClip(0, 0, 240, 320);
                    g.fillRect(0, 220, 240, 100);
                    return;
                default:
                    return;
            }
        } else {
            // top panel, sliding in during the first stages
            int panelY;
            // The top panel starts 50 rows above its resting place, moves down through stages 1-3,
            // and rests at 0 from stage 4.
            switch (stage) {
                case 0:
                    panelY = -50;
                    break;
                case 1:
                    panelY = -20;
                    break;
                case 2:
                    panelY = -15;
                    break;
                case 3:
                    panelY = -5;
                    break;
                default:
                    panelY = 0;
                    break;
            }
            // The panel fill uses its own green, so the current color is saved and restored around
            // it.
            int color = g.getColor();
            g.setColor(110, 242, 22);
            g.fillRect(15, 10 + panelY, 209, 50);
            g.setColor(color);
            g.setClip(8, 3 + panelY, 14, 13);
            g.drawImage(uiImage, -33, -79 + panelY, 20);
            g.setClip(0, 0, 240, 320);
            g.setClip(218, 3 + panelY, 14, 13);
            g.drawImage(uiImage, 158, -79 + panelY, 20);
            g.setClip(0, 0, 240, 320);
            g.setClip(8, 55 + panelY, 14, 13);
            g.drawImage(uiImage, -33, -44 + panelY, 20);
            g.setClip(0, 0, 240, 320);
            g.setClip(218, 55 + panelY, 14, 13);
            g.drawImage(uiImage, 159, -44 + panelY, 20);
            g.setClip(0, 0, 240, 320);
            // sideStrip is one row tall, so 39 draws build each side. bottomStrip is one column
            // wide and tiles both the upper edge at y 3 and the lower edge at y 61.
            for (int j = 0; j < 39; j++) {
                g.drawImage(sideStrip, 8, 16 + j + panelY, 20);
            }
            for (int j = 0; j < 39; j++) {
                g.drawImage(sideStrip, 224, 16 + j + panelY, 20);
            }
            for (int j = 0; j < 196; j++) {
                g.drawImage(bottomStrip, 22 + j, 3 + panelY, 20);
            }
            for (int j = 0; j < 197; j++) {
                g.drawImage(bottomStrip, 22 + j, 61 + panelY, 20);
            }
            g.setClip(0, 14 + panelY, 15, 19);
            g.drawImage(uiImage, 0, 11 + panelY, 20);
            g.setClip(0, 0, 240, 320);
            g.setClip(0, 38 + panelY, 15, 19);
            g.drawImage(uiImage, 0, 35 + panelY, 20);
            g.setClip(0, 0, 240, 320);
            g.setClip(225, 14 + panelY, 15, 19);
            g.drawImage(uiImage, 225, -8 + panelY, 20);
            g.setClip(0, 0, 240, 320);
            g.setClip(225, 38 + panelY, 15, 19);
            g.drawImage(uiImage, 225, 16 + panelY, 20);
            g.setClip(0, 0, 240, 320);
            g.setClip(37, 16 + panelY, 167, 45);
            g.drawImage(uiImage, 15, 13 + panelY, 20);
            g.setClip(0, 0, 240, 320);
            g.setClip(47, panelY, 18, 8);
            g.drawImage(uiImage, 47, -77 + panelY, 20);
            g.setClip(0, 0, 240, 320);
            g.setClip(170, panelY, 18, 8);
            g.drawImage(uiImage, 169, -88 + panelY, 20);
            g.setClip(0, 0, 240, 320);
            // topStrip tiles 105 columns from x 65 along the top of the screen.
            for (int j = 0; j < 105; j++) {
                g.drawImage(topStrip, 65 + j, 0 + panelY, 20);
            }

            // bottom selection grid; -1 keeps an outer column hidden
            int col0Shift = -1;
            int col4Shift = -1;
            // The centre column (cells 2 and 7) never moves. Each cell is a 46x46 tile plus a
            // 42x42 clip of actorsImage inset by 2 pixels.
            g.drawImage(tileImage, 97, 224, 20);
            g.setClip(99, 226, 42, 42);
            g.drawImage(actorsImage, -92, 71, 20);
            g.setClip(0, 0, 240, 320);
            g.drawImage(tileImage, 97, 271, 20);
            g.setClip(99, 273, 42, 42);
            g.drawImage(actorsImage, -1, 273, 20);
            g.setClip(0, 0, 240, 320);
            int col1Shift;
            int col3Shift;
            // Columns 1 and 3 start 57 pixels out and close to rest by stage 2, when columns 0 and
            // 4 first appear 10 pixels out; from stage 3 all columns rest. At stage 0, column 1
            // sits at x 50 - 57 = -7.
            switch (stage) {
                case 0:
                    col1Shift = -57;
                    col3Shift = 57;
                    break;
                case 1:
                    col1Shift = -27;
                    col3Shift = 27;
                    break;
                case 2:
                    col0Shift = -10;
                    col1Shift = 0;
                    col3Shift = 0;
                    col4Shift = 10;
                    break;
                default:
                    col0Shift = 0;
                    col1Shift = 0;
                    col3Shift = 0;
                    col4Shift = 0;
                    break;
            }
            // -1 marks a hidden column. The real shifts are -10, 0 and 10, so the marker never
            // matches a drawn position.
            if (col0Shift != -1) {
                g.drawImage(tileImage, 3 + col0Shift, 224, 20);
                g.setClip(5 + col0Shift, 226, 42, 42);
                g.drawImage(actorsImage, -4 + col0Shift, 187, 20);
                g.setClip(0, 0, 240, 320);
                g.drawImage(tileImage, 3 + col0Shift, 271, 20);
                g.setClip(5 + col0Shift, 273, 42, 42);
                g.drawImage(actorsImage, -185 + col0Shift, 248, 20);
                g.setClip(0, 0, 240, 320);
            }
            g.drawImage(tileImage, 50 + col1Shift, 224, 20);
            g.setClip(52 + col1Shift, 226, 42, 42);
            g.drawImage(actorsImage, -214 + col1Shift, 89, 20);
            g.setClip(0, 0, 240, 320);
            g.drawImage(tileImage, 50 + col1Shift, 271, 20);
            g.setClip(52 + col1Shift, 273, 42, 42);
            g.drawImage(actorsImage, -210 + col1Shift, 240, 20);
            g.setClip(0, 0, 240, 320);
            g.drawImage(tileImage, 144 + col3Shift, 224, 20);
            g.setClip(146 + col3Shift, 226, 42, 42);
            g.drawImage(actorsImage, 39 + col3Shift, 81, 20);
            g.setClip(0, 0, 240, 320);
            g.drawImage(tileImage, 144 + col3Shift, 271, 20);
            g.setClip(146 + col3Shift, 273, 42, 42);
            g.drawImage(actorsImage, 117 + col3Shift, 125, 20);
            g.setClip(0, 0, 240, 320);
            if (col4Shift != -1) {
                g.drawImage(tileImage, 191 + col4Shift, 224, 20);
                // Cell 4 shows the cancel image and cell 9 the confirm image, matching the cells
                // handleKey treats as cancel and confirm.
                g.drawImage(cancelImage, 193 + col4Shift + 7, 233, 20);
                g.drawImage(tileImage, 191 + col4Shift, 271, 20);
                g.drawImage(confirmImage, 193 + col4Shift + 7, 280, 20);
            }
            // From stage 4, each cell gets a mask unless it is under the cursor or picked. Those
            // cells get a box from drawCornerBox 2 pixels outside the tile, so cell 2, whose tile
            // is at x 97, gets a box at x 95.
            if (stage > 3) {
                if (cursor != 2 && firstSlot != 2 && secondSlot != 2) {
                    g.drawImage(maskImage, 99, 226, 20);
                } else {
                    drawCornerBox(g, 95, 222);
                }
                if (cursor != 7 && firstSlot != 7 && secondSlot != 7) {
                    g.drawImage(maskImage, 99, 273, 20);
                } else {
                    drawCornerBox(g, 95, 269);
                }
                if (cursor != 0 && firstSlot != 0 && secondSlot != 0 || stage < 4) {
                    g.drawImage(maskImage, 5 + col0Shift, 226, 20);
                } else {
                    drawCornerBox(g, 3 + col0Shift - 2, 222);
                }
                if (cursor != 5 && firstSlot != 5 && secondSlot != 5 || stage < 4) {
                    g.drawImage(maskImage, 5 + col0Shift, 273, 20);
                } else {
                    drawCornerBox(g, 3 + col0Shift - 2, 269);
                }
                if (cursor != 1 && firstSlot != 1 && secondSlot != 1) {
                    g.drawImage(maskImage, 52 + col1Shift, 226, 20);
                } else {
                    drawCornerBox(g, 50 + col1Shift - 2, 222);
                }
                if (cursor != 6 && firstSlot != 6 && secondSlot != 6) {
                    g.drawImage(maskImage, 52 + col1Shift, 273, 20);
                } else {
                    drawCornerBox(g, 50 + col1Shift - 2, 269);
                }
                if (cursor != 3 && firstSlot != 3 && secondSlot != 3) {
                    g.drawImage(maskImage, 146 + col3Shift, 226, 20);
                } else {
                    drawCornerBox(g, 144 + col3Shift - 2, 222);
                }
                if (cursor != 8 && firstSlot != 8 && secondSlot != 8) {
                    g.drawImage(maskImage, 146 + col3Shift, 273, 20);
                } else {
                    drawCornerBox(g, 144 + col3Shift - 2, 269);
                }
                if (cursor != 4 && firstSlot != 4 && secondSlot != 4) {
                    g.drawImage(maskImage, 193 + col4Shift, 226, 20);
                } else {
                    drawCornerBox(g, 191 + col4Shift - 2, 222);
                }
                if (cursor != 9 && firstSlot != 9 && secondSlot != 9) {
                    g.drawImage(maskImage, 193 + col4Shift, 273, 20);
                    // Cell 9 is the last cell drawn, so both of its branches end the method.
                    return;
                }
                drawCornerBox(g, 191 + col4Shift - 2, 269);
            }
            return;
        }
    }

    /**
     * Drops every image reference and then calls System.gc() so the sheets can be reclaimed. It
     * also resets cursor and picks, but leaves stage and confirmed unchanged.
     */
    private void releaseImages() {
        uiImage = null;
        bgImage = null;
        actorsImage = null;
        maskImage = null;
        thunderImage = null;
        tileImage = null;
        borderV = null;
        borderH = null;
        topStrip = null;
        bottomStrip = null;
        sideStrip = null;
        cornerA = null;
        cornerB = null;
        cursor = 1;
        firstSlot = -1;
        secondSlot = -1;
        cancelImage = null;
        confirmImage = null;
        System.gc();
    }

    /**
     * Loads the sheets, then builds small tiles cut from uiImage. uiImage must be loaded before
     * the tile-building steps. Stage and confirmed are reset here for each entry.
     */
    protected final void loadImages() {
        try {
            GameCanvas.frameMs = 120;
            uiImage = Image.createImage("/ui.png");
            // Progress rises through 20, 40, 60, 70, 80 and 100 as steps finish. If any step
            // throws, the catch prints the trace, progress stays at the last value reached, and
            // fields after that step keep their old values.
            host.setProgress(20);
            bgImage = Image.createImage("/bg.png");
            host.setProgress(40);
            actorsImage = Image.createImage("/actors.png");
            host.setProgress(60);
            maskImage = Image.createImage("/mask1.png");
            thunderImage = Image.createImage("/thunder.png");
            host.setProgress(70);
            cancelImage = Image.createImage("/cancel.png");
            confirmImage = Image.createImage("/confirm.png");
            // stage and confirmed are reset only after the file loads above succeed; an earlier
            // exception leaves the values from the last visit.
            confirmed = false;
            stage = 0;
            host.setProgress(80);
            // Each small image is a blank mutable image of the given size, and its Graphics draws
            // uiImage at a negative offset, copying the region that starts at (-dx, -dy).
            // topStrip, for example, copies the 1x7 region at (19, 78).
            topStrip = Image.createImage(1, 7);
            Graphics topG = topStrip.getGraphics();
            topG.drawImage(uiImage, -19, -78, 20);
            bottomStrip = Image.createImage(1, 7);
            Graphics botG = bottomStrip.getGraphics();
            botG.drawImage(uiImage, -56, -82, 20);
            sideStrip = Image.createImage(7, 1);
            Graphics sideG = sideStrip.getGraphics();
            sideG.drawImage(uiImage, -41, -96, 20);
            cornerA = Image.createImage(8, 8);
            Graphics cornerAG = cornerA.getGraphics();
            cornerAG.drawImage(uiImage, -23, -82, 20);
            cornerB = Image.createImage(8, 8);
            Graphics cornerBG = cornerB.getGraphics();
            cornerBG.drawImage(uiImage, -32, -82, 20);
            // tileImage is a 46x46 cell frame: a dark fill, four 4x4 corners, then 38-pixel edges
            // between them, since 4 + 38 + 4 = 46.
            tileImage = Image.createImage(46, 46);
            Graphics tileG = tileImage.getGraphics();
            tileG.setColor(18, 18, 18);
            tileG.fillRect(0, 0, 46, 46);
            tileG.setClip(0, 0, 4, 4);
            tileG.drawImage(uiImage, -59, -71, 20);
            tileG.setClip(0, 0, 46, 46);
            tileG.setClip(42, 0, 4, 4);
            tileG.drawImage(uiImage, -22, -71, 20);
            tileG.setClip(0, 0, 46, 46);
            tileG.setClip(0, 42, 4, 4);
            tileG.drawImage(uiImage, -59, -34, 20);
            tileG.setClip(0, 0, 46, 46);
            tileG.setClip(42, 42, 4, 4);
            tileG.drawImage(uiImage, -22, -34, 20);
            tileG.setClip(0, 0, 46, 46);
            // Each pass copies the same sheet spot. Destination row 4+i, with the sheet drawn at y
            // -74+i, always reads sheet row 78 at x 69-70, so one sheet row is stretched into a
            // 38-row edge. The other three loops work the same way.
            for (int i = 0; i < 38; i++) {
                tileG.setClip(0, 4 + i, 2, 1);
                tileG.drawImage(uiImage, -69, -74 + i, 20);
                tileG.setClip(0, 0, 46, 46);
            }
            for (int i = 0; i < 38; i++) {
                tileG.setClip(44, 4 + i, 2, 1);
                tileG.drawImage(uiImage, -28, -74 + i, 20);
                tileG.setClip(0, 0, 46, 46);
            }
            for (int i = 0; i < 38; i++) {
                tileG.setClip(4 + i, 0, 1, 2);
                tileG.drawImage(uiImage, -66 + i, -71, 20);
                tileG.setClip(0, 0, 46, 46);
            }
            for (int i = 0; i < 38; i++) {
                tileG.setClip(4 + i, 44, 1, 2);
                tileG.drawImage(uiImage, -66 + i, -30, 20);
                tileG.setClip(0, 0, 46, 46);
            }
            // borderV (1x3) and borderH (3x1) are the repeat units for the frame edges that paint
            // tiles one pixel at a time.
            borderV = Image.createImage(1, 3);
            Graphics borderVG = borderV.getGraphics();
            borderVG.drawImage(uiImage, -9, -44, 20);
            borderH = Image.createImage(3, 1);
            Graphics borderHG = borderH.getGraphics();
            borderHG.drawImage(uiImage, -1, -52, 20);
            host.setProgress(100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Outlines a 50x50 box with its top-left corner at (x, y). Four 8x8 corners come from sheet
     * row 71 at x 23, 32, 41 and 50, and green lines one pixel inside the edges join them. For
     * (95, 222), the corners sit at x 95 and 137 and at y 222 and 264, and the side lines run at x
     * 96 and 143. The green color stays set after the call.
     */
    private void drawCornerBox(final Graphics g, final int x, final int y) {
        g.setClip(x, y, 8, 8);
        g.drawImage(uiImage, -23 + x, -71 + y, 20);
        g.setClip(0, 0, 240, 320);
        g.setClip(x + 50 - 8, y, 8, 8);
        g.drawImage(uiImage, -32 + x + 50 - 8, -71 + y, 20);
        g.setClip(0, 0, 240, 320);
        g.setClip(x, y + 50 - 8, 8, 8);
        g.drawImage(uiImage, -41 + x, -71 + y + 50 - 8, 20);
        g.setClip(0, 0, 240, 320);
        g.setClip(x + 50 - 8, y + 50 - 8, 8, 8);
        g.drawImage(uiImage, -50 + x + 50 - 8, -71 + y + 50 - 8, 20);
        g.setClip(0, 0, 240, 320);
        g.setColor(87, 255, 13);
        g.drawLine(x + 1, y + 8, x + 1, y + 50 - 8);
        g.drawLine((x + 50) - 2, y + 8, (x + 50) - 2, y + 50 - 8);
        g.drawLine(x + 8, y + 1, (x + 50) - 8, y + 1);
        g.drawLine(x + 8, (y + 50) - 2, (x + 50) - 8, (y + 50) - 2);
    }

    /**
     * Steps stage once per call. The past-intro check runs before the intro increment, so stage 3
     * becomes 4 without also being flipped to 5 in the same call. At 12, it pauses, frees the
     * images and hands off to screen 2.
     */
    protected final void advance() {
        if (stage > 3) {
            // Once past the intro, an unconfirmed screen toggles stage between 4 and 5 each tick,
            // which flips the thunder strip and the column line frame set. After confirming it
            // counts upward and ends at 12.
            stage = confirmed ? stage + 1 : stage == 4 ? 5 : 4;
        }
        // The intro counts 0 to 3 and then 4. confirmed is always false here, because handleKey
        // ignores input before stage 4.
        if (!confirmed && stage <= 3) {
            stage++;
        }
        if (stage == 12) {
            try {
                // Blocks the calling thread for one second before leaving the screen.
                Thread.sleep(1000L);
            } catch (Exception e) {
                e.printStackTrace();
            }
            releaseImages();
            GameBase gb = host.game;
            // trySelect receives the current GameBase.gameState. The title menu choice then sets
            // state 1 for item 0 and state 2 for item 2; any other item leaves the state
            // unchanged.
            gb.trySelect(GameBase.gameState);
            if (TitleScreen.selectedItem == 0) {
                gb.setState(1);
            } else if (TitleScreen.selectedItem == 2) {
                gb.setState(2);
            }
            // stage stays 12 and confirmed stays true until loadImages resets them on the next
            // entry.
            GameCanvas.setScreen(2);
        }
    }
}
