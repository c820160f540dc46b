/*
 * Holds the play-session state for the main canvas and runs the checks made during play: equipping
 * a pet or fairy, deciding whether the hero may act, counting kills and scores, moving tutorial
 * steps along, paying offline rewards, recharging raid keys and deciding when popups or pet spawns
 * happen. Most methods read and write the static tables in Data and static fields in MMain rather
 * than local state, so their order matters. For example, chkTutorialComplete moves a step from
 * shown to done, and chkNewTutorial later pays or replays it. Changes are made persistent by
 * calling saveGameData, saveEtcData, saveQuickData or saveItemData right after the tables change.
 */
package com.norrivex.hero.immortal.blade;
import android.graphics.Bitmap;

import java.util.ArrayList;

public class GameCanvas extends MCanvas {
	public byte gameState;
	public Hero hero;

	public Quest[] quests;
	/**
	 * questDone is cleared by chkNewTutorial. achieved needs at least eight entries, because
	 * chkPoint writes indexes 0 to 7.
	 */
	public boolean[] questDone,achieved;
	public boolean isHeroTurned;
	
	/**
	 * Filled by chkOfflineReward as flat pairs of display id then count, so its size divided by
	 * two gives the number of reward rows.
	 */
	public ArrayList<Integer> itemIdList;
	
	public int[] upgradeCosts = {2600, 700, 150, 700, 1400,
								  300, 1400, 1400, 700, 300};
	public Animation2[] animations;
	public int[] petSlots;
	public int firstItemId;
	public String firstItemMessage;
	public float dragAngle;
	public int killCount, pageCount, riderNeedCount, questTimer3;
	public int curtainY;
	public int stageIdx, lastEventId, questPage, questLimit2;
	public int autoMoveTimer,petSlotIndex,petCount,chestLock,chatLock,firstEventState,piggyTimer;
	public int bossTimer, bossWaitTimer, actionCooldown, cooldownTimer, petSpawnTimer;
	public boolean bossLock,busy,busy2,missionActive;
	public long eventStartTime, lastBufTime;
	public boolean isPageBlocked,isNodeOpen,locked;

	// 오프라인 보상 계산 결과
	public int floorLimit, fireLimit, beamLevel, bufLimit2, bonusKills, npcLimit, offlineTicks, offlineRewardCount;
	/**
	 * chkOfflineReward reuses this field to hold the kill-based amount it computes, and resets it
	 * to 0 at the start of each run.
	 */
	public float cameraShake;

	public boolean viewFlag;
	public int viewCount, stepCount, tickCount;

	public Bitmap bgImage;
	public Menu menu;

	public int frameCount2;

	public MString messageBox;
	 
