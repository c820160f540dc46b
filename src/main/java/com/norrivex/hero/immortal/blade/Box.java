/*
 * Runs an animated reward box inside a menu. The box drops onto the screen, stands idle with smoke
 * effects, opens to roll and record rewards, then shows a result before it drops again or goes
 * inactive. create loads the two box images and sets per-type values. One of the initOpen variants
 * then fills contents and contentCounts through setEquip, setPet or setRelic. Those methods roll
 * item codes, merge them into slots via setContentsBuf, bump the global Data tallies and save. Run
 * advances frame and animTimer each tick and moves state from 0 to 1 and from 2 to 3, while draw
 * renders whatever state and timers Run left behind. The initOpen overloads other than initOpen2,
 * and setLive, return early while state is 2.
 */
package com.norrivex.hero.immortal.blade;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class Box {

	/**
	 * Owning menu, used for smoke effects, item creation, state changes, box info drawing and
	 * lucky message strings.
	 */
	public Menu menu;

	/**
	 * Shared paint for the rotated bitmap draw while opening; reset after the drop-state draw.
	 */
	public Paint paint = new Paint();

	/**
	 * Two box bitmaps for the current type; index 0 is drawn above index 1 and is the one rotated
	 * while opening. setLive(false) drops both references.
	 */
	public Bitmap[] img;
	/**
	 * Six grade images loaded once in the constructor; draw uses index 5 for the spinning burst,
	 * gradTyp-1 for slot badges and effectIndex for the reveal flash.
	 */
	public Bitmap[] imgGrade;

	/**
	 * Degrees applied to img[0] around (pncenterX, pntY) during the open animation; initStand
	 * resets it to 0.
	 */
	public float rotation;
	/**
	 * Pivot x inside img[0]: 0 for side 0 boxes, 200 for the rest, set in create.
	 */
	public float pncenterX;
	/**
	 * Anchor position of the box; during the drop Y grows by Data.dropOffsetY[frame] each tick.
	 */
	public float X, Y;
	/**
	 * Pivot y inside img[0]: 80 for box types below 3, otherwise 70; draw also subtracts it when
	 * placing img[0].
	 */
	public float pntY;

	/**
	 * effectIndex selects the grade image for the reveal flash; effectTimer starts at 1 on a
	 * reveal, counts up in Run and returns to 0 after 20.
	 */
	public int effectIndex, effectTimer;
	/**
	 * While positive, doubles the stand-state smoke rate and drives the swirl drawn in stand; Run
	 * counts it up and clears it after 50.
	 */
	public int smogTimer;
	/**
	 * luckyChance is the value formatted with 100 by getStrByFloat for the lucky popup, 0 meaning
	 * none yet; luckyTimer counts draw calls since the popup began; luckyEquip is the equipment
	 * code shown in it, -1 for none.
	 */
	public int luckyChance, luckyTimer, luckyEquip;
	/**
	 * When non-null, draw paints the lucky popup overlay on top of everything else.
	 */
	public String luckyText;

	public MCanvas ownerCanvas;
	/**
	 * Slot index of the reward revealed most recently in the open animation.
	 */
	public int currentSlot;
	/**
	 * Size of the contents array for the package opening; create sums it from the package row, the
	 * other openings overwrite it with their own count.
	 */
	public int slotCount;

	// 0 drop, 1 stand, 2 open, 3 result
	public byte state;
//-----	ANIM
	public int animTimer;
	/**
	 * Tick counter within the current state; it indexes Data.dropOffsetY and Data.dropScale during
	 * the drop.
	 */
	public int frame;

	/**
	 * Box type 0..34: types below 3 are regular boxes, types from 3 index Data.packageItems at
	 * boxType-3, and type 17 uses the single-reward path and screen layout.
	 */
	public byte boxType;
	/**
	 * Single-reward fields filled by initOpen2: rewardIndex is an equipment code or -1, rewardType
	 * is the reward kind 0..6, rewardCount the amount.
	 */
	public int rewardIndex, rewardType, rewardCount;
	public Bitmap rewardImage;
	public String rewardText;

	/**
	 * Index into Data.boxInfoText; create sets it to type+1 except for type 17, which keeps the
	 * previous value.
	 */
	public byte infoIndex;
	public String[] boxDesc;
//----------
	
	// item codes: below 200 equipment, 200+ fairy, 300+ pet, 400+ relic
	public int[] contents;
	/**
	 * Parallel to contents: how many times each slot's code was rolled.
	 */
	public int[] contentCounts;
	/**
	 * Number of non-empty slots; the reveal timing and the result grid both iterate up to it.
	 */
	public int filledCount;
	/**
	 * Amount returned by MCanvas.getPackageData for the package being opened, credited as item 1
	 * and shown as floating text.
	 */
	public int packageCount;
	/**
	 * 0 for box types below 3 and 1 otherwise; it picks the rotation direction and the pivot x.
	 */
	public byte side;
	/**
	 * Run and draw do nothing for a dead box except advancing the swing lights.
	 */
	public boolean alive;

	/**
	 * Per-opening tallies, cleared by the initOpen overloads; setEquip indexes it by grade and
	 * setPet by pet type.
	 */
	public int[] typeCounts = { 0, 0, 0, 0, 0, 0 };
	/**
	 * Grade thresholds compared with a roll in 0..9999; create fills them only for box types below
	 * 3 and type 17, as half of the Data.gradeRate row for MMain.BOX_LV.
	 */
	public int[] weights = { 0, 0, 0, 0, 0, 0 };
	
	/**
	 * Recomputed in create as (40*boxType+80*i)%250; for boxType 2 this gives 80, 160 and 240.
	 */
	public int[] swingOffsets = { 50, 100, 200 };
	/**
	 * Alpha values for the three blink lights, bounced up and down by Run and by draw according to
	 * dirFlags.
	 */
	public int[] swingValues = { 50, 100, 150 };
	/**
	 * Per light, true while its swing value is rising and false while falling.
	 */
	public boolean[] dirFlags = { false, false, false };

//-------------------------------------------------------------------------------------------
    public Box(Menu menu) {
        // Grade images load once here; setLive(false) starts the box hidden, and the default state
        // of 0 keeps that call from being ignored.
        super();

        this.menu = menu;
        pncenterX = 0;

        imgGrade = MMain.loadImages("grade", 6);

    	setLive(false);
    }

//-------------------------------------------------------------------------------------------
    public void create(byte type, float posX2, float posY2) {
    	// Sets up a fresh box of the given type at the given position and starts the drop.
    	int i;
    	
		// Types outside 0..34 are ignored, leaving the previous box untouched.
		if (type < 0 || type > 34) {
			return;
		}
		
		// Clears the last opening's slots and lucky message so draw shows nothing stale.
		contents = null;
		contentCounts = null;
		luckyText = null;
		
		// Each type owns two consecutive image numbers, type*2 and type*2+1; type 4 loads box8 and
		// box9.
		img = new Bitmap[2];
		img[0] = MMain.loadImage("box/box"+type*2);
		img[1] = MMain.loadImage("box/box"+(type*2+1));

		luckyChance = 0;
		smogTimer = 0;

    	boxType = type;
    	
		if(boxType != 17) {
			infoIndex = (byte) (type+1);
		}
		
		for(i=0; i<3; i++) {
			swingOffsets[i] = (40*boxType+80*i) % 250;
		}
    	
        this.X = posX2;
        this.Y = posY2;
        
        setLive(true);

        // Regular boxes (types 0..2) pivot at the left of img[0], the rest at x 200.
        side = (byte)(boxType < 3 ? 0 : 1);
        pncenterX = (side == 0 ? 0 : 200.0f);
    	pntY = (boxType < 3 ? 80 : 70);
		
        // initDrop resets state to 0 and frame to 0 before any rolls can happen.
        initDrop();
        
    	// Regular boxes and type 17 take their grade thresholds from Data.gradeRate; package boxes
    	// instead load a description and count their slots.
    	if(boxType < 3 || boxType == 17) {
    		for(i=0; i<weights.length; i++) {
    			weights[i] = Data.gradeRate[MMain.BOX_LV * 6 + i] / 2;
    		}
    	} else {
    		boxDesc = MMain.getBoxDec(boxType - 3);

    		slotCount = 0;
    		int[] pkInfo = Data.packageItems[boxType - 3];
    		// The package row holds (reward type, count) pairs, so {2,3,3,5} gives slotCount 8.
    		// Currency rewards are counted too, which can leave spare slots.
    		for(i=0; i<pkInfo.length/2; i++) {
    			slotCount = slotCount+pkInfo[i*2+1];
    		}
		}
    }
    
//-------------------------------------------------------------------------------------------
    private void setEquip(byte gradeIdx, int equipType) {
    	// gradeIdx -1 asks for a rolled grade; equipType -1 asks for a random type, and any type
    	// is reduced mod 6.
    	if(equipType == -1) {
    		equipType = MMain.getRandomInt(100);
    	}
    	
    	// The roll is tested against the thresholds from grade 5 down, and each tier also needs
    	// heroLv above a bar that drops by 5 per BOX_LV; at BOX_LV 2, grade 5 needs heroLv above
    	// 330. Failing every tier gives grade 0.
    	int rand = MMain.getRandomInt(10000);
    	
    	int eqType = equipType%6;
    	
    	MMain.LOG("BOX RAND======================"+rand);

    	if(gradeIdx == -1) {
    		if (rand < weights[0] && MMain.heroLv > 340-MMain.BOX_LV*5) {
				gradeIdx = 5;
			} else if (rand < weights[1] && MMain.heroLv > 300-MMain.BOX_LV*5) {
				gradeIdx = 4;
			} else if (rand < weights[2] && MMain.heroLv > 240-MMain.BOX_LV*5) {
				gradeIdx = 3;
			} else if (rand < weights[3] && MMain.heroLv > 140-MMain.BOX_LV*5) {
				gradeIdx = 2;
			} else if (rand < weights[4] && MMain.heroLv > 20) {
				gradeIdx = 1;
			} else {
				gradeIdx = 0;
			}
		}
    	
    	// Regular boxes note a lucky chance for grades 2 and up as twice the threshold for that
    	// grade (grade 4 uses weights[1]), kept only if at most 300 and no larger than an earlier
    	// one.
    	if(boxType < 3 && gradeIdx > 1 && luckyEquip == -1) {
			int lv = 5-gradeIdx;
			int chance = weights[lv]*2;
			if (chance <= 300 && (luckyChance == 0 || chance <= luckyChance)) {
				luckyChance = chance;
			}
		}
    	
    	// Upper bound for the sub-level roll; a roll below 2 gives sub-level 2 and below 5 gives
    	// 1. With the default 10 that is a 20% and a 30% chance, while with 100 it is 2% and 3%.
    	int grade3Weight = 0;
		
		if (boxType == 7) {
			grade3Weight = 30;
    	} else if (boxType == 9 || boxType == 10) {
			grade3Weight = 50;
    	} else if (boxType == 11 || boxType == 12 || boxType == 13) {
			grade3Weight = 100;
		} else if ((boxType == 15 || boxType == 16) && MMain.TOT_DAILYCHK > 1) {
			grade3Weight = 15;
		} else {
			grade3Weight = 10;
		}
		
		int rand2 = MMain.getRandomInt(grade3Weight);
		int grade3 = 0;
		if (rand2 < 2) {
			grade3 = 2;
		} else if (rand2 < 5) {
			grade3 = 1;
		} else {
			grade3 = 0;
		}
    	//-----------------------------------
		int setNo = (eqType * 18) + (gradeIdx * 3) + grade3;

		// Needs contents and contentCounts already allocated by an initOpen variant.
		setContentsBuf(setNo);
		
		typeCounts[gradeIdx] ++;

		// The popup fires as soon as a lucky chance exists. Setting luckyEquip stops later drops
		// in the same opening from changing the chance or the shown item.
		if(luckyChance > 0 && luckyEquip == -1) {
			String lckStr = MMain.getStrByFloat(luckyChance, 100)+"%";
			luckyText = menu.main.messageBox.getInsertString(R.string.lucky, lckStr, "");
			
			luckyTimer = 0;
			luckyEquip = setNo;
			
			MCanvas.sndPlayer.playSound(47, false);
		}
    	
    	// Marks the code as new and bumps the global tally and quest counter 8; none of this is
    	// saved here, because the calling initOpen saves once after all rolls.
    	MCanvas.setNewEquip(true, setNo);

    	Data.equipTot[setNo] ++;
    	Data.questProgress[8] ++;
    }
    
//-------------------------------------------------------------------------------------------
    private void setPet(byte petType, byte gradeIdx) {
    	// The roll's bound shrinks by 10 per hero level, so rare types grow likelier: at heroLv
    	// 100 the bound is 3000 and type 2 needs a roll below 20.
    	int rand = MMain.getRandomInt(4000 - MMain.heroLv * 10);
    	
    	// Only a petType of -1 is rolled; explicit types pass through unchanged.
    	if (petType == -1) {
			if (rand < 20) {
				petType = 2;
			} else if (rand < 50) {
				petType = 1;
			} else {
		    	petType = 0;
		    }
		}
		//--------------------------------------------
    	int grade3 = 0;
		// Only type 0 rolls a sub-level: 10% give 1 and a further 5% give 2.
		if (petType == 0) {
			int rand3 = MMain.getRandomInt(100);
			if (rand3 < 10) {
				grade3 = 1;
			} else if (rand3 < 15) {
				grade3 = 2;
			} else {
				grade3 = 0;
			}
		}
		//--------------------------------------------
		if (gradeIdx == 2) {
			int setNo = (petType * 3) + 200 + grade3;
			setContentsBuf(setNo);
			Data.fairyTot[(petType * 3 + grade3)]++;
		} else if(gradeIdx == 1) {
	    	int setNo = (petType * 3) + 300 + grade3;
	    	setContentsBuf(setNo);
	    	Data.totPet[(petType * 3 + grade3)]++;

			// The loop overwrites best_pet on each non-zero tally, leaving it at the highest pet
			// index ever obtained.
			for (int k = 0; k < Data.totPet.length; k++) {
				if (Data.totPet[k] > 0) {
					MMain.best_pet = (byte) k;
				}

			}
		}
		
		typeCounts[petType]++;
    }
	    
//-------------------------------------------------------------------------------------------
    private void setRelic() {
    	// Picks one of ten relic codes 400..409 with equal chance.
    	int rand2 = MMain.getRandomInt(10);
    	int setNo = 400+rand2;
    	
    	setContentsBuf(setNo);
    	Data.totRelic[rand2]++;
    }
    
//-------------------------------------------------------------------------------------------
    public void initDrop() {
    	// Restarts the drop; frame 0 is the first index into the drop offset and scale tables.
    	state = 0;
        frame = 0;
        
        MCanvas.sndPlayer.playSound(29, false);
    }
    
//-------------------------------------------------------------------------------------------
	public void initOpen(byte petType, int petCount) {
		// Opens with petCount rolls of the given pet type, using boxType as the family selector
		// passed to setPet. It leaves the lucky fields as they were.
		int i;
		if(state == 2)
			return;
		
		state = 2;
		frame = 0;
		
		animTimer = 0;
		filledCount = 0;
		contents = null;
		contentCounts = null;

		for (i = 0; i < typeCounts.length; i++) {
			typeCounts[i] = 0;
   		}
		
		// Exactly one slot per roll; duplicate codes merge, so filledCount can end below petCount.
		contents = new int[petCount];
		for (i = 0; i < petCount; i++) {
			contents[i] = -1;
   		}
		
		contentCounts = new int[petCount];
		slotCount = petCount;
		
		for (i = 0; i < petCount; i++) {
			setPet(petType, boxType);
		}
		
		MCanvas.saveItemData();
		
	}

//-------------------------------------------------------------------------------------------
	public void initOpen() {
		// Opens a package box: it grants the package's currencies directly and rolls its
		// equipment, pets and relics into slots.
		int i, j;
		// Package boxes map to Data.packageItems rows starting from boxType 3.
		int pkType = boxType - 3;

		MMain.LOG("CHK===1 : " + boxType + " / " + state);

		if (state == 2)
			return;

		// Box types below 3, or past the last package row, are not packages and are ignored.
		if (pkType < 0 || boxType - 3 > Data.packageItems.length - 1)
			return;

		state = 2;
		frame = 0;

		animTimer = 0;
		filledCount = 0;
		contents = null;
		contentCounts = null;
		luckyText = null;
		
		luckyChance = 0;
		luckyEquip = -1;
		
		// Packages 0, 3, 6 and 9 raise ADDEXP_PER to at least 1, 2, 3 and 4, saving only when the
		// value actually rises.
		if (pkType == 0) {
			if (MMain.ADDEXP_PER < 1) {
				MMain.ADDEXP_PER = 1;
				MCanvas.saveGameData();
			}
		} else if (pkType == 3) {
			if (MMain.ADDEXP_PER < 2) {
				MMain.ADDEXP_PER = 2;
				MCanvas.saveGameData();
			}
		} else if (pkType == 6) {
			if (MMain.ADDEXP_PER < 3) {
				MMain.ADDEXP_PER = 3;
				MCanvas.saveGameData();
			}
		} else if (pkType == 9) {
			if (MMain.ADDEXP_PER < 4) {
				MMain.ADDEXP_PER = 4;
				MCanvas.saveGameData();
			}
		}

		contents = new int[slotCount];
		for (i = 0; i < slotCount; i++) {
			contents[i] = -1;
		}

		contentCounts = new int[slotCount];

		for (i = 0; i < typeCounts.length; i++) {
			typeCounts[i] = 0;
		}

		// The package amount spawns gem effects and is credited as item 1 before the listed
		// rewards are handled.
		packageCount = MCanvas.getPackageData((byte) pkType, (byte) 2, (byte) 0);

		MCanvas.createGem(100, MCanvas.midX, MCanvas.midY, 0.5f);
		MCanvas.resetItem((byte) 1, packageCount, true, true);

		MCanvas.setSmogString("X " + packageCount, X, Y, 70);
		
		// pairs of (reward type, count)
		int[] pkInfo = Data.packageItems[pkType];
		for (i = 0; i < pkInfo.length / 2; i++) {
			int tp = pkInfo[i * 2];
			int count = pkInfo[i * 2 + 1];
			// Types 1, 5 and 9 create menu items and credit them without using slots, and type 7
			// only sets SOLDIER_NO. Every other type rolls count times into slots.
			if (tp == 1) {
				menu.createItem((byte) 4, MCanvas.midX, MCanvas.midY + 20, count);
				MCanvas.resetItem((byte) 4, count, true, true);
			} else if (tp == 5) {
				menu.createItem((byte) 10, MCanvas.midX, MCanvas.midY + 50, count);
				MCanvas.resetItem((byte) 10, count, true, true);
			} else if (tp == 9) {
				menu.createItem((byte) 5, MCanvas.midX, MCanvas.midY + 20, count);
				MCanvas.resetItem((byte) 5, count, true, true);
			} else if (tp == 7) {
				MMain.SOLDIER_NO = 1;
				MCanvas.saveGameData();
			} else {
				for (j = 0; j < count; j++) {
					if (tp == 2) {
						setEquip((byte) 1, -1);
					} else if (tp == 6) {
						setEquip((byte) 2, -1);
					} else if (tp == 10) {
						setEquip((byte) 3, -1);
					} else if (tp == 14 || tp == 17) {
						// Passing j as the equipment type makes the copies cycle through types
						// 0..5 (j mod 6).
						setEquip((byte) 4, j);
					} else if (tp == 3) {
						setPet((byte) 0, (byte) 2);
					} else if (tp == 11) {
						setPet((byte) 1, (byte) 2);
					} else if (tp == 4) {
						setPet((byte) 0, (byte) 1);
					} else if (tp == 12) {
						setPet((byte) 1, (byte) 1);
					} else if (tp == 13 || tp == 16) {
						setPet((byte) 2, (byte) 1);
					} else if (tp == 15) {
						setPet((byte) 2, (byte) 2);
					} else if (tp == 18) {
						setPet((byte) 3, (byte) 2);
					} else if (tp == 19) {
						setPet((byte) 3, (byte) 1);
//-----------------------------------------------------------------
					} else if (tp == 8) {
						setRelic();
					} else {
						// Types 20 and 21 pick one of three outcomes per copy with equal chance;
						// any unlisted type rolls nothing.
						int itemType = MMain.getRandomInt(3);
						if (tp == 20) {
							if (itemType == 0)
								setEquip((byte) 1, -1);
							else if (itemType == 1)
								setPet((byte) 0, (byte) 2);
							else
								setPet((byte) 0, (byte) 1);
						} else if (tp == 21) {
							if (itemType == 0)
								setEquip((byte) 2, -1);
							else if (itemType == 1)
								setPet((byte) 1, (byte) 2);
							else
								setPet((byte) 1, (byte) 1);
						}
					}
				}
			}
		}

		// One save after all rolls, since setEquip, setPet and setRelic only change memory.
		MCanvas.saveItemData();

	}
	 
//-------------------------------------------------------------------------------------------
	public void initOpen2(int type) {
		// Grants one reward of kind 0..6 and fills the single-reward fields. It has no state-2
		// guard and does not touch contents.
		int typeIndex;
		state = 2;
		frame = 0;

		animTimer = 0;
		filledCount = 0;

		rewardType = type;
		luckyText = null;

		luckyChance = 0;
		luckyEquip = -1;
		rewardIndex = -1;
		
		// bonus is 0..2 and scales or selects the reward below.
		int bonus = MMain.getRandomInt(3);
		
		// Heroes below level 20 without equipTot[3] get getRareEquip(0). Otherwise there is a
		// one-in-three chance of getRareEquip(-1).
		if (type == 0) {
			if (MMain.heroLv < 20 && Data.equipTot[3] == 0)
				rewardIndex = MMain.getRareEquip(0);
			else if ((bonus) == 0)
				rewardIndex = MMain.getRareEquip(-1);

			if (rewardIndex != -1) {
				// Grade of the code flipped into a threshold index: code 51 has grade (51%18)/3 =
				// 5, giving index 0 and a chance of weights[0]*2.
				typeIndex = 5 - (rewardIndex % 18) / 3;

				if (-1 < typeIndex && typeIndex < weights.length) {
					luckyChance = weights[typeIndex] * 2;
					String qeStr = MMain.getStrByFloat(luckyChance, 100) + "%";
					luckyText = menu.main.messageBox.getInsertString(R.string.lucky, qeStr, "");

					luckyTimer = 0;
					luckyEquip = rewardIndex;
					MCanvas.sndPlayer.playSound(47, false);
				} else {
					rewardIndex = -1;
				}
			}

			// No rare result falls back to getRandEquip.
			if (rewardIndex == -1) {
				rewardIndex = MMain.getRandEquip();
			}

			MCanvas.setNewEquip(true, rewardIndex);
			rewardText = MCanvas.strEquip[rewardIndex] + " X 1";

			Data.equipTot[rewardIndex]++;

			MCanvas.saveItemData();
		} else if (type == 1) {
			rewardCount = 1;

			// Under level 40, two thirds of rolls give rune 1; under 50, bonus 2 gives rune 0 or 1
			// at random; otherwise the rune is bonus itself.
			if (MMain.heroLv < 40 && bonus > 0) {
				typeIndex = 1;
			}
			else {
				if(MMain.heroLv < 50 && bonus > 1)
					typeIndex = MMain.getRandomInt(2);
				else
					typeIndex = bonus;
			}

				rewardImage = MCanvas.imgRune[typeIndex];
	            rewardText = MCanvas.strItem[29] + " X " + rewardCount;

				MMain.TOT_CRAFTRUNE += rewardCount;
				// Rune points use odd indexes 1+2*typeIndex, so rune 2 bumps index 5.
				Data.runePoints[(1 + typeIndex * 2)]++;
				MCanvas.saveGameData();

		} else if (type == 2) {
			rewardCount = 1;
			rewardImage = MCanvas.imgItem[28];
            rewardText = MCanvas.strItem[28] + " X " + rewardCount;

			MMain.CUR_SKILLPOINT += rewardCount;
			MCanvas.saveGameData();
		} else if (type == 3) {
			// Level counts only up to 100: heroLv 40 with bonus 1 gives 100+150+200 = 450, shown
			// as 22 gem effects (450/20).
			if(MMain.heroLv < 100)
				rewardCount = 100 + bonus*150 + 5*MMain.heroLv;
			else
				rewardCount = 100 + bonus*150 + 5*100;
			
			rewardImage = MCanvas.imgItem[1];
            rewardText = MCanvas.strItem[1] + " X " + rewardCount;

			MCanvas.createGem(rewardCount/20, MCanvas.midX, MCanvas.midY, 0.5f);
			MCanvas.resetItem((byte) 1, rewardCount, true, true);

			MCanvas.saveItemData();
		} else if (type == 4) {
			// 100 plus hero level plus 50 per bonus step, added to totItem[1].
			rewardCount = 100+MMain.heroLv+bonus*50;
			rewardImage = MCanvas.imgItem[2];
            rewardText = MCanvas.strItem[2] + " X " + rewardCount;

			Data.totItem[1] += rewardCount;
			MCanvas.saveQuickData();
		} else if (type == 5) {
			rewardImage = MCanvas.imgItem[21];
			// Two to four chips, depending on bonus.
			rewardCount = 2+bonus;
            rewardText = MCanvas.strItem[21] + " X " + rewardCount;

			MMain.TOT_MACHINECHIP += rewardCount;
			MCanvas.saveGameData();
		} else if (type == 6) {
			// Five to seven of item 8.
			rewardCount = 5+bonus;
			rewardImage = MCanvas.imgItem[9];
            rewardText = MCanvas.strItem[9] + " X " + rewardCount;

			Data.totItem[8] += rewardCount;
			MCanvas.saveQuickData();
		}
	}
	
//-------------------------------------------------------------------------------------------
	public void initOpen(int gradeType) {
		// Summon opening: the roll count comes from Data.summonCount for the menu's summon level
		// and the grade type, plus that level's bonus.
		int i;
		if(state == 2)
			return;
		
		state = 2;
		frame = 0;

		animTimer = 0;
		filledCount = 0;
		contents = null;
		contentCounts = null;
		luckyText = null;
		luckyChance = 0;
		luckyEquip = -1;
		
		for (i = 0; i < typeCounts.length; i++) {
			typeCounts[i] = 0;
   		}
		
		int[][] newdata = Data.summonCount;
		int equipCount = newdata[menu.summonLevel][gradeType]+Data.summonBonus[menu.summonLevel];
		contents = new int[equipCount];
		for (i = 0; i < equipCount; i++)
			contents[i] = -1;

		contentCounts = new int[equipCount];
		
		slotCount = equipCount;
		
		for (i = 0; i < equipCount; i++) {
			// Box type 0 rolls equipment, and heroes below level 10 get types i%3, cycling through
			// the first three. Other types roll pets with boxType as the family.
			if (boxType == 0) {
				if(MMain.heroLv < 10) {
					setEquip((byte) -1, i%3);
				} else {
					setEquip((byte) -1, -1);
				}
			} else {
				setPet((byte)-1, boxType);
				}
			}
		
		// Only equipment summons add to TOT_SUMMONEQUIP.
		if(boxType == 0) {
			MMain.TOT_SUMMONEQUIP += equipCount;

			MCanvas.saveGameData();
		}
		
		MCanvas.saveItemData();
    }
    
//-------------------------------------------------------------------------------------------
    private void setContentsBuf(int no) {
    	// Merges a code into the first slot holding it, or else takes the first empty slot and
    	// grows filledCount. Since slots fill without gaps, a match is always met before an empty
    	// slot; if every slot holds another code, nothing is recorded.
    	int i;
    	for(i=0; i<contents.length; i++) {
    		if(contents[i] == no) {
    			contents[i] = no;
    			contentCounts[i] ++;
    			break;
    		}
    		if(contents[i] == -1) {
    			contents[i] = no;
    			contentCounts[i] ++;
    			filledCount ++;
    			break;
    		}
    	}
    }
    
//-------------------------------------------------------------------------------------------
    public void initResult() {
    	// Run waits more than five frames in this state before dropping again or going inactive.
    	state = 3;

    	animTimer = 0;
        frame = 0;
    }
    
//-------------------------------------------------------------------------------------------
    public void initStand() {
    	// Resets the animation and drops the slot arrays; regular boxes then ask the menu to
    	// recheck the box level.
    	state = 1;
        animTimer = 0;
        frame = 0;
        rotation = 0;
        
        contents = null;
    	contentCounts = null;
    	
    	if(boxType < 3)
    		menu.chkBoxLv(false);
    }
    
//-------------------------------------------------------------------------------------------
    public void setLive(boolean live) {
    	
    	// Ignored while opening, so an open in progress cannot be hidden or shown.
    	if(state == 2)
    		return;
    	
    	alive = live;
    	if(!alive) {
			animTimer = 0;

        	if (img != null) {
        		for (int k=0; k<img.length; k++)
					img[k] = null;
				img = null;
			}
			// Dead boxes release both bitmaps, and create loads them again.
			System.gc();
		}
    }
    
//-------------------------------------------------------------------------------------------
    public void Run() {
    	
		// Swing lights bounce with steps of 2, 4 and 6 between 12+2k and 250-(2k+2). This runs
		// before the alive check and is skipped for type 17.
		for (int k=0; k<3; k++) {
			if (boxType != 17) {
				if (dirFlags[k]) {
					swingValues[k] += (2 + k * 2);
					if (swingValues[k] > 250 - (k * 2 + 2))
						dirFlags[k] = false;
				} else {
					swingValues[k] -= (2 + k * 2);
					if (swingValues[k] < 12 + k * 2)
						dirFlags[k] = true;
				}
			}
		}

    	if(!alive)
    		return;
    	
        frame ++;

		MMain.LOG("RUN====");
//-------------------------------------------------------------------------		
        if(state == 0) {	//	DROP
        	
        	// The drop adds each frame's offset until frame reaches the last table index, then
        	// stands.
        	if (frame >= Data.dropOffsetY.length-1) {
				initStand();
			} else {
				Y += Data.dropOffsetY[frame];
			}
//-------------------------------------------------------------------------		
        } else if(state == 2) {	//	OPEN
        	
            // Frames 6 and 7 swing img[0] 20 degrees each, negative for side 0 and positive
            // otherwise. From frame 11 animTimer ticks.
            if(frame > 5) {
            	if (frame < 8) {
					if (side == 0)
						rotation -= 20.0f;
					else
						rotation += 20.0f;
                } else if(frame > 10) {
            		animTimer ++;
            		
            		// Type 17 ends after 100 ticks. An equipment reward for a hero below level 20
            		// then sends the menu to state 2 with the equipment type (rewardIndex/18) as
            		// substate.
            		if(boxType == 17) {
            			if(animTimer > 100) {
            				initResult();
                			menu.setState((byte) -1);
            				
            				if(rewardType == 0 && MMain.heroLv < 20) {
            					menu.setState((byte) 2);
            					menu.setSubState((byte)(rewardIndex/18));
            				}
            			}
            		} else {
            			// reveal one slot every third tick
            			if(animTimer > 0 && animTimer <= filledCount*3 && (animTimer%3) == 0) {
	            			MCanvas.sndPlayer.playSound(22, false);
							// Reveals at animTimer 3, 6, 9 map to slots 0, 1, 2, so animTimer 6
							// reveals slot 1.
							this.currentSlot = (animTimer - 1) / 3;

							int gradeIdx = 0;

							// Recovers the grade from the slot code: 300+ is a pet, 200+ a fairy,
							// lower is equipment. Relic codes (400+) carry no grade.
							if (contents != null) {
								if (contents[this.currentSlot] >= 400) {
									gradeIdx = -1;
								} else if (contents[this.currentSlot] >= 300) {
									gradeIdx = 1;
								} else if (contents[this.currentSlot] >= 200) {
									gradeIdx = 2;
								}

								// Grade is (code - base)%18/3 after the family check, so code 49
								// gives 13/3 = 4 and plays sound 45 with effectIndex 3. Relics
								// keep -1 and show no flash.
								if (gradeIdx == 0) {
									gradeIdx = (contents[this.currentSlot] % 18) / 3;
								} else if (gradeIdx == 2) {
									gradeIdx = ((contents[this.currentSlot] - 200) % 18) / 3;
								} else if (gradeIdx == 1) {
									gradeIdx = ((contents[this.currentSlot] - 300) % 18) / 3;
								}
							}

	            			if(gradeIdx > 0) {
	            				effectTimer = 1;
	            				effectIndex = gradeIdx-1;

	            				if(gradeIdx >= 4)
	            					MCanvas.sndPlayer.playSound(45, false);
	            				else if(gradeIdx >= 2)
	            					MCanvas.sndPlayer.playSound(21, false);
	            				else if(gradeIdx == 1)
	            					MCanvas.sndPlayer.playSound(50, false);
	            			}
	            		}
	            		
	            		// A flash lasts until effectTimer passes 20; a reveal three ticks later
	            		// restarts it at 1.
	            		if(effectTimer > 0) {
							effectTimer ++;
							
	                		if(effectTimer > 20)
	                			effectTimer = 0;
	                	}
            		}
            	}
            }
        	
			if (frame == 1) {
        		MCanvas.sndPlayer.playSound(30, false);
        	} else if(frame == 6) {
				MCanvas.blinkEffCnt = 1;
        	}
//-------------------------------------------------------------------------		
        } else if(state == 1) {	//	STAND
        	if(boxType != 17) {
        		// Ground smoke comes every 12 frames, or every 6 while smogTimer runs, and a
        		// second emitter of the type's own smoke fires at half that interval when
        		// Data.boxSmogType has an entry.
        		int rate = 12;
        		if(smogTimer > 0)
					rate = 6;
        		
        		if((frame%rate) == 0)
        			menu.createSmogEff(X-1*100+MMain.getRandomInt(5)*50, Y-MMain.getRandomInt(5)*60, 4);
        		
        		if((frame%(rate/2)) == 0)
        			if (Data.boxSmogType[boxType] != -1) {
						menu.createSmogEff((X + 3 * 50) - MMain.getRandomInt(5) * 70, Y
								- MMain.getRandomInt(5) * 20, Data.boxSmogType[boxType]);
					}

        		if(smogTimer > 0) {
	        		smogTimer ++;
	        		if(smogTimer > 50)
	        			smogTimer = 0;
	        	}
        	}
//-------------------------------------------------------------------------		
        } else if (state == 3) {	//	RESULT
			if (frame > 5) {
				// Regular boxes outside menu state 18 are placed at scrH+150 and dropped again.
				// Other boxes except type 17 return to stand and are hidden, and type 17 stays in
				// the result state.
				if (boxType < 3 && menu.state != 18) {
					X = MCanvas.midX - 160;
					Y = MMain.scrH + 150;
					initDrop();
				} else {
					if(boxType != 17) {
						initStand();
						setLive(false);
					}
				}
			}
        }
    }

//-------------------------------------------------------------------------------------------
    public void draw(Canvas g) {
    	if(!alive)
    		return;
    	
		int i;
   	
		// Both images are needed for every branch below.
		if(img == null || img[0] == null || img[1] == null)
    		return;
        
//-----------------------------------------------------------------------------------------------
        if(state == 0) {	//	DROP
        	
        	g.save();
        	// Per-frame x and y scale pairs from Data.dropScale, about the anchor; img[0] sits 30
        	// px lower than img[1]'s height above the anchor.
        	g.scale(Data.dropScale[frame*2], Data.dropScale[frame*2+1], X, Y);

				if (img[1] != null) {
					MDraw.drawImage(g, X, Y, img[1], 0, 2);
					if (img[0] != null)
						MDraw.drawImage(g, X, (Y - img[1].getHeight()) + 30, img[0], 0, 2);
				}
			paint.reset();
			g.restore();
        	
//-----------------------------------------------------------------------------------------------
        } else if(state == 2) {	//	OPEN
        	// Type 17 only dims the screen. The others paint a solid backdrop, tile a 9 by 4 grid
        	// of globalImg[22] at 180 px from the screen middle, and dim it.
        	if(boxType == 17) {
                MDraw.fillRect(g, 0, -MMain.scrH/2, MMain.scrWW, MMain.scrH*2, 0xff000000, 100);
        	} else {
                MDraw.fillRect(g, 0, -MMain.scrH/2, MMain.scrWW, MMain.scrH*2, 0xff211408, 255);
                
                int eqNo1, eqNo2;
        		for(i=0; i<36; i++) {
        			eqNo1 = i%9;eqNo2 = i/9;
        			MDraw.drawScaleImage(g, MCanvas.midX - 720 + eqNo1*180, MCanvas.midY - 270 + eqNo2*180, MCanvas.globalImg[22], 1.0f, 0, 0);
        		}
        		
                MDraw.fillRect(g, 0, -MMain.scrH/2, MMain.scrWW, MMain.scrH*2, 0xff000000, 100);
                
        		for(i=0; i<5; i++) {
        			MDraw.drawScaleImage(g, MCanvas.midX, 0, MCanvas.globalImg[23], 1.0f, 0, 1);
        			MDraw.drawRotate(g, MCanvas.midX, MMain.scrH-70, 180, 1.0f, 255, MCanvas.globalImg[23], false);
        		}
        		
				// After frame 10 the swing values also move here on each draw, with steps of 3+3i
				// up and 3+2i down, and set the alpha of three blink lights.
				if(frame > 10) {
					int eqX;
					for(i=0; i<3; i++) {
						if(dirFlags[i]) {
							swingValues[i] += (3+i*3);
							if(swingValues[i] > 250-(3+i*3)) {
								dirFlags[i] = false;
							}
						} else {
							swingValues[i] -= (3+i*2);
							if(swingValues[i] < 13+i*2) {
								dirFlags[i] = true;
							}
						}
						
						eqX = i*50;
						MDraw.drawBlinkLight(g, MCanvas.globalImg[5], (X-10)+i*10, Y-150, 2.0f, 130+eqX, swingValues[i]);
					}
				}
        	}

			try {
				if (img != null && img[0] != null && img[1] != null) {
					g.save();
					Matrix matrix = new Matrix();
					// img[0] is rotated about its pivot, then shifted so it is centred on X and
					// sits pntY above the top of img[1]; any exception here is swallowed.
					matrix.setRotate(rotation, pncenterX, pntY);
					matrix.postTranslate(X - (img[1].getWidth() / 2), Y
							- pntY - img[1].getHeight());
					g.drawBitmap(img[0], matrix, paint);
					g.restore();

					g.save();
					// A 600 by 400 clip around the box top keeps the two rotating glows from
					// spilling.
					MDraw.setClip(g, X - 300, Y - img[1].getHeight() - 350, 600, 400);
					MDraw.drawRotate(g, X + 20, Y - img[1].getHeight() + 20, (MCanvas.stateCount * 2), 1.0f, 250,
							MCanvas.globalImg[12], false);
					MDraw.drawRotate(g, X + 20, Y - img[1].getHeight() + 20, (MCanvas.stateCount * 2), 1.0f,
							250, MCanvas.globalImg[11], true);
					g.restore();
					MDraw.drawImage(g, X, Y, img[1], 0, 2);
				}
			}catch (Exception e){}
//-----------------------------------------------------------------------------------------------
        } else if(state != 3) {	//	STAND
        	
			// Standing draws img[0] 50 px lower than img[1]'s height above the anchor, compared
			// with 30 px in the drop.
			if (img[1] != null) {
				if (img[0] != null)
					MDraw.drawImage(g, X, (Y - img[1].getHeight()) + 50, img[0], 0, 2);
				MDraw.drawImage(g, X, Y, img[1], 0, 2);
			}

			if (boxType == 17) {
				MDraw.drawScaleImage(g, MCanvas.midX, MMain.scrH - 60, MCanvas.imgButton[4], 1.0f, 0, 0);
				MDraw.drawShadowString(g, MCanvas.midX, MMain.scrH - 50, MCanvas.strMenuName[66], 26, 0xffffffff, 2);
				MDraw.drawLineStringCenter(g, MCanvas.strGameHelp[10], MCanvas.midX + 1.0f, 161.0f, 21, 0xffd39f7d);
				// The pulse scale is 1.5 plus frame%20 hundredths, so it runs 1.5 to 1.69 and
				// jumps back.
				MDraw.drawScaleImage(g, MCanvas.midX, MCanvas.midY, MCanvas.globalImg[8], frame % 20 * 0.01f + 1.5f, 0, 0);
			} else if (boxType >= 3 && boxType != 17) {
	        	if(smogTimer > 0) {
	        		float sc;
					// Swirl scale ramps 0.2 per tick to 1.0 by tick 5, holds, then shrinks 0.08
					// per tick after 40 (0.2 at tick 50).
					if (smogTimer < 5) {
						sc = 0.2f * smogTimer;
					} else if (smogTimer > 40) {
						sc = 1.0f - 0.08f * (smogTimer - 40);
					} else {
						sc = 1.0f;
					}
	        		
	        		MDraw.drawScrewRotate(g, MCanvas.globalImg[10], (int)X, (int)Y-20, frame*5, sc, sc/4);
					MDraw.drawRotate(g, X, Y - 100, (frame * 2), sc * 2, 250,
							MCanvas.globalImg[11], false);
	        		
	        		// The rising image fades 10 alpha per tick and is drawn only while smogTimer
	        		// is below 24.
	        		int alpha = 250-smogTimer*10;
					if (alpha > 10) {
						MDraw.drawScaleImage(g, (int)X, (int)Y-150-smogTimer*10, MCanvas.globalImg[7], 1.0f, alpha);
					}
	        	}
	        	
				// Menu state 3 shows the box description with its buttons; type 15 has its own
				// layout and help bubble, and the others show info text and a mileage badge.
				if (menu.state == 3) {
					if (boxType == 15) {
						MDraw.drawRotate(g, MCanvas.midX, MCanvas.midY + 140, MCanvas.stateCount * 2, 2.0f, 200,
								MCanvas.globalImg[11], false);
						MDraw.drawBoxDec(g, boxType, boxDesc, MCanvas.midX, MCanvas.midY - 150, false);
						MDraw.drawScaleImage(g, MCanvas.midX, MMain.scrH - 100, MCanvas.imgButton[1], 1.0f, 0, 0);
						MDraw.drawShadowString(g, MCanvas.midX + 30, MMain.scrH - 90, MCanvas.strMenuPopInfo[33], 30,
								0xffffffff, 2);
						MDraw.drawScaleImage(g, MCanvas.midX, 90, MCanvas.globalImg[17], 1.8f, 200, 0, 1);
						MDraw.drawTalkdRect(g, (int) MCanvas.midX, 100, 440, 160);
						MDraw.drawLineStringCenter(g, MCanvas.strGameHelp[9], MCanvas.midX + 1.0f, 90.0f, 22, 0xff583c23);
					} else {
						MDraw.drawBoxDec(g, boxType, boxDesc, MCanvas.midX, MCanvas.midY - 150, false);
						MDraw.drawScaleImage(g, MCanvas.midX, MMain.scrH - 100, MCanvas.imgButton[4], 1.0f, 0, 0);

						if (boxType == 3) {
							MDraw.drawString(g, MCanvas.midX, MMain.scrH - 110, Data.boxInfoText[8], 20, 0xff737373, 2);
							MDraw.drawShadowString(g, MCanvas.midX, MMain.scrH - 80, Data.boxInfoText[infoIndex], 26,
									0xffffffff, 2);
						} else {
							MDraw.drawShadowString(g, MCanvas.midX, MMain.scrH - 90, Data.boxInfoText[infoIndex], 28,
									0xffffffff, 2);
						}

			        	MDraw.drawRotate(g, MCanvas.midX+360, MCanvas.midY-20, MCanvas.stateCount*2, 0.7f, 150, MCanvas.globalImg[11], false);
			        	MDraw.drawScaleImage(g, MCanvas.midX+360, MCanvas.midY, MCanvas.globalImg[30], 0.6f, 0, 2);
			        	
			        	MDraw.drawString(g, MCanvas.midX+360, MCanvas.midY+30, "+"+MMain.getMileagePoint(infoIndex), 23, 0xffc59e15, 2);
					}
				} else if (menu.state == 18) {
					MDraw.drawBoxDec(g, boxType, boxDesc, MCanvas.midX, MCanvas.midY - 150, false);
					MDraw.drawScaleImage(g, MCanvas.midX, MMain.scrH - 100, MCanvas.imgButton[4], 1.0f, 0, 0);
					MDraw.drawShadowString(g, MCanvas.midX, MMain.scrH - 90, MCanvas.strInfo[36], 28, 0xffffffff, 2);
				}
			}
        }
        	
//-----------------------------------------------------------------------------------------------
    	if(animTimer > 0) {	//	RESULT
    		if(boxType == 17) {
            // Overlay alpha ramps 10 per tick to 100. The card slides to midY-250 from
            // 10+midY-50*animTimer: with midY 360, tick 1 is 320, tick 5 is 120, then 110.
            MDraw.fillRect(g, 0, 0, MMain.scrWW, MMain.scrH, 0xff654931, (animTimer > 10 ? 100 : animTimer*10));
            
        	float SY;
        	if(animTimer > 5)
        		SY = MCanvas.midY - 250;
        	else
        		SY = 10 + (MCanvas.midY - animTimer * 50);
        	
        	int stTyp;
        	// Equipment uses its grade frame; other kinds use frame 0.
        	if(rewardType == 0) {
				stTyp = ((rewardIndex%18)/3);
            	MDraw.drawScaleImage(g, MCanvas.midX, SY+ 90, MCanvas.imgGradeBox[stTyp], 1.2f, 0, 0);
    		} else {
            	MDraw.drawScaleImage(g, MCanvas.midX, SY+ 90, MCanvas.imgGradeBox[0], 1.2f, 0, 0);
    		}
        	
        	MDraw.drawRotate(g, MCanvas.midX, SY+90+20, MCanvas.stateCount*2, 1.0f, 200, MCanvas.globalImg[11], false);
        	
        	if(rewardType == 0) {
            	MDraw.drawEquip(g, rewardIndex/18, rewardIndex%18, MCanvas.midX, SY+20, 1.0f, false, false);
        	} else {
            	MDraw.drawScaleImage(g, MCanvas.midX, SY+100, rewardImage, 1.0f, 0, 0);
        		if(rewardType == 2) 
        		MDraw.drawString(g, MCanvas.midX, SY+110, ""+rewardCount, 30, 0xffffffff, 2);
        	}

			MDraw.drawString(g, MCanvas.midX, SY - 10, rewardText,
					34, 0xffffffff, 2);
    		} else {
	            MDraw.fillRect(g, 0, 0, MMain.scrWW, MMain.scrH, 0xff654931, (animTimer > 10 ? 150 : animTimer*10));
    			
            // Up to seven slots are centred with 150 px spacing (three give midX-150, midX and
            // midX+150). From eight on, rows of eight start at midX-525 and wrap 150 px down.
            float CX = (filledCount > 7 ? MCanvas.midX-525 : MCanvas.midX-((filledCount-1)*75));
            
        	if (contents != null) {
				
        		for(i=0; i<filledCount; i++) {
        			
        			float SX = CX + i%8*150;
        			float SY = 70 + i/8*150;
					
        			if(i < contents.length) {
        				int category;
        				if (contents[i] >= 400)
							category = 4;
						else if (contents[i] >= 300)
							category = 1;
						else if (contents[i] >= 200)
							category = 2;
						else
							category = 0;

						// each slot appears three ticks after the previous one
						int start = i * 3;
						if (animTimer > start) {
							// Each slot starts three ticks after the previous one and over five
							// ticks slides from offset 170 to 10 and scales from 0.55 to 0.8.
							int offset3 = animTimer > start + 5 ? 10 : 210 - (animTimer - start) * 40;
							float sc = animTimer > start + 5 ? 0.8f : (animTimer - start) * 0.05f + 0.5f;
							int itemNo;
							int gradTyp;
							// Equipment shows its grade 0..5; fairies and pets shift their grade
							// up one so they always get a badge; relics use frame 0.
							if (category == 0) {
								itemNo = contents[i] % 18;
								gradTyp = itemNo / 3;
							} else if (category == 2) {
								itemNo = (contents[i] - 200) % 18;
								gradTyp = itemNo / 3 + 1;
							} else if (category == 1) {
								itemNo = (contents[i] - 300) % 18;
								gradTyp = itemNo / 3 + 1;
							} else {
								itemNo = contents[i] - 400;
								gradTyp = 0;
							}

							MDraw.drawScaleImage(g, SX, SY, MCanvas.imgGradeBox[gradTyp], 0.9f, 0, 1);

							if (category == 0) {
								MDraw.drawEquip(g, contents[i] / 18, itemNo, SX, SY + offset3, sc, false, false);
							} else if (category == 2) {
								MDraw.drawFairy(g, itemNo, SX, SY + offset3, sc, false, false, 0);
							} else if (category == 1) {
								MDraw.drawPet(g, itemNo, SX, SY + offset3, sc, false, false, 0);
							} else if (category == 4) {
								MDraw.drawRelic(g, itemNo, SX, SY + offset3, 1.0f, false, 0);
							}

							// A grade burst plays for the first five ticks. The glow then fades
							// out by 40 ticks after the slot start and the grade badge by about
							// 45.
							if (gradTyp > 0 && imgGrade != null) {
								if (animTimer < start + 5) {
									MDraw.drawScaleImage(g, SX, SY + 75, MCanvas.globalImg[36],
											1.3f - (animTimer - start) * 0.01f, 255);
								} else if (animTimer < start + 50) {
									int alpha = 200 - (animTimer - (start + 20)) * 10;
									if (alpha > 0)
										MDraw.drawScaleImage(g, SX, SY + 75, MCanvas.globalImg[36], 1.0f, alpha);
								}

								if (animTimer < start + 5 && imgGrade[5] != null)
									MDraw.drawRotate(g, SX, SY + 75, MCanvas.stateCount * 2,
											5.0f - ((start + 5) - animTimer), 250, imgGrade[5], false);

								if (imgGrade[gradTyp - 1] != null) {
									int alpha2 = 255 - (animTimer - (start + 20)) * 10;
									if (alpha2 > 0)
										MDraw.drawScaleImage(g, SX, SY + 20, imgGrade[gradTyp - 1], 0.5f, alpha2);
								}
							}

                   		if(gradTyp > 0)
                   			MDraw.drawString(g, SX + 30, SY + offset3 + 20, MCanvas.strInfo[gradTyp], 18, Data.gradeColor[gradTyp], 1);
                   		
						// Sub-level 1 is marked A, and sub-level 2 is marked S with a small glow.
						int subLvNo = itemNo % 3;

							if (subLvNo == 1)
							MDraw.drawString(g, SX + 50, SY + offset3 + 20, "A", 20, 0xffffffff, 2);
							else if (subLvNo == 2) {
								MDraw.drawRotate(g, SX + 50, SY + offset3 + 10, MCanvas.stateCount * 2, 0.3f, 255,
										MCanvas.globalImg[11], false);
								MDraw.drawString(g, SX + 50, SY + offset3 + 20, "S", 25, Data.gradeColor[1], 2);
                   		}
                   		
                   		MDraw.drawString(g, SX + 50, SY + offset3 + 110, " x " +  contentCounts[i], 23, 0xffc8c8c8, 1);
                   		}
        			}
            		
            		// Flash scale falls from 6 at tick 1 to 2 after tick 4, and the image slides
            		// from midX+600 to midX by tick 4. It fades 20 alpha per tick after tick 10,
            		// while the centre burst grows during ticks 1 to 5.
            		if(effectTimer > 0) {
            			float gSc = (effectTimer > 4 ? 2.0f : 7.0f-effectTimer*1.0f);
            			int gAlp = 255;
            			if(effectTimer > 10) {
            				gAlp = 250 - (effectTimer-10)*20;
            			}
            			
            			float gSX = (effectTimer < 5 ? (MCanvas.midX+800 - (effectTimer)*200) : MCanvas.midX);
            			
						if (imgGrade != null && imgGrade[effectIndex] != null)
							MDraw.drawScaleImage(g, gSX, MCanvas.midY, imgGrade[effectIndex], gSc, gAlp);
						if (effectTimer < 6)
	            			MDraw.drawScaleImage(g, MCanvas.midX, MCanvas.midY, MCanvas.globalImg[21], effectTimer*1.0f, 250);
            		}
        		}
        	}
    		}
    		
            menu.drawBoxInfo(g, false);

			// The close button appears 30 ticks into the result overlay.
			if (animTimer > 30) {
				MDraw.drawImage(g, MCanvas.midX, MMain.scrH - 60, MCanvas.imgButton[2], 0, 0);
				MDraw.drawShadowString(g, MCanvas.midX, MMain.scrH - 50, MCanvas.strGlobal[0], 32, 0xffffffff, 2);
			}
		}

		if (luckyText != null) {

			MDraw.fillRect(g, 0, 0, MMain.scrWW, MMain.scrH, 0xff000000,
					(luckyTimer > 10 ? 200 : luckyTimer * 20));

			// luckyTimer advances per draw call. The popup slides in 200 px per call from -970,
			// overshoots to +30 at tick 5 and settles at 0, while the dim ramps 20 alpha per call
			// up to 200.
			int offset3 = luckyTimer > 5 ? 0 : luckyTimer * 200 - 970;
			int sp = (int) (MCanvas.midY) + 360;
			luckyTimer++;
			MDraw.drawScaleImage(g, MCanvas.midX - 420 + offset3, sp, MCanvas.imgGoblin, 1.0f, 255, 0, 2);
			MDraw.drawScaleImage(g, MCanvas.midX - 400 + offset3, sp - 350, MCanvas.globalImg[40], 1.0f, 250);
			MDraw.drawColorChar(g, luckyText.toCharArray(), MCanvas.midX - 400 - 230 + offset3, sp - 370, 20,
					0xffcbc9c6, 0xffd39f7d, 100);

			if (luckyEquip != -1) {
				// The lucky equipment is decoded like slot codes: grade frame from %18/3, type
				// from /18, and sub-level name from Data.gradeStep at code%3.
				int stTyp = ((luckyEquip % 18) / 3);
				MDraw.drawScaleImage(g, MCanvas.midX, MCanvas.midY - 200, MCanvas.imgGradeBox[stTyp], 1.0f, 0, 1);

				MDraw.drawRotate(g, MCanvas.midX, MCanvas.midY - 120, luckyTimer * 2, 0.9f, 200,
						MCanvas.globalImg[11], false);

				MDraw.drawEquip(g, luckyEquip / 18, luckyEquip % 18, MCanvas.midX,
						MCanvas.midY - 200, 1.0f, false, false);

				MDraw.drawString(g, MCanvas.midX, MCanvas.midY - 210, MCanvas.strEquip[luckyEquip], 25,
						0xffd39f7d, 2);

				MDraw.drawString(g, MCanvas.midX, MCanvas.midY - 40, MCanvas.strInfo[stTyp] + " "
						+ Data.gradeStep[luckyEquip % 3] + MCanvas.strInfo[37], 25, Data.gradeColor[stTyp], 2);
        	}
    	}
    }
}
