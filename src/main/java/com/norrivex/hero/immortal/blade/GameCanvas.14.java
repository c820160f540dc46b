/*
 * Rebuilds the playfield each time a map is entered, with camTimer choosing the kind of map: 0,
 * stage maps 1–99 grouped in fours, dungeon floors from 100, a single opposing hero at 200, and
 * four AI heroes plus a boss from 300. resetMap first clears flags and counters, deactivates
 * pooled effects, and destroys old monsters, NPCs and spare heroes. It then reallocates the
 * animations and monsters arrays, loads the background, and fills slots. animations, petSlots and
 * the companion pets share the petCount cursor, so every Animation2 added bumps petCount. Finally
 * it restores the player's companions, places other heroes and picks background music.
 */
package com.norrivex.hero.immortal.blade;
import android.graphics.Bitmap;

public class GameCanvas extends MCanvas {

	public Bitmap[] monsterImages;
	public Bitmap[][] monImages; //스테이지용
	public Bitmap bgImage;
	
	public Hero hero;
	public Hero[] heroes;
	
	// 게임 객체
	public int maxSlots = 5;
	/**
	 * Rebuilt with 200 entries on every reset; an index here is also what petSlots stores.
	 */
	public Animation2[] animations;
	/**
	 * Reallocated with monCount entries on every reset; on stage maps the last three entries are
	 * reserved, from the end: pet, quest guard, fixed monster id 10.
	 */
	public Mon[] monsters;
	public Npc[] npcs;
	public Mon guardMonster;
	
	public Stone[] stones;
	public Rune[] runeSlots;
	public Smog[] smogs;
	public Quest[] quests;
	
	public boolean rewardsPending, bossPending, locked, bossFlag, isBossStage, bossPhaseActive;
	public int[] keyIds;
	public int mapTimer;
	public int goblinTimer, bufOffset, stoneTimer;
	
	public int bossPhase, bossId, bossTimer4;
	public byte chapterType, goldDir, heroMode;
	public float speedScale, cameraShake;
	public boolean isBattleOver, areaFlag, eventFlag2, flagA, isDungeonClear, dungeonFlag, flagA1;
	public int extraSpawn, spareCount;
	public String duelName;
	public String[] aiNames;
	public int mapRows, loadedMonId, bonusMinLv, fadeOutTimer, bannerTick, dungeonTier;
	public int bonusCounter, menuIndex;
	
	public int mapFlag, killCount2, dragAlpha;
	public int nodeY, comboCount2, comboCount3, shakeTimer, petSlotIndex, heroFocusIndex;
	
	public boolean hintShown, bossLock, busy, bannerOpen, isOrbShown, isSecondaryShown; 
	public boolean isHeroTurned;
	/**
	 * One entry per cooldowns entry, set when canEnter returns 0 for that map link.
	 */
	public boolean[] areaVisited = {false, false, false, false, false};
	public int actionCounter, chainCount, pendingAttacks, pendingRewards;

	public boolean[] unlockedFlags = {false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, 
			false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false};
	
	public MString messageBox;
	public int heroCount;
	public int[] heroIds;
	public int[] petSlots;
	public int activeMonCount, monCount;
	/**
	 * Four map-link values read from Data.loadMap starting at camTimer*4, also handed to loadBg.
	 */
	public byte[] cooldowns = {0,0,0,0};
	public boolean[] questDone;
    public float bgX, bgY, scrollY2, scrollX, spawnBaseX, spawnBaseY;

    /**
     * Four values 0–8, rerolled on every unlocked stage map.
     */
    public byte[] aiEquipData, spawnPoints={-1,-1,-1,-1};
    public int idleTicks;
    public int comboHits;
    public int beamCount, beamOffset;
    public int petCount;
    public Menu menu;
    public int camTimer;

