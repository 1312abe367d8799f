/*
 * Integer trigonometry over a 91-entry sine table scaled by 1024, plus geometry tests, random
 * numbers, outlined text, image loading, and the length-prefixed array format that level files and
 * saves use. sinScaled folds any angle into the first quadrant, cosScaled shifts it by 90 degrees,
 * and angleOf searches the same table.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 整数数学、文字和存档读写的工具方法 (MathUtil)
 */
public final class MathUtil {
    /** sin(0..90 度) * 1024 */
    private static final short[] SINE = new short[91];
    private static final Random random = new Random();

    static {
        for (int i = 0; i <= 90; ++i) {
            // Rounded to the nearest integer: sin 30 gives 512 and sin 90 gives 1024.
            SINE[i] = (short) Math.floor(Math.sin(Math.toRadians(i)) * 1024 + 0.5);
        }
    }

    /** r * sin(deg)，deg 为任意整数角度 */
    public static int sinScaled(int r, int deg) {
        // Java's remainder keeps the sign, so negative angles are lifted into 0..359.
        deg %= 360;
        if (deg < 0) {
            deg += 360;
        }
        int s;
        // Example: r 100 with deg -30 becomes 330, uses -SINE[30] = -512 and returns -50.
        if (deg <= 90) {
            s = SINE[deg];
        } else if (deg <= 180) {
            s = SINE[180 - deg];
        } else if (deg <= 270) {
            s = -SINE[deg - 180];
        } else {
            s = -SINE[360 - deg];
        }
        // Integer division truncates toward zero.
        return r * s / 1024;
    }

    /** r * cos(deg) */
    public static int cosScaled(int r, int deg) {
        // cos(d) equals sin(d + 90), so deg 0 returns r.
        return sinScaled(r, deg + 90);
    }

    /** 向量 (dx, dy) 的角度，0 到 359 度，y 轴向上 */
    public static int angleOf(int dx, int dy) {
        int ax = Math.abs(dx);
        int ay = Math.abs(dy);
        // The largest first-quadrant angle whose tangent is at most ay / ax.
        int a = 0;
        // Compares tan(a + 1) with ay / ax by cross-multiplying, since SINE[89 - a] is cos(a + 1):
        // (1, 1) stops at 45, while ax 0 runs to 90, so a zero vector gives 90.
        while (a < 90 && (long) SINE[a + 1] * ax <= (long) SINE[90 - a - 1] * ay) {
            ++a;
        }
        if (dx >= 0) {
            // (360 - a) % 360 keeps a vector pointing straight right at 0 rather than 360.
            return dy >= 0 ? a : (360 - a) % 360;
        }
        return dy >= 0 ? 180 - a : 180 + a;
    }

    public static int distance(int dx, int dy) {
        // Squaring in double avoids int overflow; the result is truncated, so (1, 1) gives 1.
        return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
    }

    /** (x, y) 是否在 left..right, top..bottom 之内（含边界） */
    public static boolean pointInRect(int x, int y, int left, int top, int right, int bottom) {
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    /** (x, y) 是否在 {x, y, w, h} 之内 */
    public static boolean hitTest(int x, int y, short[] box) {
        return x >= box[0] && x < box[0] + box[2] && y >= box[1] && y < box[1] + box[3];
    }

    /** 把 {x1, y1, x2, y2} 平移 (dx, dy) */
    public static void offsetRect(short[] box, int dx, int dy) {
        box[0] += dx;
        box[1] += dy;
        box[2] += dx;
        box[3] += dy;
    }

    /** lo 到 hi 之间的随机数（含两端） */
    public static int randomInt(int lo, int hi) {
        // hi must be at least lo; the remainder keeps the result between lo and hi inclusive.
        return lo + Math.abs(random.nextInt() % (hi - lo + 1));
    }

    /** 带描边的文字 */
    public static void drawText(Graphics g, String s, int x, int y, int anchor, int color, int outlineColor) {
        g.setFont(FontHolder.smallFont);
        g.setColor(outlineColor);
        // The outline is drawn at four one-pixel offsets before the text goes on top in its own
        // colour.
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    /** 读取图片资源，失败时返回 null */
    public static Image loadImage(String path) {
        try {
            // Paths gain a leading slash so they resolve from the resource root.
            return Image.createImage(path.startsWith("/") ? path : "/" + path);
        } catch (IOException e) {
            System.out.println("loadImage " + path);
            return null;
        }
    }

    // 带长度前缀的数组读写，长度 -1 表示 null

    public static void writeShorts(short[] a, DataOutputStream out) throws IOException {
        // The length comes first as an int, with -1 for null; the readers return null for any
        // negative length.
        out.writeInt(a == null ? -1 : a.length);
        for (int i = 0; a != null && i < a.length; ++i) {
            out.writeShort(a[i]);
        }
    }

    public static short[] readShorts(DataInputStream in) throws IOException {
        int n = in.readInt();
        if (n < 0) {
            return null;
        }
        short[] a = new short[n];
        for (int i = 0; i < n; ++i) {
            a[i] = in.readShort();
        }
        return a;
    }

    public static void writeInts(int[] a, DataOutputStream out) throws IOException {
        out.writeInt(a == null ? -1 : a.length);
        for (int i = 0; a != null && i < a.length; ++i) {
            out.writeInt(a[i]);
        }
    }

    public static int[] readInts(DataInputStream in) throws IOException {
        int n = in.readInt();
        if (n < 0) {
            return null;
        }
        int[] a = new int[n];
        for (int i = 0; i < n; ++i) {
            a[i] = in.readInt();
        }
        return a;
    }

    public static void writeByteArrays(byte[][] a, DataOutputStream out) throws IOException {
        out.writeInt(a == null ? -1 : a.length);
        for (int i = 0; a != null && i < a.length; ++i) {
            // Each inner array carries its own length, so null entries come back as null when
            // read.
            out.writeInt(a[i] == null ? -1 : a[i].length);
            if (a[i] != null) {
                out.write(a[i]);
            }
        }
    }

    public static byte[][] readByteArrays(DataInputStream in) throws IOException {
        int n = in.readInt();
        if (n < 0) {
            return null;
        }
        byte[][] a = new byte[n][];
        for (int i = 0; i < n; ++i) {
            int len = in.readInt();
            if (len >= 0) {
                a[i] = new byte[len];
                // readFully either fills the whole entry or throws at end of stream.
                in.readFully(a[i]);
            }
        }
        return a;
    }
}
