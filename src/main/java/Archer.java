/*
 * Runs the player-controlled archer. handleInput() turns keys into requests (moveState, facing,
 * lane), moves the static shot cycle shotState through 0 (walk and aim), 1 (charge) and 2
 * (release), and spends the five items kept in GameState.items. update() walks by the sheet speed,
 * places and flags the angle indicator and power bar for the current shotState, fires a Projectile
 * when a frame's event nibble asks for one, and moves between modes 0 to 5 as the requests say.
 * render() draws the archer and, when their flag 16 is set, the two widgets. The widgets and ball
 * template are static and are found in init(), so init() must succeed before update(), reset() or
 * render() run.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 弓箭手角色类 (Archer)
 *
 * <p><b>功能说明：</b></p>
 * 本类表示游戏中由玩家控制的弓箭手角色。它处理角色的左右移动、瞄准、
 * 蓄力、射箭以及道具的使用。
 *
 * <p><b>连接关系（init时从state[]读取）：</b></p>
 * <ul>
 *   <li>state[15]: 箭矢模板对象，提供箭矢的精灵</li>
 *   <li>state[16]: Oscillator对象，用于控制射击角度</li>
 *   <li>state[17]: PowerBar对象，用于控制射击力量</li>
 * </ul>
 * 
 * <p>射出箭矢的角度和力量由Oscillator和PowerBar的当前值决定。</p>
 */
public final class Archer extends GameObject {
    /** 弓箭手角色实例 */
    public static Archer instance;

    /** 摆动器 - 控制射击角度 */
    public static Oscillator angleIndicator;

    /** 力量条 - 控制射击力量 */
    public static PowerBar powerBar;

    /** 当前状态：0=移动/瞄准, 1=蓄力/射击准备, 2=释放/射击中 */
    private static int shotState;

    /** 附加到移动距离上的偏移量 */
    private short[] offsetA = new short[2];
    /**
     * As with offsetA, only element [1] is read; update() adds both to speedFactor to get the walk
     * distance.
     */
    private short[] offsetB = new short[2];

    /**
     * Request that handleInput() rebuilds on every call: 0 none, 1 walk toward facing, 3 start the
     * release. update() reads it in modes 0 and 2.
     */
    private byte moveState;
    /**
     * Wanted direction, 0 or 1. handleInput() resets it to state[15] first, so with no direction
     * key update() sees no turn.
     */
    private byte facing;
    /**
     * Second argument of every setAnimation() call here; the direction keys and setDirection()
     * keep it equal to the direction for 0 and 1.
     */
    private byte lane;

    /**
     * One flag per item slot 0 to 4, set to 1 on the first successful use. It is static, so all
     * Archer instances share it, and reset() does not clear it; checkAllUsed() reads it.
     */
    private static byte[] itemUsed = new byte[5];


    /** 箭矢模板对象 */
    private static GameObject ballTemplate;

    /**
     * 读取当前帧数据中的某个4位字段（仅在刚进入该帧时有效）
     */
    private byte readNibble(byte index) {
        // getSheet() also sets the static currentSheet, which every case below reads; with no
        // sheet the result is -1.
        if ((currentSheet = getSheet()) == null) return (byte)(-1);
        byte value = -1;

        // Each frame has two frameData entries, and the odd one (animOffsets[animation] + 2*frame
        // + 1) packs four 4-bit fields: index 0 is bits 0-3, 1 is bits 4-7, 2 is bits 8-11, 3 is
        // bits 12-15. Example: entry 0x1203 gives 3, 0, 2, 1 for indexes 0 to 3.
        switch(index)
        {
            case 0:
                SpriteSheet sheet = currentSheet;
                value = (byte)(sheet.frameData[sheet.animOffsets[state[7]] + (((int)animState[0] << 1) + 1)] & 15);
                break;
            case 1:
                sheet = currentSheet;
                value = (byte)((sheet.frameData[sheet.animOffsets[state[7]] + (((int)animState[0] << 1) + 1)] & 240) >> 4);
                break;
            case 2:
                sheet = currentSheet;
                value = (byte)((sheet.frameData[sheet.animOffsets[state[7]] + (((int)animState[0] << 1) + 1)] & 3840) >> 8);
                break;
            case 3:
                sheet = currentSheet;
                value = (byte)((sheet.frameData[sheet.animOffsets[state[7]] + (((int)animState[0] << 1) + 1)] & 61440) >> 12);
                break;
        }
        // A value comes back only on the first count of the frame, so an event is read once per
        // frame entry; on any later count, and for an index outside 0-3, the result is -1.
        return animState[1] == 0 ? value : -1;
    }