	/**
	 * Slot 1 handles the fairy (MMain.FAIRY_NO) and slot 0 the pet (MMain.PET_NO); any other slot
	 * returns true with no change. When up is false this only checks whether the swap is allowed,
	 * so callers can ask first and apply later.
	 */
	public boolean changeInven(byte slot, byte pos, boolean up) {
		if (MMain.GET_ON) {
			messageBox.setWarning(R.string.warn17);
			return false;
		}
		
		if (slot == (byte) 1) {
			// Choosing the fairy that is already equipped is refused only while it is busy;
			// otherwise it is built again.
			if (MMain.FAIRY_NO == pos) {
				if (hero.fairy.isBusy)
					return false;
			} else {
				if (Data.fairyCounts[pos] <= 0)
					return false;
				if(stageIdx>=100)return false;
			}
			if (up) {
				hero.fairy = null;
				MMain.FAIRY_NO = pos;
				hero.createFairy(pos);
			}
		} else if (slot == 0) {
			if (MMain.PET_NO == pos)
				return false;
			if (Data.petCounts[pos] <= 0)
				return false;

			// The unlock level is taken as one below the table value, e.g. petInfo level 30 lets a
			// level 29 hero through, while a level 28 hero is refused and, when up, shown the
			// "Lv.30" popup.
			if (MMain.heroLv < Data.petInfo[pos][1] - 1 && !MMain.DEBUG_VER) {
				if (up)
					messageBox.setPopInsertInfo(R.string.unlock, "Lv." + Data.petInfo[pos][1]);
				return false;
			}
			if (up) {
				// In stage 0 only PET_NO is recorded and no pet object is built.
				if(stageIdx!=0) {
					// With no pet equipped yet, a new animation takes the next free slot at
					// petCount and petSlotIndex remembers it, so a later swap replaces that slot
					// instead of adding another.
					if (MMain.PET_NO == -1) {
						animations[petCount] = new Animation2(MMain.loadMonImages("pet/" + pos, getPetData(pos, (byte) 9)),
								getPetData(pos, (byte) 0));
						petSlots[petCount]=petCount;

						hero.createPet(animations[petCount], pos, 0);
						petSlotIndex = petCount;
						petCount++;
						setHeroTalk2(11,messageBox.getString(R.string.heroTalk11));
					} else {
						animations[petSlotIndex] = new Animation2(MMain.loadMonImages("pet/" + pos, getPetData(pos, (byte) 9)),
								getPetData(pos, (byte) 0));
						hero.createPet(animations[petSlotIndex], pos, 0);
						chkTutorialComplete(9);
					}
				}
				MMain.PET_NO = pos;
			}
		}
		return true;
	}
	public void chkFirstEventShow(int y) {
		// This needs eventStartTime to be set and is skipped once the first purchase exists;
		// FIRSTEVENT_TIME uses -1 to mean "not started", so the start time is stamped and saved
		// only the first time.
		if(!MMain.FIRST_PURCHASE&&MMain.heroLv>=30&&eventStartTime!=0) {
			firstEventState=1;
			curtainY=y;
			sndPlayer.playSound(50,false);
			if(MMain.FIRSTEVENT_TIME==-1) {
	    		MMain.FIRSTEVENT_TIME=MMain.getCurTime();

	    		saveEtcData(true);

			}
		}
	}
	public boolean chkFirstGetItem(int index) {

		// This is one-shot per index: the flag is set and saved below, so later calls return
		// false. Indexes other than 0 to 2 keep the previous firstItemMessage.
		if (Data.firstGetFlags[index] != 0)
			return false;
		chestLock=1;
		firstItemId=index;
		if (index == 0)
			firstItemMessage = messageBox.getString(R.string.first0);
		else if (index == 1)
			firstItemMessage = messageBox.getString(R.string.first1);
		else if (index == 2)
			firstItemMessage = messageBox.getString(R.string.first2);
		
		Data.firstGetFlags[index] = 1;
		saveGameData();
		return true;
	}

	public void chkGetItem(int monNo) {
		// Assumes quests has at least 38 entries.
		for (int i = 0; i < 38; i++)quests[i].chkGetItem(monNo);
	}
	
	/**
	 * Hero state 19 blocks every action. For attackNo 1 and 2, the sign of the x offset from
	 * dragAngle is compared with facingDir and stored in isHeroTurned as a side effect: for
	 * example, facingDir 1 with x = 5 gives true. A turned hero is allowed fewer states.
	 */
	public boolean chkHeroState(byte attackNo) {
		byte state = hero.state;
		if (state == 19) {
			return false;
        } else if (attackNo == 0) {
            if (state != 1)return false;
        } else if (attackNo == 1) {
	        	int x = (int) MMain.gecenterXYbyAngle(dragAngle, 14,0);
	            if (hero.facingDir == 1)
	                isHeroTurned = x > 0;
	            else
	            	isHeroTurned = x <= 0;
	            if (isHeroTurned) {
	                if (state != 0 && state != 2)
						return false;
	            } else {
	                if (state != 0)
						return false;
	            }
        } else if(attackNo == 2) {
        	// Only attackNo 2 also checks MMain.GET_ON, the cooldown timer and busy.
        	if ((MMain.GET_ON))return false;
       	  if ((cooldownTimer > 0) || busy)return false;
      	    int x = (int) MMain.gecenterXYbyAngle(dragAngle, 14,0);
             if (hero.facingDir == 1)
            	 isHeroTurned = x > 0;
             else
            	 isHeroTurned = x <= 0;
             if (isHeroTurned) {
 				 return state == 0 || state == 2;
             }
             return state == 0 || state == 1 || state == 2;
        }
         else {
            if (state != 0 && state != 1 && state != 2)return false;
        }
		return true;
	}


