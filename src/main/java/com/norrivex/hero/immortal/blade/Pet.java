/*
 * A companion unit beside the hero: it stands, wanders, walks back to the hero, attacks monsters
 * and fires pooled missiles, animating an Animation2 rig as it goes. The constructor reads its
 * static table entries and builds up to two missile pools; create() places and resets it;
 * setLive() starts a fade in or out; Run() then advances a per-frame state machine (0 stand, 1
 * walk, 2 attack, 10 return to hero, 13 dash skill), and draw() adds overlays on top of the rig.
 * Each state's duration comes from getPetData and is counted by stateFrame. destroy() releases
 * both pools, after which createMsl() returns without firing.
 */
package com.norrivex.hero.immortal.blade;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class Pet
{
	/**
	 * Each pool, when built, holds five Missile3; mslPool serves normal shots and mslPool2 serves
	 * skill shots. A pool stays null when its table missile id is -1.
	 */
	public Missile3[] mslPool, mslPool2;

	public int atkFrame; 
	/**
	 * atkType 0 means melee, with hits resolved on atkRect; any other value means ranged, fired
	 * through createMsl. state holds the state-machine code read by Run().
	 */
	public byte atkType, mslId, mslId2, 
	state, dirH, dirV, type, id, skillType;
	public int animLength, enhancedBoss, enhanced;
	public int hitRange, spawnCount, mslCount, liveTimer, skillChance, moveSpeed;
	public int standDuration, walkDuration, attackDuration; 
	public int mslSpeed, level, totalFrame, animFrame, frameTick; 
	public float spdX, spdY, angle, atkInterval; 
	/**
	 * stateFrame restarts at 0 on each state change; stepCount counts expired stand periods since
	 * the last walk or trace began and widens the leash distance in Run.
	 */
	public int stateFrame, stepCount;
	
	public float posX, posY, baseStat, targetAngle, bonusDamage, damage;
	public float scale, minX, maxX, minY, maxY;
	public boolean active, actionDone, alive, dead, friendly, special;
	
	public int imgW, imgH;
	public Animation2 anim;
	/**
	 * atkRect is the hit or search box, rebuilt each frame by setRect; rangeRect is the wider
	 * search box used by melee targeting.
	 */
	public Rect atkRect, rangeRect, spareRect;
	
	/**
	 * target2 and target3 are only filled for id 11, and they feed the per-missile targets set for
	 * type 8.
	 */
	public Mon target, target2, target3;
	public Hero hero;
	public GameCanvas canvas;
	public String name;
	
	/**
	 * skillTimer is 0 when idle; once setSkill sets it to 1, Run counts it to 70, and draw shows
	 * the skill label while it is below 30.
	 */
	public int skillTimer;
	public Pet(GameCanvas gScr, Hero player, Animation2 atk, byte petId, boolean mercenary, String petName)
	{
		canvas = gScr;
		hero = player;
		id = petId;
		name = petName;
		
		atkRect = new Rect();
		rangeRect = new Rect();
		spareRect = new Rect();
		
		friendly = mercenary;
		
		// Pets with ids 1, 4 and 8 get their name drawn 100 pixels higher in draw.
		special = (petId == 1 || petId == 4 || petId == 8) ? true : false;

		type = (byte)MCanvas.getPetData(petId, (byte)0);
		atkType = (byte)MCanvas.getPetData(petId, (byte)4);

		mslId = (byte)MCanvas.getPetData(petId, (byte)5);
		mslId2 = (byte)MCanvas.getPetData(petId, (byte)19);
		skillType = (byte)MCanvas.getPetData(petId, (byte)17);
		// setStat must run here, before the pools are filled, because each pooled missile copies
		// bonusDamage and mslSpeed. It reads hero.baseAttack for ids up to 12, so hero must be
		// non-null for those ids.
		setStat();
		
		hitRange = MCanvas.getPetData(petId, (byte)10);
		
		liveTimer = 0;
		animLength = Data.petWalkFrames[petId];
		
		anim = atk;
		imgW = anim.imgW; 
		imgH = anim.imgH;
		// Scale is derived from the image height against a base of 130 and is passed to the sword
		// effects.
		scale = MMain.getPercentFloat(1f, imgH, 130f);

		mslPool = mslPool2 = null;

		if(mslId != -1)
		{
			mslPool = new Missile3[5];
			Bitmap msl1 = MMain.loadImage("pet/msl"+mslId);
			byte idx = Data.mslData[mslId][2];

			// Column 2 of the missile data selects a shared effect frame; -1 means the missile has
			// no effect bitmap.
			Bitmap efx = idx != -1 ? canvas.frameBitmaps[idx] : null;
			for(int i = 0; i < 5; i ++) 
			{
				mslPool[i] = new Missile3(canvas, mslId, msl1, efx, (byte)0);
				mslPool[i].spareF = bonusDamage;
				mslPool[i].spareI = mslSpeed;
			}
		}
		
		if(mslId2 != -1)
		{
			mslPool2 = new Missile3[5];
			Bitmap msl1 = MMain.loadImage("pet/msl"+mslId2);
			byte idx = Data.mslData[mslId2][2];

			Bitmap efx = idx != -1 ? canvas.frameBitmaps[idx] : null;
			for(int i = 0; i < 5; i ++) 
			{
				mslPool2[i] = new Missile3(canvas, mslId2, msl1, efx, (byte)0);
				mslPool2[i].spareF = bonusDamage;
				mslPool2[i].spareI = mslSpeed;
			}
		}
		
		rangeRect = new Rect();
		atkRect = new Rect();

		// The pet starts out not alive, with its fade timer running; active keeps its default
		// false until setLive(true).
		setLive(false);
	}

	// turns the pet around when it gets near the edge of the field
	private void chkEdge()
	{
		// The field is taken as 2800 by 1400 from bgX/bgY, with a 300 margin. With bgX = 0, posX
		// at or above 2500 turns the pet left (dir 1) and posX below 300 turns it right; with bgY
		// = 0, posY at or below 300 sends it downward (dirV 3) and posY at or above 1100 sends it
		// upward.
		if(2800 + canvas.bgX - 300 <= posX) setDir((byte)1);
		else if(posX < canvas.bgX+300) setDir((byte)0);

		if(posY <= canvas.bgY+300) setDirV((byte)3);
		else if(posY >= canvas.bgY+1400-300) setDirV((byte)2);
	}

	/**
	 * Refreshes the targets for hostile pets. Melee pets search rangeRect and aim angle at the
	 * hit; ranged pets search atkRect, and id 11 chains three searches, handing each one the
	 * previous pick.
	 */
	private void chkTarget()
	{
		if(canvas.monCount == 0 || friendly) return;
		
		target = target2 = target3 = null;
		if(atkType == 0 ) 
		{
			if((target = canvas.searchMon(rangeRect, posX, posY)) != null)
				angle = MMain.getAngle(posX, posY, target.posX, target.posY);
		}
		
		else 
		{
			if(id == 11)
			{
				target = canvas.searchMon(atkRect, posX, posY, null);
				target2 = canvas.searchMon(atkRect, posX, posY, target);
				target3 = canvas.searchMon(atkRect, posX, posY, target2);
			}
			
			else target = canvas.searchMon(atkRect, posX, posY);
		}
	}
	
	/**
	 * The type parameter shadows the field: 0 fires from mslPool, 1 from mslPool2, while this.type
	 * below is the pet's kind. Only missiles that are not alive get launched.
	 */
	private void createMsl(int type)
	{
		if(target == null) return;
		if(type == 0)
		{
			if(mslPool == null) return;
			if(mslPool[0] == null) return;
		}
		
		else
		{
			if(mslPool2 == null) return;
			if(mslPool2[0] == null) return;
		}
		// Aims from the muzzle point 40 pixels above the feet, shifted by the rig's bob offset,
		// toward the target.
		angle = MMain.getAngle(posX, posY-40+anim.offsetY, target.posX, target.posY);
		// Boss stages cut damage to a third, and skill shots (type 1) are tripled afterward. So a
		// skill shot on a boss stage deals the full damage, and one elsewhere deals three times
		// it.
		float damageX = (canvas.isBossStage ? (damage / 3) : damage);
		Missile3 msl = type == 0 ? mslPool[0] : mslPool2[0];
		// The first missile's startEff sets the volley size; 1 means a single shot that ends the
		// loop immediately.
		mslCount = msl.startEff;
		if(type == 1) damageX *= 3;
		int idx = 0;
		
		for(int i = 0; i < 5; i ++)
		{
			msl = type == 0 ? mslPool[i] : mslPool2[i];
			
			if(msl == null) continue;
			if(msl.alive) continue;
			if(mslCount == 1)
			{
				if(msl.kind == 2) 
					msl.create((int)posX, (int)posY-150, target.posX, target.posY, damageX);
				
				else if(msl.kind == 10)
				{
					if(hero != null)
						msl.create(hero.posX-50+MMain.getRandomInt(2)*100, hero.posY, 0, damageX);
				}
				
				else if(msl.kind == 12)
				{
					if(hero != null)
						msl.create(hero.posX + 600, hero.posY - 600, 127+(MMain.getRandomInt(5))*7, damageX);
				}
				
				else msl.create(posX, posY-40+anim.offsetY, angle, damageX);
				break;
			}
			
			else
			{
				if(msl.kind == 2) 
					msl.create((int)posX, (int)posY-1000-(i*50), target.posX-100+(i*100), target.posY, damageX);
				
				else if(msl.kind == 7)
					msl.create(posX, posY-40+anim.offsetY, angle+((360/mslCount)*i), damageX);
				
				else 
				{
					// Fan pattern: the second shot turns 10 degrees one way and the third 10
					// degrees the other. Kind 8 also shifts the start 30 pixels per shot and tilts
					// the angle by -30+30*idx.
					float cangle = angle;
					if(idx == 1) cangle += 10;
					else if(idx == 2) cangle -= 10;
					if(msl.kind == 8) msl.create(posX-30+idx*30, posY-40+anim.offsetY, cangle-30+idx*30, damageX);
					else msl.create(posX, posY-40+anim.offsetY, cangle, damageX);
				}
				idx++;
			}
			
			// idx counts launched missiles in multi-shot volleys, so the loop stops once mslCount
			// have gone out even if more pool slots are free.
			if(idx >= mslCount) break;
		
			// For pet type 8, the first three pool slots get their own targets, falling back to
			// target when a chained search found nothing. This assignment runs only on iterations
			// that did not already end the volley.
			if(this.type == 8)
			{
				if(type == 0)
				{
					mslPool[0].target = target; mslPool[1].target = target2 == null ? target : target2;
					mslPool[2].target = target3 == null ? target : target3;
				}
				else
				{
					mslPool2[0].target = target; mslPool2[1].target = target2 == null ? target : target2;
					mslPool2[2].target = target3 == null ? target : target3;
				}
			}
		}
	}

	private void initAttack()
	{
		// No attack starts in game state 3, for ids above 12, or when no monsters remain.
		if(canvas.gameState == 3 || id > 12 || canvas.monCount == 0) return;

		state = 2; stateFrame = 0;
		attackDuration = MCanvas.getPetData(id, (byte)8);
		// The hit lands 4 frames before the attack ends. For example, attackDuration 14 gives
		// atkFrame 10 and atkInterval 100/10 = 10, which Run uses as the per-frame windup swing.
		// The table value must exceed 4, or the integer division has a zero divisor.
		atkFrame = attackDuration - 4;
		atkInterval = 100/(attackDuration-4);
		
		anim.resetAngle();
		anim.setWalkFrm(-1);
		if(type != 4 && type != 8 && id != 10)
		{
			anim.angleArmL = -90;
			anim.angleArmR = 0;
		}
		
		if(target != null) 
		{
			if(target.posX - posX > 0) setDir((byte)0);
			else setDir((byte)1);
		}
	}

	/**
	 * The arguments apply in order to body, left arm, right arm, left leg and right leg, whatever
	 * the parameter names say. Zero skips a part, and type 6 rigs are never posed.
	 */
	private void rotateBodyAngle(float fracBody, float fracHead, float fracArmL, float fracArmR, float fracLegL)
	{
		if(type == 6) return;
		if(fracBody != 0) anim.angleBody += fracBody;
		if(fracHead != 0) anim.angleArmL += fracHead;
		if(fracArmL != 0) anim.angleArmR += fracArmL;
		if(fracArmR != 0) anim.angleLegL += fracArmR;
		if(fracLegL != 0) anim.angleLegR += fracLegL;
	}

	/**
	 * Absolute version of rotateBodyAngle with the same argument order; -1 leaves a part
	 * unchanged.
	 */
	private void setBodyAngle(int angleBody, int angleHead, int angleArmL, int angleArmR, int angleLegL)
	{
		if(type == 6) return;
		
		if(angleBody != -1) anim.angleBody = angleBody;
		if(angleHead != -1) anim.angleArmL = angleHead;
		if(angleArmL != -1) anim.angleArmR = angleArmL;
		if(angleArmR != -1) anim.angleLegL = angleArmR;
		if(angleLegL != -1) anim.angleLegR = angleLegL;
	}

	private void setDir(byte dir)
	{
		anim.dirH = this.dirH = dir;

		if(this.dirH == 0) spdX = +Math.abs(spdX);
		else spdX = -Math.abs(spdX);
	}

	private void setDirV(byte dir)
	{
		anim.dirV = this.dirV = dir;
		if(this.dirV == 3) spdY = +Math.abs(spdY);
		else spdY = -Math.abs(spdY);
	}

	/**
	 * Friendly pets keep their rects untouched, since they never search or hit.
	 */
	private void setRect()
	{
		if(friendly) return;
		
		if(atkType == 0)
		{
			// Melee box: 100 wide in front of the pet in its facing direction and 80 tall, centred
			// on the feet.
			if(dirH == 1) atkRect.left = (int)posX-100;
			else atkRect.left = (int)posX;
			
			atkRect.right = atkRect.left + 100;
			atkRect.top = (int)posY-40;
			atkRect.bottom = (int)posY+40;
		}

		else
		{
			// Ranged box: petAtkRange stores a half-width and half-height pair per id at indexes
			// id*2 and id*2+1.
			atkRect.left = (int)posX - Data.petAtkRange[id*2];
			atkRect.right = (int)posX + Data.petAtkRange[id*2];
			
			atkRect.top = (int)posY - Data.petAtkRange[id*2+1];
			atkRect.bottom = (int)posY + Data.petAtkRange[id*2+1];
		}

		if(canvas.gameState == 6) 
		{
			// In game state 6 the search box spans 4000 pixels, so any monster on screen can be
			// found.
			rangeRect.left = (int)posX - 2000; rangeRect.right = (int)posX + 2000;
			rangeRect.top = (int)posY - 2000; rangeRect.bottom = (int)posY + 2000;
		}
		
		else
		{
			// Otherwise it is a square hitRange wide centred on the pet; for example, hitRange 600
			// spans 300 on each side.
			rangeRect.left = (int)posX - hitRange/2; rangeRect.right = (int)posX + hitRange/2;
			rangeRect.top = (int)posY - hitRange/2; rangeRect.bottom = (int)posY + hitRange/2;
		}
	}
	
	private boolean setSkill()
	{
		if(canvas.monCount == 0 || friendly) return false;
		// Skills unlock by level: pet id needs level id/4+1 or more, so id 9 needs level 3, while
		// id 0 is never gated.
		if(id > 0 && level < (id/4+1)) return false;
		
		// A single-shot skill is not recast while its missile is still alive.
		if(mslPool2 != null && mslCount == 1 && mslPool2[0].alive) return false;
		
		int chance = skillChance;
		if(canvas.gameState == 6 || canvas.isBossStage)
			chance = chance/2;

		// The roll passes when the random value is at or below chance; chance is halved on boss
		// stages and in game state 6.
		if(MMain.getRandomInt(100) <= chance)
		{
			skillTimer = 1;
			if(id == 0) canvas.createBeamEff(posX, posY, 2, 600,0, 1.5f, 5);
			if(id == 2) canvas.createFloorEff(posX, posY+50, 17, 1.5f);
			// Ids 5 and 8 switch straight into the dash state 13, which Run drives for 150 frames.
			if(id == 5 || id == 8) { stateFrame = 0; state = 13;}
			if(hero != null && hero.state == 0) canvas.createSmogEff(posX, posY-150, 37, 4, 1, 0);
			return true;
		}
		
		return false;
	}
	
	public void Run()
	{
		// Nothing advances, not even the timers, while the pet is inactive or a message box popup
		// is open.
		if(!active) return; 
		if(canvas.messageBox.popupId != -1) return;
		totalFrame++;
		stateFrame++;
		anim.Run();
		
		// Fade runs for 25 frames at 9 alpha per frame, so 25 frames reach 225. Fading in raises
		// alpha; fading out lowers it from 255, and at the end a pet that is no longer alive is
		// deactivated and hidden.
		if(liveTimer > 0)
		{
			liveTimer += 1;
			if(liveTimer > 25)
			{
				liveTimer = 0;
				anim.setAlpha(0);
				if(!alive) 
				{
					active = false;
					anim.visible = false;
				}
			}
			else
			{
				if(alive) anim.setAlpha(liveTimer*9);
				else anim.setAlpha(255-liveTimer*9);
			}
		}
		
		setRect();

		// Hover cycle driven by the petArmAngle table: frames 1-5 lift the rig 3 pixels each and
		// frames 6-20 lower it 1 each, 15 pixels both ways, so it returns to rest; frame 3 adds a
		// sound and a fire effect.
		if(type == 4 || type == 23)
		{
			int total = totalFrame % Data.petArmAngle[1].length;
			float dAngle = Data.petArmAngle[1][total];
			anim.angleArmL = dAngle; anim.angleArmR = -dAngle;

			if(total > 0 && total < 6)
			{
				anim.offsetY-=3;
				if(total == 3) 
				{
					MCanvas.sndPlayer.playSound(20, false);
					canvas.createFireEff(posX, posY, 4, (byte)-1);
				}
			}
			else if(5 < total && total < 21) anim.offsetY++;
			if(type == 4) 
			{
				if((totalFrame % 40) < 30)
				{
					if((totalFrame % 20) < 10) rotateBodyAngle(-0.2f, 0, 0, 0, 0);
					else rotateBodyAngle(0.2f, 0, 0, 0, 0);
				}
			}
			else
			{
				if((totalFrame % 50) < 25) rotateBodyAngle(-0.3f, -1, -1, 1, 1);
				else rotateBodyAngle(0.3f, 1, 1, -1, -1);
			}
		}

		else if(type == 8)
		{
			// Type 8 swings its legs every 3 frames and bobs on a 40-frame cycle, 20 frames down
			// by offset and 20 back up.
			if(animFrame % 6 < 3) rotateBodyAngle(0, 0, 0, 30, -30);
			else rotateBodyAngle(0, 0, 0, -30, 30);
			if((animFrame % 40) < 20)
			{
				anim.offsetY++;
				if((animFrame % 40) < 15) rotateBodyAngle(+0.2f, 0, 0, 0, 0);
			}
			else 
			{
				anim.offsetY--;
				if((animFrame % 40) < 35) rotateBodyAngle(-0.2f, 0, 0, 0, 0);
			}
		}

		if(skillTimer > 0)
		{
			// For id 10 the timer fires a skill volley at counts 11, 21, ... 61, six extra
			// volleys, before it resets past 70.
			if((skillTimer += 1) > 70) skillTimer = 0;
			if(id == 10)
			if(skillTimer % 10 == 1) 
				createMsl(1);
		}

		if(state == 0)
		{
			anim.setWalkFrm(-1);
			// Decisions are made only once the randomised stand period ends; until then only idle
			// poses run.
			if(stateFrame >= standDuration)
			{
				stepCount += 1;
				if(friendly)
				{
					// Friendly pets only wander, and only while the hero is not in state 0, with a
					// one-in-ten roll each time the stand expires.
					if(hero.state != 0)
					{
						stateFrame = 0;
						if(MMain.getRandomInt(10) < 1) 
							initWalk(MMain.getRandomInt(36)*10);
					}
				}	

				else if(canvas.gameState == 6)
				{
					if(atkType == 0)
					{
						if(canvas.atkCheck(atkRect)) initAttack();
						else
						{
							chkTarget();
							if(target != null) initWalk(angle);
						}
					}

					else
					{
						chkTarget();
						if(target != null) initAttack();
					}
				}

				else
				{
					// Aims at a point 100 pixels short of the hero on the pet's side, so the pet
					// stops beside the hero rather than on it.
					if(hero.posX - posX > 0) targetAngle = MMain.getAngle(posX, posY, hero.posX-100, hero.posY);
					else targetAngle = MMain.getAngle(posX, posY, hero.posX+100, hero.posY);
					
					chkTarget();
					// Leash distance: 500 while monsters exist and fewer than 151 stand periods
					// have passed since the last walk, otherwise 200. Beyond it the pet traces
					// back to the hero instead of fighting.
					int distance = canvas.monCount != 0 && stepCount <= 150 ? 500 : 200;
					if(MMain.getDistance2Dot(posX, hero.posX, posY, hero.posY) > distance)
						initTrace(targetAngle);
					else
					{
						if(canvas.monCount != 0)
						{
							if(atkType == 0) 
							{
								if(canvas.atkCheck(atkRect)) initAttack();
								else
								{
									chkTarget();
									if(target != null) initWalk(angle);
								}
							}

							else
							{
								chkTarget();
								if(target != null) initAttack();
							}
						}
					}
				}
			}

			else
			{
				if(type==4)
				{
					if(stateFrame < 10) setBodyAngle(1, 0, 0, 0, 0);
				}
				
				else if(type == 22)
				{
					if(stateFrame < 20)
					{
						if(dirH == 0) rotateBodyAngle(-1, 0, 0, 0, 0);
						else rotateBodyAngle(1, 0, 0, 0, 0);
					}
				}
			}
		}

		else if(state == 1)
		{
			// Friendly walking just keeps moving; the duration check and edge bounce apply only to
			// hostile pets.
			if(friendly) move(spdX, spdY);
			else
			{
				if(stateFrame >= walkDuration) initStand();
				else if(1 < stateFrame && stateFrame < walkDuration)
				{
					chkEdge();
					move(spdX, spdY);
					if(spdX > 0) anim.dirH = this.dirH = 0;
					else anim.dirH = this.dirH = 1;

					if(atkType == 0)
					{
						if(canvas.atkCheck(atkRect))
						{
							initAttack();
						}
						
						else if(stateFrame%2 == 0)
						{
							// Melee pets retarget every second frame while walking, turning their
							// path toward the nearest monster.
							chkTarget();
							if(target != null) initWalk(angle);
						}
					}
				}
			}
			
			if(type == 21)
			{
				float frac = (stateFrame%6 < 3) ? 1 : -1;
				if(dirH == 0) rotateBodyAngle(frac, 0, 0, 5, 5);
				else rotateBodyAngle(frac, 0, 0, -5, -5);
				if(stateFrame%10 == 0) 
				{
					if(dirH == 0) canvas.createSmogEff(posX-160, posY-180, 0);
					else canvas.createSmogEff(posX+160, posY-180, 0);
				}
			}

			else if(type == 24)
			{
				float frac = (stateFrame%12 < 6) ? 0.5f : -0.5f;
				if(dirH == 0) rotateBodyAngle(frac, 0, 0, 10, 10);
				else rotateBodyAngle(frac, 0, 0, -10, -10);
				
				if(stateFrame % 10 == 0)
				{
					if(dirH == 0) canvas.createSmogEff(posX-160, posY-30, 0);
					else canvas.createSmogEff(posX+160, posY-30, 0);
				}
				
				if(stateFrame%20 == 0) MCanvas.sndPlayer.playSound(38, false);
			}
			
			else if(type == 22)
			{
				if(stateFrame < 20)
				{
					if(dirH == 0) rotateBodyAngle(1, 0, 0, 0, 0);
					else rotateBodyAngle(-1, 0, 0, 0, 0);
				}
				if(stateFrame % 10 == 0)
				canvas.createBlinkEff(posX, posY-100, 50, 1, 1f);
			}

			else if(type != 4 && type != 8)
			{
				// Generic walk cycle: the first half of animLength sways one way and the second
				// half the other, and the frame index drives the leg sprite. Type 9 swings its
				// arms twice as far.
				int total = stateFrame % animLength;
				int nx = type == 9 ? 2 : 1;
				if(total < animLength/2) rotateBodyAngle(0.5f, nx, -nx, 0, 0);
				else rotateBodyAngle(-0.5f, -nx, nx, 0, 0);
				anim.setWalkFrm(total);
			}
			
			// the footstep volume follows the player's hero
			if(id == 10) 
			{if(stateFrame%(animLength/2) == 0) if(canvas.hero != null) MCanvas.sndPlayer.playSound(49, MMain.getRealVol(canvas.hero.posX, canvas.hero.posY, posX, posY));}
			else if(id == 13) 
			{if(stateFrame%(animLength/2) == 0) MCanvas.sndPlayer.playSound(37, false);}
			
			else if(id == 14)
			{if(stateFrame%20 == 0) MCanvas.sndPlayer.playSound(51, false);}
		}

		else if(state == 2)
		{
			anim.setWalkFrm(-1);
			// The attack has three phases: windup before atkFrame, the single strike frame at
			// attackDuration-4, and a short recovery until attackDuration.
			if(stateFrame >= attackDuration) initStand();
			else if(stateFrame < attackDuration - 4)
			{
				if(type == 8) rotateBodyAngle(-1, -(int)atkInterval, -2, 0, 0);
				else if(type == 6 || type == 4) ;
				else
				{
					if(id == 10) rotateBodyAngle(-1, -2.5f, -2, 0, 0);
					else rotateBodyAngle(-1, -(int)atkInterval, -2.5f, 0, 0);
					anim.moveArm(1);
				}
			}

			else if(stateFrame == atkFrame)
			{
				// These ids cast their skill as a pool-2 volley; ids 5 and 8 cast the dash; id 11
				// casts as an extra pool-1 volley.
				if(id == 0 || id == 1 || id == 2 || id == 3 || id == 4
						|| id == 6|| id == 7 || id == 9 || id == 10)
				{
					if(setSkill()) createMsl(1);
				}	
				else
				{
					if(id == 5 || id == 8) setSkill();
					else if(id == 11)
					{
						if(setSkill()) createMsl(0);
					}
				}
				if(atkType == 0)
				{
					// Melee damage is applied to everything in atkRect; a successful hit plays a
					// sound whose volume depends on the distance from the hero.
					if(canvas.hitCheck(null, atkRect, damage, false, MMain.getRandomInt(5) == 0)) 
						if(canvas.hero != null) MCanvas.sndPlayer.playSound(49, MMain.getRealVol(canvas.hero.posX, canvas.hero.posY, posX, posY));
					if(id == 12)
					{
						// Id 12 also fires a beam and a missile on each strike while rune 26 has a
						// value.
						if(canvas.runes[26].getVal() != 0)
						{
							canvas.createBeamEff(posX, posY, 1, 600,0, 1.5f, 5);
							createMsl(0);
						}
					}
					
					if(enhanced > 0) canvas.createSwordEff(posX, posY-50, 5, 3, dirH, 0, scale, scale);
					else
					{
						if(id == 12) canvas.createSwordEff(posX, posY-50, 2, 3, dirH, 0, scale, scale);
						else canvas.createSwordEff(posX, posY-50, 0, 3, dirH, 0, scale, scale);	
					}
				}

				else if(mslId != -1) createMsl(0);
				
				if(id == 10) setBodyAngle(-15, -100, -80, -1, -1);
				else if(type != 6 && type != 4) setBodyAngle(15, 20, 30, -1, -1);
				anim.moveArm(-1);
			}

			else 
			{
				if(type == 6 || type == 4) ;
				else if(id == 10) rotateBodyAngle(-1, 15, 2.5f, 0, 0);
				else rotateBodyAngle(-1, -2.5f, -5, 0, 0);
			}
		}

		else if(state == 10)
		{
			// Return-to-hero walk: it ends when the duration runs out or once the pet is within
			// 200 pixels of the hero.
			if(stateFrame >= walkDuration) initStand();

			else if(1 < stateFrame && stateFrame < walkDuration)
			{
				chkEdge();
				move(spdX, spdY);
				if(spdX > 0) anim.dirH = this.dirH = 0;
				else anim.dirH = this.dirH = 1;
				
				if(MMain.getDistance2Dot(posX, hero.posX, posY, hero.posY) < 200)
				initStand();
			}

			int total = stateFrame % animLength;
			int nx = type == 9 ? 2 : 1;
			if(total < animLength/2) rotateBodyAngle(0.5f, nx, -nx, 0, 0);
			else rotateBodyAngle(-0.5f, -nx, nx, 0, 0);
			anim.setWalkFrm(total);
			
			if(id == 10) 
			{if(stateFrame%(animLength/2) == 0) if(canvas.hero != null) MCanvas.sndPlayer.playSound(49, MMain.getRealVol(canvas.hero.posX, canvas.hero.posY, posX, posY));}
			else if(id == 13) 
			{if(stateFrame%(animLength/2) == 0) MCanvas.sndPlayer.playSound(37, false);}
			
			else if(id == 14)
			{if(stateFrame%20 == 0) MCanvas.sndPlayer.playSound(51, false);}
		}
		
		else if(state == 13)
		{
			if(stateFrame >= 150)
			{
				initStand();
			}
			else
			{
				// Dash moves along the current angle at 7 horizontally and 5 vertically per frame.
				move(MMain.gecenterXYbyAngle(angle, 7, 0), MMain.gecenterXYbyAngle(angle, 5, 1));
				if(stateFrame % 5 == 1)
				{
					// Every fifth frame hits a 480 by 240 box around the pet. Damage is cut to a
					// third outside boss stages, the reverse of createMsl's boss-stage cut.
					atkRect.left = (int)posX-240; atkRect.right = (int)posX+240;
					atkRect.top = (int)posY-120; atkRect.bottom = (int)posY+120;
					float damage =  this.damage;
					if(!canvas.isBossStage) damage /= 3;
					if(canvas.hitCheck(null, atkRect, damage, true, MMain.getRandomInt(5) == 0))
						MCanvas.sndPlayer.playSound(20, false);
					MCanvas.sndPlayer.playSound(37, false);
					canvas.createSmogEff(posX, posY-30, 16);
				}
				
				else if(stateFrame % 5 == 3)
				{
					MCanvas.sndPlayer.playSound(18, false);
					canvas.createSwordEff(posX, posY-50, 2, (stateFrame/2*120f), 1.5f);
				}
				
				if(stateFrame % 10 == 0)
				{
					// Every 10 frames the dash re-aims; chkTarget updates angle only for melee
					// pets, so ranged pets keep their first heading.
					chkTarget();
					canvas.createFireEff(posX, posY, 11, (byte)-1);
				}
				// Flipping facing every two frames makes the rig spin while dashing.
				anim.dirH = (byte)((stateFrame/2)%2);
			}
		}
		
		animFrame += 1;
		if(type == 22 && animFrame < 20)
		{
			if(dirH == 0) rotateBodyAngle(0.5f, 0, 0, 0, 0);
			else rotateBodyAngle(-0.5f, 0, 0, 0, 0);
		}
	}

	/**
	 * Resets pose, stats and targets for a fresh spawn at the given point, then sets the wander
	 * bounds. Call setLive(true) afterwards to show it.
	 */
	public void create(float posX, float posY)
	{
		this.posX = posX; this.posY = posY;
		anim.secenterXY(posX, posY);
		anim.resetRef(); anim.imgY = 0;
		frameTick = 0;
		dead = actionDone = false;
		
		animFrame = MMain.getRandomInt(5);
		
		setStat();
		damage = baseStat;

		anim.angleBody = 0;
		anim.angleArmL = 0;
		anim.angleArmR = 0;
		anim.angleLegL = 0;
		anim.angleLegR = 0;
		target = null;

		setRect();
		
		initStand();
		if(canvas.gameState == 6)
		{
			minX = 0;
			maxX = MMain.scrW - 50;
			minY = 180;
			maxY = MMain.scrH;
		}
		
		else
		{
			// Bounds are spawnBase plus or minus 800 horizontally and 400 vertically; spawnBaseX
			// 1000 gives 200 to 1800.
			minX = canvas.spawnBaseX - 1400 + 600;
			maxX = canvas.spawnBaseX + 1400 - 600;
			minY = canvas.spawnBaseY - 700 + 300;
			maxY = canvas.spawnBaseY + 700 - 300;
		}
	}
	
	/**
	 * Releases every pooled missile and nulls both pools, after which createMsl has nothing to
	 * fire.
	 */
	public void destroy()
	{
		if(mslPool != null)
		{
			for(int i = 0; i < mslPool.length; i ++)
				if(mslPool[i] != null) mslPool[i].destroy();
			mslPool = null;
		}
		
		if(mslPool2 != null)
		{
			for(int i = 0; i < mslPool2.length; i ++)
				if(mslPool2[i] != null) mslPool2[i].destroy();
			mslPool2 = null;
		}
	}
	
	public void draw(Canvas g)
	{
		if(!active)return;

		// Pets below id 12 show the enhancement icon while enhanced, and id 12 while enhancedBoss
		// is set, 200 pixels above the feet.
		if(id < 12)
		{if(enhanced > 0) MDraw.drawScaleImage(g, posX, posY-200, canvas.bitmaps[2], 1, 255);}
		else if(id == 12)
		{if(enhancedBoss > 0) MDraw.drawScaleImage(g, posX, posY-200, canvas.bitmaps[2], 1, 255);}
		if(name != null)
		{
			if(special) MDraw.drawString(g, posX, posY-100, name, 18, -3092272, 2);
			else MDraw.drawString(g, posX, posY, name, 18, -3092272, 2);
		}

		if(skillTimer > 0 && skillTimer < 30)
		{
			// Label fade: the first alpha value ramps 25, 30, 35, 40 over the first frames and
			// holds 40; the second holds 255 until 15, then drops 15 per frame, so frame 20 gives
			// 125.
			int alpha = skillTimer < 5 ? 20+(skillTimer*5) : 40;
			MDraw.drawAlphaString(g, posX, posY-100, MCanvas.strInfo[49], Data.colors[3], alpha, skillTimer < 15 ? 255 : 200-((skillTimer-15)*15), 2);
		}
		
	}
	
	public void initStand()
	{
		state = 0; 
		stateFrame = 0;
		// Base stand time from the table plus a random extra. Active buffs or enhancement cut it
		// to a quarter of the base with no random part, so the pet acts sooner.
		standDuration = MCanvas.getPetData(id, (byte)6) + MMain.getRandomInt(5);
		if(id == 12) 
		{
			if(Data.bufOn[8]) standDuration = MCanvas.getPetData(id, (byte)6) / 4;
			else
			{
				// When id 12 stands without buff 8, a rune 23 with a value is switched on and its
				// info refreshed.
				if(canvas.runes[23].getVal() > 0) 
				{canvas.runes[23].setRun(true); canvas.setRuneInfo(23);}
				if(enhancedBoss > 0) standDuration = MCanvas.getPetData(id, (byte)6) / 4;
			}
		}
		
		else if(id < 12)
		{
			if(Data.bufOn[6]) standDuration = MCanvas.getPetData(id, (byte)6) / 4;
			else if(enhanced > 0) standDuration = MCanvas.getPetData(id, (byte)6) / 4;
		}
		
		anim.resetAngle();
		anim.setWalkFrm(-1);
		actionDone = false;
	}

	public void initTrace(float targetAngle)
	{
		// Returns early so that calling this every frame does not restart the walk or its
		// duration.
		if(state == 10) return;
		state = 10; stateFrame = 0;
		stepCount = 0;
		walkDuration = MCanvas.getPetData(id, (byte)7) + MMain.getRandomInt(10);
		// Speed components are truncated to whole pixels per frame.
		spdX = (int)MMain.gecenterXYbyAngle(targetAngle, moveSpeed, 0);
		spdY = (int)MMain.gecenterXYbyAngle(targetAngle, moveSpeed, 1);
	}

	public void initWalk(float angle)
	{
		if(state == 1) return;
		state = 1; stateFrame = 0;
		stepCount = 0;
		walkDuration = MCanvas.getPetData(id, (byte)7) + MMain.getRandomInt(10);
		int realSpeed = moveSpeed;
		// Buffs add half the speed using integer division, so moveSpeed 9 becomes 13.
		if(id == 12 && Data.bufOn[8]) realSpeed += realSpeed/2;
		else if(!friendly)
		{
			if(Data.bufOn[6]) realSpeed += realSpeed/2;
		}
		spdX = (int)MMain.gecenterXYbyAngle(angle, realSpeed, 0);
		spdY = (int)MMain.gecenterXYbyAngle(angle, realSpeed, 1);
	}
	
	/**
	 * Pushes the pet directly by the given offset and puts it in walk state without a new duration
	 * or speed.
	 */
	public void initWalk(float dx, float dy)
	{
		if(state != 1) {stateFrame = 0; state = 1;}
		posX += dx; posY += dy;
		anim.secenterXY(posX, posY);
	}

	public void move(float nx, float ny)
	{
		posX += nx; posY += ny;
		anim.secenterXY(posX, posY);
		// Friendly pets face by the sign of nx; only dirH changes here, not anim.dirH.
		if(friendly) 
		{
			if(nx > 0) dirH = 0;
			else dirH = 1;
		}
	}
	public void secenterXY(float x, float y)
	{posX = x; posY = y; anim.secenterXY(x, y);}

	public void setLive(boolean live)
	{
		if(live)
		{
			// Activation is refused while 200 or more monsters exist, though the spawn effect and
			// fade still start.
			if(canvas.monCount < 200) {this.active = live; anim.visible = live;}
			spawnCount = 1;
			canvas.createFloorEff(posX, posY, 21, 1.5f, 90, 39);	
		}
		// liveTimer 1 starts the 25-frame fade in Run, fading in for true and out for false.
		alive = live; liveTimer = 1;
	}
	
	public void setStat()
	{
		if(id < 12)
		{
			level = Data.petLv[id];
			// Pet power is a relic bonus of 10 per relic point plus the inventory stat for the
			// pet's level; getPercentFloat then rescales it against hero.baseAttack on a base of
			// 1000.
			int inv = (int)Data.relicVal[8] * 10;
			baseStat = (int)inv + MCanvas.getInvenData((byte)0, id, (byte)13, level, false);
			damage = baseStat = MMain.getPercentFloat(hero.baseAttack, baseStat, 1000);
			mslSpeed = MCanvas.getInvenData((byte)0, id, (byte)4, level, false);
			inv = 50 + MCanvas.getInvenData((byte)0, id, (byte)5, level, false);
			// bonusDamage adds (50 + inventory bonus) percent of baseStat on top of baseStat; the
			// constructor copies it into each pooled missile.
			bonusDamage = baseStat + MMain.getPercentFloat(baseStat, inv, 100);
			// Skill chance starts at 10 and gains 1 per pet level and 2 per level of rune 24,
			// giving setSkill its roll threshold.
			skillChance = 10+level+(Data.runeLevels[24]*2);
		}
		else if(id == 12) damage = baseStat = MMain.getPercentFloat(hero.baseAttack, (int)Data.relicVal[9] + 70, 100);
		moveSpeed = MCanvas.getPetData(id, (byte)3);
	}
}
