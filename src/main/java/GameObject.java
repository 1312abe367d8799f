import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * 基础游戏对象类 (GameObject)
 *
 * <p><b>功能说明：</b></p>
 * 本类是所有游戏实体的基类，提供所有游戏对象共有的功能和数据结构，
 * 包括状态数组、帧动画、移动、碰撞检测、脚本行为和存档等。
 *
 * <p><b>状态数组索引说明：</b></p>
 * <ul>
 *   <li>state[2] - 状态标志位</li>
 *   <li>state[3] - 当前模式，每帧传给update()</li>
 *   <li>state[5] - 为负时不执行脚本行为</li>
 *   <li>state[6] - 精灵表索引</li>
 *   <li>state[7] - 当前动画索引</li>
 *   <li>state[8] - X坐标</li>
 *   <li>state[9] - Y坐标</li>
 *   <li>state[10]~state[13] - 碰撞区域</li>
 *   <li>state[15] - 方向（0:左 1:右 2:上 3:下）</li>
 * </ul>
 *
 * <p><b>动画系统：</b></p>
 * <p>动画系统基于精灵表，使用animState[]数组跟踪动画状态：</p>
 * <ul>
 *   <li>animState[0] - 当前帧</li>
 *   <li>animState[1] - 帧内计数</li>
 * </ul>
 * <p>可以通过setMode()和setAnimation()来切换不同的动画状态。</p>
 */
public abstract class GameObject
{
    /** 对象状态数组，存储对象的所有状态信息 */
    public short[] state;
    
    /** 初始方向 */
    private short initialDirection;

    /** 对象种类ID */
    public short kind;

    // ========== 动画系统字段 ==========
    /** 动画状态数组 [当前帧, 帧内计数] */
    public short[] animState = new short[2];


    // ========== 碰撞系统字段 ==========
    /** 碰撞区域数据 */
    private short[] hitBox = new short[4];

    // ========== 连接系统字段 ==========
    /** 连接对象ID数组 */
    public int[] linkedIds;


    
    /** 所属图层ID */
    private int layer;

    /** 计时器，用于定时事件 */
    protected int timer;

    /** 计时结束后是否重置模式 */
    protected boolean repeat;

    /** 当前动画组ID */
    protected byte animationGroup;

    /** 临时数组，用于碰撞盒计算 */
    private static short[] scratchBuffer = new short[4];

    // ========== 脚本系统字段 ==========
    /** 脚本数据 */
    public byte[][] patterns;

    /** 动作脚本列表 */
    public byte[][] actionLists;

    /** 附加数据 */
    public byte[] extraData;

    private int actionIndex;

    private int resumePosition;

    private int resumeStep;

    public int waitTicks;

    public short hits;

    public boolean waiting;

    // ========== 父对象引用 ==========
    /** 父对象引用 */
    protected GameObject parent;

    private short extra;

    /** 剩余移动距离 */
    private static int stepsLeft;

    private boolean dirty;

    /** 动画启用标志 */
    public static boolean animationEnabled = true;

    /** 当前使用的精灵表 */
    public static SpriteSheet currentSheet;

    /** 速度系数 */
    protected short speedFactor;



    /**
     * 构造函数，初始化默认状态
     */
    public GameObject()
    {
        layer = -1;
        animationGroup = -1;
        // -1 in actionIndex, resumePosition and resumeStep marks no running or suspended script;
        // tickActions() depends on this.
        actionIndex = -1;
        resumePosition = -1;
        resumeStep = -1;
        hits = 0;
        dirty = false;
    }

    // ========== 抽象方法声明 ==========

    /**
     * 初始化对象（如设置初始状态）
     * 必须由子类实现
     */
    public abstract void init();

    /**
     * 按当前模式更新对象状态（每帧调用）
     * 必须由子类实现
     * 
     * @param mode 当前模式（state[3]）
     * @return 是否需要移除对象（true表示移除）
     */
    public abstract boolean update(short mode);

    // ========== 状态检查方法 ==========

    /**
     * 检查对象种类是否带有指定的类型标志
     * 
     * @param flag 要检查的标志掩码
     * @return 如果带有该标志则返回 true
     */
    public final boolean hasTypeFlag(int flag)
    {
        // kind must be a valid index into GameState.typeFlags.
        return (GameState.typeFlags[kind] & flag) != 0;
    }

