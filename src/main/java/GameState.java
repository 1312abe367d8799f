/*
 * Holds the whole game as static state and drives it one frame at a time: MainCanvas calls init
 * once, then update and paint every frame. update sends input to the pages first, then advances
 * the scene: loading builds the level from a resource file, and play ticks the objects, the balls
 * and the camera. paint draws the stage beneath the pages whenever a level is open. Objects live
 * in an id-indexed table and a layer-ordered list that update and paint share, and a one-at-a-time
 * script interpreter lets an object park and later resume its command list. Progress goes to a
 * record store in a fixed field order that saveGame and loadGame both follow.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * 游戏状态与主循环 (GameState)
 *
 * <p>场景：2 主菜单，3 载入关卡，4 游戏中，5 暂停，6 关卡结束。页面由 MainMenuScreen 管理，
 * 关卡打开时先画关卡，再画页面。</p>
 * <p>存档：记录仓库 "ssrg" 的第1条记录，保存金币、已购道具、最高分、已开启关卡、是否通关、
 * 挑战纪录、已获得成就和音乐设置。</p>
 */
public final class GameState {
    /** 每帧的毫秒数 */
    public static int timeUnit = 80;

    /**
     * Changed only through setScene, so the page stack always follows the scene.
     */
    private static byte scene;
    /**
     * Set on entering play and cleared on entering the menu or loading; paint draws the stage
     * under the pages only while it is true.
     */
    private static boolean levelOpen;

    // ========== 关卡数据 ==========
    public static int mode;
    public static int currentLevel;
    public static int targetGoals;
    public static int gravity;
    public static int score;
    public static int goalScore;
    public static int itemScore;
    public static int stageCoins;
    public static int goals;
    public static int chances;
    public static int comboCount;
    public static int angleItemGoals;
    public static int powerItemGoals;
    /** [0] 剩余帧数, [1] 关卡时间（毫秒） */
    public static long[] timers = new long[2];
    /**
     * Filled by buildLevel, read through statValue and written by script command 4; it is empty
     * before any level, so every stat reads as 0.
     */
    private static short[] stats = new short[0];

    // ========== 进度（存档） ==========
    public static int coins;
    /** 道具表 [道具][0 状态(0可用 1冷却 2禁用 3未购买), 1 冷却计数, 2 冷却长度, 3 价格, 4 生效中, 5 已购买] */
    public static int[][] items = new int[5][6];
    /**
     * These two tables are copied into items columns 3 and 2 by resetProgress, one entry per item
     * row.
     */
    private static final int[] ITEM_PRICES = {200, 200, 300, 300, 500};
    private static final int[] ITEM_COOLING = {100, 100, 200, 100, 300};
    /**
     * Indexed [mode][level]: two modes keep best scores, three keep unlock flags, twelve levels
     * each; loadGame replaces the rows with whatever lengths were saved.
     */
    public static int[][] bestScores = new int[2][12];
    public static int[][] stageUnlocked = new int[3][12];
    public static boolean allCleared;
    public static int bestEndless;
    /** 已获得的成就 */
    public static int[] achievementIds = new int[0];

    // ========== 载入与页面状态 ==========
    public static boolean loading;
    public static int loadPhase;
    public static int loadProgress;
    public static boolean introShown;
    /** 开场动画播完，计时开始 */
    public static boolean countdownStarted;
    public static boolean moreGamesOpen;
    /** 设为 false 时程序退出 */
    public static boolean running = true;

    // ========== 对象 ==========
    public static SpriteSheet[] spriteSheets = new SpriteSheet[6];
    /**
     * 按对象种类（state[1]）：1 = 由 GameState 画出，2 = 只在模式不为 0 时画出（播放一次的动画）。
     * 种类 0 投篮者, 1 角度指示, 2 力量条, 3 球模板, 4 篮筐, 5 镜头, 6 跟随对象
     */
    public static final int[] typeFlags = {1, 0, 0, 0, 1, 0, 3};
    /**
     * Taken from Archer.instance by buildLevel; its input is read only once countdownStarted is
     * true.
     */
    public static GameObject player;
    /**
     * The last kind-4 object in the level file.
     */
    public static GameObject hoop;
    /**
     * Both names refer to the same map after buildLevel.
     */
    public static TileMap currentMap;
    public static TileMap collisionMap;
    /**
     * The slot index is the object's id, state[0], so ids must fall in 0..63; buildLevel replaces
     * the table for each level.
     */
    private static GameObject[] objects = new GameObject[64];
    /**
     * Kept in draw-layer order; update ticks objects and paint draws them in this same order.
     */
    private static Vector objectList = new Vector();