	public void chkMonKill(Mon mon) {
		int bossValue;

		// Both counters go up even when mon is null; only the score parts below need a monster.
		killCount++;

		pageCount++;
		if (missionActive) {
			MMain.CUR_KILLMON = killCount;
			if (MMain.MISSIONSTART_TIME != -1) {
				// The mission window is 86400 seconds from MISSIONSTART_TIME. The kill that finds
				// it expired is still copied to CUR_KILLMON.
				long remainSec = MMain.getRemainTime(MMain.MISSIONSTART_TIME, 86400);
				if (remainSec <= 0) {
					missionActive = false;
				}
			}
		}
		if (mon != null) {
			// Each level adds 1 per 30 levels, e.g. a level 95 monster gives 5 + 3 = 8 mission
			// points.
			int value = 5 + mon.lv / 30;
			MMain.MISSION_SCORE += value;
		}
		if(stageIdx>=100&&gameState==6){
			if (mon != null && mon.isMidBoss) {
				// For example, at DUNGEON_STAGE 2 a mid-boss adds 2000 to HIGH_SCORE2 and any
				// other monster adds 400.
				bossValue = 1000 + MMain.DUNGEON_STAGE * 500;
			} else {
				bossValue = 200 + MMain.DUNGEON_STAGE * 100;
			}
			MMain.HIGH_SCORE2 += bossValue;
		}
	}

	/**
	 * Step i's state is kept at tutorialStates[i + 30], moving from 0 to 1 when shown and from 1
	 * to 2 in chkTutorialComplete. lastEventId is picked in three passes, and each pass runs only
	 * if the one before found nothing.
	 */
	public void chkNewTutorial(boolean isChkLv) {
		lastEventId = -1;
		if(MMain.STAGE_NO>5)return;
		if(Data.tutorialStates[40]==3)return;
		
		for(int i=0;i<questDone.length;i++)questDone[i]=false;
		
		for (int i = 0; i < Data.tutorialLevels.length; i++) {
			int maxStatus=1;
			if(isChkLv)maxStatus=2;
			// First pass: the first step whose level is reached and whose state is still 0 is
			// chosen and marked shown. A negative level means the step never opens by level.
			if (Data.tutorialLevels[i] >= 0 && Data.tutorialLevels[i] <= MMain.heroLv) {
				if (Data.tutorialStates[i + 30] < maxStatus && Data.tutorialStates[i + 30] ==0) {
					if (i == 14 && quests[0].status == 3) 
					{
							lastEventId =  i;
							break;
					} else {
						lastEventId = i;
						break;
					}
				}
			}
		}
		if (lastEventId != -1) {
			questLimit2 = 1;
			Data.tutorialStates[lastEventId + 30] = 1;
			sndPlayer.playSound(50,false);
		}

		if (lastEventId == -1)
			for (int i = 0; i < Data.tutorialLevels.length; i++) {
				if (Data.tutorialStates[i + 30] == 2) {
					// Second pass: the first finished step pays its reward once the hero is 3
					// levels past it (e.g. step level 10, hero level 13) and leaves lastEventId at
					// -1. Before that level it is shown again.
					if (Data.tutorialLevels[i] + 3 <= MMain.heroLv) {
						chkTutorialReward(Data.tutorialRewards[i]);
						break;
					} else {
						lastEventId = i;
						break;
					}
				}
			}
		if (lastEventId == -1)
			for (int i = 0; i < Data.tutorialLevels.length; i++) {
				// Third pass: falls back to the first step still shown, skipping steps 4 and 9.
				if (Data.tutorialStates[i + 30] == 1&&i!=4&&i!=9) {
					if(i==10&&Data.shopCounts[0]==0) {
						lastEventId = i;
						break;
					}else {
						lastEventId = i;
						break;
					}
				}
			}
		if (lastEventId != -1) {
			saveGameData();
		}
	};

