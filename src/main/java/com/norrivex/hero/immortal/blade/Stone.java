/*
 * Holds one stone, either plain or gem, placed by create and drawn with an optional shadow.
 * chkRect rebuilds bounds from x and y and tests a rectangle; a gem hit plays a sound, then
 * advances the first quest among indices 0, 6 and 20 with status 3 if the hero level allows, or
 * otherwise spawns gems, and always deactivates the stone. getMoveXY reads the bounds left by the
 * last chkRect call, so chkRect must run first.
 */
package com.norrivex.hero.immortal.blade;

import android.graphics.Canvas;
import android.graphics.Rect;

public class Stone {
	public boolean active;
	public float x, y;
	public static final int WIDTH = 120;
	public static final int HEIGHT = 180;
	public static final byte TYPE_PLAIN = 0;
	public static final byte TYPE_GEM = 1;
	public int type;
	public Rect bounds = new Rect();
	
	public GameCanvas gameCanvas;
	public Stone(GameCanvas gcv) {
		gameCanvas = gcv;
	}

	/**
	 * Plain bounds start at x, span WIDTH and reach HEIGHT/2 above y; a plain stone at (300, 500)
	 * gives left 300, right 420, top 410, bottom 500. Gem bounds are 200 wide centred on x and 150
	 * tall above y.
	 */
	public boolean chkRect(int type, Rect rect) {
		if(!active)return false;
		if(this.type != type)return false;
		
		if(type == TYPE_PLAIN) {			
			bounds.left = (int) x;
			bounds.right = (int) x + WIDTH;
			bounds.top = (int) y - HEIGHT/2;
			bounds.bottom = (int) y;
		} 
		else {
			bounds.left = (int) x - 100;
			bounds.right = (int) x + 100;
			bounds.top = (int) y - 150;
			bounds.bottom = (int) y;
		}
		
		// A hit returns true for either type, but only a gem has side effects.
		if(Rect.intersects(bounds, rect)) {
			if(type == TYPE_GEM){
				MCanvas.sndPlayer.playSound(8, false);
				gameCanvas.createSmogEff(x, y-40, 9);
				
				if(gameCanvas.quests[0].status == 3) {
					if(MMain.heroLv >= gameCanvas.quests[0].reqLevel){
						gameCanvas.quests[0].setNextState();
						gameCanvas.setQuest((byte) 4);
						Data.itemData[22]++;
						MCanvas.saveItemData();
						gameCanvas.chkTutorialComplete(14);
					}
				} else if(gameCanvas.quests[6].status == 3) {
					if(MMain.heroLv >= gameCanvas.quests[6].reqLevel){
						gameCanvas.quests[6].setNextState();
					} 
				} else if(gameCanvas.quests[20].status == 3) {
					if(MMain.heroLv >= gameCanvas.quests[20].reqLevel){
						gameCanvas.quests[20].setNextState();
						Data.itemData[22]++;
						MCanvas.saveItemData();
					} 
				} else {			
					MCanvas.createGem(
							5, 
							x, y + 100, 
							0.5f);
					// With hero level 15 and getRandomInt returning 3 the count is 15 + 200 + 30 =
					// 245.
					int mGemCnt = MMain.heroLv+200+MMain.getRandomInt(5)*10;
					MCanvas.resetItem((byte) 1, mGemCnt, true, true);			
					MCanvas.setSmogString("X "+mGemCnt, x, y, 70);
				}
				// Reached on every gem hit, even when the quest's level check fails.
				active = false;
			}
			return true;
		}
		return false;
	}

	public void create(int tp, float xx, float yy) {
		active = true;
		x = xx ; y = yy;
		type = tp;
	}

	/**
	 * While quest 0 waits at status 3 and the level is met, a rotating highlight is drawn behind
	 * the gem, a blink effect fires every tenth stateCount, and a pulsing image is drawn on top,
	 * scaling from 1.0 to 1.38 as stateCount % 20 runs 0 to 19.
	 */
	public void draw(Canvas g) {
		if(!active)return;
		
		switch(type){
		case TYPE_PLAIN:
			MDraw.drawImage(g, (int)x, (int)y, MCanvas.imgStone[0], 1, 2);
			break;
		case TYPE_GEM:
			if(gameCanvas.quests[0].status == 3) {
				if(MMain.heroLv >= gameCanvas.quests[0].reqLevel)
				{
					int sc  = MCanvas.stateCount;
					MDraw.drawRotate(g, x, y-50, sc, 1.0f, 255, MCanvas.globalImg[12], false);
					if(sc % 10 == 0) {
						gameCanvas.createBlinkEff(x, y-50, 50, 1, 3.0f);
					}
				}
			}
			
			MDraw.drawImage(g, x, y, 
					MCanvas.imgStone[1], 
					0, 
					2);
			
			if(gameCanvas.quests[0].status == 3) {
				if(MMain.heroLv >= gameCanvas.quests[0].reqLevel){
					MDraw.drawScaleImage(g, x, y-50, MCanvas.globalImg[19],
							1.0f+(MCanvas.stateCount % 20)*0.02f, 0, 0);
				}
			}
			break;
		}
	}

	/**
	 * Only plain stones have a shadow, drawn at the top of their bounds (y - 90).
	 */
	public void drawShadow(Canvas g) {
		if(!active)return;
		switch(type)
		{
		case TYPE_PLAIN:					
			MDraw.drawImage(g, x, y-HEIGHT/2, MCanvas.imgStone[2], 1,1);
			break;
		case TYPE_GEM:
			break;
		}
	}

	/**
	 * Returns the requested step only when bounds sit strictly clear of rect on the side being
	 * moved toward, else 0; dx is checked first and dy is ignored when dx is nonzero. With
	 * bounds.right 100, rect.left 120 and dx 5 the result is 5.
	 */
	public int getMoveXY(Rect rect, int dx, int dy) {
		if(dx != 0) {
			if(dx > 0) {
				if(bounds.right < rect.left) {
					return dx;
				}
				return 0;
			} else {
				if(bounds.left > rect.right) {
					return dx;
				}
				return 0;
			}
		} else {
			if(dy > 0) {
				if(bounds.bottom < rect.top) {
					return dy;
				}
				return 0;
			} else {
				if(bounds.top > rect.bottom) {
					return dy;
				}
				return 0;
			}
		}
	}

	public void moveXY(int moveSpeedX, int moveSpeedY) {
		x += moveSpeedX;
		y += moveSpeedY;
	}
}
