/*
 * DataGen: writes the game's data files with PLACEHOLDER ART. No real art exists: every image is
 * a flat colour of the size the code draws (a second colour where the code swaps images to show a
 * state), and the digit glyphs are drawn in a plain AWT font. The output is the same bytes on
 * every run.
 *
 * Run from the project root (JDK 17, single-file launch):
 *     java tools/DataGen.java src/main/resources
 *
 * Writes into the given folder:
 *   ud.bin  sprite defs and groups, as MainMenuScreen.loadData reads them
 *   ur.bin  the images (PNG), as MainMenuScreen.loadImagesFrom reads them
 *   res/bfpic/c.png, res/bfpic/d.png  the two About pages
 *   s0.bin .. s6.bin  sprite sheets, as SpriteSheet.load reads them
 *   l0.bin .. l11.bin the 12 levels, as GameState.buildLevel reads them
 *   m0.mid, m5.mid, m6.mid  silent music (background, level won, level lost)
 */
import java.awt.*;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.*;
import java.util.*;
import java.util.List;
import javax.imageio.ImageIO;

public class DataGen {
    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        File dir = new File(args.length > 0 ? args[0] : "src/main/resources");
        writeUi(dir);
        writeSheets(dir);
        writeLevels(dir);
        for (int track : new int[]{0, 5, 6}) writeSilentMidi(new File(dir, "m" + track + ".mid"));
    }

    // ---------------------------------------------------------------- helper API

    /** Sprite defs: {imageId, sx, sy, w, h} for images, {-1, 0, 0, 0, w, h} for layout markers. */
    static final List<short[]> defs = new ArrayList<>();
    /** PNG bytes; the list index is the image id. */
    static final List<byte[]> images = new ArrayList<>();
    /** Group id (i<<16 | j<<8 | k) -> triples (def index, x, y). */
    static final TreeMap<Integer, List<Short>> groups = new TreeMap<>();
    private static final Map<String, Integer> cache = new HashMap<>();

    static int gid(int i, int j, int k) {
        if (j > 255 || k > 255) throw new IllegalArgumentException("j, k must be < 256");
        return i << 16 | j << 8 | k;
    }

    /** Adds an image, returns its id. */
    static int addImage(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        images.add(out.toByteArray());
        return images.size() - 1;
    }

    /** Adds the image def {imageId, sx, sy, w, h} (a region of the image), returns its index. */
    static int def(int imageId, int sx, int sy, int w, int h) {
        defs.add(new short[]{(short) imageId, (short) sx, (short) sy, (short) w, (short) h});
        return defs.size() - 1;
    }

    /** A w x h image of one colour with its def; the same size and colour share one image. */
    static int flat(int w, int h, int rgb) throws IOException {
        String key = w + "x" + h + "#" + rgb;
        Integer d = cache.get(key);
        if (d == null) cache.put(key, d = def(addImage(fill(w, h, rgb)), 0, 0, w, h));
        return d;
    }

    /** A one-colour image as a 1-bit palette PNG source (keeps the PNG bytes few). */
    static BufferedImage fill(int w, int h, int rgb) {
        byte[] r = {(byte) (rgb >> 16), 0}, g = {(byte) (rgb >> 8), 0}, b = {(byte) rgb, 0};
        return new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY, new IndexColorModel(1, 2, r, g, b));
    }

    /** Makes sure a group exists (possibly empty). */
    static List<Short> group(int id) {
        return groups.computeIfAbsent(id, k -> new ArrayList<>());
    }

    /** Places def at offset (dx, dy) from the point the group is drawn at (drawSprites centres it there). */
    static void put(int id, int def, int dx, int dy) {
        List<Short> g = group(id);
        g.add((short) def);
        g.add((short) dx);
        g.add((short) dy);
    }

    /** Places an image def with its top-left at screen (left, top), for groups drawn at (120, 160). */
    static void at(int id, int def, int left, int top) {
        short[] d = defs.get(def);
        put(id, def, left + (d[3] >> 1) - 120, top + (d[4] >> 1) - 160);
    }

    /** Adds the next layout rect of a group (getLayout order = call order), screen top-left and size. */
    static void rect(int id, int left, int top, int w, int h) {
        String key = "marker" + w + "x" + h;
        Integer d = cache.get(key);
        if (d == null) {
            defs.add(new short[]{-1, 0, 0, 0, (short) w, (short) h});
            cache.put(key, d = defs.size() - 1);
        }
        put(id, d, left + (w >> 1) - 120, top + (h >> 1) - 160);
    }

    /** Places a flat w x h image at screen (left, top): a background for a drawSpriteGroup group. */
    static void panel(int id, int left, int top, int w, int h, int rgb) throws IOException {
        at(id, flat(w, h, rgb), left, top);
    }

    /** A group of one flat image at offset (0, 0): a frame or button for drawSpritesCentered. */
    static void one(int id, int w, int h, int rgb) throws IOException {
        put(id, flat(w, h, rgb), 0, 0);
    }

    /** Writes ud.bin: defs, then the i/j/k group table with the unused slots filled in. */
    static void writeUd(File file) throws IOException {
        // An unused i or j slot is written with a count of 0. loadData reads the first value of
        // every k group, even an empty one, so an unused k slot below a used one (or an empty
        // group) gets one 0x0 marker placement instead of an empty array.
        for (int id : new ArrayList<>(groups.keySet())) {
            for (int k = 0; k <= (id & 255); k++) {
                if (group(id & ~255 | k).isEmpty()) rect(id & ~255 | k, 120, 160, 0, 0);
            }
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeShort(defs.size());
            for (short[] d : defs) {
                out.writeShort(d.length);
                for (short v : d) out.writeShort(v);
            }
            int maxI = groups.isEmpty() ? -1 : groups.lastKey() >> 16;
            out.writeShort(maxI + 1);
            for (int i = 0; i <= maxI; i++) {
                int maxJ = maxIndex(i << 16, 1 << 16, 8);
                out.writeShort(maxJ + 1);
                for (int j = 0; j <= maxJ; j++) {
                    int maxK = maxIndex(i << 16 | j << 8, 1 << 8, 0);
                    out.writeShort(maxK + 1);
                    for (int k = 0; k <= maxK; k++) {
                        List<Short> g = groups.get(gid(i, j, k));
                        out.writeShort(g.size());
                        for (short v : g) out.writeShort(v);
                    }
                }
            }
        }
    }

    private static int maxIndex(int from, int span, int shift) {
        int max = -1;
        for (int id : groups.subMap(from, from + span).keySet()) max = Math.max(max, id >> shift & 255);
        return max;
    }

    /** Writes ur.bin: short array size, short count, then per image: short id, int length, PNG bytes. */
    static void writeUr(File file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeShort(images.size());
            out.writeShort(images.size());
            for (int id = 0; id < images.size(); id++) {
                out.writeShort(id);
                out.writeInt(images.get(id).length);
                out.write(images.get(id));
            }
        }
    }

    static void writeFlatPng(File file, int w, int h, int rgb) throws IOException {
        file.getParentFile().mkdirs();
        ImageIO.write(fill(w, h, rgb), "png", file);
    }

    // ---------------------------------------------------------------- the UI

    // Colours: dark panels, light buttons, amber for every "selected" variant.
    static final int BG = 0x1B2A41, PANEL = 0x324A6D, DARK = 0x22324B, BOX = 0x2C3E55;
    static final int BTN = 0x8FA8C8, SEL = 0xF2B134, LIGHT = 0xD8DEE9, CURSOR = 0xFFD700;
    static final int[] ITEM = {0xE74C3C, 0x3498DB, 0x2ECC71, 0x9B59B6, 0xE67E22};
    static final int COOL = 0x60656E;

    /** Chars of MainMenuScreen.digitChars and the cell sizes of digitAdvance, per glyph font. */
    static final String DIGITS = "0123456789:-+/";
    static final int[][] DIGIT_SIZE = {{13, 15}, {8, 10}, {13, 15}, {6, 7}, {5, 7}, {5, 7}, {7, 5}, {7, 5}};

    static void writeUi(File dir) throws IOException {
        // (1,0,0) menu background.
        panel(gid(1, 0, 0), 0, 0, 240, 320, BG);

        // (1,1,*) main menu: 4 rows, [4] scroll bar; row frames.
        int menu = gid(1, 1, 0);
        panel(menu, 30, 114, 186, 166, PANEL);
        for (int r = 0; r < 4; r++) rect(menu, 42, 124 + r * 38, 140, 30);
        rect(menu, 196, 124, 8, scrollHeight(4));
        one(gid(1, 1, 1), 140, 30, BTN);
        one(gid(1, 1, 2), 140, 30, SEL);

        // (1,4,0) music overlay ("音乐    开" drawn at 120,160).
        panel(gid(1, 4, 0), 40, 130, 160, 60, PANEL);

        // (1,5,*) records: [2r] level, [2r+1] best score, [10..12] tabs, [13] [14] headers,
        // [15] spare, [16] scroll bar; tab normal/selected; row cursor.
        int rank = gid(1, 5, 0);
        panel(rank, 10, 20, 220, 280, PANEL);
        for (int r = 0; r < 5; r++) panel(rank, 18, 90 + r * 35, 194, 24, DARK);
        for (int r = 0; r < 5; r++) {
            rect(rank, 20, 90 + r * 35, 116, 24);
            rect(rank, 140, 90 + r * 35, 70, 24);
        }
        for (int t = 0; t < 3; t++) rect(rank, 18 + t * 70, 30, 64, 24);
        rect(rank, 20, 62, 116, 20);
        rect(rank, 140, 62, 70, 20);
        rect(rank, 20, 264, 190, 20);
        rect(rank, 216, 90, 8, scrollHeight(5));
        one(gid(1, 5, 1), 64, 24, BTN);
        one(gid(1, 5, 2), 64, 24, SEL);
        put(gid(1, 5, 3), flat(6, 12, 0xFF5A36), -2, 13); // drawn at (label x-3, y-1): left of the row

        // (1,6,*) mode select: 3 rows.
        int mode = gid(1, 6, 0);
        panel(mode, 30, 106, 180, 138, PANEL);
        for (int r = 0; r < 3; r++) rect(mode, 45, 120 + r * 40, 150, 30);
        one(gid(1, 6, 1), 150, 30, BTN);
        one(gid(1, 6, 2), 150, 30, SEL);

        // (1,7,*) level grid 4 rows x 3 columns; locked, open, cursor (drawn under the cell).
        int grid = gid(1, 7, 0);
        panel(grid, 0, 0, 240, 320, BG);
        for (int r = 0; r < 4; r++) for (int c = 0; c < 3; c++) rect(grid, 28 + c * 64, 50 + r * 62, 56, 48);
        one(gid(1, 7, 1), 56, 48, 0x555B66);
        one(gid(1, 7, 2), 56, 48, 0x4FA3D9);
        one(gid(1, 7, 3), 64, 56, CURSOR);

        // (1,8,*) achievements panel, row normal/selected, previous/next arrows;
        // (1,9,r) the layout of page r: [0] title, [1..5] rows, [6] text box, [7] [8] arrows.
        panel(gid(1, 8, 0), 10, 20, 220, 280, PANEL);
        panel(gid(1, 8, 0), 18, 216, 204, 76, BOX);
        one(gid(1, 8, 1), 180, 26, BTN);
        one(gid(1, 8, 2), 180, 26, SEL);
        one(gid(1, 8, 3), 16, 24, 0x7FD1AE);
        one(gid(1, 8, 4), 16, 24, 0x7FD1AE);
        for (int p = 0; p < 3; p++) {
            int ach = gid(1, 9, p);
            rect(ach, 20, 26, 200, 20);
            for (int r = 0; r < 5; r++) rect(ach, 30, 54 + r * 32, 180, 26);
            rect(ach, 20, 218, 200, 72);
            rect(ach, 12, 120, 16, 24);
            rect(ach, 212, 120, 16, 24);
        }

        // (2,0,0) loading page: [0] tip text (lines at y, y+20, y+40), [1] progress bar.
        rect(gid(2, 0, 0), 20, 110, 200, 60);
        rect(gid(2, 0, 0), 20, 200, 200, 7);

        // (3,0,*) in-play HUD: strips at the top and bottom only. [0..9] label/value pairs in 5
        // columns on the bottom bar (labels drawn at y+3, values at y), [10..14] item slots,
        // [15] spare, [16] time bar, [17] time text; time bar fill and background.
        int hud = gid(3, 0, 0);
        panel(hud, 0, 0, 240, 34, 0x202833);
        panel(hud, 38, 276, 166, 41, LIGHT);
        for (int c = 0; c < 5; c++) {
            rect(hud, 38 + c * 33, 278, 33, 18);
            rect(hud, 38 + c * 33, 297, 33, 18);
        }
        for (int s = 0; s < 5; s++) rect(hud, 1 + s * 47, 1, 47, 32);
        rect(hud, 38, 276, 166, 41);
        rect(hud, 5, 34, 232, 20);
        rect(hud, 94, 34, 52, 20);
        one(gid(3, 0, 3), 232, 20, 0x36C95B);
        one(gid(3, 0, 4), 232, 20, 0x4A1C1C);

        // (3,1,*) pause menu: 4 rows (black text, so light rows).
        int pause = gid(3, 1, 0);
        panel(pause, 35, 86, 170, 164, PANEL);
        for (int r = 0; r < 4; r++) rect(pause, 50, 100 + r * 36, 140, 28);
        one(gid(3, 1, 1), 140, 28, 0xB8C7DA);
        one(gid(3, 1, 2), 140, 28, SEL);

        // (3,3,2i) item i ready, (3,3,2i+1) item i cooling/blocked; (3,4,i) key badge at the slot's top-right.
        for (int i = 0; i < 5; i++) {
            one(gid(3, 3, 2 * i), 47, 32, ITEM[i]);
            one(gid(3, 3, 2 * i + 1), 47, 32, COOL);
            one(gid(3, 4, i), 8, 8, 0xFFFFFF);
        }

        // (4,0,*) results: [8] title, label/value pairs on screen rows row[n] (the second of a
        // pair is the value), [19] badge; new-record / failed badges.
        int res = gid(4, 0, 0);
        panel(res, 10, 20, 220, 282, PANEL);
        int[] row = {1, 1, 2, 2, 3, 3, 4, 4, -1, 0, 0, 5, 5, 6, 6, 7, 7, 8, 8};
        for (int n = 0; n < row.length; n++) {
            if (row[n] < 0) rect(res, 20, 30, 200, 20);
            else if (n > 0 && row[n - 1] == row[n]) rect(res, 150, 58 + row[n] * 24, 70, 20);
            else rect(res, 20, 58 + row[n] * 24, 124, 20);
        }
        rect(res, 70, 274, 100, 20);
        one(gid(4, 0, 1), 100, 20, CURSOR);
        one(gid(4, 0, 2), 100, 20, 0x8B3A3A);

        // (4,1,*) after-level menu: [0] title, [1..6] buttons.
        int after = gid(4, 1, 0);
        panel(after, 30, 40, 180, 252, PANEL);
        rect(after, 40, 48, 160, 24);
        for (int b = 0; b < 6; b++) rect(after, 45, 80 + b * 34, 150, 26);
        one(gid(4, 1, 1), 150, 26, BTN);
        one(gid(4, 1, 2), 150, 26, SEL);

        // (4,2,*) shop: [0] title, [1..5] cells (0-1-2 / 3-4), [6] description, [7] coins label,
        // [8] coin count; cell not bought / bought / cursor (drawn under the cell); (4,3,i) icons.
        int shop = gid(4, 2, 0);
        panel(shop, 0, 0, 240, 320, BG);
        panel(shop, 18, 156, 204, 112, BOX);
        rect(shop, 20, 8, 200, 20);
        for (int c = 0; c < 3; c++) rect(shop, 24 + c * 66, 36, 60, 50);
        for (int c = 0; c < 2; c++) rect(shop, 57 + c * 66, 96, 60, 50);
        rect(shop, 20, 158, 200, 108);
        rect(shop, 16, 280, 110, 20);
        rect(shop, 126, 280, 80, 20);
        one(gid(4, 2, 1), 60, 50, 0x5B6472);
        one(gid(4, 2, 2), 60, 50, 0x3E8E5E);
        one(gid(4, 2, 3), 66, 56, CURSOR);
        for (int i = 0; i < 5; i++) put(gid(4, 3, i), flat(36, 24, ITEM[i]), 0, -6); // above the price

        // (6,0,0) dialog, an amber-edged panel: [0] text area (soft keys at its bottom corners).
        panel(gid(6, 0, 0), 8, 106, 224, 108, SEL);
        panel(gid(6, 0, 0), 10, 108, 220, 104, 0x4A2F5E);
        rect(gid(6, 0, 0), 20, 116, 200, 86);

        // (6,2,*) scroll bar, 8 wide, drawn at the rect's left edge: bottom cap (at y+h), track
        // segment (at y+4+31i), top cap (at y), thumb (at y+2+t). Offsets turn the centred
        // drawing into a bar from y to y+h.
        put(gid(6, 2, 0), flat(8, 4, 0x9AA5B1), 4, -2);
        put(gid(6, 2, 1), flat(8, 31, 0x56606B), 4, 15);
        put(gid(6, 2, 2), flat(8, 4, 0x9AA5B1), 4, 2);
        put(gid(6, 2, 3), flat(8, 13, SEL), 4, 4);

        // (7,f,j) digit glyphs: one strip per font, glyph j = region j of the strip. The offset
        // (w/2, h/2) puts the glyph's top-left at the point drawGlyphText draws it at.
        for (int f = 0; f < DIGIT_SIZE.length; f++) {
            int w = DIGIT_SIZE[f][0], h = DIGIT_SIZE[f][1];
            int img = addImage(glyphStrip(w, h, 0xFFF4C0));
            for (int j = 0; j < DIGITS.length(); j++) put(gid(7, f, j), def(img, j * w, 0, w, h), w >> 1, h >> 1);
        }

        // Unused slots of the table are filled in by writeUd.
        dir.mkdirs();
        writeUd(new File(dir, "ud.bin"));
        writeUr(new File(dir, "ur.bin"));
        writeFlatPng(new File(dir, "res/bfpic/c.png"), 240, 320, 0x2D4059);
        writeFlatPng(new File(dir, "res/bfpic/d.png"), 240, 320, 0x4B2D59);
        System.out.println("wrote " + defs.size() + " defs, " + groups.size() + " groups, " + images.size() + " images to " + dir);
    }

    /** Scroll bar height that the track segments fill exactly: top cap 4, n segments of 31, bottom cap 4. */
    static int scrollHeight(int segments) {
        return 31 * segments + 8;
    }

    /** The 14 chars of DIGITS in cells of w x h, in the largest plain font whose glyphs fit, centred. */
    static BufferedImage glyphStrip(int w, int h, int rgb) {
        BufferedImage img = new BufferedImage(w * DIGITS.length(), h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        FontRenderContext frc = g.getFontRenderContext();
        Font font = null;
        for (int size = h + 6; size >= 4 && font == null; size--) {
            Font f = new Font(Font.SANS_SERIF, Font.BOLD, size);
            boolean fits = true;
            for (char ch : DIGITS.toCharArray()) {
                Rectangle b = f.createGlyphVector(frc, String.valueOf(ch)).getPixelBounds(frc, 0, 0);
                fits &= b.width <= w && b.height <= h;
            }
            if (fits || size == 4) font = f;
        }
        g.setFont(font);
        g.setColor(new Color(rgb));
        for (int j = 0; j < DIGITS.length(); j++) {
            String s = DIGITS.substring(j, j + 1);
            Rectangle b = font.createGlyphVector(frc, s).getPixelBounds(frc, 0, 0);
            g.setClip(j * w, 0, w, h);
            g.drawString(s, j * w + (w - b.width) / 2 - b.x, (h - b.height) / 2 - b.y);
        }
        g.dispose();
        return img;
    }

    // ---------------------------------------------------------------- sprite sheets

    /** A frame entry of an animation: duration in ticks (bits 10-14) | frame index, then event data. */
    static int[] fr(int frame, int ticks, int event) {
        return new int[]{ticks << 10 | frame, event};
    }

    /**
     * Writes a sheet: int length + PNG; parts {x, y, w, h}; frames, each {pieces (part, dx, dy,
     * transform)...} and {rects (type, x1, y1, x2, y2)...}; animations, each a speed then frame entries.
     */
    static void sheet(File file, BufferedImage img, int[][] parts, int[][][] frames, int[] speeds, int[][][] anims) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(png.size());
            out.write(png.toByteArray());
            out.writeShort(parts.length);
            for (int[] p : parts) for (int v : p) out.writeShort(v);
            out.writeShort(frames.length);
            for (int[][] f : frames) {
                out.writeShort(f[0].length / 4);
                for (int v : f[0]) out.writeShort(v);
                int[] rects = f.length > 1 ? f[1] : new int[0];
                out.writeShort(rects.length / 5);
                for (int v : rects) out.writeShort(v);
            }
            out.writeShort(anims.length);
            for (int a = 0; a < anims.length; a++) {
                out.writeShort(speeds[a]);
                out.writeShort(anims[a].length);
                for (int[] e : anims[a]) { out.writeShort(e[0]); out.writeShort(e[1]); }
            }
        }
    }

    /** A strip of flat-colour blocks side by side; returns it and fills parts with their regions. */
    static BufferedImage strip(int[][] sizes, int[] colours, int[][] parts) {
        int w = 0, h = 0;
        for (int[] sz : sizes) { w += sz[0]; h = Math.max(h, sz[1]); }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        for (int i = 0, x = 0; i < sizes.length; x += sizes[i][0], i++) {
            g.setColor(new Color(colours[i]));
            g.fillRect(x, 0, sizes[i][0], sizes[i][1]);
            parts[i] = new int[]{x, 0, sizes[i][0], sizes[i][1]};
        }
        g.dispose();
        return img;
    }

    /** One piece of part p drawn with its top-left at (dx, dy) from the anchor. */
    static int[][] piece(int p, int dx, int dy) {
        return new int[][]{{p, dx, dy, 0}};
    }

    static void writeSheets(File dir) throws IOException {
        // s0: the shooter, anchored at its feet. Animations: 0 stand, 1 wait after a shot, 2 walk
        // (speed 3), 3 shoot (the release frame has event nibble 0 = 1 and a type-2 box at the
        // hands, where the ball starts), 4 cheer (nibble 3 = 4: a white flash), 5 sad.
        int[][] parts = new int[8][];
        BufferedImage img = strip(new int[][]{{20, 48}, {20, 48}, {20, 46}, {20, 48}, {20, 44}, {20, 60}, {20, 60}, {20, 40}},
                new int[]{0x2050C0, 0x3060A0, 0x2080C0, 0x2070B0, 0xD07020, 0xE09030, 0x30B040, 0x707070}, parts);
        int[][][] frames = new int[8][][];
        for (int i = 0; i < 8; i++) frames[i] = piece(i, -10, -parts[i][3]);
        frames[5] = new int[][]{frames[5][0], {2, -4, -60, 4, -52}};
        sheet(new File(dir, "s0.bin"), img, parts, frames, new int[]{0, 0, 3, 0, 0, 0}, new int[][][]{
                {fr(0, 4, 0)}, {fr(1, 4, 0)}, {fr(2, 3, 0), fr(3, 3, 0)},
                {fr(4, 3, 0), fr(5, 3, 1), fr(4, 3, 0)}, {fr(6, 4, 0x4000), fr(0, 4, 0)}, {fr(7, 4, 0), fr(0, 4, 0)}});

        // s1: the hoop, anchored at the middle of the rim's opening. 0 idle, 1 hit (red rim),
        // 2 goal (green net).
        parts = new int[6][];
        img = strip(new int[][]{{50, 4}, {6, 70}, {40, 20}, {50, 4}, {40, 20}, {4, 145}},
                new int[]{0xF08020, 0xF0F0F0, 0xE0E0E0, 0xE02020, 0x20E040, 0x505050}, parts);
        int[] pole = {5, 30, -70, 0}, board = {1, 24, -70, 0};
        frames = new int[][][]{
                {concat(pole, board, new int[]{2, -20, -21, 0, 0, -26, -25, 0})},
                {concat(pole, board, new int[]{2, -20, -21, 0, 3, -26, -25, 0})},
                {concat(pole, board, new int[]{4, -20, -21, 0, 0, -26, -25, 0})}};
        sheet(new File(dir, "s1.bin"), img, parts, frames, new int[]{0, 0, 0}, new int[][][]{
                {fr(0, 4, 0)}, {fr(1, 4, 0), fr(0, 4, 0)}, {fr(2, 4, 0), fr(0, 4, 0)}});

        // s2: the ball. 0 flying (one tick a frame, so its count stays at 0, 0); 1-3 stuck on the
        // rim, the board or under the hoop: a first frame of 6 ticks, then 6 more.
        parts = new int[2][];
        img = strip(new int[][]{{10, 10}, {10, 10}}, new int[]{0xFF7F00, 0xA04000}, parts);
        frames = new int[][][]{piece(0, -5, -5), piece(1, -5, -5)};
        int[][] stuck = {fr(1, 6, 0), fr(0, 6, 0)};
        sheet(new File(dir, "s2.bin"), img, parts, frames, new int[]{0, 0, 0, 0}, new int[][][]{{fr(0, 1, 0)}, stuck, stuck, stuck});

        // s3: the angle indicator, one animation per frame 0-9: a needle at 30 + 5 * frame degrees.
        img = new BufferedImage(400, 40, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xFFFF00));
        parts = new int[10][];
        frames = new int[10][][];
        int[][][] anims = new int[10][][];
        for (int f = 0; f < 10; f++) {
            double a = Math.toRadians(30 + 5 * f);
            g.fillRect(f * 40, 36, 4, 4);
            g.drawLine(f * 40 + 1, 38, f * 40 + 1 + (int) Math.round(36 * Math.cos(a)), 38 - (int) Math.round(36 * Math.sin(a)));
            parts[f] = new int[]{f * 40, 0, 40, 40};
            frames[f] = piece(f, -2, -38);
            anims[f] = new int[][]{fr(f, 4, 0)};
        }
        g.dispose();
        sheet(new File(dir, "s3.bin"), img, parts, frames, new int[10], anims);

        // s4: the power bar (animation 0) and its fill (animation 1, the next one), centred.
        parts = new int[2][];
        img = strip(new int[][]{{80, 12}, {78, 10}}, new int[]{0x303030, 0xFF2020}, parts);
        sheet(new File(dir, "s4.bin"), img, parts, new int[][][]{piece(0, -40, -6), piece(1, -39, -5)},
                new int[]{0, 0}, new int[][][]{{fr(0, 4, 0)}, {fr(1, 4, 0)}});

        // s5: the marker over the hoop, bobbing.
        parts = new int[1][];
        img = strip(new int[][]{{16, 16}}, new int[]{0xFF00FF}, parts);
        sheet(new File(dir, "s5.bin"), img, parts, new int[][][]{piece(0, -8, -16), piece(0, -8, -10)},
                new int[]{0}, new int[][][]{{fr(0, 4, 0), fr(1, 4, 0)}});

        // s6: the start animation drawn at the screen centre: READY, then GO.
        img = new BufferedImage(240, 40, BufferedImage.TYPE_INT_ARGB);
        g = img.createGraphics();
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
        g.setColor(new Color(0xF2B134));
        g.fillRect(0, 0, 120, 40);
        g.setColor(new Color(0x2ECC71));
        g.fillRect(120, 0, 120, 40);
        g.setColor(Color.BLACK);
        g.drawString("READY", 20, 29);
        g.drawString("GO!", 160, 29);
        g.dispose();
        sheet(new File(dir, "s6.bin"), img, new int[][]{{0, 0, 120, 40}, {120, 0, 120, 40}},
                new int[][][]{piece(0, -60, -20), piece(1, -60, -20)}, new int[]{0}, new int[][][]{{fr(0, 10, 0), fr(1, 10, 0)}});
    }

    static int[] concat(int[]... parts) {
        int n = 0;
        for (int[] p : parts) n += p.length;
        int[] all = new int[n];
        n = 0;
        for (int[] p : parts) { System.arraycopy(p, 0, all, n, p.length); n += p.length; }
        return all;
    }

    // ---------------------------------------------------------------- levels

    static final int SHOOTER_X = 60, FLOOR_Y = 287, HOOP_X = 212, HOOP_Y = 145;

    /**
     * A level: map (short cols, rows, tile size, a byte a tile), short gravity, int time in ms,
     * shorts goal target per mode, shorts statValue table, short object count, then per object its
     * state (ints-prefixed shorts), patterns and action lists (length-prefixed byte arrays).
     * Angle = frame * 5 + 30 degrees and power = frame + 12: angle frame 6 with power frame 6
     * scores from the shooter's start.
     */
    static void writeLevels(File dir) throws IOException {
        for (int n = 0; n < 12; n++) {
            try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "l" + n + ".bin")))) {
                int cols = 20, rows = 20;
                out.writeShort(cols);
                out.writeShort(rows);
                out.writeShort(16);
                for (int r = 0; r < rows; r++)
                    for (int c = 0; c < cols; c++) out.writeByte(r >= 18 ? 2 : c == 0 || c == cols - 1 ? 1 : 0);
                out.writeShort(1);
                out.writeInt(60000 - n * 2000);
                shorts(out, 3 + n / 2, 4 + n / 2, 0);
                shorts(out, new int[20]);
                out.writeShort(7);
                // id, kind, flags (8 update, 16 drawn), mode, layer, scripts (>= 0 on), sheet, anim,
                // x, y, box x1, y1, x2, y2, 14, then the class's own values from 15 on.
                object(out, new int[]{2, 0, 24, 0, 2, -1, 0, 0, SHOOTER_X, FLOOR_Y, 0, 0, 0, 0, 0, 1, 3, 4}, null, null);
                object(out, new int[]{1, 3, 0, 0, 3, -1, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0}, null, null);
                object(out, new int[]{3, 1, 16, 0, 3, -1, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 5, 30}, null, null);
                object(out, new int[]{4, 2, 16, 0, 3, -1, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 10, 1, 12}, null, null);
                // The hoop's script opens the level: the camera at the hoop, the marker over it for
                // two loops, a pan back to the shooter, then statValue(17) = 1 starts the clock.
                object(out, new int[]{5, 4, 24, 0, 1, 0, 1, 0, HOOP_X, HOOP_Y, 0, 0, 0, 0, 0, 0}, new byte[][]{{0}},
                        new byte[][]{{2, 0, (byte) HOOP_X, 0, (byte) HOOP_Y, 3, (byte) 232, 3, 7, 0, 2, 2, 0, SHOOTER_X, 0, (byte) 160, 0, 8, 4, 17, 0, 1, 0}});
                // The camera: its box is the limits, edges top, bottom, left, right all from it.
                // Level 1's tip then points at the HUD: the item slots, the time bar, the bottom.
                byte[][] tip = null, tipTrigger = null;
                if (n == 0) {
                    ByteArrayOutputStream t = new ByteArrayOutputStream();
                    for (int part = 1; part <= 8; part++) t.write(new byte[]{4, 14, 0, (byte) (part % 8), 1, 15}, 0, part < 8 ? 6 : 4);
                    t.write(0);
                    tip = new byte[][]{t.toByteArray()};
                    tipTrigger = new byte[][]{{1, 17, 1}};
                }
                object(out, new int[]{6, 5, n == 0 ? 8 : 0, 0, 0, 0, -1, -1, 0, 0, 0, 0, cols * 16, rows * 16, 0, 1, 1, 1, 1, 0, 0, 0, 0}, tipTrigger, tip);
                object(out, new int[]{7, 6, 24, 0, 4, -1, 5, 0, HOOP_X, HOOP_Y - 75, 0, 0, 0, 0, 0, 0}, null, null);
            }
        }
    }

    static void shorts(DataOutputStream out, int... values) throws IOException {
        out.writeInt(values.length);
        for (int v : values) out.writeShort(v);
    }

    static void bytes(DataOutputStream out, byte[][] arrays) throws IOException {
        out.writeInt(arrays == null ? -1 : arrays.length);
        for (int i = 0; arrays != null && i < arrays.length; i++) {
            out.writeInt(arrays[i].length);
            out.write(arrays[i]);
        }
    }

    static void object(DataOutputStream out, int[] state, byte[][] patterns, byte[][] actions) throws IOException {
        shorts(out, state);
        bytes(out, patterns);
        bytes(out, actions);
    }

    /** A MIDI file of one track that is silent for two beats. */
    static void writeSilentMidi(File file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("MThd");
            out.writeInt(6);
            out.writeShort(0);
            out.writeShort(1);
            out.writeShort(96);
            byte[] track = {0, (byte) 0xFF, 0x51, 3, 0x07, (byte) 0xA1, 0x20, (byte) 0x81, 0x40, (byte) 0xFF, 0x2F, 0};
            out.writeBytes("MTrk");
            out.writeInt(track.length);
            out.write(track);
        }
    }
}