    // ========== 提示、闪屏、震屏 ==========
    private static String message;
    private static int messageTicks;
    /**
     * Overlay alpha from 0 to 255, lowered by fadeStep on each painted frame.
     */
    private static int fadeLevel;
    private static int fadeStep;
    private static int fadeColor;
    private static int shakeAmount;
    private static int shakeTicks;

    // ========== 脚本 ==========
    public static int pausedPosition;
    public static int pausedStep;
    /**
     * Only one script runs at a time: startScript and resumeScript replace it, and endScript drops
     * it.
     */
    private static byte[] script;
    private static int scriptPos;
    /**
     * Counts the commands run, including the one that parked or ended the script.
     */
    private static int scriptStep;
    private static boolean scriptFinished;

    /** 启动：读入界面数据和精灵表，读取存档并打开主菜单 */
    public static void init() {
        // Menu data and images load before the sprite sheets; progress is then reset to a new game
        // before the main menu opens.
        MainMenuScreen.loadData();
        MainMenuScreen.loadAllImages();
        for (int i = 0; i < spriteSheets.length; ++i) {
            // s0.bin to s5.bin fill the six slots, and s6.bin goes to the menu.
            spriteSheets[i] = SpriteSheet.load("s" + i + ".bin");
        }
        MainMenuScreen.spriteSheet = SpriteSheet.load("s6.bin");
        resetProgress();
        setScene((byte) 2);
    }

    public static DataInputStream openStream(String path) {
        // The leading slash makes the path absolute from the root of the application's resources.
        return new DataInputStream(GameState.class.getResourceAsStream("/" + path));
    }

    // ========== 场景 ==========

    public static void setScene(byte newScene) {
        // The previous scene decides what happens to the page stack on entering play or the end
        // scene.
        byte old = scene;
        scene = newScene;
        switch (newScene) {
            case 2:
                // The main menu drops any balls in flight and rebuilds the page stack from page 1.
                levelOpen = false;
                Projectile.clearAll();
                MainMenuScreen.clearPages();
                MainMenuScreen.goToPage(1);
                MusicPlayer.apply();
                break;
            case 3:
                // Progress is reset to 0 so that update builds the level on its first tick in this
                // scene.
                levelOpen = false;
                loading = false;
                introShown = false;
                loadPhase = 0;
                loadProgress = 0;
                MainMenuScreen.clearPages();
                MainMenuScreen.goToPage(3);
                break;
            case 4:
                loading = false;
                levelOpen = true;
                // The stack is cleared only when coming from loading; coming back from pause, the
                // pages stay as they are before page 6 opens.
                if (old == 3) {
                    MainMenuScreen.clearPages();
                }
                MainMenuScreen.goToPage(6);
                MusicPlayer.apply();
                break;
            case 5:
                // The HUD page is taken off, as it shares its layout table with the pause page.
                MainMenuScreen.popPage();
                MainMenuScreen.goToPage(4);
                break;
            case 6:
                // The end page replaces the HUD only when leaving play; from any other scene only
                // the scene number changes.
                if (old == 4) {
                    MainMenuScreen.popPage();
                    MainMenuScreen.goToPage(8);
                }
                break;
            default:
                break;
        }
    }

    /** 一帧的更新 */
    public static void update() {
        // Pages see input before the scene does, so a key they consume never reaches play.
        MainMenuScreen.handleInput();
        if (messageTicks > 0) {
            --messageTicks;
        }
        switch (scene) {
            case 3:
                // The level is built on the first tick, so the tip shows its target while the bar
                // fills; the built stage shows for one frame before play starts.
                if (!loading) {
                    // Traced: 20 ticks of 5 raise the bar from 0 to 100, tick 21 marks loading
                    // done, and tick 22 enters play.
                    if (loadProgress >= 100) {
                        introShown = true;
                        loading = true;
                        loadPhase = 2;
                    } else {
                        if (loadProgress == 0) {
                            // Runs only while progress is still 0, so the level is built once per
                            // visit to scene 3.
                            buildLevel();
                        }
                        loadProgress += 5;
                    }
                    break;
                }
                setScene((byte) 4);
                // Falls through: the first play tick runs now, so the level's opening script has
                // placed the camera before the stage is drawn in play.
            case 4:
                // The left soft key pauses; consuming it stops the pause page from acting on the
                // same press.
                if (InputHandler.wasPressed(4096)) {
                    InputHandler.consume();
                    setScene((byte) 5);
                    break;
                }
                if (countdownStarted) {
                    player.handleInput();
                }
                for (int i = 0; i < objectList.size(); ++i) {
                    GameObject o = (GameObject) objectList.elementAt(i);
                    // Only objects with flag 8 run their actions; one that reports it has finished
                    // is removed, and i steps back so the next object is not skipped.
                    if (o.isFlagSet(8) && o.tickActions()) {
                        objectList.removeElementAt(i--);
                    }
                }
                Projectile.updateAll();
                Camera.update(false);
                // Running out of chances ends the level; buildLevel starts every level with 10.
                if (chances <= 0) {
                    setScene((byte) 6);
                }
                break;
            default:
                break;
        }
    }

