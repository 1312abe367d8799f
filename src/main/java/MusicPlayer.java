/*
 * Keeps at most one Player in static fields. play always closes the previous one through reset
 * before creating the next. apply stops everything when music is off; otherwise it restarts
 * looping track 0 only when no player exists, another track is set, or the player is not STARTED.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * 音乐 (MusicPlayer)：背景音乐和过关/失败音乐，通过 javax.microedition.media 播放 "/m" + 曲目 + ".mid"。
 * 曲目 0 为背景音乐，5 为过关，6 为失败。
 */
public final class MusicPlayer {
    public static boolean enabled = true;
    static Player player;
    /**
     * -1 means nothing is loaded; reset puts it back.
     */
    static int track = -1;

    /** 按 enabled 开始或停止背景音乐 */
    public static void apply() {
        if (!enabled) {
            reset();
        } else if (player == null || track != 0 || player.getState() != Player.STARTED) {
            play(0, true);
        }
    }

    /** 播放一首曲目（音乐关闭时不播放） */
    public static void play(int t, boolean loop) {
        reset();
        if (!enabled) {
            return;
        }
        try {
            player = Manager.createPlayer(MusicPlayer.class.getResourceAsStream("/m" + t + ".mid"), "audio/midi");
            track = t;
            // A loop count of -1 repeats without end.
            player.setLoopCount(loop ? -1 : 1);
            player.start();
        } catch (Exception e) {
            System.out.println("MusicPlayer.play " + t);
        }
    }

    /** 停止并释放当前播放器 */
    public static void reset() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
            }
            player.close();
            player = null;
        }
        track = -1;
    }
}
