/*
 * Static drawing helpers that render a game's images, text, bars and popups onto an Android
 * Canvas, each call taking the target canvas plus screen coordinates. Images are placed by anchor
 * codes, scaled or rotated through canvas transforms or a Matrix, mirrored, greyed with a
 * zero-saturation ColorMatrix, tinted with LightingColorFilter, or cut from sprite sheets by
 * clipping to one frame and shifting the sheet under the clip. Most methods share the static
 * Paints p, effectPaint and textPaint plus the scratch Matrix m, RectF rect and Path clipPath, so
 * a setting one call leaves on a paint carries into the next call that does not reset it. Text
 * helpers set textPaint's size and then hand off to the core drawString(color, anchor) overloads,
 * which apply font, alignment and colour and add FONT_OFFSET to the baseline. Canvas save and
 * restore bracket most calls; they undo clips and transforms but not paint changes.
 */
package com.norrivex.hero.immortal.blade;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MDraw
{
	/**
	 * Plain paint for unfiltered bitmaps and drawRect; setColor changes its colour, and since
	 * drawBitmap uses the paint's alpha, a translucent colour set here also fades every later
	 * bitmap drawn with p.
	 */
	public static Paint p = new Paint();
	/**
	 * Added to the y of text draws; several wrappers add it and then call a core drawString that
	 * adds it again.
	 */
	public static int FONT_OFFSET;
	
	public static void classLoad(){};
	/**
	 * The canvas argument is not used; only the shared paint p changes.
	 */
	public static void setColor(Canvas g,int color){p.setColor(color);}
	public static PorterDuffXfermode screenMode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
	/**
	 * Shared by most image and rectangle helpers; each sets dither, alpha, filter or xfermode and
	 * usually resets it after drawing, so settings made just before a call to a helper that does
	 * not reset first are picked up by that helper.
	 */
	public static Paint effectPaint = new Paint();
	/**
	 * Shared by all text helpers; size, alignment and typeface stay set between calls, so the size
	 * chosen by one wrapper is what the core drawString overloads use.
	 */
	public static Paint textPaint = new Paint();
	/**
	 * Scratch matrix reused by drawMirrorImage, drawScaleXModeImage and drawDirImage; every other
	 * rotation helper builds its own Matrix.
	 */
	public static Matrix m = new Matrix();
	
	// colour index (into Data.colors) for each package icon
	public static byte[] colorIndices = new byte[]{	
		0,0,1,1,1,
		0,2,0,0,0,
		3,0,2,3,4,
		3,4,4,4,4
	};	
	
	/**
	 * Per-slot alpha state for the three-slot drawBlinkLight overload: slot idx pairs
	 * blinkAlphas[idx] with direction flag blinkUp[idx], so idx must be 0, 1 or 2.
	 */
	public static int[] blinkAlphas = new int[]{50,100,200};
	public static boolean[] blinkUp = new boolean[]{false,false,false,};	
	/**
	 * Only getCharHeight sets this on textPaint, and it is left there until a later call sets
	 * MMain.font.
	 */
	public static Typeface boldTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
	/**
	 * Scratch rectangle refilled by fillRect, drawRoundRect and setClip before each use.
	 */
	public static RectF rect = new RectF();
	
	// image anchors: 0 = center, 2 = right / bottom, anything else = no offset
	// text anchors: 0 = left, 1 = right, 2 = center

	public static void drawMirrorImage(Canvas g, float x, float y, Bitmap image, int alpha, byte horizontalFilp) 
	{
		// Draws with the bottom-right corner at (x, y) and the given alpha, optionally mirrored
		// left to right.
		final int w = image.getWidth();
		final int h = image.getHeight();		

		g.save();
		// Reset first so a filter, xfermode or alpha left on the shared paint by an earlier helper
		// does not apply here.
		effectPaint.reset();
		effectPaint.setDither(true);
		effectPaint.setAlpha(alpha);

		if (horizontalFilp == 0)
		{
			g.drawBitmap(image, x - w, y - h, effectPaint);
		}
		else
		{
			// The mirrored draw flips around x = 0 and then moves to x. The flipped image
			// then covers the range x - w .. x, the same area as the unflipped draw.
			m.reset();
			m.setScale(-1f, 1f);
			m.postTranslate(x, y - h);
			g.drawBitmap(image,m,effectPaint);
		}

		g.restore();
	}

	/**
	 * Draws the bitmap fully desaturated (grey) at full paint alpha, offset by the anchor codes: 0
	 * centres, 2 aligns right or bottom, others use x or y as the top-left.
	 */
	public static void drawSatuImage(Canvas g, float x, float y, Bitmap image, int anchorX, int anchorY)
	{
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
		// The filter must be on effectPaint before drawBitmap; the reset after drawing removes it
		// so later helpers draw in colour.
		effectPaint.setColorFilter(filter);
		
		g.save();		
		effectPaint.setDither(true);		

		// getScaledWidth(g) is the width adjusted for the canvas density, so the offset is
		// measured in canvas units.
		if (anchorX == 0)
			x -= image.getScaledWidth(g) / 2;
		else if (anchorX == 2)
			x -= image.getScaledWidth(g);

		if (anchorY == 0)
			y -= image.getScaledHeight(g) / 2;
		else if (anchorY == 2)
			y -= image.getScaledHeight(g);

		g.drawBitmap(image,x,y, effectPaint);
		effectPaint.reset();
		g.restore();
	}

	/**
	 * Same grey draw as drawSatuImage but at alpha 100 and scaled by scale around (x, y).
	 */
	public static void drawAlphaSatuImage(Canvas g, float x, float y, Bitmap image, float scale, int anchorX, int anchorY)
	{
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
		effectPaint.setColorFilter(filter);
		effectPaint.setAlpha(100);

		g.save();
		// Scaling pivots on (x, y), so offsets taken afterwards in unscaled units still centre on
		// that point: a 100-wide bitmap with anchorX 0 spans x-50..x+50 locally and x-100..x+100
		// on screen at scale 2, still centred on x.
		g.scale(scale, scale, x, y);
		effectPaint.setDither(true);

		if (anchorX == 0)
			x -= image.getScaledWidth(g) / 2;
		else if (anchorX == 2)
			x -= image.getScaledWidth(g);

		if (anchorY == 0)
			y -= image.getScaledHeight(g) / 2;
		else if (anchorY == 2)
			y -= image.getScaledHeight(g);

		g.drawBitmap(image,x,y, effectPaint);
		effectPaint.reset();
		g.restore();
	}

	/**
	 * Fills the rectangle from (x0, y0) of the given size; alpha is applied after setColor because
	 * setColor replaces the paint's alpha with the colour's own.
	 */
	public static void fillRect(Canvas g, int x0, int y0, int width, int height, int color,int alpha)
	{
		g.save();
		effectPaint.setDither(true);
		effectPaint.setColor(color);
		effectPaint.setAlpha(alpha);
		rect.set(x0,y0,x0+width,y0+height);
		g.drawRect(rect,effectPaint);
		g.restore();
		// Canvas restore does not touch the paint, so the reset is what clears the colour and
		// alpha for the next user of effectPaint.
		effectPaint.reset();
	}

	public static void fillRect(Canvas g, float x0, float y0, int width, int height, int color,int alpha)
	{
		g.save();
		effectPaint.setDither(true);
		effectPaint.setColor(color);
		effectPaint.setAlpha(alpha);
		rect.set(x0,y0,x0+width,y0+height);
		g.drawRect(rect,effectPaint);
		g.restore();
		effectPaint.reset();
	}

	/**
	 * Opaque fill: delegates with alpha 255.
	 */
	public static void fillRect(Canvas g, float x0, float y0, int width, int height, int color)
	{
		fillRect(g,x0,y0,width,height,color,255);
	}
	
	/**
	 * With doubleColor, a 50-high black band (alpha 180) at the top and a 50-high white band
	 * (alpha 80) at the bottom show above and below the box, which is inset 5 from the top and
	 * bottom edges; otherwise a black alpha-100 shadow sits behind a box inset 1 at the sides and
	 * 5 vertically.
	 */
	public static void drawInBox(Canvas g,float x,float y,int w,int h, int roundValue, int boxColor,boolean doubleColor)
	{
		if(doubleColor)
		{
			drawRoundRect(g,x,y,w,50,roundValue,Color.BLACK,180);
			drawRoundRect(g,x,y+h-50,w,50,roundValue,Color.WHITE,80);			
			drawRoundRect(g,x,y+5,w,h-10,roundValue,boxColor,255);		
		}
		else
		{		
			drawRoundRect(g,x,y,w,h,roundValue,Color.BLACK,100);
			drawRoundRect(g,x+1,y+5,w-2,h-10,roundValue,boxColor,255);
		}
	}	
	
	/**
	 * Three stacked rounded boxes centred horizontally on x with their top at y: a black frame, a
	 * near-opaque white rim and the coloured body shifted down 7 so the white shows as a top
	 * highlight.
	 */
	public static void drawPopUIBox(Canvas g,float x,float y,int w,int h, int color)
	{		
		int roundValue  = 10;
		drawRoundRect(g,x-(w/2),y,w,h,10,Color.BLACK, 200);
		drawRoundRect(g,x-(w/2)+2,y+2,w-5,h-10,roundValue,Color.WHITE,250);
		drawRoundRect(g,x-(w/2)+3,y+7,w-7,h-10,roundValue,color,250);
	}

	/**
	 * Speech box centred on (x, y) with a dark frame and light body, plus the tail image
	 * globalImg[17] centred on x with its top 3 above the box's bottom edge (int overload, anchorY
	 * 1 means no offset).
	 */
	public static void drawTalkdRect(Canvas g,int x,int y,int width,int height)
	{		
		drawRoundRect(g,x-(width/2),y-(height/2),width,height,10,0xff201002,155);
		drawRoundRect(g,x-(width/2)+2,y-(height/2)+2,width-4,height-5,10,0xffbdb097,180);
		drawImage(g,x, y+(height/2)-3,MCanvas.globalImg[17],0,1); 					
	}	
	
	public static void drawTalkdRect(Canvas g,int x,int y,int width,int height, int step)
	{
		if(step<4)
		{
			// For steps 0 to 3 temp runs 90, 95, 100, 105 and is passed with 100 to
			// MMain.getPercent for both sizes, giving a short pop-in; from step 4 the sizes are
			// used as given and both layers are drawn opaque.
			int temp = (step*5)+90;
			width = MMain.getPercent(width, temp,100);
			height = MMain.getPercent(height, temp,100);
		}
		
		drawRoundRect(g,x-(width/2),y-(height/2),width,height,10,0xff201002,255);
		drawRoundRect(g,x-(width/2)+2,y-(height/2)+2,width-4,height-5,10,0xffbdb097,255);
		drawImage(g,x, y+(height/2)-3,MCanvas.globalImg[17],0,1); 					
	}		

	/**
	 * arc is the diameter of a circle centred on (x0, y0); useCenter true makes a filled wedge
	 * from startAngle sweeping arcAngle degrees. arc/2 is integer division, so an odd diameter
	 * loses one unit.
	 */
	public static void drawArc(Canvas g, float x0, float y0, int arc,int startAngle, int arcAngle, int color)
	{
		Paint paint = new Paint();
		paint.setColor(color);
		float left = x0  - (arc/2) ;
		float right= x0   + (arc/2);
		float top = y0- (arc/2);
		float bottom= y0+ (arc/2);
		g.drawArc(new RectF(left, top, right, bottom),startAngle, arcAngle,true,paint);
	}
	
	/**
	 * Rotates the bitmap about its own centre, then moves it so that centre sits at (x0, y0),
	 * drawing with screen blending.
	 */
	public static void drawScreenRotate(Canvas g, Bitmap image,float x0,float y0,float degree,int alpha)
	{
		g.save();
		Matrix m = new Matrix();		
		final float w = image.getWidth();
		final float h = image.getHeight();	
		m.setRotate(degree,w/2,h/2);
		m.postTranslate(x0-w/2, y0-h/2);
		effectPaint.setAlpha(alpha);
		// effectPaint is not reset here, so the alpha and screen mode stay on it until a later
		// helper resets it.
		effectPaint.setXfermode(screenMode);
		g.drawBitmap(image, m, effectPaint);
		g.restore();
	}
	
	/**
	 * Rotates about the bitmap's bottom-right corner and places that corner at (x0, y0), so the
	 * image swings around that point.
	 */
	public static void drawRotate2(Canvas g, Bitmap image,float x0,float y0,float degree,int alpha)
	{
		g.save();
		Matrix m = new Matrix();		
		float w = image.getWidth();
		float h = image.getHeight();	
		m.setRotate(degree,w,h);
		m.postTranslate(x0-w, y0-h);
		effectPaint.setAlpha(alpha);
		g.drawBitmap(image, m, effectPaint);
		g.restore();
	}
	
	/**
	 * Animated light: each call steps the slot's alpha up or down, then draws the bitmap rotated
	 * by rotateValue about its centre, scaled, and centred on (x0, y0).
	 */
	public static void drawBlinkLight(Canvas g, Bitmap light, float x0, float y0,int idx,float lightScale, int rotateValue)
	{
		g.save();
		Matrix m = new Matrix();		
		
		final float w = light.getWidth();
		final float h = light.getHeight();		
		
		if(blinkUp[idx])
		{
			// Slot 0 rises by 3 and turns down once above 247; it falls by 3 and turns up once
			// below 13. Slot 2 rises by 9 and falls by 7, so the three slots pulse at different
			// rates.
			blinkAlphas[idx] += 3+idx*3; 
			if(blinkAlphas[idx] > 250-(3+idx*3)) 
				blinkUp[idx] = false;
		}
		else
		{
			blinkAlphas[idx] -= 3+idx*2; 
			if (blinkAlphas[idx] < 10+(3+idx*2)) 
				blinkUp[idx] = true;
		}		
		
		m.setRotate(rotateValue,w/2,h/2);
		
		// Order matters: rotating first about the unscaled centre and scaling second keeps the
		// centre at (w*lightScale/2, h*lightScale/2), which the translation then moves onto (x0,
		// y0).
		m.postScale(lightScale , lightScale );
		m.postTranslate(x0-(w*lightScale/2), y0-(h*lightScale/2));
		
		effectPaint.setAlpha(blinkAlphas[idx]);
		g.drawBitmap(light, m, effectPaint);		
		g.restore();
		
		effectPaint.reset();		
	}	

	/**
	 * Same placement as the animated overload but with a fixed alpha and no shared blink state.
	 */
	public static void drawBlinkLight(Canvas g, Bitmap light, float x0, float y0, float lightScale, int rotateValue, int alpha)
	{
		g.save();
		Matrix m = new Matrix();

		final float w = light.getWidth();
		final float h = light.getHeight();

		m.setRotate(rotateValue,w/2,h/2);
		m.postScale(lightScale , lightScale );
		m.postTranslate(x0-(w*lightScale/2), y0-(h*lightScale/2));

		effectPaint.setAlpha(alpha);
		g.drawBitmap(light, m, effectPaint);
		g.restore();

		effectPaint.reset();
	}
	
	public static void drawDate(Canvas g, long now, float x, float y, int fontSize,String fm,int fontColor)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(fm,Locale.KOREA);
		sdf.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
		
        // now minus 32400 is given to Date as a millisecond value and formatted with the pattern
        // fm in the Seoul time zone and Korean locale, then drawn left-aligned.
        String dateText = sdf.format(new Date((now - 9*60*60)));
		MDraw.drawString(g, x, y, dateText, fontSize, fontColor, 0);
	}
	
	/**
	 * Two-layer text: a black copy at the given point and the coloured copy one pixel up and left,
	 * both using this font size.
	 */
	public static void drawDoubleString(Canvas g,float x, float y, String msg, int fontsize,int color,int anchor)
	{
		if(msg == null) return;
		textPaint.setTextSize(fontsize);		
		drawString(g,x,y+FONT_OFFSET,msg,0xff000000,anchor);
		drawString(g,x-1,y+FONT_OFFSET-1,msg,color,anchor);
	}
	
	/**
	 * Dark grey copy 2 pixels down-right as a drop shadow, coloured copy on top at the given
	 * point.
	 */
	public static void drawShadowString(Canvas g,float x, float y, String msg, int fontsize,int color,int anchor)
	{
		if(msg == null) return;		
		textPaint.setTextSize(fontsize);		
		drawString(g,x+2,y+FONT_OFFSET+2,msg,0xff393939,anchor);		
		drawString(g,x,y+FONT_OFFSET,msg,color,anchor);		
	}	
	
	/**
	 * Three layers offset by 4, 2 and 0 pixels: black, white, then the colour, for an outlined
	 * look.
	 */
	public static void drawColorString(Canvas g,float x, float y, String msg, int fontsize,int color,int anchor)
	{
		if(msg == null) return;
		textPaint.setTextSize(fontsize);		
		drawString(g,x+4,y+FONT_OFFSET+4,msg,0xff000000,anchor);
		drawString(g,x+2,y+FONT_OFFSET+2,msg,0xffffffff,anchor);	
		drawString(g,x,y+FONT_OFFSET,msg,color,anchor);
	}	
	
	/**
	 * Draws one line with a chosen alpha at baseline y, without FONT_OFFSET and with whatever
	 * typeface textPaint already holds.
	 */
	public static void drawAlphaString(Canvas g,float x, float y, String msg, int color,int fontsize,int alpha,int anchor)
	{
		if(msg == null) return;		
		g.save();
		textPaint.setTextSize(fontsize);
		
		// An anchor other than 0, 1 or 2 leaves the alignment from the previous text call.
		switch (anchor) {
		case 0:
			textPaint.setTextAlign(Paint.Align.LEFT);
			break;
		case 1:
			textPaint.setTextAlign(Paint.Align.RIGHT);
			break;
		case 2:
			textPaint.setTextAlign(Paint.Align.CENTER);
			break;
		}			
				
		// Colour first, then alpha, because setColor overwrites the alpha with the colour's own.
		textPaint.setColor(color);
		textPaint.setAlpha(alpha);
		if(msg!= null)
			g.drawText(msg,x,y,textPaint);		
		g.restore();
	}	
	
	/**
	 * Always centred on x at baseline y with the given colour and alpha.
	 */
	public static void drawAlphaString2(Canvas g,float x, float y, String msg, int color,int strokeColor,int fontsize,int alpha)
	{
		if(msg == null) return;		
		g.save();
		textPaint.setTextSize(fontsize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(color);
		textPaint.setAlpha(alpha);
		if(msg!= null)
			g.drawText(msg,x,y,textPaint);		
		g.restore();
	}

	/**
	 * Full popup: dims the screen, draws a framed box of w by h centred on the screen, a title, a
	 * label at the box's left edge, the picture img at the centre, four numbered captions at the
	 * corners around it and a button with its caption.
	 */
	public static void drawAutoPassPop(Canvas g,int w,int h,Bitmap img)
	{
		fillRect(g,0,0,MMain.scrWW,MMain.scrH,Color.BLACK,150);

		float midx = MCanvas.midX;
		float midy = MCanvas.midY;

		drawOutBox(g,midx,midy-h/2,w,h, 0xffc5af90);

		float ballImgSc = 1.0f;
		drawScaleImage(g,midx,midy-290,MCanvas.globalImg[29],ballImgSc,0,0);

		drawString(g,midx,midy-270,MCanvas.strMenuName[68],38,0xff3b2715,2);

		float arrowX = midx-w/2;

		ballImgSc = 1.5f;
		Bitmap arrowImg = MCanvas.globalImg[37];
		drawScaleImage(g,arrowX,midy-260,arrowImg,ballImgSc,0,0);
		drawString(g,arrowX,midy-240,"50%",40,Data.colors[1],2);

		ballImgSc = 1.0f;
		drawScaleImage(g,midx,midy,img,ballImgSc,0,0);

		float leftX = midx-140;
		float rightX = midx+140;
		float topY = midy-20;
		float bottomY = midy+180;

		drawLineStringCenter(g,MCanvas.strGameHelp[15],midx+2,midy-210, 20,0xff3b2715);
		// Each caption is drawn once in black one pixel down-right and then in white on top,
		// giving a shadow.
		drawLineStringCenter(g,"1. "+MCanvas.strMenuName[64],leftX+1,topY+1, 20,Color.BLACK);
		drawLineStringCenter(g,"2. "+MCanvas.strMenuName[81],rightX+1,topY+1, 20,Color.BLACK);
		drawLineStringCenter(g,"3. "+MCanvas.strMenuName[66],rightX+1,bottomY+1,20,Color.BLACK);
		drawLineStringCenter(g,"4. "+MCanvas.strMenuName[67],leftX+1,bottomY+1,20,Color.BLACK);

		drawLineStringCenter(g,"1. "+MCanvas.strMenuName[64],leftX,topY, 20,Color.WHITE);
		drawLineStringCenter(g,"2. "+MCanvas.strMenuName[81],rightX,topY, 20,Color.WHITE);
		drawLineStringCenter(g,"3. "+MCanvas.strMenuName[66],rightX,bottomY,20,Color.WHITE);
		drawLineStringCenter(g,"4. "+MCanvas.strMenuName[67],leftX,bottomY,20,Color.WHITE);

		ballImgSc = 1.2f;
		drawScaleImage(g,midx,midy+250,MCanvas.imgButton[4],ballImgSc,0,0);

		drawShadowString(g,midx,midy+250+20, Data.texts[27], 36, Color.WHITE, 2);

		MDraw.fillRect(g,midx-60,midy+220,120,1,0xff583c23,250);
		drawString(g,midx,midy+230,Data.texts[6],24,Color.BLACK,2);
	}

	/**
	 * Popup on an almost opaque black backdrop: a 5-pixel white border, an orange body whose lower
	 * half is darkened by a black alpha-25 layer, a rotating glow behind the reward picture, and
	 * coin, button and bonus-point labels around it.
	 */
	public static void drawGoldPassPop(Canvas g,int w,int h,String msg,Bitmap img)
	{
		fillRect(g,0,0,MMain.scrWW,MMain.scrH,0xff000000,250);

		float midx = MCanvas.midX;
		float midy = MCanvas.midY;

		int halfH = h/2;
		float top = midy-halfH;
		float left = midx-w/2;
		fillRect(g,left-5,top-5,w+10,h+10,0xffffffff,250);
		fillRect(g,left,top,w,h,0xfffc9b01,255);

		fillRect(g,left,top+halfH,w,halfH,0xff000000,25);

		// stateCount*2 degrees turns the glow a little each frame while stateCount advances.
		drawRotate(g,midx,midy+20,MCanvas.stateCount*2,1.2f,250,MCanvas.globalImg[11],false);

		float ballImgSc = 1.0f;
		drawScaleImage(g,midx,midy-260,MCanvas.globalImg[29],ballImgSc,0,0);

		drawShadowString(g,midx,top+40, msg, 36, Data.colors[1], 2);

		String msg1 = MCanvas.strGameHelp[16];
		float helpY = midy-150;
		drawLineStringCenter(g,msg1,midx+2,helpY+2, 25,Color.BLACK);
		drawLineStringCenter(g,MCanvas.strGameHelp[16],midx,helpY, 25,Color.WHITE);

		float imgY = midy+30;
		ballImgSc = 1.2f;
		drawScaleImage(g,midx,imgY,img,ballImgSc,0,0);

		ballImgSc = 1.4f;

		float coinX = midx-260;
		drawScaleImage(g, coinX, midy-30, MCanvas.globalImg[20], ballImgSc, 0, 0);
		drawShadowString(g,coinX,midy-40,"X 10",38,Color.WHITE, 2);
		drawShadowString(g,coinX,midy,MCanvas.strMenuPopInfo[45],36,Color.WHITE, 2);

		drawScaleImage(g,midx,midy+250,MCanvas.imgButton[4],1.2f,0,0);
		drawShadowString(g,midx,midy+260,Data.texts[28],36,Color.WHITE, 2);

		float mileX = midx+360;
		ballImgSc = 0.7f;
		drawRotate(g,mileX,midy-20,MCanvas.stateCount*2,ballImgSc,150,MCanvas.globalImg[11],false);
		drawScaleImage(g,mileX,midy,MCanvas.globalImg[30],0.6f,0,2);
		drawShadowString(g,mileX,imgY,"+"+MMain.getMileagePoint(28),23,0xffc59e15, 2);
	}

	/**
	 * 600 by 180 white panel centred on screen with a dark icon square on the left, a dark text
	 * area on the right and a grey 5-pixel frame.
	 */
	public static void drawFirstItemPop(Canvas g,int type,String msg)
	{
		fillRect(g,0,0,MMain.scrWW,MMain.scrH,Color.BLACK,150);

		float x = MCanvas.midX - 300;
		float y = MCanvas.midY - 90;
		fillRect(g,x,y,600,180,Color.WHITE,250);
		float innerY = 20 + y;
		fillRect(g,x+20,innerY,140,140,Color.BLACK,250);
		fillRect(g,x+180,innerY,400,140,Color.BLACK,200);
		drawStrokeRect(g,x,y,600,180,5,0xff737373,250);

		// type 0, 1 or 2 picks the item icon; any other type draws no icon.
		if(type == 0)
			drawScaleImage(g,x+90,y+90,MCanvas.imgItem[16],1.2f,0,0);
		else if(type == 1)
			drawScaleImage(g,x+90,y+90,MCanvas.imgItem[22],1.1f,0,0);
		else if(type == 2)
			drawScaleImage(g,x+90,y+90,MCanvas.imgItem[4],1.1f,0,0);

		drawLineString(g,x+200,y+80,msg,21,0xffdcdcdc,"\n",0);
		drawScaleImage(g,x+600,y,MCanvas.globalImg[9],1.2f,2,2);
		drawScaleImage(g,x+90,y,MCanvas.globalImg[8],1.6f,0,0);
	}

	/**
	 * Describes a box: header image, title, a two-column grid of pack icons with their text lines,
	 * and a bonus panel for certain boxes.
	 */
	public static void drawBoxDec(Canvas g,int boxIdx,String[] lines,float x,float y,boolean showPrice)
	{
		drawImage(g,x,y,MCanvas.globalImg[13],0,1);
		if(boxIdx > 14)
		{
			drawShadowString(g,x,y+35,MCanvas.strPackName[boxIdx-3],26,Color.WHITE,2);
		}
		else
		{
			// boxIdx-3 is used as an array index, so this title lookup needs boxIdx of at least 3.
			String title = MCanvas.strPackName[boxIdx-3]+" "+MCanvas.strPackName[19];
			drawShadowString(g,x,y+35,(boxIdx >= 3 && showPrice) ? title+" ("+Data.texts[boxIdx+4-3]+")" : title,26,Color.WHITE,2);
		}

		boolean bonusBox = boxIdx == 3 || boxIdx == 6 || boxIdx == 9 || boxIdx == 12;
		int len = lines.length;
		// Without a bonus panel and with at most two lines, the grid is pushed 50 lower so the
		// single row sits nearer the middle.
		int decY = (!bonusBox && len <= 2) ? 50 : 0;
		for(int i = 0; i < len; i++)
		{
			// Entries alternate between two columns, x-230 and x+30, and each pair starts a row 90
			// lower: entry 3 goes to x+30 at y+190 plus decY.
			float tempX = x - 230 + i%2*260;
			float tempY = decY + y + 100 + i/2*90;
			int packIdx = 0;
			// Entry 0 always shows pack 0; later entries look up their pack through getPackageData
			// with the box and entry-1.
			if(i > 0)
				packIdx = MCanvas.getPackageData((byte)(boxIdx-3),(byte)0,(byte)(i-1));

			drawPack(g,packIdx,tempX,tempY-30,1.0f);
			float textX = tempX+50;
			drawLineString(g,textX,tempY,lines[i],23,Color.BLACK,"\n",0);
			// Black copy first, then the coloured copy one pixel up-left; colorIndices has 20
			// entries, so packIdx must be 0 to 19.
			drawLineString(g,textX-1,tempY-1,lines[i],23,Data.colors[colorIndices[packIdx]],"\n",0);
		}

		if(bonusBox)
		{
			drawRoundRect(g,x-150,y+160,300,60,10,Color.BLACK,100);
			drawShadowString(g,x,y+170,"BONUS",23,Data.colors[1],2);
			// Bonus boxes are 3, 6, 9 and 12, so boxIdx/3 reads Data.F1 at 1 to 4.
			drawShadowString(g,x,y+210,MCanvas.strPack[22]+" + "+Data.F1[boxIdx/3]+"%",20,0xff2bfd01,2);
		}
	}

	//줄바꿈
	public static void drawLineString(Canvas g,String msg,float x0,float y0,int fontsize,int color)
	{
		if(msg == null) return;
		g.save();

		textPaint.setTypeface(MMain.font);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(fontsize);
		textPaint.setColor(color);
		textPaint.setTextAlign(Paint.Align.LEFT);

		String strArr[] = msg.split("\n");

		// Line height is ascent plus descent with 10% extra spacing; with a 20-pixel font height
		// lines sit 22 apart, and y0 is the first line's baseline.
		float fontH = -textPaint.ascent()+ textPaint.descent();
		float decSpace = fontH + (fontH * 0.1f);

		for(int i = 0; i < strArr.length; i++)
			g.drawText(strArr[i], x0, y0+(decSpace*i), textPaint);

		g.restore();
	}

	/**
	 * Splits msg on Separator and draws the lines as a block centred vertically on y0, each
	 * aligned by anchor on x0.
	 */
	public static void drawLineString(Canvas g,float x0,float y0,String msg,int fontsize,int color,String Separator,int anchor)
	{
		if(msg == null) return;
		g.save();
		textPaint.setTypeface(MMain.font);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(fontsize);
		textPaint.setColor(color);

		// String.split treats Separator as a regular expression, so characters such as '.' or '|'
		// must be escaped by the caller.
		String strArr[] = msg.split(Separator);

		int gap = fontsize/4 + fontsize;
		// Spacing is fontsize + fontsize/4. For fontsize 20 and three lines: gap 25, defYPo = y0 +
		// 10 - 2*12 = y0 - 14, so baselines fall at y0-14, y0+11 and y0+36 before FONT_OFFSET.
		int defYPo = (int) y0 + fontsize/2 - (strArr.length-1) * (gap/2);
		for(int i = 0; i < strArr.length; i++)
			drawString(g,(int)x0,FONT_OFFSET+defYPo+gap*i,strArr[i],color,anchor);

		g.restore();
	}

	/**
	 * Centres each newline-separated line on x0 and centres the block vertically on y0 with
	 * spacing fontsize + fontsize/6 (21 for fontsize 18). A null msg draws nothing.
	 */
	public static void drawLineStringCenter(Canvas g,String msg,float x0,float y0,int fontsize,int color)
	{
		g.save();
		textPaint.setTypeface(MMain.font);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(fontsize);
		textPaint.setColor(color);

		if(msg != null)
		{
			String strArr[] = msg.split("\n");
			if(strArr.length > 0)
			{
				int gap = fontsize/6 + fontsize;
				int defYPo = (int) y0 + fontsize/2 - (strArr.length-1) * (gap/2);
				// The title check needs a non-empty first line; an empty first line takes the
				// plain branch.
				if(strArr[0] != null && strArr[0].length() > 0)
				{
					// a first line starting with '[' is drawn as a highlighted title
					boolean title = strArr[0].charAt(0) == '[';
					for(int i = 0; i < strArr.length; i++)
					{
						if(i == 0 && title)
							drawString(g,(int)x0,FONT_OFFSET+defYPo+gap*i,strArr[i],0xff2ca810,2);
						else
							drawString(g,(int)x0,gap*i+(FONT_OFFSET+defYPo),strArr[i],color,2);
					}
				}
				else
				{
					for(int i = 0; i < strArr.length; i++)
						drawString(g,(int)x0,gap*i+(FONT_OFFSET+defYPo),strArr[i],color,2);
				}
			}
		}
		g.restore();
	}

	/**
	 * Shows one 45 by 45 cell of a horizontal icon strip, centred near (orgX, orgY).
	 */
	public static void drawStatIcon(Canvas g,  Bitmap image,int idx,float orgX,float orgY)
	{
		g.save();

		float x = orgX-22;
		float y = orgY-22;

		int clipW = 45;
		int clipH = 45;

		setClip(g,x,y,clipW,clipH);
		// Shifting the strip left by idx cells puts cell idx under the clip set just before.
		drawImage(g, x-(idx * clipW), y, image, 1, 1);
		g.restore();
	}

	/**
	 * ArcW is used as both corner radii.
	 */
	public static void drawRoundRect(Canvas g, float x,float y, int w,int h, int ArcW, int color,int alpha)
	{
		g.save();
		effectPaint.setDither(true);
		effectPaint.setColor(color);
		effectPaint.setAlpha(alpha);

		rect.set(x,y,x+w,y+h);
		g.drawRoundRect(rect,ArcW,ArcW,effectPaint);

		g.restore();
		effectPaint.reset();
	}

	/**
	 * Draws characters one by one, coloured by markers: '(' switches to color1 and ')' back to the
	 * default; markers take no space. Only indexes below num are drawn, so raising num each frame
	 * reveals the text gradually.
	 */
	public static void drawColorChar(Canvas g, char[] msg, float x, float y, int fontsize, int defalutColor,int color1, int num)
	{
		try {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(defalutColor);
			paint.setTextSize(fontsize);
			paint.setTypeface(MMain.font);

			float[] char_width = null;
			int line = 0;
			int len2 = 0;

			if (msg != null)
			{
				char_width = new float[msg.length];
				paint.getTextWidths(msg, 0, msg.length, char_width);

				for (int i = 0; i < msg.length; i++)
				{
					if (msg[i] == '(')
					{
						paint.setColor(color1);
					}
					else if (msg[i] == ')')
					{
						paint.setColor(defalutColor);
					}
					else if (msg[i] == '\n')
					{
						// A newline moves down fontsize + fontsize/3 + 5 (37 for fontsize 24) and
						// returns to the line start.
						line += fontsize + (fontsize/3)+5;
						len2 = 0;
					}
					else if (i < num)
					{
						g.drawText("" + msg[i], x + len2, y + line, paint);
						// Each character advances by its width plus a twelfth of it, truncated to
						// an int at every step.
						len2 = (int) (len2 + (char_width[i] + char_width[i]/12f));
					}
				}
			}
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
			if (msg == null)
			{
				System.out.println("drawChar null");
			}
		}
	}

	/**
	 * Marker-coloured text: '!' switches to color1, '(' to color2 and ')' back to the default,
	 * with every drawn character at the given alpha.
	 */
	public static void drawColorChar(Canvas g, char[] msg, float x, float y, int fontsize, int defalutColor,int color1, int color2, int alpha, boolean multiLine)
	{
		try {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(defalutColor);
			paint.setTextSize(fontsize);
			paint.setTypeface(MMain.font);

			if (msg != null)
			{
				float[] char_width = new float[msg.length];
				paint.getTextWidths(msg, 0, msg.length, char_width);

				int lineCount = 0;
				int line = 0;
				int len2 = 0;

				for (int i = 0; i < msg.length; i++)
				{
					if (msg[i] == '!')
					{
						paint.setColor(color1);
					}
					else if (msg[i] == '(')
					{
						paint.setColor(color2);
					}
					else if (msg[i] == ')')
					{
						paint.setColor(defalutColor);
					}
					else if (msg[i] == '\n')
					{
						// With multiLine false a newline is skipped and the text continues on the
						// same line; otherwise the first break moves down fontsize+10 and later
						// ones fontsize+5.
						if (multiLine)
						{
							line += (lineCount == 0) ? fontsize + 10 : fontsize + 5;
							lineCount++;
							len2 = 0;
						}
					}
					else
					{
						// Alpha is set before every draw because a marker's setColor replaces the
						// paint's alpha.
						paint.setAlpha(alpha);
						g.drawText("" + msg[i], x + len2, y + line, paint);
						len2 = (int) (len2 + char_width[i]);
					}
				}
			}
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
			if (msg == null)
			{
				System.out.println("drawChar null");
			}
		}
	}

	/**
	 * Single-line marker text centred on x, with the same markers as the multi-line overload.
	 */
	public static void drawColorCharCenter(Canvas g, char[] msg, float x, float y, int fontsize, int defalutColor,int color1, int color2)
	{
		try {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(defalutColor);
			paint.setTextSize(fontsize);
			paint.setTypeface(MMain.font);

			if (msg != null)
			{
				int len = msg.length;
				float[] char_width = new float[len];
				paint.getTextWidths(msg, 0, msg.length, char_width);

				// The total width sums every character, markers included, although markers are not
				// drawn, so text with markers starts further left than its drawn width alone
				// needs.
				float totalW = 0;
				for (int i = 0; i < len; i++)
					totalW += char_width[i];

				float startX = x - totalW / 2;
				int len2 = 0;
				for (int i = 0; i < msg.length; i++)
				{
					if (msg[i] == '!')
					{
						paint.setColor(color1);
					}
					else if (msg[i] == '(')
					{
						paint.setColor(color2);
					}
					else if (msg[i] == ')')
					{
						paint.setColor(defalutColor);
					}
					else
					{
						g.drawText("" + msg[i], startX + len2, y, paint);
						len2 = (int) (len2 + char_width[i]);
					}
				}
			}
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
			if (msg == null)
			{
				System.out.println("drawChar null");
			}
		}
	}

	public static void drawColorLineStringCenter(Canvas g,String msg,float x0,float y0,int mainTextFontsize,int decTextfontsize,int mainCol,int decCol)
	{
		if(msg == null) return;

		g.save();
		textPaint.setTypeface(MMain.font);
		textPaint.setAntiAlias(true);
		String strArr[] = msg.split("\n");

		int gap = mainTextFontsize/3 + mainTextFontsize;
		int defYPo = (int) y0 + mainTextFontsize/2 - (strArr.length-1) * (gap/2);
		for(int i = 0; i < strArr.length; i++)
		{
			if(i == 0)
			{
				textPaint.setTextSize(mainTextFontsize);
				drawString(g,(int)x0,FONT_OFFSET+defYPo+gap*i, strArr[i], mainCol, 2);
			}
			else if(i == 1)
			{
				textPaint.setTextSize(decTextfontsize);
				drawString(g,(int)x0,FONT_OFFSET+defYPo+gap*i, strArr[i], decCol, 2);
			}
			else
			{
				textPaint.setTextSize(decTextfontsize);
				drawString(g,(int)x0,FONT_OFFSET+defYPo+gap*i, strArr[i], Data.colors[1], 2);
			}
		}
		g.restore();
	}
	
	/**
	 * Uses p with its default fill style; right and bottom are x0+width-1 and y0+height-1.
	 */
	public static void drawRect(Canvas g, float x0, float y0, int width, int height,int color)
	{
		setColor(g,color);
		g.drawRect(new RectF(x0,y0,x0+width-1,y0+height-1),p);
	}

	/**
	 * Draws with the top-left at (x, y) using p; null or recycled bitmaps are skipped.
	 */
	public static void drawImage(Canvas g,float x, float y, Bitmap image)
	{
		if (image != null && !image.isRecycled())
		{
			g.drawBitmap(image,x,y,p);
		}
	}

	public static void drawImage(Canvas g,float x, float y, Bitmap image,int alpha)
	{
		// effectPaint is reset before use here, so earlier settings do not leak into this draw.
		effectPaint.reset();
		effectPaint.setDither(true);
		effectPaint.setAlpha(alpha);

		if (image != null && !image.isRecycled())
			g.drawBitmap(image,x,y,effectPaint);
	}	

	/**
	 * Float overload of anchored drawing: 0 centres, 2 aligns right or bottom, 1 keeps the
	 * coordinate as the top-left edge.
	 */
	public static void drawImage(Canvas g,float x, float y, Bitmap image, int anchorX,int anchorY)
	{
		if (image != null && !image.isRecycled())
		{
			if (anchorX == 0)
				x -= image.getWidth() / 2f;
			else if (anchorX == 2)
				x -= image.getWidth();
			else if (anchorX != 1)
				x = 0;

			if (anchorY == 0)
				y -= image.getHeight() / 2f;
			else if (anchorY == 2)
				y -= image.getHeight();
			else if (anchorY != 1)
				y = 0;

			g.drawBitmap(image, x, y, p);
		}
	}

	/**
	 * Int overload: 0 centres and 2 aligns right or bottom using integer halves; any other value
	 * keeps the coordinate. Exceptions from drawing are caught and printed.
	 */
	public static void drawImage(Canvas g,int x, int y, Bitmap image, int anchorX,int anchorY)
	{
		try
		{
			if (image != null && !image.isRecycled())
			{
				if (anchorX == 0)
					x = x - (image.getWidth() / 2);
				else if (anchorX == 2)
					x = x-image.getWidth();

				if (anchorY == 0)
					y = y - (image.getHeight() / 2);
				else if (anchorY == 2)
					y = y - image.getHeight();

				g.drawBitmap(image, x, y, p);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the size on the shared textPaint, then draws; FONT_OFFSET is added here and again
	 * inside the core overload, so the baseline lands at y + 2*FONT_OFFSET.
	 */
	public static void drawString(Canvas g,float x, float y, String msg, int fontsize,int color,int anchor)
	{
		if(msg == null) return;
		textPaint.setTextSize(fontsize);
		drawString(g,x,y+FONT_OFFSET,msg,color,anchor);
	}

	public static void drawString(Canvas g,int x, int y, String msg, int fontsize,int color,int anchor)
	{
		if(msg == null) return;
		textPaint.setTextSize(fontsize);
		drawString(g,x,y+FONT_OFFSET,msg,color,anchor);
	}

	/**
	 * Black text at the size textPaint already holds.
	 */
	public static void drawString(Canvas g,int x, int y, String msg, int anchor)
	{
		drawString(g,x,y,msg,0xff000000,anchor);
	}

	/**
	 * Vertically centred lines like drawLineString, each with a black copy 2 pixels down-right
	 * behind it.
	 */
	public static void drawLineShadowString(Canvas g,float x0,float y0,String msg,int fontsize,int col,int anchor)
	{
		if(msg == null) return;
		g.save();
		textPaint.setTypeface(MMain.font);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(fontsize);
		textPaint.setColor(col);

		String strArr[] = msg.split("\n");

		int gap = fontsize/4 + fontsize;
		int defYPo = (int) y0 + fontsize/2 - (strArr.length-1) * (gap/2);
		for(int i = 0; i < strArr.length; i++)
		{
			drawString(g,(int)x0+2,defYPo+FONT_OFFSET+((gap*i))+2,strArr[i],0xff000000,anchor);
			drawString(g,(int)x0,defYPo+FONT_OFFSET+((gap*i)),strArr[i],col,anchor);
		}

		g.restore();
	}

	/**
	 * Anchored draw at a chosen alpha; effectPaint is reset first so only this alpha applies.
	 */
	public static void drawImage(Canvas g,int x, int y, Bitmap image, int anchorX,int anchorY, int alpha)
	{
		if (image != null && !image.isRecycled())
		{
			effectPaint.reset();
			effectPaint.setDither(true);
			effectPaint.setAlpha(alpha);

			if (anchorX == 0)
				x = x - (image.getWidth() / 2);
			else if (anchorX == 2)
				x = x-image.getWidth();

			if (anchorY == 0)
				y = y - (image.getHeight() / 2);
			else if (anchorY == 2)
				y = y - image.getHeight();

			// An alpha of 0 or less skips the draw.
			if (alpha > 0)
				g.drawBitmap(image, x, y, effectPaint);
		}
	}

	/**
	 * Core text draw: applies MMain.font, anti-aliasing, alignment and colour to textPaint and
	 * draws at y+FONT_OFFSET, using whatever size the caller set.
	 */
	public static void drawString(Canvas g, int x, int y, String msg, int color,int anchor)
	{
		g.save();

		textPaint.setTypeface(MMain.font);
		textPaint.setAntiAlias(true);

		// Anchors 0, 1 and 2 map to left, right and centre alignment around x; other values keep
		// the previous alignment.
		switch (anchor) {
		case 0:
			textPaint.setTextAlign(Paint.Align.LEFT);
			break;
		case 1:
			textPaint.setTextAlign(Paint.Align.RIGHT);
			break;
		case 2:
			textPaint.setTextAlign(Paint.Align.CENTER);
			break;
		}			
		textPaint.setColor(color);

		if(msg!= null)
			g.drawText(msg,x,y+FONT_OFFSET,textPaint);

		g.restore();
	}	
	

	/**
	 * Float twin of the core drawString; both must stay in step because callers pick one by
	 * argument types.
	 */
	public static void drawString(Canvas g,float x0, float y0, String msg, int color,int anchor)
	{
		g.save();

		textPaint.setTypeface(MMain.font);
		textPaint.setAntiAlias(true);

		switch (anchor) {
		case 0:
			textPaint.setTextAlign(Paint.Align.LEFT);
			break;
		case 1:
			textPaint.setTextAlign(Paint.Align.RIGHT);
			break;
		case 2:
			textPaint.setTextAlign(Paint.Align.CENTER);
			break;
		}			
		textPaint.setColor(color);

		if(msg!= null)
			g.drawText(msg,x0,y0+FONT_OFFSET,textPaint);

		g.restore();
	}	
	/**
	 * Shared path rebuilt by the circular setClip on every call.
	 */
	public static Path clipPath = new Path();

	/**
	 * Shrinks the font when the text would be too wide, estimating width as characters times font
	 * size.
	 */
	public static void drawAdtString(Canvas g,float x, float y, String msg, float fontsize,int maxWidth, int color,int anchor)
	{
		if(msg == null) return;
		float len = msg.length();
		float curStringDis = len * fontsize;
		float disLimitValue = maxWidth;
		float newSize = fontsize;
		if(curStringDis > disLimitValue) //최대 dis를 넘으면
		{
			// Example: 12 characters at size 30 with maxWidth 200 give 360 > 200, so newSize = 200
			// / (12 - 4) = 25; the result is capped at the requested size. An empty string
			// estimates 0 and keeps the size.
			newSize = disLimitValue / (len - (len / 3.0f));
			if (newSize > fontsize)
				newSize = fontsize;
		}

		textPaint.setTextSize(newSize);
		drawString(g,x,y+FONT_OFFSET, msg, color, anchor);
	}

	/**
	 * Outline made of four fills: full-width top and bottom strips and side strips only between
	 * them, so no corner is painted twice and translucent colours stay even.
	 */
	public static void drawStrokeRect(Canvas g, float x0, float y0, int width, int height, int strokeW, int color,int alpha)
	{
		fillRect(g,x0,y0,width,strokeW,color,alpha);
		fillRect(g,x0,y0+height-strokeW,width,strokeW,color,alpha);
		fillRect(g,x0,y0+strokeW,strokeW,height-strokeW*2,color,alpha);
		fillRect(g,x0+width-strokeW,y0+strokeW,strokeW,height-strokeW*2,color,alpha);
	}

	
	/**
	 * clipRect intersects with the current clip, so callers wrap it in save and restore to undo
	 * it.
	 */
	public static void setClip(Canvas g, int x, int y, int w, int h)
	{
		rect.set(x,y,x+w,y+h);
		g.clipRect(rect);
	}	
	
	public static void setClip(Canvas g, float x, float y, int w, int h)
	{
		rect.set(x,y,x+w,y+h);
		g.clipRect(rect);
	}

	public static void setClip(Canvas g, float x, float y, float arc)
	{
		// The shared clipPath is cleared and then holds only this circle, so each call clips to
		// that circle alone.
		clipPath.reset();
		clipPath.addCircle(x,y,arc, Path.Direction.CCW);
		g.clipPath(clipPath);
	}

	/**
	 * Four nested rounded boxes centred on centerX with top y: black edge, light rim, dark inner
	 * shadow at alpha 170, then the colour body.
	 */
	public static void drawOutBox(Canvas g, float centerX, float y, int width, int height, int color)
	{
		float x = centerX - (width/2);
		drawRoundRect(g,x-2,y-2,width+4,height+4,15,0xff000000,250);
		drawRoundRect(g,x,y,width,height,15,0xffcbc0b6,255);
		drawRoundRect(g,x+3,y+4,width-4,height-5,15,0xff000000,170);
		drawRoundRect(g,x+6,y+7,width-15,height-16,15,color,255);
	}

	/**
	 * Frame image at (x, y) and a fill image 3 pixels inside, clipped to maxW wide and 25 high so
	 * only maxW of the fill shows.
	 */
	public static void drawStat(Canvas g,float x,float y,Bitmap boxImg,Bitmap img,int maxW)
	{
		if(boxImg != null)
			drawImage(g,x,y,boxImg,1,1);

		g.save();
		float innerX = x+3;
		float innerY = y+3;
		setClip(g, innerX, innerY, maxW, 25);
		if(img != null)
			drawImage(g,innerX,innerY,img,1,1);
		g.restore();
	}

	/**
	 * Two-stage bar: the fill is first drawn at alpha 150 clipped to subW, then fully opaque
	 * clipped to maxW, so between maxW and subW only the faint copy shows.
	 */
	public static void drawStat(Canvas g,float orgX,float orgY,Bitmap boxImg,Bitmap img,int maxW,int subW)
	{
		int x = (int) orgX;
		int y = (int) orgY;
		if(boxImg != null)
			drawImage(g,x,y,boxImg,1,1);

		g.save();
		int innerX = x+4;
		int innerY = y+4;
		setClip(g, innerX, innerY, subW, 25);
		if(img != null)
			drawImage(g,innerX,innerY,img,150);
		g.restore();

		g.save();
		setClip(g, innerX, innerY, maxW, 25);
		if(img != null)
			drawImage(g,innerX,innerY,img,1,1);
		g.restore();
	}

	/**
	 * Fixed bar images: imgBar[3] is the frame at x-35 and imgBar[4] is the fill clipped to maxW
	 * wide and 9 high, starting 2 pixels in.
	 */
	public static void drawStat(Canvas g,float x,float y,int maxW)
	{
		Bitmap boxImg = MCanvas.imgBar[3];
		int tempX = (int) x - 35;
		int tempY = (int) y;
		drawImage(g,tempX,tempY,boxImg,1,1);

		g.save();
		setClip(g, x - 35f + 2f, y, maxW, 9);
		drawImage(g,tempX,tempY,MCanvas.imgBar[4],1,1);
		g.restore();
	}

	/**
	 * White then black rounded borders around a maxW by height track, and a coloured fill orgW
	 * wide, capped at maxW.
	 */
	public static void drawStat(Canvas g,float orgX,float orgY,int maxW,int height,int orgW,int color)
	{
		int x0 = (int) orgX;
		int y0 = (int) orgY;
		drawRoundRect(g, x0-4,y0-4,maxW+8,height+8,5,Color.WHITE,200);
		drawRoundRect(g, x0-2,y0-2,maxW+4,height+4,5,Color.BLACK,200);
		drawRoundRect(g, x0,y0,(orgW > maxW) ? maxW : orgW,height,5,color,255);
	}

	/**
	 * Flat bar 3 below orgY and 6 shorter than height, orgW wide but capped at maxW, with its
	 * lower half darkened by black at alpha 50.
	 */
	public static void drawStat(Canvas g,float orgX,float orgY,int maxW,int height,int orgW,int color,int alpha)
	{
		if(orgW <= maxW)
			maxW = orgW;

		int x0 = (int) orgX;
		int y0 = (int) orgY + 3;
		int innerH = height - 6;
		fillRect(g,x0,y0,maxW,innerH,color,alpha);
		int halfH = innerH/2;
		fillRect(g,x0,y0+halfH,maxW,halfH,Color.BLACK,50);
	}

	/**
	 * Rounded bar with a dark backing and a faint track, then the fill inset by 2 and 3, capped at
	 * maxW; a black alpha-55 band shades its lower part.
	 */
	public static void drawStat2(Canvas g, float orgX0, float orgY0, int maxW,int height, int orgW,int color)
	{
		int x0 = (int) orgX0;
		int y0 = (int) orgY0;

		drawRoundRect(g, x0-3,y0-3,maxW+6,height+8,8,0xff000000,150);
		drawRoundRect(g, x0,y0+2,maxW,height,8,color,100);

		x0+=2;
		y0+=3;
		int innerH = height-4;

		maxW = (orgW <= maxW) ? orgW : maxW;
		drawRoundRect(g, x0,y0,maxW,innerH,8,color,255);
		// The shade starts height/2 - height/5 below the fill's top; for height 30 that is 15 - 6
		// = 9, and the band is 26 - 15 + 6 = 17 high.
		drawRoundRect(g, x0,y0+(height/2)-(height/5),maxW,innerH-(height/2)+(height/5),8,0xff000000,55);
	}
	
	/**
	 * Scaled bar: frame and fill scaled by f, with the clip offset, width and height (6, maxW and
	 * 18) also scaled by f so the visible fill matches the scaled frame.
	 */
	public static void drawStat( Canvas g, float orgX, float orgY, Bitmap boxImg,Bitmap img,int maxW, float f) 
	{
		if(boxImg != null)
			drawScaleImage(g,orgX,orgY,boxImg,f,1,1);

		int spos = (int) (6 * f);
		int stimW = (int) (maxW * f);
		int stimH = (int) (18 * f);

		g.save();
		int x = (int) orgX;
		int y = (int) orgY;
		setClip(g, x + spos, spos + y, stimW, stimH);
		if(img != null)
			drawScaleImage(g, x+6,y+6,img, f,1,1);
		g.restore();
	}

	/**
	 * Speech bubble pointing at (x, y): decIdx picks one of four sides (0-2, 3-5, 6-8, 9+) and a
	 * spot along it, then the bubble scales and fades in as step advances.
	 */
	public static void drawTalkRect(Canvas g, String text,float x,float y, int decIdx, int step, int color)
	{
		float orgX = 0;
		float orgY;

		int bigImgW = MCanvas.imgTalkBox[0].getWidth();
		int bigImgH = MCanvas.imgTalkBox[0].getHeight();

		int imgGoalRateMargin = 30;

		int halfW = bigImgW/2;
		int moveRangeW = halfW - imgGoalRateMargin;
		int halfH = bigImgH/2;
		int moveRangeH = halfH - imgGoalRateMargin;

		// The animation starts at step 20; tail and position are set only once tempStep exceeds 5,
		// and until then the bubble's centre stays at (0, 0).
		int tempStep = step - 20;

		if(tempStep > 5)
		{
			if(decIdx < 3)
			{
				drawImage(g, x, y, MCanvas.imgTalkBox[1], 0, 2);

				// Below the point: the tail's bottom sits on y and the bubble centre moves right,
				// centre or left. With a 200-wide bubble, halfW is 100 and moveRangeW 70, so
				// decIdx 0, 1 and 2 give x+70, x and x-70.
				orgX = x + moveRangeW - decIdx * moveRangeW;
				orgY = y + imgGoalRateMargin + halfH;
			}
			else if(decIdx < 6)
			{
				float tempX = x - imgGoalRateMargin;
				drawImage(g,tempX,y,MCanvas.imgTalkBox[2],1,0);

				orgX = tempX - halfW;
				orgY = y - moveRangeH + (decIdx - 3) * moveRangeH;
			}
			else if(decIdx < 9)
			{
				drawImage(g,x,y,MCanvas.imgTalkBox[3],0,2);

				orgX = x - moveRangeW + (decIdx - 6) * moveRangeW;
				orgY = y - imgGoalRateMargin - halfH;
			}
			else
			{
				float tempX = x + imgGoalRateMargin;

				drawImage(g,tempX,y,MCanvas.imgTalkBox[4],2,0);

				orgX = halfW + tempX;
				orgY = y - moveRangeH + (decIdx - 9) * moveRangeH;
			}
		}
		else
		{
			orgY = 0;
		}

		// Scale grows from 0.9 at tempStep 0 to 1.11 at tempStep 3, then stays 1; alpha grows by
		// 40 per step from 50 and is 255 after step 5. Text appears only after step 3.
		float scale = (tempStep > 3) ? 1.0f : tempStep * 0.07f + 0.9f;
		int alpha = (tempStep > 5) ? 255 : tempStep * 40 + 50;

		drawScaleImage(g,orgX,orgY,MCanvas.imgTalkBox[0],scale,alpha,0,0);

		if (tempStep > 3)
		{
			drawLineStringCenter(g,text, orgX,orgY,18,color);
		}
	}
	
	/**
	 * Shows a translucent strip with five pulsing dots and a caption while requestType is one of
	 * the listed values; other values draw nothing.
	 */
	public static void drawNetworkConnect(Canvas g)
	{
		byte state = MyGame.network.requestType;

		if(state == 1 || state == 2 || state == 7 || state == 12 || state == 16 || state == 17)
		{
			fillRect(g,0f,MCanvas.midY-70f,2000,110,0xff000000,150);

			int chIdx = MCanvas.stateCount;

			int eGap = 50;

			for(int i = 0; i < 5; i++)
			{
				float tempX = MCanvas.midX - 100f + i * eGap;
				// The lit dot moves one place every 3 frames and wraps after 5: stateCount 0-2
				// lights dot 0, 15-17 lights dot 0 again.
				int useAlpha = (chIdx/3%5 == i) ? 250 : 50;

				fillRect(g,tempX,MCanvas.midY,20,10,-1,useAlpha);
			}

			drawString(g,MCanvas.midX,MCanvas.midY-20f,"Connecting...",32,0xff737373,2);
		}
	}

	/**
	 * Scales around (x, y) by rateX and rateY and draws the image offset by half its size times
	 * each rate at the given alpha.
	 */
	public static void drawCoinImage(Canvas g, float x, float y, Bitmap image, float rateY,float rateX, int alpha)
	{
		if(image == null)return;
		g.save();
		g.scale(rateX,  rateY, x,y);
		effectPaint.setDither(true);
		effectPaint.setAlpha(alpha);
		float newX = x - image.getWidth() * rateX / 2;
		float newY = y - image.getHeight() / 2 * rateY;
		g.drawBitmap(image,newX,newY, effectPaint);
		effectPaint.reset();
		g.restore();
	}

	/**
	 * The vertical scale is rateY multiplied by rateX, so shrinking rateX also flattens the image
	 * vertically.
	 */
	public static void drawScrewImage(Canvas g, float x, float y, Bitmap image, float rateX, float rateY, int alpha)
	{
		if(image == null)return;
		g.save();
		float scaleY = rateY * rateX;
		g.scale(rateX, scaleY, x, y);
		effectPaint.setDither(true);
		effectPaint.setAlpha(alpha);
		g.drawBitmap(image, x - image.getWidth() * rateX / 2, y - image.getHeight() / 2 * scaleY, effectPaint);
		effectPaint.reset();
		g.restore();
	}

	/**
	 * Scales the canvas about (x, y) and draws the bitmap there with anchor codes 0 (centre), 2
	 * (right or bottom) or other (top-left); it sets only dither on effectPaint, so alpha or
	 * filters set by the caller apply, and the paint is reset afterwards.
	 */
	public static void drawScaleImage(Canvas g, int x, int y, Bitmap image,float scale, int anchorX,int anchorY)
	{
		if(image == null)return;
		g.save();
		g.scale(scale, scale, x,y);
		effectPaint.setDither(true);

		if(anchorX == 0)
			x -= image.getScaledWidth(g) / 2;
		else if(anchorX == 2)
			x -= image.getScaledWidth(g);

		if(anchorY == 0)
			y -= image.getScaledHeight(g) / 2;
		else if(anchorY == 2)
			y -= image.getScaledHeight(g);

		g.drawBitmap(image,x,y, effectPaint);
		effectPaint.reset();
		g.restore();
	}

	public static void drawScaleImage(Canvas g, float x, float y, Bitmap image,float scale, int anchorX,int anchorY)
	{
		if(image == null)return;
		g.save();
		g.scale(scale, scale, x,y);
		effectPaint.setDither(true);

		if(anchorX == 0)
			x -= image.getScaledWidth(g) / 2;
		else if(anchorX == 2)
			x -= image.getScaledWidth(g);

		if(anchorY == 0)
			y -= image.getScaledHeight(g) / 2;
		else if(anchorY == 2)
			y -= image.getScaledHeight(g);

		g.drawBitmap(image,x,y, effectPaint);
		effectPaint.reset();
		g.restore();
	}
	
	/**
	 * Like the other anchored scale draws but sets an explicit alpha, which replaces any alpha the
	 * caller left on effectPaint.
	 */
	public static void drawScaleImage(Canvas g,float x, float y, Bitmap image,float scale, int alpha, int anchorX,int anchorY)
	{
		if(image == null)return;
		g.save();
		g.scale(scale, scale, x,y);
		effectPaint.setDither(true);
		effectPaint.setAlpha(alpha);

		if(anchorX == 0)
			x -= image.getScaledWidth(g) / 2;
		else if(anchorX == 2)
			x -= image.getScaledWidth(g);
		
		if(anchorY == 0)
			y -= image.getScaledHeight(g) / 2;
		else if(anchorY == 2)
			y -= image.getScaledHeight(g);
		
		g.drawBitmap(image,x,y, effectPaint);
		effectPaint.reset();
		g.restore();
	}

	/**
	 * Always centred on (x, y) after scaling about that point.
	 */
	public static void drawScaleImage(Canvas g,float x, float y, Bitmap image,float scale, int alpha)
	{
		if(image == null)return;
		g.save();
		g.scale(scale, scale, x,y);
		effectPaint.setDither(true);
		effectPaint.setAlpha(alpha);
		g.drawBitmap(image, x - image.getScaledWidth(g) / 2, y - image.getScaledHeight(g) / 2, effectPaint);
		effectPaint.reset();
		g.restore();
	}
	
	/**
	 * Separate horizontal and vertical scale factors, image centred on (x, y).
	 */
	public static void drawScaleImage(Canvas g,float x, float y, Bitmap image,float rateX,float rateY, int alpha)
	{
		if(image == null)return;
		g.save();
		g.scale(rateX,  rateY, x,y);
		effectPaint.setDither(true);
		effectPaint.setAlpha(alpha);
		g.drawBitmap(image, x - image.getScaledWidth(g) / 2, y - image.getScaledHeight(g) / 2, effectPaint);
		effectPaint.reset();
		g.restore();
	}

	/**
	 * Bottom-centre anchor: the image's bottom edge sits on y and it is centred on x.
	 */
	public static void drawScaleImageBottom(Canvas g, int x, int y, Bitmap image, float scale, int alpha)
	{
		if(image == null)return;
		g.save();
		g.scale(scale, scale, x, y);
		effectPaint.setDither(true);
		effectPaint.setAlpha(alpha);
		g.drawBitmap(image, x - image.getScaledWidth(g) / 2, y - image.getScaledHeight(g), effectPaint);
		effectPaint.reset();
		g.restore();
	}

	/**
	 * Scaled, anchored draw using screen blending, optionally mirrored left to right.
	 */
	public static void drawScaleXModeImage(Canvas g, int x, float y, Bitmap image, float scale, int alpha, int anchorX, int anchorY, byte flip)
	{
		if(image == null)return;
		g.save();
		float newX = x;
		g.scale(scale, scale, newX, y);
		effectPaint.setDither(true);
		effectPaint.setAlpha(alpha);
		int w = image.getWidth();
		m.reset();

		if(anchorX == 0)
			newX = x - image.getScaledWidth(g) / 2;
		else if(anchorX == 2)
			newX = x - image.getScaledWidth(g);

		if(anchorY == 0)
			y -= image.getScaledHeight(g) / 2;
		else if(anchorY == 2)
			y -= image.getScaledHeight(g);

		if(flip == 0)
		{
			m.postTranslate(newX, y);
		}
		else
		{
			// Mirroring maps the image to -w..0, so shifting by w+newX puts it back on
			// newX..newX+w, the same area as the unmirrored draw.
			m.setScale(-1f, 1f);
			m.postTranslate(w + newX, y);
		}
		effectPaint.setXfermode(screenMode);
		g.drawBitmap(image, m, effectPaint);
		effectPaint.reset();
		g.restore();
	}

	/**
	 * Greyscale counterpart of drawScaleImage with the same pivot and anchor rules.
	 */
	public static void drawScaleSatuImage(Canvas g, float x, float y, Bitmap image,float scale, int anchorX,int anchorY)
	{
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
		effectPaint.setColorFilter(filter);

		g.save();
		g.scale(scale, scale, x, y);
		effectPaint.setDither(true);

		if(anchorX == 0)
			x -= image.getScaledWidth(g) / 2.0f;
		else if(anchorX == 2)
			x -= image.getScaledWidth(g);

		if(anchorY == 0)
			y -= image.getScaledHeight(g) / 2.0f;
		else if(anchorY == 2)
			y -= image.getScaledHeight(g);

		g.drawBitmap(image,x,y, effectPaint);
		effectPaint.reset();
		g.restore();
	}

	/**
	 * Draws the image centred on x and facing by dir; with anchorY 2 y is the bottom edge,
	 * otherwise the vertical centre.
	 */
	public static void drawDirImage(Canvas g, int x,int y, Bitmap image, byte dir, int alpha, byte anchorY) 
	{
		int w = image.getWidth();
		int h = image.getHeight();		

		if(anchorY != 2) h = h / 2;

		g.save();
		effectPaint.setDither(true);
		effectPaint.setAlpha(alpha);

		m.reset();

		if (dir == 0)
		{
			g.drawBitmap(image, x - (w / 2), y - h, effectPaint);
		}
		else
		{
			// Mirrored case: scale -1 puts the image on -w..0 and the shift of x + w - w/2 moves
			// it to x-w/2..x+w/2. For w 100 and x 300 both cases span 250..350.
			m.setScale(-1f, 1f);
			m.postTranslate(x + w - (w / 2), y - h);
			g.drawBitmap(image,m,effectPaint);
		}
		effectPaint.reset();
		g.restore();
	}

	/**
	 * Tints with LightingColorFilter(color, color), which multiplies each colour channel by color
	 * and adds color; a fresh paint keeps the shared paints unchanged.
	 */
	public static void drawFilterImage(Canvas g, int x, int y, Bitmap image, int color, int alpha)
	{
		if (image == null || image.isRecycled()) return;

		g.save();
		Paint tempPaint = new Paint();
		tempPaint.setAntiAlias(true);
		tempPaint.setFilterBitmap(true);
		tempPaint.setColorFilter(new LightingColorFilter(color, color));
		tempPaint.setDither(true);
		tempPaint.setAlpha(alpha);

		g.drawBitmap(image, x, y, tempPaint);
		tempPaint.reset();
		g.restore();
	}

	/**
	 * Multiply and add of black zero every colour channel while keeping alpha, giving a black
	 * silhouette, scaled and anchored like drawScaleImage.
	 */
	public static void drawBlackImage(Canvas g, float x, float y, Bitmap image,float scale, byte anchorX,byte anchorY)
	{
		if (image == null || image.isRecycled()) return;

		g.save();
		g.scale(scale, scale, x,y);
		Paint tempPaint = new Paint();
		tempPaint.setAntiAlias(true);
		tempPaint.setFilterBitmap(true);
		tempPaint.setColorFilter(new LightingColorFilter(Color.BLACK, Color.BLACK));
		tempPaint.setDither(true);

		if(anchorX == 0)
			x -= image.getScaledWidth(g) / 2;
		else if(anchorX == 2)
			x -= image.getScaledWidth(g);

		if(anchorY == 0)
			y -= image.getScaledHeight(g) / 2;
		else if(anchorY == 2)
			y -= image.getScaledHeight(g);

		g.drawBitmap(image, x, y, tempPaint);
		tempPaint.reset();
		g.restore();
	}

	/**
	 * Draws num with digit bitmaps from imgNum: 5 to 7 digits show thousands with a suffix image,
	 * 8 or more show millions with another suffix.
	 */
	public static void drawInt(Canvas g, float x, float y, int num, int colorIdx,int alpha)
	{
		// Digit count from log10: 12345 gives 5. For 0 log10 is negative infinity, the cast gives
		// Integer.MIN_VALUE, len becomes that value and the loop draws nothing.
		int wh = (int)(Math.log10(num) + 1);
		int len;
		if(wh > 7)
		{
			num /= 1000000;
			len = (int)(Math.log10(num) + 1);
		}
		else if(wh <= 4)
		{
			len = wh;
		}
		else
		{
			num /= 1000;
			len = (int)(Math.log10(num) + 1);
		}

		// num_w is half the estimated width of the digits, and the digits are drawn leftwards from
		// x + num_w, so the number sits roughly centred on x with any suffix just right of it.
		int num_w = (colorIdx * 5 + 25) * len / 2;

		g.save();
		effectPaint.setDither(true);
		effectPaint.setAlpha(alpha);
		// unit suffix image for millions / thousands
		if(wh > 7)
			g.drawBitmap(MCanvas.imgNum[colorIdx * 2+30+1], num_w + x, y, effectPaint);
		else if(wh > 4)
			g.drawBitmap(MCanvas.imgNum[colorIdx * 2+30], num_w + x, y, effectPaint);

		int w = 0;
		int unit = 10;
		for (int i = 0; i < len; i++)
		{
			// Digits come out least significant first: for 12 (from 12345 / 1000) the first pass
			// gives 12 % 10 / 1 = 2 and the second 12 % 100 / 10 = 1, each placed further left by
			// its width minus 5.
			int img_num = num % unit / (unit / 10);
			unit *= 10;
			Bitmap img = MCanvas.imgNum[colorIdx * 10+img_num];
			w += img.getWidth() - 5;
			g.drawBitmap(img, num_w + x - w, y, effectPaint);
		}

		effectPaint.reset();
		g.restore();
	}

	/**
	 * Rotates the whole canvas around (x, y), then draws the image centred there at the given
	 * scale and alpha; reverse negates the angle.
	 */
	public static void drawRotate(Canvas g, float x, float y, int degree, float scale, int alpha, Bitmap img, boolean reverse)
	{
		g.save();
		g.rotate(reverse ? -degree : degree, x, y);
		drawScaleImage(g, x, y, img, scale, alpha);
		g.restore();
	}

	/**
	 * Rotates about the bitmap's centre and places it centred on (x0, y0) with the given alpha;
	 * effectPaint is not reset afterwards.
	 */
	public static void drawRotate(Canvas g, Bitmap image, float x0, float y0, float degree, int alpha)
	{
		if(image == null)return;
		g.save();
		Matrix m = new Matrix();
		float w = image.getWidth();
		float h = image.getHeight();
		m.setRotate(degree, w/2, h/2);
		m.postTranslate(x0-w/2, y0-h/2);
		effectPaint.setAlpha(alpha);
		g.drawBitmap(image, m, effectPaint);
		g.restore();
	}

	/**
	 * Pivot is the right or bottom edge for anchor 2 and the 0 edge otherwise, and that pivot
	 * point is placed at (x, y).
	 */
	public static void drawRotate(Canvas g, Bitmap img,float x, float y, float rotate,byte anchorX,byte anchorY)
	{
		g.save();
		Matrix m = new Matrix ();

		int hAnchor = anchorX == 2 ? img.getWidth():0;
		int vAnchor = anchorY == 2 ? img.getHeight():0;

		m.setRotate(rotate,hAnchor,vAnchor);

		m.postTranslate(x-hAnchor,y-vAnchor);
		g.drawBitmap(img, m, effectPaint);

		g.restore();
	}

	/**
	 * Rotates about (h/2, h/2), the height used for both axes; the matrix is not scaled, and
	 * scaleX only changes the shift, placing the pivot at x - h/2*scaleX and y - h/2*scaleX.
	 */
	public static void drawScrewRotate2(Canvas g, Bitmap img, int x, int y, float rotate, float scaleX,float scaleY)
	{
		g.save();
		Matrix m = new Matrix ();

		float anchor = img.getHeight()/2;

		m.setRotate(rotate,anchor,anchor);

		float dec = anchor*scaleX;
		m.postTranslate(x-dec,y-dec);

		g.drawBitmap(img, m, effectPaint);

		g.restore();
	}

	/**
	 * Rotate about the centre, then scale, then centre on (x, y): for width 100 and scaleX 2 the
	 * centre ends at 100 and the shift of x-100 moves it onto x.
	 */
	public static void drawScrewRotate(Canvas g, Bitmap img, int x, int y, float rotate, float scaleX,float scaleY)
	{
		if(img == null)return;
		g.save();

		Matrix m = new Matrix ();

		float hAnchor = img.getWidth();
		float vAnchor = img.getHeight();

		m.setRotate(rotate,hAnchor/2,vAnchor/2);
		m.postScale(scaleX , scaleY );

		m.postTranslate(x-(hAnchor*scaleX/2),y-(vAnchor*scaleY/2));

		g.drawBitmap(img, m, effectPaint);

		g.restore();
	}

	/**
	 * Same rotate, scale and centre sequence with an alpha and screen blending; effectPaint is not
	 * reset afterwards.
	 */
	public static void drawScrewRotate(Canvas g, Bitmap image,int x, int y, float degree,int alpha, float scaleX,float scaleY)
	{
		if(image == null)return;
		g.save();
		Matrix m = new Matrix();

		float w = image.getWidth();
		float h = image.getHeight();

		m.setRotate(degree,w/2,h/2);
		m.postScale(scaleX , scaleY );

		m.postTranslate(x-((w*scaleX)/2), y-((h*scaleY)/2));
		effectPaint.setAlpha(alpha);
		effectPaint.setXfermode(screenMode);
		g.drawBitmap(image, m, effectPaint);
		g.restore();
	}


	/**
	 * One 150-pixel cell (times scale) of the fairy sheet, six cells per row, shown in a square
	 * whose top edge is centred on (orgx, orgy); black gives a silhouette, selected draws at alpha
	 * 100.
	 */
	public static void drawFairy(Canvas g, int idx,float orgx, float orgy, float scale, boolean selected, boolean black,int whiteAlpha)
	{
		int tempframeW = (int) (150 * scale);
		g.save();

		int tempAreaX = tempframeW / 2;
		float tempx = orgx - tempAreaX;

		setClip(g,tempx,orgy,tempframeW,tempframeW);
		int line = 6;

		// Cell idx 8 with scale 1 is column 2 and row 1, so xx is 300 and yy 150; drawing the
		// sheet that far up and left, scaled about its own corner, puts that cell inside the clip.
		int xx = (idx % line) * tempframeW;
		int yy  = tempframeW * (idx /line);

		Bitmap fairyImage = MCanvas.faceFairy;

		if (black)
		{
			drawBlackImage(g, tempx-xx, orgy-yy, fairyImage, scale,(byte) 1, (byte) 1);
		}
		else if (selected)
		{
			int alpha = 100;
			drawScaleImage(g, (int)orgx-tempAreaX-xx, orgy-yy, fairyImage, scale, alpha,1, 1);
		}
		else
		{
			drawScaleImage(g, tempx-xx, orgy-yy, fairyImage, scale,1, 1);
		}

		// The flash works because the called drawScaleImage overload only adds dither before
		// drawing, so this filter, which adds Data.colors[4] to every channel, and whiteAlpha
		// still apply.
		if(whiteAlpha > 0)
		{
			effectPaint.setAntiAlias(true);
			effectPaint.setFilterBitmap(true);
			effectPaint.setColorFilter(new LightingColorFilter(Color.WHITE, Data.colors[4]));
			effectPaint.setDither(true);
			effectPaint.setAlpha(whiteAlpha);

			drawScaleImage(g, tempx-xx, orgy-yy, fairyImage, scale,1, 1);
			effectPaint.reset();
		}

		g.restore();
	}

	/**
	 * Pet sheet counterpart of drawFairy with the same 150-pixel, six-per-row cell layout and
	 * overlays.
	 */
	public static void drawPet(Canvas g, int idx,float orgx, float orgy, float scale, boolean selected, boolean black,int whiteAlpha)
	{
		int tempframeW = (int) (150 * scale);
		g.save();

		float tempx = orgx - tempframeW / 2;

		setClip(g,tempx,orgy,tempframeW,tempframeW);
		int line = 6;

		int xx = (idx % line) * tempframeW;
		int yy  = tempframeW * (idx /line);

		Bitmap petImage = MCanvas.facePet;

		if (black)
		{
			drawBlackImage(g, tempx-xx, orgy-yy,petImage, scale,(byte) 1, (byte) 1);
		}
		else if (selected)
		{
			int alpha = 100;
			drawScaleImage(g, tempx-xx ,orgy-yy, petImage, scale,alpha,1, 1);
		}
		else
		{
			drawScaleImage(g, tempx-xx, orgy-yy, petImage, scale,1, 1);
		}

		if(whiteAlpha > 0)
		{
			effectPaint.setAntiAlias(true);
			effectPaint.setFilterBitmap(true);
			effectPaint.setColorFilter(new LightingColorFilter(Color.WHITE, Data.colors[4]));
			effectPaint.setDither(true);
			effectPaint.setAlpha(whiteAlpha);

			drawScaleImage(g, tempx-xx, orgy-yy, petImage, scale,1, 1);
			effectPaint.reset();
		}
		g.restore();
	}

	/**
	 * Rider sheet: 200-pixel cells, three per row; selected draws the cell in grey. Nothing is
	 * drawn while the sheet is not loaded.
	 */
	public static void drawRider(Canvas g, int idx,float orgx, float orgy, float scale, boolean selected)
	{
		int tempframeW = (int) (200 * scale);
		Bitmap riderImage = MCanvas.faceRider;

		if(riderImage == null)return;

		g.save();

		float tempx = orgx - tempframeW / 2;

		setClip(g,tempx,orgy,tempframeW,tempframeW);
		int line = 3;

		int xx = (idx % line) * tempframeW;
		int yy  = (idx /line) * tempframeW;

		if (selected)
			drawScaleSatuImage(g, tempx-xx, orgy-yy, riderImage, scale,1, 1);
		else
			drawScaleImage(g, tempx-xx, orgy-yy, riderImage, scale,1, 1);

		g.restore();
	}

	/**
	 * Robot sheet with the same 200-pixel, three-per-row layout and grey selected state as
	 * drawRider.
	 */
	public static void drawRobot(Canvas g, int idx,float orgx, float orgy, float scale, boolean selected)
	{
		int tempframeW = (int) (200 * scale);
		Bitmap robotImage = MCanvas.faceRobot;

		g.save();

		float tempx = orgx - tempframeW / 2;

		setClip(g,tempx,orgy,tempframeW,tempframeW);
		int line = 3;

		int xx = (idx % line) * tempframeW;
		int yy  = (idx /line) * tempframeW;

		if (selected)
			drawScaleSatuImage(g, tempx-xx, orgy-yy, robotImage, scale,1, 1);
		else
			drawScaleImage(g, tempx-xx, orgy-yy, robotImage, scale,1, 1);

		g.restore();
	}

	/**
	 * Relic sheet: 150-pixel cells, six per row; selected greys the cell and whiteAlpha adds the
	 * Data.colors[4] flash.
	 */
	public static void drawRelic(Canvas g, int idx,float orgx, float orgy, float scale, boolean selected,int whiteAlpha)
	{
		int tempframeW = (int) (150 * scale);
		g.save();

		float tempx = orgx - tempframeW / 2;

		setClip(g,tempx,orgy,tempframeW,tempframeW);
		int line = 6;

		int xx = (idx % line) * tempframeW;
		int yy  = (idx /line) * tempframeW;

		Bitmap itemImage = MCanvas.faceRelic;

		if (selected)
			drawScaleSatuImage(g, tempx-xx, orgy-yy, itemImage, scale,1, 1);
		else
			drawScaleImage(g, tempx-xx, orgy-yy, itemImage, scale,1, 1);

		if(whiteAlpha > 0)
		{
			effectPaint.setAntiAlias(true);
			effectPaint.setFilterBitmap(true);
			effectPaint.setColorFilter(new LightingColorFilter(Color.WHITE, Data.colors[4]));
			effectPaint.setDither(true);
			effectPaint.setAlpha(whiteAlpha);

			drawScaleImage(g, tempx-xx, orgy-yy, itemImage, scale,1, 1);
			effectPaint.reset();
		}
		g.restore();
	}

	/**
	 * Rune sheet with 90-pixel cells, six per row; blackImg lowers alpha to 100 and the flash
	 * overlay adds Data.colors[1].
	 */
	public static void drawRune(Canvas g, int idx,float orgx, float orgy, float scale, boolean selected, boolean blackImg,int whiteAlpha)
	{
		int tempframeW = (int) (90 * scale);
		g.save();

		float tempx = orgx - tempframeW / 2;

		setClip(g,tempx,orgy,tempframeW,tempframeW);

		int line = 6;

		int xx = (idx % line) * tempframeW;
		int yy  = tempframeW * (idx /line);

		Bitmap itemImage = MCanvas.imgRuneUi;

		int alpha = blackImg ? 100 : 255;

		if (selected)
		{
			drawScaleSatuImage(g, tempx-xx, orgy-yy, itemImage, scale,1, 1);
		}
		else
		{
			drawScaleImage(g, tempx-xx, orgy-yy, itemImage, scale,alpha,1, 1);
		}

		if(whiteAlpha > 0)
		{
			effectPaint.setAntiAlias(true);
			effectPaint.setFilterBitmap(true);
			effectPaint.setColorFilter(new LightingColorFilter(Color.WHITE, Data.colors[1]));
			effectPaint.setDither(true);
			effectPaint.setAlpha(whiteAlpha);

			drawScaleImage(g, tempx-xx, orgy-yy, itemImage, scale,1, 1);
			effectPaint.reset();
		}
		g.restore();
	}

	/**
	 * Equipment sheets: imgIdx picks the sheet and idx the 150-pixel cell, six per row; black is a
	 * silhouette and selected a faded copy at alpha 100.
	 */
	public static void drawEquip(Canvas g, int imgIdx, int idx,float orgx, float orgy, float scale, boolean selected,boolean black)
	{
		int tempframeW = (int) (150 * scale);
		g.save();

		float tempx = orgx - tempframeW / 2;

		setClip(g,tempx,orgy,tempframeW,tempframeW);
		int line = 6;

		int xx = (idx % line) * tempframeW;
		int yy  = (idx /line) * tempframeW;

		Bitmap itemImage = MCanvas.imgEquip[imgIdx];

		if (black)
		{
			drawBlackImage(g, tempx-xx, orgy-yy, itemImage, scale,(byte) 1, (byte) 1);
		}
		else if (selected)
			drawScaleImage(g, (int) (tempx - xx), orgy - yy, itemImage, scale, 100, 1, 1);
		else
			drawScaleImage(g, tempx-xx, orgy-yy, itemImage, scale,1, 1);

		g.restore();
	}

	/**
	 * Item sheet with 120-pixel cells, five per row; selected draws at alpha 100.
	 */
	public static void drawItem(Canvas g, int idx,float orgx, float orgy, float scale, boolean selected)
	{
		int tempframeW = (int) (120 * scale);
		Bitmap itemImage = MCanvas.faceItem;
		g.save();

		float tempx = orgx - tempframeW / 2;
		setClip(g,tempx,orgy,tempframeW,tempframeW);

		int line = 5;
		int xx = (idx % line) * tempframeW;
		int yy  = (idx /line) * tempframeW;

		if (selected)
			drawScaleImage(g, tempx-xx, orgy-yy, itemImage, scale, 100, 1, 1);
		else
			drawScaleImage(g, tempx-xx, orgy-yy, itemImage, scale,1, 1);

		g.restore();
	}

	/**
	 * Map thumbnails are 200 by 120 cells, five per row, centred on (orgx, orgy) on both axes;
	 * selected draws grey, otherwise the given alpha applies.
	 */
	public static void drawMap(Canvas g, Bitmap image, int idx,float orgx, float orgy, float scale, boolean selected, int alpha)
	{
		if(image == null)return;

		int tempframeW = (int) (200 * scale);
		int tempframeH = (int) (120 * scale);
		g.save();

		float tempx = orgx - tempframeW / 2;
		float tempy = orgy - tempframeH / 2;
		setClip(g,tempx,tempy,tempframeW,tempframeH);

		int line = 5;
		int xx = (idx % line) * tempframeW;
		int yy  = (idx /line) * tempframeH;

		if (selected)
			drawScaleSatuImage(g, tempx-xx, tempy-yy, image, scale,1, 1);
		else
			drawScaleImage(g, tempx-xx, tempy-yy, image, scale, alpha, 1, 1);

		g.restore();
	}

	/**
	 * Monster sheet with 200-pixel cells, ten per row; black draws a silhouette.
	 */
	public static void drawMon(Canvas g, int idx,float orgx, float orgy, float scale, boolean black, Bitmap image)
	{
		int tempframeW = (int) (200 * scale);
		g.save();

		float tempx = orgx - tempframeW / 2;
		setClip(g,tempx,orgy,tempframeW,tempframeW);

		int line = 10;
		int xx = (idx % line) * tempframeW;
		int yy  = (idx /line) * tempframeW;

		if (black)
			drawBlackImage(g, tempx-xx, orgy-yy, image, scale,(byte) 1, (byte) 1);
		else
			drawScaleImage(g, tempx-xx, orgy-yy, image, scale,1, 1);

		g.restore();
	}

	/**
	 * NPC sheet with 160-pixel cells, ten per row, column idx%10 and row idx/10.
	 */
	public static void drawNpc(Canvas g, int idx,float orgx, float orgy, float scale, Bitmap image)
	{
		int tempframeW = (int) (160 * scale);
		g.save();

		float tempx = orgx - tempframeW / 2;
		setClip(g,tempx,orgy,tempframeW,tempframeW);
		drawScaleImage(g, tempx - idx % 10 * tempframeW, orgy - idx / 10 * tempframeW, image, scale,1, 1);

		g.restore();
	}

	/**
	 * Pack icons 0-19 come from 70-pixel cells, ten per row; any higher index draws globalImg[8]
	 * centred instead. The clip stays 70 wide whatever the scale.
	 */
	public static void drawPack(Canvas g, int idx,float orgx, float orgy, float scale)
	{
		if(idx > 19)
		{
			drawScaleImage(g, orgx, orgy, MCanvas.globalImg[8], scale, 0, 0);
		}
		else
		{
			g.save();
			float tempx = orgx - 35;
			setClip(g,tempx,orgy,70,70);
			drawScaleImage(g, tempx - idx % 10 * 70, orgy - idx / 10 * 70, MCanvas.facePack, scale,1, 1);
			g.restore();
		}
	}

	/**
	 * Buff sheet with 120-pixel cells, six per row; black draws the cell in grey.
	 */
	public static void drawBuf(Canvas g, int idx,float orgx, float orgy, float scale, boolean black)
	{
		int tempframeW = (int) (120 * scale);

		int line = 6;

		int xx = (idx % line) * tempframeW;
		int yy  = (idx /line) * tempframeW;

		g.save();

		float tempx = orgx - tempframeW / 2;

		setClip(g,tempx,orgy,tempframeW,tempframeW);

		Bitmap image = MCanvas.faceBuf;
		if (black)
			drawScaleSatuImage(g, tempx-xx, orgy-yy, image, scale,1, 1);
		else
			drawScaleImage(g, tempx-xx, orgy-yy, image, scale,1, 1);

		g.restore();
	}

	/**
	 * Savings popup: goal and reward come from Data.piggyGoals for the current step, and the
	 * opening text, coin reward, floating arrow and button show only once TOT_BANK reaches the
	 * goal.
	 */
	public static void drawPiggyPop(Canvas g,int w,int h,int alpha)
	{
		fillRect(g,0,0,MMain.scrWW,MMain.scrH,0xff000000,200);

		float midx = MCanvas.midX;
		float midy = MCanvas.midY;

		int halfH = h/2;
		float top = midy-halfH;
		float left = midx-w/2;

		fillRect(g,left-5,top-5,w+10,h+10,0xffffffff,250);
		fillRect(g,left,top,w,h,0xffc5af90,255);

		fillRect(g,left,top+halfH,w,halfH,0xff000000,40);

		float decYTemp = midy+20;
		drawRotate(g,midx,decYTemp,MCanvas.stateCount*2,1.2f,250,MCanvas.globalImg[11],false);

		// Data.piggyGoals holds pairs per step: [step*2] is the gold needed and [step*2+1] is the coin
		// reward shown.
		int needGold = Data.piggyGoals[MMain.PIGGY_STEP*2];
		boolean canOpen = (MMain.TOT_BANK>=needGold);

		float ballImgSc = 1.0f;
		drawScaleImage(g,midx,midy-280,MCanvas.globalImg[29],ballImgSc,0,0);
		drawString(g,midx,midy-270,MCanvas.strMenuPopInfo[44]+" "+MCanvas.strGlobal[MMain.PIGGY_STEP+6],38,0xff3b2715,2);

		drawRoundRect(g,left+30,midy-220,w-60,100,5,0xff000000,50);
		String text = canOpen ? MCanvas.strGameHelp[7] : MCanvas.strGameHelp[6];
		drawLineStringCenter(g,text,midx+1,midy - 170+1, 23,Color.BLACK);
		drawLineStringCenter(g,text,midx,midy - 170, 23,Color.WHITE);

		Bitmap itemImg = MCanvas.globalImg[28];
		// the piggy bank pulses during the intro frames
		if(alpha != 1 && alpha <= 100)
			drawScaleImage(g, midx , midy+30, itemImg, (alpha%4==0) ? 1.05f : 1.0f, 0, 0);
		else
			drawScaleImage(g, midx , midy+30, itemImg, 1.0f, 0, 0);

		if(canOpen)
		{
			float coinX = midx-200;
			ballImgSc = 1.2f;
			drawScaleImage(g, coinX, midy-30, MCanvas.globalImg[20], ballImgSc,0, 0);
			float coinTextY = midy-40;
			drawShadowString(g,coinX,coinTextY,"X "+Data.piggyGoals[MMain.PIGGY_STEP*2+1],38,Color.WHITE, 2);
			drawShadowString(g,coinX,midy,MCanvas.strMenuPopInfo[45],36,Color.WHITE, 2);

			// stateCount%20 lifts the arrow and its label 0 to 19 pixels, restarting every 20
			// frames, so they bob upward.
			drawScaleImage(g, midx, coinTextY-MCanvas.stateCount%20, MCanvas.globalImg[17], 0.6f,0, 2);
			drawShadowString(g,midx,midy-65-MCanvas.stateCount%20,MCanvas.strMenuPopInfo[46],32,0xff13fe01, 2);
		}

		// The progress bar's filled width comes from MMain.getPercent with 320, the bank total and
		// the goal, and drawStat2 caps it at the 320-wide track.
		drawStat2(g,(int)midx-160,midy+150,320,30,MMain.getPercent(320,MMain.TOT_BANK,needGold),Data.colors[2]);

		float leftIconX = midx-160;
		drawScaleImage(g, leftIconX, midy+180, MCanvas.imgItem[1], 0.5f, 0, 2);
		float iconY = midy+140;
		drawScaleImage(g, leftIconX, iconY, MCanvas.globalImg[39], 0.4f, 150, 0, 2);
		float numY = midy+120;
		drawShadowString(g,leftIconX,numY,MMain.getStrByNum(MMain.TOT_BANK),27 ,Color.WHITE, 2);

		Bitmap goalImg = MCanvas.imgItem2[0];
		float rightIconX = 160 + midx;
		drawScaleImage(g, rightIconX, midy+190, goalImg, 1.0f, 0, 2);
		drawScaleImage(g, rightIconX, iconY, MCanvas.globalImg[39], 0.5f, 170, 0, 2);
		drawShadowString(g, rightIconX, numY - 2, MMain.getStrByNum(needGold), 34, Color.WHITE, 2);

		drawString(g,midx,midy + 175,MMain.getPercent(100,MMain.TOT_BANK,needGold)+"%",26,Color.WHITE,2);

		if (canOpen)
		{
			ballImgSc = 1.0f;
			drawScaleImage(g,midx,midy+250,MCanvas.imgButton[4],ballImgSc,0,0);
			drawShadowString(g,midx,midy+250+10,Data.texts[MMain.PIGGY_STEP+16],30,Color.WHITE, 2);
		}

		float decXv = 360;
		drawRotate(g,midx+decXv,midy-20,MCanvas.stateCount*2,0.7f,150,MCanvas.globalImg[11],false);
		drawScaleImage(g, midx + decXv, midy, MCanvas.globalImg[30], 0.6f,0, 2);
		drawShadowString(g,midx + 350,decYTemp,"+"+MMain.getMileagePoint(MMain.PIGGY_STEP+16),23,0xffc59e15, 2);
	}	

	/**
	 * Bright flash over one equipment cell: effectPaint gets a lighting filter adding
	 * Data.colors[4] at the given alpha, and the called drawScaleImage overload draws with it
	 * before resetting.
	 */
	public static void drawBrightEquip(Canvas g, int idx,int scopeImgIdx, float orgx, float orgy, float scale,int alpha)
	{
		int tempframeW = (int) (150 * scale);

		g.save();
		float tempx = orgx - tempframeW / 2;
		setClip(g,tempx,orgy,tempframeW,tempframeW);
		int line = 6;

		int xx = (scopeImgIdx % line) * tempframeW;
		int yy  = (scopeImgIdx /line) * tempframeW;

		Bitmap itemImage = MCanvas.imgEquip[idx];

		effectPaint.setAntiAlias(true);
		effectPaint.setFilterBitmap(true);
		effectPaint.setColorFilter(new LightingColorFilter(0xffffffff, Data.colors[4]));
		effectPaint.setDither(true);
		effectPaint.setAlpha(alpha);

		drawScaleImage(g, tempx-xx, orgy-yy, itemImage, scale,1, 1);

		effectPaint.reset();
		g.restore();
	}

	/**
	 * Two copies of the image rotate in opposite directions about its bottom-right corner, which
	 * is placed at (orx, ory), and cross-fade over a 160-frame cycle.
	 */
	public static void drawBrightRotate(Canvas g,Bitmap image,float orx,float ory)
	{
		g.save();
		Matrix m = new Matrix();
		int tempV = MCanvas.stateCount;
		final float w = image.getWidth();
		final float h = image.getHeight();


		m.setRotate(tempV*5,w,h);
		m.postTranslate(orx-w, ory-h);

		// A 160-frame cycle. For the first 80 frames the first layer's alpha is alpOpValue*3. In
		// the last 80 it falls from 245 by 3 per frame.
		int alpOpValue = tempV%160;

		int blink_time = 80;

		int orgRotate = (alpOpValue < blink_time) ? alpOpValue*3 : 245 - (alpOpValue-blink_time) * 3;
		effectPaint.setAlpha(orgRotate);
		g.drawBitmap(image, m, effectPaint);

		m.setRotate(-1*(tempV*5+45),w,h);
		m.postTranslate(orx-w, ory-h);

		// The second copy mirrors the first: 245 - 3k for the first 80 frames, then 3(k-80), so
		// one brightens as the other fades; at k 40 the first has 120 and the second 125.
		orgRotate = (alpOpValue < blink_time) ? 245 - alpOpValue * 3 : (alpOpValue-blink_time) * 3;
		effectPaint.setAlpha(orgRotate );
		g.drawBitmap(image, m, effectPaint);

		g.restore();
	}

	/**
	 * Chest frames are 176 by 150 (times scale), five per row, shown in a clip that ends at orgy,
	 * so orgy is the bottom edge and orgx the centre.
	 */
	public static void drawChest(Canvas g, int idx,float orgx, float orgy, float scale, boolean black)
	{
		if(MCanvas.imgBox == null)return;

		int tempframeW = (int) (176 * scale);
		int tempframeH = (int) (150 * scale);

		g.save();
		float tempx = orgx-(tempframeW/2);
		setClip(g,tempx,orgy-tempframeH,tempframeW,tempframeH);
		int line = 5;

		int xx = (idx % line) * tempframeW;
		// Rows are counted from the bottom: the sheet is drawn with its bottom at orgy +
		// (2-row)*h, so for a sheet three frames tall row 0 lands in orgy-h..orgy.
		int yy  = (2-(idx /line)) * tempframeH;

		if (black)
		{
			drawScaleSatuImage(g, tempx - xx, orgy + yy, MCanvas.imgBox, scale,1, 2);
		}
		else
		{
			drawScaleImage(g, tempx - xx, orgy + yy, MCanvas.imgBox, scale,1, 2);
		}

		g.restore();
	}

	/**
	 * Typewriter text wrapped by width: characters at index num or later are not drawn but still
	 * advance and wrap, so revealing more characters never moves those already shown.
	 */
	public static void drawChar(Canvas g, char[] msg, float x, float y, int maxWidth, int fontsize, int color, int num)
	{
		try
		{
			textPaint.setAntiAlias(true);
			textPaint.setColor(color);
			textPaint.setTypeface(MMain.font);
			textPaint.setTextSize(fontsize);

			if (msg != null)
			{
				float[] char_width = new float[msg.length];
				textPaint.getTextWidths(msg, 0, msg.length, char_width);

				int line = 0;
				int len2 = 0;

				for (int i = 0; i < msg.length; i++)
				{
					// Wrapping happens after the character that reaches maxWidth, moving down
					// fontsize + 5.
					if (i < num)
						g.drawText(msg, i, 1, x + len2, y + line, textPaint);

					len2 = (int) (len2 + char_width[i]);

					if (len2 >= maxWidth)
					{
						line += fontsize + 5;
						len2 = 0;
					}
				}
			}
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
			if (msg == null)
			{
				System.out.println("drawChar null");
			}
		}
	}

	/**
	 * Wrapped text with colour markers: resetChar returns to the default colour before it is
	 * drawn, while color1Char and color2Char are drawn in the current colour and colour the
	 * characters after them.
	 */
	public static void drawChar(Canvas g, char[] msg, float x, float y, int maxWidth, int fontsize, char resetChar, int defalutColor, char color1Char, int color1, char color2Char, int color2)
	{
		try
		{
			textPaint.setAntiAlias(true);
			textPaint.setColor(defalutColor);
			textPaint.setTypeface(MMain.font);
			textPaint.setTextSize(fontsize);

			if (msg != null)
			{
				float[] char_width = new float[msg.length];
				textPaint.getTextWidths(msg, 0, msg.length, char_width);

				int line = 0;
				int len2 = 0;

				for (int i = 0; i < msg.length; i++)
				{
					// A marker equal to resetChar, color1Char or color2Char is itself drawn,
					// except '@', which is never drawn.
					if (msg[i] == resetChar)
					{
						textPaint.setColor(defalutColor);
					}
					// '@' is a forced line break and is not drawn
					if (msg[i] != '@')
						g.drawText(msg, i, 1, x + len2, y + line, textPaint);
					len2 = (int) (len2 + char_width[i]);

					if (msg[i] == color1Char)
					{
						textPaint.setColor(color1);
					}
					else if (msg[i] == color2Char)
					{
						textPaint.setColor(color2);
					}

					// A width wrap moves down fontsize + 5 and indents the next line to 70;
					// otherwise '@' moves down fontsize + 20 back to 0. A '@' that also crosses
					// the width counts only as a wrap.
					if (len2 >= maxWidth)
					{
						len2 = 70;
						line += fontsize + 5;
					}
					else if (msg[i] == '@')
					{
						line += fontsize + 20;
						len2 = 0;
					}
				}
			}
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
			if (msg == null)
			{
				System.out.println("drawChar null");
			}
		}
	}

	/**
	 * Returns the extra height that the width-wrap rule of drawChar produces, adding fontsize + 5
	 * per wrap with the same 70 indent; '@' only returns to the line start and adds no height.
	 * Returns 0 for null text.
	 */
	public static int getCharHeight(char[] msg, int maxWidth, int fontsize) 
	{
		int line = 0;
		try{
			// Measures with the bold typeface and leaves it set on textPaint; text drawn
			// afterwards resets the typeface only when it sets MMain.font.
			textPaint.setTypeface(boldTypeface);
			textPaint.setTextSize(fontsize);
			float[] char_width = null;

			if(msg != null )
			{
				char_width = new float[msg.length];
				textPaint.getTextWidths(msg, 0, msg.length, char_width);

				line = 0;
				int len2= 0;

				for(int i=0 ;i < msg.length;i++)
				{
					len2 = (int) (len2 + char_width[i]);

					if(len2 >= maxWidth)
					{
						len2 = 70;
						line+=fontsize+5;
					}
					else if(msg[i] == '@')
					{
						len2 = 0;
					}
				}
			}
			return line;
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
			if(msg == null) 
			{
				System.out.println("drawChar null");
			}
			return 0;
		}
	}

	/**
	 * Clock icon placed left of x0 by 10 plus its scaled width, a hand image turning above it,
	 * then a label and the remaining time or just the time.
	 */
	public static void drawTimer2(Canvas g, float x0,float y0,long finishTimer,int fontstr,String textStr,int fontColor,int timeColor, float scale, String timeTextStr)
	{
		int gap = (int)(x0-10-MCanvas.globalImg[14].getWidth()*scale);

		drawScaleImage(g,gap,y0,MCanvas.globalImg[14],scale,0,0);

		g.save();
		g.scale(scale,  scale, x0,y0);
		Matrix m = new Matrix();

		int stateCount = MCanvas.stateCount;
		// The hand jumps 90 degrees every 17 frames and is drawn 10 degrees back on the frame
		// where stateCount%17 is 1, giving a small kick after each jump.
		int decAlpha = stateCount/17 * 90;
		if(stateCount%17 == 1) decAlpha = decAlpha -10;

		m.setRotate(decAlpha,27,27);
		int tempX = gap-27;
		m.postTranslate(tempX - (1-scale)*108, y0-27);
		g.drawBitmap(MCanvas.globalImg[15], m, effectPaint);
		g.restore();

		if(textStr != null)
		{
			drawShadowString(g, x0 + 70, y0, textStr, fontstr - 2, fontColor, 2);
			drawTime(g, x0, fontstr+y0+8, finishTimer,fontstr,timeColor,timeTextStr);
		}
		else
		{
			drawTime(g, x0, y0+fontstr/2, finishTimer,fontstr,timeColor,timeTextStr);
		}
	}

	/**
	 * Shows minutes and seconds as "m:s" with a shadow; seconds are not zero-padded, so 65 shows
	 * "1:5", and under a minute the text starts with "00:".
	 */
	public static void drawTime(Canvas g,float x0,float y0,int time,int fontsize,int color)
	{
		int min = time/60;
		drawShadowString(g,x0,y0,(min > 0 ? min + ":" : "00:") + time % 60L,fontsize,color,0);
	}

	public static void drawTime(Canvas g,float x0,float y0,long finishTimer,int fontstr,int fontColor,String timeFormat)
	{
		// sec divides finishTimer by 1000 and is used only by "sm"; min, hour and day divide it by
		// 60, 3600 and 86400.
		long sec = (int) (finishTimer/1000);
		long min = finishTimer/60;
		long hour = min/60;
		long day = hour/24;

		String str = "";
		// The format is matched with ==, by reference; literals are interned, so passing the
		// literal "dh" selects this branch. Example: finishTimer 90000 gives day 1 and hour 25, so
		// the text shows 1 day and 1 hour; minutes appear only when the hour part is 0.
		if(timeFormat == "dh")
		{
			if(day > 0) str = day +MCanvas.strGlobal[16]+" ";
			long tempH = hour - (day*24);
			if(tempH > 0) str = str + tempH +MCanvas.strGlobal[13]+" ";
			else
			{
				long tempM = min%60;
				if(tempM > 0) str = str +tempM +MCanvas.strGlobal[14]+" ";
			}

			drawString(g,x0,y0,str,fontstr, fontColor, 0);
		}
		else if(timeFormat == "hms")
		{
			if(hour > 0) str = hour +MCanvas.strGlobal[13]+" ";

			long tempM = min%60;
			if(tempM > 0) str = str +tempM +MCanvas.strGlobal[14]+" ";

			drawString(g,x0,y0,str,fontstr, fontColor, 0);
		}
		else if(timeFormat == "ms")
		{
			long tempM = min%60;
			if(tempM > 0) str = str +tempM +MCanvas.strGlobal[14]+" ";

			str = str +(finishTimer%60) +MCanvas.strGlobal[15]+" ";
			drawString(g,x0,y0,str,fontstr, fontColor, 0);
		}
		else if(timeFormat == "m")
		{
			long tempM = min%60;
			if(tempM > 0) str = tempM +MCanvas.strGlobal[14]+" ";
			else
			if(min<=0) str = (finishTimer%60) +MCanvas.strGlobal[15]+" ";
			drawString(g,x0,y0,str,fontstr, fontColor, 0);
		}
		else if(timeFormat == "sm")
		{
			// "sm" prints sec, an apostrophe and (finishTimer/10) % 100: 12345 gives "12'34''".
			drawString(g,x0,y0,""+sec+"\'"+((int)((finishTimer/10)%100))+"\'\'",fontstr, fontColor, 0);
		}
		else
		{
			// Any other format, including an equal string that is a different instance, shows
			// hours and minutes the same way as "hms".
			if(hour > 0) str = hour +MCanvas.strGlobal[13]+" ";

			long tempM = min%60;
			if(tempM > 0) str = str + tempM +MCanvas.strGlobal[14]+" ";

			drawString(g,x0,y0,str,fontstr, fontColor, 0);
		}
	}
}