    public static void paint(Graphics g) {
        g.setClip(0, 0, 240, 320);
        if (levelOpen) {
            drawStageScene(g);
        }
        MainMenuScreen.paint(g);
        if (messageTicks > 0) {
            // White text with a black outline, centred on x 120.
            MathUtil.drawText(g, message, 120, 140, Graphics.HCENTER | Graphics.TOP, 16777215, 0);
        }
    }

    // ========== 关卡 ==========

    /** 选择关卡 n（当前模式），并标记为已开启 */
    public static void selectLevel(int n, boolean unused) {
        // Unlocks level n in the current mode; n must be 0..11 and mode 0..2.
        currentLevel = n;
        stageUnlocked[mode][n] = 1;
    }

    /** 读入关卡文件 "l" + 关卡 + ".bin"，建立地图和对象，并重置本关数据 */
    private static void buildLevel() {
        try {
            // File layout: tile map, gravity as a short, level time in ms as an int, target-goal
            // shorts indexed by mode, stat shorts, object count as a short, then for each object
            // its state shorts, trigger patterns and action lists.
            DataInputStream in = openStream("l" + currentLevel + ".bin");
            currentMap = collisionMap = TileMap.read(in);
            gravity = in.readShort();
            timers[1] = in.readInt();
            // mode must be below the number of targets stored in the file.
            targetGoals = MathUtil.readShorts(in)[mode];
            stats = MathUtil.readShorts(in);
            int count = in.readShort();
            // Fresh tables, so objects from the previous level can no longer be found or drawn.
            objects = new GameObject[64];
            objectList = new Vector();
            GameObject[] made = new GameObject[count];
            // Every object is registered before any init() runs, because Archer.init looks up its
            // indicator and power bar, and they read Archer.instance in their own init().
            for (int i = 0; i < count; ++i) {
                short[] state = MathUtil.readShorts(in);
                switch (state[1]) {
                    case 0: made[i] = new Archer(); break;
                    case 1: made[i] = new Oscillator(); break;
                    case 2: made[i] = new PowerBar(); break;
                    case 3: made[i] = new IndexTable(0); break;
                    case 4: made[i] = new Achievements(); break;
                    case 5: made[i] = new Camera(); break;
                    default: made[i] = new FollowerObject(); break;
                }
                // state[1] picks the class, and any unlisted kind becomes a follower; state[0] is
                // the id and state[4] the draw layer.
                made[i].state = state;
                made[i].kind = state[1];
                made[i].patterns = MathUtil.readByteArrays(in);
                made[i].actionLists = MathUtil.readByteArrays(in);
                registerObject(made[i]);
            }
            in.close();
            // This second pass runs after every object is registered, so each setState can look up
            // any other object by id.
            for (int i = 0; i < count; ++i) {
                made[i].setState(made[i].state);
                if (made[i].kind == 4) {
                    hoop = made[i];
                }
            }
            // player comes from Archer.instance rather than from the made array.
            player = Archer.instance;
            for (int i = 0; i < count; ++i) {
                if (made[i].kind == 5) {
                    // The camera's bounds and clip cover the whole map.
                    Camera.setBounds((short) 0, (short) 0, (short) currentMap.getWidth(), (short) currentMap.getHeight());
                    Camera.setClip(0, 0, currentMap.getWidth(), currentMap.getHeight());
                    Camera.setCurrent((Camera) made[i], false);
                    Camera.focus(player, true);
                }
            }
        } catch (Exception e) {
            // A failed read is printed, and the counters below are reset all the same.
            e.printStackTrace();
        }
        Projectile.clearAll();
        score = goalScore = itemScore = stageCoins = goals = 0;
        comboCount = angleItemGoals = powerItemGoals = 0;
        chances = 10;
        // Example: 60000 ms at 80 ms per frame gives 750 frames.
        timers[0] = timers[1] / timeUnit;
        countdownStarted = false;
        for (int i = 0; i < items.length; ++i) {
            // Bought items start available (0) and the rest stay not bought (3); the cooldown
            // count and the active flag are cleared.
            items[i][0] = items[i][5] == 1 ? 0 : 3;
            items[i][1] = 0;
            items[i][4] = 0;
        }
    }

