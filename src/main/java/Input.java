/**
 * 游戏中的按键测试 (Input)，由 Archer.handleInput 使用。
 * 方向键按住时一直有效（行走），其它键每按一次只有效一帧（瞄准、蓄力各按一次）。
 */
public final class Input {
    public static boolean isKeyPressed(int mask) {
        return InputHandler.wasPressed(mask) || (InputHandler.held & mask & 15) != 0;
    }
}