	/**
	 * The list is rebuilt before the menu check, so a refusal in menu state 24 leaves it empty.
	 */
	public boolean chkOfflineReward(boolean ad) {

		if (MMain.heroLv < 20)
			return false;
		itemIdList = new ArrayList<Integer>();
		lastBufTime = MMain.getPassedTime(MMain.OFFLINE_TIME);
		if (menu.curState == 24)
			return false;
		int factor = 1;
		isNodeOpen = true;
		cameraShake=0;
		fireLimit = 0;
		long muliplier = 5;
		if (ad)
			muliplier = 1;
		// The offline time is capped at 5 hours (18000 s), or at 1 hour when ad is true. In the ad
		// case bufLimit2 is multiplied by 4 at the end, after all items have been paid from the
		// unscaled value.
		long maxTime = muliplier * 60 * 60;
		if (lastBufTime >= maxTime) {
			lastBufTime = maxTime;
		}
		int level = MMain.heroLv;

		floorLimit = MMain.heroLv;
		// One tick per 6 seconds, e.g. 3 hours (10800 s) gives 1800 ticks.
		offlineTicks = (int) (lastBufTime / (6 * factor));
		// 경험치 계산 (최대 15레벨 상승)
		int ticks = offlineTicks;
		int levelUpExp = getHeroLvupEXP(level);
		int exp =MMain.HERO_EXP;
		bufLimit2 = 0;
		if (ticks > 0) {
			// Each tick gives level * 15 exp, e.g. 300 at level 20. fireLimit totals it. On a
			// level-up, the overflow above levelUpExp is dropped. Gains stop at 15 levels above
			// the starting level.
			while (ticks >= 0 && level < floorLimit + 15) {
				ticks--;
				fireLimit += level * 15;
				if ((exp += level * 15) >= levelUpExp) {
					level++;
					levelUpExp = getHeroLvupEXP(level);
					exp = 0;
				}
			}
		}

		// beamLevel keeps the leftover exp and npcLimit the number of levels gained.
		beamLevel = exp;
		npcLimit = level - MMain.heroLv;

		int killTicks = offlineTicks;
		if (killTicks > 10)
			killTicks = killTicks - 5 + MMain.getRandomInt(10);

		// Uses a float divisor so odd kill requirements are not truncated.
		cameraShake = killTicks * (getStatUpCost(0, MMain.heroLv) / (getHeroLvupKill(MMain.heroLv)/2f));

		if (killTicks > 0) {
			if (Data.bonusPercents[3] > 0) {
				// bonusKills is only written when the bonus percent is positive.
				bonusKills = MMain.getPercent(killTicks, Data.bonusPercents[3], 100);
			}
			bufLimit2 += killTicks + bonusKills;
		}

		int gold = 1 + MMain.getRandomInt(2) + MMain.getPercent(bufLimit2, 20, 100);
		// Each reward adds a display pair to itemIdList and the same count to itemCounts at index
		// id - 1.
		itemIdList.add(2);
		itemIdList.add(gold);
		Data.itemCounts[2 - 1] += gold;

		int jewel = MMain.getPercent(bufLimit2, 1, 500);
		// A large jewel amount is cut back to 10 plus a small random extra.
		if (jewel > 10)
			jewel = 10 + MMain.getRandomInt(3);
		if (jewel > 0) {
			itemIdList.add(3);
			itemIdList.add(jewel);
			Data.itemCounts[3 - 1] += jewel;
		}

		int sEssence = MMain.getRandomInt(2) + (bufLimit2 / 500);
		if (sEssence > 0) {
			itemIdList.add(9);
			itemIdList.add(sEssence);
			Data.itemCounts[9 - 1] += sEssence;
		}
		int rareEssence = MMain.getRandomInt(3) + MMain.getPercent(bufLimit2, 26, 1000);
		if (rareEssence > 0) {
			itemIdList.add(11);
			itemIdList.add(rareEssence);
			Data.itemCounts[11 - 1] += rareEssence;
		}
		int eliteEssence = MMain.getRandomInt(5) + MMain.getPercent(bufLimit2, 24, 1000);
		if (eliteEssence > 0) {
			itemIdList.add(12);
			itemIdList.add(eliteEssence);
			Data.itemCounts[12 - 1] += eliteEssence;
		}

		int epicEssence = MMain.getRandomInt(2) + MMain.getPercent(bufLimit2, 28, 1000);
		if (epicEssence > 0) {
			itemIdList.add(13);
			itemIdList.add(epicEssence);
			Data.itemCounts[13 - 1] += epicEssence;
		}
		int maxItemCount = MMain.getPercent(bufLimit2, 1, 100);

		if (maxItemCount > 0) {
			itemIdList.add(16);
			itemIdList.add(maxItemCount);
			Data.itemCounts[16 - 1] += maxItemCount;

			if (MMain.heroLv > 70) {
				itemIdList.add(15);
				itemIdList.add(maxItemCount + MMain.getRandomInt(2));
				Data.itemCounts[15 - 1] += maxItemCount;
				itemIdList.add(17);
				itemIdList.add(maxItemCount + MMain.getRandomInt(3));
				Data.itemCounts[17 - 1] += maxItemCount;
			}
			if (MMain.heroLv > 120) {
				itemIdList.add(18);
				itemIdList.add(maxItemCount + MMain.getRandomInt(5));
				Data.itemCounts[18 - 1] += maxItemCount;
			}
			if (MMain.heroLv > 150) {
				itemIdList.add(19);
				itemIdList.add(maxItemCount + MMain.getRandomInt(5));
				Data.itemCounts[19 - 1] += maxItemCount;
			}
			if (MMain.heroLv > 200) {
				itemIdList.add(20);
				itemIdList.add(maxItemCount + MMain.getRandomInt(5));
				Data.itemCounts[20 - 1] += maxItemCount;
			}
		}
		// 펫 지급
		int petGot = bufLimit2/3000;
		if(petGot>0) {
			int petNo=MMain.heroLv/30;
			if(petNo>7)petNo=7;
			itemIdList.add(50+petNo);
			itemIdList.add(petGot);
			Data.petCounts[petNo] += petGot;
			
			itemIdList.add(60+petNo);
			itemIdList.add(petGot);
			Data.fairyCounts[petNo] += petGot;
			// best_pet ends as the highest pet index with any count.
			for(int i=0;i<Data.petCounts.length;i++) {
				if(Data.petCounts[i]>0) {
					MMain.best_pet=(byte) i;
				}
			}
		}
		// 일반 장비 지급
		int eqSubPage = 10;
		// STAGE_NO picks the gear tier from 2 to 10, and each tier above 2 lowers the drop percent
		// by 11, e.g. stage 12 gives tier 5 and 67 percent of the 10-minute blocks offline.
		byte curStage=MMain.STAGE_NO;
		if(curStage<8)eqSubPage=2;
		else if(curStage<10)eqSubPage=3;
		else if(curStage<12)eqSubPage=4;
		else if(curStage<16)eqSubPage=5;
		else if(curStage<20)eqSubPage=6;
		else if(curStage<26)eqSubPage=7;
		else if(curStage<32)eqSubPage=8; 
		else if(curStage<38)eqSubPage=9; 
		int easyCount =100-(eqSubPage-2)*11;
		int equipmentBonus = MMain.getPercent((int) (lastBufTime / 600), easyCount, 100);
		if (equipmentBonus > 0) {
			
				itemIdList.add(100+eqSubPage);
				itemIdList.add(equipmentBonus);
				for(int i=0;i<equipmentBonus;i++) {
					// Drops cycle through six gear ids spaced 18 apart, e.g. tier 5 gives 5, 23,
					// 41, 59, 77, 95 and then repeats.
					int eqNo=i%6;
					int equipId = (eqSubPage ) + eqNo * 18; 
					setNewEquip(true, equipId);
					Data.equipCounts[equipId]++;
				}
		}

		if (ad)
			bufLimit2 *= 4;
		
		offlineRewardCount=itemIdList.size()/2;
		MMain.curEventId=-1;
		MMain.CUR_EVENTPOST=-1;
		saveQuickData();
		saveItemData();
		return true;
	}