    /** 关卡数据中的数值，脚本也可以修改 */
    public static int statValue(int index) {
        // Indexes past the end of the level's table read as 0.
        return index < stats.length ? stats[index] : 0;
    }

    // ========== 对象表 ==========

    public static void registerObject(GameObject o) {
        // Registering again overwrites the id slot but never adds a second list entry.
        objects[o.state[0]] = o;
        if (!objectList.contains(o)) {
            // Kept in draw-layer order (state[4]), file order within a layer.
            int i = objectList.size();
            // Walks back over entries on a higher layer: with layers [0, 1, 1, 3], a new layer-1
            // object goes in at index 3, after the existing 1s.
            while (i > 0 && ((GameObject) objectList.elementAt(i - 1)).state[4] > o.state[4]) {
                --i;
            }
            objectList.insertElementAt(o, i);
        }
    }

    public static GameObject findObject(int id) {
        // Ids outside the table give null instead of throwing.
        return id >= 0 && id < objects.length ? objects[id] : null;
    }

    // ========== 绘制 ==========

    public static void drawImagePart(Graphics g, Image img, int sx, int sy, int w, int h, int x, int y, int anchor, int transform) {
        if (img != null) {
            g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
        }
    }

    /** 菜单和载入页的背景（占位美术：纯色） */
    public static void drawBackground(Graphics g, int id) {
        // id 0 is dark blue; every other id is black.
        g.setColor(id == 0 ? 0x1d2b53 : 0);
        g.fillRect(0, 0, 240, 320);
    }

    /** 画关卡：地图、对象、球，以及闪屏和震屏效果 */
    public static void drawStageScene(Graphics g) {
        int shake = 0;
        if (shakeTicks > 0) {
            --shakeTicks;
            // The offset flips sign every painted frame: with amount 3 and 5 frames it goes +3,
            // -3, +3, -3, +3.
            shake = (shakeTicks & 1) == 0 ? shakeAmount : -shakeAmount;
        }
        g.setColor(0x87ceeb);
        g.fillRect(0, 0, 240, 320);
        // Only the map, the objects and the balls shake; the translation is undone before the fade
        // and the pages are drawn.
        g.translate(shake, 0);
        int viewX = Camera.getViewX();
        int viewY = Camera.getViewY();
        currentMap.draw(g, viewX, viewY);
        Painter.graphics = g;
        for (int i = 0; i < objectList.size(); ++i) {
            GameObject o = (GameObject) objectList.elementAt(i);
            // An object is drawn only with type flag 1 and object flag 16, and type flag 2 also
            // needs state[3] to be non-zero; its world position in state[8] and state[9] is
            // shifted by the view.
            if (o.hasTypeFlag(1) && o.isFlagSet(16) && (!o.hasTypeFlag(2) || o.state[3] != 0)) {
                o.render(g, o.state[8] - viewX, o.state[9] - viewY);
            }
        }
        Projectile.renderAll(g);
        g.translate(-shake, 0);
        if (fadeLevel > 0) {
            int[] row = new int[240];
            for (int i = 0; i < row.length; ++i) {
                // The colour should be 0xRRGGBB, because the alpha is ORed into the top byte.
                row[i] = fadeLevel << 24 | fadeColor;
            }
            // An alpha image, as the host blends drawImage but not drawRGB.
            Image band = Image.createRGBImage(row, 240, 1, true);
            // One 240 by 1 band is drawn on each of the 320 rows.
            for (int y = 0; y < 320; ++y) {
                g.drawImage(band, 0, y, Graphics.TOP | Graphics.LEFT);
            }
            // Example: startScreenFade(51, 100, c) paints at alpha 255, 204, 153, 102 and 51, then
            // stops.
            fadeLevel = Math.max(0, fadeLevel - fadeStep);
        }
    }

