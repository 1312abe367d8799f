/*
 * Swings an animation index back and forth: each update moves position by speed toward the 0 or 90
 * turn point and shows animation position/10. While GameState.items[0][4] is 1, the animation is
 * held at 6 instead. init places the object relative to Archer.instance, which must already exist.
 */
import javax.microedition.lcdui.Graphics;

public final class Oscillator extends GameObject
{
   private boolean rising;
   private int speed;
   public int angleStep;
   public int baseAngle;
   public int frame;
   private int position;

   /**
    * position moves by speed and turns around at or past 0 and 90, so frame normally runs 0..9.
    * While items[0][4] is 1, frame is fixed at 6 and position does not move.
    */
   public final boolean update(short arg)
   {
      if(GameState.items[0][4]==1)
	  {
         this.frame=6;
	  }
      else
	  {
	     if(this.rising)
         {
            this.position+=this.speed;
            if(this.position>=90)
            {
               this.rising=false;
            }
         }
         else
         {
            this.position-=this.speed;
            if(this.position<=0)
            {
               this.rising=true;
            }
         }
	     this.frame=this.position/10;
	  }
	  this.setAnimation((short)this.frame,(short)0);
      return false;
   }

   public final byte groupOf(short state)
   {
      return (byte)state;
   }

   public final short animationFor(short state)
   {
	  return state;
   }

   public final void init()
   {
      // Starting at 0 with rising false, the first update takes position to -speed and then turns
      // it upward.
      this.position=0;
      this.rising=false;		  // 是否上升
      this.speed=this.state[16];
      this.angleStep=this.state[17];
      this.baseAngle=this.state[18];
      this.setAnimation((short)2,(short)0);

      this.setPosition((short)(Archer.instance.state[8]+23), (short)(Archer.instance.state[9]-39));
   }

   public final void draw(Graphics g)
   {
      // World coordinates minus the camera view give the screen position.
      super.render(g,(int)this.state[8]-Camera.getViewX(),(int)this.state[9]-Camera.getViewY());
   }
}
