/**
 * Holds one static 240x320 view rectangle and moves it on each update call. setBounds must run
 * first, since it creates the bounds and clip arrays that the other methods write into. setClip
 * sizes the clip, and setCurrent builds the limits that update clamps to. update either steps a
 * pan started by follow or places the view around the focus object. It then clamps the view to
 * limits and moves there at once or by at most maxStep per axis. Camera instances carry per-side
 * edge flags read from their state.
 */
public final class Camera extends GameObject
{
   private static short viewX,viewY,viewWidth,viewHeight;
   private static short[] clip,bounds,limits;
   private static GameObject focus;
   public static Camera current;
   private static int maxStep=10;
   public static int easing=5;
   private static boolean active;
   private static short panTargetX=-1,panTargetY=-1,lastX=-1,lastY=-1,panStep=0;
   private static GameObject pendingFocus;
   private byte[] edges;

   /**
    * The four arguments are not read. The view is reset to the origin at 240x320, clip stays all
    * zero until setClip, and current is cleared.
    */
   public static void setBounds(short left, short top, short right, short bottom)
   {
	  Camera.viewX=0;
	  Camera.viewY=0;
	  Camera.viewWidth=240;
	  Camera.viewHeight=320;
      Camera.bounds=new short[0x4];
      Camera.bounds[0]=Camera.viewX;
      Camera.bounds[1]=Camera.viewY;
      Camera.bounds[2]=(short)(Camera.viewX+Camera.viewWidth);
      Camera.bounds[3]=(short)(Camera.viewY+Camera.viewHeight);
      Camera.clip=new short[0x4];
      Camera.current=null;
   }

   /**
    * Only w and h are used; the clip always starts at 0,0, so it spans 0..w by 0..h.
    */
   public static void setClip(int x_, int y_, int w, int h)
   {
      Camera.clip[0]=0;
      Camera.clip[1]=0;
      Camera.clip[2]=(short)(w+0);
      Camera.clip[3]=(short)(h+0);
   }

   /**
    * Builds limits as left, top, right, bottom, taking each side from c's hit box when its edge
    * flag is 1 and from clip otherwise. A null c uses clip with all flags set. The edges array is
    * ordered left, right, top, bottom.
    */
   public static void setCurrent(Camera c, boolean flag)
   {
      Camera.current=c;
	  short x1,y1,x2,y2;
      final short[] bounds;
      final byte[] edges;
	  if(c==null)
	  {
	     bounds=Camera.clip;
		 edges=new byte[] {1,1,1,1};
	  }
	  else
	  {
	     bounds=Camera.current.getHitBox();
	     edges=Camera.current.edges;
	  }
      if(edges[0]==1&&edges[2]==1&&edges[1]==1&&edges[3]==1)
      {
         x1=bounds[0];
		 y1=bounds[1];
		 x2=bounds[2];
		 y2=bounds[3];
      }
      else
      {
         if(edges[0]==1)
            x1=bounds[0];
         else
            x1=Camera.clip[0];

         if(edges[2]==1)
            y1=bounds[1];
         else
            y1=Camera.clip[1];

         if(edges[1]==1)
            x2=bounds[2];
         else
            x2=Camera.clip[2];

         if(edges[3]==1)
            y2=bounds[3];
         else
            y2=Camera.clip[3];
      }
      final short[] limits;
      Camera.limits=(limits=new short[] {x1,y1,x2,y2});
      if(flag)
      {
       	 Camera.update(true);
      }
   }

