/*
 * Models one fighter on the GameCanvas and steps it each frame: Run drives it under auto-play or
 * queued combo input, RunAI drives it by its ai byte, and both first call Run2 to rebuild hit
 * boxes and keep rage. Behaviour is a byte state changed through setState: 0 idles, 1 walks, 2
 * runs a three-step combo, 3 falls at zero hp, 19 is a stun, and 4 to 18 play skill number state
 * minus 4, posed each frame by RunAni. Damage flows from initHit, which rolls dodge and scales by
 * accuracy or evasion, into setHit, which lowers mHp, tries rescues and adds rage.
 */
package com.norrivex.hero.immortal.blade;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * All fields are public and the per-frame methods read them every tick, so a write from outside
 * takes effect on the next Run or RunAI; several, such as tempRect and skillHitRect, are scratch
 * objects reused on every call.
 */
public class Hero {
	/**
	 * facingDir uses these values: with 1 the attack box and the front-facing skill boxes extend
	 * to the left of posX, with 0 to the right.
	 */
	public static final byte DIR_RIGHT = 0;
	public static final byte DIR_LEFT = 1;
	/**
	 * Index of the combo step that the next press queues; initAttack advances it and wraps past 2
	 * back to 0, and it is cleared after more than 10 idle frames.
	 */
	public int attackCount;
	public int hitCount;
	public boolean alive;
	/**
	 * Set by setOffline to a roll times 60 plus 30 frames and counted down by RunAI while ai is 4.
	 */
	public int offlineTimer;
	/**
	 * True for the RunAI frame in which stateFrame has reached animEndFrame minus 1; the state
	 * branches of RunAI use it to leave the current state.
	 */
	public boolean atFrameEnd;
	/**
	 * When set, setNewAI defers to setRiderAi, which toggles alive to mount and dismount, and
	 * RunAI keeps stepping the hero while not alive only on the stage equal to idxE.
	 */
	public boolean riding;
	public byte effectType;
	/**
	 * Integer step of the last move, move2 or move6 call; the vertical step is computed from three
	 * quarters of the speed.
	 */
	public int moveDx;
	public byte powerType;
	public int moveDy;
	public byte state;
	public int powerDuration;
	public float powerScale;
	public byte subState;
	public float powerFade;
	/**
	 * Rival behaviour: with 0 the hero chases canvas.hero every 4 walk frames and always attacks
	 * in reach, with 1 it wanders and attacks in reach only on a low roll.
	 */
	public byte pvpMode, closeEyes;
	/** Set by fairy 11 (Fairy.setLive); Mon adds skillBonusRate percent to damage on bosses. */
	public int specialStat, skillBonusRate;
	public int missileCount;
	public byte patrolDir;
	/**
	 * Effective hp cap after equipment, pet and set bonuses; mHp is the current value and every
	 * heal clamps to it.
	 */
	public float maxHp;
	public float mHp;
	public float baseHp;
	public float equipHp;
	/**
	 * Shown hp, eased toward mHp in Run by maxHp/20 per frame (at least 1), so a full bar change
	 * takes about 20 frames.
	 */
	public float _displayHp;
	public float baseAttack;
	public int idleTicks;
	public float posX;
	public int moveDxInt;
	public float posY;
	public int moveDyInt;
	public float damage;
	public float baseSkillPower;
	public int comboCount;
	public Fairy fairy;
	public float baseDamage;
	public int attackDuration;
	public int baseAccuracy;
	public int turnSpeed;
	public int centerX;
	public int centerY;
	/**
	 * Heading in degrees fed to the move methods; states 8 and 11 set it to 0 when facing right
	 * and 180 when facing left.
	 */
	public float curAngle;
	public Pet rider;
	public int accuracy;
	/**
	 * angleOffset is added to curAngle on RunAI walks and changes each frame by turnSpeed, which
	 * setState rolls for non-player heroes, so their walks curve.
	 */
	public int angleOffset;
	public Engineering rb;
	public int baseEvasion;
	public float skillPower;
	public Engineering rb2;
	public int evasion;
	public int skillHitCount;
	public Engineering rb3;
	public int baseDefense;
	public int skillLevel;
	public Mon mon;
	public int baseCrit;
	public Rect skillRect;
	public int baseCritBonus;
	public int hitTimer;
	public int rageMax;
	public int poisonTimer;
	/**
	 * Rage is clamped to 0..rageMax by addRage and capped by addRage2; displayRage follows it by
	 * rageMax/20 per Run frame, e.g. 5 per frame when rageMax is 100.
	 */
	public int rage;
	public float poisonDamage;
	public int displayRage;
	public int stunTimer;
	public Bitmap riderBody;
	public int baseDodge;
	public byte sternType;
	public float mapX;
	public float mapY;
	public int dodge;
	public Hero targetHero;
	public int baseCritRate;
	/**
	 * Per-frame leap step, a fourteenth of the distance to the target found by chkJumpTarget.
	 */
	public float jumpDistance;
	public int critRate;
	public int baseMoveSpeed;
	/**
	 * Frame counter advanced once per Run2; the periodic effects and AI rerolls key off tick
	 * modulo some period.
	 */
	public int tick;
	/**
	 * Frames spent in the current state; setState and initStern reset it to 0 and Run2 adds 1
	 * before any state logic runs, so the first logic frame sees 1.
	 */
	public int stateFrame;
	public float battleStat;
	public float bonusStat;
	/**
	 * animEndFrame marks the state's last frame and hitFrame the frame on which damage is dealt;
	 * both come from Data tables in setState or from setAttack for combo steps.
	 */
	public int animEndFrame;
	public int hitFrame;
	public int aiTimer;
	public int stateTimer;
	/**
	 * Scratch rectangles reused every frame; getSkillRect returns skillHitRect and getRect returns
	 * tempRect, so a returned box is overwritten by the next call and must be used first.
	 */
	public Rect attackRect = new Rect();
	public Rect skillHitRect = new Rect();
	public Rect targetRect = new Rect();
	public Rect spareRect = new Rect();
	public Rect moveRect = new Rect();
	public Rect tempRect = new Rect();
	/**
	 * Cosmetic blink flags chosen by setBuf for ai 2 and 3 and read at the end of RunAI.
	 */
	public boolean[] buffFlags = {false, false, false};
	/**
	 * One flag per combo step; 1 means the step was requested, so a manually played combo
	 * continues into it when the previous step ends.
	 */
	public int[] comboQueue = {0, 0, 0};
	public GameCanvas canvas;
	public int type;
	public int level;
	public String name;
	public boolean invincible;
	public int speed;
	public int attackSpeedLevel;
	public int robotSlot1;
	public int robotSlot2;
	public int robotSlot3;
	/**
	 * Fixed at 15 entries; each skill state maps to skills[state - 4], and skillCount counts the
	 * unlocked ones among indices 0 to 13.
	 */
	public Skill[] skills;
	public int skillCount;
	/**
	 * Pool of 10 missile objects reused by createHeroMsl; a slot is free when not active. Lei2
	 * holds 6 more for createHeroMsl2.
	 */
	public Missile2[] Lei;
	public int specialType;
	public Pet[] pets;
	public int pvpHitCount;
	public int randTimer;
	public byte ai;
	/**
	 * Heroes with this flag never go offline in setNewAI and are put back at screen centre by
	 * RunAI when they walk off the screen horizontally.
	 */
	public boolean autoRespawn;
	public byte[] equipBytes;
	public Animation anim;
	public float height;
	public byte wingId;
	/**
	 * Frames in one walk cycle; RunAni splits it into two halves of arm swing and the step sound
	 * plays every half period, every 12 frames at 24.
	 */
	public int walkPeriod;
	public Missile2[] Lei2;
	public boolean levelUp;
	public int exp;
	public int expDisplay;
	public int expNeeded;
	/**
	 * Mirrors anim.facingFlag through setDir; move6 writes it directly and sets the rider's dirH
	 * to match.
	 */
	public byte facingDir;
	public int weaponType;
	public byte class1;
	/**
	 * Compared with canvas.stageIdx in RunAI and advanced by setOffline.
	 */
	public int idxE;
	public int petSlotIndex;
	public int petId;

	/**
	 * Builds the player's hero: all skills and both missile pools are created, wing and rider
	 * looks come from saved MMain values, exp starts at MMain.HERO_EXP with the threshold for this
	 * level, and init revives the hero before it is placed at x, y.
	 */
	public Hero(GameCanvas canvas, float x, float y, int level, String name) {
		this.canvas = canvas;
		type = 0;
		this.level = level;
		this.name = name;
		speed = 14;
		attackSpeedLevel = 0;
		robotSlot1 = -1;
		robotSlot2 = -1;
		robotSlot3 = -1;
		pets = new Pet[2];
		skills = new Skill[15];
		// Only unlocked skills below index 14 raise skillCount, so skill 14 is never counted.
		for (int k = 0; k < 15; k++) {
			skills[k] = new Skill(canvas, this, (byte) k);
			if (k < 14 && skills[k].unlocked) {
				skillCount++;
			}
		}
		Lei = new Missile2[10];
		for (int k = 0; k < 10; k++) {
			Lei[k] = new Missile2(canvas, this, MCanvas.imgHeroMsl);
		}
		Lei2 = new Missile2[6];
		for (int k = 0; k < 6; k++) {
			Lei2[k] = new Missile2(canvas, this, MCanvas.imgHeroMsl);
		}
		anim = new Animation(0);
		height = anim.bodyHeight + 100;
		byte wing = MMain.WING_ID;
		wingId = wing;
		// setWing also sets speed to 22 minus twice the wing id, overriding the 14 set above, e.g.
		// 18 for wing 2.
		if (wing != -1) {
			setWing(wing);
		}
		if (MMain.RIDER_NO != -1) {
			setRiderBody();
		}
		levelUp = false;
		// Real and displayed exp start equal, so the exp bar in Run has nothing to catch up at
		// start.
		expDisplay = exp = MMain.HERO_EXP;
		expNeeded = MCanvas.getHeroLvupEXP(level);
		facingDir = 0;
		init();
		setState((byte) 0);
		secenterXY(x, y);
		walkPeriod = 24;
		// weaponType groups equipment numbers by threes, so weapon 7 gives 2, and class1 picks
		// which attack frame and effect rows are used.
		weaponType = Data.equipNo[0] / 3;
		class1 = Data.weaponClass[Data.equipNo[0]];
		// A FAIRY_NO of -1 still builds a type-0 fairy, but createFairy does not set it live.
		createFairy(MMain.FAIRY_NO);
	}

	/**
	 * Tries to start a skill instead of a plain attack and returns true only when setState entered
	 * a skill state; callers fall back to initAttack or setAttack on false. For the auto-playing
	 * own hero an open menu, quest 4 not at state 2 and some skill clashes veto it, and hero
	 * levels 16 and 24 force skills 3 and 4.
	 */
	private boolean chkAutoSkill() {
		// The roll n picks a slot by n % 6, e.g. n = 7 reads skillSlot0[1], and also chooses
		// between the short-skill branch (15 and up) and the slot branch.
		int n = MMain.getRandomInt(20);
		byte skillId = Data.skillSlot0[n % 6];
		if (type == 0 && MMain.ON_AUTO) {
			if (canvas.menu.state != -1) {
				return false;
			}
			if (Data.questState[4] != 2) {
				return false;
			}
			// While attack speed is raised, skills 2, 5 and 11 are never auto-picked, and skill 2
			// is also held back while skill 6 or 12 is active.
			if (attackSpeedLevel > 0 && (skillId == 2 || skillId == 5 || skillId == 11)) {
				return false;
			}
			if ((skills[6].active || skills[12].active) && skillId == 2) {
				return false;
			}
			if (MMain.heroLv == 16) {
				skillId = 3;
			} else if (MMain.heroLv == 24) {
				skillId = 4;
			}
		}
		// With rage below full, high rolls try the configured short skill; chkHeroState must
		// accept state SHORTSKILL_NO + 4 and create must succeed before the state changes.
		if (n >= 15 && rage < rageMax) {
			if (n >= 20) {
				return false;
			}
			if (MMain.SHORTSKILL_NO == -1 || !canvas.chkHeroState((byte) (MMain.SHORTSKILL_NO + 4))
					|| !skills[MMain.SHORTSKILL_NO].create(this)) {
				return false;
			}
			setState((byte) (MMain.SHORTSKILL_NO + 4));
		} else {
			// With raised attack speed, a special skill that is not yet active takes priority,
			// checked in the order 6, 12, 8.
			if (attackSpeedLevel > 0 && ai != 1) {
				if (skills[6].isSpecial && !skills[6].active) {
					skillId = 6;
				} else if (skills[12].isSpecial && !skills[12].active) {
					skillId = 12;
				} else if (skills[8].isSpecial && !skills[8].active) {
					skillId = 8;
				}
			}

			// only the player's own hero uses auto skills; with a skill tag set, only listed skills
			boolean canUse = false;
			if (type == 0) {
				canUse = true;
				if (MMain.SKILL_TAG == 1) {
					canUse = false;
					for (int j = 0; j < Data.skillSlot1.length; j++) {
						if (Data.skillSlot1[j] == skillId) {
							canUse = true;
							break;
						}
					}
				}
			}

			// A slot holding -1 means no skill; otherwise skill n maps to state n + 4, as setState
			// expects.
			if (!canUse || skillId == -1) {
				return false;
			}
			byte nextState = (byte) (skillId + 4);
			// create runs only after chkHeroState passes, and the state changes only if create
			// succeeds.
			if (!canvas.chkHeroState(nextState) || !skills[skillId].create(this)) {
				return false;
			}
			setState(nextState);
		}
		return true;
	}

	/**
	 * Aims and starts walking toward a target chosen by ai: ai 2 heads for canvas.hero, ai 1 and 3
	 * for monsters[0], ai 6 for the nearest monster from searchMon. The aim point is 100 px short
	 * on the near side, so the hero stops beside the target instead of on it.
	 */
	private void chkTarget3() {
		if (ai == 2) {
			targetHero = canvas.hero;
			if (targetHero != null && targetHero.alive) {
				if (targetHero.posX > posX) {
					// The vertical aim varies by a roll times 8 from 20 px above the target, e.g.
					// a roll of 2 aims 4 px above it.
					curAngle = MMain.getAngle(posX, posY, targetHero.posX - 100.0F,
							targetHero.posY - 20.0F + MMain.getRandomInt(5) * 8);
				} else {
					curAngle = MMain.getAngle(posX, posY, targetHero.posX + 100.0F,
							targetHero.posY - 20.0F + MMain.getRandomInt(5) * 8);
				}
				setState((byte) 1);
			}
		} else {
			// For other ai values mon keeps whatever it held before.
			if (ai == 1 || ai == 3) {
				mon = canvas.monsters[0];
			} else if (ai == 6) {
				mon = canvas.searchMon(null, posX, posY);
			}
			if (mon != null) {
				if (mon.posX > posX) {
					curAngle = MMain.getAngle(posX, posY, mon.posX - 100.0F, mon.posY);
				} else {
					curAngle = MMain.getAngle(posX, posY, mon.posX + 100.0F, mon.posY);
				}
				// ai 3 starts walking only after randTimer has counted below zero, one step per
				// call, which delays its start.
				if (ai == 3) {
					if (--randTimer < 0) {
						setState((byte) 1);
					}
				} else {
					setState((byte) 1);
				}
			}
		}
	}

	/**
	 * Drains getPercent(rageMax, 3, 1000) rage per call, clamped at zero; Run2 calls it every 5
	 * ticks while idling or walking. It does nothing while falling or on a boss stage.
	 */
	private void decRage() {
		if (state == 3) {
			return;
		}
		if (canvas.isBossStage) {
			return;
		}
		int power = MMain.getPercent(rageMax, 3, 1000);
		if (power <= 0) {
			power = 0;
		}
		if (power > 0) {
			rage -= power;
			if (rage < 0) {
				rage = 0;
			}
		}
	}

	/**
	 * num 0 reads the first effect-frame table and any other value the second, indexed by class1
	 * and step; states 4 and 7 pass 3 and 4 as the step, so each class row needs at least five
	 * entries.
	 */
	private int getAtkFrame(int comboCount2, int num) {
		if (num == 0) {
			return Data.atkEffFrame[class1][comboCount2];
		}
		return Data.atkEffFrame2[class1][comboCount2];
	}

	/**
	 * The scale table keeps two values per step, at step*2 and step*2+1, e.g. step 1 reads entries
	 * 2 and 3, and both are multiplied by anim.armScalePercent.
	 */
	private float getAtkScale(int comboCount2, int num) {
		if (num == 0) {
			return anim.armScalePercent * Data.atkEffScale[class1][comboCount2 * 2];
		}
		return anim.armScalePercent * Data.atkEffScale[class1][comboCount2 * 2 + 1];
	}

