/*
 * A companion that hovers near the hero, fades in and out, and, while active in play, feeds the
 * hero health and rage and fires a skill that depends on its type. The constructor loads head,
 * body and arm images plus mirrored copies and precomputes the regen and skill numbers. setLive
 * starts a fade and applies or removes the type's lasting effects. Each frame, Run advances the
 * fade, a stand/walk state machine, regen ticks and skill timers, and draw renders the parts in an
 * order set by facing. Run and draw do nothing until alive is set.
 */
package com.norrivex.hero.immortal.blade;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Fairy
{
    /**
     * One row per fairy type, read by type in the constructor; head offsets place the head, and
     * arm offsets shift the arms on both facings.
     */
    public static final int [][] fairyStats=
    { //headX,headY,addX,addY
        {0,20,0,-10},
        {0,20,10,10},
        {0,20,10,10},
        {0,30,10,10},
        {0,20,0,-10},
        {0,30,10,10},
        {20,20,5,0},
        {0,0,0,-30},
        {0,20,10,10},
        {20,20,5,0},
        {0,20,10,10},
        {30,10,-20,-40},
    };
    public int centerX,centerY;
    public byte type;
    public int equipId;
    public byte blinkType;
    public boolean alive,active;// 펫이 전투에 투입된 상태인가?
    public float walkAngle;
    public int headRot,bodyRot,armRot,textTimer;
    public byte state;
    public int standFrames;
    public int headOffsetX, headOffsetY, armOffsetX,armOffsetY;
    public Sprite sprHead0,sprHead1,sprBody0,sprBody1,sprArm0,sprArm1;
    public byte flipped;
    public int fadeFrame;

    public int frameCount;
    public byte lookDir;
	public Hero hero;
	public float velX=0,velY=0;
	public GameCanvas gameCanvas;
	public float X,Y;
	public int rageRegen,hpRegen;
	public int skillTimer;
	
	public Fairy(byte type,Hero h,GameCanvas g)
	{
		this.type=type;
		hero=h;
		gameCanvas=g;
		headOffsetX=fairyStats[type][0];
		headOffsetY=fairyStats[type][1];
		armOffsetX=fairyStats[type][2];
		armOffsetY=fairyStats[type][3];
		
		// Three images per type, in the order head, body, arm; each gets a mirrored twin for the
		// other facing.
		Bitmap[] imgs=MMain.loadMonImages("fairy/f"+this.type , 3);

		sprHead0=new Sprite(imgs[0],(byte)0,(byte)2);
		sprHead1=new Sprite(MMain.getMirrorImage(imgs[0]),(byte)0,(byte)2);
		sprBody0=new Sprite(imgs[1],(byte)0,(byte)1);
		sprBody1=new Sprite(MMain.getMirrorImage(imgs[1]),(byte)0,(byte)1);
		sprArm0=new Sprite(imgs[2],(byte)2,(byte)1);
		sprArm1=new Sprite(MMain.getMirrorImage(imgs[2]),(byte)1,(byte)1);
		
		// Starts 200 px above the hero.
		this.secenterXY((int)hero.posX,(int)hero.posY-200);
		flipped=0;
		
		initStand();
	
		equipId=Data.fairyEquipIds[type];
		blinkType=Data.fairyInfo[type][6];
		hpRegen=MCanvas.getInvenData((byte)1, type, (byte)9, (byte)equipId,false);	
		rageRegen=MCanvas.getInvenData((byte)1, type, (byte)10, equipId,false);	
			
		// Each level of goblin item 21 passes 5 more to getPercent, so level 2 passes 10 for both
		// regens.
		if(Data.goblinItems[21]>0)
		{
			hpRegen+=MMain.getPercent(hpRegen, 5*Data.goblinItems[21], 100);
			rageRegen+=MMain.getPercent(rageRegen, 5*Data.goblinItems[21], 100);			
		}
		
		// A skillChance of -1 means the type has no rolled skill, and RunSkill then returns at
		// once.
		skillChance=MCanvas.getFairySkill(this.type, 0);
		skillValue=MCanvas.getFairySkill(this.type, 1);
	}
	public int skillChance;
	public int skillValue;
	public void Run()
	{
		if(!alive)  return;
		// All fairy logic pauses while a menu is open.
		if(gameCanvas.menu.state!=-1) return;
		
		frameCount++;
		standFrames++;
		
		// fadeFrame runs from 1 to 30 after setLive and alpha moves 6 per frame: frame 10 gives
		// 195 when active and 60 otherwise. At the end alpha is set to 0 and an inactive fairy
		// stops being alive.
		if(fadeFrame>0)
		{
			fadeFrame++;
			if(active)
				setAlpha(255-fadeFrame*6);
			else
				setAlpha(fadeFrame*6);
			
			if(fadeFrame>29)
			{
				fadeFrame=0;
				setAlpha(0);
				if(!active)
					alive=false;
			}
		}
		
		// Distance to a point 100 px above the hero, which drives the switch between standing and
		// walking.
		float d=MMain.getDistance2Dot(hero.posX, X, hero.posY-100, Y);
		float nx=hero.posY-100;
		switch(state)
		{
		case 0://stand			
			// Bobs up for 15 frames and down for 15, following frameCount modulo 30.
			move(0,frameCount%30<15?0.5f:-0.5f);
			if(standFrames<20)
			{
				bodyRot-=1.5f;
				armRot-=2;
				// headRot is an int, so a 0.5f step truncates toward zero: it changes only a
				// negative value, such as -3 becoming -2, and leaves 0 or above unchanged.
				headRot+=0.5f;
			}else
			{
				int fc=frameCount%30;
				if(fc<20)
				{
					bodyRot-=0.5f;
					armRot+=1.5f;
					if(fc<8) headRot+=0.5f;
				}else
				{
					bodyRot++;
					armRot-=3;
					if(fc>20)
						headRot-=0.4f;
				}
				
				// Walking can start only after the first 20 settle frames, and only once the fairy
				// is more than 320 px away.
				if(d>320) initWalk();
			}
			break;
		case 1://walking
			// A walk lasts at most 30 frames, or ends early within 50 px; the fairy then stands
			// and can walk again after its settle frames if still far.
			if(standFrames>30||d<50)
			{
				initStand();
			}else
			{      
				// Speed drops by 1 per frame toward 1 horizontally and 3 vertically, so a velX of
				// 5 reaches 1 after four frames.
				if(velX>1) velX--;
				else if(velX<-1) velX++;
				if(velY>3) velY--;
				else if(velY<-3) velY++;
				
				move(velX,velY);
				if(headRot>-8) headRot-=2;
				if(bodyRot<35) bodyRot+=5;
				if(armRot<45) armRot+=9;
			}
			if(frameCount%5==0)
				this.gameCanvas.createBlinkEff(X, Y, 50, blinkType, 1);
			break;
		}
		// Every 10 frames a sparkle appears below the body at one of five x offsets, X-30 to X+30
		// in 15 px steps, cycling left to right.
		if(frameCount%10==0)
			this.gameCanvas.createBlinkEff(X-30+((frameCount/10)%5)*15, Y+50, 50, blinkType, 3);
			
		if(hero.posX-X<0) flipped=1;
		else flipped=0;
		
		if(nx>Y)
			lookDir=3;
		else
			lookDir=2;
		
		
		if(this.gameCanvas.gameState==1 && active)
		{
			// frameCount%(60*2.5) is a float modulo, so health ticks every 150 frames and rage 30
			// frames later in the same cycle. bufOn[7] adds half, and rune 22 multiplies by five
			// below a third of max HP: 40 becomes 60, then 300.
			if(hpRegen>0 && frameCount%(60*2.5)==0)
			{
				int r=hpRegen;
				if(Data.bufOn[7]) r+=r/2;
				if(hero.mHp<hero.maxHp/3.0f && this.gameCanvas.runes[22].getVal()>0)
				{
					r*=5;
					gameCanvas.createHeroBuf(hero, 2, 10, 1);
					gameCanvas.setRuneInfo(22);
				}
				hero.addHP3(r);
			}
			if(rageRegen>0&&frameCount%(60*2.5)==30)	
			{
				int r=rageRegen;
				if(Data.bufOn[7]) r+=r/2;
				if(hero.mHp<hero.maxHp/3.0f && this.gameCanvas.runes[22].getVal()>0)
				{
					r*=5;
					gameCanvas.createHeroBuf(hero, 3, 10, 1);
					gameCanvas.setRuneInfo(22);
				}
				// Rage is passed at a tenth, so an amount of 25 adds 2.
				hero.addRage2(r/10);				
			}
			// Type 7 rolls every 10 frames but only while the hero is in state 19; other types
			// roll once per 60 frames.
			if(this.type==7)
			{
				if(hero!=null && hero.state==19 && frameCount%10==0)
					RunSkill();
			}else if(frameCount%60==0)
				RunSkill();
			
			// When a timed skill runs out, types 3, 4 and 5 undo their effect the same way
			// setLive(false) does.
			if(skillTimer>0&&--skillTimer<=0)
			{
				if(this.type==3)
					hero.addStat((byte)5, 0, false);
				else if(this.type==4)
					hero.resetAtkSpeed(-2);
				else if(this.type==5)
					hero.swapStat((byte)4, 0, false);		
			}
			
			// With rune 25 active, poison is cleared at the next 10-frame tick.
			if(this.hero.poisonTimer>0&&frameCount%10==0&&this.gameCanvas.runes[25].getVal()>0)
			{
				this.hero.setPoison(false, -1);
				this.gameCanvas.createHeroBuf(hero, 2, 10, 1);
				gameCanvas.setRuneInfo(25);						
			}
		}
		
	}
	private void RunSkill()
	{
		if(skillChance==-1) return;
		if(this.hero==null) return;
		// No skill fires while the hero is in state 3 or -1, and type 4 does not recast while an
		// attack speed level is already in effect.
		if(hero.state==3||hero.state==-1) return;
		if(this.type==4 && hero.attackSpeedLevel>0) return;
		
		// The skill proceeds only when the random value does not exceed skillChance.
		if(MMain.getRandomInt(100)>skillChance) return;
		
		hero.setFairySkillEff(this.type, this.skillValue);
		
		// Types 3 and 5 last 300 frames and type 4 lasts 150; other types set no timer, so nothing
		// is undone for them.
		if(type==3) skillTimer=300;
		else if(type==4) skillTimer=150;
		else if(type==5) skillTimer=300;
		
		gameCanvas.createSmogEff(X, Y+80,15,160, 10);
		gameCanvas.createBeamEff(X, Y, 10, 600,0, 3, 7);
		gameCanvas.createSmogEff(X, Y, 38, 4,1,0);
		// Starts the floating text that draw animates until textTimer passes 29.
		textTimer=1;
	}
	private void initStand()
	{
		state=0;
		velX=velY=0;
		standFrames=0;
	}
	private void initWalk()
	{
		state=1;		
		standFrames=0;		
		// The target is 150 px to the fairy's side of the hero and 350 px above, so the fairy
		// heads to its own side rather than crossing over.
		if(hero.posX-X>0)
			walkAngle=MMain.getAngle(hero.posX-150,hero.posY-350, X, Y);
		else
			walkAngle=MMain.getAngle(hero.posX+150,hero.posY-350, X, Y);
		
		// The speed argument is type+24; both components are negated and truncated to int.
		velX=-(int)MMain.gecenterXYbyAngle(walkAngle, type+24, 0);
		velY=-(int)MMain.gecenterXYbyAngle(walkAngle, type+24, 1);
	}
	
	public void destroy()
	{
		if(sprBody0!=null) sprBody0=null;
		if(sprBody1!=null) sprBody1=null;
		if(sprHead0!=null) sprHead0=null;
		if(sprHead1!=null) sprHead1=null;
		if(sprArm0!=null) sprArm0=null;
		if(sprArm1!=null) sprArm1=null;
	}
	private void setAlpha(int a)
	{
		sprArm0.alpha=a;
		sprBody0.alpha=a;
		sprHead0.alpha=a;
		sprArm1.alpha=a;
		sprBody1.alpha=a;
		sprHead1.alpha=a;
	}
	
	public void draw(Canvas canvas)
	{
		if(!alive)  return;
		
		MDraw.drawScaleImage(canvas, (int)X, (int)Y+160, MCanvas.imgShadow[0], 1, 0, 0);

		// The back arm is drawn first, then body, head and front arm; the other facing swaps in
		// the mirrored body and head and negates their rotations.
		if(flipped==0)
		{
			sprArm1.draw(canvas, X	, Y+15+armOffsetY, -armRot);
			sprBody0.draw(canvas, X, Y, bodyRot);
			sprHead0.draw(canvas,				X+10+headOffsetX, Y+headOffsetY, headRot);
			sprArm0.draw(canvas,				X-10-armOffsetX	, Y+5+armOffsetY, armRot);
		}else
		{
			sprArm0.draw(canvas,				X	, Y+15+armOffsetY, armRot);
			sprBody1.draw(canvas, X, Y, -bodyRot);
			sprHead1.draw(canvas,				X-10-headOffsetX, Y+headOffsetY, -headRot);
			sprArm1.draw(canvas,				X+10+armOffsetX	, Y+5+armOffsetY, -armRot);
		}
								
		if(textTimer>0)
		{
			// Text grows from 25 to 40 over the first four frames and stays at full alpha through
			// frame 14. From frame 15 it fades by 15 per frame, starting at 200.
			int size=textTimer<5?textTimer*5+20:40;
			
			MDraw.drawAlphaString(canvas,this.X,this.Y-50,MCanvas.strInfo[48],Data.colors[3],size,textTimer<15?255:200-(textTimer-15)*15,2);
			
			textTimer++;
			if(textTimer>29) textTimer=0;
		}
	}
	public void move(float dx,float dy)
	{
		X+=dx;
		Y+=dy;
	}
	public void secenterXY(float x,float y)
	{
		X=x;
		Y=y;
	}
	public void setLive(boolean b)
	{
		// Nothing happens unless a fairy is chosen and the player owns at least one.
		if(MMain.FAIRY_NO<0) return;
		if(Data.fairyTot[MMain.FAIRY_NO]<=0) return;
		
		// Deactivation leaves alive true; Run clears it when the fade-out ends, so the fairy keeps
		// drawing while it fades.
		if(b) alive=true;
		active=b;		
		fadeFrame=1;
		
		if(hero==null) return;
		// Types 7, 9 and 11 apply lasting effects while active. The else branch removes them and
		// cancels any running timed effect of types 3 to 5.
		if(b)
		{
			if(type==7)			
				this.gameCanvas.fairySkillValue=skillValue;
			else if(type==9)
				hero.swapStat((byte)2, skillValue,true);
			else if(type==11)
				hero.specialStat=Data.defaultStats[2]+skillValue;
			
			gameCanvas.createFloorEff(X, Y, 21, 1.5f, 90, 39);
		}
		else
		{
			if(type==3)
				hero.addStat((byte)5, 0, false);
			else if(type==4)
				hero.resetAtkSpeed(-2);
			else if(type==5)
				hero.swapStat((byte)4, 0, false);
			else if(type==7)			
				gameCanvas.fairySkillValue=0;
			else if(type==9)
				hero.swapStat((byte)2, skillValue,false);
			else if(type==11)
				hero.specialStat=Data.defaultStats[2];
			skillTimer=0;
		}
	}	
}