   /**
    * Clamps the requested center so the view stays on the map, or centers on any map side smaller
    * than the view, and stores the matching top-left as the pan target. Example: with width 600, x
    * 580 becomes 480 and panTargetX 360; with width 200, panTargetX is -20.
    */
   public static void follow(GameObject o, short x, short y, short arg)
   {
	  int w=GameState.currentMap.getWidth();
	  int h=GameState.currentMap.getHeight();
	  if(w<240)
	     x=(short)(w/2);
	  else if(x-120<0)
		 x=120;
	  else if(x+120>w)
		 x=(short)(w-120);
	  if(h<320)
	     y=(short)(h/2);
	  else if(y-160<0)
	     y=160;
	  else if(y+160>h)
	     y=(short)(h-160);
      Camera.active=true;
      Camera.pendingFocus=o;
      Camera.panTargetX=(short)(x-120);
      Camera.panTargetY=(short)(y-160);
      Camera.lastX=-1;
      Camera.lastY=-1;
      Camera.panStep=arg;
   }

   /**
    * With flag true the view is placed at the computed target at once; with false it moves at most
    * maxStep pixels per axis per call.
    */
   public static void update(boolean flag)
   {
      if(Camera.focus==null)
	  {
	     if(Camera.active)
	     {
		    final int x=(int)Camera.viewX;
			final int y=(int)Camera.viewY;
		    boolean panDone;
	        int x1,y1;
		    // A view unchanged since the previous step means the move was undone, for instance by
		    // the clamp below, so the pan ends instead of repeating.
		    if(x==Camera.lastX&&y==Camera.lastY)
	        {
               panDone=true;
		       x1=x;
		       y1=y;
	        }
	        else if(MathUtil.distance(Camera.panTargetX-x,Camera.panTargetY-y)<Camera.panStep)
            {
			   panDone=true;
		       x1=Camera.panTargetX;
		       y1=Camera.panTargetY;
	        }
            else
            {
			   panDone=false;
		       Camera.lastX=(short)x;
		       Camera.lastY=(short)y;
               final int angle;
	           // The y difference is negated for angleOf and the sine is subtracted, because
	           // screen y grows downward.
	           x1=MathUtil.cosScaled(Camera.panStep,angle=MathUtil.angleOf(Camera.panTargetX-x,-(Camera.panTargetY-y)))+x;
               y1=y-MathUtil.sinScaled(Camera.panStep,angle);
	        }
		    Camera.setView((short)x1,(short)y1);
            if(panDone)
            {
               Camera.pendingFocus.waiting=false;
               Camera.panTargetX=Camera.panTargetY=-1;
               Camera.panStep=0;
			   Camera.pendingFocus=null;
			   Camera.active=false;
	        }
		 }
	  }
      // With no focus these start at the current view, so the clamp below still applies after a
      // pan step.
      int x1=(int)Camera.viewX;
      int y1=(int)Camera.viewY;
      int px=0,py=0;

      if(Camera.focus!=null)
      {
	     px=(int)Camera.focus.state[8];
         py=(int)Camera.focus.state[9];
      }

      // place the focus according to its facing direction
      if(Camera.focus!=null)
         switch(Camera.focus.state[15])
         {
            case 0:
			   // viewWidth/10 is 24, so easing 5 centers the focus. Easing 3 puts it 72 px from
			   // the left edge in case 0 and 168 px in case 1.
			   x1=px-Camera.viewWidth/10*easing;
               y1=py-Camera.viewHeight/2;
               break;
            case 1:
			   x1=px-Camera.viewWidth/10*(10-easing);
			   y1=py-Camera.viewHeight/2;
               break;
            case 2:
               y1=py-Camera.viewHeight/10*easing;
			   x1=px-Camera.viewWidth/2;
               break;
            case 3:
               y1=py-Camera.viewHeight/10*(10-easing);
			   x1=px-Camera.viewWidth/2;
               break;
         }	
		    final short limLeft,limTop;
		    final int limWidth,limHeight;
			limLeft=Camera.limits[0];
			limTop=Camera.limits[1];
			limWidth=Camera.limits[2]-Camera.limits[0];
			limHeight=Camera.limits[3]-Camera.limits[1];
			// A limits span no wider than the view centers the view on it; otherwise the view is
			// pushed back inside. Example: limits 0..200 give x1 = 0+100-120 = -20.
			if(limWidth<=Camera.viewWidth)
			   x1=limLeft+limWidth/2-Camera.viewWidth/2;
	     	else if(x1<limLeft)
		   	   x1=limLeft;
			else if(x1+Camera.viewWidth>limLeft+limWidth)
			   x1=limLeft+limWidth-Camera.viewWidth;
            if(limHeight<=Camera.viewHeight)
			   y1=limTop+limHeight/2-Camera.viewHeight/2;
	     	else if(y1<limTop)
		   	   y1=limTop;
			else if(y1+Camera.viewHeight>limTop+limHeight)
			   y1=limTop+limHeight-Camera.viewHeight;
		
         if(!flag)
		 {
            if(Camera.viewX>x1)
            {
	           Camera.viewX-=maxStep;
	           if(Camera.viewX<x1)
                  Camera.viewX=(short)x1;
            }
            else if(Camera.viewX<x1)
            {
                Camera.viewX+=maxStep;
                if(Camera.viewX>x1)
                   Camera.viewX=(short)x1;
            }
            if(Camera.viewY>y1)
            {
                Camera.viewY-=maxStep;
                if(Camera.viewY<y1)
                    Camera.viewY=(short)y1;
            }
            else if(Camera.viewY<y1)
            {
                Camera.viewY+=maxStep;
                if(Camera.viewY>y1)
                    Camera.viewY=(short)y1;
            }
         }
         else
         {
            Camera.viewX=(short)x1;
            Camera.viewY=(short)y1;
         }
         Camera.bounds[0]=Camera.viewX;
         Camera.bounds[1]=Camera.viewY;
         Camera.bounds[2]=(short)(Camera.viewX+Camera.viewWidth);
         Camera.bounds[3]=(short)(Camera.viewY+Camera.viewHeight);
   }

