/**
 * 跟随对象类 (FollowerObject)
 *
 * <p><b>功能说明：</b></p>
 * 连接到父对象（parent）后播放指定动画的对象。每当动画播放到最后一个计数时，
 * timer减一；timer用完后解除父对象的等待状态，并在repeat为true时把模式重置为0。
 */
public final class FollowerObject extends GameObject {


    /**
     * 更新对象，模式1下统计动画播放进度
     *
     * @param mode 当前模式
     * @return 是否需要移除对象
     */
    public final boolean update(short mode) {
        switch (mode) {
            case 1:
                GameObject self = this;
                // Reads the sheet straight from GameState.spriteSheets, so the static currentSheet
                // is left untouched.
                SpriteSheet sheet = GameState.spriteSheets[self.state[6]];
                short animation = self.state[7];
                short[] anim = self.animState;

                // 当前动画的总时长
                int totalTicks = 0;
                for (int i = 0; i < sheet.frameCounts[animation]; i++) {
                    // A frame's duration is bits 10-14 of its even frameData entry (0 to 31
                    // ticks); summing every frame gives the animation's length.
                    totalTicks += sheet.frameData[sheet.animOffsets[animation] + (i << 1)] >> 10 & 0x1f;
                }

                // 已播放的时长
                int elapsed = 0;
                for (int i = 0; i < anim[0]; i++) {
                    elapsed += sheet.frameData[sheet.animOffsets[animation] + (i << 1)] >> 10 & 0x1f;
                }
                // Durations of finished frames plus the count inside the current one. Example:
                // durations 3 and 2 at frame 1, count 1 give elapsed 4.
                elapsed += anim[1];

                // This fires on the last tick of each pass (4 == 5 - 1 above), so timer counts
                // whole loops; at 0 the parent stops waiting.
                if (elapsed == totalTicks - 1 && self.timer > 0) {
                    self.timer--;
                    if (self.timer <= 0) {
                        self.parent.waiting = false;
                        if (self.repeat) {
                            self.setMode((short)0);
                        }
                    }
                }
                break;
            default:
                break;
        }

        return false;
    }

    public final byte groupOf(short value)
    {
        return (byte)value;
    }

    public final short animationFor(short value)
    {
        return value;
    }

    public final void init()
    {
    }

    public final void link(GameObject parent, int animation, int delay, boolean resetMode)
    {
        super.link(parent, animation, delay, resetMode);
        // Mode 1 is the only mode that counts loops; the animation plays in the current direction
        // state[15].
        setMode((short)1);
        setAnimation((short)animation, state[15]);
    }
}