	public boolean chkPiggyPop() {
		if (locked)return false;
		// piggyGoals holds two entries per step, and the first of each pair is the bank threshold.
		if (MMain.TOT_BANK >= Data.piggyGoals[MMain.PIGGY_STEP*2]) {
			piggyTimer=1;
			return true;
		}
		return false;
	}

	/**
	 * Recomputes the eight hint flags from scratch; flag 7 is also raised with flags 3, 5 and 6.
	 */
	public void chkPoint() {
		if(achieved==null)return;
		for(int i=0;i<8;i++)achieved[i]=false;
		for(int i=0;i<Data.upgradeList.length;i++) {
			if(menu.canLvup((byte) 0, i, false)==0) {
				achieved[0] = true;
				break;
			}
		}
		for(int i=0;i<Data.skillList.length;i++) {
			if(menu.canLvup((byte) 1, i, false)==0) {
				achieved[1] = true;
				break;
			}
		}
		for(int i=0;i<Data.equipCounts.length;i++) {
			if(Data.equipCounts[i]>=3) {
				achieved[2] = true;
				break;
 			}
		}
		for(int i=0;i<Data.petCounts.length;i++) {
			if(Data.petCounts[i]>=3||Data.fairyCounts[i]>=3) {
				achieved[4] = true;
				break;
 			}
		}
		if(Data.itemCounts[0]>=600) {
			achieved[3] = true;
			achieved[7] = true;
		}
		int count=0;
		for(int i=0;i<16;i++) {
			// Achievement goals sit at even indexes, and flag 5 needs more than two of the first
			// 16 achievements reached.
			if(Data.achieveProgress[i]>=Data.achieveGoals[i*2]) {
				count++;
				if(count>2) {
					achieved[5] = true;
					achieved[7] = true;
					break;
				}
			}
		}
		if(MMain.CUR_KILLMON>=500&&!menu.isAllGetReward()) {
			achieved[6] = true;
			achieved[7] = true;
		}
	}
	

	
	public void chkRadely() {
		
		// Every 30th frame there is a random chance to add one to CUR_RADE. At 5 it resets and, if
		// a raid is waiting, task 34 is started once with the user id, level and first equip slot.
		if(frameCount2%30==0) {
			if(MMain.getRandomInt(10)<2) {
				MMain.CUR_RADE++;
			}
		}
		
		if(MMain.CUR_RADE==5) {
			MMain.CUR_RADE=0;
			if(MMain.RADE_WAITING) {
				MyGame.startTask((byte) 34, "id=" + MMain.USER_ID,"lv="+MMain.heroLv,"equip="+(int) Data.equipSlots[0]);
				MMain.RADE_WAITING=false;
			}
		}
		if (MMain.TOT_RADEKEY < 3) {
			// A negative key count is treated as a reset to the full 3 keys.
			if (MMain.TOT_RADEKEY < 0) {
				MMain.TOT_RADEKEY = 3;
				MMain.RADEKEY_RESETTIME = MMain.getCurTime();
				saveGameData();
				saveEtcData(true);
			} else {
				// 30분마다 열쇠 1개 충전 (최대 3개)
				long passedTime = MMain.getPassedTime(MMain.RADEKEY_RESETTIME);
				if (passedTime >= 1800) {
					int creKeyNum = (int) (passedTime / 1800);
					MMain.TOT_RADEKEY += creKeyNum;
					if (MMain.TOT_RADEKEY > 3)
						MMain.TOT_RADEKEY = 3;
					// The reset time moves to now, so a partial interval is lost, e.g. after 2700
					// s one key is added and 900 s are dropped.
					MMain.RADEKEY_RESETTIME = MMain.getCurTime();
					saveGameData();
					saveEtcData(true);
				}
			}
		}
	}
	public int chkRiderPop() {
		int get;
		if (isPageBlocked)return -1;
		for(int i=0;i<6;i++) {
			get=0;
			for(int j=0;j<4;j++) {
				// Each of the 6 riders has four requirement pairs, with the item id at 3 + 2j and
				// the count at 4 + 2j. A rider pops only when exactly three are met, leaving the
				// unmet id and count in questTimer3 and riderNeedCount.
				if(Data.itemCounts[Data.riderData[i][3+j*2]-1]>=Data.riderData[i][4+j*2]) {
					get++;
				}else {
					questTimer3=Data.riderData[i][3+j*2];
					riderNeedCount=Data.riderData[i][4+j*2];
				}
			}
			if(get==3) {
				 menu.setSelect(i);
				 return i;
			}else {
				questTimer3=-1;
			}
			
		}
		return -1;
	}