   public static void setView(short x, short y)
   {
      Camera.viewX=x;
      Camera.viewY=y;
      Camera.bounds[0]=Camera.viewX;
      Camera.bounds[1]=Camera.viewY;
      Camera.bounds[2]=(short)(Camera.viewX+Camera.viewWidth);
      Camera.bounds[3]=(short)(Camera.viewY+Camera.viewHeight);
   }

   public static int getViewX()
   {
      return Camera.viewX;
   }

   public static int getViewY()
   {
      return Camera.viewY;
   }

   public static short[] getBounds()
   {
      return Camera.bounds;
   }

   public static boolean focus(GameObject o, boolean flag)
   {
	  if(o!=Camera.focus)
         Camera.focus=o;
	  if(flag)
      {
		 Camera.update(true);
         return true;
      }	
	  return false;
   }

   public static GameObject getFocus()
   {
	  return Camera.focus;
   }

   public static short[] getLimits()
   {
	  return Camera.limits;
   }

   public final void init()
   {
      this.linkedIds=new int[2];
      this.linkedIds[0]=this.state[19];
      this.linkedIds[1]=this.state[20];
      // Edges are stored left, right, top, bottom from state 17, 18, 15 and 16, the order
      // setCurrent reads them in.
      this.edges=new byte[4];
      this.edges[0]=(byte)this.state[17];
      this.edges[1]=(byte)this.state[18];
      this.edges[2]=(byte)this.state[15];
      this.edges[3]=(byte)this.state[16];
   }

   public final void setAnimation(short animationIndex, short keyframe)
   {

   }

   public final boolean overlaps(GameObject c)
   {
      final short[] bounds=this.getHitBox();
      // Tests whether c's position lies in this camera's hit box, inset by state[21] on the left
      // and right and by state[22] on the top and bottom.
      return MathUtil.pointInRect(c.state[8],c.state[9],bounds[0]+this.state[21],bounds[1]+this.state[22],bounds[2]-this.state[21],bounds[3]-this.state[22]);
   }

   public final boolean update(short arg)
   {
      return false;
   }

   public final short animationFor(short state)
   {
      return -1;
   }

   public final byte groupOf(short state)
   {
      return -1;
   }
}