    /**
     * 弓箭手角色更新
     * 处理移动、瞄准、蓄力和射击逻辑
     * 
     * @param mode 当前模式
     * @return 是否需要移除角色
     */
    public final boolean update(short mode) {
        short direction = state[15];
        // A nonzero speedFactor walks along state[15] when that is 0 or 1. A negative one walks
        // the opposite way by the negated sum. Example: speedFactor -3 and offsetA[1] 1 give
        // walk(opposite(0) = 1, 2).
        if (Math.abs(speedFactor) > 0 && (direction == 0 || direction == 1))
        {
            if (speedFactor > 0) walk(state[15], speedFactor + offsetA[1] + offsetB[1]);
            else if (speedFactor < 0) walk((short)opposite(state[15]), -(speedFactor + offsetA[1] + offsetB[1]));
        }

        Archer self = this;
        // shotState 0 pins the angle indicator 23 right of and 39 above the archer with flags 8
        // and 16 set. It pins the power bar 120 above with both flags cleared, so render() draws
        // only the indicator.
        if (shotState == 0)
        {
            angleIndicator.setPosition((short)(self.state[8] + 23), (short)(self.state[9] - 39));
            angleIndicator.setFlag(8); angleIndicator.setFlag(16);
            powerBar.setPosition(self.state[8], (short)(self.state[9] - 120));
            powerBar.clearFlag(8); powerBar.clearFlag(16);
        }
        else if (shotState == 1)
        {
            // Charging keeps the indicator where it was last placed and drawn, and turns on flags
            // 8 and 16 of the power bar so render() shows it too.
            angleIndicator.clearFlag(8);
            powerBar.setFlag(8); powerBar.setFlag(16);
        }
        else if (shotState == 2)
        {
            // Release clears only the bar's flag 8; flag 16 stays on, and both widgets keep
            // showing until mode 3 ends.
            powerBar.clearFlag(8);
        }

        // Events fire once per frame entry, because isEventFrameStart() holds only on the first
        // count of a frame with event data.
        if (self.isEventFrameStart())
        {
            byte eventCode;
            // Nibble 3 picks a screen effect: codes 1 to 4 start a fade with first argument 8 or
            // 16 and one of two colour values, 7 and 8 call startScreenEffect, and any other code
            // does nothing.
            if ((eventCode = self.readNibble((byte)3)) != -1)
            {
                switch(eventCode)
                {
                    case 1:
                        GameState.startScreenFade(8, 100, 0);
                        break;
                    case 2:
                        GameState.startScreenFade(16, 100, 0);
                        break;
                    case 3:
                        GameState.startScreenFade(8, 100, 16777215);
                        break;
                    case 4:
                        GameState.startScreenFade(16, 100, 16777215);
                        break;
                    case 7:
                        GameState.startScreenEffect(4, 1000);
                        break;
                    case 8:
                        GameState.startScreenEffect(0, 0);
                        break;
                }
            }

            // Event code 1 in nibble 0 spawns a ball using the sprite of the template object.
            // setStart is skipped when the box is empty in both axes. Example: box [10, 20, 30,
            // 60] starts the ball at (20, 40).
            if ((eventCode = self.readNibble((byte)0)) != -1)
            {
                if (eventCode == 1)
                {
                    // 发射箭矢
                    Projectile ball;
                    (ball = new Projectile()).setSprite(ballTemplate.state[6], ballTemplate.state[7]);
                    short[] box;
                    if ((box = self.getCollisionBox())[0] < box[2] || box[1] < box[3])
                    {
                        ball.setStart((short)((box[0] + box[2]) / 2), (short)((box[1] + box[3]) / 2), ballTemplate.state[4]);
                    }

                    // Angle = angleIndicator.frame * angleStep + baseAngle, and power =
                    // powerBar.frame * powerStep + basePower. Example: bar frame 3, powerStep 10,
                    // basePower 5 gives 35.
                    ball.setAngle(angleIndicator.frame * angleIndicator.angleStep + angleIndicator.baseAngle, powerBar.frame * powerBar.powerStep + powerBar.basePower);
                    // Archer keeps no reference to the ball; register() is the only place it is
                    // passed on.
                    Projectile.register(ball);
                }
            }

            eventCode = self.readNibble((byte)1);
            eventCode = self.readNibble((byte)2);
        }

        // Mode 0 turns to facing and switches to mode 2 on moveState 1, and to mode 3 on moveState 3.
        // Mode 2 returns to mode 0 when moveState is back to 0.
        switch(mode)
        {
            case 0:
                switch (moveState)
                {
                    // setDirection() updates lane before setAnimation() reads it, so the walk
                    // animation (group 2) matches the new facing.
                    case 1:
                        self.setDirection(self.facing);
                        self.setMode((short)2);
                        self.setAnimation((short)2, (short)self.lane);
                        break;
                    // moveState 3 is set only together with shotState 2, so this starts the
                    // release animation (group 3) without turning.
                    case 3:
                        self.setMode((short)3);
                        self.setAnimation((short)3, (short)self.lane);
                        break;
                }
                break;
            // Mode 1 only turns. It replays the current animationGroup with the new lane, and
            // setAnimation() restarts it from frame 0.
            case 1:
                if (facing != self.state[15])
                {
                    self.setDirection(self.facing);
                    self.setAnimation(self.animationGroup, self.lane);
                }
                break;
            case 2:
                if (facing != self.state[15])
                {
                    self.setDirection(self.facing);
                    self.setAnimation((short)2, (short)self.lane);
                }

                switch (self.moveState)
                {
                    case 0:
                        self.setMode((short)0);
                        self.setAnimation((short)0, (short)self.lane); break;
                }
                break;
            case 3:
                // isIdle() means frame 0, count 0, which setAnimation() also sets when mode 3
                // begins. This relies on animate() in render() moving the animation on between
                // updates. Then the archer goes to mode 1 and both widgets are hidden by clearing
                // flag 16.
                if (self.isIdle())
                {
                    self.setDirection((short)self.facing);
                    self.setMode((short)1);
                    self.setAnimation((short)1, (short)self.lane);
                    angleIndicator.clearFlag(16);
                    powerBar.clearFlag(16);
                }
                break;
            case 4:
                // Modes 4 and 5 wait the same way for the animation to wrap and then call reset(),
                // which returns to mode 0 and shotState 0.
                if (self.isIdle())
                {
                    self.reset();
                }
                break;
            case 5:
                if (self.isIdle())
                {
                    self.reset();
                }
                break;
        }

        // Always false, so the archer never asks to be removed.
        return false;
    }

