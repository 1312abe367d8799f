/**
 * 按键状态 (InputHandler)
 *
 * <p>MainCanvas 把按键事件交给这里，按键按位记录：1 上, 2 下, 4 左, 8 右, 16 数字0, 32 数字1,
 * 64 数字3, 128 数字5, 256 数字7, 512 数字9, 4096 左软键, 8192 右软键, 16384 确认, 32768 清除。</p>
 * <p>pressed 记录按下后尚未被处理的键，held 记录当前按住的键。菜单处理完一次按键后调用 consume()；
 * 没有被处理的按下记录在每帧结束时由 endTick() 清除。</p>
 */
public final class InputHandler {
    private static int pressed;
    static int held;

    /**
     * MicroEmulator key codes: -1 up, -2 down, -3 left, -4 right, -5 fire, -6 left soft, -7 right
     * soft, -8 clear, and '0'..'9'. Keys with no bit give 0.
     */
    static int keyBit(int keyCode) {
        switch (keyCode) {
            case -1: return 1;
            case -2: return 2;
            case -3: return 4;
            case -4: return 8;
            case '0': return 16;
            case '1': return 32;
            case '3': return 64;
            case '5': return 128;
            case '7': return 256;
            case '9': return 512;
            case -6: return 4096;
            case -7: return 8192;
            case -5: return 16384;
            case -8: return 32768;
            default: return 0;
        }
    }

    public static synchronized void keyPressed(int keyCode) {
        int bit = keyBit(keyCode);
        pressed |= bit;
        held |= bit;
    }

    public static synchronized void keyReleased(int keyCode) {
        held &= ~keyBit(keyCode);
    }

    /** 掩码中的某个键按下过且还未被处理 */
    public static synchronized boolean wasPressed(int mask) {
        return (pressed & mask) != 0;
    }

    public static synchronized void consume() {
        pressed = 0;
    }

    /** 每帧结束时调用，丢弃本帧没有被处理的按键 */
    public static synchronized void endTick() {
        pressed = 0;
    }
}