    /** 闪屏：percent 的 color 覆盖全屏，每帧减淡 step */
    public static void startScreenFade(int step, int percent, int color) {
        fadeStep = step;
        // Percent becomes alpha: 50 gives 127 and 100 gives 255.
        fadeLevel = percent * 255 / 100;
        fadeColor = color;
    }

    /** 震屏 amount 像素，持续 ms 毫秒；(0, 0) 停止 */
    public static void startScreenEffect(int amount, int ms) {
        shakeAmount = amount;
        // Counts whole frames only: 400 ms gives 5 frames, and anything under 80 ms gives 0, so no
        // shake.
        shakeTicks = ms / timeUnit;
    }

    public static void showMessage(String text, int ms) {
        message = text;
        // 2000 ms shows the message for 25 frames.
        messageTicks = ms / timeUnit;
    }

    // ========== 成就 ==========

    /** 成就 n 尚未获得 */
    public static boolean isTaskPending(int n) {
        for (int i = 0; i < achievementIds.length; ++i) {
            if (achievementIds[i] == n) {
                return false;
            }
        }
        return true;
    }

    /** 获得成就 n */
    public static void completeTask(int n) {
        if (isTaskPending(n)) {
            // Grows the array by one; because pending is checked first, an id is never stored
            // twice.
            int[] ids = new int[achievementIds.length + 1];
            System.arraycopy(achievementIds, 0, ids, 0, achievementIds.length);
            ids[achievementIds.length] = n;
            achievementIds = ids;
        }
    }

    // ========== 存档 ==========

    /** 新游戏的进度 */
    public static void resetProgress() {
        coins = 0;
        for (int i = 0; i < items.length; ++i) {
            // Cooldown lengths and prices come from the constant tables; only the bought flag is
            // cleared here, and buildLevel sets the status.
            items[i][2] = ITEM_COOLING[i];
            items[i][3] = ITEM_PRICES[i];
            items[i][5] = 0;
        }
        // New arrays replace any that were loaded with other lengths.
        bestScores = new int[2][12];
        stageUnlocked = new int[3][12];
        allCleared = false;
        bestEndless = 0;
        achievementIds = new int[0];
    }

    /** 写入存档（记录仓库 name 的第 record 条记录） */
    public static void saveGame(String name, int record) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The fields must be written in exactly the order loadGame reads them, as no version
            // or length header is stored.
            out.writeInt(coins);
            for (int i = 0; i < items.length; ++i) {
                out.writeInt(items[i][5]);
            }
            for (int m = 0; m < 2; ++m) {
                MathUtil.writeInts(bestScores[m], out);
            }
            for (int m = 0; m < 3; ++m) {
                MathUtil.writeInts(stageUnlocked[m], out);
            }
            out.writeBoolean(allCleared);
            out.writeInt(bestEndless);
            MathUtil.writeInts(achievementIds, out);
            out.writeBoolean(MusicPlayer.enabled);
            byte[] data = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore(name, true);
            // Overwrites when the store already holds at least record records and appends
            // otherwise; for record 1, the first save adds the record and later saves replace it.
            if (rs.getNumRecords() >= record) {
                rs.setRecord(record, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            // A failure is printed and the save is skipped.
            System.out.println("save " + e);
        }
    }

    /** 读取存档；没有存档时不改变进度 */
    public static void loadGame(String name, int record) {
        try {
            // With false, a missing store throws, ending the load before any field changes.
            RecordStore rs = RecordStore.openRecordStore(name, false);
            byte[] data = rs.getRecord(record);
            rs.closeRecordStore();
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // Fields are read in saveGame's order; a failure partway leaves the fields already
            // read changed.
            coins = in.readInt();
            for (int i = 0; i < items.length; ++i) {
                items[i][5] = in.readInt();
            }
            for (int m = 0; m < 2; ++m) {
                bestScores[m] = MathUtil.readInts(in);
            }
            for (int m = 0; m < 3; ++m) {
                stageUnlocked[m] = MathUtil.readInts(in);
            }
            allCleared = in.readBoolean();
            bestEndless = in.readInt();
            achievementIds = MathUtil.readInts(in);
            MusicPlayer.enabled = in.readBoolean();
        } catch (Exception e) {
            // No save yet: progress stays as it is.
        }
    }

    public static boolean hasSaveFile(int record) {
        try {
            // Checks the fixed store "ssrg", whatever name saveGame was given.
            RecordStore rs = RecordStore.openRecordStore("ssrg", false);
            boolean found = rs.getNumRecords() >= record;
            rs.closeRecordStore();
            return found;
        } catch (Exception e) {
            return false;
        }
    }

