/**
 * 力量条类 (PowerBar)
 *
 * <p><b>功能说明：</b></p>
 * 这是一个UI元素，用于显示弓箭手的射击力量。蓄力值在0到90之间来回变化，
 * 弓箭手射击时使用当前的力量值。
 *
 * <p><b>特殊属性（使用state[]标准索引）：</b></p>
 * <ul>
 *   <li>state[16] - 蓄力步长，每次更新蓄力变化的值</li>
 *   <li>state[17] - 每级力量</li>
 *   <li>state[18] - 基础力量</li>
 * </ul>
 *
 * <p>当道具表items[1][4]为1时，力量条固定在第6级。</p>
 */
public final class PowerBar extends GameObject
{
    /** 当前力量等级（蓄力值除以步长） */
    public int frame;

    /** 当前蓄力值 */
    public int charge;

    /**
     * Power added per bar frame; Archer multiplies frame by it when firing.
     */
    public int powerStep;

    /**
     * Power at frame 0; Archer adds it to frame * powerStep.
     */
    public int basePower;

    /**
     * Change in charge per update and the divisor for frame; it comes from state[16] and must not
     * be 0.
     */
    private int step;

    private boolean rising;

    public short[] fillAnimState = new short[2];

    /**
     * 力量条更新
     * 处理蓄力逻辑，蓄力值在上升和下降之间往返
     *
     * @return 是否需要移除对象
     */
    public final boolean update(short mode) {
        PowerBar self;
        // While items[1][4] is 1, frame stays 6 and charge does not move.
        if (GameState.items[1][4] == 1) {
            self = this;
            self.frame = 6;
            return false;
        } else {
            self = this;
            if (self.rising) {
                // Charge bounces: from 50 falling with step 10 it goes 40, 30, ..., 0, then rises
                // to 90, and frame = charge / step (35 gives 3). A step that does not divide
                // evenly can pass 90 or go below 0.
                self.charge += self.step;
                if (self.charge >= 90) {
                    self.rising = false;
                }
            } else {
                self.charge -= self.step;
                if (self.charge <= 0) {
                    self.rising = true;
                }
            }

            self.frame = self.charge / self.step;
            return false;
        }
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
        // Starts at 50, falling. The bar is placed 20 right of and 50 below Archer.instance, which
        // must already be set.
        charge = 50;
        rising = false;
        step = state[16];
        powerStep = state[17];
        basePower = state[18];
        setAnimation((short)0, (short)0);
        setPosition((short)(Archer.instance.state[8] + 20), (short)(Archer.instance.state[9] + 50));
    }
}