    /**
     * 设置状态标志
     * 
     * @param flag 标志位掩码
     */
    public final void setFlag(int flag)
    {
        // Compound assignment narrows back to short, so only the low 16 bits of flag have any
        // effect.
        state[2] |= flag;
    }

    /**
     * 清除状态标志
     * @param flag 标志位掩码
     */
    public final void clearFlag(int flag)
    {
        state[2] &= ~flag;
    }

    /**
     * 检查状态标志是否设置
     * 
     * @param flag 标志位掩码
     * @return 如果标志设置了返回true，否则返回false
     */
    public final boolean isFlagSet(int flag)
    {
        return (state[2] & flag) != 0;
    }

    /**
     * 设置对象状态数组
     *
     * @param newState 新的状态数组
     */
    public final void setState(short[] newState)
    {
        // 保存新的状态数组
        state = newState;
        
        // 重置模式
        state[3] = 0;
        
        // 将对象注册到场景中
        GameState.registerObject(this);
        
        // 初始化对象
        init();

        // 如果状态数组长度足够，设置方向
        if (state.length > 15)
        {
            // init() runs after registration and before direction is applied, so a subclass
            // setDirection() sees fields set by init(). If state is 15 entries or shorter,
            // state[15] is left untouched.
            initialDirection = state[15];
            setDirection(initialDirection);
        }
        else
        {
            // 否则，设置一个默认值
            initialDirection = 0;
        }
        
        // 设置动画组ID
        animationGroup = groupOf(state[7]);
    }

    /**
     * 获取碰撞区域
     *
     * @return 碰撞区域数组（state[10]~state[13]）
     */
    public final short[] getHitBox()
    {
        // Returns the same per-object array each call, filled with state[10..13] as stored, with
        // no offset by position.
        hitBox[0] = state[10];
        hitBox[1] = state[11];
        hitBox[2] = state[12];
        hitBox[3] = state[13];
        return this.hitBox;
    }

    /**
     * 连接父对象并设置计时
     * 
     * @param parent 父对象
     * @param animation 动画参数
     * @param delay 计时
     * @param resetMode 计时结束后是否重置模式
     */
    public void link(GameObject parent, int animation, int delay, boolean resetMode)
    {
        // The animation argument is not used here; FollowerObject's override uses it.
        timer = delay;
        repeat = resetMode;
        this.parent = parent;
    }

    // ========== 连接系统方法 ==========

    /**
     * 连接父对象
     * 
     * @param x 连接参数
     * @param y 连接参数
     * @param frame 连接参数
     * @param enabled 连接参数
     * @param parentObj 父对象引用
     */
    public final void linkParent(short x, short y, short frame, boolean enabled, GameObject parentObj)
    {
        parent = parentObj;
    }



    /**
     * 设置图层ID
     * 
     * @param layerId 图层ID
     */
    public final void setLayer(int layerId)
    {
        if (layer != layerId)
        {
            layer = layerId;
        }
    }

    

    /**
     * 设置当前模式并重置模式计数
     * 
     * @param mode 模式ID
     */
    public final void setMode(short mode)
    {
        // modeTicks counts tickActions() calls since the last mode change.
        state[3] = mode;
        modeTicks = 0;
    }

    /**
     * 设置对象方向
     * 
     * @param direction 方向ID
     */
    public void setDirection(short direction)
    {
        state[15] = direction;
    }

    /**
     * 设置动画帧组和索引
     * 
     * @param frameGroup 帧组ID
     * @param frameIndex 帧索引
     */
    public void setAnimation(short frameGroup, short frameIndex)
    {
        short frame;
        // A negative animationFor() result leaves the animation unchanged. state[7] becomes the
        // value animationFor(frameGroup) returns.
        if ((frame = animationFor(frameGroup)) < 0)
        {
            return;
        }

        // 保存帧组ID
        animationGroup = (byte)frameGroup;
        // 设置动画索引
        setFrame(frame);
        
        // 获取当前精灵表
        short speed;
        // A getSpeed() value of 127 keeps the existing speedFactor. It is read for the animation
        // just stored in state[7].
        if ((currentSheet = getSheet()) != null && (speed = currentSheet.getSpeed(state[7])) != 127)
        {
            // 设置速度系数
            speedFactor = speed;
        }
    }

    public abstract short animationFor(short value);

