/*
 * Reads a grid of tile bytes stored row by row and answers solidity lookups by pixel, with every
 * point outside the map counting as tile 1. It also paints the nonzero tiles that fall in a 240 by
 * 320 view as flat coloured squares.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * 关卡地图 (TileMap)：cols x rows 个图块，每块 tileSize 像素。图块值非 0 为实心。
 * 格式：short cols, short rows, short tileSize, 然后 cols * rows 个字节。
 */
public final class TileMap {
    private static final int[] TILE_COLORS = {0, 0x8b5a2b, 0x5a8f3a, 0x707070};
    private int cols;
    private int rows;
    private int tileSize;
    private byte[] tiles;

    public static TileMap read(DataInputStream in) throws IOException {
        TileMap m = new TileMap();
        m.cols = in.readShort();
        m.rows = in.readShort();
        m.tileSize = in.readShort();
        m.tiles = new byte[m.cols * m.rows];
        in.readFully(m.tiles);
        return m;
    }

    public int getWidth() {
        return cols * tileSize;
    }

    public int getHeight() {
        return rows * tileSize;
    }

    /** 像素坐标处的图块，地图之外算实心 */
    public int tileAt(int x, int y) {
        if (x < 0 || y < 0 || x >= getWidth() || y >= getHeight()) {
            return 1;
        }
        // Row-major lookup: with tileSize 16 and 20 columns, pixel (40, 35) is row 2, column 2,
        // index 42.
        return tiles[(y / tileSize) * cols + x / tileSize];
    }

    /** 画出视野内的实心图块（占位美术：每种图块一种颜色） */
    public void draw(Graphics g, int viewX, int viewY) {
        // Starts at the first tile under the view's top-left corner.
        for (int r = Math.max(0, viewY / tileSize); r < rows && r * tileSize < viewY + 320; ++r) {
            for (int c = Math.max(0, viewX / tileSize); c < cols && c * tileSize < viewX + 240; ++c) {
                int t = tiles[r * cols + c];
                if (t != 0) {
                    // Values past the table wrap around, so tile 5 uses colour 1.
                    g.setColor(TILE_COLORS[t % TILE_COLORS.length]);
                    g.fillRect(c * tileSize - viewX, r * tileSize - viewY, tileSize, tileSize);
                }
            }
        }
    }
}