    /**
     * Identity mapping: animation group n is sheet animation n. animationFor() below works the
     * same way, so setAnimation() ignores only negative groups.
     */
    public final byte groupOf(short value)
    {
        return (byte)value;
    }

    public final void setFrame(short fid)
    {
        super.setFrame(fid);
    }

    public final short animationFor(short value)
    {
        return value;
    }

    public final void init()
    {
        // state[15] is read here as the ball template id, and afterwards by setState() as the
        // initial direction.
        linkedIds = new int[3];
        // linkedIds keeps the three ids so that GameObject.save() writes them with the object.
        linkedIds[0] = state[15];
        linkedIds[1] = state[16];
        linkedIds[2] = state[17];
        // shotState is static, so each init() clears it for every Archer at once.
        shotState = 0;
        GameObject linked;
        // Both links are type-checked. On a mismatch, init() prints a message and returns before
        // ballTemplate and instance are set, and also before powerBar if the indicator failed.
        if ((linked = GameState.findObject(linkedIds[1])) instanceof Oscillator)
        {
            angleIndicator = (Oscillator)linked;
        }
        else
        {
            System.out.println("箭头对象关联错误，请检查！");
            return;
        }

        if ((linked = GameState.findObject(linkedIds[2])) instanceof PowerBar)
        {
            powerBar = (PowerBar)linked;
        }
        else
        {
            System.out.println("力量条对象关联错误，请检查！");
            return;
        }

        // ballTemplate is not type-checked; only its state[4], state[6] and state[7] are read,
        // when a ball is fired.
        ballTemplate = linked = GameState.findObject(linkedIds[0]);
        // instance is set last. PowerBar.init() places the bar from Archer.instance, so the archer
        // must be initialised before the bar.
        instance = this;
    }

