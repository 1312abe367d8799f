/*
 * Parses a sprite-sheet stream into an image, its rectangular parts, frames built from those
 * parts, and animations, then packs every animation's frame pairs into one frameData array
 * addressed through animOffsets. Callers keep a two-short state per animation, {frame, tick
 * count}: drawAnimation paints the current frame from its parts, then advanceFrame moves that
 * state on. getRect copies a frame's box into a caller buffer. load returns null on any failure,
 * so users of a sheet check for it.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 精灵表 (SpriteSheet)
 *
 * <p>一张图片切成若干块(part)；帧由块和矩形组成；动画由帧组成。</p>
 * <p>frameData 每帧两个 short：偶数位 = 持续帧数(第10~14位) | 帧编号(低位)，奇数位 = 事件数据。
 * animOffsets[anim] 是动画在 frameData 中的起点，frameCounts[anim] 是帧数。</p>
 *
 * <p>文件格式：int 长度 + PNG；short 块数，每块 x, y, w, h；short 帧数，每帧 short 块数，
 * 每块 (块号, dx, dy, 变换)，short 矩形数，每个矩形 (类型, x1, y1, x2, y2)；short 动画数，
 * 每个动画 short 速度、short 帧数、每帧两个 short。</p>
 */
public final class SpriteSheet {
    public short[] frameCounts;
    public short[] animOffsets;
    public short[] frameData;
    private short[] speeds;
    private Image image;
    private short[][] parts;
    /** frames[f][0] = pieces (part, dx, dy, transform)..., frames[f][1] = rects (type, x1, y1, x2, y2)... */
    private short[][][] frames;

    public static SpriteSheet load(String path) {
        try {
            DataInputStream in = GameState.openStream(path);
            SpriteSheet s = new SpriteSheet();
            byte[] png = new byte[in.readInt()];
            in.readFully(png);
            s.image = Image.createImage(png, 0, png.length);
            s.parts = new short[in.readShort()][4];
            for (int i = 0; i < s.parts.length; ++i) {
                for (int j = 0; j < 4; ++j) {
                    s.parts[i][j] = in.readShort();
                }
            }
            // Each frame holds two count-prefixed tables: pieces four shorts wide and rectangles
            // five wide.
            s.frames = new short[in.readShort()][2][];
            for (int i = 0; i < s.frames.length; ++i) {
                s.frames[i][0] = readTable(in, 4);
                s.frames[i][1] = readTable(in, 5);
            }
            int anims = in.readShort();
            s.frameCounts = new short[anims];
            s.animOffsets = new short[anims];
            s.speeds = new short[anims];
            short[][] data = new short[anims][];
            int total = 0;
            for (int i = 0; i < anims; ++i) {
                s.speeds[i] = in.readShort();
                s.frameCounts[i] = in.readShort();
                // The offset is taken before adding this animation's length, so an animation of 3
                // frames at offset 0 fills slots 0 to 5, and the next starts at 6.
                s.animOffsets[i] = (short) total;
                data[i] = new short[s.frameCounts[i] * 2];
                for (int j = 0; j < data[i].length; ++j) {
                    data[i][j] = in.readShort();
                }
                total += data[i].length;
            }
            // The total is known only after every animation is read, hence the second copying
            // pass.
            s.frameData = new short[total];
            for (int i = 0; i < anims; ++i) {
                System.arraycopy(data[i], 0, s.frameData, s.animOffsets[i], data[i].length);
            }
            in.close();
            return s;
        } catch (Exception e) {
            System.out.println("SpriteSheet.load " + path);
            return null;
        }
    }

    private static short[] readTable(DataInputStream in, int width) throws java.io.IOException {
        // The row count times the width: 2 rows of width 5 give 10 shorts.
        short[] t = new short[in.readShort() * width];
        for (int i = 0; i < t.length; ++i) {
            t[i] = in.readShort();
        }
        return t;
    }

    /** 动画的移动速度，127 表示保持原速度 */
    public short getSpeed(int anim) {
        return speeds[anim];
    }

    private int frameIndex(int anim, int frame) {
        return frameData[animOffsets[anim] + (frame << 1)] & 0x3ff;
    }

    private int duration(int anim, int frame) {
        // Bits 10 to 14 give 0 to 31, and the mask also drops the sign bits of the shift; for
        // 0x0C05 this is 3, and frameIndex gives 5.
        return frameData[animOffsets[anim] + (frame << 1)] >> 10 & 0x1f;
    }

    /** 帧内计数加一；最后一帧的最后一个计数之后回到 0, 0 */
    public void advanceFrame(int anim, short[] animState) {
        // A duration of 0 or 1 both step the frame on every call.
        if (++animState[1] >= duration(anim, animState[0])) {
            animState[1] = 0;
            if (++animState[0] >= frameCounts[anim]) {
                animState[0] = 0;
            }
        }
    }

    /** 帧中第一个该类型的矩形 {x1, y1, x2, y2}（相对锚点），没有则为 0 */
    public short[] getRect(int type, int anim, int frame, short[] buf) {
        short[] rects = frames[frameIndex(anim, frame)][1];
        // Cleared first, so a frame without a rectangle of this type yields all zeros in the same
        // buffer.
        buf[0] = buf[1] = buf[2] = buf[3] = 0;
        for (int i = 0; i < rects.length; i += 5) {
            if (rects[i] == type) {
                System.arraycopy(rects, i + 1, buf, 0, 4);
                break;
            }
        }
        return buf;
    }

    /** 以 (x, y) 为锚点画一帧，flip 为水平翻转 */
    public void draw(Graphics g, int anim, int frame, int x, int y, boolean flip) {
        short[] pieces = frames[frameIndex(anim, frame)][0];
        for (int i = 0; i < pieces.length; i += 4) {
            short[] part = parts[pieces[i]];
            // Flipping mirrors the piece around the anchor: a piece at dx 5 and 10 wide lands at
            // -15, and its stored transform is replaced by a mirror.
            int dx = flip ? -pieces[i + 1] - part[2] : pieces[i + 1];
            int transform = flip ? Sprite.TRANS_MIRROR : pieces[i + 3];
            GameState.drawImagePart(g, image, part[0], part[1], part[2], part[3], x + dx, y + pieces[i + 2], Graphics.TOP | Graphics.LEFT, transform);
        }
    }

    /** 画当前帧，然后前进一个计数 */
    public void drawAnimation(Graphics g, int anim, short[] animState, int x, int y, boolean flip) {
        // Painting before advancing shows frame 0 on the first call after the state is zeroed.
        draw(g, anim, animState[0], x, y, flip);
        advanceFrame(anim, animState);
    }
}