	public void chkSpawnPet() {
		if (MMain.heroLv < 20)
			return;
		if (menu.curState!=-1||locked||bossLock||bossTimer>0||cooldownTimer>0||MMain.isNpcTalking||busy2||bossWaitTimer>0||
				autoMoveTimer>0||actionCooldown>0)return;
		int value = 1;
		if (Data.buyFlags[9])
			value = 2;

		// The counter only advances while none of the blockers above are set. Every 900 counted
		// frames one roll of 6 spawns a pet with 1 chance, or 2 chances when buyFlags[9] is
		// bought.
		petSpawnTimer++;
		if (petSpawnTimer % 900 == 0) {
			int rand = MMain.getRandomInt(6);
			if (rand < value) {
				spawnPet();
			}
		}
	}

	public boolean chkTutorial(int index) {
		// Menu tutorials use tutorialStates below index 30 as one-shot flags. Indexes 6 and above
		// 11 are still marked and saved but open no menu.
		if (Data.tutorialStates[index] == 1)
			return false;
		if (gameState != 1)
			return false;
		if ((chatLock > 0) || (cooldownTimer > 0)||MMain.isNpcTalking||busy2)
			return false;
		
		// chatLock is set to 1 here and blocks further tutorial popups until it is cleared again.
		chatLock = 1;
		questPage=index;
		
		Data.tutorialStates[index] = 1;
		messageBox.resetPop();
		bossLock = false;
		saveGameData();
		if (index == 0) {
        	menu.setState((byte) 19);
		} else if (index == 1) {
        	menu.setState((byte) 0);
		} else if (index == 2) {
        	menu.setState((byte) 2);
		} else if (index == 3) {
        	menu.setState((byte) 1);
		} else if (index == 4) {
        	menu.setState((byte) 5);
		} else if (index == 5) {
        	menu.setState((byte) 3);
		} else if (index == 7) {
        	menu.setState((byte) 28);
		} else if (index == 8) {
        	menu.setState((byte) 4);
		} else if (index == 9) {
        	menu.setState((byte) 8);
        	menu.subIndex=0;
		} else if (index == 10) {
        	menu.setState((byte) 4);
        	menu.setSubState((byte) 1);
		} else if (index == 11) {
        	menu.setState((byte) 14);
        	menu.setSubState((byte) 0);
		}
		sndPlayer.playSound(41,false);
		return true;
	}
	public void chkTutorialComplete(int index) {
		// Only a step in state 1 moves to 2; chkNewTutorial then pays it three levels later.
		if (Data.tutorialStates[index + 30] == 1) {
			lastEventId = index;
			Data.tutorialStates[index + 30] = 2;
			saveGameData();
			sndPlayer.playSound(50,false);
		}
	}
}
