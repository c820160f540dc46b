/*
 * A flame animation. create arms it at a position with one of four frame sequences, Run advances
 * the frame and lifetime each tick and sets alpha, and draw paints the current bitmap while
 * active.
 */
package com.norrivex.hero.immortal.blade;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Fire
{
	public int frameIndex,duration,elapsed,drawX,drawY,loopMode;
	public int alpha;
	public boolean active;
	public float scale;
	public int[] frames;
	public Bitmap[] bitmaps;
	public static final int[][] frameSets =
	{
		{   0, 1, 3, 0, 4, 2, 3, 1, 4, 3},
		{   5, 6, 7, 8},
		{   9, 10, 11, 12, 9,10, 11, 12},
		{   13, 14, 15, 16, 17, 18}
	};
	public Fire(Bitmap[]imgs)
	{
		bitmaps=imgs;
		active=false;
	}
	public void Run()
	{
		if(!active) return;
		
		// Mode 0 with duration -1 loops forever at the alpha create set. Otherwise mode 0 fades in
		// over 5 frames, flickers, then fades over the last 30. Other modes run until duration
		// with alpha left at 250.
		if(loopMode==0)
		{
			if(duration == -1)
			{
				if(frameIndex>=frames.length-1) frameIndex=-1;
			}else 
				
				if(elapsed >= duration)
			{
				active=false;
			}else
			{
				// With duration 100 at elapsed 80, alpha is 200-(80-70)*5 = 150; mid-life values
				// cycle 155, 205, 255.
				if(elapsed<5)
					alpha=50+elapsed*40;
				else if(elapsed>=duration-30)
					alpha=200-(elapsed-(duration-30))*5;
				else
					alpha=155+(elapsed%3)*50;
					
				if(frameIndex>=frames.length-1)
				{
					// Setting -1 lets the increment below wrap the sequence back to frame 0.
					frameIndex=-1;
				}
			}
		}else
		{
			if(elapsed>=duration)
			{
				active=false;
			}else
			{
				if(frameIndex>=frames.length-1)
				{
					frameIndex=-1;
				}
			}
		}
		frameIndex++;
		elapsed++;
	}
	
	public void create(float x,float y,byte loopMode,int duration,float scale)
	{
		elapsed=0;
		active=true;
		this.loopMode=loopMode;
		// loopMode also picks the frame sequence, so it must be 0 to 3.
		frames=frameSets[loopMode];
		frameIndex=MMain.getRandomInt(frames.length);
		frameIndex=0;
		this.duration=duration;
		drawX=(int)x;
		drawY=(int)y;
		alpha=250;
		this.scale=scale;
	}
	public void destroy()
	{
		bitmaps=null;
	}
	public void draw(Canvas canvas)
	{
		if(!active) return;
		// Any exception while drawing is logged and swallowed.
		try
		{
			if(frameIndex<0||frameIndex>=frames.length-1) return;
		
			Bitmap bmp=bitmaps[frames[frameIndex]];
			MDraw.drawScaleXModeImage(canvas, (int)drawX, (int)drawY, bmp, scale, alpha,0,2,(byte)0);
		}catch(Exception ex){MMain.LOG("FIRE DRAW EXCEP");}
		
	}
	public void move(float dx,float dy)
	{
		drawX+=dx;
		drawY+=dy;
	}
}
