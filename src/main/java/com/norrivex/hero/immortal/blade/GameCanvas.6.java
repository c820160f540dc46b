/*
 * Holds the battle-screen state for this canvas and the private setters that prepare it. Each
 * setter fills shared fields such as heroes, boss skill data, camera offsets, tip text, coupon
 * rewards and rank, and the drawing and update code reads them later. Many setters use guard flags
 * (bossLock, busy2, cooldownTimer, actionCooldown, menu.popupType) and return early when another
 * popup or action is running. Several of them drop an old bitmap or array, call System.gc(), and
 * then load the replacement, so only one copy is held at a time.
 */
package com.norrivex.hero.immortal.blade;
import android.graphics.Bitmap;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameCanvas extends MCanvas {
   public boolean bossPending;
   public Menu menu;
   public String helpText;
   public boolean isSelecting;
   /**
    * Set to 1 in setMyRank when the ranking type is 3, after a new rank is stored.
    */
   public int eventStep;
   public String[] tipLines;
   /**
    * In ranking type 3, setMyRank stores the rank held before the update here, so the old and new
    * ranks can be compared.
    */
   public int fadeStep;
   public int talkTimer;
   public Hero hero;
   public int bonusCounter;
   public int currentRank;
   public int bossWaitTimer;
   /**
    * Filled by slot index, and heroIds uses the same slots; setAiHero2 writes slot heroCount - 1,
    * so heroCount must already count the new hero.
    */
   public Hero[] heroes;
   public int actionCooldown;
   public char[] talkChars;
   public int flockTime;
   public byte[] bossSkillData;
   public int dungeonLevel;
   /**
    * Reset to 0 when a flock ends in setFlock.
    */
   public int beamTimer;
   public int autoMoveTimer;
   public String bossHelpText1;
   public String bossHelpText2;
   public Bitmap bgBitmap2;
   public boolean locked;
   public int camTimer;
   public Bitmap cloudImg;
   public int endingTimer;
   public int bossSkillPhase;
   public boolean isQuestDone;
   public int cooldownTimer;
   public int bossSkillCount;
   public byte flockDirection;
   public float scrollX;
   public Bitmap bannerImg;
   public float scrollY2;
   public int[] heroIds;
   public Bitmap newbieGradeImage;
   public int bossId;
   public float mapWidth;
   public Bitmap[][] monImages;
   public float mapHeight;
   public float spawnBaseX;
   /**
    * Loaded from the strBossTip array in setBossBattleTip; bossTipFlags decides which of these
    * entries apply.
    */
   public String[] bossTips;
   public boolean fadeFlag;
   public float spawnBaseY;
   public int heroCount;
   public int stageIdx;
   /**
    * These flags, together with bossTipFlags, are set by the boss setters and read by the tip and
    * boss display code.
    */
   public boolean bossWaitFlag;
   public float equipRate;
   /**
    * Chooses one of seven fixed camera layouts (0 to 6) in setCam; any other value leaves the
    * camera unchanged.
    */
   public int bossSkillIndex;
   public int cloudOpacity;
   public int namingTimer;
   public boolean autoSell;
   public float speedScale;
   /**
    * Raw string fields from the server "ai" array, read by position: 0 name, 1 level, 3 to 8
    * equipment, 9 to 11 extras, 12 the last Hero argument.
    */
   public ArrayList<String> aiHeroData;
   public Quest[] quests;
   public boolean namingSelected;
   public Bitmap flowerImg;
   public int aiHeroTimer;
   public int couponState;
   public int couponType;
   public byte gameState;
   public ArrayList<Integer> missionIds;
   public int couponItemValue;
   public boolean bossTipPending;
   public int holdTimer;
   /**
    * Together with couponType and couponItemValue, this is one triple read from Data.couponRewards
    * at index couponNo * 3.
    */
   public int couponAmount;
   public boolean bossPhaseActive;
   public int missionIndex;
   public String missionText;
   public boolean flagSecond;
   public int eventTime;
   public boolean bossLock;
   public boolean bossEventDone;
   public boolean busy2;
   /**
    * Reused by setTip as an index: a tip line, a help string, a banner tip or an item, depending
    * on stepCnt.
    */
   public int dragHold;
   /**
    * Tip mode chosen by setTip: 0 general help, 1 second help group, 2 level banner, 3 random tip
    * lines, 4 item description.
    */
   public int stepCnt;
   public boolean isActive;
   /**
    * Eight slots are kept, but setBossBattleTip only ever sets indices 0 to 6.
    */
   public boolean[] bossTipFlags = new boolean[]{false, false, false, false, false, false, false, false};
   public MString messageBox;

   /**
    * Rebuilds aiHeroData from the JSON "ai" array, then builds a Hero from it in the last hero
    * slot. The two try blocks are separate, so a parse failure leaves a short list; the get calls
    * in the second block then throw and are caught and logged, and no hero is built.
    */
   private void setAiHero2(String json) {
      byte[] equips = new byte[6];
      this.aiHeroData = null;
      this.aiHeroData = new ArrayList<>();

      try {
         JSONArray array = (new JSONObject(json)).getJSONArray("ai");

         for(int i = 0; i < array.length(); ++i) {
            this.aiHeroData.add(array.getString(i));
         }
      } catch (Exception e) {
         System.out.println(e);
      }

      try {
         String name = this.aiHeroData.get(0);
         int level = Integer.parseInt(this.aiHeroData.get(1));
         // Index 12 is read before the equipment loop, so a list with fewer than 13 entries fails
         // here, before any Hero is created.
         int lastValue = Integer.parseInt(this.aiHeroData.get(12));

         for(int i = 0; i < 6; ++i) {
            equips[i] = (byte)Integer.parseInt(this.aiHeroData.get(i + 3));
         }

         byte extra0 = 0;
         byte extra1 = 0;
         byte extra2 = 0;

         // Checking each value for null lets a JSON null leave that extra at 0 instead of failing
         // parseInt.
         for(int i = 0; i < 3; ++i) {
            String value = this.aiHeroData.get(i + 9);
            if (value != null) {
               switch(i) {
               case 0:
                  extra0 = (byte)Integer.parseInt(value);
                  break;
               case 1:
                  extra1 = (byte)Integer.parseInt(value);
                  break;
               case 2:
                  extra2 = (byte)Integer.parseInt(value);
               }
            }
         }

         int stage;
         // Stage numbers that are multiples of 4 are moved up by one, for example STAGE_NO 8 gives
         // stage 9, while 7 stays 7.
         if (MMain.STAGE_NO % 4 == 0) {
            stage = MMain.STAGE_NO + 1;
         } else {
            stage = MMain.STAGE_NO;
         }

         Hero[] heroList = this.heroes;
         int slot = this.heroCount - 1;
         int heroNo = this.heroCount;
         float baseX = MCanvas.midX - 300.0F;
         // The position is picked on a grid: with random factor k the x is midX - 300 + 150k, so k
         // = 2 puts the hero at midX, and the y steps by 50 from midY - 100.
         float posX = (float)(MMain.getRandomInt(5) * 150) + baseX;
         float posY = MCanvas.midY - 100.0F + (float)(MMain.getRandomInt(5) * 50);
         int direction;
         if (MMain.getRandomInt(2) == 0) {
            direction = 1;
         } else {
            direction = 0;
         }

         heroList[slot] = new Hero(this, heroNo, posX, posY, level, stage, name, equips, (byte)direction, false, extra0, extra1, extra2, lastValue);
         if (MMain.getRandomInt(2) == 0) {
            this.heroes[this.heroCount - 1].closeEyes = 1;
         } else {
            this.heroes[this.heroCount - 1].closeEyes = 2;
         }

         // Keeps heroIds in step with heroes, so the new slot maps to itself.
         this.heroIds[this.heroCount - 1] = this.heroCount - 1;
      } catch (Exception e) {
         System.out.println(e);
         MMain.LOG("AI HERO 2 FAIL====================");
      }
   }

   /**
    * Works out which boss-fight tips apply to the player. Nothing happens below hero level 20. All
    * flags are cleared first, so flags left from an earlier boss do not carry over.
    */
   private void setBossBattleTip() {
      if (MMain.heroLv < 20) {
         return;
      }

      this.messageBox.resetPop();
      this.bossTipPending = true;
      this.isQuestDone = true;
      this.bossTips = this.getResources().getStringArray(R.array.strBossTip);

      for(int i = 0; i < this.bossTipFlags.length; ++i) {
         this.bossTipFlags[i] = false;
      }

      // Flag 0 is set when menu.canLvup returns 0 for type 0. The other flags depend on item
      // counts, missing unlocks, skill 9, and level thresholds of 30 and 80 combined with an unset
      // bomb or robot slot.
      if (this.menu.canLvup((byte)0, 0, false) == 0) {
         this.bossTipFlags[0] = true;
      }

      if (Data.itemCounts[2] > 0) {
         this.bossTipFlags[1] = true;
      }

      if (!Data.unlockFlags[2] || !Data.unlockFlags[3]) {
         this.bossTipFlags[2] = true;
      }

      if (this.hero.skills[9].unlocked) {
         this.bossTipFlags[3] = true;
      }

      if (MMain.heroLv > 30) {
         this.bossTipFlags[4] = true;
      }

      if (MMain.heroLv > 80 && MMain.BOMB_NO == -1) {
         this.bossTipFlags[5] = true;
      }

      if (MMain.heroLv > 80 && MMain.ROBOT_NO == -1) {
         this.bossTipFlags[6] = true;
      }
   }

   /**
    * Prepares a boss encounter for monster id monId. bossId is monId - 100, so 101 gives boss 1,
    * and it indexes both Data.bossSkills and the "boss/f" background.
    */
   private void setBossSkillTip(int monId) {
      // For boss 101 on stage index 0, an NPC line plays once, when quest 2 or 3 has status 3;
      // bossEventDone stops it from repeating.
      if (monId == 101 && this.stageIdx == 0) {
         Quest[] questList = this.quests;
         if ((questList[2].status == 3 || questList[3].status == 3) && !this.bossEventDone) {
            this.setNpcTalk(8, this.messageBox.getString(R.string.npcEye0));
            this.bossEventDone = true;
         }
      }

      this.bossPending = true;
      this.bossPhaseActive = true;
      this.bossSkillPhase = 1;
      this.bossId = monId - 100;
      this.bossSkillData = new byte[3];
      this.bossHelpText1 = MCanvas.getMonHelp(monId, (byte)0);
      this.bossHelpText2 = MCanvas.getMonHelp(monId, (byte)1);
      // The new byte[3] above is replaced here by the row from Data.bossSkills, so this field
      // refers to that shared row. Each row needs at least three entries for the count below.
      this.bossSkillData = Data.bossSkills[this.bossId];
      this.bossSkillCount = 0;

      // Counts the non-zero skill ids among the first three, for example {4,0,7} gives
      // bossSkillCount 2.
      for(int i = 0; i < 3; ++i) {
         if (this.bossSkillData[i] != 0) {
            ++this.bossSkillCount;
         }
      }

      this.bgBitmap2 = MMain.loadImage("boss/f" + this.bossId);
      MCanvas.sndPlayer.playSound(21, false);
   }

   /**
    * Places the camera scroll, the spawn base and the hero for the current boss layout. Once
    * camTimer reaches 100, only the hero and spawn base are re-centred and the scroll is left as
    * it is. Otherwise bossSkillIndex picks a corner or edge: 5 scrolls to the top-left and moves
    * the spawn base half a map width to the right, and 6 does the mirror image on the right.
    */
   private void setCam() {
      if (this.camTimer >= 100) {
         this.hero.secenterXY(MCanvas.midX, MCanvas.midY + 300.0F);
         this.spawnBaseX = MCanvas.midX;
         this.spawnBaseY = MCanvas.midY + 50.0F;
      } else if (this.bossSkillIndex == 4) {
         this.scrollX = this.mapWidth / 2.0F;
         this.scrollY2 = 300.0F;
         this.spawnBaseX = MCanvas.midX;
         this.spawnBaseY = MCanvas.midY + 100.0F;
         this.hero.secenterXY(MCanvas.midX, MCanvas.midY + 100.0F);
         this.hero.mapX = 1400.0F;
         this.hero.mapY = MCanvas.midY + this.scrollY2;
      } else if (this.bossSkillIndex == 5) {
         this.scrollX = 0.0F;
         this.scrollY2 = 0.0F;
         this.spawnBaseX = MCanvas.midX + this.mapWidth / 2.0F;
         this.spawnBaseY = MCanvas.midY + 100.0F + 300.0F;
         this.hero.secenterXY(300.0F, 300.0F);
         this.hero.mapX = 300.0F;
         this.hero.mapY = 300.0F;
      } else if (this.bossSkillIndex == 6) {
         this.scrollX = this.mapWidth;
         this.scrollY2 = 0.0F;
         this.spawnBaseX = MCanvas.midX - this.mapWidth / 2.0F;
         this.spawnBaseY = MCanvas.midY + 100.0F + 300.0F;
         this.hero.secenterXY((float)(MMain.scrW - 300 - 300), 300.0F);
         this.hero.mapX = 2000.0F;
         this.hero.mapY = 300.0F;
      } else if (this.bossSkillIndex == 1) {
         this.scrollX = 0.0F;
         this.scrollY2 = 300.0F;
         this.spawnBaseX = MCanvas.midX + this.mapWidth / 2.0F;
         this.spawnBaseY = MCanvas.midY + 100.0F;
         this.hero.secenterXY(500.0F, MCanvas.midY);
         this.hero.mapX = 500.0F;
         this.hero.mapY = MCanvas.midY + this.scrollY2;
      } else if (this.bossSkillIndex == 0) {
         this.scrollX = this.mapWidth;
         this.scrollY2 = 300.0F;
         this.spawnBaseX = MCanvas.midX - this.mapWidth / 2.0F;
         this.spawnBaseY = MCanvas.midY + 100.0F;
         this.hero.secenterXY((float)(MMain.scrW - 300 - 200), MCanvas.midY);
         this.hero.mapX = 2060.0F;
         this.hero.mapY = MCanvas.midY + this.scrollY2;
      } else if (this.bossSkillIndex == 2) {
         this.scrollX = this.mapWidth / 2.0F;
         this.scrollY2 = 0.0F;
         this.spawnBaseX = MCanvas.midX;
         this.spawnBaseY = MCanvas.midY + 100.0F + 300.0F;
         this.hero.secenterXY(MCanvas.midX, 400.0F);
         this.hero.mapX = 1400.0F;
         this.hero.mapY = 400.0F;
      } else if (this.bossSkillIndex == 3) {
         this.scrollX = this.mapWidth / 2.0F;
         this.scrollY2 = this.mapHeight;
         this.spawnBaseX = MCanvas.midX;
         this.spawnBaseY = MCanvas.midY + 100.0F - 300.0F;
         this.hero.secenterXY(MCanvas.midX, (float)(MMain.scrH - 300));
         this.hero.mapX = 1400.0F;
         this.hero.mapY = 1100.0F;
      }

   }

   /**
    * Applies a coupon whose number arrives as a decimal string, so parseInt throws if the text is
    * not a number. An already used coupon only shows a warning. Otherwise the reward triple at
    * couponNo * 3 is read, for example coupon 2 reads entries 6, 7 and 8.
    */
   private void setCouponResult(String result) {
      int couponNo = Integer.parseInt(result);
      if (Data.couponUsed[couponNo] == 1) {
         this.messageBox.setWarning(R.string.warn20);
      } else {
         this.couponState = 1;
         int[] rewards = Data.couponRewards;
         int base = couponNo * 3;
         this.couponType = rewards[base];
         this.couponItemValue = rewards[base + 1];
         this.couponAmount = rewards[base + 2];
         if (this.couponType == 0) {
            MCanvas.resetItem((byte)1, this.couponAmount, true, true);
         } else if (this.couponType == 3) {
            Data.riderCounts[this.couponItemValue]++;
            if (MMain.RIDER_NO == -1) {
               MMain.RIDER_NO = (byte)this.couponItemValue;
            }

            this.hero.setRiderBody();
            this.createRider(false);
            MCanvas.saveItemData();
         }

         // The coupon is marked used and saved for every reward type, not only types 0 and 3.
         Data.couponUsed[couponNo] = 1;
         MCanvas.saveGameData();
      }
   }

   /**
    * Starts (true) or ends (false) a flock phase. fadeFlag takes the argument before any guard
    * runs. A start only proceeds when gameState is 1 and no cooldown, NPC talk, popup, lock or
    * boss lock is active.
    */
   private void setFlock(boolean start) {
      this.fadeFlag = start;
      if (start) {
         if (this.actionCooldown > 0) {
            return;
         }

         if (this.gameState != 1) {
            return;
         }

         if (this.cooldownTimer > 0 || MMain.isNpcTalking || this.busy2 || this.bossLock || this.menu.popupType != -1 || this.locked) {
            return;
         }

         MCanvas.blinkEffCnt2 = 1;
         this.actionCooldown = 1;
         this.flockTime = 0;
         this.fadeFlag = true;
         this.messageBox.setScrString(R.string.warn33, 0, -1, -65536);
         MCanvas.sndPlayer.playSound(52, false);
         // The flock direction depends on which side of the spawn base the hero stands: left gives
         // 0, right or equal gives 1.
         if (this.hero.mapX < this.spawnBaseX) {
            this.flockDirection = 0;
         } else {
            this.flockDirection = 1;
         }
      } else {
         this.bonusCounter = 0;
         this.fadeFlag = false;
         this.actionCooldown = 0;
         this.beamTimer = 0;
         float percent;
         if (MMain.heroLv < 20) {
            this.flockTime = 750;
            this.dungeonLevel = 15;
         } else {
            // When the flock ends, the next flockTime comes from the battle-stat ratio, capped at
            // 1000, minus 200, times 3, with a floor of 1200. For example, 1000 gives 2400, while
            // 500 gives 900 and is raised to 1200. Any ratio below 600 therefore ends at 1200.
            percent = MMain.getPercentFloat(1000.0F, MMain.BATTLE_STAT, Data.stageBattleStats[this.stageIdx]);
            if (percent > 1000.0F) {
               percent = 1000.0F;
            }

            percent -= 200.0F;
            // The cast happens before the multiply, so the fraction is dropped first.
            this.flockTime = (int)percent * 3;
            if (this.flockTime < 1200) {
               this.flockTime = 1200;
            }

            this.dungeonLevel = 30;
         }
      }

   }

   /**
    * Opens a free chest of the given type and returns true when it opens. It returns false during
    * a boss lock or while any popup, busy state or cooldown is active. The chest is created just
    * below the screen at scrH + 120, and isQuestDone is cleared.
    */
   private boolean setFreeChest(byte boxType) {
      if (this.bossLock) {
         return false;
      } else if (this.menu.popupType == -1 && !this.busy2 && this.cooldownTimer <= 0 && this.actionCooldown <= 0) {
         this.menu.setState((byte)3);
         this.menu.setSubState((byte)4);
         this.menu.createBox(boxType, MCanvas.midX, (float)(MMain.scrH + 120));
         this.menu.boxReady = false;
         MCanvas.blinkEffCnt2 = 1;
         this.setGood(MCanvas.midY);
         this.createFlower();
         this.isQuestDone = false;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Starts a hero speech bubble. It is skipped during active state, boss waiting, auto movement,
    * or before the language data is ready. talkTimer = 1 starts the bubble timer, and the text is
    * stored as a char array.
    */
   private void setHeroTalk(String talk) {
      if (this.isActive) {
         return;
      }

      if (this.bossWaitTimer > 0) {
         return;
      }

      if (this.autoMoveTimer > 0) {
         return;
      }

      if (!MMain.READY_LANGUAGE) {
         return;
      }

      this.talkTimer = 1;
      this.talkChars = null;
      System.gc();
      this.talkChars = talk.toCharArray();
   }

   /**
    * Maps an unlock index to its info popup string. Only 0, 1, 3 to 9, 11, 12, 26, 33, 34, 36, 38
    * and 39 have a popup; any other index shows nothing.
    */
   private void setLvupPop(int index) {
      if (index != 0) {
         if (index != 1) {
            if (index != 11) {
               if (index != 12) {
                  if (index != 26) {
                     if (index != 36) {
                        if (index != 33) {
                           if (index != 34) {
                              if (index != 38) {
                                 if (index != 39) {
                                    switch(index) {
                                    case 3:
                                       this.messageBox.setPopInfo(R.string.pinfo3);
                                       break;
                                    case 4:
                                       this.messageBox.setPopInfo(R.string.pinfo4);
                                       break;
                                    case 5:
                                       this.messageBox.setPopInfo(R.string.pinfo5);
                                       break;
                                    case 6:
                                       this.messageBox.setPopInfo(R.string.pinfo6);
                                       break;
                                    case 7:
                                       this.messageBox.setPopInfo(R.string.pinfo7);
                                       break;
                                    case 8:
                                       this.messageBox.setPopInfo(R.string.pinfo8);
                                       break;
                                    case 9:
                                       this.messageBox.setPopInfo(R.string.pinfo9);
                                    }
                                 } else {
                                    this.messageBox.setPopInfo(R.string.pinfo39);
                                 }
                              } else {
                                 this.messageBox.setPopInfo(R.string.pinfo38);
                              }
                           } else {
                              this.messageBox.setPopInfo(R.string.pinfo34);
                           }
                        } else {
                           this.messageBox.setPopInfo(R.string.pinfo33);
                        }
                     } else {
                        this.messageBox.setPopInfo(R.string.pinfo36);
                     }
                  } else {
                     this.messageBox.setPopInfo(R.string.pinfo26);
                  }
               } else {
                  this.messageBox.setPopInfo(R.string.pinfo12);
               }
            } else {
               this.messageBox.setPopInfo(R.string.pinfo11);
            }
         } else {
            this.messageBox.setPopInfo(R.string.pinfo1);
         }
      } else {
         this.messageBox.setPopInfo(R.string.pinfo0);
      }

   }

   /**
    * Loads one frame set per monster id, with rows in the same order as monIds. Ids of 300 and
    * above use "mon/" with the id as is. Ids below 100 use "mon/", except on stage indices of 100
    * and above, where ids from 70 map to "mon2/" minus 70, so 75 becomes mon2/5. Ids from 100 up
    * to 299 use "boss/m" minus 100, so 103 becomes boss/m3.
    */
   private void setMonImgBuffer(int[] monIds) {
      int count = monIds.length;
      this.monImages = null;
      System.gc();
      this.monImages = new Bitmap[count][];

      for(int i = 0; i < count; ++i) {
         String path = "mon/";
         int imageNo;
         if (monIds[i] >= 300) {
            imageNo = monIds[i];
         } else if (monIds[i] < 100) {
            if (this.stageIdx >= 100 && monIds[i] >= 70) {
               imageNo = monIds[i] - 70;
               path = "mon2/";
            } else {
               imageNo = monIds[i];
            }
         } else {
            imageNo = (byte)(monIds[i] - 100);
            path = "boss/m";
         }

         // Field 9 of the monster data gives the number of frames to load for that id.
         int frameCount = MCanvas.getMonData(monIds[i], (byte)9);
         this.monImages[i] = MMain.loadMonImages(path + imageNo, frameCount);
      }

   }

   /**
    * Records a new ranking position. Only for ranking type 3 are the old rank kept in fadeStep,
    * the new one saved, and a nonzero rank of 1 to 3 reported through task 22 with the user id.
    */
   private void setMyRank(int rank) {
      if (MMain.RANKING_TYPE == 3) {
         this.eventStep = 1;
         this.fadeStep = MMain.MY_RANK;
         this.currentRank = rank;
         MMain.MY_RANK = rank;
         MCanvas.saveQuickData();
         if (rank != 0 && rank < 4) {
            MyGame.startTask((byte)22, "id=" + MMain.USER_ID, "rank=" + rank, null);
         }
      } else {
         this.currentRank = rank;
      }

   }

   /**
    * Shows (true) or hides (false) the newbie pack offer and returns whether it is now visible. It
    * is shown only from stage 9, when pack 0 has not been bought and playCounts[0] is at most 10.
    * Hiding drops both images, and the method always returns false in that case.
    */
   private boolean setNewbiePack(boolean show) {
      if (show) {
         if (MMain.STAGE_NO < 9) {
            return false;
         }

         if (Data.packBought[0] == 1) {
            return false;
         }

         if (Data.playCounts[0] > 10) {
            return false;
         }

         this.endingTimer = 1;
         this.newbieGradeImage = MMain.loadImage("grade2");
         this.cloudImg = MMain.loadImage("etc1");
         MCanvas.sndPlayer.playSound(50, false);
         MCanvas.blinkEffCnt = 1;
         show = true;
      } else {
         this.endingTimer = 0;
         this.newbieGradeImage = null;
         this.cloudImg = null;
         System.gc();
         show = false;
      }

      return show;
   }

   /**
    * Chooses what the loading tip shows and fills stepCnt, dragHold, and helpText or tipLines.
    * bannerImg is cleared first, so only mode 2 leaves a banner loaded.
    */
   private void setTip() {
      this.bannerImg = null;
      int value = this.stageIdx;
      // Stage indices 1, 2, 5, 6 and 9 always show their own item description (mode 4), and so
      // does any stage while STAGE_NO is below 7.
      if (value != 1 && value != 2 && value != 5 && value != 6 && value != 9) {
         if (MMain.STAGE_NO < 7) {
            this.stepCnt = 4;
         } else if (value % 4 == 2) {
            value = MMain.heroLv;
            if (value < 140) {
               this.stepCnt = 2;
            } else {
               this.stepCnt = 3;
               // The tip pool grows with level: for example, with 20 tips, level 150 gives 30 % 20
               // + 1 = 11 candidates.
               this.dragHold = MMain.getRandomInt(value / 5 % MCanvas.strTip.length + 1);
               this.tipLines = MCanvas.strTip[this.dragHold].split("\n");
            }
         } else {
            // A roll of 0 to 2 gives random tip lines, and 3 to 5 gives an item. A roll of 6 to 9
            // gives roll % 3 below level 140 (6 gives 0, 8 gives 2), or roll % 2 from level 140
            // on, which never gives the banner mode.
            value = MMain.getRandomInt(10);
            if (value < 3) {
               this.stepCnt = 3;
               this.dragHold = MMain.getRandomInt(MMain.heroLv / 5 % MCanvas.strTip.length + 1);
               this.tipLines = MCanvas.strTip[this.dragHold].split("\n");
            } else if (value < 6) {
               this.stepCnt = 4;
            } else if (MMain.heroLv < 140) {
               this.stepCnt = value % 3;
            } else {
               this.stepCnt = value % 2;
            }
         }
      } else {
         this.stepCnt = 4;
      }

      // Mode 3 has no case below because its tipLines were already set above.
      value = this.stepCnt;
      if (value == 0) {
         this.dragHold = MMain.getRandomInt(15);
         this.helpText = this.messageBox.getString((byte)2, this.dragHold + 6);
      } else if (value == 1) {
         this.dragHold = MMain.getRandomInt(29);
         this.helpText = this.messageBox.getString((byte)7, this.dragHold);
      } else if (value == 2) {
         // Level thresholds 30, 80, 110 and 130 pick banners tt0 to tt4, each paired with a fixed
         // tip index.
         value = MMain.heroLv;
         if (value < 30) {
            this.dragHold = 20;
            this.bannerImg = MMain.loadImage("tt0");
         } else if (value < 80) {
            this.dragHold = 21;
            this.bannerImg = MMain.loadImage("tt1");
         } else if (value < 110) {
            this.dragHold = 23;
            this.bannerImg = MMain.loadImage("tt2");
         } else if (value < 130) {
            this.dragHold = 24;
            this.bannerImg = MMain.loadImage("tt3");
         } else {
            this.dragHold = 27;
            this.bannerImg = MMain.loadImage("tt4");
         }

         this.tipLines = MCanvas.strTip[this.dragHold].split("\n");
      } else if (value == 4) {
         value = this.stageIdx;
         if (value == 1) {
            this.dragHold = 25;
            this.helpText = MCanvas.strItem2Dec[0];
         } else if (value == 2) {
            this.dragHold = 8;
            this.helpText = MCanvas.strItem2Dec[1];
         } else if (value == 5) {
            this.dragHold = 24;
            this.helpText = MCanvas.strItem2Dec[2];
         } else if (value == 6) {
            this.dragHold = 9;
            this.helpText = MCanvas.strItem2Dec[3];
         } else if (value == 9) {
            this.dragHold = 17;
            this.helpText = MCanvas.strItem2Dec[4];
         } else {
            // On other stages a random item index is chosen and helpText is cleared, so the item
            // itself is shown without text.
            this.dragHold = MMain.getRandomInt(Data.items.length);
            this.helpText = null;
         }
      }

   }

   /**
    * Shows the next unlocked mission text from missionIds and advances missionIndex. It does
    * nothing once the index passes the last entry. holdTimer is decremented on every call, and the
    * blink effect and sound only play while it is still positive afterwards, for example from 3 to
    * 2 but not from 1 to 0.
    */
   private void setUnlockMission() {
      if (this.missionIndex > this.missionIds.size() - 1) {
         return;
      }

      this.missionText = null;
      System.gc();
      int missionId = this.missionIds.get(this.missionIndex).intValue();
      this.missionText = this.messageBox.getString((byte)4, missionId);
      --this.holdTimer;
      ++this.missionIndex;
      if (this.holdTimer > 0) {
         MCanvas.blinkEffCnt4 = 1;
         this.createBlinkEff(MCanvas.midX, MCanvas.midY + 100.0F, 300, 1, 10.0F, 20);
         MCanvas.sndPlayer.playSound(45, false);
      }

      this.isSelecting = true;
   }
}