    /**
     * 重置弓箭手状态和位置
     */
    public final void reset()
    {
        shotState = 0;
        setMode((short)0);
        setAnimation((short)0, (short)0);
        if (GameState.mode == 1)
        {
            // In mode 1 the archer is placed at view x plus randomInt(30, 110). The widgets
            // are positioned after this so they use the new x.
            short x = (short)(Camera.getViewX() + MathUtil.randomInt(30, 110));
            // This moves the static instance, which is the last archer to finish init() and not
            // necessarily this; the y used is this object's state[9].
            instance.setPosition(x, state[9]);
        }
        // These are the same placement and flags as shotState 0 in update(), so the widgets are
        // right as soon as reset() returns.
        angleIndicator.setPosition((short)(state[8] + 23), (short)(state[9] - 39));
        angleIndicator.setFlag(8); angleIndicator.setFlag(16);
        powerBar.setPosition(state[8], (short)(state[9] - 120));
        powerBar.clearFlag(8); powerBar.clearFlag(16);
    }

    /**
     * 处理道具按键以及移动、瞄准和蓄力输入
     */
    public final void handleInput()
    {
        // These are cleared every call, so update() sees only what this call's keys ask for.
        moveState = 0;
        facing = (byte)state[15];
        // Item keys form an else-if chain, so at most one item is tried per call. Each row's [0]
        // is its status: 0 ready, 1 cooling ("not cooled down" message), 2 blocked ("cannot be
        // used"), anything else "not bought". A use sets [0] to 1 and [1] to 0.
        if (Input.isKeyPressed(32))
        {
            // Items 0 and 1 exclude each other. Each is refused while the other's [4] is 1. Using
            // one sets its own [4] to 1 and, if the other's [5] is 1, sets the other's status to
            // 2.
            if (GameState.items[0][0] == 0 && GameState.items[1][4] != 1)
            {
                GameState.items[0][0] = 1;
                GameState.items[0][1] = 0;
                GameState.items[0][4] = 1;
                if (GameState.items[1][5] == 1) GameState.items[1][0] = 2;
                if (itemUsed[0] != 1) itemUsed[0] = 1;
                checkAllUsed();
            }
            else if (GameState.items[0][0] == 1)
            {
                GameState.showMessage("物品尚未冷却", 2000);
            }
            else if (GameState.items[0][0] == 2)
            {
                GameState.showMessage("物品不能使用", 2000);
            }
            else GameState.showMessage("物品未购买", 2000);
        }
        else if (Input.isKeyPressed(64))
        {
            if (GameState.items[1][0] == 0 && GameState.items[0][4] != 1)
            {
                GameState.items[1][0] = 1;
                GameState.items[1][1] = 0;
                // items[1][4] = 1 is also what PowerBar.update() checks to freeze the bar at frame
                // 6.
                GameState.items[1][4] = 1;
                if (GameState.items[0][5] == 1) GameState.items[0][0] = 2;
                if (itemUsed[1] != 1) itemUsed[1] = 1;
                checkAllUsed();
            }
            else if (GameState.items[1][0] == 1)
            {
                GameState.showMessage("物品尚未冷却", 2000);
            }
            else if (GameState.items[1][0] == 2)
            {
                GameState.showMessage("物品不能使用", 2000);
            }
            else GameState.showMessage("物品未购买", 2000);
        }
        else if (Input.isKeyPressed(256))
        {
            if (GameState.items[2][0] == 0)
            {
                GameState.items[2][0] = 1;
                GameState.items[2][1] = 0;
                // Example: timeUnit 200 adds 50 ticks. The time left is then clamped to the level's
                // full time in ticks, timers[1] / timeUnit, and timeUnit must not be 0.
                GameState.timers[0] += 10000L / GameState.timeUnit;
                if (itemUsed[2] != 1) itemUsed[2] = 1;
                checkAllUsed();
                if (GameState.timers[0] > GameState.timers[1] / GameState.timeUnit)
                GameState.timers[0] = GameState.timers[1] / GameState.timeUnit;
            }
            else if (GameState.items[2][0] == 1)
            {
                GameState.showMessage("物品尚未冷却", 2000);
            }
            else if (GameState.items[2][0] == 2)
            {
                GameState.showMessage("物品不能使用", 2000);
            }
            else GameState.showMessage("物品未购买", 2000);
        }
        else if (Input.isKeyPressed(512))
        {
            // This item works only while charging (shotState == 1) and drops back to shotState 0.
            if (GameState.items[3][0] == 0 && shotState == 1)
            {
                GameState.items[3][0] = 1;
                GameState.items[3][1] = 0;
                shotState = 0;
                if (itemUsed[3] != 1) itemUsed[3] = 1;
                checkAllUsed();

            }
            else if (GameState.items[3][0] == 1)
            {
                GameState.showMessage("物品尚未冷却", 2000);
            }
            else if (GameState.items[3][0] == 2)
            {
                GameState.showMessage("物品不能使用", 2000);
            }
            else if (GameState.items[3][0] == 3) GameState.showMessage("物品未购买", 2000);
        }
        else if (Input.isKeyPressed(16))
        {
            if (GameState.items[4][0] == 0)
            {
                GameState.items[4][0] = 1;
                GameState.items[4][1] = 0;
                GameState.items[4][4] = 1;
                // Item 4 adds one to GameState.chances and marks items[4][4].
                GameState.chances++;
                if (itemUsed[4] != 1) itemUsed[4] = 1;
                checkAllUsed();
            }
            else if (GameState.items[4][0] == 1)
            {
                GameState.showMessage("物品尚未冷却", 2000);
            }
            else if (GameState.items[4][0] == 2)
            {
                GameState.showMessage("物品不能使用", 2000);
            }
            else GameState.showMessage("物品未购买", 2000);
        }
        // The labelled switch lets the inner cases leave both switches. shotState goes 0 to 1,
        // then 1 to 2 with moveState 3, on the same key mask.
        status:
        switch(state[3])
        {
            case 0:
                switch(shotState)
                {
                    case 0:
                        // Key 4 asks to walk facing 0 and key 8 to walk facing 1. The shot mask is
                        // tested only when neither is pressed, and it starts charging.
                        if (Input.isKeyPressed(4))
                        {
                            lane = 0;
                            facing = 0;
                            moveState = 1;
                        }
                        else if (Input.isKeyPressed(8))
                        {
                            lane = 1;
                            facing = 1;
                            moveState = 1;
                        }

                        else if (Input.isKeyPressed(16512))
                        {
                            shotState = 1;
                        }
                        break status;
                    case 1:
                        // During charging the direction keys are ignored. The same mask releases
                        // and sets moveState 3, so mode 0 in update() enters mode 3.
                        if (Input.isKeyPressed(16512))
                        {
                            shotState = 2;
                            moveState = 3;
                        }
                        break status;
                }
                break status;
            // Mode 1 takes no movement or shot input, and modes 3 to 5 have no case, so they take
            // none either.
            case 1:
                break status;
            case 2:
            // While walking (mode 2), turning and starting a charge work only from shotState 0;
            // release is never started here.
            if (shotState == 0)
            {
                if (Input.isKeyPressed(4))
                {
                    lane = 0;
                    facing = 0;
                    moveState = 1;
                }
                else if (Input.isKeyPressed(8))
                {
                    lane = 1;
                    facing = 1;
                    moveState = 1;
                }
                else if (Input.isKeyPressed(16512))
                {
                    shotState = 1;
                }
            }
        }
    }

