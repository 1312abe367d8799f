/*
 * Drives every menu and overlay screen of the game from static state. loadData reads sprite
 * definitions and nested sprite groups from "ud.bin", turns layout-only entries into screen
 * rectangles keyed by a packed group id, and sizes the image table from "ur.bin"; loadImagesFrom
 * later decodes images only when a group needs them. Screens are numbered pages kept on a stack:
 * goToPage pushes a page or cuts the stack back to it and sets up that page's lists and layout
 * rects, while popPage removes the top. Each frame, handleInput acts only for the top page and its
 * open overlay flags, and paint draws every stacked page from bottom to top. loadData must run
 * before any layout lookup or drawing, and a group's images must be loaded before drawSprites uses
 * them.
 */
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Has only static members, so all pages share one set of fields; goToPage reassigns itemRects,
 * menuList and similar fields for the page it enters, and a page drawn lower in the stack reads
 * those same fields.
 */
public final class MainMenuScreen {
    /**
     * Advanced before each use in drawBlinkBorder and wrapped from 4 back to 0, so successive
     * calls see 1, 2, 3, 0, 1 and so on; phase 3 draws nothing, which makes the border flash.
     */
    private static int blinkPhase = 0;

    // 对话框的文字（正文 / 左键提示 / 右键提示）
    private static String titleText;
    /**
     * Either may be null, and drawDialog then leaves that corner empty, as the "没有存档" notice does
     * for the subtitle.
     */
    private static String subtitleText;
    private static String hintText;

    /**
     * Set by showDialog and read or cleared only by the mode page, the shop page and the pause
     * page; other pages keep a flag of their own (confirmDelete, stageLocked, backConfirm and so
     * on) that decides whether the dialog is drawn.
     */
    private static boolean dialogVisible;

    /**
     * Has one slot per image in "ur.bin", sized from that file's first short in loadData and
     * indexed by the first value of a sprite definition. A slot stays null until loadImagesFrom
     * decodes that image, and unloadLevelImages can null it again.
     */
    private static Image[] spriteImages;
    /**
     * Each row starts with an image index, followed by source x, y, width and height and an
     * optional transform, which is how drawSprites reads it. A negative first value marks a
     * layout-only row, and for such rows loadData takes width and height from indices 4 and 5.
     */
    private static short[][] spriteDefs;
    /**
     * Indexed as [group][subgroup][item]; each innermost array is a flat run of triples
     * (definition index, x offset, y offset). The three indexes are packed as i << 16 | j << 8 | k
     * into the int ids passed to drawSprites and getLayout.
     */
    private static short[][][][] levelTiles;
    /**
     * Maps the decimal string of a packed group id to the screen rects of that group's layout-only
     * entries, each stored as {value from the definition, left, top, width, height}. Groups
     * without such entries have no key.
     */
    private static Hashtable levelSprites;

    /**
     * Uses the {ignored, x, y, width, height} shape of the layout rects and covers the whole 240
     * by 320 screen.
     */
    private static int[] screenRect = {0, 0, 0, 240, 320};

    private static int[][] tmpRects = new int[3][2];

    private static boolean pendingReload = false;