    /**
     * 动画所属的动画组
     * 
     * @param value 动画索引
     * @return 动画组ID
     */
    public abstract byte groupOf(short value);

    /**
     * 设置动画索引并从头播放
     * 
     * @param fid 动画索引
     */
    public void setFrame(short fid)
    {
        // 设置当前动画索引
        state[7] = fid;
        // 重置帧内计数
        animState[1] = 0;
        // 重置当前动画帧
        animState[0] = 0;
    }

    /**
     * 获取当前使用的精灵表
     * 
     * @return 精灵表对象
     */
    public final SpriteSheet getSheet()
    {
        // currentSheet is static and is set as a side effect. Clearing it first means a negative
        // index or a failed lookup leaves it null.
        currentSheet = null;
        try
        {
            short index;
            if ((index = state[6]) < 0) return null;
            else
            {
                if ((currentSheet = GameState.spriteSheets[index]) == null)
                {
                    return null;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return currentSheet;
    }

    /**
     * 检查动画是否处于起始位置
     * 
     * @return 如果条件满足返回true，否则返回false
     */
    public final boolean isIdle()
    {
        // Also true right after setFrame(), before any animate() call.
        if (animState[0] == 0 && animState[1] == 0)
        {
            return true;
        }
        return false;
    }

    /**
     * 设置对象位置
     * 
     * @param x X坐标
     * @param y Y坐标
     */
    public final void setPosition(short x, short y)
    {
        state[8] = x;
        state[9] = y;
    }

    /**
     * 对象动画更新
     * 更新动画帧计数和当前显示帧
     */
    public final void animate()
    {
        // Flag 512 freezes animation, and a negative state[7] means there is no animation to
        // advance.
        if (!isFlagSet(512))
        {
            short frameId;
            if ((frameId = state[7]) < 0) return;
            
            if ((currentSheet = getSheet()) == null)
            {
                return;
            }
            
            // 更新动画帧
            currentSheet.advanceFrame(frameId, animState);
        }
    }

    /**
     * 获取方向反向
     * 
     * @param direction 方向ID
     * @return 反向的方向ID
     */
    public final static byte opposite(int direction)
    {
        // Pairs 0/1, 2/3, 4/7 and 5/6; any other value gives -1.
        switch (direction)
        {
            case 0: // LEFT
                return 1; // RIGHT
            case 1: // RIGHT
                return 0; // LEFT
            case 2: // UP
                return 3; // DOWN
            case 3: // DOWN
                return 2; // UP
            case 4:
                return 7;
            case 5:
                return 6;
            case 6:
                return 5;
            case 7:
                return 4;
            default:
                return -1;
        }
    }

    // ========== 碰撞系统方法 ==========

    /**
     * 获取对象的碰撞盒（考虑水平翻转情况）
     * 
     * @return 碰撞盒坐标
     */
    public final short[] getCollisionBox()
    {
        // 获取帧信息
        short sheetIndex = state[6];
        short animation = state[7];
        short frame = animState[0];
        short x = state[8];
        short y = state[9];
        
        // 获取帧碰撞盒
        short[] box = GameState.spriteSheets[sheetIndex].getRect((byte)2, animation, frame, scratchBuffer);
        
        // 如果对象未水平翻转
        if (state[15] == 0 || state[15] == 4 || state[15] == 6)
        {
            // 左右边之和；减去它即以锚点为轴镜像（x1 变为 -x2，x2 变为 -x1）
            short width = (short)(box[0] + box[2]);

            // 反向碰撞盒位置
            box[0] -= width;
            box[2] -= width;
        }
        
        // 平移到对象位置
        MathUtil.offsetRect(box, x, y);
        // The returned array is the static scratchBuffer shared by every object, so the next
        // getCollisionBox() call on any object overwrites it.
        return box;
    }

    /**
     * 检查当前帧是否带有事件数据且刚进入该帧
     * 
     * @return 满足条件返回true，否则返回false
     */
    public final boolean isEventFrameStart()
    {
        SpriteSheet frames = getSheet();
        short frameId = state[7];
        short frameIndex = animState[0];
        // Frames take two entries each in frameData. The odd entry is event data, so frame 3 reads
        // animOffsets[id] + 7. This is true only on the first count of a frame whose event entry
        // is nonzero. getSheet() must not return null here.
        boolean hasEvent = frames.frameData[frames.animOffsets[frameId] + ((frameIndex << 1) + 1)] != 0;
        if (animState[1] == 0 && hasEvent)
        {
            return true;
        }
        return false;
    }

    /**
     * 检查另一个对象的位置是否在本对象的碰撞区域内
     * 
     * @param other 要检查碰撞的另一个对象
     * @return 是否发生碰撞
     */
    public boolean overlaps(GameObject other)
    {
        // 获取当前对象的碰撞框
        short[] myBox = this.getHitBox();
        // 检查是否碰撞
        return MathUtil.pointInRect(other.state[8], 
                                  other.state[9], 
                                  myBox[0], myBox[1], myBox[2], myBox[3]);
    }

    /**
     * 按指定方向移动对象
     * 
     * @param direction 移动方向
     * @param amount    移动距离
     * @return 实际移动的距离
     */
    public final int walk(short direction, int amount)
    {
        // 获取当前位置
        short startX = cursorX = state[8];
        // cursorX/cursorY hold the probe point for one chunk and are pulled back to the accepted
        // position after each chunk. stepsLeft is static, so walk() must not run for two objects
        // at once.
        short startY = cursorY = state[9];
        // 初始化剩余移动距离
        stepsLeft = amount;

        // Walks in chunks of at most 4 units, testing only the end point of each chunk. The first
        // blocked chunk ends the walk with none of that chunk applied. Example: walking left 10
        // from x=100 moves 4, 4, 2 to x=90 and returns 10; if the second chunk ends on a solid
        // tile, x stays 96 and it returns 4.
        int moved = 0;

        // 每次最多移动4个单位
        while (stepsLeft > 0)
        {
            int blocked = 0;
            int step;
            if (stepsLeft > 4)
            {
                step = 4;
                stepsLeft -= 4;
            }
            else
            {
                step = stepsLeft;
                stepsLeft = 0;
            }

            // 根据方向更新当前位置
            switch (direction)
            {
                case 0: // LEFT
                    cursorX -= step;
                    break;
                case 1: // RIGHT
                    cursorX += step;
                    break;
                case 2: // UP
                    cursorY -= step;
                    break;
                case 3: // DOWN
                    cursorY += step;
                    break;
                default:
                    break;
            }

            // 检查碰撞
            if (GameState.collisionMap.tileAt(cursorX, cursorY) != 0 && step > 0)
            {
                blocked = step;
            }

            // 如果是主角，检查边界
            if (this == GameState.player)
            {
                // Only the player is also kept inside the camera limits. The step > blocked test
                // stops this from raising blocked again when the tile test already blocked the
                // chunk.
                short[] limits = Camera.getLimits();
                if (!MathUtil.pointInRect(cursorX, cursorY, limits[0], limits[1], limits[2], limits[3]) 
                && step > blocked)
                {
                    blocked = step;
                }
            }

            // 计算实际移动距离
            step -= blocked;
            switch (direction)
            {
                case 0: // LEFT
                    startX -= step;
                    break;
                case 1: // RIGHT
                    startX += step;
                    break;
                case 2: // UP
                    startY -= step;
                    break;
                case 3: // DOWN
                    startY += step;
                    break;
                default:
                    break;
            }

            // 累加总移动距离
            moved += step;
            // 更新当前位置
            cursorX = startX;
            cursorY = startY;

            // 如果碰撞，停止移动
            if (blocked > 0)
            {
                // Zeroing stepsLeft is what ends the loop after a blocked chunk.
                stepsLeft = 0;
            }
        }

        // 保存最终位置
        state[8] = startX;
        state[9] = startY;
        return moved;
    }

    // ========== 存档系统方法 ==========

    /**
     * 保存对象状态到数据输出流
     * 
     * @param dout 数据输出流
     * @throws IOException 当写入失败时抛出
     */
    public final void save(DataOutputStream dout) throws IOException
    {
        // 写入状态数组
        MathUtil.writeShorts(state, dout);
        // 写入连接ID数组
        MathUtil.writeInts(linkedIds, dout);
        // 写入等待状态
        dout.writeBoolean(waiting);
        // 写入等待时间
        dout.writeInt(waitTicks);
        // 写入动作索引
        dout.writeInt(actionIndex);
        // The field order here must match load() exactly. patterns and extraData are not written.
        dout.writeInt(resumePosition);
        dout.writeInt(resumeStep);
        // 写入动作列表
        MathUtil.writeByteArrays(actionLists, dout);
        // 写入额外数据
        dout.writeShort(extra);
    }

    /**
     * 从数据输入流加载对象状态
     * 
     * @param din 数据输入流
     * @throws IOException 当读取失败时抛出
     */
    public final void load(DataInputStream din) throws IOException {
        // 读取状态数组
        state = MathUtil.readShorts(din);
        // 读取连接ID数组
        linkedIds = MathUtil.readInts(din);
        // 读取等待状态
        waiting = din.readBoolean();
        // 读取等待时间
        waitTicks = din.readInt();
        // 读取动作索引
        actionIndex = din.readInt();
        // load() assigns state directly; registerObject(), init() and setDirection() are not run
        // again.
        resumePosition = din.readInt();
        resumeStep = din.readInt();
        // 读取动作列表
        actionLists = MathUtil.readByteArrays(din);
        // 读取额外数据
        extra = din.readShort();
    }

    /**
     * 执行脚本动作，然后按当前模式更新对象
     */
    public final boolean tickActions()
    {
        // 更新模式计数
        modeTicks++;
        // Scripts run only when state[5] >= 0 and scripts are not paused; update() still runs
        // every tick regardless.
        // 如果对象允许执行脚本且脚本未暂停
        if (state[5] >= 0 && !GameState.isScriptPaused())
        {
            // A waiting object with waitTicks of 0 stays waiting until something else clears the
            // flag, as FollowerObject does for its parent.
            if (waiting)
            {
                // 如果有等待时间
                if (waitTicks > 0)
                {
                    waitTicks--;
                    // 如果等待时间到了
                    if (waitTicks <= 0)
                    {
                        waiting = false;
                    }
                }
            }
            else if (actionIndex == -1 && resumePosition == -1)
            {
                // 查找可触发的动作
                int index;
                // actionIndex -1 together with resumePosition -1 means no script is running or
                // suspended. Only then is a new triggered action looked up.
                if ((index = GameState.findTriggeredAction(this)) >= 0)
                {
                    actionIndex = index;
                    // 设置动作脚本
                    GameState.startScript(this, actionLists[index]);
                    // 执行动作
                    GameState.runScript(this);
                    // 如果脚本未结束，记录继续位置并等待
                    if (!GameState.isScriptFinished())
                    {
                        waiting = true;
                        // resumePosition/resumeStep hold the paused script position and step.
                        // resumePosition -1 means there is no resume point.
                        resumePosition = GameState.pausedPosition;
                        resumeStep = GameState.pausedStep;
                    }
                    else
                    {
                        actionIndex = -1;
                        GameState.endScript(this);
                    }
                }
            }
            else
            {
                // 从记录的位置继续执行脚本
                GameState.resumeScript(this, actionLists[actionIndex], resumePosition, resumeStep);
                // The resume point is cleared before the finish check, so a script that finishes
                // leaves both at -1.
                resumePosition = -1;
                resumeStep = -1;
                // 如果脚本未结束，记录继续位置并等待
                if (!GameState.isScriptFinished())
                {
                    waiting = true;
                    resumePosition = GameState.pausedPosition;
                    resumeStep = GameState.pausedStep;
                }
                else
                {
                    actionIndex = -1;
                    GameState.endScript(this);
                }
            }
        }
        // modeTicks has already been incremented, so a setMode() inside update() restarts the
        // count from 0 for the next tick. update() returning true asks that the object be removed.
        return update(state[3]);
    }

    private short cursorX;

    private short cursorY;

    private short modeTicks = 0;

    /**
     * 处理输入，默认不做任何事
     */
    public void handleInput()
    {
    }

    /**
     * 渲染对象
     * 
     * @param graphics 图形上下文
     * @param x        X坐标
     * @param y        Y坐标
     */
    public void render(Graphics graphics, int x, int y)
    {
        // A null sheet throws inside the try; the exception is printed and no frame or animation
        // step happens. currentSheet is cleared afterwards.
        currentSheet = null;
        currentSheet = getSheet();
        try
        {
            // 绘制帧
            currentSheet.draw(graphics, state[7], animState[0], x, y, 
            state[15] != 0);

            // 更新动画
            if (animationEnabled) animate();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        currentSheet = null;
    }
}