	/**
	 * npcs (at least 15 entries), petSlots, questDone, messageBox and hero are dereferenced
	 * without checks, and monCount and mapRows size the new arrays and slot layout, so all must be
	 * set before calling.
	 */
	public void resetMap() {

		fadeOutTimer=1;
		onRatePop=false;
		bossLock=false;
		busy=false;
		MMain.isNpcTalking=false;
		MMain.IS_DUELBATTLE=false;
		MMain.PARTNER_ID=-1;
		bossPhaseActive=false;
		bossPending=false;
		bossId=-1;
		isBattleOver=false;
		eventFlag2=false;
		flagA=false;
		// Cleared only on maps 1, 5, 9…, the first map of each group of four.
		if(camTimer%4==1) { isOrbShown=false; }
		chainCount=0;
		unlockedFlags[19]=false;
		unlockedFlags[23]=false;
		bonusCounter=0;
		comboCount2=0;
		killCount2=0;
		comboHits=0;
		nodeY=0;
		isSecondaryShown=false;
		comboCount3=0;
		goblinTimer=0;
		mapFlag=0;
		menuIndex=0;
		for(int i=0;i<questDone.length; i++) {
			questDone[i]=false;
		}
		if(1<camTimer&&camTimer<100) setFlock(false);
		if(!MMain.endReview && camTimer==14) {
			onRatePop=true;
			ratePopCnt=0;
		}
		// Pending rewards take priority; otherwise an open banner reopens menu state 19, else the
		// menu is set to -1.
		if(menu!=null) {
			if(rewardsPending) {
				chkRewards();
				rewardsPending=false;
			}else {
				if(bannerOpen) {
					menu.setState((byte)19);
					bannerOpen=false;
				}else {
					menu.setState((byte)-1);
				}
			}
		}


		for(int i=0; i<10; i++) {
			if(mFire[i]!=null) mFire[i].active=false;
		}

		if(effSnow!=null) {
		for(int i=0; i<50; i++) {
			if(effSnow[i]!=null) effSnow[i].active=false;
		}
		}

		petCount=0;
		idleTicks=0;  
		shakeTimer=0;
		heroFocusIndex=-1;
		isHeroTurned=false;

		pendingAttacks=0;
		pendingRewards=0;
		// Nulls a fixed 200 entries, matching the allocation below.
		if (animations != null){
			for(int i=0;i<200; i++) animations[i]=null;
			animations = null;		
		}
		// Each monster is destroyed before its reference is dropped; the array is reallocated
		// below with the current monCount.
		if (monsters != null){
			for(int i=0; i<monCount; i++){
				if(monsters[i] != null){
					monsters[i].destroy();
					monsters[i]=null;
				}
			}
			monsters=null;
		}
		System.gc();

		// petCount restarts at 0 here, so the first slot filled below is index 0.
		animations = new Animation2[200];
		monsters = new Mon[monCount];
		activeMonCount=0;
		petCount=0;
		if(stones!=null) {
		for(int i=0; i<3; i++) {
			if(stones[i]!=null) {
				stones[i].active=false;
			}
		}
		}
		// -1 marks a petSlots entry as empty.
		for(int i=0;i<petSlots.length; i++) petSlots[i]=-1;
		locked=false;
		bossFlag=false;
		for(int i=0; i<15; i++) {
			if(npcs[i]!=null) {
				npcs[i].destroy();
			npcs[i]=null;
			}
		}
		if(hero!=null) hero.robotSlot1=-1;
		
		// The background is kept for maps 101–199 because only map 100 loads bg20 below; later
		// floors reuse it.
		if(!(100<camTimer&&camTimer<200)) {
			bgImage = null;
			System.gc();
		}
		
		if(heroes!=null) {
			if(heroes[1]!=null) {
				heroes[1].destroy();
				heroes[1]=null;
				System.gc();
			}
		}
		if(camTimer==0) {
			bgImage = MMain.loadBg(0, cooldowns);
			MMain.ON_AUTO=false;
			setCam();
			bgX=-scrollX;
			bgY=-scrollY2;
			createNpc();
		// The hero is revived only when MMain.GET_ON is false.
		if(!MMain.GET_ON) {
			hero.setLive(true);
			hero.setStat(true);
			hero.setState((byte)0);
			createHeroBuf(hero, 0, 30, 1.0f);
		}

			// isBattleOver is raised when Data.itemCounts at setPotionId+5 is zero or less.
			if(Data.itemCounts[MMain.setPotionId+5]<=0) this.isBattleOver=true;
			
			if(heroes!=null) {
				if(heroes[0]!=null) {
					heroes[0].destroy();
					heroes[0]=null;
					System.gc();
				}
			}
		}else if(camTimer==200) {
			bgImage =MMain.loadImage("bg/bg21");
			hero.setDir((byte)0);
			isHeroTurned=true;
			if(heroes!=null) {
				if(heroes[0]!=null) {
					heroes[0].destroy();
					heroes[0]=null;
					System.gc();
				}
				
			if(chapterType==0) {
				heroes[0]=new Hero(this, 1, midX+440, midY, bufOffset, 200, duelName, Data.duelHeroData, (byte)2, true,
						Data.duelHeroData[6], Data.duelHeroData[7], Data.duelHeroData[8], 0);
				heroes[0].setLive(true);
				heroes[0].addRage2(300);
				heroes[0].setBuf();
				for(int i=0; i<Data.equippedRunes.length; i++) {
					if(Data.equippedRunes[i]==-1) continue;
					if(MMain.getRandomInt(2)==0) {
						runeSlots[Data.equippedRunes[i]]=new Rune(this, heroes[0], Data.equippedRunes[i], (byte)(Data.runeLevels[Data.equippedRunes[i]]+1));
					}else {
						runeSlots[Data.equippedRunes[i]]=new Rune(this, heroes[0], Data.equippedRunes[i], Data.runeLevels[Data.equippedRunes[i]]);
					}
			}
			}else {
				heroes[0]=new Hero(this, midX+440, midY, (byte)2);
			}
			}
		}else if(camTimer>=300) {
			bgImage=MMain.loadImage("bg/bg22");
			if(heroes!=null) {
				
			// Each AI hero takes a 6-byte slice of aiEquipData at (i-16)*6, so 24 bytes are read.
			// The x offsets from midX are -400, -200, 0 and +200. The shared roll randVal3 is 0–4,
			// so %9 leaves it unchanged and %3 gives 0–2.
			for(int i=16; i<20; i++) {
				if(heroes[i]!=null) {
					heroes[i].destroy();
					heroes[i]=null;
				}
			}
			System.gc();
			int randVal3=MMain.getRandomInt(5);
				byte[] array=new byte[6];
				for(int i=16; i<20; i++) {
					System.arraycopy(aiEquipData, (i-16)*6, array, 0, 6);
				heroes[i]=new Hero(this, i+1, midX-400+(i-16)*200, midY+MMain.getRandomInt(5)*50, MMain.heroLv, camTimer, aiNames[i-16], array, (byte)3
						, true, (byte)(randVal3%9), (byte)(randVal3%9), (byte)(randVal3%3), 0);
				heroes[i].setLive(true);
				heroes[i].addRage2(300);
				heroes[i].setBuf();		
			}
	}
			// The boss id is camTimer-180 and its image index camTimer-280: camTimer 300 gives id
			// 120, boss/m20, bossOffsets[20] and strMonName3[13]. Id 125 (camTimer 305) also gets
			// wings. This runs even when heroes is null.
			animations[petCount] = new Animation2(MMain.loadMonImages("boss/m"+(camTimer-180-100), getMonData(camTimer-180,(byte)9)), getMonData(camTimer-180, (byte)0), Data.bossOffsets[camTimer-180-100]);
			if(camTimer-180==125) animations[petCount].loadWing(camTimer-180);
			petSlots[petCount]=petCount;
			int randVal=getMonData(camTimer-180, (byte)1);	
			monsters[0]=new Mon(this, animations[petCount], camTimer-180, randVal, 0);
			monsters[0].name=strMonName3[camTimer-180-100+13-20];

			petCount++;
			activeMonCount++;

		isHeroTurned=true;
		}else {
		if(camTimer>=100) {
			// DUNGEON_STAGE counts from 1, so map 100 is stage 1.
			MMain.DUNGEON_STAGE=camTimer-99;
			isHeroTurned=true;
			isDungeonClear=false;
			dungeonFlag=false;
			beamOffset=0;
			bgX=0;
			bgY=0;

		if(camTimer==100) bgImage = MMain.loadImage("bg/bg20");
		int dungeonIdx=camTimer-100;
		// Clamping makes floors past the end of Data.dungeonMons reuse its last entry.
		if(dungeonIdx>Data.dungeonMons.length-1) dungeonIdx=Data.dungeonMons.length-1;
		else if(dungeonIdx<0) dungeonIdx=0;
		keyIds=Data.dungeonMons[dungeonIdx];
		// Floors where camTimer+1 is divisible by 5 (104, 109, 114…) are locked with a boss and
		// get no stone.
		if((camTimer+1)%5==0) {
			locked=true;
		}
		// rand5 0–13 picks a cell in a 7×2 grid: column rand5%7 gives x offsets from -420 to +300
		// in steps of 120, and row rand5/7 gives midY or midY+160. For example, 10 gives (midX-60,
		// midY+160).
		int rand5=MMain.getRandomInt(14);
		float xin = midX - 420 + (float)(rand5 % 7) * 120;
		float yin = midY + (rand5 / 7) * 160;
		if(xin==midX&&yin==midY+160) {
			xin=midX+240;
		}
		
		if(locked) {
			stones[0].active=false;
		}else {
		stones[0].create(0, xin, yin);
		}

		// Two fires are placed at x midX-180 and midX+220, y 90.
		createFire(midX-200+20, 90, (byte)0, -1, 1.5f, 0, 1);
		createFire(midX+200+20, 90, (byte)0, -1, 1.5f, 0, 1);
		
		}else{ //100보다 작을 경우
			// Four maps share a background: maps 1–4 give prev 1 and maps 5–8 give prev 2.
			int prev = (camTimer-1)/4+1;
			int etc2=camTimer*4;
			for(int i=0; i<4; i++) {
				cooldowns[i]=Data.loadMap[etc2+i];
			}
			bgImage = MMain.loadBg(prev, cooldowns);
			// An area in state 1 moves to state 2 on entry and is saved at once.
			if(Data.areaStates[prev]==1) {
				Data.areaStates[prev]=2;
				saveGameData();
			}
			setCam();
			bgX=-scrollX;
			bgY=-scrollY2;
			// Every fourth map (4, 8…) is a locked boss map.
			if(camTimer%4==0) {
				locked=true;
				bossFlag=true;
				isHeroTurned=true;
				actionCounter=0;
			} 
			keyIds=Data.stageMons[camTimer];
			// A new furthest stage is saved; past stage 5 goblinTimer starts, and a new locked map
			// starts task 9.
			if(camTimer>MMain.STAGE_NO) {
				MMain.STAGE_NO=(byte)camTimer;
				if(MMain.STAGE_NO>5) goblinTimer=1;
				saveQuickData();
				if(locked) MyGame.startTask((byte)9, null, null, null);
			}

			// Stones appear from map 5. When stoneTimer has run out, stones[1] is placed and
			// stones[2] has a one-in-two chance, and the timer is reset to 5000; otherwise only
			// stones still active are moved.
			if(camTimer>4) {
				int roll=MMain.getRandomInt(10);
				if(stoneTimer<=0) {
				stones[1].create(1, bgX+300+roll*80, bgY+300);
				roll=MMain.getRandomInt(10);
				if(roll<5) {
				stones[2].create(1, bgX+1600+roll*80, bgY+310);
				}
				stoneTimer=5000;
				}else {
					if(stones[1].active) {
					stones[1].create(1, bgX+500+roll*180, bgY+300);
					}
					roll=MMain.getRandomInt(10);
					if(stones[2].active) {
				stones[2].create(1, bgX+500+roll*140, bgY+310);
					}
				}
			}
			
		if(heroes!=null) {
			if(heroes[0]!=null) {
				heroes[0].destroy();
				heroes[0]=null;
				System.gc();
			}
			// heroes[0] is live only on unlocked maps when SOLDIER_NO is 1; heroes[1] is a
			// placeholder that stays not live.
			heroes[0]=new Hero(this, midX, midY, (byte)1);
			if(!locked&&MMain.SOLDIER_NO==1) {
				heroes[0].setLive(true);
				heroIds[0]=0;
			}else {
				heroes[0].setLive(false);
				heroIds[0]=0;
			}
			
			heroes[1]=new Hero(this);
			heroes[1].setLive(false);
			heroIds[1]=1;
		}
	}
		
		// mapTimer counts the regular monster kinds. On locked maps keyIds[0] is the boss, so it
		// is excluded and etc starts at 1. monImages[k] is used with keyIds[k].
		if(locked) mapTimer=keyIds.length-1; else mapTimer=keyIds.length;
		// 현재 사용할 몬스터 종류 인덱스
		int etc=0;
		
		setMonImgBuffer(keyIds);

		if(locked) {
			etc=1;
			int randVal=keyIds[0];
			if(camTimer<100) {
				// Stage bosses use Data.bossOffsets[id-100]; dungeon id 94 gets its own offset
				// set.
				animations[0]=new Animation2(monImages[0], getMonData(randVal, (byte)0), Data.bossOffsets[randVal-100]);
			}else {
				if(randVal==94) {
					animations[0]=new Animation2(monImages[0], getMonData(randVal, (byte)0), new int[] {0,60,60,0,0,-50,-50});
				}else{
					animations[0]=new Animation2(monImages[0], getMonData(randVal, (byte)0));
				}
			}
			petSlots[petCount]=petCount;
			petCount++;
			if(randVal==109||randVal==111||randVal==115) {//날개
				animations[0].loadWing(randVal);
			}
			int randVal2=getMonData(randVal, (byte)1);
			// On stage maps bannerTick*5 is added to the second getMonData value.
			if(camTimer<100) randVal2+=bannerTick*5;
			monsters[0]=new Mon(this, animations[0], randVal, randVal2, 0);
			// A stage boss is reset in place and named from strMonName3[id-100]; a dungeon boss is
			// created at midX, midY-100 and named from strMonName2[id-70].
			if(camTimer<100) {
				monsters[0].reset();
				monsters[0].name=strMonName3[randVal-100];
			}else {
				monsters[0].create(midX, midY-100);
				monsters[0].name=strMonName2[randVal-70];
			}
			activeMonCount++;
		}
		// slot starts at 1 after a boss, otherwise at 0.
		int slot=petCount;
		if(mapTimer > 0){ 
			if(camTimer<100) {
				// Regular monsters fill slots up to mapRows-maxSlots, switching kind at each
				// group's last slot. With mapRows 20, maxSlots 5, mapTimer 3 and no boss, groupEnd
				// = 20-5-10-1 = 4: kind 0 fills slots 0–4, kind 1 fills 5–9 and kind 2 fills
				// 10–14, leaving 15–19.
				for(; slot<mapRows-maxSlots; slot++) {

					MMain.getRandomInt(mapTimer);
					int randVal=keyIds[etc];
					animations[slot]=new Animation2(monImages[etc], getMonData(randVal, (byte)0));
					petSlots[petCount]=petCount;
					petCount++;
					monsters[slot]=new Mon(this, animations[slot], randVal, getMonData(randVal, (byte)1)+bannerTick*5, slot);
					if(mapTimer > 1) {
						// 각 종류의 마지막 칸에서 다음 종류로 넘어감
						int groupEnd=mapRows-maxSlots-(mapTimer-1)*maxSlots-1;
						if(slot == groupEnd) {
							etc++;
						}
						if(mapTimer > 2) {
							if(slot == maxSlots+groupEnd) {
								etc++;
							}
							if(mapTimer > 3 && slot == groupEnd+maxSlots*2) {
								etc++;
							}
						}
						// Clamping keeps etc inside keyIds.
						if(etc>keyIds.length-1) etc=keyIds.length-1;
					}
				}
				if(!locked) {

				// Each group of four maps has one extra monster id in Data.extraMons, where -1
				// means none. Images are reloaded only when the id differs from loadedMonId, so
				// maps in the same group reuse them.
				if(camTimer/4<Data.extraMons.length) {
						int randVal=Data.extraMons[camTimer/4];
						if(randVal != -1 && loadedMonId!=randVal) {
							monsterImages=null;
							System.gc();
							loadedMonId=randVal;
							monsterImages = MMain.loadMonImages("mon/"+randVal, getMonData(randVal, (byte)9));
						}
						if(randVal!=-1 && monsterImages != null) {
							int randVal2=getMonData(randVal, (byte)0);
				// Fills the trailing maxSlots slots; afterwards slot equals mapRows.
				for(slot=mapRows-maxSlots; slot<mapRows;slot++) {
					animations[slot]=new Animation2(monsterImages, randVal2);
					petSlots[petCount]=petCount;
					petCount++;
					monsters[slot]=new Mon(this, animations[slot], randVal, getMonData(randVal, (byte)1)+bannerTick*5, slot);
				}
						}
					}
			}
			// Pet grade is camTimer/8 plus upgradeLevels[14], capped at 11: map 20 with level 3
			// gives 5. Its animation goes at slot, its Mon at monsters[monCount-1].
			goldDir=(byte) (camTimer/8 + Data.upgradeLevels[14]);
			if(goldDir>11) goldDir=11;
			animations[slot] = new Animation2(MMain.loadMonImages("pet/"+(int)goldDir, getPetData(goldDir, (byte)9)), getPetData(goldDir, (byte)0));
				petSlots[petCount]=petCount;
				petCount++;
				monsters[monCount-1]=new Mon(this, animations[slot], goldDir, MMain.heroLv, (byte)26);
				
				boolean skipF=false;
				// On maps 6 and 7, while quest step 2 or 3 is below 5, a guard NPC fills
				// monsters[monCount-2] and npcs[2]. It stands at midX-800 only when quest 2 or 3
				// has status 3; otherwise it is parked far off-screen.
				if(camTimer==6||camTimer==7) {
					if(Data.questSteps[2]<5||Data.questSteps[3]<5) skipF=true;
				}
				if(skipF) {
				animations[petCount]=new Animation2(MMain.loadNpcImages("npc/11"), 17);
				petSlots[petCount]=petCount;
				animations[petCount].dirH=1;
				animations[petCount].shadow=imgShadow[5];
				guardMonster = monsters[monCount-2]=new Mon(this, animations[petCount], 200, (byte)17, (byte)2);
				petCount++;
				activeMonCount++;
				npcs[2]=new Npc(monsters[monCount-2], 2, null, midX, midY);
				
				if(quests[2].status==3) {
					quests[2].setTalk(quests[2].npcTalkId, quests[2].subjectId);
					monsters[monCount-2].create(midX-800, midY);
				}else if(quests[3].status==3) {
					quests[3].setTalk(quests[3].npcTalkId, quests[3].subjectId);
					monsters[monCount-2].create(midX-800, midY);
				}else {
					monsters[monCount-2].create(-100000, -100000);	
				}
				}
				
				// A fixed monster id 10 with mon/69 images fills monsters[monCount-3] on every
				// stage map.
				animations[petCount]=new Animation2(MMain.loadMonImages("mon/"+69, 5), 7);
				petSlots[petCount]=petCount;
				monsters[monCount-3]=new Mon(this, animations[petCount], 10, (byte)7, (byte)15);
				petCount++;
				activeMonCount++;
				if(!locked) {
					int length=spawnPoints.length;
					for(int i=0; i<length; i++) {
						spawnPoints[i]=-1;
					}
					// 0~8 사이 난수로 채움, 앞 칸이 모두 같은 값이면 다시 뽑음
					int i=0;
					// A roll is rejected only when every earlier entry equals it: after [3], a 3
					// is rerolled, but after [3,5] any roll is accepted.
					while(i<length) {
						int randVal=MMain.getRandomInt(9);
						if(i!=0) {
							boolean placed=false;
							for(int j=0; j<i; j++) {
								if(spawnPoints[j]!=randVal) {
									spawnPoints[i]=(byte)randVal;
									placed=true;
									break;
								}
							}
							if(!placed) continue;
						}else {
							spawnPoints[i]=(byte)randVal;
						}
						i++;
					}
					// The loop bound equals groupEnd+1, so only the first group spawns at once (5
					// in the example above).
					for(int j=0; j<mapRows-maxSlots-(mapTimer-1)*maxSlots; j++) {
						spawnMon(j, 0);
					}
				}
			}else {
				if(!locked) {
					// Unlocked floors get (camTimer-100)/25+5 monsters: 5 at 100, 6 at 125, 8 at
					// 199. Each picks a random kind from the mapTimer kinds.
					int count=(camTimer-100)/25+5;
					activeMonCount=0;
					for(int i=0; i<count; i++) {
						int randVal1=MMain.getRandomInt(mapTimer);
						int randVal=keyIds[randVal1+etc];
						animations[i]=new Animation2(monImages[randVal1+etc], getMonData(randVal, (byte)0));
						petSlots[petCount]=petCount;
						petCount++;
						dungeonTier=MMain.STAGE_NO-16;
						if(dungeonTier<0) dungeonTier=0;
						// The value is 100, plus 5 per stage past 16, plus j+2 for each floor past
						// 100. Map 103 with STAGE_NO 18 gives 100+10+2+3+4 = 119.
						int randVal2 = 100+dungeonTier*5;
						int etc2=camTimer-100;
							for(int j=0; j<etc2; j++) {
								randVal2+=j+2;
							}
						monsters[i]=new Mon(this, animations[i], randVal, randVal2, i);
						int randVal3=MMain.getRandomInt(10);
						int rand5=MMain.getRandomInt(5);
						// x runs from midX-500 to midX+400 in steps of 100. y grows with i/3 as
						// float division, about 33 per index, plus 0–120 of jitter.
						float xin = midX - 500 + (float)(randVal3) * 100;
						float yin = midY - 150 + (float)i/3 * 100 +rand5*30; 
						monsters[i].create(xin, yin);
						activeMonCount++;
					}
				}
			}
		}
		}
// The hero's two missile pools (10 and 6 entries) are deactivated so shots do not carry into the
// new map.
if(hero.missiles!=null)
		for(int i=0;i<10; i++) {
	if(hero.missiles[i]!=null) {
		if(hero.missiles[i].active) hero.missiles[i].active=false;
	}
	}
if(hero.missiles2!=null) {
	for(int i=0; i<6; i++) {
		if(hero.missiles2[i]!=null) {
			if(hero.missiles2[i].active) hero.missiles2[i].active=false;
		}
	}
}
		if(camTimer<100) {
			sndPlayer.stop();
			// Companions are restored on every stage map except map 0.
			if(camTimer!=0) {
			if(MMain.PET_NO!=-1) {
		animations[petCount] = new Animation2(MMain.loadMonImages("pet/"+(int)(MMain.PET_NO), getPetData(MMain.PET_NO, (byte)9)), getPetData(MMain.PET_NO, (byte)0));
		hero.createPet(animations[petCount], MMain.PET_NO, 0);
		petSlotIndex=petCount;
				petSlots[petCount]=petCount;
				petCount++;
			}
		if(MMain.ROBOT_NO!=-1) createRobot(hero, MMain.ROBOT_NO);
		if(MMain.ROBOT_NO2!=-1) createRobot2(MMain.ROBOT_NO2);
		if(MMain.ROBOT_NO3!=-1) createRobot3(MMain.ROBOT_NO3);
		// Each level of upgradeLevels[13] adds a kind-11 missile. Each level of upgradeLevels[18]
		// adds kind 12 (getPercentFloat with 4 and 10), or kind 14 (with 7 and 10) once
		// upgradeLevels[27] is above 0.
		for(int i=0; i<Data.upgradeLevels[13]; i++) {
		hero.createHeroMsl2(11,1, hero.attackPower,0);
		}
		for(int i=0; i<Data.upgradeLevels[18]; i++) {
			if(Data.upgradeLevels[27]>0) {
			hero.createHeroMsl2(14,1, MMain.getPercentFloat(hero.attackPower, 7.0f,10.0f),0);
			}else {
			hero.createHeroMsl2(12,1, MMain.getPercentFloat(hero.attackPower, 4.0f,10.0f),0);
			}
		}
			}
		if(MMain.RIDER_NO!=-1) {
			createRider(true);
			if(MMain.GET_ON) hero.rider.setLive(true);
		}
		// cooldowns is reloaded here for every stage map, including 0. A non-zero link that
		// canEnter accepts marks the area visited. On the map before a boss (camTimer%4==3), a
		// link to a boss map shows pinfo37.
		for(int i=0; i<4; i++) {
			cooldowns[i]=Data.loadMap[camTimer*4+i];
			if(cooldowns[i]!=0) {
				if(canEnter(cooldowns[i])==0) {
					areaVisited[i]=true;
					if(camTimer%4==3&&cooldowns[i]%4==0) messageBox.setPopInfo(R.string.pinfo37);
				}
			}
		}
		if(heroes != null) {
			// Heroes from index 2 are hidden first. On map 0, those with stateTimer 0 and aiMode
			// other than 4 are scattered randomly with aiMode 0 or 1.
			for(int i=2; i<heroCount; i++) {
				if(heroes[i]==null) continue;
				heroes[i].setLive(false);
				if(heroes[i].riding)heroes[i].rider.setLive(false);
				if(camTimer==0) {
					if(heroes[i].stateTimer==0&&heroes[i].aiMode!=4) {
						heroes[i].setLive(true);
						heroes[i].secenterXY(midX-600+MMain.getRandomInt(5)*300-i*50, midY-300+MMain.getRandomInt(5)*150+i*50);
						if(MMain.getRandomInt(2)==0) heroes[i].aiMode=1;
						else heroes[i].aiMode=0;
					} else {
						heroes[i].setOffline(false);
					}
				}else {
					// Elsewhere, with ROOM_NO above 0, a hero becomes the partner only with
					// stateTimer 1, aiMode -1, 0, 1 or 4, and petSlotIndex equal to camTimer;
					// PARTNER_ID records its index.
					if(MMain.ROOM_NO>0){
						if(heroes[i].stateTimer>=1) {
					boolean flag=false;
					if(heroes[i].stateTimer==1){
						if(heroes[i].aiMode==-1||heroes[i].aiMode==0||heroes[i].aiMode==1||heroes[i].aiMode==4){
							if(camTimer==heroes[i].petSlotIndex) flag=true;
						}
					}
						if(flag) {
							heroes[i].setLive(true);
							heroes[i].aiMode=1;
							int randVal3 = MMain.getRandomInt(9);
							int xin2=getSpawnX(randVal3), yin2=getSpawnY(randVal3);
							heroes[i].secenterXY(spawnBaseX+xin2, spawnBaseY+yin2);
							createAiPet(heroes[i]);
							int etc=petCount;
							// Heroes above level 130 also get an npc/0 companion.
							if(heroes[i].level>130) {
								animations[etc]=new Animation2(MMain.loadNpcImages("npc/0"), 17);
									heroes[i].createPet(animations[etc], (byte)12, 1, messageBox.getInsertString(R.string.instructorName, heroes[i].name));
									petSlots[petCount]=etc;
									petCount++;
							}
							
							// Heroes above level 79 may get a robot, with thresholds tested from
							// the top. At level 170, roll 3 gives kind 9, roll 5 gives kind 5 and
							// roll 8 or 9 gives none.
							if(heroes[i].level>79) {
								int kind=-1;
								int randVal=MMain.getRandomInt(10);
								if(heroes[i].level>250&&randVal<2) {
									kind=14;
								}else if(heroes[i].level>204&&randVal<3) {
									kind=12;
								}else if(heroes[i].level>164&&randVal<4) {
									kind=9;
								}else if(heroes[i].level>120&&randVal<6) {
									kind=5;
								}else if(randVal<8) {
									kind=2;
								}
								if(kind!=-1) {
									createRobot(heroes[i], kind);	
								}
							}
							MMain.PARTNER_ID=i;
						}
						else {
							heroes[i].setOffline(false);
						}
						}else {
							heroes[i].setLive(false);
							if(heroes[i].riding) heroes[i].rider.setLive(false);
						}
}
				}
			}
			
			// AI heroes 16–19 are hidden on stage maps.
			for(int i=16; i<20; i++) {
				if(heroes[i]==null) continue;
				heroes[i].setLive(false);
			}
		}
		
		if(camTimer==0) {
			// Map 0 plays music only after the first stage has been reached, and locked maps use
			// track 6.
			if(MMain.STAGE_NO>0) sndPlayer.playBgSound(5, true, 0.5f);
		}else if(locked) {
			sndPlayer.playBgSound(6, true, 1.0f);
		}else {
			// beamCount selects the stage music, where -1 means none, and
			// Data.stageLevels[beamCount+1] gives bonusMinLv.
			int randVal=Data.stageBgms[beamCount]; 
			if(randVal!=-1) {
				sndPlayer.playBgSound(randVal, true, 0.5f);
			}
			bonusMinLv=Data.stageLevels[beamCount+1];
		}
		}else if(camTimer<200) {
			// In the dungeon the hero is moved to midX, midY+200, and the pet returns only if its
			// level is above 0.
			this.hero.secenterXY2(midX, midY+200);
	if(MMain.PET_NO!=-1) {
		if(Data.petLevels[MMain.PET_NO]>0) {
		animations[petCount] = new Animation2(MMain.loadMonImages("pet/"+(int)(MMain.PET_NO), getPetData(MMain.PET_NO, (byte)9)), getPetData(MMain.PET_NO, (byte)0));
		hero.createPet(animations[petCount], MMain.PET_NO, 0);
			petSlots[petCount]=petCount;
			petSlotIndex=petCount;
			petCount++;
			hero.pets[0].setLive(true);
		}
	}
			if(MMain.ROBOT_NO!=-1) createRobot(hero, MMain.ROBOT_NO);
			if(heroes != null) {
			for(int i=0; i<heroCount; i++) {
				if(heroes[i]==null) continue;
				heroes[i].setLive(false);
				if(heroes[i].riding) heroes[i].rider.setLive(false);
			}
			}
			// Music restarts only on floors 100, 105, 110…
			if((camTimer-100)%5==0) sndPlayer.playBgSound(2, true, 0.5f);
		}else {
			// At 200 every hero from index 2 is hidden and track 6 plays.
			if(camTimer==200){
				sndPlayer.stop();
				if(heroes != null) {
				for(int i=2; i<heroCount; i++) {
					if(heroes[i]==null) continue;
					heroes[i].setLive(false);
					if(heroes[i].riding)heroes[i].rider.setLive(false);
				}
				}
		sndPlayer.playBgSound(6, true, 0.5f);
			}else if(camTimer>=300){
				sndPlayer.stop();
				if(heroes != null) {
					for(int i=0; i<heroCount; i++) {
						if(heroes[i]==null) continue;
						heroes[i].setLive(false);
						if(heroes[i].riding)heroes[i].rider.setLive(false);
					}
					for(int i=16; i<20; i++) {
						if(heroes[i]==null) continue;
						heroes[i].setLive(true);
						heroIds[i]=i;
					}
					}
						bossPhase=5;
						isBossStage=false;
						sndPlayer.playSound(52, false);
			}
		}
		// Every hero receives the map number through setEtc.
		hero.setEtc(camTimer);
		if(heroes != null) {
		for(int i=0; i<heroes.length; i++) {
			if(heroes[i]==null)continue;
			heroes[i].setEtc(camTimer);
		}
		}
		// Map 0 and every map from 100 turn auto mode off and show warn21.
		if(camTimer == 0 || camTimer>=100) {
			MMain.ON_AUTO=false;
			messageBox.setWarning(R.string.warn21);
		}

	}
}