    // 菜单栈（上一页 / 当前页 / 可回退页面）
    private static int previousPage;
    private static int currentPage;
    private static int returnPage;
    /**
     * Holds at most 15 page numbers; entries above stackTop are left in place but never read.
     */
    private static int[] pageStack = new int[15];
    /**
     * A value of -1 means no page is on the stack; paint then draws nothing and handleInput
     * returns -1.
     */
    private static int stackTop = -1;
    // 当前选中项
    private static int selectedIndex;
    // 记录界面中选中的难度
    private static int cursorIndex;
    /**
     * Absolute row read back from rankList on the ranking overlay; drawRanking passes it to the
     * scroll bar.
     */
    private static int rankCursor;
    /**
     * Layout rects of the page last entered through goToPage. Each page reads them by position, so
     * the meaning of an index depends on the layout group that page loaded.
     */
    private static int[][] itemRects;
    /**
     * Layout of the ranking overlay (group 66816): pairs 2i and 2i + 1 hold the name and score
     * cells of visible row i, 10 to 12 the three difficulty tabs, 13 and 14 the column headers and
     * 16 the scroll bar.
     */
    private static int[][] rankRects;
    /**
     * Rects of the achievements overlay (group 67840 plus the current row) or of the after-level
     * menu (group 262400), whichever was loaded last.
     */
    private static int[][] listRects;
    /**
     * Refilled from group 393216 on each drawDialog call, and from group 131072 by the loading
     * page.
     */
    private static int[][] dialogRects;
    /**
     * Scratch rect for the shop's selection frame, recomputed on every drawShopPage call.
     */
    private static int[] panelRect = new int[5];
    // 通用列表菜单对象
    private static ListMenu menuList;
    /**
     * Shared by two pages. On the main menu it is the first of the four visible rows, and on the
     * shop page it is the selected item from 0 to 4. goToPage sets it to 0 when entering either
     * page.
     */
    private static int stageScroll;
    /**
     * The row of five achievement entries being shown; updateAchievementsInput derives it from the
     * cursor or steps it with wrap-around.
     */
    private static int stageRow;
    /**
     * Number of entries in stageMenu, read when the achievements overlay opens; it bounds the row
     * stepping and the page arrows.
     */
    private static int stageCount;
    /**
     * Four rows by one column, holding the label index shown in each visible main-menu row as
     * copied from menuList by clampStageScroll.
     */
    private static int[][] stageStats;
    /**
     * Two rows of five. Row 0 holds the level index of each visible ranking row and row 1 its
     * value (a best score or an achievement index); -1 in a cell hides that row when painting.
     */
    private static int[][] statValues;
    /**
     * Read from GameState.hasSaveFile(1) each time page 1 is entered. It decides between the
     * delete-save confirmation and a direct start, and whether a music change is saved.
     */
    private static boolean hasSave;
    // 音乐设置是否打开
    private static boolean musicOpen;
    // 删除存档确认对话框是否打开
    private static boolean confirmDelete;
    // 没有存档提示是否打开
    private static boolean noSaveNotice;
    // 记录界面是否打开
    private static boolean rankingOpen;
    // 成就界面是否打开
    private static boolean achievementsOpen;
    // 关于界面是否打开
    private static boolean aboutOpen;
    // 帮助界面是否打开
    private static boolean helpOpen;
    // 退出确认对话框是否打开
    private static boolean exitConfirm;
    // 三种难度名称
    private static String[] difficultyNames = new String[]{"普通", "困难", "挑战"};
    // 主菜单界面10个名称
    private static String[] mainMenuLabels = new String[]{"新游戏", "继续游戏", "更多游戏", "游戏设置", "记录", "成就", "商店", "帮助", "关于", "退出"};
    /**
     * Twelve rows, one best score per level of the chosen difficulty, refilled from
     * GameState.bestScores on every updateRankingInput call.
     */
    private static ListMenu rankList;
    /**
     * Achievement list. It is created with 14 rows on page entry and set to 20 rows when the
     * achievements overlay opens.
     */
    private static ListMenu stageMenu;
    // 主菜单可见的4行中选中的行
    private static int mainSelection;
    // 记录/成就列表当前页内选中的行
    private static int rankColumn;
    // 上次操作类型（新游戏为 0 ，继续游戏为 1 ）
    private static int lastAction;
    /**
     * Holds 0 or 1 and picks which of the two about images is drawn; the 2 mask moves to image 1
     * and the 1 mask back to image 0.
     */
    private static int aboutPage;
    /**
     * Both about images are loaded from res/bfpic each time page 1 is entered.
     */
    private static Image aboutImageA;
    private static Image aboutImageB;
    /**
     * Vertical offset added to the help text. It is set to 40 when help opens and lowered by
     * drawHelp while the text scrolls.
     */
    private static int textScroll;
    /**
     * The {ignored, x, y, width, height} area of the help text. Its height, 280, is also the
     * offset the scroll restarts from.
     */
    private static int[] helpTextRect = new int[]{0, 20, 20, 200, 280};
    // 三种难度
    private static String[] modeNames = new String[]{"普通模式", "困难模式", "挑战模式"};
    // 游戏提示时闪烁框的位置
    private static short[] rankIcon1 = new short[]{0, 1, 1, 47, 32};
    /**
     * As with the other rects, index 0 is not read; drawBlinkBorder uses indices 1 to 4 as x, y,
     * width and height. Page 6 picks one of these seven rects from GameState.statValue(14), values
     * 1 to 7.
     */
    private static short[] rankIcon2 = new short[]{0, 48, 1, 47, 32};
    private static short[] rankIcon3 = new short[]{0, 95, 1, 47, 32};
    private static short[] rankIcon4 = new short[]{0, 142, 1, 47, 32};
    private static short[] rankIcon5 = new short[]{0, 189, 1, 47, 32};
    private static short[] rankIcon6 = new short[]{0, 5, 34, 232, 20};
    private static short[] rankIcon7 = new short[]{0, 38, 276, 166, 41};
    /**
     * Drawn on page 6 until GameState.countdownStarted is set.
     */
    public static SpriteSheet spriteSheet;
    /**
     * Two-value buffer that spriteSheet.drawAnimation fills on page 6.
     */
    private static short[] touchPoint = new short[2];
    // 暂停菜单的选项
    private static String[] pauseMenuLabels = new String[]{"继续游戏", "音乐", "帮助", "返回主菜单"};
    /**
     * Set while the pause menu's return-to-main-menu dialog is open; while it is set, the pause
     * page takes only the confirm and cancel masks.
     */
    private static boolean returnConfirm;
    /**
     * Vertical offset passed to drawWrappedText for the shop description. It is reset to 5 on each
     * selection change and lowered while the text is taller than its box.
     */
    private static int hintScrollX;
    /**
     * Frames to wait before the shop description starts scrolling. It is set to 20 on a selection
     * change, then held at 0, so later scrolling moves on every frame.
     */
    private static int hintScrollTimer;
    // 关卡结束后菜单的6个选项
    private static String[] levelMenuLabels = new String[]{"下一关卡", "重玩本关", "查看记录", "选择关卡", "商店", "返回主菜单"};
    /**
     * Set while the after-level menu's return dialog is open.
     */
    private static boolean backConfirm;
    /**
     * Best score shown on the results page. It holds the stored value from before this result was
     * recorded, so it can be lower than the score just made.
     */
    private static int bestScore;
    // 过关或新纪录
    private static boolean newRecord;
    /**
     * Set while the level-select page shows the locked-level notice; the 20608 mask clears it.
     */
    private static boolean stageLocked;
    /**
     * Set while the after-level menu shows a notice that the next level cannot be played.
     */
    private static boolean stageLockNotice;
    /**
     * A character's position in this table is the offset added to a font's base glyph id in
     * drawGlyphText; characters not in it fall back to drawChar.
     */
    private static final char[] digitChars = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ':', '-', '+', '/'};
    // 数字的宽高
    private static final int[][] digitAdvance = new int[][]{{13, 15}, {8, 10}, {13, 15}, {6, 7}, {5, 7}, {5, 7},
            {7, 5}, {7, 5}};

    /**
     * Draws a one-pixel outline and then restores the previous colour, so the caller's colour
     * state is unchanged.
     */
    private static void drawFrame(Graphics g, int x, int y, int width, int height, int color) {
        int oldColor = g.getColor();
        g.setColor(color);
        g.drawRect(x, y, width, height);
        g.setColor(oldColor);
    }

    /**
     * Draws three nested outlines around the rect, each one pixel further out. The inner colour
     * varies by phase while the outer two stay the same, and calls on phase 3 draw nothing, so the
     * border is hidden every fourth frame.
     */
    private static void drawBlinkBorder(Graphics g, short[] rect) {
        int innerColor = 0;
        int middleColor = 0;
        int outerColor = 0;
        ++blinkPhase;
        if (blinkPhase > 3) {
            blinkPhase = 0;
        }

        switch (blinkPhase) {
            case 0:
                innerColor = 10627838;
                middleColor = 10627838;
                outerColor = 10627838;
                break;
            case 1:
                innerColor = 10562302;
                middleColor = 10627838;
                outerColor = 10627838;
                break;
            case 2:
                innerColor = 10496766;
                middleColor = 10627838;
                outerColor = 10627838;
                break;
            case 3:
                return;
            default:
                break;
        }

        short x = rect[1];
        short y = rect[2];
        short width = rect[3];
        short height = rect[4];
        g.setColor(innerColor);
        g.drawRect(x, y, width, height);
        g.setColor(middleColor);
        g.drawRect(x - 1, y - 1, width + 2, height + 2);
        g.setColor(outerColor);
        g.drawRect(x - 2, y - 2, width + 4, height + 4);
    }

    // 画滚动条
    private static final void drawPanelBar(Graphics g, int total, int index, int[] rect) {
        // A total of 0 draws nothing. The track is a top cap at the rect's top, then height / 31
        // middle pieces placed 31 pixels apart starting 4 pixels lower, then a bottom cap at top
        // plus height.
        if (total > 0) {
            int thumbX = rect[1];
            int thumbY = rect[2];
            int trackX = rect[1];
            int trackY = rect[2];
            int bottomX = rect[1];
            int bottomY = rect[2] + rect[4];
            int segments = rect[4] / 31;
            drawSprites(g, 393730, trackX, trackY);

            for (int i = 0; i < segments; ++i) {
                drawSprites(g, 393729, trackX, trackY + i * 31 + 4);
            }

            drawSprites(g, 393728, bottomX, bottomY);
            // The thumb slides over height - 13 pixels in proportion to index / (total - 1). With
            // height 200, total 10 and index 9 it sits 187 pixels down, or 189 with the +2. A
            // single entry keeps the thumb at the top and avoids dividing by zero.
            if (total != 1) {
                thumbY += index * (rect[4] - 13) / (total - 1);
            }
            drawSprites(g, 393731, thumbX, thumbY + 2);
        }
    }

    /**
     * Only stores the texts and raises dialogVisible. Callers that track the dialog with their own
     * flag set that flag too, and drawDialog reads the stored texts whenever any page draws it.
     */
    private static void showDialog(String title, String subtitle, String hint) {
        titleText = title;
        subtitleText = subtitle;
        hintText = hint;
        dialogVisible = true;
    }

    /**
     * Draws layout group 393216 over the whole screen, then wraps and centres the title inside the
     * group's first layout rect, 25 pixels below its top. The subtitle goes at that rect's left
     * edge and bottom, and the hint at its right edge and bottom.
     */
    private static void drawDialog(Graphics g) {
        dialogRects = getLayout(393216);
        drawSpriteGroup(g, 393216);
        // drawWrappedText takes its base colour from g, so the colour must be set before calling
        // it.
        g.setColor(16777215);
        drawWrappedText(g, titleText, 25, dialogRects[0], 17);
        if (subtitleText != null) {
            MathUtil.drawText(g, subtitleText, dialogRects[0][1], dialogRects[0][2] + dialogRects[0][4], 36, 0, 16777215);
        }

        if (hintText != null) {
            MathUtil.drawText(g, hintText, dialogRects[0][1] + dialogRects[0][3], dialogRects[0][2] + dialogRects[0][4], 40, 0, 16777215);
        }
    }

    public static void loadData() {
        try {
            DataInputStream stream = GameState.openStream("ud.bin");
            // "ud.bin" is a run of big-endian shorts: first a definition count, then each
            // definition's length followed by its values.
            spriteDefs = new short[stream.readShort()][];
            for (int i = 0; i < spriteDefs.length; ++i) {
                spriteDefs[i] = new short[stream.readShort()];

                for (int j = 0; j < spriteDefs[i].length; ++j) {
                    spriteDefs[i][j] = stream.readShort();
                }
            }

            // Next comes the group tree, each level prefixed by its length: groups, subgroups,
            // items, then the shorts of each item.
            levelTiles = new short[stream.readShort()][][][];
            for (int i = 0; i < levelTiles.length; ++i) {
                levelTiles[i] = new short[stream.readShort()][][];

                for (int k = 0; k < levelTiles[i].length; ++k) {
                    levelTiles[i][k] = new short[stream.readShort()][];

                    for (int j = 0; j < levelTiles[i][k].length; ++j) {
                        levelTiles[i][k][j] = new short[stream.readShort()];

                        for (int l = 0; l < levelTiles[i][k][j].length; ++l) {
                            levelTiles[i][k][j][l] = stream.readShort();
                        }
                    }
                }
            }

            stream.close();
            // Only the first short of "ur.bin" is read here, to size spriteImages; loadImagesFrom
            // reads the images later and skips this same short.
            stream = GameState.openStream("ur.bin");
            // 图片数量
            spriteImages = new Image[stream.readShort()];
            stream.close();
        } catch (Exception e) {
            System.out.println("readDataInfo()");
        }

        // Page state starts empty: no current or previous page, and every stack slot set to -1.
        currentPage = -1;
        previousPage = -1;

        // 将页面栈初始化为-1
        for (int i = pageStack.length - 1; i >= 0; --i) {
            pageStack[i] = -1;
        }

        levelSprites = new Hashtable();
        Hashtable specialSprites = new Hashtable();

        // 第一个值小于0的sprite定义不画图片，只作为布局矩形，按下标放入Hashtable
        for (int i = 0; i < spriteDefs.length; ++i) {
            if (spriteDefs[i][0] < 0) {
                specialSprites.put(String.valueOf(i), spriteDefs[i]);
            }
        }

        // When no layout-only definition exists, levelSprites stays empty and getLayout returns
        // null for every id.
        if (specialSprites.size() != 0) {
            for (int i = 0; i < levelTiles.length; ++i) {
                for (int j = 0; j < levelTiles[i].length; ++j) {
                    for (int k = 0; k < levelTiles[i][j].length; ++k) {
                        // Scans each item's triples; only triples naming a layout-only definition
                        // add a rect.
                        Vector rectList = new Vector();
                        int spriteCount = levelTiles[i][j][k].length / 3;
                        if (spriteCount == 0) {
                            spriteCount = 1;
                        }

                        for (int x = 0; x < spriteCount; ++x) {
                            String key = String.valueOf(levelTiles[i][j][k][x * 3]);
                            if (specialSprites.containsKey(key)) {
                                short[] def = (short[]) specialSprites.get(key);
                                short id = def[0];
                                short width = def[4];
                                short height = def[5];
                                // Offsets are relative to the screen centre (120, 160) and give
                                // the rect's centre, so a 40 by 20 rect at offset (0, 0) becomes
                                // left 100, top 150.
                                short posX = levelTiles[i][j][k][x * 3 + 1];
                                short posY = levelTiles[i][j][k][x * 3 + 2];
                                // (id, 屏幕上的x, y, w, h)
                                rectList.addElement(new int[]{id, posX - (width >> 1) + 120, posY - (height >> 1) + 160, width, height});
                            }
                        }

                        if (rectList.size() != 0) {
                            // Copies the Vector into a plain int[][] in triple order, so index 0
                            // of a getLayout result is the item's first layout-only triple.
                            int[][] rects = new int[rectList.size()][5];
                            int tagsIndex = 0;

                            for (int tags = 0; tags < rects.length; ++tags) {
                                rects[tags] = (int[]) rectList.elementAt(tagsIndex);
                                ++tagsIndex;
                            }

                            // The key packs the three indexes the same way callers pack ids: group
                            // 1, subgroup 2, item 3 gives 65536 + 512 + 3 = 66051.
                            levelSprites.put(String.valueOf(i << 16 | j << 8 | k), rects);
                        }
                    }
                }
            }
        }
    }

    /**
     * Passing -1 for both filters makes loadLevelImages collect every drawable image referenced by
     * any item.
     */
    public static void loadAllImages() {
        loadLevelImages(-1, -1, -1);
    }

    /**
     * Reads "ur.bin" as a skipped count short, an entry count, then per entry an id short, a
     * byte-length int and the image bytes. With indices null every entry is decoded; otherwise
     * only the listed ids are. Entries that are not wanted, or are already decoded, are skipped by
     * length, so a repeated call never decodes an image twice.
     */
    private static void loadImagesFrom(String path, int[] indices) {
        try {
            DataInputStream stream = GameState.openStream(path);
            stream.readShort();
            short spriteCount = stream.readShort();
            for (int i = 0; i < spriteCount; ++i) {
                short id = stream.readShort();
                int size = stream.readInt();
                boolean load = false;
                if (indices != null) {
                    for (int j = 0; j < indices.length; ++j) {
                        if (indices[j] == id) {
                            load = true;
                            break;
                        }
                    }
                } else {
                    load = true;
                }

                if (load && spriteImages[id] == null) {
                    byte[] imageData = new byte[size];
                    stream.readFully(imageData);
                    spriteImages[id] = Image.createImage(imageData, 0, imageData.length);
                } else {
                    stream.skip(size);
                }
            }

            stream.close();
        } catch (Exception err) {
        }
    }

    /**
     * mode and level filter the first two indexes of levelTiles, and -1 matches any value. Every
     * item of a matching subgroup is scanned, and each drawable definition whose image slot is
     * still null adds its id. An id may be added more than once; loadImagesFrom only tests
     * membership, so duplicates do not matter.
     */
    public static void loadLevelImages(int mode, int level, int mapType) {
        Vector imageIds = new Vector();

        for (int j = 0; j < levelTiles.length; ++j) {
            if (j == mode || mode == -1) {
                short[][][] tileData = levelTiles[j];
                for (int k = 0; k < tileData.length; ++k) {
                    if (k == level || level == -1) {
                        short[][] tileRows = tileData[k];
                        for (int i = 0; i < tileRows.length; ++i) {
                            short[] values = tileRows[i];
                            // Steps through the triples; only the first value of each names a
                            // definition.
                            for (int p = 0; p < values.length; p += 3) {
                                short defIndex = values[p];
                                short imgId;
                                // Negative image indexes mark layout-only definitions, which are
                                // never loaded.
                                if ((imgId = spriteDefs[defIndex][0]) >= 0 && spriteImages[imgId] == null) {
                                    imageIds.addElement(new int[]{imgId});
                                }
                            }
                        }
                    }
                }
            }
        }

        int[] ids = new int[imageIds.size()];
        for (int i = 0; i < ids.length; ++i) {
            ids[i] = ((int[]) imageIds.elementAt(i))[0];
        }

        loadImagesFrom("ur.bin", ids);
    }

    /**
     * Clears the image items used by group [1][0][0], so a later loadLevelImages call reads them
     * from "ur.bin" again.
     */
    public static void unloadLevelImages(int mode, int level, int mapType) {
        for (int j = 0; j < levelTiles.length; ++j) {
            if (j == 1) {
                short[][][] tileData = levelTiles[j];
                for (int k = 0; k < tileData.length; ++k) {
                    if (k == 0) {
                        short[][] tileRows = tileData[k];
                        for (int i = 0; i < tileRows.length; ++i) {
                            if (i == 0) {
                                short[] values = tileRows[i];
                                for (int p = 0; p < values.length; p += 3) {
                                    short defIndex = values[p];
                                    short imgId;
                                    // A cleared slot stays null until loadLevelImages or
                                    // loadImagesFrom decodes it again. Other groups that use the
                                    // same image share this slot.
                                    if ((imgId = spriteDefs[defIndex][0]) >= 0 && spriteImages[imgId] != null) {
                                        spriteImages[imgId] = null;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null when the group has no layout-only entries. Page code indexes the result without
     * a check, so the ids it passes must name groups that have them.
     */
    public static int[][] getLayout(int id) {
        return (int[][]) levelSprites.get(String.valueOf(id));
    }

    // 以 (x, y) 为中心画一组sprite
    public static void drawSprites(Graphics g, int id, int x, int y) {
        // The id unpacks as group id >> 16, subgroup id >> 8 and item id, each 8 bits; 65792 is
        // 65536 + 256, which gives levelTiles[1][1][0].
        short[] tiles = levelTiles[id >> 16 & 255][id >> 8 & 255][id & 255];
        int length = tiles.length;
        int index = 0;

        while (index < length) {
            short[] def = spriteDefs[tiles[index++]];
            // Layout-only entries draw nothing, but their two offset values must still be skipped
            // to stay aligned on triples.
            if (def[0] < 0) {
                ++index;
                ++index;
                continue;
            }

            short transform;
            if (def.length > 5) {
                transform = def[5];
            } else {
                transform = 0;
            }

            short offsetX = tiles[index++];
            short offsetY = tiles[index++];
            // Each image is centred on (x + offsetX, y + offsetY) by subtracting half its source
            // width and height, then drawn with anchor 20 from the source rect in def[1] to
            // def[4]. For example, a 30 by 20 image at offset (10, 0) around (120, 160) gets its
            // top-left at (115, 150).
            GameState.drawImagePart(g, spriteImages[def[0]], def[1], def[2],
                    def[3], def[4], x + offsetX - (def[3] >> 1), y + offsetY - (def[4] >> 1), 20, transform);
        }
    }

    // 画sprite并居中于矩形
    public static void drawSpritesCentered(Graphics g, int id, int[] rect) {
        // Centres the group on the rect's middle; a rect {_, 10, 20, 100, 40} puts it at (60, 40).
        drawSprites(g, id, rect[1] + (rect[3] >> 1), rect[2] + (rect[4] >> 1));
    }

    // 以整个屏幕为范围画一组sprite
    public static void drawSpriteGroup(Graphics g, int id) {
        // Centres on (120, 160), the same origin loadData used to place layout rects, which keeps
        // a group's images and its rects aligned.
        drawSpritesCentered(g, id, screenRect);
    }

    // 画多行文字，返回文字的总高度；'&' '$' 换行，'@' 切换高亮颜色，'!' 恢复颜色
    public static int drawWrappedText(Graphics g, String text, int offsetY, int[] rect, int anchor) {
        int x = rect[1];
        int y = rect[2];
        int width = rect[3];
        int height = rect[4];
        String line = null;
        int lineWidth = 0;
        // Lines start one pixel inside the rect, and each drawn line moves the next one down 18
        // pixels.
        int lineX = x + 1;
        int lineY = y + 1;
        int bottom = 0;
        int color = g.getColor();
        int lineStart = 0;
        boolean highlightNext = false;

        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // Widths come from TextRenderer.charWidth and add up per line; markers reset the
            // count, so they take no room.
            lineWidth += TextRenderer.charWidth(ch);
            // '&' and '$' end the current line without drawing the marker. '$' also makes every
            // later line switch to colour 3353554 once it has been drawn.
            if (ch == '&') {
                line = text.substring(lineStart, i);
                lineStart = i + 1;
                lineWidth = 0;
            } else if (ch == '$') {
                highlightNext = true;
                line = text.substring(lineStart, i);
                lineStart = i + 1;
                lineWidth = 0;
            } else if (ch == '@') {
                color = 16606953;
                lineStart = i + 1;
                lineWidth = 0;
            } else if (ch == '!') {
                color = g.getColor();
                lineStart = i + 1;
                lineWidth = 0;
            } else if (lineWidth > width) {
                i--;
                line = text.substring(lineStart, i + 1);
                lineWidth = 0;
                lineStart = i + 1;
            } else if (i == text.length() - 1) {
                line = text.substring(lineStart, i + 1);
                lineWidth = 0;
            }

            if (line != null) {
                // Clipping to the rect hides lines that offsetY pushes above or below it, which is
                // how the help and shop texts scroll.
                g.setClip(x, y, width, height);
                // Anchor 17 centres each line on the rect's middle and falls through to draw;
                // anchor 20 draws from the left edge. Any other anchor draws nothing but still
                // advances the lines and the returned height.
                switch (anchor) {
                    case 17:
                        lineX = x + width / 2;
                    case 20:
                        MathUtil.drawText(g, line, lineX, lineY + offsetY, anchor, color, 6824587);
                        break;
                    default:
                        break;
                }
                lineY += 18;
                bottom = lineY;
                line = null;
                if (highlightNext) {
                    color = 3353554;
                }
                // The clip is reset to the full 240 by 320 screen, not to the caller's earlier
                // clip.
                g.setClip(0, 0, 240, 320);
            }
        }

        // Returns the height from the rect top to below the last line; three lines give bottom = y
        // + 1 + 54, so 55 is returned.
        return bottom - y;
    }

    /**
     * Handles one frame of input for the top page only. Returns 0 for every known page and -1
     * otherwise, including when the stack is empty. Open overlay flags are checked before the
     * page's own list.
     */
    public static int handleInput() {
        int result = -1;
        switch (currentPage) {
            case 0:
                result = 0;
                break;
            case 1: {
                // On page 1 each open overlay takes all input, so the menu list only moves when
                // none of them is set.
                if (musicOpen) {
                    // 关闭音乐设置
                    if (InputHandler.wasPressed(40960)) {
                        InputHandler.consume();
                        musicOpen = false;
                    }

                    if (InputHandler.wasPressed(20608)) {
                        InputHandler.consume();
                        if (MusicPlayer.enabled) {
                            MusicPlayer.enabled = false;
                        } else {
                            MusicPlayer.enabled = true;
                        }

                        MusicPlayer.apply();
                        // The setting is kept in the save (when there is one), so that coming
                        // back to this page, which reads the save again, keeps it.
                        if (hasSave) {
                            GameState.saveGame("ssrg", 1);
                        }
                    }
                    result = 0;
                } else if (achievementsOpen) {
                    result = updateAchievementsInput();
                } else if (rankingOpen) {
                    result = updateRankingInput();
                } else if (confirmDelete) {
                    // 确定删除存档
                    if (InputHandler.wasPressed(20608)) {
                        InputHandler.consume();
                        lastAction = 0;
                        // The save is deleted before goToPage(2), so page 2 starts with lastAction
                        // 0 as a new game; GameState.resetProgress runs after the page switch.
                        GameState.deleteSave();
                        // popPage followed by goToPage replaces the top page instead of stacking
                        // on it, so paint draws only the new page. The same pair is used for every
                        // full-screen switch below.
                        popPage();
                        goToPage(2);
                        GameState.resetProgress();
                        confirmDelete = false;
                    }
                    // 取消删除存档
                    if (InputHandler.wasPressed(40960)) {
                        InputHandler.consume();
                        confirmDelete = false;
                    }
                    result = 0;
                } else if (noSaveNotice) {
                    if (InputHandler.wasPressed(40960)) {
                        InputHandler.consume();
                        noSaveNotice = false;
                    }
                    result = 0;
                } else if (aboutOpen) {
                    if (InputHandler.wasPressed(2)) {
                        InputHandler.consume();
                        if (aboutPage == 0) {
                            aboutPage = 1;
                        }
                    }
                    if (InputHandler.wasPressed(1)) {
                        InputHandler.consume();
                        if (aboutPage == 1) {
                            aboutPage = 0;
                        }
                    }
                    if (InputHandler.wasPressed(40960)) {
                        InputHandler.consume();
                        aboutOpen = false;
                    }
                    result = 0;
                } else if (helpOpen) {
                    if (InputHandler.wasPressed(40960)) {
                        InputHandler.consume();
                        helpOpen = false;
                    }
                    result = 0;
                } else if (exitConfirm) {
                    // Quitting takes two steps. The first confirm sets GameState.moreGamesOpen,
                    // which makes paint show MoreGamesView in place of page 1; from there the 4096
                    // mask opens that view and the 8192 mask clears GameState.running.
                    if (GameState.moreGamesOpen) {
                        if (InputHandler.wasPressed(4096)) {
                            InputHandler.consume();
                            MoreGamesView.setOpen(true);
                        } else if (InputHandler.wasPressed(8192)) {
                            InputHandler.consume();
                            GameState.running = false;
                        }
                    } else {
                        if (InputHandler.wasPressed(20608)) {
                            InputHandler.consume();
                            GameState.moreGamesOpen = true;
                        } else if (InputHandler.wasPressed(40960)) {
                            InputHandler.consume();
                            exitConfirm = false;
                        }
                    }
                    result = 0;
                } else {
                    // A return of -1 acts on the selected row. selectedIndex is read before
                    // clampStageScroll, which needs it to move the visible window.
                    int key = menuList.pollKeys(2, 0);
                    selectedIndex = menuList.getIndex();
                    clampStageScroll();
                    switch (key) {
                        case -1:
                            switch (selectedIndex) {
                                // 新游戏
                                case 0:
                                    // When a save exists, a new game first asks to delete it, and
                                    // the confirmDelete branch above finishes the start.
                                    if (hasSave) {
                                        confirmDelete = true;
                                        showDialog("是否删除存档", "确定", "取消");
                                    } else {
                                        lastAction = 0;
                                        popPage();
                                        goToPage(2);
                                    }
                                    break;
                                // 继续游戏
                                case 1:
                                    if (hasSave) {
                                        // The save is loaded before page 2 opens, and lastAction 1
                                        // makes page 2 offer level selection.
                                        GameState.loadGame("ssrg", 1);
                                        popPage();
                                        lastAction = 1;
                                        goToPage(2);
                                    } else {
                                        noSaveNotice = true;
                                        showDialog("没有存档", null, "返回");
                                    }
                                    break;
                                // 更多游戏
                                case 2:
                                    MoreGamesView.setOpen(true);
                                    break;
                                // 游戏设置
                                case 3:
                                    musicOpen = true;
                                    break;
                                // 记录
                                case 4:
                                    // The first updateRankingInput call fills statValues for
                                    // difficulty 0, so the first paint has rows to show.
                                    cursorIndex = 0;
                                    rankColumn = 0;
                                    rankingOpen = true;
                                    updateRankingInput();
                                    break;
                                // 成就
                                case 5:
                                    cursorIndex = 0;
                                    rankColumn = 0;
                                    // Rows in statValues[1] are set to -1 so that paint hides them
                                    // until updateAchievementsInput fills them.
                                    stageMenu.setItemCount(20, 1);
                                    achievementsOpen = true;
                                    for (int i = 0; i < GameState.achievementIds.length; ++i) {
                                        stageMenu.addValue(GameState.achievementIds[i]);
                                    }

                                    for (int i = 0; i < statValues[0].length; ++i) {
                                        statValues[1][i] = -1;
                                    }

                                    cursorIndex = 0;
                                    // stageCount is read after the ids are added. listRects is set
                                    // to row 0's layout before the first update switches to the
                                    // row's own layout.
                                    stageCount = stageMenu.getCount();
                                    listRects = getLayout(67840);
                                    updateAchievementsInput();
                                    break;
                                // 商店
                                case 6:
                                    // returnPage records page 1, so the shop's back key returns to
                                    // the main menu.
                                    returnPage = currentPage;
                                    popPage();
                                    goToPage(7);
                                    break;
                                // 帮助
                                case 7:
                                    // The help text starts 40 pixels down, and drawHelp scrolls it
                                    // from there.
                                    textScroll = 40;
                                    helpOpen = true;
                                    break;
                                // 关于
                                case 8:
                                    textScroll = 40;
                                    aboutPage = 0;
                                    aboutOpen = true;
                                    break;
                                // 退出
                                case 9:
                                    exitConfirm = true;
                                    showDialog("是否退出游戏", "确定", "取消");
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    result = 0;
                }
                break;
            }
            case 2: {
                // While the notice dialog is over the mode list, only the 20608 mask is handled.
                if (dialogVisible) {
                    if (InputHandler.wasPressed(20608)) {
                        InputHandler.consume();
                        dialogVisible = false;
                    }
                } else {
                    int key = menuList.pollKeys(2, 1);
                    selectedIndex = menuList.getIndex();
                    switch (key) {
                        // A return of -2 goes back to the main menu, which goToPage sets up
                        // afresh.
                        case -2:
                            popPage();
                            goToPage(1);
                            break;
                        case -1:
                            // The third mode plays level 11 directly and needs
                            // GameState.allCleared, which page 8 sets after level 11 is passed in
                            // mode 0 or 1.
                            if (selectedIndex == 2) {
                                if (GameState.allCleared) {
                                    GameState.mode = 2;
                                    GameState.selectLevel(11, false);
                                    GameState.setScene((byte) 3);
                                } else {
                                    showDialog("普通或困难模式未能通关", "确定", null);
                                }
                            } else {
                                GameState.mode = selectedIndex;
                                // New games start level 0. A continued game starts level 0
                                // when the first level of the chosen mode is locked, and otherwise
                                // opens level selection, which returns here on back.
                                if (lastAction == 0) {
                                    GameState.selectLevel(0, false);
                                    GameState.setScene((byte) 3);
                                } else if (GameState.stageUnlocked[selectedIndex][0] == 0) {
                                    GameState.selectLevel(0, false);
                                    GameState.setScene((byte) 3);
                                } else {
                                    // returnPage 2 lets the level page's back key come back here.
                                    returnPage = currentPage;
                                    popPage();
                                    goToPage(9);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                result = 0;
                break;
            }
            case 3:
                result = 0;
                break;
            case 4: {
                // On the pause page, help and then the return dialog take priority over the list.
                if (helpOpen) {
                    if (InputHandler.wasPressed(40960)) {
                        InputHandler.consume();
                        helpOpen = false;
                    }
                } else if (returnConfirm) {
                    if (InputHandler.wasPressed(20608)) {
                        InputHandler.consume();
                        // Confirming pops the pause page before switching to scene 2, the same
                        // scene the other return-to-menu confirmations switch to.
                        popPage();
                        dialogVisible = false;
                        GameState.setScene((byte) 2);
                    }
                    if (InputHandler.wasPressed(40960)) {
                        InputHandler.consume();
                        dialogVisible = false;
                        returnConfirm = false;
                    }
                } else {
                    int key = menuList.pollKeys(2, 0);
                    selectedIndex = menuList.getIndex();
                    switch (key) {
                        case -1:
                            switch (selectedIndex) {
                                case 0:
                                    // Row 1 only flips MusicPlayer.enabled, and the change reaches
                                    // MusicPlayer.apply here when play resumes; resuming then pops
                                    // the pause page and switches to scene 4.
                                    MusicPlayer.apply();
                                    popPage();
                                    GameState.setScene((byte) 4);
                                    break;
                                case 1:
                                    MusicPlayer.enabled = !MusicPlayer.enabled;
                                    break;
                                case 2:
                                    helpOpen = true;
                                    break;
                                case 3:
                                    returnConfirm = true;
                                    showDialog("是否返回主菜单？", "确定", "取消");
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                }
                result = 0;
                break;
            }
            case 5:
                result = 0;
                break;
            case 6:
                result = 0;
                break;
            case 7:
                if (dialogVisible) {
                    if (InputHandler.wasPressed(20608)) {
                        InputHandler.consume();
                        dialogVisible = false;
                    }
                } else {
                    // The shop cursor moves over five items laid out as rows {0, 1, 2} and {3, 4}.
                    // The 1 and 2 masks switch rows, between 0 and 3 or between 1 and 4, and the 4
                    // and 8 masks move left and right within a row. Every move restarts the
                    // description scroll at offset 5 with a 20-frame wait.
                    if (InputHandler.wasPressed(1)) {
                        InputHandler.consume();
                        hintScrollX = 5;
                        hintScrollTimer = 20;
                        switch (stageScroll) {
                            case 3:
                                stageScroll = 0;
                                break;
                            case 4:
                                stageScroll = 1;
                                break;
                            default:
                                break;
                        }
                    }

                    if (InputHandler.wasPressed(2)) {
                        InputHandler.consume();
                        hintScrollX = 5;
                        hintScrollTimer = 20;
                        switch (stageScroll) {
                            case 0:
                                stageScroll = 3;
                                break;
                            case 1:
                                stageScroll = 4;
                                break;
                            default:
                                break;
                        }
                    }

                    if (InputHandler.wasPressed(4)) {
                        InputHandler.consume();
                        hintScrollX = 5;
                        hintScrollTimer = 20;
                        switch (stageScroll) {
                            case 1:
                            case 2:
                            case 4:
                                --stageScroll;
                                break;
                            default:
                                break;
                        }
                    }

                    if (InputHandler.wasPressed(8)) {
                        InputHandler.consume();
                        hintScrollX = 5;
                        hintScrollTimer = 20;
                        switch (stageScroll) {
                            case 0:
                            case 1:
                            case 3:
                                ++stageScroll;
                                break;
                            default:
                                break;
                        }
                    }

                    if (InputHandler.wasPressed(20608)) {
                        InputHandler.consume();
                        // items[i][5] is the bought flag and items[i][3] the price. A purchase
                        // takes the coins, sets the flag and saves at once.
                        if (GameState.items[stageScroll][5] == 0) {
                            if (GameState.coins >= GameState.items[stageScroll][3]) {
                                GameState.coins -= GameState.items[stageScroll][3];
                                GameState.items[stageScroll][5] = 1;
                                GameState.saveGame("ssrg", 1);
                                showDialog("购买成功", "确定", null);
                            } else {
                                showDialog("金币不足", "确定", null);
                            }
                        } else {
                            showDialog("道具已购买", "确定", null);
                        }
                    }

                    // Back pops the shop and re-enters returnPage, which is page 1 or page 10.
                    // Page 10 is still on the stack under the shop, so goToPage cuts back to it
                    // and sets it up again.
                    if (InputHandler.wasPressed(40960)) {
                        InputHandler.consume();
                        popPage();
                        goToPage(returnPage);
                    }
                }
                result = 0;
                break;
            case 8:
                // The save is written before leaving the results page. Modes 0 and 1 continue to
                // the after-level menu, and mode 2 goes straight to scene 2.
                if (InputHandler.wasPressed(20608)) {
                    GameState.saveGame("ssrg", 1);
                    InputHandler.consume();
                    if (GameState.mode < 2) {
                        popPage();
                        goToPage(10);
                    } else {
                        GameState.setScene((byte) 2);
                    }
                }
                result = 0;
                break;
            case 9: {
                // The locked-level notice is dismissed here, and the list below is still polled in
                // the same frame.
                if (stageLocked && InputHandler.wasPressed(20608)) {
                    InputHandler.consume();
                    stageLocked = false;
                }

                int key = menuList.pollKeys(0, 0);
                // menuList was set up as 4 by 3 cells, so the chosen level comes from getCellIndex
                // rather than getIndex.
                selectedIndex = menuList.getCellIndex();
                switch (key) {
                    case -2:
                        popPage();
                        goToPage(returnPage);
                        break;
                    case -1:
                        // A stageUnlocked value of 0 keeps the level closed and shows the notice
                        // instead of starting it.
                        if (GameState.stageUnlocked[GameState.mode][selectedIndex] == 0) {
                            stageLocked = true;
                            showDialog("关卡未开启", "确定", null);
                            break;
                        }

                        popPage();
                        GameState.selectLevel(selectedIndex, false);
                        GameState.setScene((byte) 3);
                        break;
                    default:
                        break;
                }
                result = 0;
                break;
            }
            case 10: {
                // The next-level notice needs only the 20608 mask to close, and the menu keeps
                // handling keys underneath it.
                if (stageLockNotice && InputHandler.wasPressed(20608)) {
                    InputHandler.consume();
                    stageLockNotice = false;
                }

                if (backConfirm) {
                    if (InputHandler.wasPressed(20608)) {
                        InputHandler.consume();
                        GameState.setScene((byte) 2);
                    }

                    if (InputHandler.wasPressed(40960)) {
                        InputHandler.consume();
                        backConfirm = false;
                    }
                    result = 0;
                    break;
                }
                if (rankingOpen) {
                    result = updateRankingInput();
                    break;
                }

                int key = menuList.pollKeys(2, 1);
                selectedIndex = menuList.getIndex();
                switch (key) {
                    case -1:
                        switch (selectedIndex) {
                            case 0:
                                // Levels run from 0 to 11. The next one starts only when it is in
                                // range and its stageUnlocked entry is 1, which page 8 sets when
                                // the goal target is met.
                                if (GameState.currentLevel + 1 < 12) {
                                    if (GameState.stageUnlocked[GameState.mode][GameState.currentLevel + 1] == 1) {
                                        GameState.selectLevel(GameState.currentLevel + 1, false);
                                        GameState.setScene((byte) 3);
                                    } else {
                                        stageLockNotice = true;
                                        showDialog("未能通过此关，下一关卡不能开启", "确定", null);
                                    }
                                } else {
                                    stageLockNotice = true;
                                    showDialog("已是最后一关", "确定", null);
                                }
                                break;
                            case 1:
                                GameState.selectLevel(GameState.currentLevel, false);
                                GameState.setScene((byte) 3);
                                break;
                            case 2:
                                cursorIndex = 0;
                                rankColumn = 0;
                                rankingOpen = true;
                                updateRankingInput();
                                break;
                            case 3:
                                // goToPage without popPage leaves page 10 under the level and shop
                                // pages, and their back keys cut the stack back to it.
                                returnPage = currentPage;
                                goToPage(9);
                                break;
                            case 4:
                                returnPage = currentPage;
                                goToPage(7);
                                break;
                            case 5:
                                backConfirm = true;
                                showDialog("是否返回主菜单", "确定", "取消");
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                result = 0;
                break;
            }
            default:
                break;
        }

        return result;
    }

    /**
     * Draws every stacked page from the bottom up, so a page pushed without popPage appears over
     * the page below it.
     */
    public static void paint(Graphics g) {
        for (int stackIndex = 0; stackIndex <= stackTop; ++stackIndex) {
            int page = pageStack[stackIndex];
            switch (page) {
                case 1:
                    // After the first exit confirmation, MoreGamesView replaces the whole
                    // main-menu drawing.
                    if (GameState.moreGamesOpen) {
                        MoreGamesView.paint(g, 240, 320);
                        break;
                    }
                    // 画背景
                    GameState.drawBackground(g, 0);
                    // Group 65536 unpacks to levelTiles[1][0][0], the group whose images
                    // unloadLevelImages clears.
                    drawSpriteGroup(g, 65536);
                    if (musicOpen) {
                        drawSpriteGroup(g, 66560);
                        // 显示音乐是否开
                        MathUtil.drawText(g,
                                MusicPlayer.enabled ? "音乐    开" : "音乐    关", 120, 160, 17, 0, 16777215);
                    } else if (achievementsOpen) {
                        drawSpriteGroup(g, 67584);

                        // The five visible achievement rows sit in listRects 1 to 5, and the
                        // selected row uses the 67586 frame.
                        for (int i = 0; i < 5; ++i) {
                            if (statValues[1][i] != -1) {
                                if (rankColumn == i) {
                                    drawSpritesCentered(g, 67586, listRects[i + 1]);
                                } else {
                                    drawSpritesCentered(g, 67585, listRects[i + 1]);
                                }
                                MathUtil.drawText(g, GameData.achievementNames[statValues[1][i]][0][0],
                                        listRects[i + 1][1] + listRects[i + 1][3] / 2,
                                        listRects[i + 1][2] + 5, 17, 0, 16777215);
                            }
                        }
                        // 画选中项的说明
                        if (statValues[1][rankColumn] != -1) {
                            g.setColor(16777215);
                            drawWrappedText(g, GameData.achievementNames[statValues[1][rankColumn]][1][0], 0,
                                    listRects[6], 20);
                        }
                        // 翻页箭头
                        if ((stageCount - 1) / 5 == 1) {
                            // (stageCount - 1) / 5 gives the number of extra pages. Arrows are shown
                            // for 2 or 3 pages only. The first page shows only arrow 8, the last page
                            // only arrow 7, and middle pages show both.
                            if (stageRow == 0) {
                                drawSpritesCentered(g, 67588, listRects[8]);
                            } else {
                                drawSpritesCentered(g, 67587, listRects[7]);
                            }
                        } else if ((stageCount - 1) / 5 == 2) {
                            if (stageRow == 0) {
                                drawSpritesCentered(g, 67588, listRects[8]);
                            } else if (stageRow == 2) {
                                drawSpritesCentered(g, 67587, listRects[7]);
                            } else {
                                drawSpritesCentered(g, 67587, listRects[7]);
                                drawSpritesCentered(g, 67588, listRects[8]);
                            }
                        }
                    } else if (rankingOpen) {
                        drawRanking(g);
                    } else if (confirmDelete) {
                        drawDialog(g);
                    } else if (noSaveNotice) {
                        drawDialog(g);
                    } else if (exitConfirm) {
                        drawDialog(g);
                    } else if (aboutOpen) {
                        switch (aboutPage) {
                            case 0:
                                g.drawImage(aboutImageA, 0, 0, 20);
                                break;
                            case 1:
                                g.drawImage(aboutImageB, 0, 0, 20);
                                break;
                            default:
                                break;
                        }
                    } else if (helpOpen) {
                        drawHelp(g);
                    } else {
                        // The four rows come from stageStats, the label indexes that
                        // clampStageScroll copies from menuList, and mainSelection marks the
                        // selected one among them.
                        drawSpriteGroup(g, 65792);

                        for (int i = 0; i < 4; ++i) {
                            // 选中行与其他行用不同的框
                            if (mainSelection == i) {
                                drawSpritesCentered(g, 65794, itemRects[i]);
                            } else {
                                drawSpritesCentered(g, 65793, itemRects[i]);
                            }
                            // “更多游戏”用红色字
                            if (stageStats[i][0] == 2) {
                                MathUtil.drawText(g, mainMenuLabels[stageStats[i][0]],
                                        itemRects[i][1] + itemRects[i][3] / 2,
                                        itemRects[i][2] + 10, 17, 16711680, 16777215);
                            } else {
                                MathUtil.drawText(g, mainMenuLabels[stageStats[i][0]],
                                        itemRects[i][1] + itemRects[i][3] / 2,
                                        itemRects[i][2] + 10, 17, 0, 16777215);
                            }
                        }
                        // The scroll bar covers all ten labels, with the thumb following the
                        // absolute selectedIndex.
                        drawPanelBar(g, mainMenuLabels.length, selectedIndex, itemRects[4]);
                    }
                    break;
                case 2: {
                    drawSpriteGroup(g, 65536);
                    drawSpriteGroup(g, 67072);

                    for (int i = 0; i < 3; ++i) {
                        if (selectedIndex == i) {
                            drawSpritesCentered(g, 67074, itemRects[i]);
                        } else {
                            drawSpritesCentered(g, 67073, itemRects[i]);
                        }

                        MathUtil.drawText(g, modeNames[i], itemRects[i][1] + itemRects[i][3] / 2,
                                itemRects[i][2] + 5, 17, 0, 16777215);
                    }

                    if (dialogVisible) {
                        drawDialog(g);
                    }
                    break;
                }
                case 3:
                    // While GameState.loading is set, only the stage scene is drawn, once
                    // loadPhase reaches 2. When loading is clear and the intro has not been shown,
                    // the tips, the goal and the progress bar are drawn instead.
                    dialogRects = getLayout(131072);
                    GameState.drawBackground(g, 0);
                    if (GameState.loading) {
                        if (GameState.loadPhase == 2) {
                            GameState.drawStageScene(g);
                        }
                    } else if (!GameState.introShown) {
                        TextRenderer.drawText(g, "游戏提示：", 120, dialogRects[0][2], 17, 16711935);
                        // Mode 2 shows the name at levelNames[12] and other modes show the current
                        // level's entry; only modes 0 and 1 show a goal count.
                        if (GameState.mode == 2) {
                            TextRenderer.drawText(g, GameData.levelNames[12][0][0], 120, dialogRects[0][2] + 20, 17,
                                    65535);
                        } else {
                            TextRenderer.drawText(g, GameData.levelNames[GameState.currentLevel][0][0], 120,
                                    dialogRects[0][2] + 20, 17, 65535);
                        }

                        if (GameState.mode < 2) {
                            TextRenderer.drawText(g, "本关投篮目标：" + GameState.targetGoals, 120, dialogRects[0][2] + 40,
                                    17, 65535);
                        }

                        g.setColor(16302676);
                        g.drawRect(dialogRects[1][1] - 2, dialogRects[1][2] - 2, dialogRects[1][3] + 2, 10);
                        g.setColor(7281152);
                        g.drawRect(dialogRects[1][1] - 1, dialogRects[1][2] - 1, dialogRects[1][3], 8);
                        g.setColor(16729427);
                        // The fill width scales loadProgress over width - 2; at 50 percent of a
                        // 102-pixel rect it is 50 pixels.
                        int barWidth = GameState.loadProgress * (dialogRects[1][3] - 2) / 100;
                        g.fillRect(dialogRects[1][1], dialogRects[1][2], barWidth, 7);
                        MathUtil.drawText(g, "载入中" + GameState.loadProgress + "%", 120, 280, 17, 16302676, 7281152);
                    }
                    break;
                case 4:
                    drawPauseMenu(g);
                    break;
                case 6: {
                    // The in-game HUD, using the itemRects from group 196608 that goToPage loads
                    // for page 6.
                    drawSpriteGroup(g, 196608);
                    TextRenderer.drawText(g, "得分", itemRects[0][1] + itemRects[0][3] / 2, itemRects[0][2] + 3, 17,
                            0);
                    TextRenderer.drawText(g, "" + GameState.score, itemRects[1][1] + itemRects[1][3] / 2,
                            itemRects[1][2], 17, 0);
                    if (GameState.mode < 2) {
                        TextRenderer.drawText(g, "目标", itemRects[2][1] + itemRects[2][3] / 2,
                                itemRects[2][2] + 3, 17, 0);
                        TextRenderer.drawText(g, "" + GameState.targetGoals, itemRects[3][1] + itemRects[3][3] / 2,
                                itemRects[3][2], 17, 0);
                    }

                    TextRenderer.drawText(g, "进球", itemRects[4][1] + itemRects[4][3] / 2,
                            itemRects[4][2] + 3, 17, 0);
                    TextRenderer.drawText(g, "" + GameState.goals, itemRects[5][1] + itemRects[5][3] / 2,
                            itemRects[5][2], 17, 0);
                    TextRenderer.drawText(g, "机会", itemRects[6][1] + itemRects[6][3] / 2,
                            itemRects[6][2] + 3, 17, 0);
                    TextRenderer.drawText(g, "" + GameState.chances, itemRects[7][1] + itemRects[7][3] / 2,
                            itemRects[7][2], 17, 0);
                    TextRenderer.drawText(g, "金钱", itemRects[8][1] + itemRects[8][3] / 2,
                            itemRects[6][2] + 3, 17, 0);
                    TextRenderer.drawText(g, "" + GameState.coins, itemRects[9][1] + itemRects[9][3] / 2,
                            itemRects[7][2], 17, 0);
                    int[][] rects = itemRects;
                    // countdownStarted is set once touchPoint reads (0, 0) after the animation is drawn.
                    if (GameState.statValue(17) > 0 && !GameState.countdownStarted) {
                        spriteSheet.drawAnimation(g, 0, touchPoint, 120, 160, false);
                        if (touchPoint[0] == 0 && touchPoint[1] == 0) {
                            GameState.countdownStarted = true;
                        }
                    }

                    if (GameState.countdownStarted) {
                        // The countdown lowers timers[0] by one per paint, so its speed follows
                        // the frame rate. At 0 the timer is pinned to 0 and the scene changes to
                        // 6.
                        --GameState.timers[0];
                        if (GameState.timers[0] <= 0) {
                            GameState.timers[0] = 0L;
                            GameState.setScene((byte) 6);
                        }
                    }

                    // The bar width is the remaining share of the time, with timers[1] / timeUnit
                    // converting the full time into ticks. With timers[1] 60000, timeUnit 100 and
                    // timers[0] 300, a 200-pixel bar is 200 * 300 / 600 = 100 pixels wide.
                    int barWidth = (int) (rects[16][3] * GameState.timers[0] / (GameState.timers[1] / GameState.timeUnit));
                    drawSpritesCentered(g, 196612, rects[16]);
                    // The full bar sprite is clipped to that width over the empty bar drawn first.
                    g.setClip(rects[16][1], rects[16][2], barWidth, rects[16][4]);
                    drawSpritesCentered(g, 196611, rects[16]);
                    g.setClip(0, 0, 240, 320);
                    if (!GameState.countdownStarted) {
                        // Before the countdown starts, the full time is shown as seconds and
                        // tenths, so 60000 reads "60:0"; afterwards timers[0] * timeUnit gives the
                        // remaining milliseconds.
                        drawCenteredText(g,
                                GameState.timers[1] / 1000 + ":" + GameState.timers[1] % 1000 / 100, rects[17], 2,
                                0);
                    } else {
                        drawCenteredText(g,
                                GameState.timers[0] * GameState.timeUnit / 1000L + ":" + GameState.timers[0] * GameState.timeUnit % 1000L / 100L,
                                rects[17], 2, 0);
                    }

                    drawItemBar(g, itemRects);
                    // GameState.statValue(14) values 1 to 7 pick the rect to flash; any other
                    // value flashes nothing.
                    switch (GameState.statValue(14)) {
                        case 1:
                            drawBlinkBorder(g, rankIcon1);
                            break;
                        case 2:
                            drawBlinkBorder(g, rankIcon2);
                            break;
                        case 3:
                            drawBlinkBorder(g, rankIcon3);
                            break;
                        case 4:
                            drawBlinkBorder(g, rankIcon4);
                            break;
                        case 5:
                            drawBlinkBorder(g, rankIcon5);
                            break;
                        case 6:
                            drawBlinkBorder(g, rankIcon6);
                            break;
                        case 7:
                            drawBlinkBorder(g, rankIcon7);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 7:
                    drawShopPage(g);
                    break;
                case 8:
                    // The results page. Score, best score and the record flag were settled by
                    // goToPage when this page was entered.
                    drawSpriteGroup(g, 262144);
                    MathUtil.drawText(g, "本关统计", itemRects[8][1] + itemRects[8][3] / 2, itemRects[8][2], 17, 0, 16777215);
                    MathUtil.drawText(g, " 本关获得金钱：", itemRects[9][1] + itemRects[9][3] / 2 + 5, itemRects[9][2], 17, 0, 16777215);
                    MathUtil.drawText(g, "" + GameState.stageCoins, itemRects[10][1] + itemRects[10][3] / 2, itemRects[10][2], 17, 0, 16777215);
                    MathUtil.drawText(g, "道具得分:", itemRects[0][1] + itemRects[0][3] / 2, itemRects[0][2], 17, 0, 16777215);
                    MathUtil.drawText(g, "" + GameState.itemScore, itemRects[1][1] + itemRects[1][3] / 2, itemRects[1][2], 17, 0, 16777215);
                    MathUtil.drawText(g, "进球得分:", itemRects[2][1] + itemRects[2][3] / 2, itemRects[2][2], 17, 0, 16777215);
                    MathUtil.drawText(g, "" + GameState.goalScore, itemRects[3][1] + itemRects[3][3] / 2, itemRects[3][2], 17, 0, 16777215);
                    MathUtil.drawText(g, "其他得分:", itemRects[4][1] + itemRects[4][3] / 2, itemRects[4][2], 17, 0, 16777215);
                    // With no goals and all 10 chances left the bonus reads 0; otherwise it is
                    // chances * 100, the same amount goToPage added to the score.
                    if (GameState.goals * 100 == 0 && 10 - GameState.chances + GameState.goals == 0) {
                        MathUtil.drawText(g, "0", itemRects[5][1] + itemRects[5][3] / 2, itemRects[5][2], 17, 0, 16777215);
                    } else {
                        MathUtil.drawText(g, "" + GameState.chances * 100, itemRects[5][1] + itemRects[5][3] / 2, itemRects[5][2], 17, 0, 16777215);
                    }
                    MathUtil.drawText(g, "命中率：", itemRects[6][1] + itemRects[6][3] / 2, itemRects[6][2], 17, 0, 16777215);
                    // The hit rate is goals * 100 / (10 - chances + goals) with integer division,
                    // so 3 goals with 6 chances left give 300 / 7 = 42%. A zero divisor shows 0%.
                    if (10 - GameState.chances + GameState.goals == 0) {
                        MathUtil.drawText(g, "0%", itemRects[7][1] + itemRects[7][3] / 2, itemRects[7][2], 17, 0, 16777215);
                    } else {
                        MathUtil.drawText(g, GameState.goals * 100 / (10 - GameState.chances + GameState.goals) + "%", itemRects[7][1] + itemRects[7][3] / 2, itemRects[7][2], 17, 0, 16777215);
                    }
                    MathUtil.drawText(g, "本关进球：", itemRects[11][1] + itemRects[11][3] / 2, itemRects[11][2], 17, 0, 16777215);
                    MathUtil.drawText(g, "" + GameState.goals, itemRects[12][1] + itemRects[12][3] / 2, itemRects[12][2], 17, 0, 16777215);
                    MathUtil.drawText(g, "目标进球：", itemRects[13][1] + itemRects[13][3] / 2, itemRects[13][2], 17, 0, 16777215);
                    if (GameState.mode < 2) {
                        MathUtil.drawText(g, "" + GameState.targetGoals, itemRects[14][1] + itemRects[14][3] / 2, itemRects[14][2], 17, 0, 16777215);
                    }
                    MathUtil.drawText(g, "本关得分：", itemRects[15][1] + itemRects[15][3] / 2, itemRects[15][2], 17, 0, 16777215);
                    MathUtil.drawText(g, "" + GameState.score, itemRects[16][1] + itemRects[16][3] / 2, itemRects[16][2], 17, 0, 16777215);
                    MathUtil.drawText(g, "最高得分：", itemRects[17][1] + itemRects[17][3] / 2, itemRects[17][2], 17, 0, 15526425);
                    MathUtil.drawText(g, "" + bestScore, itemRects[18][1] + itemRects[18][3] / 2, itemRects[18][2], 17, 0, 16777215);
                    // newRecord picks between the two badge sprites.
                    if (newRecord) {
                        drawSpritesCentered(g, 262145, itemRects[19]);
                    } else {
                        drawSpritesCentered(g, 262146, itemRects[19]);
                    }
                    break;
                case 9:
                    drawLevelMenu(g);
                    break;
                case 10:
                    drawMenuButtons(g);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * If the page is already on the stack, the stack is cut back to it, dropping everything above,
     * and previousPage becomes the entry below it; otherwise the page is pushed. Either way the
     * page's setup below runs again, so re-entering a page resets its cursor and flags. For
     * example, stack [10, 7] with goToPage(10) becomes [10] and page 10 restarts.
     */
    public static void goToPage(int page) {
        boolean found = false;

        for (int i = 0; i <= stackTop; ++i) {
            if (pageStack[i] == page) {
                found = true;
                stackTop = i;
                currentPage = pageStack[stackTop];
                if (stackTop > 0) {
                    previousPage = pageStack[stackTop - 1];
                } else {
                    previousPage = -1;
                }
                break;
            }
        }

        if (!found) {
            previousPage = currentPage;
            currentPage = page;
            ++stackTop;
            pageStack[stackTop] = currentPage;
        }

        switch (currentPage) {
            case 0:
            case 3:
            case 5:
            default:
                break;
            case 1:
                // Entering the main menu reloads the save status, the about images and the saved
                // game, closes all overlays and builds fresh lists.
                hasSave = GameState.hasSaveFile(1);
                aboutImageA = MathUtil.loadImage("res/bfpic/c.png");
                aboutImageB = MathUtil.loadImage("res/bfpic/d.png");
                confirmDelete = false;
                noSaveNotice = false;
                achievementsOpen = false;
                aboutOpen = false;
                helpOpen = false;
                exitConfirm = false;
                rankingOpen = false;
                musicOpen = false;
                GameState.loadGame("ssrg", 1);
                lastAction = -1;
                itemRects = getLayout(65792);
                rankRects = getLayout(66816);
                stageScroll = 0;
                selectedIndex = 0;
                cursorIndex = 0;
                rankCursor = 0;
                aboutPage = 0;
                menuList = new ListMenu();
                menuList.setItemCount(mainMenuLabels.length, 1);
                menuList.init();
                stageStats = new int[4][1];
                statValues = new int[2][5];
                rankList = new ListMenu();
                rankList.setItemCount(12, 1);
                stageMenu = new ListMenu();
                stageMenu.setItemCount(14, 1);
                // Runs last because it reads menuList and writes stageStats, both created just
                // above.
                clampStageScroll();
                break;
            case 2:
                selectedIndex = 0;
                dialogVisible = false;
                itemRects = getLayout(67072);
                menuList = new ListMenu();
                menuList.setItemCount(3, 1);
                menuList.init();
                break;
            case 4:
                MusicPlayer.reset();
                selectedIndex = 0;
                returnConfirm = false;
                helpOpen = false;
                itemRects = getLayout(196864);
                menuList = new ListMenu();
                menuList.setItemCount(4, 1);
                menuList.init();
                break;
            case 6:
                itemRects = getLayout(196608);
                break;
            case 7:
                itemRects = getLayout(262656);
                stageScroll = 0;
                hintScrollX = 5;
                hintScrollTimer = 20;
                dialogVisible = false;
                break;
            case 8:
                newRecord = false;
                itemRects = getLayout(262144);

                // Entering the results page settles the score: no goals with all 10 chances left
                // scores 0, otherwise each remaining chance adds 100. This runs on every entry to
                // page 8.
                if (GameState.goals * 100 == 0 && 10 - GameState.chances + GameState.goals == 0) {
                    GameState.score = 0;
                } else {
                    GameState.score += GameState.chances * 100;
                }

                if (GameState.mode < 2) {
                    // bestScore keeps the old best for display, while the stored best takes the
                    // new score when it is higher.
                    bestScore = GameState.bestScores[GameState.mode][GameState.currentLevel];
                    if (GameState.score > bestScore) {
                        GameState.bestScores[GameState.mode][GameState.currentLevel] = GameState.score;
                    }

                    // Meeting the goal target unlocks the next level, or sets allCleared after
                    // level 11. It also counts as a record for the music and animation below, even
                    // when the score is not a new best.
                    if (GameState.goals >= GameState.targetGoals) {
                        if (GameState.currentLevel < 11) {
                            GameState.stageUnlocked[GameState.mode][GameState.currentLevel + 1] = 1;
                        } else {
                            GameState.allCleared = true;
                        }
                        newRecord = true;
                    }
                } else if (GameState.score > (bestScore = GameState.bestEndless)) {
                    // In mode 2 bestScore keeps the old bestEndless, and only a score above it counts
                    // as a record.
                    GameState.bestEndless = GameState.score;
                    newRecord = true;
                }

                if (newRecord) {
                    MusicPlayer.play(5, false);
                    Archer.instance.setAnimation((short) 4, (short) 0);
                } else {
                    MusicPlayer.play(6, false);
                    Archer.instance.setAnimation((short) 5, (short) 0);
                }
                break;
            case 9:
                stageLocked = false;
                itemRects = getLayout(67328);
                selectedIndex = 0;
                menuList = new ListMenu();
                menuList.setItemCount(4, 3);
                menuList.init();
                break;
            case 10:
                rankingOpen = false;
                backConfirm = false;
                stageLockNotice = false;
                selectedIndex = 0;
                menuList = new ListMenu();
                menuList.setItemCount(6, 1);
                menuList.init();
                rankRects = getLayout(66816);
                listRects = getLayout(262400);
                break;
        }
    }

    /**
     * Removes the top page without clearing its slot and sets currentPage to the page below, or -1
     * when none is left. stackTop never goes below -1, so extra calls on an empty stack leave it
     * empty.
     */
    public static void popPage() {
        previousPage = currentPage;
        --stackTop;
        if (stackTop >= 0) {
            currentPage = pageStack[stackTop];
        } else {
            currentPage = -1;
            if (stackTop < -1) {
                stackTop = -1;
            }
        }
    }

    /**
     * Pops until the stack is empty; currentPage ends as -1 and previousPage as the last bottom
     * page.
     */
    public static void clearPages() {
        while (stackTop >= 0) {
            popPage();
        }
    }

    /**
     * cursorIndex 0 to 2 picks the difficulty tab. Tabs 0 and 1 page through twelve best scores
     * five rows at a time, and tab 2 shows only the single GameState.bestEndless row.
     */
    private static int updateRankingInput() {
        if (InputHandler.wasPressed(40960)) {
            InputHandler.consume();
            rankingOpen = false;
        }

        if (InputHandler.wasPressed(4)) {
            InputHandler.consume();
            --cursorIndex;
            if (cursorIndex < 0) {
                cursorIndex = 0;
            }
        }

        if (InputHandler.wasPressed(8)) {
            InputHandler.consume();
            ++cursorIndex;
            if (cursorIndex > 2) {
                cursorIndex = 2;
            }
        }

        // For rankCursor 7 the page is 1, the rows show levels 5 to 9 and rankColumn is 2. On page
        // 2 only levels 10 and 11 exist, so rows 2 to 4 get -1 and are hidden.
        if (cursorIndex < 2) {
            for (int i = 0; i < GameState.bestScores[cursorIndex].length; ++i) {
                rankList.setValue(i, 0, GameState.bestScores[cursorIndex][i]);
            }

            int key = rankList.pollKeys(2, 1);
            rankCursor = rankList.getIndex();
            int pageIndex = rankCursor / 5;

            // 填充当前页的5行（关卡序号和最高分）
            for (int i = 0; i < statValues[0].length; ++i) {
                if (pageIndex * 5 + i < 12) {
                    statValues[1][i] = rankList.getValue(pageIndex * 5 + i, 0);
                    statValues[0][i] = pageIndex * 5 + i;
                } else {
                    statValues[1][i] = -1;
                    statValues[0][i] = -1;
                }
            }

            switch (key) {
                case -2:
                    rankingOpen = false;
                    break;
                default:
                    break;
            }

            rankColumn = rankCursor % 5;
        } else {
            if (InputHandler.wasPressed(40960)) {
                InputHandler.consume();
                rankingOpen = false;
            }

            // The endless tab shows its one row at row 2 of the layout.
            rankColumn = 2;
        }

        return 0;
    }

    // 让主菜单的选中项保持在可见的4行中
    private static void clampStageScroll() {
        // Keeps the selection within the four rows starting at stageScroll; with stageScroll 0,
        // selecting row 6 moves the window to 3 and makes mainSelection 3.
        if (selectedIndex > stageScroll + 3) {
            stageScroll = selectedIndex - 3;
        }
        if (selectedIndex < stageScroll) {
            stageScroll = selectedIndex;
        }

        for (int row = 0; row < 4; ++row) {
            for (int column = 0; column <= 0; ++column) {
                stageStats[row][column] = menuList.getValue(stageScroll + row, column);
            }
        }

        mainSelection = selectedIndex - stageScroll;
    }

    // 帮助文字，超过显示区域时自动向上滚动
    private static void drawHelp(Graphics g) {
        // Clears the whole screen to colour 0 before drawing white text, so help covers the page
        // below it.
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(16777215);
        int textHeight = drawWrappedText(g, "主菜单操作&方向键：移动选项&左软键，5键及中间键：确认和对话&右软键：返回&游戏操作&数字键5控制投篮角度，角度确定后再通过数字键5控制投篮力度。道具使用数字键1、3、7、9、0快速调用&左软键：系统菜单", textScroll, helpTextRect, 20);

        // Text shorter than 320 pixels (helpTextRect[4] + 40) stays still. Longer text moves up 3
        // pixels per paint and restarts at 280 once it has fully scrolled past.
        if (textHeight > helpTextRect[4] + 40) {
            textScroll -= 3;
            if (-textScroll > textHeight) {
                textScroll = helpTextRect[4];
            }
        }

        g.setColor(16761125);
        // The drawString anchor 40 is RIGHT | BOTTOM in MIDP's Graphics, so the label sits in the
        // bottom-right corner.
        g.drawString("返回", 240, 320, 40);
    }

    /**
     * Pages of five entries. Stepping wraps between row 0 and (stageCount - 1) / 5, so 14 entries
     * give rows 0 to 2. Each step moves the cursor to the first entry of the row. A cursor at or past
     * stageCount resets the menu.
     */
    private static int updateAchievementsInput() {
        // The achievement ids are passed to stageMenu again on every call, before the list reads
        // keys.
        for (int i = 0; i < GameState.achievementIds.length; ++i) {
            stageMenu.addValue(GameState.achievementIds[i]);
        }

        int key = stageMenu.pollKeys(2, 0);
        cursorIndex = stageMenu.getIndex();
        switch (key) {
            case -2:
                achievementsOpen = false;
                break;
            default:
                break;
        }

        if (InputHandler.wasPressed(4)) {
            InputHandler.consume();
            --stageRow;
            if (stageRow < 0) {
                stageRow = (stageCount - 1) / 5;
            }

            stageMenu.setCursorAt(stageRow * 5, 0);
        }

        if (InputHandler.wasPressed(8)) {
            InputHandler.consume();
            ++stageRow;
            if (stageRow > (stageCount - 1) / 5) {
                stageRow = 0;
            }

            stageMenu.setCursorAt(stageRow * 5, 0);
        }

        // A cursor inside the list fixes the row and column: cursor 12 gives row 2, entries 10 to
        // 14 and rankColumn 2.
        if (cursorIndex < stageCount) {
            stageRow = cursorIndex / 5;
            for (int i = 0; i < statValues[0].length; ++i) {
                statValues[1][i] = stageMenu.getValue(stageRow * 5 + i, 0);
                statValues[0][i] = stageRow * 5 + i;
            }

            rankColumn = cursorIndex % 5;
        } else {
            stageMenu.reset();
        }

        // Each row has its own layout group, 67840 + stageRow, so a row change also changes the
        // rects that paint uses.
        listRects = getLayout(67840 + stageRow);
        return 0;
    }

    /**
     * Tabs sit in rankRects 10 to 12 and headers in 13 and 14. Each visible row i uses rect 2i for
     * its name and 2i + 1 for its score, and the marker sprite is placed on the selected row's
     * name rect.
     */
    private static void drawRanking(Graphics g) {
        drawSpriteGroup(g, 66816);
        for (int i = 0; i < 3; ++i) {
            if (cursorIndex == i) {
                drawSpritesCentered(g, 66818, rankRects[i + 10]);
            } else {
                drawSpritesCentered(g, 66817, rankRects[i + 10]);
            }

            MathUtil.drawText(g, difficultyNames[i], rankRects[i + 10][1] + rankRects[i + 10][3] / 2,
                    rankRects[i + 10][2] + 2, 17, 0, 16777215);
        }
        MathUtil.drawText(g, "关卡", rankRects[13][1] + rankRects[13][3] / 2, rankRects[13][2] + 2, 17, 0, 16777215);
        MathUtil.drawText(g, "最高分", rankRects[14][1] + rankRects[14][3] / 2, rankRects[14][2] + 2, 17, 0, 16777215);
        // On the endless tab rankColumn is 2, so the single row is drawn in rects 4 and 5.
        if (cursorIndex == 2) {
            drawSprites(g, 66819, rankRects[rankColumn << 1][1] - 3, rankRects[rankColumn << 1][2] - 1);
            MathUtil.drawText(g, GameState.bestEndless + "", rankRects[(rankColumn << 1) + 1][1] + rankRects[(rankColumn << 1) + 1][3] / 2, rankRects[(rankColumn << 1) + 1][2] + 1, 17, 0, 16777215);
            MathUtil.drawText(g, "挑战关卡", rankRects[rankColumn << 1][1] + rankRects[rankColumn << 1][3] / 2, rankRects[rankColumn << 1][2] + 2, 17, 0, 16777215);
            return;
        }

        drawSprites(g, 66819, rankRects[rankColumn << 1][1] - 3, rankRects[rankColumn << 1][2] - 1);

        for (int i = 0; i < statValues[0].length; ++i) {
            if (statValues[0][i] != -1) {
                MathUtil.drawText(g, statValues[1][i] + "", rankRects[(i << 1) + 1][1] + rankRects[(i << 1) + 1][3] / 2, rankRects[(i << 1) + 1][2] + 1, 17, 0, 16777215);
                MathUtil.drawText(g, GameData.levelNames[statValues[0][i]][0][0], rankRects[i << 1][1] + rankRects[i << 1][3] / 2, rankRects[i << 1][2] + 2, 17, 0, 16777215);
            }
        }
        // The scroll-bar thumb follows rankCursor over all the levels of the tab.
        drawPanelBar(g, GameState.bestScores[cursorIndex].length, rankCursor, rankRects[16]);
    }

    // 游戏中的道具栏，使用中的道具按冷却进度显示
    private static void drawItemBar(Graphics g, int[][] rects) {
        // items[i][0] is the item's state. State 1 counts items[i][1] up once per paint towards
        // items[i][2] and then drops to 0; state 0 draws the base sprite; states 2 and 3 draw the
        // alternate sprite. Each item's sprites are 197376 + 2i and 197376 + 2i + 1, and its rect
        // is itemRects[i + 10].
        for (int i = 0; i < GameState.items.length; ++i) {
            if (GameState.items[i][0] == 1) {
                ++GameState.items[i][1];
                if (GameState.items[i][1] > GameState.items[i][2]) {
                    GameState.items[i][0] = 0;
                }

                drawSpritesCentered(g, 197376 + (i << 1) + 1, rects[i + 10]);
                // The base sprite is clipped to a height proportional to the counter, growing from
                // the top; a counter of 30 out of 120 in a 40-pixel rect shows 10 pixels.
                g.setClip(rects[i + 10][1], rects[i + 10][2], rects[i + 10][3], rects[i + 10][4] * GameState.items[i][1] / GameState.items[i][2]);
                drawSpritesCentered(g, 197376 + (i << 1), rects[i + 10]);
                g.setClip(0, 0, 240, 320);
            } else if (GameState.items[i][0] == 0) {
                drawSpritesCentered(g, 197376 + (i << 1), rects[i + 10]);
            } else if (GameState.items[i][0] == 2) {
                drawSpritesCentered(g, 197376 + (i << 1) + 1, rects[i + 10]);
            } else if (GameState.items[i][0] == 3) {
                drawSpritesCentered(g, 197376 + (i << 1) + 1, rects[i + 10]);
            }

            // A small sprite, 197632 + i, goes near the top-right corner of each item rect.
            drawSprites(g, i + 197632, rects[i + 10][1] + rects[i + 10][3] - 3, rects[i + 10][2] + 3);
        }
    }

    // 暂停菜单
    private static void drawPauseMenu(Graphics g) {
        if (returnConfirm) {
            drawDialog(g);
        } else if (helpOpen) {
            drawHelp(g);
        } else {
            drawSpriteGroup(g, 196864);

            for (int i = 0; i < 4; ++i) {
                if (selectedIndex == i) {
                    drawSpritesCentered(g, 196866, itemRects[i]);
                } else {
                    drawSpritesCentered(g, 196865, itemRects[i]);
                }

                // 第二项显示音乐开关状态
                TextRenderer.drawText(g, i == 1 ? (MusicPlayer.enabled ? pauseMenuLabels[1] + " 开" : pauseMenuLabels[1] + " 关") : pauseMenuLabels[i], itemRects[i][1] + itemRects[i][3] / 2, itemRects[i][2] + 6, 17, 0);
            }
        }
    }

    // 商店界面
    private static void drawShopPage(Graphics g) {
        // Shop items use itemRects 1 to 5, so item i is drawn in rect i + 1 and the highlight
        // follows stageScroll + 1.
        drawSpriteGroup(g, 262656);
        drawSpritesCentered(g, 262659, itemRects[stageScroll + 1]);

        for (int i = 0; i < GameState.items.length; ++i) {
            if (GameState.items[i][5] == 0) {
                drawSpritesCentered(g, 262657, itemRects[i + 1]);
            } else {
                drawSpritesCentered(g, 262658, itemRects[i + 1]);
                drawSpritesCentered(g, i + 262912, itemRects[i + 1]);
            }

            // Prices use glyph font 3, drawn at a fixed offset inside each item rect.
            drawGlyphText(g, GameState.items[i][3] + "", itemRects[i + 1][1] + 12, itemRects[i + 1][2] + 37, 3);
        }

        // The selection frame starts 2 pixels outside the item rect and is drawn as three
        // outlines, each 1 pixel further in.
        panelRect[1] = itemRects[stageScroll + 1][1] - 2;
        panelRect[2] = itemRects[stageScroll + 1][2] - 2;
        panelRect[3] = itemRects[stageScroll + 1][3] + 3;
        panelRect[4] = itemRects[stageScroll + 1][4] + 3;
        // 画被选择道具的框
        drawFrame(g, panelRect[1], panelRect[2], panelRect[3], panelRect[4], 11133695);
        drawFrame(g, panelRect[1] + 1, panelRect[2] + 1, panelRect[3] - 2, panelRect[4] - 2, 7121108);
        drawFrame(g, panelRect[1] + 2, panelRect[2] + 2, panelRect[3] - 4, panelRect[4] - 4, 4237560);
        MathUtil.drawText(g, "当前拥有金币：", itemRects[7][1], itemRects[7][2], 20, 0, 16777215);
        drawCenteredText(g, GameState.coins + "", itemRects[8], 3, 0);
        String state;
        if (GameState.items[stageScroll][5] == 0) {
            // The state line uses drawWrappedText's markers: '@' colours the not-bought label, and
            // '!' returns to the white set before drawing.
            state = "&@未购买&!";
        } else {
            state = "&已购买&";
        }

        String description = GameData.itemDescriptions[stageScroll][0][0] + state + GameData.itemDescriptions[stageScroll][1][0];
        g.setColor(16777215);
        int textHeight = drawWrappedText(g, description, hintScrollX, itemRects[6], 20);

        // Only text taller than the box minus 15 pixels scrolls. It waits hintScrollTimer frames,
        // then moves up one pixel per paint, and restarts at the box height once it has passed
        // fully out of view.
        if (textHeight > itemRects[6][4] - 15) {
            --hintScrollTimer;
            if (hintScrollTimer < 0) {
                --hintScrollX;
                if (hintScrollX < -textHeight) {
                    hintScrollX = itemRects[6][4];
                }

                hintScrollTimer = 0;
            }
        }

        if (dialogVisible) {
            drawDialog(g);
        }
    }

    // 选择关卡界面
    private static void drawLevelMenu(Graphics g) {
        // The twelve level cells are itemRects 0 to 11. The highlight sprite goes under the
        // selected cell, and only unlocked cells show their number, counting from 1.
        drawSpriteGroup(g, 67328);
        drawSpritesCentered(g, 67331, itemRects[selectedIndex]);

        for (int i = 0; i < 12; ++i) {
            if (GameState.stageUnlocked[GameState.mode][i] == 0) {
                drawSpritesCentered(g, 67329, itemRects[i]);
            } else {
                drawSpritesCentered(g, 67330, itemRects[i]);
                drawCenteredText(g, "" + (i + 1), itemRects[i], 0, 0);
            }
        }

        if (stageLocked) {
            drawDialog(g);
        }
    }

    // 关卡结束后的6个菜单按钮
    private static void drawMenuButtons(Graphics g) {
        // The return dialog and the ranking overlay each replace the whole after-level menu while
        // open, whereas the next-level notice is drawn over it.
        if (backConfirm) {
            drawDialog(g);
            return;
        }
        if (rankingOpen) {
            drawRanking(g);
            return;
        }

        drawSpriteGroup(g, 262400);

        for (int i = 0; i < levelMenuLabels.length; ++i) {
            if (selectedIndex == i) {
                drawSpritesCentered(g, 262402, listRects[i + 1]);
            } else {
                drawSpritesCentered(g, 262401, listRects[i + 1]);
            }

            MathUtil.drawText(g, levelMenuLabels[i], listRects[i + 1][1] + listRects[i + 1][3] / 2, listRects[i + 1][2] + 4, 17, 0, 16777215);
        }

        if (stageLockNotice) {
            drawDialog(g);
        }
    }

    // 用图片数字画字符串，不在数字表中的字符用红色文字代替
    private static void drawGlyphText(Graphics g, String text, int x, int y, int font) {
        // Each character found in digitChars draws sprite base + index, where font 0 to 7 selects
        // base 458752 + font * 256, which is levelTiles[7][font][index]. Other characters are
        // drawn with drawChar in colour 16711680, which stays set on g afterwards. Every character
        // advances by digitAdvance[font][0], whether drawn as a glyph or not.
        int length = text.length();
        int drawX = x;

        for (int i = 0; i < length; ++i) {
            char ch = text.charAt(i);
            int glyph = -1;

            for (int j = 0; j < digitChars.length; ++j) {
                if (ch == digitChars[j]) {
                    switch (font) {
                        case 0:
                            glyph = j + 458752;
                            break;
                        case 1:
                            glyph = j + 459008;
                            break;
                        case 2:
                            glyph = j + 459264;
                            break;
                        case 3:
                            glyph = j + 459520;
                            break;
                        case 4:
                            glyph = j + 459776;
                            break;
                        case 5:
                            glyph = j + 460032;
                            break;
                        case 6:
                            glyph = j + 460288;
                            break;
                        case 7:
                            glyph = j + 460544;
                            break;
                        default:
                            break;
                    }
                }
            }

            if (glyph >= 0) {
                drawSprites(g, glyph, drawX, y);
            } else {
                g.setColor(16711680);
                g.drawChar(ch, drawX, y, 17);
            }

            drawX += digitAdvance[font][0];
        }
    }

    // 画居中数字
    private static void drawCenteredText(Graphics g, String text, int[] rect, int font, int unused) {
        // Centres the string on the rect using the font's fixed advance and glyph height. "120" in
        // font 3 (advance 6) starts at x + (width - 18) / 2, and y is the rect top plus half the
        // leftover height plus 3.
        int length = text.length();
        int y = rect[2] + (rect[4] - digitAdvance[font][1]) / 2;
        drawGlyphText(g, text, rect[1] + (rect[3] - length * digitAdvance[font][0]) / 2, y + 3, font);
    }
}