	/**
	 * During a crit event a roll under 3 of 10 crits. Otherwise the rate starts at critRate, gains
	 * relic 6's bonus below half hp and 500 under buff 2, and a roll of 1000 must fall under a
	 * tenth of it: critRate 1500 with the buff gives 2000, so rolls below 200 crit.
	 */
	private boolean getCrit() {
		if (canvas.critEventTimer > 0) {
			if (MMain.getRandomInt(10) < 3) {
				return true;
			}
		} else {
			int rateOne = critRate;
			if (mHp < maxHp / 2.0F) {
				rateOne += MMain.getPercent(rateOne, (int) Data.relicVal[6], 10000);
			}
			if (Data.bufOn[2]) {
				rateOne += 500;
			}
			if (MMain.getRandomInt(1000) < rateOne / 10) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Box size wide and two thirds of size tall, centred on x, y, e.g. 300 gives x±150 and y±100;
	 * it returns the shared tempRect.
	 */
	private Rect getRect(int x, int y, int size) {
		Rect rect = tempRect;
		rect.left = x - size / 2;
		rect.right = x + size / 2;
		rect.top = y - size / 3;
		rect.bottom = y + size / 3;
		return rect;
	}

	/**
	 * setLive(true) heals through addHP2(1000) and brings pets and fairy back, so the fields it
	 * reads must already be set.
	 */
	private void init() {
		effectType = -1;
		mon = null;
		setLive(true);
	}

	/**
	 * Clears the combo queue and counter and drops to idle; if the hero is already in state 0,
	 * setState returns early and stateTimer is not reset.
	 */
	private void initAttackState() {
		for (int k = 0; k < 3; k++) {
			comboQueue[k] = 0;
			attackCount = 0;
		}
		setState((byte) 0);
	}

	/**
	 * A zero offset snaps the leg back to its rest x (10 for left, -15 for right) while any other
	 * value adds to the current x.
	 */
	private void moveLeg(int leftX, int rightX) {
		if (leftX == 0) {
			anim.legLeftX = 10.0F;
		} else {
			anim.legLeftX += (float) leftX;
		}
		if (rightX == 0) {
			anim.legRightX = -15.0F;
		} else {
			anim.legRightX += (float) rightX;
		}
	}

	/**
	 * The own hero plays at full volume; others play at a volume from getRealVol for their
	 * distance to canvas.hero, and stay silent when there is none.
	 */
	private void playSound(int soundId) {
		if (type == 0) {
			MCanvas.sndPlayer.playSound(soundId, false);
		} else {
			Hero hero = canvas.hero;
			if (hero != null) {
				MCanvas.sndPlayer.playSound(soundId, MMain.getRealVol(hero.posX, hero.posY, posX, posY));
			}
		}
	}

	private void resetAngle() {
		anim.bodyAngle = 0.0F;
		anim.armLeftAngle = 0.0F;
		anim.armRightAngle = 0.0F;
		anim.headAngle = 0.0F;
		anim.legLeftAngle = 0.0F;
		anim.legRightAngle = 0.0F;
	}

	/**
	 * Adds deltas in the order head, body, left arm, right arm, skipping zeros; RunAni calls it
	 * every frame, so the pose drifts by these amounts per frame.
	 */
	private void rotateBodyAngle(float a, float b, float c, float d) {
		if (b != 0.0F) {
			anim.bodyAngle += b;
		}
		if (c != 0.0F) {
			anim.armLeftAngle += c;
		}
		if (d != 0.0F) {
			anim.armRightAngle += d;
		}
		if (a != 0.0F) {
			anim.headAngle += a;
		}
	}

	/**
	 * Adds per-frame deltas to the left and right leg angles.
	 */
	private void rotateLegAngle(int angle1, int angle2) {
		if (angle1 != 0) {
			anim.legLeftAngle += (float) angle1;
		}
		if (angle2 != 0) {
			anim.legRightAngle += (float) angle2;
		}
	}

	/**
	 * Loads the frames for step comboCount: atkFrames row class1, or row 3 while attack speed is
	 * raised, holds the end frame at step*2 and the hit frame at step*2+1. attackDuration is the
	 * arm rotation RunAni applies and halves each frame, e.g. step 2 gives 140, or 160 when fast.
	 */
	private void setAttack() {
		stateFrame = 0;
		anim.frameType = 2;
		anim.animTick = 0;
		if (attackSpeedLevel == 0) {
			animEndFrame = Data.atkFrames[class1][comboCount * 2];
			hitFrame = Data.atkFrames[class1][comboCount * 2 + 1];
			attackDuration = comboCount * 30 + 80;
		} else {
			animEndFrame = Data.atkFrames[3][comboCount * 2];
			hitFrame = Data.atkFrames[3][comboCount * 2 + 1];
			attackDuration = comboCount * 30 + 100;
		}
	}

	/**
	 * Sets absolute angles in the order head, body, left arm, right arm; -1 leaves a part
	 * unchanged, so -1 itself cannot be set.
	 */
	private void setBodyAngle(int angle1, int angle2, int angle3, int angle4) {
		if (angle2 != -1) {
			anim.bodyAngle = angle2;
		}
		if (angle3 != -1) {
			anim.armLeftAngle = angle3;
		}
		if (angle4 != -1) {
			anim.armRightAngle = angle4;
		}
		if (angle1 != -1) {
			anim.headAngle = angle1;
		}
	}

	/**
	 * Applies damage already scaled by initHit and handles the fall. Hits are ignored while
	 * falling (3) or in state -1, after the phase has ended in game state 4, and once the first
	 * monster of a boss stage is dead.
	 */
	private void setHit(float power) {
		if (hitTimer > 0) {	// invincible right after being revived
			return;
		}
		if (state != 3 && state != -1) {
			if (canvas.gameState == 4 && canvas.pvpPhase == 2) {
				return;
			}
			// Any hit cancels an active engineering 7.
			if (canvas.engineerings[7].active) {
				canvas.engineerings[7].reset();
			}
			if (canvas.isBossStage) {
				if (canvas.monsters[0] != null && canvas.monsters[0].hp <= 0.0F) {
					return;
				}
			}
			// Negative power deals 0, power from 0 to below 1 rounds up to 1, and larger values
			// pass unchanged: 0.4 deals 1, 37.5 deals 37.5.
			float hitPower = 1.0F;
			if (power < 0.0F) {
				hitPower = 0.0F;
			} else if (!(power < 1.0F)) {
				hitPower = power;
			}
			mHp -= hitPower;

			if (mHp <= 0.0F) {
				mHp = 0.0F;
				// On stage 0 hp only clamps to zero and the hero never falls.
				if (canvas.stageIdx != 0) {
					// In game states 0 and 1 rescues are tried in order: engineering 13, then
					// below hero level 30 a potion, then with ON_POTION the chosen potion,
					// otherwise rune 27 (and rune slot 27 for type 1). Any rescue sets hitTimer to
					// 1, which Run counts up for 10 frames of immunity, and skips the fall below.
					if (canvas.gameState <= 1) {
						if (canvas.engineerings[13].active) {
							addHP2(200);
							canvas.createHeroBuf(this, 2, 30, 1.5F);
							MCanvas.sndPlayer.playSound(4, false);
							canvas.engineerings[13].reset();
							hitTimer = 1;
						} else if (MMain.heroLv < 30) {
							if (canvas.usePotion(MMain.setPotionId)) {
								hitTimer = 1;
							}
						} else if (MMain.ON_POTION) {
							// If the chosen potion is out of stock, totItem 8 down to 5 is scanned
							// and the first stocked index k gives id 3 - k, e.g. stock only at
							// totItem[6] gives id 1.
							if (Data.totItem[MMain.setPotionId + 5] <= 0) {
								for (int k = 0; k < 4; k++) {
									if (Data.totItem[8 - k] > 0) {
										MMain.setPotionId = 3 - k;
										break;
									}
								}
							}
							if (canvas.usePotion(MMain.setPotionId)) {
								hitTimer = 1;
							} else {
								canvas.chkRandTalk(0);
								canvas.talkTimer = 0;
							}
						} else {
							int hp = canvas.runes[27].getVal();
							if (hp > 0) {
								hitTimer = 1;
								addHP2(hp);
								canvas.createHeroBuf(this, 2, 30, 2.0F);
								canvas.setRuneInfo(27);
							}
							if (type == 1) {
								if (canvas.runeSlots[27] != null) {
									int hp2 = canvas.runeSlots[27].getVal();
									if (hp2 > 0) {
										hitTimer = 1;
										addHP2(hp2);
										canvas.createHeroBuf(this, 2, 30, 2.0F);
										canvas.setRuneInfo2(27, this);
									}
								}
							}
							canvas.chkRandTalk(0);
						}

						// No rescue: the hero falls; for the own hero this also switches the game
						// to state 3 with a defeat popup, and on a normal stage turns ON_POTION on
						// so later falls try potions.
						if (hitTimer != 1) {
							if (state != 3) {
								setState((byte) 3);
								if (type == 0) {
									mHp = 0.0F;
									stunTimer = 0;
									canvas.setGameState((byte) 3);
									MCanvas.sndPlayer.playSound(46, false);
									canvas.messageBox.popupVisible = false;
									if (canvas.isBossStage) {
										canvas.messageBox.setPopup(13, R.string.pop13, (byte) 0);
									} else {
										if (MMain.getRandomInt(2) == 0) {
											canvas.messageBox.setPopup(97, R.string.pop97, (byte) 0);
										} else {
											canvas.messageBox.setPopup(48, R.string.pop48, (byte) 0);
										}
										if (!MMain.ON_POTION) {
											MMain.ON_POTION = true;
										}
									}
								}
							}
							mHp = 0.0F;
						}
					} else {
						// Outside game states 0 and 1 the hero falls at once and the outcome
						// depends on the game state.
						if (state != 3 && state != -1) {
							setState((byte) 3);
							mHp = 0.0F;
							stunTimer = 0;
							byte mode = canvas.gameState;
							if (mode == 4) {
								// In game states 4 and 7 only the first fall while pvpPhase is 1
								// decides the round; moving it to 2 also makes setHit ignore
								// further hits in state 4.
								if (canvas.pvpPhase == 1) {
									canvas.pvpPhase = 2;
									MCanvas.sndPlayer.stop();
									if (type == 1) {
										MCanvas.sndPlayer.playSound(45, false);
										canvas.setPvpPop(1);
										stunTimer = 0;
										setBodyAngle(30, 20, 0, 20);
										pvpHitCount = 0;
									} else if (type == 0) {
										setBodyAngle(30, 20, 0, 20);
										MCanvas.sndPlayer.playSound(46, false);
									}
								}
							} else if (mode == 7) {
								if (canvas.pvpPhase == 1) {
									canvas.pvpPhase = 2;
									MCanvas.sndPlayer.stop();
									// A rival's loss in game state 7 sets SOLDIER_NO and quest 5
									// to status 5 and saves the game immediately.
									if (type == 1) {
										MMain.SOLDIER_NO = 1;
										canvas.quests[5].status = 5;
										Data.questState[5] = 5;
										MCanvas.saveGameData();
										MCanvas.sndPlayer.playSound(45, false);
										canvas.messageBox.setPopup(15, R.string.pop15, (byte) 0);
									} else if (type == 0) {
										MCanvas.sndPlayer.playSound(46, false);
										canvas.messageBox.setPopup(16, R.string.pop16, (byte) 0);
									}
								}
							} else if (mode == 5) {
								canvas.messageBox.setPopInsertInfo(R.string.heroDie, name);
								MCanvas.sndPlayer.playSound(46, false);
							} else if (mode == 6) {
								// dungeonClear is set only on the first fall, so its sound plays
								// once.
								if (canvas.dungeonClear == 0) {
									canvas.dungeonClear = 1;
									MCanvas.sndPlayer.playSound(45, false);
								}
							} else {
								MCanvas.sndPlayer.stop();
								MCanvas.sndPlayer.playSound(46, false);
								canvas.messageBox.setPopup(13, R.string.pop13, (byte) 0);
							}
						}
					}
				}
			} else if (type == 0) {
				// An auto-playing own hero below two thirds hp on a boss stage shows hero talk 19
				// on each such hit.
				if (canvas.gameState == 1 && canvas.isBossStage && MMain.ON_AUTO && mHp < maxHp * 2.0F / 3.0F) {
					if (!canvas.talkFlags[2]) {
						canvas.talkFlags[2] = true;
					}
					canvas.setHeroTalk2(19, canvas.messageBox.getString(R.string.heroTalk19));
				}
			}

			// rageNum is 2, 3 or 4 by attack speed level and 3 more in game states 4 and 7; it
			// becomes getPercent(rageMax, rageNum, 200), raised to at least 1. addRage returns in
			// state 3, so a blow that just made the hero fall adds none.
			int rageNum = 2;
			if (attackSpeedLevel == 2) {
				rageNum = 3;
			} else if (attackSpeedLevel == 3) {
				rageNum = 4;
			}
			if (canvas.gameState == 4 || canvas.gameState == 7) {
				rageNum += 3;
				anim.setHit();
			}
			int rageAdd = MMain.getPercent(rageMax, rageNum, 200);
			addRage(rageAdd >= 1 ? rageAdd : 1);
		}
	}

	private void setLegAngle(int angle1, int angle2) {
		anim.legLeftAngle = angle1;
		anim.legRightAngle = angle2;
	}

	/**
	 * Rerolls the computer hero's AI: ai -1 stands idle and may go offline, ai 0 walks at random
	 * angles, ai 1 hunts monsters. It runs only in game states 0 and 1 with no event timer, never
	 * for ai 6, and riding heroes use setRiderAi instead.
	 */
	private void setNewAI() {
		if (canvas.gameState > 1) {
			return;
		}
		if (canvas.eventTimer > 0) {
			return;
		}
		if (ai == 6) {
			return;
		}
		if (riding) {
			setRiderAi();
			return;
		}
		int n = MMain.getRandomInt(50);
		// From idle the roll decides: under 1 starts hunting (wandering on stage 0), under 5
		// wanders, under offsetTime (8 on stage 0, 30 elsewhere) goes offline unless autoRespawn,
		// and higher rolls stay idle on stage 0 and hunt elsewhere. For example n = 20 on stage 3
		// takes a non-respawning hero offline.
		if (ai == -1) {
			idleTicks++;
			int offsetTime = canvas.stageIdx == 0 ? 8 : 30;
			if (n < 1) {
				if (canvas.stageIdx == 0) {
					ai = 0;
				} else {
					ai = 1;
					idleTicks = 0;
				}
			} else if (n < 5) {
				ai = 0;
			} else if (n < offsetTime) {
				if (!autoRespawn) {
					setOffline(true);
					canvas.createHeroBuf(this, 0, 30, 1.0F);
					if (rb != null) {
						rb.setLive(false);
					}
					idleTicks = 0;
				}
			} else if (canvas.stageIdx == 0) {
				ai = -1;
				setState((byte) 0);
			} else if (n < offsetTime) {
				ai = -1;
				setState((byte) 0);
			} else {
				ai = 1;
			}
		} else if (ai == 0) {
			// A wanderer starts hunting on a roll under 2 outside stage 0 and otherwise returns to
			// idle.
			if (n < 2 && canvas.stageIdx != 0) {
				ai = 1;
			} else {
				ai = -1;
				setState((byte) 0);
			}
		} else if (ai == 1) {
			// A hunter on stage 0 drops to wandering under 10 and to idle otherwise; elsewhere it
			// only switches to wandering under 5.
			if (canvas.stageIdx == 0) {
				if (n < 10) {
					ai = 0;
				} else {
					ai = -1;
					setState((byte) 0);
				}
			} else if (n < 5) {
				ai = 0;
			}
		}
		// Both timers become 2n + 50, e.g. 70 for n = 10; RunAI rerolls when tick is a multiple of
		// randTimer.
		aiTimer = randTimer = n * 2 + 50;
	}

	/**
	 * Chooses the rival's mode against canvas.hero: it presses (mode 0) while above a fifth of its
	 * max hp and above four times the player's hp; otherwise a roll under 7 picks mode 1 when it
	 * has less hp than the player and 0 when not, and a higher roll flips the mode.
	 */
	private void setNewPvpAI() {
		int n = MMain.getRandomInt(10);
		if (mHp > maxHp / 5.0F && mHp > canvas.hero.mHp * 4.0F) {
			pvpMode = 0;
		} else if (n < 7) {
			pvpMode = !(mHp >= canvas.hero.mHp) ? (byte) 1 : (byte) 0;
		} else {
			if (pvpMode == 0) {
				pvpMode = 1;
			} else if (pvpMode == 1) {
				pvpMode = 0;
			}
		}
		// aiTimer becomes 2n + 50 and randTimer 5n + 30, e.g. 58 and 50 for n = 4; RunAI calls
		// this again when tick is a multiple of randTimer.
		aiTimer = n * 2 + 50;
		randTimer = n * 5 + 30;
	}

	/**
	 * Counter-skill logic for the rival, reading which skill canvas.hero is playing (its state
	 * minus 4) and its stateFrame. skillNo starts at 3, so a branch that tries skill 3 and
	 * succeeds leaves it at 3; -1 means none, and a chosen skill is entered with setState(skillNo
	 * + 4).
	 */
	private void setPvpAI() {
		if (stunTimer > 0) {
			return;
		}
		Hero enemy = canvas.hero;
		int enemySkill = enemy.state - 4;
		int enemyFrame = enemy.stateFrame;
		int n = MMain.getRandomInt(10);
		byte skillNo = 3;
		// Skills 2, 9 and 11 are answered in the last else below once the enemy's frame passes 5 +
		// n % 3, with skill 1 in reach, then skill 3 in reach.
		if (enemySkill != 4) {
			int useNo;
			// Against skill 3 the rival waits for the frame animEndFrame - 5 - n % 3 of its own
			// animEndFrame, then prefers skill 4 in reach and falls back to skill 3 in reach; if
			// neither is created, skillNo becomes -1.
			if (enemySkill == 3) {
				if (enemyFrame != animEndFrame - 5 - n % 3) {
					skillNo = -1;
				} else {
					if (Rect.intersects(getSkillRect(4), canvas.hero.targetRect) && skills[4].create(this)) {
						useNo = 4;
					} else {
						useNo = -1;
					}
					if (useNo != -1 || !Rect.intersects(getSkillRect(3), canvas.hero.targetRect)
							|| !skills[3].create(this)) {
						skillNo = (byte) useNo;
					}
				}
			} else {
				// counterNo starts at 2 so the stun branch keeps skill 2 when its create succeeds.
				int counterNo = 2;
				if (enemySkill != 2 && enemySkill != 9 && enemySkill != 11) {
					// Against skill 5 the rival uses skill 9 once the enemy's frame passes 5 + n %
					// 3.
					if (enemySkill == 5) {
						if (enemyFrame > n % 3 + 5 && skills[9].create(this)) {
							skillNo = 9;
						} else {
							skillNo = -1;
						}
					} else if (canvas.hero.state == 19) {
						// the enemy is stunned: pick a follow-up skill
						int skillRoll = MMain.getRandomInt(10);
						// Follow-ups happen only while the enemy's stun is below 10 minus the
						// roll: rolls under 5 use skill 1, then skill 0 in reach, if the stun is
						// also below 2 * roll + 5; roll 5 uses skill 2, roll 6 skill 8, higher
						// rolls skill 9. If these fail, skill 7 is tried, and failing that the
						// rival switches to mode 1 and walks.
						int enemyStun = canvas.hero.stunTimer;
						if (enemyStun < 10 - skillRoll) {
							if (skillRoll < 5) {
								if (enemyStun < skillRoll * 2 + 5) {
									if (skills[1].create(this)) {
										counterNo = 1;
									} else {
										counterNo = -1;
									}
									if (counterNo == -1 && Rect.intersects(getSkillRect(0), canvas.hero.targetRect)
											&& skills[0].create(this)) {
										counterNo = 0;
									}
								} else {
									counterNo = -1;
								}
							} else if (skillRoll < 6) {
								if (!skills[2].create(this)) {
									counterNo = -1;
								}
							} else if (skillRoll < 7) {
								if (skills[8].create(this)) {
									counterNo = 8;
								} else {
									counterNo = -1;
								}
							} else if (skills[9].create(this)) {
								counterNo = 9;
							} else {
								counterNo = -1;
							}
							if (counterNo == -1 && skills[7].create(this)) {
								skillNo = 7;
							} else {
								skillNo = (byte) counterNo;
							}
							if (skillNo == -1) {
								pvpMode = 1;
								setState((byte) 1);
							}
						} else {
							skillNo = -1;
						}
					} else {
						skillNo = -1;
					}
				} else if (enemyFrame <= n % 3 + 5) {
					skillNo = -1;
				} else {
					if (Rect.intersects(getSkillRect(1), canvas.hero.targetRect) && skills[1].create(this)) {
						useNo = 1;
					} else {
						useNo = -1;
					}
					if (useNo != -1 || !Rect.intersects(getSkillRect(3), canvas.hero.targetRect)
							|| !skills[3].create(this)) {
						skillNo = (byte) useNo;
					}
				}
			}
		} else if (enemyFrame == animEndFrame - 5 - n % 3) {
			// Against skill 4 the rival answers on the same timed frame with skill 4 if its box
			// reaches, and otherwise turns to a random direction.
			if (Rect.intersects(getSkillRect(4), canvas.hero.targetRect)) {
				skillNo = 4;
			} else {
				setRandAngle();
				skillNo = -1;
			}
		} else {
			skillNo = -1;
		}
		// With nothing chosen and pvpTimer below 1200, the rival tries skill 1 in reach, then one
		// random skill below skillCount that is created and either reaches or answers enemy skills
		// 9, 11 or 5.
		if (skillNo == -1 && canvas.pvpTimer < 1200) {
			if (Rect.intersects(getSkillRect(1), canvas.hero.targetRect) && skills[1].create(this)) {
				skillNo = 1;
			}
			if (skillNo == -1) {
				int randNo = MMain.getRandomInt(skillCount);
				if (skills[randNo].create(this) && (enemySkill == 9 || enemySkill == 11 || enemySkill == 5
						|| Rect.intersects(getSkillRect(randNo), canvas.hero.targetRect))) {
					skillNo = (byte) randNo;
				}
			}
		}
		if (skillNo != -1) {
			setState((byte) (skillNo + 4));
		}
	}

	/**
	 * Picks a walking direction: a roll under 2 keeps the current facing and anything else takes
	 * the opposite, getAngleByDir combines it with patrolDir, and the result is negated.
	 */
	private void setRandAngle() {
		curAngle = -MMain.getAngleByDir(
				MMain.getRandomInt(5) < 2 ? (int) facingDir : (int) (byte) ((facingDir + 1) % 2), patrolDir);
	}

	/**
	 * Rider AI, where alive doubles as the mount switch: setLive(false) shows the rider, which
	 * RunAI then moves with move6, and setLive(true) dismounts. From idle a roll under 5 starts
	 * hunting and revives only after more than 30 idle ticks, and under 10 revives and wanders.
	 * Timers end at 2n + 50 as in setNewAI.
	 */
	private void setRiderAi() {
		int n = MMain.getRandomInt(50);
		if (ai == -1) {
			int ticks = ++idleTicks;
			if (n < 5) {
				if (!alive && ticks > 30) {
					setLive(true);
					idleTicks = 0;
				}
				ai = 1;
				setState((byte) 0);
			} else if (n < 10) {
				if (!alive) {
					setLive(true);
				}
				ai = 0;
				setState((byte) 0);
			}
		} else if (ai == 0) {
			if (n < 5) {
				if (!alive) {
					setLive(true);
				}
				ai = 1;
				setState((byte) 0);
			} else if (n < 20) {
				setLive(!alive);
				ai = -1;
				setState((byte) 0);
			}
		} else if (ai == 1) {
			if (canvas.stageIdx == 0) {
				if (n < 15) {
					if (alive) {
						setLive(false);
					}
					ai = -1;
					setState((byte) 0);
				} else if (n < 25) {
					if (!alive) {
						setLive(true);
					}
					setState((byte) 0);
				}
			} else if (n < 10) {
				setLive(!alive);
				ai = -1;
				setState((byte) 0);
			}
		}
		aiTimer = randTimer = n * 2 + 50;
	}

	/**
	 * Per-frame step with auto-play and player combo input; it returns while a menu is open, so
	 * nothing ages then.
	 */
	public void Run() {
		if (canvas.menu.state != -1) {
			return;
		}
		// Run2 goes first so tick, stateFrame and the attack and target boxes are current for the
		// state logic below.
		Run2();
		if (hitTimer > 0 && ++hitTimer > 10) {
			hitTimer = 0;
		}
		// Poison deals maxHp/1000 through setHit every frame, e.g. 5 for maxHp 5000, and ends once
		// poisonTimer passes 50 - poisonDamage/2, so poisonDamage 20 lasts 40 frames.
		if (poisonTimer > 0) {
			setHit(maxHp / 1000.0F);
			if (++poisonTimer % 5 == 0) {
				canvas.createSmogEff(posX, posY - 100.0F, 17);
			}
			if (poisonTimer > 50.0F - poisonDamage / 2.0F) {
				setPoison(false, -1);
			}
		}
		// Taken before the state branches: the last frame of a state is animEndFrame - 1, and on
		// that frame the branch leaves the state instead of animating.
		boolean frameEnd = stateFrame >= animEndFrame - 1;
		// Engineering 11 drops a fire at a random offset every 20 ticks.
		if (canvas.engineerings[11].active && tick % 20 == 0) {
			int n = MMain.getRandomInt(10);
			int fireRoll = MMain.getRandomInt(5);
			canvas.createFire(posX - 80.0F + (n + fireRoll) * 10, posY + n % 2 * 30, (byte) 3, n + 3 + fireRoll,
					fireRoll * 0.1F + 0.8F, 0, 1);
		}
		if (canvas.engineerings[8].active && tick % 20 == 0) {
			canvas.createSmogEff(posX, posY, 19);
		}
		// Goblin item effects fire only in game state 1.
		if (canvas.gameState == 1) {
			byte talent6 = Data.goblinItems[6];
			if (talent6 > 0) {
				// Goblin item 6 fires on every tick%10 == 5 inside the first range ticks of each 100:
				// level 1 gives 10 (1 shot), level 2 gives 20 (2 shots), level 3 gives 30 (3
				// shots).
				int range = talent6 == 2 ? 20 : talent6 == 3 ? 30 : 10;
				if (tick % 100 <= range && tick % 10 == 5) {
					int missileId;
					if (Data.goblinItems[25] > 0) {
						missileId = 13;
					} else {
						missileId = 10;
					}
					// Missile 13 is used when goblin item 25 is owned and carries a 7/10 share of
					// baseAttack instead of 4/10; it aims at the nearest monster, or at angle 0
					// when none is found.
					float power = MMain.getPercentFloat(baseAttack, missileId == 13 ? 7.0F : 4.0F, 10.0F);
					Mon target = canvas.searchMon(null, posX, posY);
					mon = target;
					if (target != null) {
						createHeroMsl2(missileId, 1, power, MMain.getAngle(posX, posY, target.posX, target.posY));
					} else {
						createHeroMsl2(missileId, 1, power, 0.0F);
					}
				}
			}
			byte meteorCount = Data.goblinItems[16];
			if (meteorCount > 0) {
				// Each point of goblin item 12 shortens the meteor period by 30 ticks from 210; one
				// meteor falls every 10 ticks, meteorCount times, at the start of each period.
				int period = 210 - Data.goblinItems[12] * 30;
				// Worked case: goblin item 12 at 2 gives a 150-tick period, and meteorCount 3
				// drops meteors at ticks 0, 10 and 20 of it, each 100 px plus a roll times 100
				// ahead in the facing direction.
				if (tick % period <= 20) {
					boolean fire = false;
					for (int k = 0; k < meteorCount; k++) {
						if (tick % period == k * 10) {
							fire = true;
						}
					}
					if (fire) {
						float dx = MMain.getRandomInt(5) * 100 + 100;
						float fireY = posY - 100.0F + MMain.getRandomInt(5) * 50;
						if (facingDir == 1) {
							dx = -dx;
						}
						canvas.createFire(posX + dx, fireY, (byte) 2, 15, 2.0F, 0, 1);
						canvas.createFloorEff(posX + dx, fireY, 17, 1.5F);
						int snowX = (int) (posX + dx);
						int snowY = (int) fireY;
						canvas.createSnowEff(snowX, snowY, 150, 10, 2);
						canvas.createFireEff(posX + dx, fireY, 4, (byte) -1);
						canvas.createBlock(posX + dx, fireY, (byte) 0, 0.5F, 300, 100, 4);
						MCanvas.sndPlayer.playSound(17, false);
						// Meteor damage is twice baseAttack plus 10 per rune 23 level out of 100
						// of that, dealt to everything in the 300 by 200 box from getRect.
						float power = baseAttack * 2.0F
								+ MMain.getPercentFloat(baseAttack * 2.0F, Data.runeLevels[23] * 10.0F, 100.0F);
						canvas.hitAllCheck(this, getRect((int) (posX + dx), snowY, 300), power);
					}
				}
			}
			if (Data.goblinItems[17] > 0) {
				// Period is 510 minus 120 per level of goblin item 12; a missile fires every 10 ticks in
				// its first 50 ticks.
				if (tick % (510 - Data.goblinItems[12] * 30 * 4) <= 50 && tick % 10 == 0) {
					createHeroMsl(9, 1,
							baseAttack * 2.0F
									+ MMain.getPercentFloat(baseAttack * 2.0F, Data.runeLevels[23] * 10.0F, 100.0F),
							45.0F);
				}
			}
		}

		// Idle: with ON_AUTO set and GET_ON clear, a target inside attackRect gets a skill or else
		// a combo; otherwise the hero looks for a monster when moveLock is 0 and the stage is not
		// 0. After 10 idle frames attackCount resets so input starts the queue over.
		if (state == 0) {
			stateTimer++;
			if (MMain.ON_AUTO && !MMain.GET_ON) {
				if (canvas.atkCheck(attackRect)) {
					if (!chkAutoSkill()) {
						initAttack();
					}
				} else if (canvas.stageIdx != 0 && canvas.moveLock == 0) {
					chkTarget();
				}
			}
			if (stateTimer > 10) {
				attackCount = 0;
			}
			RunAni();
		} else if (state == 1) {
			// Below stage 100 the hero walks with scrolling (move, or move6 while GET_ON is set)
			// at speed plus costume stat 0; from stage 100 up it uses move2 inside a single
			// screen.
			if (canvas.stageIdx < 100) {
				if (MMain.GET_ON) {
					move6(curAngle);
				} else {
					move(curAngle, speed + Data.costumeStat[0]);
				}
			} else {
				move2(curAngle, speed);
			}
			RunAni();
			if (stateFrame % (walkPeriod / 2) == 0) {
				MCanvas.sndPlayer.playSound(51, false);
			}
			// Auto-play walks turn into a combo when a target enters attackRect, end in idle after
			// 50 frames, and re-aim on odd frames.
			if (MMain.ON_AUTO) {
				if (canvas.atkCheck(attackRect)) {
					setState((byte) 2);
				} else if (stateFrame > 50) {
					setState((byte) 0);
				} else if (stateFrame % 2 == 1) {
					if (canvas.stageIdx != 0 && canvas.moveLock == 0) {
						chkTarget();
					}
				}
			}
			// Engineering 8 adds a second step at 1.5 times speed and an extra stateFrame each
			// frame, e.g. 14 then 21 px, so the walk animation and its checks run twice as fast.
			if (canvas.engineerings[8].active) {
				stateFrame++;
				move(curAngle, speed + speed / 2);
				if (stateFrame % 5 == 0) {
					canvas.createSmogEff(posX, posY, 5);
					canvas.createSmogEff(posX, posY, 9);
					canvas.createFloorEff(posX, posY, 1, 1.0F);
				}
				if (stateFrame == 4) {
					MCanvas.sndPlayer.playSound(5, false);
				}
			}
		} else if (state == 2) {
			// At the end of a combo step its queue flag is cleared and the step advances; after
			// the third step, when auto-play loses its target, or when a manual player has not
			// queued the next step, the hero returns to idle. Auto-play may replace the next step
			// with a skill.
			if (frameEnd) {
				comboQueue[comboCount] = 0;
				hitCount++;
				comboCount++;
				if (comboCount > 2) {
					comboCount = 0;
					initAttackState();
				} else if (MMain.ON_AUTO) {
					if (canvas.atkCheck(attackRect)) {
						if (!chkAutoSkill()) {
							setAttack();
						}
					} else {
						initAttackState();
					}
				} else if (comboQueue[comboCount] == 1) {
					setAttack();
				} else {
					initAttackState();
				}
			} else {
				RunAni();
				if (stateFrame == hitFrame) {
					boolean hit;
					// Outside game states 4 and 7 the swing hits monsters with a crit roll; in
					// those states it hits heroes[0] for a third of damage.
					if (canvas.gameState != 4 && canvas.gameState != 7) {
						boolean crit = getCrit();
						if (!canvas.hitCheck(this, attackRect, damage, false, crit)) {
							hit = false;
						} else {
							// Crits trigger rune 12, which adds rage, and rune 15 when those runes
							// have a value.
							if (crit) {
								int val = canvas.runes[12].getVal();
								if (val > 0) {
									addRage2(val);
									canvas.createHeroBuf(this, 3, 20, canvas.runes[12].level * 0.5F + 1.5F);
									canvas.setRuneInfo(12);
									setRuneEff(12);
								}
								if (canvas.runes[15].getVal() > 0) {
									canvas.runes[15].setRun(true);
									canvas.setRuneInfo(15);
									setRuneEff(15);
								}
							}
							// An engineering 11 proc also runs the skill 1 box check with 60 and
							// effect 2, mirroring the initStern(60, 2) applied to heroes[0] in the
							// branch below, and drops a fire in front.
							if (canvas.engineerings[11].chkFire()) {
								canvas.hitCheck(getSkillRect(1), 60, (byte) 2);
								if (facingDir == 0) {
									canvas.createFire(posX + 150.0F, posY, (byte) 3, 20, 1.0F, 0, 1);
								} else {
									canvas.createFire(posX - 150.0F, posY, (byte) 3, 20, 1.0F, 0, 1);
								}
								canvas.createFloorEff(posX, posY, 17, 1.0F);
							}
							hit = true;
						}
					} else {
						if (!canvas.hitCheck(canvas.heroes[0], attackRect, damage / 3.0F)) {
							hit = false;
						} else {
							if (canvas.engineerings[11].chkFire()) {
								canvas.heroes[0].initStern(60, (byte) 2);
								canvas.createFire(canvas.heroes[0].posX, canvas.heroes[0].posY, (byte) 3, 20,
										1.0F, 0, 1);
								canvas.createFloorEff(posX, posY, 17, 1.0F);
							}
							hit = true;
						}
					}
					// A landed swing adds 2, 3 or 4 rage by attack speed level, one more on boss
					// stages; a miss plays sound 49.
					if (hit) {
						if (class1 == 2) {
							MCanvas.sndPlayer.playSound(Data.atkSounds[1][comboCount], false);
						} else {
							MCanvas.sndPlayer.playSound(Data.atkSounds[0][comboCount], false);
						}
						int rageNum;
						if (attackSpeedLevel == 2) {
							rageNum = 3;
						} else if (attackSpeedLevel == 3) {
							rageNum = 4;
						} else {
							rageNum = 2;
						}
						addRage(canvas.isBossStage ? rageNum + 1 : rageNum);
					} else {
						MCanvas.sndPlayer.playSound(49, false);
					}
					if (attackSpeedLevel > 0) {
						MCanvas.sndPlayer.playSound(55, false);
						// Effect scale grows 0.1 per 10 levels from 1 and stops at 2.5, e.g. level
						// 57 gives 1.5 and level 150 or more gives 2.5; every third hit adds a
						// smaller smoke.
						float scale = level / 10 * 0.1F + 1.0F;
						if (scale > 2.5F) {
							scale = 2.5F;
						}
						if (facingDir == 0) {
							canvas.createBeamEff(posX + 100.0F, posY - 50.0F, 8, 50, 180, -20, 20, 0.8F, 3, 15.0F);
							canvas.createSmogEff(posX + 200.0F, posY - 100.0F, 30, scale, scale / 5.0F, hitCount * 90);
							if (hitCount % 3 == 0) {
								canvas.createSmogEff(posX + 200.0F, posY - 100.0F, 30, scale * 0.4F, scale * 0.08F,
										hitCount * 90 + 30);
							}
						} else {
							canvas.createBeamEff(posX - 100.0F, posY - 50.0F, 8, 50, 180, 160, 200, 0.8F, 3, 15.0F);
							canvas.createSmogEff(posX - 200.0F, posY - 100.0F, 30, scale, scale / 5.0F, hitCount * 90);
							if (hitCount % 3 == 0) {
								canvas.createSmogEff(posX - 200.0F, posY - 100.0F, 30, scale * 0.4F, scale * 0.08F,
										hitCount * 90 + 30);
							}
						}
					}
					// While skill 6 or 12 is active each combo hit frame also deals that skill's
					// power over its box, counting hits for skill quests; skill 12 also runs
					// hitCheck(box, 90, 0) when a roll of 100 falls under skillHitCount.
					if (skills[6].active) {
						skillRect = getSkillRect(6);
						if (canvas.gameState != 4 && canvas.gameState != 7) {
							int hits = canvas.hitCheck(this, skillRect, getSkillPower(6), getCrit());
							if (hits > 0) {
								canvas.addSkillQst(6, hits);
							}
						} else {
							canvas.hitCheck(canvas.heroes[0], skillRect, getSkillPower(6));
						}
					}
					if (skills[12].active) {
						skillRect = getSkillRect(12);
						skillPower = getSkillPower(12);
						if (canvas.gameState != 4 && canvas.gameState != 7) {
							int hits = canvas.hitCheck(this, skillRect, skillPower, getCrit());
							if (hits > 0) {
								canvas.addSkillQst(12, hits);
							}
							if (MMain.getRandomInt(100) < skillHitCount) {
								canvas.hitCheck(skillRect, 90, (byte) 0);
							}
						} else {
							canvas.hitCheck(canvas.heroes[0], skillRect, skillPower);
						}
					}
				}
			}
		} else if (state == 4) {
			// Skill 0: sounds play 3 frames before the hit; on the hit frame the skill box takes
			// skillPower and, when rune 0 has a value, a second check with that value.
			if (frameEnd) {
				setState((byte) 0);
			} else {
				RunAni();
				if (stateFrame < hitFrame) {
					if (stateFrame == hitFrame - 3) {
						MCanvas.sndPlayer.playSound(20, false);
						MCanvas.sndPlayer.playSound(54, false);
					}
				} else if (stateFrame == hitFrame) {
					int val = canvas.runes[0].getVal();
					boolean hit;
					if (canvas.gameState != 4 && canvas.gameState != 7) {
						hit = canvas.hitCheck(this, skillRect, skillPower, true, getCrit());
						if (val > 0) {
							int hits = canvas.hitCheck(skillRect, val, (byte) 0);
							canvas.addSkillQst(0, hits);
						}
					} else {
						hit = canvas.hitCheck(canvas.heroes[0], skillRect, skillPower);
						if (val > 0) {
							canvas.hitCheck(canvas.heroes[0], skillRect, val, (byte) 0);
						}
					}
					if (hit) {
						MCanvas.sndPlayer.playSound(54, false);
						canvas.createFireEff(posX, posY, 24, facingDir);
						if (val > 0) {
							canvas.setRuneInfo(0);
							setRuneEff(0);
						}
					}
				}
			}
		} else if (state == 5 || state == 14) {
			// Only state 5 deals damage here; state 14 just plays out, its visuals coming from
			// Run2.
			if (frameEnd) {
				setState((byte) 0);
			} else {
				RunAni();
				if (stateFrame == hitFrame && state == 5) {
					if (canvas.gameState != 4 && canvas.gameState != 7) {
						int hits = canvas.hitCheck(skillRect, skillHitCount, (byte) 0);
						canvas.addSkillQst(1, hits);
						canvas.hitCheck(this, skillRect, skillPower, true, false);
						if (canvas.runes[3].getVal() > 0) {
							canvas.setRuneInfo(3);
							setRuneEff(3);
						}
					} else {
						canvas.hitCheck(canvas.heroes[0], skillRect, skillHitCount, (byte) 0);
						canvas.hitCheck(canvas.heroes[0], skillRect, skillPower);
					}
				}
			}
		} else if (state == 7) {
			// Skill 3 is a leap: on frame 1 chkJumpTarget aims at the nearest monster, and until
			// the hit frame auto-play moves jumpDistance per frame while manual play moves 30, or
			// 0 when the angle is exactly 0.
			if (frameEnd) {
				setState((byte) 0);
			} else {
				RunAni();
				if (stateFrame == hitFrame) {
					if (canvas.gameState != 4 && canvas.gameState != 7) {
						canvas.hitCheck(this, skillRect, skillPower, true, getCrit());
						int hits = canvas.hitCheck(skillRect, skillHitCount, (byte) 0);
						canvas.addSkillQst(3, hits);
					} else {
						canvas.hitCheck(canvas.heroes[0], skillRect, skillPower);
						canvas.hitCheck(canvas.heroes[0], skillRect, skillHitCount, (byte) 0);
					}
				} else if (stateFrame < hitFrame) {
					if (stateFrame == 1) {
						chkJumpTarget((byte) 3);
					}
					if (MMain.ON_AUTO) {
						move(curAngle, (int) jumpDistance);
					} else if (curAngle == 0.0F) {
						move(curAngle, 0);
					} else {
						move(curAngle, 30);
					}
				}
			}
		} else if (state == 8) {
			if (frameEnd) {
				setState((byte) 0);
			} else {
				RunAni();
				if (stateFrame == hitFrame) {
					// Missile count grows with skill level: 1 at level 0, 2 at levels 1 to 3, 3
					// above; all fly straight ahead.
					int mslCount = 1;
					if (skillLevel > 3) {
						mslCount = 3;
					} else if (skillLevel > 0) {
						mslCount = 2;
					}
					if (canvas.gameState != 4 && canvas.gameState != 7) {
						if (anim.facingFlag == 0) {
							curAngle = 0.0F;
						} else {
							curAngle = 180.0F;
						}
						createHeroMsl(0, mslCount, skillPower, curAngle);
						if (canvas.runes[4].getVal() > 0) {
							canvas.setRuneInfo(4);
						}
					} else {
						if (anim.facingFlag == 0) {
							curAngle = 0.0F;
						} else {
							curAngle = 180.0F;
						}
						createHeroMsl(0, mslCount, skillPower, curAngle);
					}
				}
			}
		} else if (state == 11) {
		} else if (state == 6) {
			// Skill 2 spins: the hero moves 10 px per frame, hits with half skillPower on frames
			// 1, 6, 11 and so on, and re-aims every 10 frames; at the end setDir restores facing
			// from the flag the spin kept toggling.
			if (frameEnd) {
				setDir(anim.facingFlag);
				setState((byte) 0);
			} else {
				if (canvas.stageIdx < 100) {
					move(curAngle, 10);
				} else {
					move2(curAngle, 10);
				}
				if (stateFrame % 5 == 1) {
					int valOfAttS = canvas.runes[7].getVal();
					skillRect = getSkillRect(2);
					if (canvas.gameState != 4 && canvas.gameState != 7) {
						int hits = canvas.hitCheck(this, skillRect, skillPower / 2.0F, getCrit());
						if (hits > 0) {
							canvas.addSkillQst(2, hits);
						}
						MCanvas.sndPlayer.playSound(49, false);
						if (valOfAttS > 0) {
							canvas.hitCheck(skillRect, valOfAttS, (byte) 0);
						}
						if (facingDir == 0) {
							canvas.createBeamEff(posX, posY, 1, 60, 300, -30, 30, 1.0F, 3, 10.0F);
						} else {
							canvas.createBeamEff(posX, posY, 1, 60, 300, 150, 210, 1.0F, 3, 10.0F);
						}
					} else {
						if (canvas.hitCheck(canvas.heroes[0], skillRect, skillPower / 2.0F)) {
							MCanvas.sndPlayer.playSound(16, false);
							if (valOfAttS > 0) {
								canvas.hitCheck(canvas.heroes[0], skillRect, valOfAttS, (byte) 0);
							}
						}
					}
				}
				if (stateFrame % 10 == 0) {
					chkTarget2();
				}
			}
		} else if (state == 9 || state == 13 || state == 15) {
			// Buff skills only animate here; Run2 applies the buff at animEndFrame - 5.
			if (frameEnd) {
				setState((byte) 0);
			} else {
				RunAni();
			}
		} else if (state == 3) {
			// At the end of the fall the hero dies and state is set to -1 directly, which no
			// branch here handles and setHit ignores, so the hero stays inert until setState is
			// called. In game state 4 the own hero also clears its stun and hit count and shows
			// the round popup.
			if (frameEnd) {
				setLive(false);
				canvas.createFireEff(posX, posY, 4, (byte) -1);
				byte mode = canvas.gameState;
				if (mode == 4) {
					if (type == 0) {
						canvas.setPvpPop(0);
						stunTimer = 0;
						setState((byte) 0);
						pvpHitCount = 0;
					}
				} else if (mode == 5) {
					// In game state 5 each fall costs one of canvas.raidLives and the raid ends
					// when none are left.
					if (--canvas.raidLives <= 0) {
						canvas.setRadeEnd(false);
					} else {
						canvas.messageBox.setPopup(26, R.string.pop26, (byte) 0);
					}
				} else if (mode != 6) {
					MCanvas.sndPlayer.stop();
					canvas.menu.setPop(false, (byte) 0);
					canvas.menu.setState((byte) -1);
				}
				state = -1;
			} else {
				RunAni();
			}
		} else if (state == 19) {	//眩晕
			// The stun counts down once per frame; when it ends, rune 8 triggers if it has a
			// value.
			if (--stunTimer <= 0) {
				setState((byte) 0);
				if (canvas.runes[8].getVal() > 0) {
					canvas.runes[8].setRun(true);
					canvas.setRuneInfo(8);
					setRuneEff(8);
				}
			} else {
				RunAni();
			}
		}

		// With maxHp 4000 the bar moves 200 per frame; below maxHp 20 it moves 1, and it snaps to
		// mHp on arrival.
		if (_displayHp < mHp) {
			_displayHp += !(maxHp < 20.0F) ? maxHp / 20.0F : 1.0F;
			if (_displayHp >= mHp) {
				_displayHp = mHp;
			}
		} else if (_displayHp > mHp) {
			_displayHp -= !(maxHp < 20.0F) ? maxHp / 20.0F : 1.0F;
			if (_displayHp <= mHp) {
				_displayHp = mHp;
			}
		}
		// displayRage steps toward rage by rageMax/20 and snaps on arrival.
		if (displayRage < rage) {
			displayRage += rageMax / 20;
			if (displayRage >= rage) {
				displayRage = rage;
			}
		} else if (displayRage > rage) {
			displayRage -= rageMax / 20;
			if (displayRage <= rage) {
				displayRage = rage;
			}
		}
		if (expDisplay < exp) {
			// The exp bar closes a fifth of the gap each frame, rounded up so it always reaches
			// the real value.
			expDisplay += (exp - expDisplay + 4) / 5;
			if (expDisplay >= exp) {
				expDisplay = exp;
			}
		}
		if (fairy != null) {
			fairy.Run();
		}
		if (Data.bufOn[3] && tick % 10 == 10) {
			canvas.createBlinkEff(posX, posY, 160, 2, 4.0F);
		}
		// Buff 2 flashes in front of the hero on ticks ending in 5.
		if (Data.bufOn[2] && tick % 10 == 5) {
			if (facingDir == 0) {
				canvas.createBlinkEff(posX + 120.0F, posY - 50.0F, 50, 5, 2.0F);
			} else {
				canvas.createBlinkEff(posX - 120.0F, posY - 50.0F, 50, 5, 1.0F);
			}
		}
	}

	/**
	 * Shared first step of Run and RunAI: advances tick and stateFrame, rebuilds attackRect and
	 * targetRect, steps the animation, keeps rage, and spawns the visuals tied to a state's hit
	 * frame; the only damage it causes comes through missiles it launches.
	 */
	public void Run2() {
		tick++;
		stateFrame++;
		// attackRect reaches equipWidth in front of posX and spans 80 px above to 40 below it,
		// e.g. posX 500 with width 200 facing left covers 300 to 500.
		if (facingDir == 1) {
			attackRect.left = (int) posX - (int) anim.equipWidth;
		} else {
			attackRect.left = (int) posX;
		}
		attackRect.right = attackRect.left + (int) anim.equipWidth;
		attackRect.top = (int) posY - 80;
		attackRect.bottom = (int) posY + 40;

		// targetRect is the 100 by 30 box just above the feet, x-50 to x+50 and y-30 to y, which
		// other fighters' boxes are tested against.
		targetRect.left = (int) posX - 50;
		targetRect.right = targetRect.left + 100;
		targetRect.top = (int) posY - 30;
		targetRect.bottom = targetRect.top + 30;
		// Idle and stun poses come only from RunAni, so the animation is not stepped in states 0
		// and 19.
		if (state != 0 && state != 19) {
			anim.Run();
		}
		// Rage upkeep while idle or walking: game state 6 adds every 32 ticks, game states 4 and 7
		// every 16, and other game states drain every 5 ticks on unpaused boss stages or once hero
		// level is 19 or more.
		if (state == 0 || state == 1) {
			byte mode = canvas.gameState;
			if (mode == 6) {
				if (tick % 32 == 0) {
					addRage2(5);
				}
			} else if (mode != 4 && mode != 7) {
				if (tick % 5 == 0 && rage > 0) {
					if (canvas.isBossStage && !canvas.bossPaused) {
						decRage();
					} else if (MMain.heroLv >= 19) {
						decRage();
					}
				}
			} else if (tick % 16 == 0) {
				addRage2(5);
			}
		}
		// The wing angle cycles through Data.wingAngles[1] by tick, mirrored for the second wing;
		// when it hits exactly 90 a flap sound and effect play.
		if (wingId != -1) {
			float wingAngle = Data.wingAngles[1][tick % Data.wingAngles[1].length];
			anim.wingAngle0 = wingAngle;
			anim.wingAngle1 = -wingAngle;
			if (wingAngle == 90.0F) {
				MCanvas.sndPlayer.playSound(20, false);
				canvas.createFireEff(posX, posY, 11, (byte) -1);
			}
		}
		if (skills[11].active) {
			canvas.createSmogEff(posX - 80.0F + tick % 5 * 40, posY - tick % 3 * 20, 32);
		}
		// An active skill 13 fires its missile every 10 ticks at 45 degrees.
		if (skills[13].active && tick % 10 == 0) {
			createHeroMsl(9, 1, getSkillPower(13), 45.0F);
		}

		if (state == 1) {
			if (stateFrame % 10 == 0) {
				canvas.createSmogEff(posX, posY, 11);
			}
		} else if (state == 2) {
			// On a combo hit frame, while attack speed is raised the sword effect uses style 6
			// with skill 11 active and 5 otherwise; at normal speed it uses the class1 style.
			// Active skills 8, 12 and 6 add their own missile, quake or slash.
			if (stateFrame == hitFrame) {
				if (attackSpeedLevel > 0) {
					if (skills[11].active) {
						canvas.createSwordEff(posX, posY - 50.0F, 6, getAtkFrame(comboCount, 0), facingDir,
								getAtkFrame(comboCount, 1), getAtkScale(comboCount, 0) * 1.3F,
								getAtkScale(comboCount, 1) * 1.3F);
					} else {
						canvas.createSwordEff(posX, posY - 50.0F, 5, getAtkFrame(comboCount, 0), facingDir,
								getAtkFrame(comboCount, 1), getAtkScale(comboCount, 0) * 1.1F,
								getAtkScale(comboCount, 1) * 1.1F);
					}
				} else {
					canvas.createSwordEff(posX, posY - 50.0F, class1, getAtkFrame(comboCount, 0), facingDir,
							getAtkFrame(comboCount, 1), getAtkScale(comboCount, 0), getAtkScale(comboCount, 1));
				}
				if (skills[8].active) {
					createHeroMsl(8, 1, getSkillPower(8), facingDir == 0 ? 0.0F : -180.0F);
				}
				if (skills[12].active) {
					int level12 = skills[12].level;
					// Quake scale is 1.8 plus 0.05 per skill 12 level, e.g. 2.0 at level 4; the
					// block 300 px ahead also grows with level, and hitCount % 5 and % 3 scatter
					// the floor and smoke.
					float scale = 0.05F * level12 + 1.8F;
					canvas.createSwordEff(posX, posY - 50.0F, 7, 10, facingDir, -200, scale, scale);
					if (facingDir == 0) {
						canvas.createBlock(posX + 300.0F, posY, (byte) 0, level12 * 0.07F + 1.0F, 300, level12 * 10 + 100, 2);
						canvas.createFloorEff(posX + 200.0F + hitCount % 5 * 50, posY - hitCount % 3 * 50, 17,
								1.0F - hitCount % 3 * 0.1F);
						canvas.createSmogEff(posX + 200.0F + hitCount % 5 * 50, posY - hitCount % 3 * 50, 28);
					} else {
						canvas.createBlock(posX - 300.0F, posY, (byte) 0, level12 * 0.07F + 1.0F, 300, level12 * 10 + 100, 2);
						canvas.createFloorEff(posX - 200.0F - hitCount % 5 * 50, posY - hitCount % 3 * 50, 17,
								1.0F - hitCount % 3 * 0.1F);
						canvas.createSmogEff(posX - 200.0F - hitCount % 5 * 50, posY - hitCount % 3 * 50, 28);
					}
					canvas.setVib(10);
					playSound(17);
				}
				if (skills[6].active) {
					int level6 = skills[6].level;
					canvas.createSwordEff(posX, posY - 50.0F, 8, level6 / 3 + 5 + comboCount, facingDir,
							getAtkFrame(comboCount, 1), Data.atkEffScale[3][comboCount * 2] + level6 * 0.05F,
							Data.atkEffScale[3][comboCount * 2 + 1] + level6 * 0.05F);
					playSound(55);
				}
			}
		} else if (state == 4) {
			if (stateFrame == hitFrame) {
				canvas.createSwordEff(posX, posY - 50.0F, 3, getAtkFrame(3, 0), facingDir, getAtkFrame(3, 1),
						getAtkScale(3, 0), getAtkScale(3, 1));
				if (facingDir == 0) {
					canvas.createBeamEff(posX, posY, 2, 50, 180, -45, 90, 1.0F, 12, 20.0F);
				} else {
					canvas.createBeamEff(posX, posY, 2, 50, 180, 135, 225, 1.0F, 12, 20.0F);
				}
			}
		} else if (state == 7) {
			// Skill 3's slash effect appears at hitFrame - 15, hitFrame - 7 and the hit frame,
			// while smoke rises at frames 1, 4 and 7.
			if (stateFrame == hitFrame) {
				canvas.createSwordEff(posX, posY - 150.0F, 4, getAtkFrame(4, 0), facingDir, getAtkFrame(4, 1),
						getAtkScale(4, 0) + skillLevel * 0.05F, getAtkScale(4, 1) * 1.5F + skillLevel * 0.05F);
				canvas.createFloorEff(facingDir == 0 ? posX + 50.0F : posX - 50.0F, posY, 11, 1.0F);
				canvas.createFloorEff(posX, posY, 8, skillLevel * 0.07F + 1.0F);
				canvas.createFireEff(posX, posY, 4, (byte) -1);
				canvas.createBeamEff(posX, posY + 50.0F, 2, 160, skillLevel * 15 + 150, 210, 330, 1.2F, 12, 30.0F);
				canvas.createBlock(posX, posY, (byte) 0, skillLevel * 0.07F + 1.0F, 300, skillLevel * 10 + 150,
						skillLevel + 6);
				// skillLevel + 3 smoke puffs spread 80 px apart starting smogCount * 40 left of
				// the hero, e.g. level 2 gives 5 puffs from x-200 to x+120.
				int smogCount = skillLevel + 3;
				for (int k = 0; k < smogCount; k++) {
					canvas.createSmogEff(posX - smogCount * 40 + k * 80,
							posY + 100.0F - k * 20 - MMain.getRandomInt(5) * 40, 28, skillLevel * 0.1F + 1.0F,
							skillLevel * 0.01F + 0.1F);
				}
				playSound(17);
				// Screen shake and darkening apply only to types 0 and 1.
				if (type < 2) {
					canvas.setVib(12);//震屏
					canvas.setSkillEff(false);//黑幕
					canvas.setDark(false, 30);
				}
			} else if (stateFrame == hitFrame - 7) {
				canvas.createSwordEff(posX, posY - 150.0F, 4, getAtkFrame(4, 0), facingDir, getAtkFrame(4, 1),
						getAtkScale(4, 0), getAtkScale(4, 1));
			} else if (stateFrame == hitFrame - 15) {
				canvas.createSwordEff(posX, posY - 150.0F, 4, getAtkFrame(4, 0), facingDir, getAtkFrame(4, 1),
						getAtkScale(4, 0), getAtkScale(4, 1));
			}
			if (stateFrame == 1) {
				canvas.createSmogEff(posX, posY + 50.0F, 29, 0.7F, 0.05F);
			} else if (stateFrame == 4) {
				canvas.createSmogEff(posX, posY - 100.0F, 29, 0.8F, 0.05F);
			} else if (stateFrame == 7) {
				canvas.createSmogEff(posX, posY - 200.0F, 29, 0.9F, 0.05F);
			}
		} else if (state == 8) {
			if (stateFrame == hitFrame) {
				canvas.createFloorEff(facingDir == 0 ? posX + 130.0F : posX - 130.0F, posY, 2, 1.5F);
				canvas.createFireEff(posX, posY, 4, (byte) -1);
				playSound(8);
				if (type < 2) {
					canvas.setVib(12);//震屏
					canvas.setSkillEff(false);//黑幕
					canvas.setDark(false, 30);
				}
			} else if (stateFrame < hitFrame) {
				if (stateFrame == 1) {
					playSound(37);
					canvas.createPowerEff(posX, posY - 100.0F, 2, 15, 7.0F, -0.4F);
				} else if (stateFrame % 5 == 0) {
					playSound(6);
				}
			}
			// State 8 emits a beam every frame at a random angle in steps of 22.
			canvas.createBeamEff(posX, posY, 0, 1000, MMain.getRandomInt(16) * 22, 1.0F);
		} else if (state == 11) {
		} else if (state == 6) {
			// Every 4 frames during the spin a sword effect is drawn, style 4 below level 2, 3
			// below level 5, 6 above, rotated by stateFrame/2 times 160.
			if (stateFrame % 4 == 1) {
				int frameEff;
				if (skillLevel < 2) {
					frameEff = 4;
				} else if (skillLevel < 5) {
					frameEff = 3;
				} else {
					frameEff = 6;
				}
				canvas.createSwordEff(posX, posY - 40.0F, frameEff, stateFrame / 2 * 160.0F, skillLevel * 0.1F + 1.0F);
				canvas.createSmogEff(posX, posY - 30.0F, 16);
				playSound(37);
			}
			if (stateFrame % 10 == 0) {
				canvas.createFireEff(posX, posY, 11, (byte) -1);
			}
		} else if (state == 9 || state == 13 || state == 15) {
			// Five frames before the end a buff skill applies: its grade from Data.skillGrades
			// scales the buff by 1 + 0.1 * grade for the skill's duration, using the effectType
			// and power fields setState filled in for states 9, 13 and 15.
			if (stateFrame == animEndFrame - 5) {
				byte grade = Data.skillGrades[state - 4];
				if (powerType != -1) {
					canvas.createPowerEff(posX, posY, powerType, powerDuration, powerScale, powerFade);
				}
				if (state == 13) {
					canvas.createPowerEff(6, skills[9].duration, this, grade * 0.1F + 1.2F);
				}
				canvas.createHeroBuf(this, effectType, skills[state - 4].duration, grade * 0.1F + 1.0F);
				playSound(20);//加攻声音
				if (state == 13) {
					canvas.createFireEff(posX, posY, 19, (byte) -1);
				} else {
					canvas.createFireEff(posX, posY, 20, (byte) -1);
				}
				if (type < 2) {
					canvas.setDark(false, 30);
				}
			}
		} else if (state == 5 || state == 14) {
			if (stateFrame == hitFrame) {
				if (state == 5) {
					canvas.createFireEff(posX, posY, 4, (byte) -1);
					canvas.createFireEff(posX, posY, 3, facingDir);
					canvas.createFloorEff(posX, posY, 4, 1.0F);
					if (type == 0) {
						canvas.setVib(10);
					}
				} else {
					for (int k = 0; k < 6; k++) {
						canvas.createFireEff(posX - 160.0F + k * 80, posY - 100.0F, 24, (byte) -1);
					}
					canvas.createFireEff(posX, posY, 20, (byte) -1);
					canvas.createFloorEff(posX, posY, 12, 1.5F);
					canvas.createFire(posX, posY, (byte) 0, 50, 2.0F, 500, 6);
					if (type == 0) {
						canvas.setVib(16);
					}
				}
				playSound(17);
				if (state == 5) {
					canvas.createBlock(posX, posY, (byte) 0, skillLevel * 0.07F + 1.0F, 300, skillLevel * 10 + 100,
							skillLevel + 4);
					// Fire count follows skill level: 1 at 0-1, 2 at 2-3, 3 at 4-5, 4 at 6-7, 5
					// from 8, spread over (count - 1) * 80 px.
					int fireCount;
					if (skillLevel > 7) {
						fireCount = 5;
					} else if (skillLevel > 5) {
						fireCount = 4;
					} else if (skillLevel > 3) {
						fireCount = 3;
					} else if (skillLevel > 1) {
						fireCount = 2;
					} else {
						fireCount = 1;
					}
					canvas.createFire(posX, posY, (byte) 1, 10, fireCount * 0.1F + 1.0F, fireCount * 80 - 80, fireCount);
				} else {
					canvas.createBlock(posX, posY, (byte) 0, skillLevel * 0.07F + 1.0F, 300, skillLevel * 10 + 150,
							skillLevel + 6);
				}
				if (type < 2) {
					canvas.setSkillEff(false);//黑幕
					canvas.setDark(false, 30);
				}
				canvas.createSnowEff((int) posX, (int) posY, 250, 15, 11);
			}
		}
	}

	/**
	 * Per-frame step driven by the ai byte: 2 duels canvas.hero, 3 follows the survival rounds, 0
	 * wanders, 1 and 6 hunt monsters, -1 idles and 4 is offline. It stops in menus and, for live
	 * heroes, after a duel's phase ends, after a survival round ends, or in tutorial 35.
	 */
	public void RunAI() {
		if (canvas.menu.state != -1) {
			return;
		}
		int rageNum = 4;
		// offlineTimer counts down whenever ai is 4, even while the hero is dead.
		if (ai == 4) {
			offlineTimer--;
		}
		// A dead hero is stepped only while riding on the stage equal to idxE, where it moves as
		// its rider.
		if (!alive) {
			if (!riding || canvas.stageIdx != idxE) {
				return;
			}
		} else {
			if (ai == 2 && canvas.pvpPhase == 2) {
				return;
			}
			if (ai == 3 && canvas.survivalState == 2) {
				return;
			}
			if (canvas.isTutorial && canvas.tutorialNo == 35) {
				return;
			}
		}

		// Poison here deals maxHp/1000 on even timer values only, half the rate of Run, with the
		// same end test.
		if (poisonTimer > 0) {
			if (poisonTimer % 2 == 0) {
				setHit(maxHp / 1000.0F);
			}
			if (++poisonTimer > 50.0F - poisonDamage / 2.0F) {
				setPoison(false, -1);
			}
		}

		Run2();
		// The rival reacts to the player every frame except during its own spin; pvpHitCount
		// counts these frames.
		if (ai == 2) {
			if (state != 6) {
				setPvpAI();
			}
			pvpHitCount++;
		}
		atFrameEnd = false;
		// atFrameEnd is set before the state branches so each can end its state; on stage 0 a
		// skill ending also rerolls the AI.
		if (stateFrame >= animEndFrame - 1) {
			atFrameEnd = true;
			if (canvas.stageIdx == 0 && 4 <= state && state <= 15) {
				setNewAI();
			}
		}
		if (specialType == 8 && tick % 20 == 0) {
			canvas.createSmogEff(posX, posY, 19);
		}

		stateRun: {
			if (state == 0) {
				if (++stateTimer > 10) {
					attackCount = 0;
				}
				if (ai == 2) {
					if (canvas.atkCheck(this, canvas.hero)) {
						initAttack();
					} else {
						chkTarget3();
					}
				} else if (ai == 3) {
					// In survival, the leader or an invincible hero only walks off on a low roll
					// at a frame end; others in round state 1 try a skill from a fixed pick list,
					// else attack in reach, else approach, and in round state 0 may walk off.
					int num = MMain.getRandomInt(5);
					Hero leader = canvas.leaderHero;
					if ((leader != null && leader == this) || invincible) {
						if (atFrameEnd && num == 0) {
							setState((byte) 1);
							aiTimer = num * 8 + 30;
						}
					} else {
						byte mode = canvas.survivalState;
						if (mode == 1) {
							int pick = MMain.getRandomInt(8);
							int skillNo = (new int[] {0, 1, 5, 6, 9, 11, 9, 11})[pick];
							if (skills[skillNo].create(this)) {
								setState((byte) (skillNo + 4));
							} else if (canvas.atkCheck(attackRect)) {
								initAttack();
							} else {
								chkTarget3();
							}
						} else if (mode == 0 && atFrameEnd && num == 0) {
							setState((byte) 1);
						}
					}
				} else if (tick % randTimer == 0) {
					// Rerolled on tick multiples of randTimer, which therefore has to stay above
					// zero; setNewAI and setRiderAi set it to 2n + 50.
					setNewAI();
				} else if (stateTimer % 5 == 1) {
					// Every 5 idle frames hunters roll: under 15 they try skill num % skillCount,
					// e.g. num 13 with 6 skills gives skill 1; raised attack speed forces skill 7,
					// skills 10 and 14 are never used, and ai 1 never enters 7 or 8. Higher rolls
					// attack in reach or approach, and wanderers pick a random angle and walk.
					int num = MMain.getRandomInt(30);
					if (ai != 1 && ai != 6) {
						if (ai == 0) {
							setRandAngle();
							setState((byte) 1);
						}
					} else if (num < 15) {
						int skillNo = num % skillCount;
						if (attackSpeedLevel > 0) {
							skillNo = 7;
						}
						if (skillNo != 10 && skillNo != 14 && skills[skillNo].createByAI()) {
							if (ai == 1) {
								if (skillNo != 7 && skillNo != 8) {
									setState((byte) (skillNo + 4));
								}
							} else {
								setState((byte) (skillNo + 4));
							}
						}
					} else if (canvas.atkCheck(attackRect)) {
						initAttack();
					} else {
						chkTarget3();
					}
				}
				RunAni();
			} else if (state == 1) {
				// Non-duel heroes walk with move3 inside the 2800 by 1400 background, curving by
				// angleOffset; a dead rider moves its mount with move6; duel and survival heroes
				// use move5 inside the screen.
				if (ai != 2 && ai != 3) {
					if (riding && !alive) {
						move6(curAngle);
					} else {
						// Auto-respawn heroes that leave the screen horizontally are put back at
						// its centre.
						if (autoRespawn) {
							if (posX < 0.0F || posX > MMain.scrW) {
								secenterXY(MCanvas.midX, MCanvas.midY);
							}
						}
						move3(curAngle + angleOffset, speed);
						if (turnSpeed > 0) {
							angleOffset += turnSpeed;
						} else if (turnSpeed < 0) {
							angleOffset -= turnSpeed;
						}
					}
				} else {
					move5(curAngle, speed);
				}
				RunAni();
				// specialType 8 takes a second step at 1.5 times speed and advances stateFrame
				// twice per frame.
				if (specialType == 8) {
					stateFrame++;
					move3(curAngle + angleOffset, speed + speed / 2);
					if (stateFrame % 5 == 0) {
						canvas.createSmogEff(posX, posY, 5);
						canvas.createSmogEff(posX, posY, 9);
						canvas.createFloorEff(posX, posY, 1, 1.0F);
					}
					if (stateFrame == 4) {
						MCanvas.sndPlayer.playSound(5, false);
					}
				}
				// Step sound every half walk cycle, at a volume for the distance to canvas.hero.
				if (stateFrame % (walkPeriod / 2) == 0) {
					Hero h = canvas.hero;
					if (h != null) {
						MCanvas.sndPlayer.playSound(51, MMain.getRealVol(h.posX, h.posY, posX, posY));
					}
				}
				// In reach the rival always attacks in mode 0 and on a roll under 2 in mode 1; out
				// of reach it rerolls its mode on tick multiples of randTimer, chases every 4
				// frames in mode 0 and turns randomly every 12 in mode 1.
				if (ai == 2) {
					if (canvas.atkCheck(this, canvas.hero)) {
						if (pvpMode == 0) {
							initAttack();
						} else if (MMain.getRandomInt(5) < 2) {
							initAttack();
						}
					} else {
						if (tick % randTimer == 0) {
							setNewPvpAI();
						}
						if (pvpMode == 0) {
							if (stateFrame % 4 == 0) {
								chkTarget3();
							}
						} else if (pvpMode == 1 && stateFrame % 12 == 0) {
							setRandAngle();
						}
					}
				} else if (ai == 1 || ai == 6) {
					// Hunters attack once in reach, give up after 50 walk frames and re-aim every
					// 3 frames outside stage 0.
					if (canvas.atkCheck(attackRect)) {
						initAttack();
					} else if (stateFrame > 50) {
						setState((byte) 0);
					} else if (stateFrame % 3 == 0 && canvas.stageIdx != 0) {
						chkTarget();
					}
				} else if (ai == 3) {
					Hero leader = canvas.leaderHero;
					if ((leader != null && leader == this) || invincible) {
						if (--aiTimer <= 0) {
							setState((byte) 0);
						}
					} else if (canvas.atkCheck(attackRect)) {
						initAttack();
					} else if (stateFrame > 50) {
						setState((byte) 0);
					} else if (stateFrame % 3 == 0 && canvas.stageIdx != 0) {
						chkTarget();
					}
				} else if (ai == 0) {
					// Wanderers walk until aiTimer runs out, turning once at half of randTimer.
					if (--aiTimer <= 0) {
						setNewAI();
					} else if (stateFrame == randTimer / 2) {
						setRandAngle();
					}
				}
			} else if (state == 2) {
				// In survival, the leader or an invincible hero does not chain combos; the break
				// skips the combo bookkeeping below.
				if (atFrameEnd) {
					if (ai == 3) {
						Hero leader = canvas.leaderHero;
						if ((leader != null && leader == this) || invincible) {
							int n = MMain.getRandomInt(5);
							if (n == 0) {
								setState((byte) 1);
								aiTimer = n * 5 + 20;
							}
							break stateRun;
						}
					}
					comboQueue[comboCount] = 0;
					// After the third step a stage-0 hero may follow with an auto skill, otherwise
					// goes idle and sometimes switches to wandering; elsewhere it goes idle.
					if (++comboCount > 2) {
						comboCount = 0;
						if (canvas.stageIdx == 0) {
							if (!chkAutoSkill()) {
								initAttackState();
								if (MMain.getRandomInt(3) == 0) {
									ai = 0;
								}
							}
						} else {
							initAttackState();
						}
					} else if (ai == 2) {
						if (MMain.getRandomInt(5) < 10) {
							pvpMode = 1;
							setState((byte) 1);
						} else if (canvas.atkCheck(attackRect)) {
							setAttack();
						} else {
							initAttackState();
						}
					} else if (canvas.atkCheck(attackRect)) {
						setAttack();
					} else {
						initAttackState();
					}
				} else {
					RunAni();
					// The rival hits canvas.hero for a third of damage and rolls crits only to
					// fire rune slots 12 and 15; other heroes hit monsters without crits, for half
					// damage on boss stages. rageNum starts at 4 in this method, so attack speed
					// level 3 keeps 4.
					if (stateFrame == hitFrame) {
						if (ai == 2) {
							if (canvas.hitCheck(canvas.hero, attackRect, damage / 3.0F)) {
								MCanvas.sndPlayer.playSound(16, false);
								if (attackSpeedLevel == 2) {
									rageNum = 3;
								} else if (attackSpeedLevel != 3) {
									rageNum = 2;
								}
								addRage(rageNum);
								if (getCrit()) {
									if (canvas.runeSlots[12] != null) {
										int val = canvas.runeSlots[12].getVal();
										if (val > 0) {
											addRage2(val);
											canvas.createHeroBuf(this, 3, 10, canvas.runeSlots[12].level * 0.5F + 1.5F);
											canvas.setRuneInfo2(12, this);
										}
									}
									if (canvas.runeSlots[15] != null && canvas.runeSlots[15].getVal() > 0) {
										canvas.runeSlots[15].setRun(true);
										canvas.setRuneInfo2(15, this);
									}
								}
							} else {
								MCanvas.sndPlayer.playSound(49, false);
							}
						} else {
							float dmg = canvas.isBossStage ? damage * 0.5F : damage;
							if (canvas.hitCheck(this, attackRect, dmg, false, false)) {
								Hero h = canvas.hero;
								if (h != null) {
									// The hit sound depends on the combo step, from a four-entry
									// table.
									MCanvas.sndPlayer.playSound((new int[] {53, 49, 16, 16})[comboCount],
											MMain.getRealVol(h.posX, h.posY, posX, posY));
								}
								if (attackSpeedLevel == 2) {
									rageNum = 3;
								} else if (attackSpeedLevel != 3) {
									rageNum = 2;
								}
								addRage(rageNum);
							} else {
								Hero h = canvas.hero;
								if (h != null) {
									MCanvas.sndPlayer.playSound(49, MMain.getRealVol(h.posX, h.posY, posX, posY));
								}
							}
						}
					}
				}
			} else if (state == 4) {
				if (atFrameEnd) {
					setState((byte) 0);
				} else {
					RunAni();
					if (stateFrame == hitFrame) {
						if (canvas.runeSlots[0] != null) {
							int val = canvas.runeSlots[0].getVal();
							if (ai == 2) {
								if (canvas.hitCheck(canvas.hero, skillRect, skillPower)) {
									MCanvas.sndPlayer.playSound(16, false);
								}
								if (val > 0) {
									canvas.hitCheck(canvas.hero, skillRect, val, (byte) 0);
								}
							} else {
								if (canvas.hitCheck(this, skillRect, skillPower, true, false)) {
									Hero h = canvas.hero;
									if (h != null) {
										MCanvas.sndPlayer.playSound(16, MMain.getRealVol(h.posX, h.posY, posX, posY));
									}
								}
								if (val > 0) {
									canvas.hitCheck(skillRect, val, (byte) 0);
								}
							}
						}
					}
				}
			} else if (state == 5 || state == 14) {
				if (atFrameEnd) {
					setState((byte) 0);
				} else {
					RunAni();
					if (stateFrame == hitFrame && state == 5) {
						// In game state 4 these skills hit canvas.hero; otherwise they hit
						// monsters without crits.
						if (canvas.gameState == 4) {
							canvas.hitCheck(canvas.hero, skillRect, skillPower);
							canvas.hitCheck(canvas.hero, skillRect, skillHitCount, (byte) 0);
						} else {
							canvas.hitCheck(this, skillRect, skillPower, true, false);
							canvas.hitCheck(skillRect, skillHitCount, (byte) 0);
						}
					}
				}
			} else if (state == 7) {
				if (atFrameEnd) {
					setState((byte) 0);
				} else {
					RunAni();
					if (stateFrame == hitFrame) {
						if (canvas.gameState == 4) {
							canvas.hitCheck(canvas.hero, skillRect, skillPower);
							canvas.hitCheck(canvas.hero, skillRect, skillHitCount, (byte) 0);
						} else {
							canvas.hitCheck(this, skillRect, skillPower, true, false);
							canvas.hitCheck(skillRect, skillHitCount, (byte) 0);
						}
					} else if (stateFrame < hitFrame) {
						if (stateFrame == 1) {
							Hero h = canvas.hero;
							if (h != null) {
								MCanvas.sndPlayer.playSound(37, MMain.getRealVol(h.posX, h.posY, posX, posY));
							}
							chkJumpTarget((byte) 3);
						}
						// The AI leap always moves 30 px per frame along the angle chkJumpTarget
						// set on frame 1.
						move3(curAngle, 30);
					}
				}
			} else if (state == 8) {
				if (atFrameEnd) {
					setState((byte) 0);
				} else {
					RunAni();
					if (stateFrame == hitFrame) {
						// AI heroes always fire three missiles straight ahead, independent of
						// skill level.
						float angle = curAngle = facingDir != 0 ? 180.0F : 0.0F;
						createHeroMsl(0, 3, skillPower, angle);
					}
				}
			} else if (state == 11) {
			} else if (state == 6) {
				if (atFrameEnd) {
					setState((byte) 0);
				} else if (ai == 2) {
					if (stateFrame % 8 == 0) {
						chkTarget3();
					}
					move5(curAngle, 10);
					if (stateFrame % 5 == 1) {
						if (canvas.hitCheck(canvas.hero, skillRect, skillPower)) {
							MCanvas.sndPlayer.playSound(16, false);
						}
					}
				} else if (ai == 3) {
					if (stateFrame % 8 == 0) {
						chkTarget3();
					}
					move5(curAngle, 10);
					if (stateFrame % 5 == 1) {
						MCanvas.sndPlayer.playSound(18, false);
						if (canvas.hitCheck(this, skillRect, skillPower, false, false)) {
							MCanvas.sndPlayer.playSound(16, false);
						}
					}
				} else {
					if (stateFrame % 8 == 0) {
						chkTarget2();
					}
					move3(curAngle, 10);
					if (stateFrame % 5 == 1) {
						Hero h = canvas.hero;
						if (h != null) {
							MCanvas.sndPlayer.playSound(18, MMain.getRealVol(h.posX, h.posY, posX, posY));
						}
						if (canvas.hitCheck(this, skillRect, skillPower, false, false)) {
							Hero h2 = canvas.hero;
							if (h2 != null) {
								MCanvas.sndPlayer.playSound(16, MMain.getRealVol(h2.posX, h2.posY, posX, posY));
							}
						}
					}
				}
			} else if (state == 9 || state == 13 || state == 15) {
				if (atFrameEnd) {
					setState((byte) 0);
				} else {
					RunAni();
				}
				// The buff sound plays five frames before the end; duel and survival heroes play
				// it at full volume, others by distance.
				if (stateFrame == animEndFrame - 5) {
					Hero h = canvas.hero;
					if (h != null) {
						if (ai != 2 && ai != 3) {
							MCanvas.sndPlayer.playSound(20, MMain.getRealVol(h.posX, h.posY, posX, posY));//加攻声音
						} else {
							MCanvas.sndPlayer.playSound(20, false);
						}
					}
				}
			} else if (state == 3) {
				// The fall ends with death; setState(0) runs before state is forced to -1, so idle
				// setup happens but the hero stays in -1. In game state 5 each fall costs a raid
				// life.
				if (atFrameEnd) {
					setLive(false);
					canvas.createFireEff(posX, posY, 4, (byte) -1);
					setState((byte) 0);
					if (canvas.gameState == 5 && --canvas.raidLives <= 0) {
						canvas.setRadeEnd(false);
					}
					state = -1;
				} else {
					RunAni();
				}
			} else if (state == 19 && --stunTimer <= 0) {	//眩晕
				setState((byte) 0);
				if (canvas.runeSlots[8] != null && canvas.runeSlots[8].getVal() > 0) {
					canvas.runeSlots[8].setRun(true);
					canvas.setRuneInfo2(8, this);
				}
			}
		}

		if (fairy != null) {
			fairy.Run();
		}
		// Buff flags flash blink effects at fixed tick offsets.
		if (buffFlags[1] && tick % 10 == 10) {
			canvas.createBlinkEff(posX, posY, 160, 2, 4.0F);
		}
		if (buffFlags[0] && tick % 10 == 5) {
			if (facingDir == 0) {
				canvas.createBlinkEff(posX + 120.0F, posY - 50.0F, 50, 5, 2.0F);
			} else {
				canvas.createBlinkEff(posX - 120.0F, posY - 50.0F, 50, 5, 1.0F);
			}
		}
		if (buffFlags[2] && tick % 10 == 7) {
			canvas.createBlinkEff(posX, posY - 100.0F, 20, 4, 6.0F);
		}
	}

	/**
	 * Poses the Animation for the current state, mostly by adding small per-frame angle deltas and
	 * on hit frames by setting absolute angles; because the deltas accumulate, the pose relies on
	 * setState resetting the animation reference and base angles when a state starts.
	 */
	public void RunAni() {
		byte state2 = state;
		if (state2 == 0) {
			// idle breathing
			int f_frame = stateFrame % 60;
			float a3 = level / 10 * 0.01F + 0.05F;
			if (a3 > 0.25F) {
				a3 = 0.25F;
			}
			if (f_frame < 30) {
				if (f_frame < 12) {
					rotateBodyAngle(-3.0F * a3, a3, 0.0F, 0.0F);
					if (5 < f_frame) {
						rotateBodyAngle(0.0F, 0.0F, -2.0F * a3, -1.5F * a3);
					}
				} else {
					rotateBodyAngle(-a3, a3, 0.0F, 0.0F);
					if (f_frame < 25) {
						rotateBodyAngle(0.0F, 0.0F, -2.0F * a3, -1.5F * a3);
					}
				}
			} else if (f_frame < 42) {
				rotateBodyAngle(3.0F * a3, -a3, 0.0F, 0.0F);
				if (35 < f_frame) {
					rotateBodyAngle(0.0F, 0.0F, 2.0F * a3, a3 * 1.5F);
				}
			} else {
				rotateBodyAngle(a3, -a3, 0.0F, 0.0F);
				if (f_frame < 55) {
					rotateBodyAngle(0.0F, 0.0F, 2.0F * a3, a3 * 1.5F);
				}
			}
		} else if (state2 == 1) {
			// Walk frame within the cycle: in the first half the arms swing by (5 - f)/2 in
			// opposite directions, e.g. 2.5 at f = 0 and -3 at f = 11, and the second half mirrors
			// it; setWalkFrm gets the same frame.
			int f_frame = (stateFrame - 1) % walkPeriod;
			if (f_frame >= 0) {
				if (f_frame < walkPeriod / 2) {
					int swing = 5 - f_frame;
					rotateBodyAngle(0.5F, 0.5F, swing / 2.0F, -swing / 2.0F);
				} else {
					rotateBodyAngle(-0.5F, -0.5F, -(5 - (f_frame - walkPeriod / 2)) / 2.0F,
							(5 - (f_frame - walkPeriod / 2)) / 2.0F);
				}
			}
			anim.setWalkFrm(f_frame);
		} else if (state2 == 2) {
			// Before the hit the arm winds back by attackDuration, which is halved every frame:
			// step 0 starts at 80 and applies 80, 40, 20, 10; the third step lifts the leg
			// further.
			if (stateFrame < hitFrame) {
				if (stateFrame > 1) {
					rotateBodyAngle(-2.0F, -3.0F, -attackDuration, -attackDuration / 4.0F);
				} else {
					rotateBodyAngle(-8.0F, -5.0F, -attackDuration, -attackDuration / 2.0F);
				}
				attackDuration /= 2;
				if (comboCount == 2) {
					rotateLegAngle(-6, 3);
					moveLeg(2, 3);
					anim.legLeftY -= 6.0F;
				} else {
					rotateLegAngle(-3, 3);
					moveLeg(2, 2);
					anim.legLeftY -= 4.0F;
				}
			} else if (stateFrame == hitFrame) {
				if (comboCount == 2) {
					setBodyAngle(50, 40, 30, 50);
					setLegAngle(0, 12);
					anim.legLeftY = -anim.groundOffset - 5;
					moveLeg(-5, 0);
				} else if (comboCount == 0) {
					setBodyAngle(30, 20, 20, 30);
					setLegAngle(0, 12);
					anim.legLeftY = -anim.groundOffset - 5;
					moveLeg(-5, 0);
				} else if (comboCount == 1) {
					setBodyAngle(30, 20, 60, 30);
					setLegAngle(0, 12);
					anim.legLeftY = -anim.groundOffset - 5;
					moveLeg(-5, 0);
				}
			} else if (stateFrame > hitFrame + 1) {
				rotateBodyAngle(-5.0F, -5.0F, -5.0F, -10.0F);
				setLegAngle(0, 0);
			}
		} else if (state2 == 19) {
			// The stun sways on a 46-frame cycle, 24 frames one way then back.
			if (stateFrame % 46 < 24) {
				rotateBodyAngle(0.1F, 0.1F, -0.05F, -0.05F);
			} else {
				rotateBodyAngle(-0.1F, -0.1F, 0.05F, 0.05F);
			}
		} else if (state2 == 4) {
			// Skill poses follow the same pattern: a wind-up delta each frame before hitFrame, an
			// absolute pose on it, and a recovery delta after.
			if (stateFrame < hitFrame) {
				rotateBodyAngle(-8.0F, -4.0F, -70.0F, -20.0F);
				rotateLegAngle(-7, 1);
				moveLeg(1, 1);
			} else if (stateFrame == hitFrame) {
				setBodyAngle(50, 40, 20, 50);
				setLegAngle(0, 40);
				moveLeg(25, 5);
			} else {
				rotateBodyAngle(-12.0F, -10.0F, -5.0F, -7.0F);
			}
		} else if (state2 == 5 || state2 == 14) {
			if (stateFrame < hitFrame) {
				rotateBodyAngle(-6.0F, -3.0F, -50.0F, -30.0F);
				rotateLegAngle(-12, 0);
				moveLeg(5, 0);
				anim.legLeftY -= 7.0F;
			} else if (stateFrame == hitFrame) {
				setBodyAngle(60, 50, 20, 30);
				setLegAngle(0, 0);
				anim.legLeftY = -anim.groundOffset;
			} else {
				rotateBodyAngle(-6.0F, -4.0F, -5.0F, -7.0F);
				moveLeg(-3, 0);
			}
		} else if (state2 == 7) {
			if (stateFrame == hitFrame) {
				setBodyAngle(60, 40, 30, 50);
				setLegAngle(0, 30);
				moveLeg(30, 0);
			} else if (stateFrame < hitFrame) {
				rotateBodyAngle(-7.0F, -6.0F, -30.0F, -15.0F);
				rotateLegAngle(3, 7);
			} else if (stateFrame > animEndFrame - 4) {
				rotateBodyAngle(-5.0F, -5.0F, -5.0F, -10.0F);
				moveLeg(-5, 0);
			} else {
				rotateBodyAngle(-6.0F, -4.0F, -5.0F, -7.0F);
			}
		} else if (state2 == 8) {
			if (stateFrame == hitFrame) {
				setBodyAngle(40, 30, 10, 50);
				setLegAngle(0, 0);
				moveLeg(30, 0);
			} else if (stateFrame < hitFrame) {
				rotateBodyAngle(-7.0F, -6.0F, -40.0F, -20.0F);
				rotateLegAngle(-2, 8);
			} else {
				rotateBodyAngle(-5.0F, -5.0F, -5.0F, -10.0F);
				moveLeg(-5, 0);
			}
		} else if (state2 == 9 || state2 == 13 || state2 == 15) {
			if (stateFrame == animEndFrame - 5) {
				setBodyAngle(-30, -10, 40, 40);
			} else if (stateFrame < animEndFrame - 7) {
				rotateBodyAngle(3.0F, 2.0F, -15.0F, -15.0F);
			} else {
				rotateBodyAngle(2.0F, 1.0F, -5.0F, -5.0F);
			}
		} else if (state2 == 3) {
			rotateBodyAngle(1.0F, 1.0F, -2.0F, -2.0F);
		}
	}

	/**
	 * Flat heal clamped to maxHp; ignored while falling.
	 */
	public void addHP(float power) {
		if (state == 3) {
			return;
		}
		mHp += power;
		if (mHp >= maxHp) {
			mHp = maxHp;
		}
	}

	/**
	 * Heals an amount computed from maxHp and power with a 1000 divisor through getPercentFloat,
	 * never less than 1, clamped to maxHp; setLive passes 1000 on revive.
	 */
	public void addHP2(int power) {
		if (state == 3) {
			return;
		}
		float plusV = MMain.getPercentFloat(maxHp, power, 1000.0F);
		if (plusV < 1.0F) {
			plusV = 1.0F;
		}
		mHp += plusV;
		if (mHp >= maxHp) {
			mHp = maxHp;
		}
	}

	/**
	 * Like addHP2 with a 10000 divisor; below half hp the amount first gains relic 4's bonus, and
	 * nothing heals while a menu is open or the hero is falling.
	 */
	public void addHP3(float hp2) {
		if (state == 3) {
			return;
		}
		if (canvas.menu.state != -1) {
			return;
		}
		float power = mHp < maxHp / 2.0F ? hp2 + MMain.getPercentFloat(hp2, Data.relicVal[4], 100.0F) : hp2;
		float plusV = MMain.getPercentFloat(maxHp, power, 10000.0F);
		if (plusV < 1.0F) {
			plusV = 1.0F;
		}
		mHp += plusV;
		if (mHp >= maxHp) {
			mHp = maxHp;
		}
	}

	public void addRage(int rage2) {
		if (state == 3) {
			return;
		}
		// Goblin item 2 adds 2 rage per level to every gain; raid mode (5) triples the total.
		int power = Data.goblinItems[2] * 2 + rage2;
		// Below half hp relic 5 adds its share of rage2; e.g. goblin item 2 at 1 and rage2 3 give
		// 5 before that, or 15 in game state 5, then clamped to 0..rageMax.
		if (mHp < maxHp / 2.0F) {
			power += MMain.getPercent(rage2, (int) Data.relicVal[5], 100);
		}
		if (canvas.gameState == 5) {
			rage += power * 3;
		} else {
			rage += power;
		}
		if (rage >= rageMax) {
			rage = rageMax;
		} else if (rage < 0) {
			rage = 0;
		}
	}

	/**
	 * Adds getPercent(rageMax, power, 1000), at least 1, capped at rageMax.
	 */
	public void addRage2(int power) {
		if (state == 3) {
			return;
		}
		int plusV = MMain.getPercent(rageMax, power, 1000);
		if (plusV < 1) {
			plusV = 1;
		}
		rage += plusV;
		if (rage >= rageMax) {
			rage = rageMax;
		}
	}

	/**
	 * Toggles a stat boost: type 1 adds or removes a percentage of baseAttack on damage, type 5
	 * adds to critRate. Turning type 5 off restores baseCritRate outright, dropping any other crit
	 * bonus active at that time.
	 */
	public void addStat(byte type, int stat, boolean runsRune) {
		if (type == 1) {
			if (runsRune) {
				damage += MMain.getPercentFloat(baseAttack, stat, 100.0F);
			} else {
				damage -= MMain.getPercentFloat(baseAttack, stat, 100.0F);
			}
		} else if (type == 5) {
			if (runsRune) {
				critRate += stat;
			} else {
				critRate = baseCritRate;
			}
		}
	}

	/**
	 * Aims at the nearest monster and, for animation type 3, sets the leap step to a fourteenth of
	 * the distance, e.g. 560 px gives 40 per frame; returns true only in that case.
	 */
	public boolean chkJumpTarget(byte aniType) {
		mon = null;
		mon = canvas.searchMon(null, posX, posY);
		if (mon != null) {
			curAngle = MMain.getAngle(posX, posY, mon.posX, mon.posY);
			if (aniType == 3) {
				jumpDistance = Math.abs(MMain.getDistance2Dot(posX, mon.posX, posY, mon.posY) / 14.0F);
				return true;
			}
		}
		return false;
	}

	/**
	 * Aims at the nearest monster only if its state is below 7, not 5, and its invisTimer has run
	 * out: within 200 px horizontally it aims straight at it, farther away 100 px short on the
	 * near side. Returns 1 after starting the walk, -1 otherwise; mon stays set even when
	 * rejected.
	 */
	public byte chkTarget() {
		mon = null;
		mon = canvas.searchMon(null, posX, posY);
		if (mon != null) {
			if (mon.state < 7 && mon.state != 5 && mon.invisTimer <= 0) {
				if (Math.abs(mon.posX - posX) < 200.0F) {
					curAngle = MMain.getAngle(posX, posY, mon.posX, mon.posY);
				} else if (mon.posX > posX) {
					curAngle = MMain.getAngle(posX, posY, mon.posX - 100.0F, mon.posY);
				} else {
					curAngle = MMain.getAngle(posX, posY, mon.posX + 100.0F, mon.posY);
				}
				setState((byte) 1);
				return 1;
			}
		}
		return -1;
	}

	/**
	 * Re-aims at the nearest monster without changing state, used during the spin.
	 */
	public void chkTarget2() {
		mon = null;
		mon = canvas.searchMon(null, posX, posY);
		if (mon != null) {
			if (mon.posX > posX) {
				curAngle = MMain.getAngle(posX, posY, mon.posX - 100.0F, mon.posY);
			} else {
				curAngle = MMain.getAngle(posX, posY, mon.posX + 100.0F, mon.posY);
			}
		}
	}

	/**
	 * -1 builds a type-0 fairy but leaves it not live; other ids replace the fairy and set it
	 * live.
	 */
	public void createFairy(byte type) {
		if (type == -1) {
			fairy = new Fairy((byte) 0, this, canvas);
		} else {
			fairy = null;
			System.gc();
			fairy = new Fairy(type, this, canvas);
			fairy.setLive(true);
		}
	}

	/**
	 * Launches up to effectLevel missiles from free Lei slots, using the kind in
	 * Data.missileTable[effectId][0] to choose spread, bomb, mine or aimed shots. Every free slot
	 * visited counts toward effectLevel even when a targeted kind finds no monster and fires
	 * nothing, and with no free slots nothing fires.
	 */
	public void createHeroMsl(int effectId, int effectLevel, float effectPower, float effectAngle) {
		if (Lei == null) {
			return;
		}
		if (canvas.menu.state != -1) {
			return;
		}
		byte kind = Data.missileTable[effectId][0];
		int count = 0;
		for (int k = 0; k < 10; k++) {
			if (Lei[k] != null && !Lei[k].active) {
				if (kind == 1) {
					// Kind 1 fans out: the first missile flies at effectAngle, the second 20
					// degrees above, the third 20 below, e.g. 0, 20, -20.
					float angle = count == 1 ? effectAngle + 20.0F : count == 2 ? effectAngle - 20.0F : effectAngle;
					Lei[k].create(posX, posY + 30.0F, effectId, angle, effectPower);
				} else if (kind == 2) {
					mon = null;
					// Bombs thrown by the rival land on canvas.hero; other heroes need a monster
					// from searchMon and otherwise leave the slot unused.
					if (ai == 2) {
						Hero hero = canvas.hero;
						Lei[k].createBomb(posX, posY - 100.0F, (byte) effectId, hero.posX, hero.posY, effectPower);
					} else {
						mon = canvas.searchMon(null, posX, posY);
						if (mon != null) {
							Lei[k].createBomb(posX, posY - 100.0F, (byte) effectId, mon.posX, mon.posY, effectPower);
						}
					}
				} else if (kind == 10) {
					Lei[k].createMine(posX, posY, (byte) effectId, effectPower);
				} else if (kind == 4) {
					mon = null;
					if (ai == 2) {
						Hero hero = canvas.hero;
						Lei[k].createBomb(posX, posY - 100.0F, (byte) effectId, hero.posX, hero.posY, effectPower);
					} else {
						mon = canvas.searchMon(null, posX, posY);
						if (mon != null) {
							float mapangle = MMain.getAngle(posX, posY, mon.posX, mon.posY);
							// Kind 4 outside duels launches from 200 px below at 0.4 times
							// effectPower toward the nearest monster.
							Lei[k].create(posX, posY + 200.0F, effectId, mapangle, 4.0F * effectPower / 10.0F);
						}
					}
				} else if (kind == 11) {
					mon = null;
					mon = canvas.searchMon(null, posX, posY);
					// Kind 11 deals a third of its power on boss stages and in game state 4, and
					// flies at angle 0 when no monster is found.
					float power = !canvas.isBossStage && canvas.gameState != 4 ? effectPower : effectPower / 3.0F;
					if (mon != null) {
						float mapangle = MMain.getAngle(posX, posY, mon.posX, mon.posY);
						Lei[k].create(posX, 100.0F + posY, effectId, mapangle, power);
					} else {
						Lei[k].create(posX, 100.0F + posY, effectId, 0.0F, power);
					}
				} else if (kind == 3) {
					// Kind 3 always creates missile 8 and kind 5 missile 9, each at effectAngle
					// plus a random multiple of 7 degrees; kind 5 starts 600 px up and left.
					Lei[k].create(posX, posY, 8, effectAngle - 14.0F + MMain.getRandomInt(5) * 7, effectPower, 1.0F, 0.4F);
				} else if (kind == 5) {
					Lei[k].create(posX - 600.0F, posY - 600.0F, 9, effectAngle - 8.0F + MMain.getRandomInt(5) * 7,
							effectPower, 1.0F, 1.0F);
				}
				count++;
				if (count >= effectLevel) {
					return;
				}
			}
		}
	}

	/**
	 * Launches from the 6-slot Lei2 pool with damage powerStats2 halved, or divided by 5 on boss
	 * stages, plus rune 20's bonus at 6 per level out of 100. Kind 13 fans out, kind 14 adds one
	 * orbiting missile and returns, kind 15 spreads 120 degrees per missile.
	 */
	public void createHeroMsl2(int effIndex, int effLevel, float powerStats2, float angle) {
		if (Lei2 == null) {
			return;
		}
		byte kind = Data.missileTable[effIndex][0];
		float baseDmg = powerStats2 / (canvas.isBossStage ? 5.0F : 2.0F);
		float istDamage = Data.runeLevels[20] > 0
				? baseDmg + MMain.getPercentFloat(baseDmg, Data.runeLevels[20] * 6.0F, 100.0F)
				: baseDmg;
		int count = 0;
		for (int k = 0; k < 6; k++) {
			if (Lei2[k] != null && !Lei2[k].active) {
				if (kind == 13) {
					// Fan: the first at angle, then +30 and -30; missile 13 carries 1.5 times the
					// damage.
					float mslAngle = count == 1 ? angle + 30.0F : count == 2 ? angle - 30.0F : angle;
					float power = effIndex == 13 ? 1.5F * istDamage : istDamage;
					Lei2[k].create(posX, posY - 100.0F, effIndex, mslAngle, power);
					missileCount++;
				} else {
					if (kind == 14) {
						// orbiting missiles are spread evenly around the hero
						Lei2[k].createObject(11, 0.0F, istDamage);
						// With more than one on record, every active kind-14 missile is re-angled
						// in 60 degree steps in slot order, e.g. three get 0, 60 and 120.
						if (++MMain.TOT_OBJMSL > 1) {
							int cnt = 0;
							for (int j = 0; j < 6; j++) {
								if (Lei2[j].active && Lei2[j].kind == 14) {
									Lei2[j].angle = cnt * 60;
									cnt++;
								}
							}
						}
						return;
					}
					if (kind == 15) {
						mon = null;
						mon = canvas.searchMon(null, posX, posY);
						Lei2[k].create(posX, posY + 100.0F, effIndex, count * 120, istDamage);
					}
				}
				if (++count >= effLevel) {
					return;
				}
			}
		}
	}

	/**
	 * Replaces the pet in slot and places it 50 px left and 50 below; the own hero's slot 0 pet
	 * stays hidden while totPet shows none of that id.
	 */
	public void createPet(Animation2 img, byte petId, int slot) {
		if (pets == null) {
			return;
		}
		if (pets[slot] != null) {
			pets[slot].destroy();
			pets[slot] = null;
			System.gc();
		}
		pets[slot] = new Pet(canvas, this, img, petId, false, null);
		pets[slot].create((int) posX - 50, (int) posY + 50);
		if (slot == 0) {
			if (type == 0 && Data.totPet[petId] <= 0) {
				pets[slot].setLive(false);
			} else {
				pets[slot].setLive(true);
			}
		} else {
			pets[slot].setLive(true);
		}
	}

	/**
	 * The rider starts hidden; setLive(false) on the hero shows it at the hero's spot.
	 */
	public void createRider(Animation2 img, byte rid, boolean isSuper) {
		rider = null;
		System.gc();
		rider = new Pet(canvas, this, img, rid, isSuper, null);
		rider.create((int) posX - 50, (int) posY + 50);
		rider.setLive(false);
	}

	/**
	 * The first id assigned to each robot slot is kept, later calls only replace rb. Robot 1 sits
	 * 50 px left, robot 2 150 px left, robot 3 150 px right.
	 */
	public void createRobot(Engineering robot, Animation2 img, int id, String name) {
		rb = robot;
		if (robotSlot1 == -1) {
			robotSlot1 = id;
		}
		img.visible = true;
		img.secenterXY(posX - 50.0F, posY);
		rb.create(this, img, posX - 50.0F, posY, name);
	}

	public void createRobot2(Engineering robot, Animation2 img, int id) {
		rb2 = robot;
		if (robotSlot2 == -1) {
			robotSlot2 = id;
		}
		img.visible = true;
		img.secenterXY(posX - 150.0F, posY);
		rb2.create(this, img, posX - 150.0F, posY, null);
	}

	public void createRobot3(Engineering robot, Animation2 img, int id) {
		rb3 = robot;
		if (robotSlot3 == -1) {
			robotSlot3 = id;
		}
		img.visible = true;
		img.secenterXY(posX + 150.0F, posY);
		rb3.create(this, img, posX + 150.0F, posY, null);
	}

	/**
	 * Frees skills, pets, fairy and animation; anim is null afterwards, so Run, RunAI and the move
	 * methods must not be called again.
	 */
	public void destroy() {
		for (int k = 0; k < 15; k++) {
			if (skills[k] != null) {
				skills[k].destroy();
			}
		}
		if (pets != null) {
			for (int k = 0; k < pets.length; k++) {
				if (pets[k] != null) {
					pets[k].destroy();
				}
			}
			pets = null;
		}
		if (fairy != null) {
			fairy.destroy();
		}
		anim.destroy();
		anim = null;
	}

	public float getSkillPower(int skillIndex) {
		if (skills[skillIndex] == null) {
			return 0.0F;
		}
		// Skills 10 and 13 scale from baseSkillPower, the others from baseDamage. In mode 4 power
		// is divided by 500 rather than 100, a fifth of normal, and goblin item 15 is ignored.
		float basePower = skillIndex != 10 && skillIndex != 13 ? baseDamage : baseSkillPower;
		float val1;
		float val2;
		// E.g. baseDamage 200 with skill power 150 and goblin item 15 at 2 gives 200 * 170/100 =
		// 340, and 200 * 150/500 = 60 in game state 4.
		if (canvas.gameState == 4) {
			val1 = skills[skillIndex].power * 1.0F;
			val2 = 500.0F;
		} else {
			val1 = skills[skillIndex].power * 1.0F + Data.goblinItems[15] * 10.0F;
			val2 = 100.0F;
		}
		return basePower * (val1 / val2);
	}

	/**
	 * Fills and returns the shared skillHitRect from the skill's extraValue: skills 0 and 12 get a
	 * box extraValue wide in front of the hero and extraValue tall, others a box centred on the
	 * hero 2 * extraValue wide. Returns null for a missing skill.
	 */
	public Rect getSkillRect(int skillNum) {
		if (skills[skillNum] == null) {
			return null;
		}
		if (skillNum != 0 && skillNum != 12) {
			int skillExtraValue = skills[skillNum].extraValue;
			skillHitRect.left = (int) posX - skillExtraValue;
			skillHitRect.right = (int) posX + skillExtraValue;
			// Skill 2 reaches higher: extraValue 200 gives top y-300 and bottom y+133, against
			// y±100 for the others.
			if (skillNum == 2) {
				skillHitRect.top = (int) posY - skillExtraValue * 3 / 2;
				skillHitRect.bottom = (int) posY + skillExtraValue * 2 / 3;
			} else {
				skillHitRect.top = (int) posY - skillExtraValue / 2;
				skillHitRect.bottom = (int) posY + skillExtraValue / 2;
			}
		} else {
			int val = skills[skillNum].extraValue;
			skillHitRect.left = facingDir == 1 ? (int) posX - val : (int) posX;
			skillHitRect.right = skillHitRect.left + val;
			skillHitRect.top = (int) posY - val / 2;
			skillHitRect.bottom = (int) posY + val / 2;
		}
		return skillHitRect;
	}

	/**
	 * Starts or extends a combo from idle, walking, combo or spin. From the other states it resets
	 * the queue, queues step 0 and sets state 2 directly, so setState's state-2 setup and table
	 * frames are skipped and setAttack supplies the frames.
	 */
	public void initAttack() {
		if (state == 0 || state == 1 || state == 2 || state == 6) {
			if (state == 2) {
				// queue the next combo hit
				if (++attackCount > 2) {
					attackCount = 0;
				}
				for (int k = 0; k < 3; k++) {
					if (attackCount == k && comboQueue[k] == 0) {
						comboQueue[attackCount] = 1;
						return;
					}
				}
			} else {
				initAttackState();
				comboQueue[0] = 1;
				comboCount = 0;
				state = 2;
				setAttack();
			}
		}
	}

	/**
	 * Entry point for incoming damage. It does nothing in menus, during start or end timers, the
	 * rate popup, results or shop, or while falling. In states 7, 8, 9, 13 and 15 hits land only
	 * in the last 3 frames and skip the dodge roll.
	 */
	public void initHit(float power, boolean isSkill) {
		if (canvas.menu.state == -1 && canvas.startTimer <= 0 && canvas.endTimer <= 0 && !MCanvas.onRatePop
				&& !canvas.resultShown && !canvas.isShopOpen) {
			if (state == 3) {
				return;
			}
			if (state != 7 && state != 8 && state != 9 && state != 13 && state != 15) {
				if (canvas.invincibleTimer > 0) {
					return;
				}
				if (canvas.isTutorial && canvas.tutorialStep != 2) {
					return;
				}
				if (ai == 6) {
					return;
				}
				// Dodge: a roll of 1000 must fall under a thirtieth of the rate, e.g. dodge 900
				// gives 30; below a third of hp relic 7 raises it, and buff 3 adds 1000. A
				// successful roll only dodges when anim.attackStep is 0; otherwise the hit still
				// lands.
				int baseRate = dodge;
				if (mHp < maxHp / 3.0F) {
					baseRate += MMain.getPercent(baseRate, (int) Data.relicVal[7], 10000);
				}
				if (Data.bufOn[3]) {
					baseRate += 1000;
				}
				if (MMain.getRandomInt(1000) < baseRate / 30) {
					// dodged
					if (anim.attackStep == 0) {
						anim.attackStep = 1;
						MCanvas.sndPlayer.playSound(49, false);
						// A dodge by the own hero triggers runes 11, 14, 16 and 18 from
						// canvas.runes; type 1 uses canvas.runeSlots instead, each slot checked
						// for null.
						int value = canvas.runes[11].getVal();
						if (type == 0) {
							canvas.createSmogEff(posX, posY - 250.0F, 33, 4.0F, 1.0F, 0);
							if (value > 0) {
								canvas.runes[11].setRun(true);
								canvas.setRuneInfo(11);
								setRuneEff(11);
							}
							value = canvas.runes[14].getVal();
							if (value > 0) {
								addRage2(value);
								canvas.setRuneInfo(14);
								setRuneEff(14);
							}
							value = canvas.runes[16].getVal();
							if (value > 0) {
								addHP2(value);
								canvas.setRuneInfo(16);
								setRuneEff(16);
							}
							if (canvas.runes[18].getVal() > 0) {
								if (state == 0 || state == 1 || state == 2) {
									setState((byte) 4);
									canvas.setRuneInfo(18);
								}
							}
						} else if (type == 1) {
							if (canvas.runeSlots[11] != null && canvas.runeSlots[11].getVal() > 0) {
								canvas.runeSlots[11].setRun(true);
								canvas.setRuneInfo2(11, this);
							}
							if (canvas.runeSlots[14] != null) {
								value = canvas.runeSlots[14].getVal();
								if (value > 0) {
									addRage2(value);
									canvas.createHeroBuf(this, 3, 10, canvas.runeSlots[14].level * 0.5F + 1.5F);
									canvas.setRuneInfo2(14, this);
								}
							}
							if (canvas.runeSlots[16] != null) {
								value = canvas.runeSlots[16].getVal();
								if (value > 0) {
									addHP2(value);
									canvas.createHeroBuf(this, 2, 20, canvas.runeSlots[16].level * 0.5F + 1.5F);
									canvas.setRuneInfo2(16, this);
								}
							}
							if (canvas.runeSlots[18] != null && canvas.runeSlots[18].getVal() > 0) {
								if (state == 0 || state == 1 || state == 2) {
									setState((byte) 4);
									canvas.setRuneInfo2(18, this);
								}
							}
						}
						return;
					}
				}
			} else if (stateFrame < animEndFrame - 3) {
				return;
			}
			// Damage is 1000 * power / (defence + 1000), with evasion for skills and accuracy for
			// plain hits: power 300 against 500 gives 200, less 10 percent when auto-play is off.
			float hitPower = 1000.0F * power / ((isSkill ? evasion : accuracy) + 1000.0F);
			if (!MMain.ON_AUTO) {
				hitPower -= MMain.getPercentFloat(hitPower, 10.0F, 100.0F);
			}
			if (hitPower > 0.0F) {
				setHit(hitPower);
			}
		}
	}

	/**
	 * Stuns the hero for time1 plus stateFrame % 5 frames, e.g. 20 on frame 13 gives 23, unless
	 * falling, already stunned or in states 6, 7 or 8. With skill 9 active, rune 5 blocks a
	 * style-0 stun. State is set directly, so setState's setup is skipped and animEndFrame keeps
	 * its old value.
	 */
	public void initStern(int time1, byte style) {
		if (time1 <= 0) {
			return;
		}
		if (state != 7 && state != 6 && state != 8 && state != 19 && state != 3) {
			if (type == 0) {
				if (skills[9].active && style == 0 && canvas.runes[5].getVal() != 0) {
					anim.attackStep = 1;
					MCanvas.sndPlayer.playSound(49, false);
					canvas.setRuneInfo(5);
					setRuneEff(5);
					return;
				}
			} else if (type == 1 && skills[9].active && style == 0) {
				if (canvas.runeSlots[5] != null && canvas.runeSlots[5].getVal() != 0) {
					anim.attackStep = 1;
					MCanvas.sndPlayer.playSound(49, false);
					canvas.setRuneInfo2(5, this);
					return;
				}
			}
			state = 19;
			stunTimer = time1 + stateFrame % 5;
			sternType = style;
			stateFrame = 0;
			setBodyAngle(30, 20, 10, -20);
		}
	}

	/**
	 * Scrolling walk: the hero moves on screen until it would cross the screen middle, after which
	 * the camera scrolls by the step and the hero stays put; at map edges scrolling clamps and the
	 * hero walks on until 300 px from the screen edge. mapX tracks the world position.
	 */
	public void move(float angle, int speed2) {
		moveDxInt = moveDx = (int) MMain.gecenterXYbyAngle(angle, speed2, 0);
		// Vertical speed is three quarters of horizontal, e.g. speed 16 gives 12 before the angle
		// is applied.
		moveDyInt = moveDy = (int) MMain.gecenterXYbyAngle(angle, speed2 * 3 / 4, 1);
		int dx = moveDx;
		float camDx;
		if (dx >= 0) {
			if (canvas.scrollX + dx < canvas.mapWidth) {
				if (dx + posX <= MCanvas.midX) {
					posX += dx;
					anim.move(dx, 0.0F);
					camDx = 0.0F;
				} else {
					camDx = dx;
				}
				mapX += (float) moveDx;
			} else {
				canvas.scrollX = canvas.mapWidth;
				if (posX < MMain.scrW - 300) {
					posX += dx;
					anim.move(dx, 0.0F);
					mapX += (float) moveDx;
				}
				camDx = 0.0F;
			}
		} else {
			if (canvas.scrollX + dx > 0.0F) {
				if (MCanvas.midX <= dx + posX) {
					posX += dx;
					anim.move(dx, 0.0F);
					camDx = 0.0F;
				} else {
					camDx = dx;
				}
				mapX += (float) moveDx;
			} else {
				canvas.scrollX = 0.0F;
				if (300.0F < posX) {
					posX += dx;
					anim.move(dx, 0.0F);
					mapX += (float) moveDx;
				}
				camDx = 0.0F;
			}
		}
		int dy = moveDy;
		float camDy;
		// Downward the screen threshold is midY plus a quarter screen height, and at the bottom
		// map edge the hero stops 180 px above the screen bottom; mapY changes only by the camera
		// scroll amount.
		if (dy > 0) {
			if (canvas.scrollY2 + dy < canvas.mapHeight) {
				if (dy + posY <= MCanvas.midY + MMain.scrH / 4) {
					posY += dy;
					anim.move(0.0F, dy);
					camDy = 0.0F;
				} else {
					camDy = dy;
				}
				mapY += camDy;
			} else {
				canvas.scrollY2 = canvas.mapHeight;
				if (posY < MMain.scrH - 180) {
					posY += dy;
					anim.move(0.0F, dy);
					mapY += 0.0F;
				}
				camDy = 0.0F;
			}
		} else {
			if (canvas.scrollY2 + dy > 0.0F) {
				if (MCanvas.midY <= dy + posY) {
					posY += dy;
					anim.move(0.0F, dy);
					camDy = 0.0F;
				} else {
					camDy = dy;
				}
				mapY += camDy;
			} else {
				canvas.scrollY2 = 0.0F;
				if (300.0F < posY) {
					posY += dy;
					anim.move(0.0F, dy);
					mapY += 0.0F;
				}
				camDy = 0.0F;
			}
		}
		if (camDx != 0.0F || camDy != 0.0F) {
			canvas.moveCam((int) camDx, (int) camDy);
		}
		// The spin toggles facing every 2 frames; otherwise facing follows the sign of the
		// horizontal step.
		if (state == 6) {
			anim.facingFlag = (byte) (stateFrame / 2 % 2);
		} else if (moveDx >= 0) {
			setDir((byte) 0);
		} else {
			setDir((byte) 1);
		}
	}

	/**
	 * Room walk inside one screen with no scrolling: a step is dropped outside x 100..scrW and y
	 * 200..scrH-50, and stone 0 may replace it with its own allowed step.
	 */
	public void move2(float angle, int speed2) {
		moveDx = (int) MMain.gecenterXYbyAngle(angle, speed2, 0);
		moveDy = (int) MMain.gecenterXYbyAngle(angle, speed2 * 3 / 4, 1);
		float dx;
		float dy = 0.0F;
		if (100.0F < moveDx + posX && posX + moveDx < MMain.scrW) {
			dx = moveDx;
		} else {
			dx = 0.0F;
		}
		if (200.0F < moveDy + posY && posY + moveDy < MMain.scrH - 50) {
			// Pushing past the top edge within 80 px of the screen middle moves to the next stage
			// once the dungeon is clear, below dungeon stage 25 and outside game state 2.
			dy = moveDy;
		} else if (200.0F >= posY + moveDy) {
			// walking into the top middle of the screen enters the next floor once this one is clear
			if (MCanvas.midX - 80.0F < posX && posX < MCanvas.midX + 80.0F) {
				if (canvas.isDungeonClear && MMain.DUNGEON_STAGE < 25 && canvas.gameState != 2) {
					canvas.moveStage(canvas.stageIdx + 1, (byte) 4);
				}
			}
		}
		moveRect.left = (int) posX + moveDx - 20;
		moveRect.right = moveRect.left + 40;
		moveRect.top = (int) posY + moveDy - 20;
		moveRect.bottom = moveRect.top + 40;
		if (canvas.stones[0].chkRect(0, moveRect)) {
			dx = canvas.stones[0].getMoveXY(moveRect, moveDx, 0);
			dy = canvas.stones[0].getMoveXY(moveRect, 0, moveDy);
		}
		posX += dx;
		posY += dy;
		anim.move(dx, dy);
		if (state == 6) {
			anim.facingFlag = (byte) (stateFrame / 2 % 2);
		} else if (moveDx >= 0) {
			setDir((byte) 0);
		} else {
			setDir((byte) 1);
		}
	}

	/**
	 * Walk inside the 2800 by 1400 background kept 300 px from its edges; at an edge the step on
	 * that axis is dropped and the hero turns, with patrolDir 2 at the bottom and 3 at the top
	 * feeding setRandAngle.
	 */
	public void move3(float angle, int speed2) {
		float dx = MMain.gecenterXYbyAngle(angle, speed2, 0);
		float dy = MMain.gecenterXYbyAngle(angle, speed2 * 3 / 4, 1);
		if (dx >= 0.0F) {
			if (!(posX + dx < canvas.bgX + 2800 - 300.0F)) {
				setDir((byte) 1);
				setRandAngle();
				dx = 0.0F;
			}
		} else if (!(canvas.bgX + 300.0F < posX + dx)) {
			setDir((byte) 0);
			setRandAngle();
			dx = 0.0F;
		}
		if (dy >= 0.0F) {
			if (!(posY + dy < canvas.bgY + 1400 - 300.0F)) {
				patrolDir = 2;
				anim.stateFlag = 2;
				setRandAngle();
				dy = 0.0F;
			}
		} else if (!(canvas.bgY + 300.0F < posY + dy)) {
			patrolDir = 3;
			anim.stateFlag = 3;
			setRandAngle();
			dy = 0.0F;
		}
		posX += dx;
		posY += dy;
		anim.move(dx, dy);
		if (state == 6) {
			anim.facingFlag = (byte) (stateFrame / 2 % 2);
		} else if (dx != 0.0F) {
			if (dx > 0.0F) {
				setDir((byte) 0);
			} else {
				setDir((byte) 1);
			}
		}
	}

	public void move4(float moveX, float moveY) {
		posX += moveX;
		posY += moveY;
		anim.move(moveX, moveY);
	}

	/**
	 * Like move3 but bounded by the screen: 150 px from left, right and top, 100 from the bottom;
	 * the spin toggles facing every frame.
	 */
	public void move5(float angle, int speed2) {
		float dx = MMain.gecenterXYbyAngle(angle, speed2, 0);
		float dy = MMain.gecenterXYbyAngle(angle, speed2 * 3 / 4, 1);
		int scrX = MMain.scrW;
		int scrY = MMain.scrH;
		if (dx >= 0.0F) {
			if (!(posX + dx < scrX - 150)) {
				setDir((byte) 1);
				setRandAngle();
				dx = 0.0F;
			}
		} else if (!(150.0F < posX + dx)) {
			setDir((byte) 0);
			setRandAngle();
			dx = 0.0F;
		}
		if (dy >= 0.0F) {
			if (!(posY + dy < scrY - 100)) {
				patrolDir = 2;
				anim.stateFlag = 2;
				setRandAngle();
				dy = 0.0F;
			}
		} else if (!(150.0F < posY + dy)) {
			patrolDir = 3;
			anim.stateFlag = 3;
			setRandAngle();
			dy = 0.0F;
		}
		posX += dx;
		posY += dy;
		anim.move(dx, dy);
		if (state == 6) {
			anim.facingFlag = (byte) (stateFrame % 2);
		} else if (dx != 0.0F) {
			if (dx > 0.0F) {
				setDir((byte) 0);
			} else {
				setDir((byte) 1);
			}
		}
	}

	/**
	 * Mounted walk: moves the rider, not the hero, at the rider's speed with the scroll rules of
	 * move. At a map edge, once the rider is within 300 px of the screen edge, the player's hero
	 * calls canvas.moveByRider with 0 at the right edge, 1 left, 3 bottom and 2 top. rider must be
	 * set, and only the player's hero moves the camera.
	 */
	public void move6(float angle) {
		moveDx = (int) MMain.gecenterXYbyAngle(angle, rider.moveSpeed, 0);
		moveDy = (int) MMain.gecenterXYbyAngle(angle, rider.moveSpeed * 3 / 4, 1);
		float x = rider.posX;
		float y = rider.posY;
		int dx = moveDx;
		float camDx;
		if (dx >= 0) {
			facingDir = 0;
			rider.anim.dirH = 0;
			if (canvas.scrollX + dx < canvas.mapWidth) {
				if (x + dx <= MCanvas.midX) {
					rider.initWalk(dx, 0.0F);
					camDx = 0.0F;
				} else {
					camDx = dx;
				}
				mapX += (float) moveDx;
			} else {
				canvas.scrollX = canvas.mapWidth;
				if (x < MMain.scrW - 300) {
					mapX += (float) dx;
					rider.initWalk(dx, 0.0F);
				} else if (type == 0) {
					canvas.moveByRider(0, x, y);
				}
				camDx = 0.0F;
			}
		} else {
			facingDir = 1;
			rider.anim.dirH = 1;
			if (canvas.scrollX + dx > 0.0F) {
				if (MCanvas.midX <= x + dx) {
					rider.initWalk(dx, 0.0F);
					camDx = 0.0F;
				} else {
					camDx = dx;
				}
				mapX += (float) moveDx;
			} else {
				canvas.scrollX = 0.0F;
				if (300.0F < x) {
					rider.initWalk(dx, 0.0F);
					mapX += (float) moveDx;
				} else if (type == 0) {
					canvas.moveByRider(1, x, y);
				}
				camDx = 0.0F;
			}
		}
		int dy = moveDy;
		float camDy;
		if (dy > 0) {
			if (canvas.scrollY2 + dy < canvas.mapHeight) {
				if (y + dy <= MCanvas.midY + MMain.scrH / 4) {
					rider.initWalk(0.0F, dy);
					camDy = 0.0F;
				} else {
					camDy = dy;
				}
				mapY += camDy;
			} else {
				canvas.scrollY2 = canvas.mapHeight;
				if (y < MMain.scrH - 300) {
					rider.initWalk(0.0F, dy);
					mapY += 0.0F;
				} else if (type == 0) {
					canvas.moveByRider(3, rider.posX, rider.posY);
				}
				camDy = 0.0F;
			}
		} else {
			if (canvas.scrollY2 + dy > 0.0F) {
				if (MCanvas.midY <= y + dy) {
					rider.initWalk(0.0F, dy);
					camDy = 0.0F;
				} else {
					camDy = dy;
				}
				mapY += camDy;
			} else {
				canvas.scrollY2 = 0.0F;
				if (300.0F < y) {
					rider.initWalk(0.0F, dy);
					mapY += 0.0F;
				} else if (type == 0) {
					canvas.moveByRider(2, rider.posX, rider.posY);
				}
				camDy = 0.0F;
			}
		}
		if (type == 0 && (camDx != 0.0F || camDy != 0.0F)) {
			canvas.moveCam((int) camDx, (int) camDy);
		}
	}

	/**
	 * Adds to the attack speed level, clamped to 0..3; raising it plays the speed sound.
	 */
	public void resetAtkSpeed(int value) {
		attackSpeedLevel += value;
		if (attackSpeedLevel > 3) {
			attackSpeedLevel = 3;
		} else if (attackSpeedLevel < 0) {
			attackSpeedLevel = 0;
		}
		if (value > 0) {
			MCanvas.sndPlayer.playSound(55, false);
		}
	}

	/**
	 * true multiplies maxHp tenfold and fills hp and display, e.g. 800 becomes 8000; false
	 * rebuilds maxHp from passive and equipment hp plus set bonus 6 and fills it.
	 */
	public void resetHP(boolean canResetHp) {
		if (canResetHp) {
			float hp = maxHp * 10.0F;
			maxHp = hp;
			mHp = hp;
			_displayHp = hp;
		} else {
			baseHp = MCanvas.getHeroPassiveStat((byte) 0);
			equipHp = MCanvas.getEquipStat((byte) 0);
			maxHp = baseHp + equipHp;
			maxHp = maxHp + MMain.getPercentFloat(maxHp, canvas.equipSet.bonusValues[6], 100.0F);
			mHp = maxHp;
			_displayHp = maxHp;
		}
	}

	/**
	 * Switches between 20 and 14, but leaves speed alone for specialType 8 and for winged heroes,
	 * whose speed setWing fixed.
	 */
	public void resetSpeed(boolean b) {
		if (specialType == 8) {
			return;
		}
		if (wingId != -1) {
			return;
		}
		if (b) {
			speed = 20;
		} else {
			speed = 14;
		}
	}

	public void secenterXY(float x, float y) {
		posX = x;
		posY = y;
		anim.secenterXY(x, y);
	}

	/**
	 * Also moves pets (slot 0 down-left, slot 1 up-right, by 50) and the fairy 200 px above.
	 */
	public void secenterXY2(float x, float y) {
		posX = x;
		posY = y;
		anim.secenterXY(x, y);
		if (pets != null) {
			if (pets[0] != null) {
				pets[0].create(x - 50.0F, y + 50.0F);
			}
			if (pets[1] != null) {
				pets[1].create(x + 50.0F, y - 50.0F);
			}
		}
		if (fairy != null) {
			fairy.secenterXY(x, y - 200.0F);
		}
	}

	/**
	 * Stats for non-player heroes. A type-1 rival copies the player's hp and attack, scaled by the
	 * level gap unless chapterType is 0, then adjusts by class; other heroes build hp from passive
	 * stats plus a random share of the player's equipment hp, and attack from equipBytes[0].
	 */
	public void setAiStat() {
		if (equipBytes[0] < Data.weaponClass.length) {
			class1 = Data.weaponClass[equipBytes[0]];
		}
		if (type == 1) {
			// rival stats are derived from the player's hero
			int levelGap = level - canvas.hero.level;
			pvpMode = levelGap < 0 ? (byte) 1 : (byte) 0;
			if (canvas.chapterType == 0) {
				mHp = maxHp = canvas.hero.maxHp;
				damage = baseAttack = canvas.hero.baseAttack;
			} else {
				// Outside chapter type 0 hp moves 2 and attack 1 percent per level of gap; a gap
				// of 5 passes 10 and 5 to getPercentFloat.
				float hp = canvas.hero.maxHp;
				mHp = maxHp = hp + MMain.getPercentFloat(hp, 2.0F * levelGap, 100.0F);
				float atk = canvas.hero.baseAttack;
				damage = baseAttack = atk + MMain.getPercentFloat(atk, levelGap * 1.0F, 100.0F);
			}
			// Class 1 rivals lose 20 percent of attack.
			if (class1 == 1) {
				float atk = baseAttack;
				damage = baseAttack = atk - MMain.getPercentFloat(atk, 20.0F, 100.0F);
			} else if (class1 == 2) {
				// This adds 20% of baseAttack to the class-2 rival.
				damage = baseAttack += MMain.getPercentFloat(baseAttack, 20.0F, 100.0F);
			}
			Hero hero = canvas.hero;
			accuracy = baseAccuracy = hero.baseAccuracy;
			evasion = baseEvasion = hero.baseEvasion;
			dodge = baseDodge = hero.baseDodge;
			critRate = baseCritRate = hero.baseCritRate;
			baseMoveSpeed = hero.baseMoveSpeed;
			rageMax = MCanvas.getHeroPassiveStat((byte) 3);
		} else {
			baseHp = MCanvas.getHeroPassiveStat((byte) 0);
			// The roll sets the share of the player's equipment hp at 90 plus 5 per step.
			equipHp = MMain.getPercentFloat(canvas.hero.equipHp, MMain.getRandomInt(5) * 5.0F + 90.0F, 100.0F);
			mHp = maxHp = baseHp + equipHp;
			float weapon = MCanvas.getEquipData((byte) 0, equipBytes[0], (byte) 1, 1, false, true);
			baseDamage = weapon;
			class1 = Data.weaponClass[equipBytes[0]];
			if (class1 == 1) {
				baseDamage = weapon - MMain.getPercentFloat(weapon, 20.0F, 100.0F);
			} else if (class1 == 2) {
				baseDamage = weapon + MMain.getPercentFloat(weapon, 20.0F, 100.0F);
			}
			baseSkillPower = MCanvas.getHeroPassiveStat((byte) 1);
			damage = baseAttack = baseSkillPower + baseDamage;
			baseDefense = MCanvas.getHeroPassiveStat((byte) 2);
			baseCrit = MCanvas.getEquipStat((byte) 2, equipBytes);
			baseCritBonus = MCanvas.getEquipStat((byte) 6, equipBytes);
			accuracy = baseAccuracy = baseCrit + baseDefense;
			evasion = baseEvasion = baseDefense + baseCritBonus;
			rageMax = MCanvas.getHeroPassiveStat((byte) 3);
			dodge = baseDodge = MCanvas.getHeroPassiveStat((byte) 4) + MCanvas.getEquipStat((byte) 3, equipBytes);
			critRate = baseCritRate = MCanvas.getHeroPassiveStat((byte) 5) + MCanvas.getEquipStat((byte) 4, equipBytes);
			baseMoveSpeed = MCanvas.getEquipData((byte) 0, equipBytes[0], (byte) 5, 1, false, true);
		}
	}

	/**
	 * Clears and rerolls cosmetic buff flags: the rival always gets flag 0 and on a roll under 2
	 * also flag 1; survival heroes get flag 0 under 2 or flag 1 at 2.
	 */
	public void setBuf() {
		for (int k = 0; k < buffFlags.length; k++) {
			buffFlags[k] = false;
		}
		int n = MMain.getRandomInt(5);
		if (ai == 2) {
			buffFlags[0] = true;
			if (n < 2) {
				buffFlags[1] = true;
			}
		} else if (ai == 3) {
			if (n < 2) {
				buffFlags[0] = true;
			} else if (n < 3) {
				buffFlags[1] = true;
			}
		}
	}

	public void setDir(byte dir) {
		anim.facingFlag = facingDir = dir;
	}

	/**
	 * Alive heroes show pets and fairy for ids below 100, pets only below 200, neither above; dead
	 * heroes show neither.
	 */
	public void setEtc(int id) {
		boolean live = false;
		boolean live2 = true;
		if (alive) {
			if (id < 100) {
				live = true;
			} else if (id < 200) {
				live2 = false;
				live = true;
			} else {
				live2 = false;
			}
		} else {
			live2 = false;
		}
		setLiveEtc(live, live2);
	}

	/**
	 * Applies a fairy skill: 3 raises crit by skillLevel, 4 raises attack speed by 2, 5 raises
	 * dodge, 8 cuts a stun longer than 2 down to 2, 10 sets every skill's cooldown to 5; 6 and
	 * other values do nothing.
	 */
	public void setFairySkillEff(int skillUsed, int skillLevel) {
		if (skillUsed == 3) {
			addStat((byte) 5, skillLevel, true);
			canvas.createHeroBuf(this, 7, 20, 1.5F);
			canvas.createPowerEff(8, 300, this, 1.0F);
			playSound(39);
		} else if (skillUsed == 4) {
			resetAtkSpeed(2);
			canvas.createHeroBuf(this, 6, 20, 1.5F);
			canvas.createPowerEff(10, 150, this, 1.0F);
			playSound(39);
		} else if (skillUsed == 5) {
			swapStat((byte) 4, skillLevel, true);
			canvas.createPowerEff(9, 300, this, 1.2F);
			playSound(39);
		} else if (skillUsed != 6) {
			if (skillUsed == 8) {
				if (stunTimer > 2) {
					stunTimer = 2;
					MCanvas.blinkEffCnt4 = 1;
					playSound(39);
				}
			} else if (skillUsed == 10) {
				for (int k = 0; k < 15; k++) {
					skills[k].cooldownLeft = 5;
				}
				MCanvas.blinkEffCnt4 = 1;
				playSound(39);
			}
		}
	}

	/**
	 * Effects 0 and 4 stun for 20 frames; 1 to 4 poison, each passing its own tint to setPoison.
	 */
	public void setHitEff(byte effect) {
		if (effect == 0) {
			initStern(20, (byte) 0);
		} else if (effect == 1) {
			setPoison(true, -3801855);
		} else if (effect == 2) {
			setPoison(true, -2532354);
		} else if (effect == 4) {
			initStern(20, (byte) 0);
			setPoison(true, -11842741);
		} else if (effect == 3) {
			setPoison(true, -5175039);
		}
	}

	/**
	 * Revives or removes the hero. Reviving heals through addHP2(1000); below stage 100 pets and
	 * fairy return and a shown rider is hidden with the hero moved to its spot, below 200 only
	 * pets return. Dying hides companions and, below stage 100, shows the rider where the hero
	 * stood.
	 */
	public void setLive(boolean live) {
		alive = live;
		anim.setLive(live);
		if (live) {
			addHP2(1000);
			if (canvas.stageIdx < 100) {
				setLiveEtc(true, true);
				if (rider != null) {
					rider.setLive(false);
					secenterXY(rider.posX, rider.posY);
				}
			} else if (canvas.stageIdx < 200) {
				setLiveEtc(true, false);
			}
		} else {
			setLiveEtc(false, false);
			if (canvas.stageIdx < 100) {
				if (rider != null) {
					rider.setLive(true);
					rider.secenterXY(posX, posY);
				}
			}
		}
	}

	public void setLiveEtc(boolean live, boolean live2) {
		if (pets != null) {
			for (int k = 0; k < 2; k++) {
				if (pets[k] != null) {
					boolean live3;
					// The own hero's slot 0 pet stays hidden while totPet[PET_NO] is 0 or less;
					// shown pets are placed 50 px left and below, and the fairy 200 px above.
					if (live && type == 0 && k == 0 && Data.totPet[MMain.PET_NO] <= 0) {
						live3 = false;
					} else {
						live3 = live;
					}
					pets[k].setLive(live3);
					if (live3) {
						pets[k].create((int) posX - 50, (int) posY + 50);
					}
				}
			}
		}
		if (fairy != null) {
			fairy.setLive(live2);
			if (live2) {
				fairy.secenterXY((int) posX, (int) posY - 200);
			}
		}
	}

	/**
	 * Kills the hero and sets ai 4 with an offline time of a roll times 60 plus 30. Half the time
	 * idxE advances, but never onto a multiple of 4: from 3 it goes to 4 and back to 3.
	 */
	public void setOffline(boolean getNewE) {
		setLive(false);
		offlineTimer = MMain.getRandomInt(10) * 60 + 30;
		ai = 4;
		if (getNewE && MMain.getRandomInt(2) == 0) {
			idxE++;
			if (idxE % 4 == 0) {
				idxE--;
			}
		}
	}

	/**
	 * Starts poison only if none is running and the hero is not in states 3, 7 or 8. With skill 9
	 * active, rune 10 (always for non-player heroes) blocks it with a heal buff. Rune 13's value
	 * becomes poisonDamage, which shortens the poison through the end test in Run and RunAI.
	 * Clearing resets the tint.
	 */
	public void setPoison(boolean poison, int color) {
		if (poison) {
			if (poisonTimer <= 0) {
				if (state != 7 && state != 8 && state != 3) {
					if (skills[9].active && (canvas.runes[10].getVal() != 0 || type > 0)) {
						if (canvas.createHeroBuf(this, 2, 30, 2.0F)) {
							MCanvas.sndPlayer.playSound(4, false);
							if (type == 0) {
								canvas.setRuneInfo(10);
							} else {
								canvas.setRuneInfo2(10, this);
							}
						}
						return;
					}
					poisonDamage = canvas.runes[13].getVal();
					if (poisonDamage > 0.0F) {
						canvas.setRuneInfo(13);
					}
					poisonTimer = 1;
					anim.setFilter(color);
					return;
				}
			}
			return;
		}
		poisonTimer = 0;
		anim.setFilter(-1);
	}

	public void setRiderBody() {
		byte riderNo = MMain.RIDER_NO;
		if (riderNo == -1) {
			return;
		}
		riderBody = anim.getRiderBody(riderNo);
	}

	/**
	 * Visuals and buffs for a triggered rune, scaled by its level: e.g. runes 12 and 14 give a
	 * rage buff of 1 + 0.5 * level, 2.0 at level 2.
	 */
	public void setRuneEff(int runeNo) {
		byte runeLv = Data.runeLevels[runeNo];
		int n = MMain.getRandomInt(5);
		if (runeNo == 0) {
			float lv = runeLv;
			canvas.createPowerEff(posX, posY - anim.bodyHeight / 2, 2, 10, 1.0F * lv + 3.0F, -0.3F - 0.1F * lv);
			canvas.createBeamEff(posX, posY, 1, 700, n * 22, lv * 0.5F + 2.0F, runeLv * 2 + 5);
		} else if (runeNo == 3) {
			canvas.createFloorEff(posX, posY, 11, 2.0F);
			canvas.createSmogEff(posX, posY - 150.0F, 1, 500, 3);
		} else if (runeNo == 12 || runeNo == 14) {
			float lv = runeLv;
			float half = 0.5F * lv;
			canvas.createHeroBuf(this, 3, 20, 1.0F + half);
			canvas.createPowerEff(posX, posY - anim.bodyHeight / 2, 7, 10, lv * 2.0F + 8.0F, -0.2F);
			canvas.createBeamEff(posX, posY, 2, 700, n * 22, half + 3.0F, runeLv * 2 + 5);
			playSound(7);
		} else if (runeNo == 8 || runeNo == 11) {
			float half = runeLv * 0.5F;
			canvas.createHeroBuf(this, 7, 20, 1.5F + half);
			int runeData = MMain.getRuneData((byte) runeNo, (byte) 4, runeLv);
			canvas.createPowerEff(8, runeData * 30, this, half + 1.0F);
			playSound(39);
		} else if (runeNo == 15) {
			float half = runeLv * 0.5F;
			canvas.createHeroBuf(this, 6, 20, 1.5F + half);
			int runeData = MMain.getRuneData((byte) runeNo, (byte) 2, runeLv);
			canvas.createPowerEff(10, runeData, this, half + 1.0F);
		} else if (runeNo == 5) {
			canvas.createPowerEff(9, 100, this, runeLv * 0.5F + 1.2F);
			playSound(39);
		} else if (runeNo == 6 || runeNo == 16) {
			canvas.createHeroBuf(this, 2, 20, runeLv * 0.5F + 1.5F);
			canvas.createBeamEff(posX, posY, 10, 600, n * 15, 1.5F, 7);
			if (runeNo == 16) {
				playSound(7);
			}
		} else if (runeNo == 9) {
			MCanvas.blinkEffCnt4 = 1;
			playSound(39);
		}
	}

	/**
	 * Rebuilds the player's stats from passive, equipment, costume, pet, relic and set bonuses;
	 * resetHp also fills hp. It ends by storing the battle stat in battleStat and
	 * MMain.BATTLE_STAT.
	 */
	public void setStat(boolean resetHp) {
		baseHp = MCanvas.getHeroPassiveStat((byte) 0);
		equipHp = MCanvas.getEquipStat((byte) 0);
		float hp = baseHp + equipHp;
		maxHp = hp;
		if (Data.petBonus[17] > 0) {
			maxHp = hp + MMain.getPercentFloat(hp, Data.petBonus[17] * 5, 100.0F);
		}
		maxHp = maxHp + MMain.getPercentFloat(maxHp, canvas.equipSet.bonusValues[6], 100.0F);
		if (resetHp) {
			mHp = maxHp;
			_displayHp = maxHp;
		}
		float weapon = MCanvas.getEquipData((byte) 0, Data.equipNo[0], (byte) 1, Data.equipLv[Data.equipNo[0]],
				false, true);
		baseDamage = weapon;
		class1 = Data.weaponClass[Data.equipNo[0]];
		// Class 1 weapons deal 20 percent less and class 2 20 percent more base damage, before the
		// costume bonus.
		if (class1 == 1) {
			baseDamage = weapon - MMain.getPercentFloat(weapon, 20.0F, 100.0F);
		} else if (class1 == 2) {
			baseDamage = weapon + MMain.getPercentFloat(weapon, 20.0F, 100.0F);
		}
		if (Data.costumeStat[5] > 0) {
			baseDamage = baseDamage + MMain.getPercentFloat(baseDamage, Data.costumeStat[5] * 1.0F, 100.0F);
		}
		baseSkillPower = MCanvas.getHeroPassiveStat((byte) 1);
		float atk = baseSkillPower + baseDamage;
		baseAttack = atk;
		damage = baseAttack = atk + MMain.getPercentFloat(atk, canvas.equipSet.bonusValues[7], 100.0F);
		bonusStat = Data.relicVal[2];
		baseDefense = MCanvas.getHeroPassiveStat((byte) 2);
		baseCrit = MCanvas.getEquipStat((byte) 2);
		baseCritBonus = MCanvas.getEquipStat((byte) 6);
		// Accuracy is defence plus baseCrit plus set bonus 0, evasion defence plus baseCritBonus
		// plus set bonus 4, each then raised by costume stats 3 and 4.
		int acc = baseDefense + baseCrit + canvas.equipSet.bonusValues[0];
		baseAccuracy = acc;
		accuracy = acc;
		if (Data.costumeStat[3] > 0) {
			accuracy = baseAccuracy = (int) (acc + MMain.getPercentFloat(acc, Data.costumeStat[3], 100.0F));
		}
		int eva = baseDefense + baseCritBonus + canvas.equipSet.bonusValues[4];
		baseEvasion = eva;
		evasion = eva;
		if (Data.costumeStat[4] > 0) {
			evasion = baseEvasion = (int) (eva + MMain.getPercentFloat(eva, Data.costumeStat[4], 100.0F));
		}
		int passiveRage = MCanvas.getHeroPassiveStat((byte) 3);
		rageMax = passiveRage;
		rageMax = passiveRage + MMain.getPercent(passiveRage, canvas.equipSet.bonusValues[5], 100);
		dodge = baseDodge = MCanvas.getHeroPassiveStat((byte) 4) + MCanvas.getEquipStat((byte) 3)
				+ canvas.equipSet.bonusValues[1];
		critRate = baseCritRate = MCanvas.getHeroPassiveStat((byte) 5) + MCanvas.getEquipStat((byte) 4)
				+ canvas.equipSet.bonusValues[2];
		baseMoveSpeed = MCanvas.getEquipData((byte) 0, Data.equipNo[0], (byte) 5, Data.equipLv[Data.equipNo[0]],
				false, true) + canvas.equipSet.bonusValues[3];
		float hpNow = maxHp;
		// Battle stat weighs hp by 18 and attack by 21, adds shares of accuracy, dodge and crit,
		// and 100 per rage point above 80.
		MMain.BATTLE_STAT = battleStat = 18.0F * hpNow + baseAttack * 21.0F
				+ MMain.getPercentFloat(hpNow, baseAccuracy, 300.0F) + MMain.getPercentFloat(maxHp, baseDodge, 100.0F)
				+ MMain.getPercentFloat(baseAttack, baseCritRate, 50.0F) + (rageMax - 80) * 100;
	}

	/**
	 * Central state switch. Non-player heroes cannot leave the spin except to idle, and
	 * re-entering the current state does nothing, so stateFrame is not reset. Skill states compute
	 * power, box, hit count and level first.
	 */
	public void setState(byte nextState) {
		if (type != 0 && state == 6 && nextState != 0) {
			return;
		}
		if (state == nextState) {
			return;
		}
		if (4 <= nextState && nextState <= 18) {
			int skillNum = nextState - 4;
			skillPower = getSkillPower(skillNum);
			if (type != 0 && canvas.isBossStage) {
				skillPower *= 0.5F;
			}
			skillHitCount = skills[skillNum].powerA;
			skillRect = getSkillRect(skillNum);
			if (type == 0) {
				skillLevel = skills[skillNum].level;
			} else {
				// Non-player heroes get skill level level/30 with anything above 8 raised to 9:
				// level 240 gives 8, level 270 and above 9.
				skillLevel = level / 30;
				if (skillLevel > 8) {
					skillLevel = 9;
				}
			}

			// States 10, 12, 16 and 17 (skills 6, 8, 12, 13), 11 and 18 act at once and return, so
			// the state never changes: they apply buffs or effects, fire missile 7, or summon in
			// game state 1.
			if (nextState == 10 || nextState == 12 || nextState == 16 || nextState == 17) {
				if (nextState == 10 || nextState == 16) {
					canvas.createBeamEff(posX, posY, 0, 1200, 360, 1.5F, 7);
					canvas.createHeroBuf(this, 0, 40, 1.5F);
					playSound(39);
				} else if (nextState == 12) {
					canvas.createBeamEff(posX, posY, 0, 1200, 360, 1.5F, 7);
				} else if (nextState == 17) {
					canvas.createHeroBuf(this, 3, skills[skillNum].duration, 2.0F);
				}
				return;
			} else if (nextState == 11) {
				if (canvas.gameState != 4 && canvas.gameState != 7) {
					if (anim.facingFlag == 0) {
						curAngle = 0.0F;
					} else {
						curAngle = 180.0F;
					}
					createHeroMsl(7, 1, getSkillPower(7), curAngle);
				} else {
					if (anim.facingFlag == 0) {
						curAngle = 0.0F;
					} else {
						curAngle = 180.0F;
					}
					createHeroMsl(7, 1, getSkillPower(7), curAngle);
				}
				canvas.createPowerEff(posX, posY, 3, 15, 1.0F, 0.5F);
				MCanvas.blinkEffCnt4 = 1;
				return;
			} else if (nextState == 18) {
				if (canvas.gameState == 1) {
					canvas.summonHero(true);
				} else {
					canvas.messageBox.setPopInfo(R.string.pinfo13);
				}
				playSound(39);
				return;
			}
			missileCount = 0;
		}

		// Committing the state resets the frame and the animation reference, so RunAni's deltas
		// start from a known pose.
		state = nextState;
		stateFrame = 0;
		anim.frameType = nextState;
		anim.animTick = 0;
		anim.resetRef();
		anim.setWalkFrm(-1);

		// The idle pose depends on stage 0 or an active rider, which stands instead.
		if (state == 0) {
			stateTimer = 0;
			if (rider != null && rider.active) {
				rider.initStand();
			} else if (canvas.stageIdx == 0) {
				setBodyAngle(5, 5, 0, -5);
			} else {
				setBodyAngle(15, 10, -15, -25);
			}
		} else if (state == 1) {
			// Walking clears any stun and angleOffset; non-player heroes roll a turnSpeed so their
			// walk curves.
			setBodyAngle(10, 4, 10, -10);
			anim.legLeftX = 5.0F;
			anim.legRightX = -35.0F;
			stunTimer = 0;
			angleOffset = 0;
			if (type != 0) {
				turnSpeed = MMain.getRandomInt(7) - 3;
			} else {
				missileCount = 0;
			}
		} else if (state == 2) {
			attackDuration = 110;
		} else if (4 <= state && state <= 18) {
			int skillNum = state - 4;
			skillPower = getSkillPower(skillNum);
			skillHitCount = skills[skillNum].powerA;
			skillRect = getSkillRect(skillNum);
			if (type == 0) {
				skillLevel = skills[skillNum].level;
			} else {
				skillLevel = level / 30;
				if (skillLevel > 8) {
					skillLevel = 9;
				}
			}
		}

		// End and hit frames come from per-state tables; state -1 keeps the old values.
		if (-1 < state && state < Data.stateEndFrames.length) {
			animEndFrame = Data.stateEndFrames[state];
			hitFrame = Data.stateHitFrames[state];
		}
		if (state == 8 || state == 7) {
			if (type < 2) {
				canvas.setSkillEff(true);
				canvas.setDark(true, 30);
			}
			if (state == 8) {
				canvas.createPowerEff(posX, posY, 2, 15, 7.0F, -0.4F);
			} else {
				canvas.createPowerEff(posX, posY, 3, 15, 1.0F, 0.5F);
			}
		} else if (state == 5) {
			if (type < 2) {
				canvas.setDark(true, 10);
			}
		} else if (state == 13) {
			// States 9, 13 and 15 store the buff type and power effect that Run2 applies at
			// animEndFrame - 5; state 15 also heals through rune 6 at ten times its value.
			effectType = 5;
			powerType = 0;
			powerDuration = 15;
			powerScale = 1.0F;
			powerFade = 0.8F;
			if (type < 2) {
				canvas.setDark(true, 20);
			}
		} else if (state == 9) {
			effectType = 6;
			powerType = 1;
			powerDuration = 15;
			powerScale = 1.0F;
			powerFade = 0.8F;
			if (type < 2) {
				canvas.setDark(true, 20);
			}
		} else if (state == 15) {
			effectType = 7;
			powerType = 4;
			powerDuration = 15;
			powerScale = 1.0F;
			powerFade = 0.8F;
			if (type == 0) {
				int hp = canvas.runes[6].getVal();
				if (hp > 0) {
					addHP2(hp * 10);
					canvas.setRuneInfo(6);
					setRuneEff(6);
				}
				canvas.setDark(true, 20);
			} else if (type == 1) {
				if (canvas.runeSlots[6] != null) {
					int hp = canvas.runeSlots[6].getVal();
					if (hp > 0) {
						addHP2(hp * 10);
						canvas.setRuneInfo2(6, this);
					}
				}
			}
		} else if (state == 6) {
			// The spin lasts skill 2's duration instead of the table value.
			animEndFrame = skills[state - 4].duration;
			if (type < 2) {
				MCanvas.blinkEffCnt4 = 1;
			}
		}
	}

	/**
	 * Speed is 22 minus twice the wing id, e.g. 18 for wing 2; removing the wing restores 14.
	 */
	public void setWing(int id) {
		wingId = (byte) id;
		if (id == -1) {
			anim.sprWing = null;
			speed = 14;
		} else {
			anim.loadWing(id);
			speed = 8 - id * 2 + 14;
		}
	}

	/**
	 * Sets boosted stats from their base values: type 2 accuracy and evasion, 4 dodge, 5 crit;
	 * type 1 adds to damage. Turning off restores the base value.
	 */
	public void swapStat(byte type, int stat, boolean runRune) {
		if (type == 2) {
			if (runRune) {
				accuracy = baseAccuracy + stat;
				evasion = baseEvasion + stat;
			} else {
				accuracy = baseAccuracy;
				evasion = baseEvasion;
			}
		} else if (type == 4) {
			if (runRune) {
				dodge = baseDodge + stat;
			} else {
				dodge = baseDodge;
			}
		} else if (type == 1) {
			if (runRune) {
				damage += MMain.getPercentFloat(baseAttack, stat, 100.0F);
			} else {
				damage = baseAttack;
			}
		} else if (type == 5) {
			if (runRune) {
				critRate += stat;
			} else {
				critRate = baseCritRate;
			}
		}
	}

	/**
	 * Same as the other createPet, passing name on to the Pet.
	 */
	public void createPet(Animation2 img, byte petId, int slot, String name) {
		if (pets == null) {
			return;
		}
		if (pets[slot] != null) {
			pets[slot].destroy();
			pets[slot] = null;
			System.gc();
		}
		pets[slot] = new Pet(canvas, this, img, petId, false, name);
		pets[slot].create((int) posX - 50, (int) posY + 50);
		if (slot == 0) {
			if (type == 0 && Data.totPet[petId] <= 0) {
				pets[slot].setLive(false);
			} else {
				pets[slot].setLive(true);
			}
		} else {
			pets[slot].setLive(true);
		}
	}

	/**
	 * Builds a computer hero from saved data: type 1 is a rival with ai 2, types below 17 use the
	 * given ai with pets and a fairy, and higher types get ai 3 with a random angle. Stats come
	 * from setAiStat, which needs equipBytes and, for rivals, canvas.hero.
	 */
	public Hero(GameCanvas a, int type, float x, float y, int level, int idxExp, String name, byte[] equip, byte ai,
			boolean live, byte face, byte wIndex, byte wWid, int npcIdForClonedHero) {
		this.canvas = a;
		this.type = type;
		this.level = level;
		idxE = idxExp;
		// A null name or the text "null" becomes "?".
		if (name != null && !name.equals("null")) {
			this.name = name;
		} else {
			this.name = "?";
		}
		petSlotIndex = npcIdForClonedHero;
		invincible = false;
		equipBytes = equip;
		weaponType = equip[0] / 3;
		class1 = Data.weaponClass[equip[0]];
		int val;
		// The pet tier is (level - 5)/20 + 1 above level 5, capped at 11: level 85 gives 5.
		if (level > 5) {
			val = (level - 5) / 20 + 1;
		} else {
			val = 0;
		}
		petId = MCanvas.getPetData((byte) (val >= 11 ? 11 : val), (byte) 0);	//计算伙伴
		speed = 14;
		attackSpeedLevel = 0;
		robotSlot1 = -1;
		robotSlot2 = -1;
		robotSlot3 = -1;
		skills = new Skill[15];
		for (int k = 0; k < 15; k++) {
			skills[k] = new Skill(a, this, (byte) k);
			if (k < 14 && skills[k].unlocked) {
				skillCount++;
			}
		}
		Lei = new Missile2[10];
		for (int k = 0; k < 10; k++) {
			Lei[k] = new Missile2(a, this, MCanvas.imgHeroMsl);
		}
		int num = MMain.getRandomInt(20);
		specialType = -1;
		pets = null;
		if (type == 1) {
			pvpHitCount = 0;
			randTimer = num * 5 + 20;
			this.ai = 2;
			anim = new Animation(0, equipBytes, face, wIndex, wWid);
			setDir((byte) 1);
			// Rivals above level 100 get specialType 8, the double walk step, on a roll under 5.
			if (num < 5 && this.level > 100) {
				specialType = 8;
			}
		} else if (type < 17) {
			pets = new Pet[2];
			if (level > 50) {
				// Fairy id is (level - 50)/15 capped at 11, e.g. 4 at level 110.
				int fairyId = (level - 50) / 15;
				createFairy((byte) (fairyId <= 11 ? fairyId : 11));
			}
			anim = new Animation(0, equipBytes, face, wIndex, wWid);
			randTimer = num * 5 + 20;
			this.ai = ai;
			setDir((byte) (num % 2));
		} else {
			// randTimer here is num % 10 with 0 turned into 9, so chkTarget3 delays the first walk
			// by 1 to 9 calls.
			randTimer = num % 10;
			if (randTimer == 0) {
				randTimer = 9;
			}
			this.ai = 3;
			anim = new Animation(0, equipBytes, face, wIndex, wWid);
			setDir((byte) (num % 2));
			setRandAngle();
		}
		height = anim.bodyHeight + 100;
		wingId = -1;
		// setAiStat must run before setLive so the revive heal scales from the new maxHp.
		setAiStat();
		setLive(live);
		secenterXY(x, y);
		if (this.ai == 1) {
			setState((byte) 1);
		} else if (this.ai == 3) {
			setState((byte) 0);
		} else if (this.ai == 5) {
			setState((byte) 0);
		} else {
			setState((byte) 0);
		}
		walkPeriod = 24;
	}

	/**
	 * Builds a generated opponent 25 levels above the player with equipment 30 in every slot and
	 * the given ai; it respawns automatically unless that ai is 2, and starts with rage from
	 * addRage2(300).
	 */
	public Hero(GameCanvas a, float x, float y, byte pvp) {
		canvas = a;
		type = 1;
		level = MMain.heroLv + 25;
		name = MCanvas.strNpc[5];
		invincible = false;
		speed = 14;
		attackSpeedLevel = 0;
		robotSlot1 = -1;
		robotSlot2 = -1;
		robotSlot3 = -1;
		skills = new Skill[15];
		for (int k = 0; k < 15; k++) {
			skills[k] = new Skill(a, this, (byte) k);
			if (k < 14 && skills[k].unlocked) {
				skillCount++;
			}
		}
		Lei = new Missile2[10];
		for (int k = 0; k < 10; k++) {
			Lei[k] = new Missile2(a, this, MCanvas.imgHeroMsl);
		}
		int num = MMain.getRandomInt(20);
		specialType = -1;
		pets = null;
		pvpHitCount = 0;
		randTimer = num * 5 + 20;
		ai = pvp;
		autoRespawn = pvp != 2;
		equipBytes = new byte[6];
		for (int k = 0; k < equipBytes.length; k++) {
			equipBytes[k] = 30;
		}
		anim = new Animation(0, equipBytes, (byte) -1, (byte) -1, (byte) -1);
		setDir((byte) 1);
		height = anim.bodyHeight + 100;
		wingId = -1;
		setAiStat();
		addRage2(300);
		setLive(true);
		secenterXY(x, y);
		setState((byte) 0);
		walkPeriod = 24;
	}

	/**
	 * Builds a type-2 hero with ai 6 that starts dead; its skillCount is Data.npcData[2] plus 3
	 * instead of a count of unlocked skills, and posX and posY keep their default 0 here.
	 */
	public Hero(GameCanvas a) {
		canvas = a;
		type = 2;
		level = MMain.heroLv;
		int n = Data.npcData[2];
		name = MCanvas.strNpc[6];
		invincible = false;
		speed = 14;
		attackSpeedLevel = 0;
		robotSlot1 = -1;
		robotSlot2 = -1;
		robotSlot3 = -1;
		skills = new Skill[15];
		for (int k = 0; k < 15; k++) {
			skills[k] = new Skill(a, this, (byte) k);
		}
		skillCount = n + 3;
		Lei = new Missile2[10];
		for (int k = 0; k < 10; k++) {
			Lei[k] = new Missile2(a, this, MCanvas.imgHeroMsl);
		}
		int num = MMain.getRandomInt(20);
		specialType = -1;
		pets = null;
		pvpHitCount = 0;
		randTimer = num * 5 + 20;
		ai = 6;
		autoRespawn = true;
		equipBytes = new byte[6];
		for (int k = 0; k < equipBytes.length; k++) {
			equipBytes[k] = 15;
		}
		equipBytes[3] = 100;
		anim = new Animation(1, equipBytes, (byte) -1, (byte) -1, (byte) -1);
		setDir((byte) 1);
		height = anim.bodyHeight + 100;
		wingId = -1;
		setAiStat();
		addRage2(300);
		setLive(false);
		setState((byte) 0);
		walkPeriod = 24;
	}
}