    /** 删除存档 */
    public static void deleteSave() {
        try {
            // Removes the whole store; a missing store is ignored.
            RecordStore.deleteRecordStore("ssrg");
        } catch (Exception e) {
        }
    }

    // ========== 脚本 ==========

    public static boolean isScriptPaused() {
        // Scripts advance only during play, so pausing or ending the level freezes them.
        return scene != 4;
    }

    /**
     * The first trigger of o that holds, or -1. patterns[i] is {0} (at the level's start) or {1,
     * index, value} (when statValue(index) == value). A trigger fires once: it is cleared when it
     * fires, so a finished script does not start again.
     */
    public static int findTriggeredAction(GameObject o) {
        for (int i = 0; o.patterns != null && i < o.patterns.length; ++i) {
            byte[] p = o.patterns[i];
            if (p != null && (p[0] == 0 || p[0] == 1 && statValue(p[1]) == p[2])) {
                o.patterns[i] = null;
                return i;
            }
        }
        return -1;
    }

    public static void startScript(GameObject o, byte[] code) {
        script = code;
        scriptPos = 0;
        scriptStep = 0;
    }

    private static short scriptShort(int at) {
        // Big-endian and signed: the bytes 0x01 0x2C give 300, and 0xFF 0xFE give -2, because the
        // high byte keeps its sign while the low byte is masked.
        return (short) (script[at] << 8 | script[at + 1] & 0xff);
    }

    /**
     * Runs commands until one waits or the script ends. Commands: 0 end; 1 n: wait n ticks; 2 x y
     * step (shorts): pan the camera to centre (x, y) and wait for the pan; 3 id anim loops: link
     * follower id to the object with an animation for loops loops and wait for it; 4 index value
     * (short): set statValue(index); 5 mode anim: set the object's mode and animation.
     */
    public static void runScript(GameObject o) {
        scriptFinished = false;
        // Example {4, 2, 0, 5, 1, 10, 0}: stat 2 becomes 5, the object waits 10 ticks and the
        // script parks at position 6 with step 2; resuming there reads 0 and finishes at step 3.
        while (true) {
            ++scriptStep;
            switch (script[scriptPos]) {
                case 1:
                    // The wait is an unsigned byte, from 0 to 255.
                    o.waitTicks = script[scriptPos + 1] & 0xff;
                    scriptPos += 2;
                    break;
                case 2:
                    // The camera drops its focus so it can pan; endScript puts the player back in
                    // focus if nothing else took it.
                    Camera.focus(null, false);
                    Camera.follow(o, scriptShort(scriptPos + 1), scriptShort(scriptPos + 3), scriptShort(scriptPos + 5));
                    o.waitTicks = 0;
                    scriptPos += 7;
                    break;
                case 3:
                    // The id byte must name a registered object, since findObject returns null
                    // otherwise.
                    findObject(script[scriptPos + 1]).link(o, script[scriptPos + 2], script[scriptPos + 3], true);
                    o.waitTicks = 0;
                    scriptPos += 4;
                    break;
                case 4:
                    // The index byte must fall within the level's stats table.
                    stats[script[scriptPos + 1]] = scriptShort(scriptPos + 2);
                    scriptPos += 4;
                    // Commands 4 and 5 do not wait, so the loop goes on to the next command in the
                    // same frame.
                    continue;
                case 5:
                    o.setMode(script[scriptPos + 1]);
                    o.setAnimation(script[scriptPos + 2], (short) 0);
                    scriptPos += 3;
                    continue;
                default:
                    // 0, or any unknown command, ends the script without parking.
                    scriptFinished = true;
                    return;
            }
            // Commands 1 to 3 park the object until the wait is over.
            o.waiting = true;
            pausedPosition = scriptPos;
            pausedStep = scriptStep;
            return;
        }
    }

    public static boolean isScriptFinished() {
        return scriptFinished;
    }

    public static void resumeScript(GameObject o, byte[] code, int position, int step) {
        // Callers pass the pausedPosition and pausedStep saved when the object parked.
        script = code;
        scriptPos = position;
        scriptStep = step;
        runScript(o);
    }

    /** 脚本结束：镜头若没有跟随对象，重新跟随投篮者 */
    public static void endScript(GameObject o) {
        script = null;
        // Command 2 clears the focus, so after a pan the camera returns to the player.
        if (Camera.getFocus() == null) {
            Camera.focus(player, false);
        }
    }
}
