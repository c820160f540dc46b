/*
 * Draws a bitmap rotated about a pivot (pncenterX, pntY) and placed so that pivot lands on the
 * given screen point. The constructors set the pivot either directly or from the bitmap size and
 * alignment codes, and each starts with filterColor -1, meaning no filter. draw reuses the
 * instance's Matrix and Paint on every call, so alpha and filter settings carry between calls.
 */
package com.norrivex.hero.immortal.blade;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

public class Sprite {
	public Bitmap img;
	public int width = 0, height = 0, pncenterX, pntY; // pntY, pncenterX : 回転中心
	public int alpha;// 透明度 (Alpha 0 - 255)
	public int filterColor;
	public void draw(Canvas g, float x, float y, float gravityAngle) {
		g.save();
		matrix.setRotate(gravityAngle, pncenterX, pntY);
		// Rotating about the pivot, then translating by (x - pncenterX, y - pntY), moves the pivot
		// to (x, y); a pivot (50, 100) drawn at (200, 300) shifts the bitmap by (150, 200).
		matrix.postTranslate(x - pncenterX, y - pntY);

		// Alpha 0 means no alpha was chosen, so the paint is used as it stands; a nonzero alpha is
		// applied for this draw and then cleared by reset.
		if(alpha != 0) { 
			paint.setDither(true);
			paint.setAlpha(alpha);
			g.drawBitmap(img, matrix, paint);
			paint.reset();
		} else {
			g.drawBitmap(img, matrix, paint);
		}
		
		// These settings go on the paint after the bitmap is drawn, so they show on the next draw;
		// the default alpha cycles 0, 15 … 135 with MCanvas.stateCount.
		if(filterColor != -1) {//if filter
			paint.setAntiAlias(true);
			paint.setFilterBitmap (true);
			paint.setColorFilter(new LightingColorFilter(filterColor, filterColor));
			paint.setDither(true);		
			switch(filterColor){
			case 0xFFB3B3B3:
				break;
			case 0xFFB405BF:
			case 0xFFB10901: 
			case 0xFF03FDE3: 
				paint.setAlpha(130);
				break;
			default:
				paint.setAlpha(MCanvas.stateCount % 10 * 15);
				break;
			}			
		}
		g.restore();
	}
	public Paint paint = new Paint();
	public Matrix matrix = new Matrix();
	public void setFilter(int color){this.filterColor = color;if(filterColor == -1){paint.reset();}}
	/**
	 * width and height stay 0 with this constructor.
	 */
	public Sprite(Bitmap img, int pncenterX, int pntY) {
		this.img = img;
		this.pncenterX = pncenterX;this.pntY = pntY;
		this.filterColor = -1;
	}
	
	public Sprite(Bitmap img,boolean bottomCenter) {
		this.img = img;
		width = img.getWidth();height = img.getHeight();
		pncenterX = width/2;
		if(bottomCenter) {pntY = height;} else {pntY = 0;}//底部中心点
		filterColor = -1;
	}

	/**
	 * hAlign 2 puts the pivot 10 px from the right edge, 0 at the centre, anything else 10 px from
	 * the left; vAlign 1 puts it 5 px from the top, 2 at 10 px from the bottom, anything else
	 * mid-height. A 100×60 bitmap with (0, 2) gets pivot (50, 50).
	 */
	public Sprite(Bitmap src, byte hAlign, byte vAlign) {
		this.img = src;
		width = src.getWidth(); height = src.getHeight();
		if (hAlign == 2) {pncenterX = width - 10;} 
		else if (hAlign == 0) {pncenterX = width / 2;} 
		else { pncenterX = 10;}
		if (vAlign == 1) {pntY = 5;} 
		else if (vAlign == 2){ pntY = height - 10;} 
		else { pntY = height / 2;}
		filterColor = -1;
	}
	
	/**
	 * Same as above, except vAlign 1 takes the given pntY.
	 */
	public Sprite(Bitmap src, byte hAlign, byte vAlign, int pntY) {
		this.img = src;
		width = src.getWidth();height = src.getHeight();
		if(hAlign == 2){ pncenterX = width-10;} 
		else if(hAlign == 0){ pncenterX = width/2;} 
		else{ pncenterX = 10;}
		if(vAlign == 1){ this.pntY = pntY;} 
		else if(vAlign == 2) {this.pntY = height - 10;}
		else{ this.pntY = height/2;}
		filterColor = -1;
	}
	public static void classLoad() { }
}
