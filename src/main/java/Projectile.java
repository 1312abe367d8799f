/*
 * Keeps a shared static list of thrown projectiles and advances them each tick. updateAll moves
 * each flying entry along an arc computed from its start point and tests it against six zones
 * around GameState.hoop. The result updates the hoop, Archer.instance and the GameState score,
 * combo, chance, coin and item counters. renderAll draws flagged entries through
 * GameState.spriteSheets and advances their frame timers, which the stuck state in updateAll waits
 * on. Entries flagged 128 are dropped at the start of the next updateAll pass.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Projectile 
{
   /**
    * stepX and stepY are the per-tick velocity from setAngle; age counts flight ticks from its
    * default of 0.
    */
   private int angle, speed, stepX, stepY;
   public short posY;
   public short posX;
   private int age;
   private short startX, startY;
   private short layer;
   private short spriteIndex;
   private short frameIndex;
   /**
    * state 0 is flying and 1 is stuck. In flags, bit 16 marks an entry to draw and bit 128 marks
    * one to remove.
    */
   private short state;
   private short flags;
   private short[] timers=new short[2];
   private boolean animated=true;
   private static Vector registry=new Vector();
   
   private void setFlag(int flag_)
   {
      this.flags |= flag_;
   }
		
   private void clearFlag(int flag_)
   {
      this.flags &= ~flag_;
   }
	
   private boolean hasFlag(int flag_)
   {
      return (this.flags & flag_) != 0;
   }
		
   /**
    * Sets the draw bit 16 along with bits 4 and 8, and clears the removal bit so the entry is
    * drawn and kept.
    */
   public final void setSprite(short spriteIndex_, short frameIndex_)
   {
      this.spriteIndex = spriteIndex_;
      this.frameIndex = frameIndex_;
      this.setFlag(16);
      this.setFlag(4);
      this.setFlag(8);
      this.clearFlag(128);
   }

   /**
    * Puts the entry back in the flying state; age is not reset here.
    */
   public final void setStart(short x, short y, short z)
   {
      this.startX = x;
      this.startY = y;
      this.layer = z;
      this.state=0;
   }

   /**
    * stepY is negated because screen y grows downward, so a positive sine means upward travel.
    */
   public final void setAngle(int angle_, int velocity_)
   {
	  this.angle = angle_;
	  this.speed = velocity_;
	  this.stepX = MathUtil.cosScaled(this.speed, this.angle);
      this.stepY = -MathUtil.sinScaled(this.speed, this.angle);
   }
   
   /**
    * Each call is one tick over the shared registry: flagged entries are removed, flying ones are
    * moved and tested, and stuck ones wait on their timers.
    */
   public static void updateAll()
   {
      Projectile p;
      for(int n=0;n<Projectile.registry.size();n++)
      {
         if((p=(Projectile)Projectile.registry.elementAt(n))!=null)
         {
			if(p.hasFlag(128))
			{
			   // Steps n back so the entry that moves into this place is not skipped.
			   Projectile.registry.removeElementAt(n--);
			}
			else switch(p.state)
			{
			   case 0:
			   {
				  p.age++;
				  p.posY+=GameState.gravity;
                  // Position comes from a closed form in age, not from summing steps. Example:
                  // start 100,200, stepX 3, stepY -8, gravity 1 give 103,192 at age 1 (1*1/2 is 0
                  // in integer math), 106,186 at age 2 and 112,176 at age 4.
                  p.posY=(short)(p.stepY*p.age+GameState.gravity*p.age*p.age/2+p.startY);
			      p.posX=(short)(p.stepX*p.age+p.startX);
				  Achievements hoop=(Achievements)GameState.hoop;
                  // hit zones around the hoop; the index of the zone that was hit picks the reaction
				  short[][] blocks=
				  {
				     {(short)(hoop.state[8]-39),(short)(hoop.state[9]-15),(short)15,(short)15},
				     {(short)(hoop.state[8]-24),(short)(hoop.state[9]-25),(short)11,(short)25},
				     {(short)(hoop.state[8]-13),(short)(hoop.state[9]-25),(short)26,(short)25},
				     {(short)(hoop.state[8]+13),(short)(hoop.state[9]-25),(short)11,(short)25},
				     {(short)(hoop.state[8]+24),(short)(hoop.state[9]-25),(short)30,(short)25},
				     {(short)(hoop.state[8]-39),hoop.state[9],(short)70,(short)25}
				  };
				  // Zones are tested in order and the first match wins; hit stays -1 when none
				  // match, and the switch then does nothing.
				  int hit=-1;
				  for(int i=0;i<blocks.length;i++)
				  {
				     if(MathUtil.hitTest(p.posX,p.posY,blocks[i]))
				     {
				        hit=i;
				        break;
				     }
				  }
				  // Zone 2 is the goal. Every other zone sticks the projectile with frame 1, 2 or
				  // 3, sets the hoop to mode 1 and sets Archer to mode 5.
				  switch(hit)
				  {
				     case 0:
				     {
				        p.state=1;
					    p.frameIndex=1;
				        GameState.hoop.setMode((short)1);
					    GameState.hoop.setAnimation((short)1,(short)0);
					    Archer.instance.setMode((short)5);
						Archer.instance.setAnimation((short)5,(short)0);
				        break;
				     }
					 case 1:
				     {
					    p.state=1;
					    p.frameIndex=2;
				        GameState.hoop.setMode((short)1);
		                GameState.hoop.setAnimation((short)1,(short)0);
                        Archer.instance.setMode((short)5);
		                Archer.instance.setAnimation((short)5,(short)0);
                  	    break;
                     }
                     case 2:
                     {
		                // A goal clears the draw bit and sets 128, so the entry is removed on the
		                // next pass.
		                p.clearFlag(4);
                        p.clearFlag(8);
                        p.clearFlag(16);
                        p.setFlag(128);
                        GameState.hoop.setMode((short)2);
		                GameState.hoop.setAnimation((short)2,(short)0);
                        Archer.instance.setMode((short)4);
						Archer.instance.setAnimation((short)4,(short)0);
                        // Only one fixing item is credited per goal, and the angle item is checked first.
                        if(GameState.items[0][4]==1)
					    {
							GameState.angleItemGoals++;
							// Crediting the angle item also re-evaluates the power item's [0]
							// field when its [5] field is 1: [0] becomes 1 only if [1] lies
							// strictly between 0 and [2].
							if(GameState.items[1][5]==1)
							{
							   if(GameState.items[1][1]>0&&GameState.items[1][1]<GameState.items[1][2])
								  GameState.items[1][0]=1;
								else
								   GameState.items[1][0]=0;
							}
							GameState.items[0][4]=0;
							GameState.items[0][0]=0;
					    }
						else if(GameState.items[1][4]==1)
					    {
							GameState.powerItemGoals++;
							if(GameState.items[0][5]==1)
							{
							   if(GameState.items[0][1]>0&&GameState.items[0][1]<GameState.items[0][2])
								  GameState.items[0][0]=1;
								else
								   GameState.items[0][0]=0;
							}
					        GameState.items[1][4]=0;
						    GameState.items[1][0]=0;
					    }  
                        // score gets the same amount that goalScore and itemScore get together.
                        // With comboCount going 2→3 and one win in total, that is 30+50 = 80.
                        GameState.comboCount++;
                	    GameState.goals++;
				        GameState.goalScore+=GameState.comboCount*10;
				        GameState.itemScore+=(GameState.angleItemGoals+GameState.powerItemGoals)*50;
				        GameState.score+=GameState.comboCount*10+(GameState.angleItemGoals+GameState.powerItemGoals)*50;
			            GameState.stageCoins+=50;
                        GameState.coins+=50;
	                    break;
                     }
					 case 3:
					 {
					    p.state=1;
					    p.frameIndex=1;
					    GameState.hoop.setMode((short)1);
		                GameState.hoop.setAnimation((short)1,(short)0);
					    Archer.instance.setMode((short)5);
		                Archer.instance.setAnimation((short)5,(short)0);
					    break;
				     }
                     case 4:
                     {
						p.state=1;
					    p.frameIndex=2;
						GameState.hoop.setMode((short)1);
		                GameState.hoop.setAnimation((short)1,(short)0);
					    Archer.instance.setMode((short)5);
		                Archer.instance.setAnimation((short)5,(short)0);
                        break;
                     }
                     case 5:
                     {
						p.state=1;
					    p.frameIndex=3;
						GameState.hoop.setMode((short)1);
		                GameState.hoop.setAnimation((short)1,(short)0);
					    Archer.instance.setMode((short)5);
		                Archer.instance.setAnimation((short)5,(short)0);
                        break;
                     }
                  }
                  // The projectile has passed below the Archer's y, so it counts as a miss. Chances
                  // and combo are lost, and all projectiles are removed.
                  if(p.posY>Archer.instance.state[9])
                  {
				     Archer.instance.setMode((short)5);
				     Archer.instance.setAnimation((short)5,(short)0);
				     GameState.chances--;
                     GameState.comboCount=0;	   
					 // Unlike the stuck case below, a miss here keeps angleItemGoals and
					 // powerItemGoals and checks items[k][1] only for being above 0.
					 if(GameState.items[0][4]==1)
					 {
						    GameState.items[0][4]=0;
							if(GameState.items[0][1]>0)
				               GameState.items[0][0]=1;
				            else
				               GameState.items[0][0]=0;
						    if(GameState.items[1][5]==1)
							{
							   if(GameState.items[1][1]>0)
								  GameState.items[1][0]=1;
							   else
								  GameState.items[1][0]=0;
							}
					 }
					 // This is not an else, so both item blocks run if both items are active.
					 if(GameState.items[1][4]==1)
					 {
						   GameState.items[1][4]=0;
						   if(GameState.items[0][5]==1)
				           {
							  if(GameState.items[0][1]>0)
				                 GameState.items[0][0]=1;
							  else
				                 GameState.items[0][0]=0;
							}
							if(GameState.items[1][1]>0)
				               GameState.items[1][0]=1;
				            else
				               GameState.items[1][0]=0;
					 }     
				     if(GameState.isTaskPending((short)4)) 
				        GameState.completeTask(4);
                     // Clearing the registry inside the loop makes size() 0, so the loop ends
                     // after this entry.
                     Projectile.registry.removeAllElements();
                  }
				  break;
			   }
			   case 1:
			   {
				  // timers is advanced by SpriteSheet.advanceFrame in renderAll. A stuck projectile
				  // costs a life once both timers read zero.
				  if(p.timers[0]==0&&p.timers[1]==0)
				  {
                     p.clearFlag(4);
                     p.clearFlag(8);
                     p.clearFlag(16);
                     p.setFlag(128);
				     GameState.chances--;
                     GameState.comboCount=0;	  
					 if(GameState.items[0][4]==1)
					 {
				           GameState.angleItemGoals=0;
					       GameState.items[0][4]=0;
						   if(GameState.items[0][1]>0&&GameState.items[0][1]<GameState.items[0][2])
				              GameState.items[0][0]=1;
				           else
				              GameState.items[0][0]=0;
						   if(GameState.items[1][5]==1)
						   {
							  if(GameState.items[1][5]==1&&GameState.items[1][1]>0&&GameState.items[1][1]<GameState.items[1][2])
								 GameState.items[1][0]=1;
							  else
								 GameState.items[1][0]=0;
							}
					 }
					 if(GameState.items[1][4]==1)
					 {
				           GameState.powerItemGoals=0;
						   GameState.items[1][4]=0;
				           if(GameState.items[0][5]==1)
						   {
							  if(GameState.items[0][1]>0&&GameState.items[0][1]<GameState.items[0][2])
				                 GameState.items[0][0]=1;
							  else
				                 GameState.items[0][0]=0;
						   }
				           if(GameState.items[1][1]>0&&GameState.items[1][1]<GameState.items[1][2])
				              GameState.items[1][0]=1;
				           else
				              GameState.items[1][0]=0;
					 }  
                     // As in the flight miss, clearing the registry ends the loop after this
                     // entry.
                     Projectile.registry.removeAllElements(); 	
                     if(GameState.isTaskPending((short)4)) 
				        GameState.completeTask(4);
				  }  
				  break;
			   }
			}
         }
      }
   }
   
   public static void clearAll()
   {
      Projectile.registry.removeAllElements();
   }

   /**
    * updateAll reads the start point and steps from the first tick, so setStart and setAngle
    * belong before register.
    */
   public static void register(Projectile p)
   {
      Projectile.registry.addElement(p);
   }

   public static void drawLabels()		// 全部
   { 
   	  int i=0;
      Projectile p;
      Enumeration e=Projectile.registry.elements();
      while(e.hasMoreElements())
      {
		 p=(Projectile)e.nextElement();
         // Passes the entry's index in the registry as the first argument, and world coordinates
         // with no camera offset, unlike renderAll.
         Painter.drawSprite((short)i, (byte)2, (short)p.posX, (short)p.posY, (short)p.layer);
         i++;
      }
   }

   public static void renderAll(Graphics g)		// 全部
   {
      Projectile p;
      Enumeration e=Projectile.registry.elements();

      while(e.hasMoreElements())
      {
         p=(Projectile)e.nextElement();
         int x, y;

         x=p.posX-Camera.getViewX();
         y=p.posY-Camera.getViewY();

         if(p.hasFlag(16))		// 图片
         {
            final SpriteSheet ss;

            // A missing sheet skips the entry, which also leaves its timers unchanged.
            if((ss=GameState.spriteSheets[p.spriteIndex])!=null)
            {
                ss.draw(g, (short)p.frameIndex, (short)p.timers[0], x, y, false); 
				if(p.animated)
		        {
				   // animated is never set false in this class, so each drawn entry advances its
				   // timers on every renderAll call; this is what lets a stuck projectile time out
				   // in updateAll.
				   ss.advanceFrame((short)p.frameIndex,p.timers);
		   		}
            }
         }
      }
   }
}
