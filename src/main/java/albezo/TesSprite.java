package albezo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite cut from a sheet as a .tes file says. A .tes file is text: each line is a pose, a list
 * of frames, and each frame is four numbers, x y width height, its rectangle on the sheet. A pose
 * shows its frames one after another, one a draw.
 */
public final class TesSprite {
    private final Image sheet;
    private final int[][][] poses;
    private int pose;
    private int frame;
    private int mode;

    public TesSprite(String tesFile, Image sheet) throws IOException {
        this.sheet = sheet;
        InputStream in = getClass().getResourceAsStream(tesFile);
        if (in == null) {
            throw new IOException(tesFile + " could not be found.");
        }
        Vector lines = new Vector();
        Vector frames = new Vector();
        int[] rect = new int[4];
        int count = 0;
        int value = -1;
        // Any character that is not a digit ends a number, so any separators work.
        for (int c = in.read(); ; c = in.read()) {
            if (c >= '0' && c <= '9') {
                value = (value < 0 ? 0 : value * 10) + c - '0';
                continue;
            }
            if (value >= 0) {
                // count is not reset at a line's end, so every line must hold a multiple of four
                // numbers.
                rect[count++] = value;
                value = -1;
                if (count == 4) {
                    frames.addElement(rect);
                    rect = new int[4];
                    count = 0;
                }
            }
            // Blank lines make no pose, so poses are numbered by the non-empty lines only. The end
            // of the file closes the last line even with no newline.
            if ((c == '\n' || c == -1) && !frames.isEmpty()) {
                int[][] line = new int[frames.size()][];
                frames.copyInto(line);
                lines.addElement(line);
                frames.removeAllElements();
            }
            if (c == -1) {
                break;
            }
        }
        in.close();
        poses = new int[lines.size()][][];
        lines.copyInto(poses);
    }

    public final void setPose(int pose) {
        // Setting the same pose again keeps the frame, so its animation runs on; a new pose starts
        // at frame 0.
        if (this.pose != pose) {
            this.pose = pose;
            frame = 0;
        }
    }

    /**
     * The transform the frames are drawn with, as Sprite names them: 0 as on the sheet, 2 mirrored.
     */
    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final int getWidth() {
        return poses[pose][frame][2];
    }

    /**
     * Draws the pose's next frame standing on the point (centreX, groundY).
     */
    public final void draw(Graphics g, int centreX, int groundY) {
        int[] rect = poses[pose][frame];
        // Anchored at the bottom centre, so the frame stands on the point whatever its height.
        g.drawRegion(sheet, rect[0], rect[1], rect[2], rect[3], mode, centreX, groundY, Graphics.BOTTOM | Graphics.HCENTER);
        // Every draw moves on one frame and wraps to the pose's first.
        frame = (frame + 1) % poses[pose].length;
    }
}