    /**
     * 所有道具都使用过后完成对应任务
     */
    private void checkAllUsed()
    {
        boolean allUsed = true;
        for (int i = 0; i < itemUsed.length; i++)
        {
            // The first slot still at 0 ends the scan; task 10 is completed only when all five
            // flags are 1 and isTaskPending(10) is true.
            if (itemUsed[i] == 0)
            {
                allUsed = false;
                break;
            }
        }
        if (allUsed && GameState.isTaskPending((short) 10))
        {
            GameState.completeTask(10);
        }
    }

    /**
     * 设置弓箭手角色方向
     * 保持玩家面向和移动方向一致
     * 
     * @param direction 角色朝向
     */
    public final void setDirection(short direction) {
        // 如果是左右方向，则同步设置移动方向
        if (direction == 0 || direction == 1)
        {
            // Keeps lane in step for directions 0 and 1; other directions leave lane unchanged.
            // setState() also calls this with state[15] after init().
            lane = (byte)direction;
        }
        // 保持方向状态一致
        state[15] = direction;
    }

    /**
     * 弓箭手角色渲染
     * 
     * @param graphics 图形上下文
     * @param x        X坐标
     * @param y        Y坐标
     */
    public final void render(Graphics graphics, int x, int y) {
        (currentSheet = getSheet()).draw(graphics, state[7], animState[0], x, y, false);
        // The archer is always drawn unflipped, unlike GameObject.render(), which flips when
        // state[15] is not 0. Its animation advances here, once per render.
        if (GameObject.animationEnabled) animate();
        
        if (angleIndicator.isFlagSet(16)) angleIndicator.draw(graphics);
        // The power bar is drawn by hand rather than by a draw() call: first its base animation,
        // then animation state[7] + 1 clipped to the fill.
        if (powerBar.isFlagSet(16))
        {
            PowerBar bar = powerBar;
            currentSheet = null;
            currentSheet = bar.getSheet();
            try
            {
                // The bar's world position minus the camera view gives its screen position.
                int drawX = bar.state[8] - Camera.getViewX();
                int drawY = bar.state[9] - Camera.getViewY();
                currentSheet.draw(graphics, bar.state[7], bar.animState[0], drawX, drawY, bar.state[15] != 0);
                if (GameObject.animationEnabled) bar.animate();
                // 按当前蓄力值裁剪，绘制力量条的填充部分
                int fillWidth = 78 * bar.charge / 90;
                // Only 78 * charge / 90 pixels are revealed; for example, charge 45 shows 39 of
                // 78. The next animation is drawn at frame fillAnimState[0].
                graphics.setClip(drawX - 39, drawY - 6, fillWidth, 12);
                currentSheet.draw(graphics, bar.state[7] + 1, bar.fillAnimState[0], drawX, drawY, bar.state[15] != 0);
                // The clip is reset to a fixed 240 by 320 area, not to whatever clip was set
                // before.
                graphics.setClip(0, 0, 240, 320);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
