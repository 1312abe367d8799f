/**
 * Serves as the hoop: Projectile casts GameState.hoop to this class and sets its mode to 1 when a
 * shot sticks and to 2 on a goal. Once the object is idle, update resets mode and animation to 0.
 * When the argument is 2, it then completes each pending task whose GameState counter has reached
 * its threshold. update always returns false, and the other members return fixed values.
 */
public final class Achievements extends GameObject
{
   public final boolean update(short arg)
   {
      switch(arg)
      {
		 case 1:
		 {
            if(this.isIdle())
            {
               this.setMode((short)0);
               this.setAnimation((short)0,(short)0);
            }
			break;
		 }
         case 2:
         {

            if(this.isIdle())
            {
               this.setMode((short)0);
               this.setAnimation((short)0,(short)0);
               // Every completeTask call is guarded by isTaskPending, so it is made only while
               // that task is still pending.
               if(GameState.isTaskPending((short)0))
		          GameState.completeTask(0);
			   // These use ==, so each one fires only if comboCount equals exactly 5, 10 or 20 at
			   // the moment of this idle update.
			   if(GameState.comboCount==5)
			   {
			      if(GameState.isTaskPending((short)1))
		             GameState.completeTask(1);
			   }
			   if(GameState.comboCount==10)
			   {
			      if(GameState.isTaskPending((short)2))
                     GameState.completeTask(2);
			   }
			   if(GameState.comboCount==20)
               {
                  if(GameState.isTaskPending((short)5))
                     GameState.completeTask(5);
			   }
			   if(GameState.coins>=10000)
               {
                  if(GameState.isTaskPending((short)7))
                     GameState.completeTask(7);
               }
			   if(GameState.mode==2&&GameState.goals>=50)
               {
                  if(GameState.isTaskPending((short)8))
                     GameState.completeTask(8);
               }
			   if(GameState.score>=1500)
               {
                  if(GameState.isTaskPending((short)9))
                     GameState.completeTask(9);
               }
			   if(GameState.angleItemGoals==2)
               {
                  if(GameState.isTaskPending((short)3))
                     GameState.completeTask(3);
               }
			   if(GameState.powerItemGoals==3)
               {
                  if(GameState.isTaskPending((short)6))
                     GameState.completeTask(6);
               }	   
            }	  
         }
      }    
      return false;
   }

   public final byte groupOf(short state)
   {
	  return 0;
   }

   public final short animationFor(short state)
   {
      return state;
   }

   public final void init()
   {
   }
}
