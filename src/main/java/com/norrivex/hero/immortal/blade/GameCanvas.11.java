/*
 * Advances the game by one tick, meaning one call of mRun, then always ends by asking for a
 * repaint. Most of its state is count-up timers that are 0 when idle and are started by setting
 * them to 1; each tick increments them, and crossing a threshold fires an action and resets them
 * to 0. Several conditions return early and freeze everything else for that tick: an exit request,
 * a reward screen, the wanted banner and an active boss phase. Otherwise the tick finishes network
 * replies, expires timed boosts, runs the logic of the current game state, and then updates the
 * hero, AI heroes, monsters, effects, menus and pickup pools in that order.
 */
package com.norrivex.hero.immortal.blade;

import android.graphics.Bitmap;

public class GameCanvas extends MCanvas {
  public int animFrame;
  /**
   * Eased display value that climbs toward goldRewardInt after tick 60 of the bossClearFlag
   * sequence.
   */
  public int bossRewardIndex;
  public Menu menu;
  public String helpText;
  public boolean lvupGuide;
  public int autoCnt;
  public Mon[] monsters;
  public byte chapterType;
  public byte equipSlot;
  public int frameCount2;
  public byte fireDir;
  /**
   * Count-up timer that ends after 80 ticks and then shows the message chosen by alarmType; it
   * only advances while bossLock is false.
   */
  public int talkTimer;
  public int endFrame;
  public Hero hero;
  /**
   * Counts up only while stageIdx is 0 and is reset to 0 whenever the state-2 transition runs.
   */
  public int townTimer;
  public int bonusCounter;
  public int alarmType;
  public int bannerTimer;
  public int comboCount2;
  public int bossWaitTimer;
  /**
   * When 4, the state-2 transition spawns a snow effect every second tick.
   */
  public int chargeState;
  public Hero[] heroes;
  /**
   * Any non-zero value blocks the one-time NPC talk that runs on a first visit.
   */
  public int eventLock;
  public int helpType;
  public Engineering[] engineerings;
  /**
   * Count-up timer that runs the flock sequence: a popup decision at 70, effects from 61 up to
   * dungeonLevel * 30, then setFlock(false).
   */
  public int actionCooldown;
  /**
   * Countdown to the next flock; at 0 it calls setFlock(true) and may spawn monsters.
   */
  public int flockTime;
  public int chatFlag;
  public Blood[] bloods;
  public int dungeonLevel;
  public int beamTimer;
  public float gemNum;
  public float battleStatShown;
  /**
   * After 150 blocker-free ticks, switches heroes[0] to aiMode 1.
   */
  public int autoMoveTimer;
  public Bitmap bgBitmap;
  public int eventFlag;
  public Bitmap bgBitmap2;
  /**
   * Advances once every 30 ticks; after 61 steps, about 1830 ticks, heroes[0] is killed and
   * Data.stateFlags[24] is cleared.
   */
  public int aliveTimer;
  /**
   * While true, auto stage advance and most popups are held back, and potions are turned off after
   * a stage is loaded.
   */
  public boolean locked;
  /**
   * Target chosen before the state-2 transition ends: 0 leads to state 0, 1 to 99 to state 1, 100
   * to 199 to state 6, exactly 200 to state 4 or 7, and 300 or more to state 5; its value then
   * becomes stageIdx.
   */
  public int camTimer;
  /**
   * Once started it is never reset here; after 300 ticks it calls setNewbiePack(false) on every
   * tick while auto mode is on.
   */
  public int endingTimer;
  public boolean busy;
  /**
   * Advances only while the hero level is above 22; past 600 it ends the item goblin.
   */
  public int goblinTimer;
  /**
   * Reward-screen timer; while it is positive and levelUpTimer is not, every other part of the
   * tick is skipped.
   */
  public int cooldownTimer;
  /**
   * Past 90 ticks it retries setFreeChest each tick until that call succeeds.
   */
  public int bossReady;
  /**
   * Extra length of the reward screen: it closes when cooldownTimer passes listScrollMax + 90.
   */
  public int listScrollMax;
  public int goblinItemGoal;
  public float scrollX;
  /**
   * Slides between 0 and 500 in steps of 50, so a full slide takes 10 ticks.
   */
  public int autoBarOffset;
  public int goblinItemMax;
  public float scrollY2;
  public boolean autoBattle;
  public int flashTimer;
  public Bitmap rewardImg;
  public boolean bossIntro;
  /**
   * Ends at 300 with setWanted(false); it only advances while there is no boss lock, no reward
   * screen and no open popup.
   */
  public int wantedTimer;
  public EffectSword swordEffect;
  public int chainCount;
  public boolean[] questDone;
  public int cooldown;
  public long eventStartTime;
  public int monCount;
  public byte infoType;
  public boolean chatOpen;
  public boolean stageLock;
  public int heroCount;
  public EffectBuf[] bufEffects;
  public int bufTimer;
  /**
   * Current stage index; 0 gets its own NPC, idle-talk and smog handling, values of 100 or more
   * skip quest and proximity logic, and stageIdx % 4 selects the longer auto-advance timing.
   */
  public int stageIdx;
  public EffectFloor[] floorEffects;
  public boolean toggleFlag;
  public float speedScale;
  public EffectFire[] fireEffects;
  public float fireRate;
  public int fireOffset;
  public int curLvupId;
  public EffectBeam[] beamEffects;
  public int beamCount;
  public int blinkTimer;
  public int beamOffset;
  public Buf[] bufs;
  public boolean isOrbShown;
  public int bufTick;
  public float bossScore;
  public int arenaBaseScore;
  public EquipSet equipSet;
  public float scaleValue;
  public int stepCount;
  public int equipIndex;
  public float equipScale;
  public String labelText;
  public Npc[] npcs;
  public int lastHighScore;
  public Smog[] smogs;
  public Quest[] quests;
  public int indexValue;
  public int countValue;
  /**
   * Any non-zero value blocks auto stage advance, flock timers, the first-visit talk and the
   * queued help timers.
   */
  public int chatLock;
  public float rateValue;
  public byte[] byteTable;
  /**
   * Piggy-bank payout timer; 1 holds the state without advancing, and values above 1 run the gem
   * and bank-fill sequence.
   */
  public int piggyTimer;
  public Item[] items;
  /**
   * When 1, mRun only repaints and returns, so the whole game stays frozen.
   */
  public int exitFlag;
  public int guardTimer;
  public Rune[] runes;
  /**
   * Selects the per-tick logic: 2 is a stage transition, 4 and 7 are two-sided fights, 5 and 6
   * have their own monster handling; states 4, 5 and 7 also skip auto stage advance.
   */
  public byte gameState;
  public int noticeTimer;
  public Rune[] runeSlots;
  public String menuText;
  public int helpState;
  public int waitCount;
  public Bitmap[] images;
  /**
   * Phase of a fight in state 4 or 7: 0 is a 50-tick lead-in, 1 is the timed fight, and 2 reports
   * the result.
   */
  public byte pvpPhase;
  public boolean bossPhaseActive;
  public int bossTimer;
  public int fadeOutTimer;
  public boolean tipShown;
  /**
   * Phase for state 5: 0 waits 50 ticks and then spawns monsters[0], and 2 lets lastHighScore
   * climb toward MMain.HIGH_SCORE1.
   */
  public byte radeState;
  public int comboCount3;
  public int darkFadeTimer;
  public String[] hintLines;
  public boolean areaFlag;
  public int guideStep;
  /**
   * Auto-advance timer; its length depends on the hero level and on stageIdx, and it only advances
   * while nothing else blocks play.
   */
  public int autoStageTimer;
  public int phaseTimer;
  public int bossDelay;
  public int guideTimer;
  public int idleCounter;
  public int levelUpTimer;
  public int bossTimer2;
  public int questItemId;
  public int clickCount;
  /**
   * Lifetimes of the five hint lines; each wraps at 80 ticks and clears its line and count.
   */
  public int[] hintTimers;
  public boolean flagSecond;
  public int bannerTimer3;
  public int phaseCounter;
  public int bossClearFlag;
  public String accountKey;
  public int[] counts;
  public boolean autoPrepared;
  public int effectValue;
  public boolean bossLock;
  /**
   * Five short flash timers, each ending after 5 ticks.
   */
  public int[] flashTimers;
  public int buttonId;
  public int idleTicks;
  public boolean busy2;
  public int blinkTick;
  /**
   * Used as a modulus for spawning heroes, so it must be non-zero whenever heroCount is above 2.
   */
  public int heroSpawnTimer;
  public int holdTimer;
  public int clearRank;
  public boolean firstVisit;
  public boolean checkFlag;
  public float bossCost;
  public int npcTalkIdx;
  public float barX;
  public int shakeTimer;
  public int delayTimer;
  public int goldRewardInt;
  /**
   * Index 2 is set when an alarm of type 0 ends while the hero level is below 20.
   */
  public boolean[] flagsA = {false, false, false, false, false};
  /**
   * Per-point switch for the four proximity points; 0 turns a point off outside stage 0, while
   * stage 0 treats every point as on.
   */
  public byte[] cooldowns = {0, 0, 0, 0};
  /**
   * Only its length matters here: it bounds the hitTimers loop, so it must not be longer than
   * hitTimers.
   */
  public int[] runeIds = {0, 0, 0};
  public int[] hitTimers = {0, 0, 0};
  /**
   * Indexes 0 to 3 gate the four proximity points; index 4 is recomputed on each stage load as
   * hero level above 23.
   */
  public boolean[] areaVisited = {false, false, false, false, false};
  /**
   * Proximity counters for the four points: each rises to 26 while the hero stays within 360 units
   * and falls by 5 per tick after the hero leaves.
   */
  public int[] bloodSlots = {0, 0, 0, 0};
  /**
   * Read in pairs as world x and y for the four proximity points, so point i uses indexes 2i and
   * 2i+1; indexes 8 and 9 are not read here.
   */
  public int[] upgradeCosts = {2600, 700, 150, 700, 1400, 300, 1400, 1400, 700, 300};
  /**
   * Cleared when the state-2 transition ends with camTimer exactly 100.
   */
  public byte[] relicCounts = new byte[10];
  /**
   * Cleared before the hero is placed for a camTimer of 300 or more.
   */
  public float[] radeDamage = {0.0F, 0.0F, 0.0F, 0.0F, 0.0F};
  /**
   * Each non-zero entry counts up and resets after passing 22.
   */
  public int[] combineFlags = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
  public MString messageBox;

  @Override
  public void mRun() {

    // An exit request skips all logic but still repaints, so the screen stays visible while the
    // game stops.
    if (this.exitFlag == 1) {
      setRepaint(this);
      return;
    }

    // Reward screen: a sound plays on tick 3, and when the timer passes listScrollMax + 90 (for
    // example 121 when listScrollMax is 30), fireDir picks the next step: 11 opens a menu popup, 7
    // sets menu state 3, and 12 spawns a pet.
    if (this.cooldownTimer > 0 && this.levelUpTimer <= 0) {
      this.cooldownTimer++;
      if (this.cooldownTimer == 3) {
        MCanvas.sndPlayer.playSound(40, false);
      }
      if (this.cooldownTimer > this.listScrollMax + 90) {
        if (this.fireDir == 11) {
          this.menu.setState((byte) 4);
          this.menu.setSubState((byte) 2);
          this.equipSlot = 8;
          this.menu.setPop(true, (byte) 8);
        } else if (this.fireDir == 7) {
          this.menu.setState((byte) 3);
        } else if (this.fireDir == 12) {
          spawnPet();
        }
        this.cooldownTimer = 0;
        // Dropping the reward bitmap before System.gc lets its memory be reclaimed once the screen
        // closes.
        this.rewardImg = null;
        System.gc();
        MCanvas.sndPlayer.playSound(41, false);
      }
      setRepaint(this);
      return;
    }
    if (this.wantedTimer > 0) {
      // The wanted timer pauses while a popup, a boss lock or the reward screen is active, so its
      // 300 ticks only count unobstructed time.
      if (!this.bossLock && this.cooldownTimer == 0 && this.menu.popIdx == -1) {
        this.wantedTimer++;
      }
      if (this.wantedTimer > 300) {
        setWanted(false);
      }
      setRepaint(this);
      return;
    }

    if (this.bossPhaseActive) {
      setRepaint(this);
      return;
    }

    // Clears each flag in Data.bufOn once its window of Data.bufMinutes[i] * 60 has run out; this
    // check is skipped entirely when MMain.NO_ADS is set.
    if (!MMain.NO_ADS) {
      for (int i = 0; i < MMain.BUF_TIME.length; i++) {
        if (Data.bufOn[i]
            && MMain.getRemainTime(MMain.BUF_TIME[i], Data.bufMinutes[i] * 60L) <= 0L) {
          Data.bufOn[i] = false;
        }
      }
    }

    if (this.messageBox != null) {
      // Mirrors the popup's visibility and id into bossLock and buttonId, which many conditions
      // below read, so this copy has to come before them.
      this.bossLock = this.messageBox.popupVisible;
      this.buttonId = this.messageBox.popupId;
    }

    // A fresh random value each tick, used below as jitter for the positions of snow, smog and
    // beam effects.
    this.blinkTick = MMain.getRandomInt(10);

    if (MyGame.network.connected) {
      byte type = MyGame.network.requestType;
      // Only these request types are finished here; replies of other types stay unread by this
      // loop.
      if (type == 10 || type == 32 || type == 11 || type == 7 || type == 8 || type == 9
          || type == 14 || type == 16 || type == 17 || type == 19 || type == 21 || type == 20
          || type == 22 || type == 23 || type == 25 || type == 24 || type == 26 || type == 27
          || type == 28 || type == 0 || type == 33) {
        String result = MyGame.network.getResult();
        // A null result means the request is still pending, so the check runs again next tick.
        if (result != null) {
          if (result.equals("fail")) {
            // Disconnecting before handling the reply means a chained request started below opens
            // a new connection.
            MyGame.network.disConnect();
            if (type == 14) {
              this.messageBox.setWarning(R.string.warn18);
            } else if (type == 17) {
              this.messageBox.setPopup(62, R.string.pop62, (byte) 0);
            } else if (type == 23) {
              this.messageBox.setPopInfo(R.string.pinfo40);
              this.menu.auction.initAuctionItem();
            } else if (type == 27) {
              this.messageBox.setPopInfo(R.string.pinfo42);
            } else if (type != 9 && type != 10 && type != 19 && type != 0 && type != 33) {
              this.messageBox.setWarning(R.string.warn10);
            }
          } else {
            MyGame.network.disConnect();
            if (type == 10) {
              // A type 10 reply chains straight into type 32, and a type 32 reply chains into the
              // ranking request 19 when MMain.STAGE_NO is above 0.
              setAiHero(result);

              MyGame.startTask((byte) 32,
                  "id=" + MMain.USER_ID, "lv=" + MMain.heroLv, null);
            } else if (type == 32) {

              setAiHero2(result);

              if (MMain.STAGE_NO > 0) {

                MMain.RANKING_TYPE = 3;
                MyGame.startTask((byte) 19,
                    "id=" + MMain.USER_ID, "score=score3", null);
              }
            } else if (type == 11) {
              if (result.equals("ok")) {
                this.messageBox.setPopup(31, R.string.pop31, (byte) 1);
                this.menu.resultState = 1;
              }
            } else if (type == 7) {
              if (result.equals("ok")) {
                // When the name is accepted, it is stored in memory and in saved settings, shown
                // on the hero, then sent quoted with request 8.
                MMain.USER_NAME = MMain.INPUT_ID;
                MCanvas.ma.saveString("username", MMain.INPUT_ID);
                this.hero.name = MMain.INPUT_ID;
                String s = "\"" + MMain.USER_NAME + "\"";
                MyGame.startTask((byte) 8,
                    "id=" + MMain.USER_ID, "name=" + s, null);
              } else if (result.equals("retry")) {
                this.messageBox.setPopup(33, R.string.pop33, (byte) 0);
              }
            } else if (type == 14) {
              if (result.equals("expire")) {
                this.messageBox.setWarning(R.string.warn19);
              } else {
                setCouponResult(result);
              }
            } else if (type == 16) {
              this.messageBox.setPopup(59, R.string.pop59, (byte) 0);
            } else if (type == 17) {

              this.messageBox.setPopup(61, R.string.pop61, (byte) 0);
              this.accountKey = result;
            } else if (type == 19) {
              // A reply that is not a number keeps the default 10000; ranks below 4 are passed
              // unchanged, and others are multiplied by 5, so a reply of 7 becomes 35.
              int rank = 10000;
              try {
                rank = Integer.parseInt(result);
              } catch (NumberFormatException numberFormatException) {
              }

              if (rank < 4) {
                setMyRank(rank);
              } else {
                setMyRank(rank * 5);
              }
            } else if (type == 24) {
              this.messageBox.setPopInfo(R.string.pinfo0);
              Auction auction = this.menu.auction;
              // Removes the sold quantity locally by adding a negative count, then reloads the
              // auction list with request 23.
              auction.addItem(auction.selType, auction.selId, -auction.selCount);
              MyGame.startTask((byte) 23,
                  "id=" + MMain.USER_NAME, "type=1", null);

              this.messageBox.setPopup(94, R.string.pop94, (byte) 0);
            } else if (type == 25) {

              this.messageBox.setPopInfo(R.string.pinfo0);
              this.menu.auction.setBidResult();
            } else if (type == 23) {
              this.menu.auction.setAuctionItem(result);
            } else if (type == 27) {
              this.menu.auction.setLogItem(result);
            } else if (type == 26) {
              // After request 26 succeeds, the list of the current listType is fetched again.
              MyGame.startTask((byte) 23,
                  "id=" + MMain.USER_NAME, "type=" + (int) this.menu.auction.listType, null);
            } else if (type == 28) {
              chkMyAuction(result);
            } else if (type == 0) {
              MMain.setVipLevel();

              this.messageBox.setPopup(91, R.string.pop91, (byte) 1);
            } else if (type == 33) {
              // Finishes the request started by the eventFlag timer below, and clears
              // MMain.CUR_EVENTPOST before saving.
              this.messageBox.setPopup(102, R.string.pop102, (byte) 0);
              MMain.CUR_EVENTPOST = -1;
              MCanvas.saveGameData();
              createFlower();
            }
          }
        }
      }
      // Repaints on every tick while a connection is open, even when no reply arrived.
      setRepaint(this);
    }

    // In states 4, 5 and 7 this block is skipped; there, an open popup with id 55 returns before
    // frameCount2 advances and without a repaint, which freezes the tick.
    if (this.gameState != 5 && this.gameState != 4 && this.gameState != 7) {
      if (this.frameCount2 % 3 == 0) {
        this.chainCount++;
      }
      // Auto-advance runs only in state 1 with no popup, timer or lock active, so any blocker
      // pauses the count without resetting it.
      if (this.autoStageTimer > 0 && this.gameState == 1
          && this.menu.popIdx == -1 && this.piggyTimer == 0
          && this.delayTimer == 0 && this.effectValue == 0
          && this.bossDelay == 0 && this.chatLock == 0
          && !this.busy2 && this.cooldownTimer == 0
          && this.endingTimer == 0
          && !this.locked
          && !this.stageLock
          && this.waitCount == 0) {
        this.autoStageTimer++;
        // For stages up to 4, or whose index % 4 is not 3: with a hero level of 25, addSec is 5,
        // so the popup shows at tick 150 and the stage moves on after tick 450; at level 10 the
        // ticks are 90 and 390.
        if (this.stageIdx <= 4 || this.stageIdx % 4 != 3) {
          int addSec;
          if (MMain.heroLv < 20) {
            addSec = 3;
          } else {
            addSec = 5;
          }
          if (this.autoStageTimer == 30 * addSec) {
            // The popup is suppressed once questDone[8] is set, but the move to the next stage
            // still happens.
            if (!this.questDone[8]) {
              this.messageBox.setPopup(128, R.string.pop128, (byte) 2);
            }
          } else if (this.autoStageTimer > 30 * (addSec + 10)) {
            this.messageBox.resetPop();
            moveStage(this.stageIdx + 1, (byte) 4);
            this.autoStageTimer = 0;
          }

        } else if (this.autoStageTimer == 1800) {

          this.messageBox.setPopup(130, R.string.pop130, (byte) 2);
        } else if (this.autoStageTimer > 2100) {
          this.messageBox.resetPop();
          moveStage(this.stageIdx + 1, (byte) 4);
          this.autoStageTimer = 0;
        }
      }
    } else if (this.messageBox != null && this.bossLock) {
      if (this.buttonId == 55) {
        return;
      }
    }


    this.frameCount2++;

    if (this.fadeOutTimer > 0) {
      this.fadeOutTimer++;
      if (this.fadeOutTimer > 90) {
        this.fadeOutTimer = 0;
      }
    }

    // Once every 30 ticks, while Data.stateFlags[24] is set in state 1, the counter steps once;
    // the 61st step kills heroes[0] and saves, about 1830 ticks in all.
    if (this.frameCount2 % 30 == 0
        && Data.stateFlags[24] > 0
        && this.gameState == 1
        && MMain.SOLDIER_NO != 1) {
      this.aliveTimer++;
      if (this.aliveTimer > 60) {
        this.aliveTimer = 0;
        if (this.heroes != null && this.heroes[0] != null) {
          this.heroes[0].setLive(false);
          Data.stateFlags[24] = 0;
          MCanvas.saveGameData();
        }
      }
    }


    // Every 1000 ticks the offline time is saved, and a launch reward opens menu state 25 when no
    // popup is open.
    if (this.frameCount2 % 1000 == 0) {
      MMain.OFFLINE_TIME = MMain.getCurTime();
      MCanvas.saveEtcData(true);

      if (this.menu.popIdx == -1 && chkLaunchReward()) {
        this.menu.setState((byte) 25);
        createFlower();
      }
    }
    // One machine chip is restored every 1200 seconds.
    if (MMain.TOT_MACHINECHIP < 3) {
      // A negative count is treated as corrupt: it is set to 1 and the restore clock restarts.
      if (MMain.TOT_MACHINECHIP < 0) {
        MMain.TOT_MACHINECHIP = 1;
        MMain.RESET_MACHINETIME = MMain.getCurTime();
        MCanvas.saveGameData();
        MCanvas.saveEtcData(true);
      } else {
        long diff =
            MMain.getPassedTime(MMain.RESET_MACHINETIME);
        if (diff >= 1200L) {
          // Grants one chip per full 1200 passed, capped at MMain.MAX_MACHINECHIP; with 2500
          // passed, 2 chips are added and the clock restarts from now, so the 100 left over are
          // not carried forward.
          MMain.TOT_MACHINECHIP += (int) (diff / 1200L);
          if (MMain.TOT_MACHINECHIP > MMain.MAX_MACHINECHIP) {
            MMain.TOT_MACHINECHIP = MMain.MAX_MACHINECHIP;
          }
          MMain.RESET_MACHINETIME =
              MMain.getCurTime();
          MCanvas.saveGameData();
          MCanvas.saveEtcData(true);
        }
      }
    }

    runAutoAI();


    if (this.frameCount2 % 100 == 0) {
      chkPoint();
    }

    // The doubled-experience boost ends once its 1800 window has run out; clearing the time to 0
    // marks it inactive, which the goblin logic below checks.
    if (MMain.getRemainTime(MMain.EXP200PER_TIME, 1800L) <= 0L) {
      MMain.EXP200PER_TIME = 0L;
      MCanvas.saveEtcData(true);
    }

    if (MMain.WING_ID != -1 && this.hero != null) {
      // An equipped wing is removed after its 259200 window, and both item and extra data are
      // saved so it stays removed after a restart.
      if (MMain.getRemainTime(MMain.WINGSETTED_TIME, 259200L) <= 0L) {
        MMain.WINGSETTED_TIME = 0L;
        MMain.WING_ID = -1;
        this.hero.setWing(-1);
        MCanvas.saveItemData();
        MCanvas.saveEtcData(true);
      }
    }


    if (this.chatOpen) {
      // bufTimer is capped at 5 while chatOpen is true and is never decreased here.
      if (this.bufTimer < 5) {
        this.bufTimer++;
      }

      if (this.fireRate > 0.0F) {
        this.speedScale += this.fireRate;
        this.fireRate /= this.fireRate;
        if (this.fireRate < 1.0F) {
          this.fireRate = 0.0F;
        }
      } else if (this.fireRate < 0.0F) {
        this.speedScale += this.fireRate;
        this.fireRate /= this.fireRate;
        if (this.fireRate > -1.0F) {
          this.fireRate = 0.0F;
        }
      }

      // A negative scroll is passed through MMain.getScrollY, which keeps scrolling from going
      // past the top.
      if (this.speedScale < 0.0F) {
        this.speedScale = MMain.getScrollY(true, this.speedScale);
      }
    }


    if (this.bannerTimer > 0) {
      this.bannerTimer++;
      // When the banner ends, a mounted hero dismounts if the game is locked or the state is 4 or
      // higher.
      if (this.bannerTimer > 118) {
        this.bannerTimer = 0;
        if (MMain.GET_ON && (this.locked || this.gameState >= 4)) {
          setRider(false);
        }
      }
    }

    if (this.eventFlag > 0) {
      this.eventFlag++;
      // Thirty ticks after it starts, sends request 33, whose reply is handled in the network
      // block above.
      if (this.eventFlag > 30) {
        this.eventFlag = 0;

        MyGame.startTask((byte) 33, null, null, null);
      }
    }

    // Auto mode ends when its 1800 window runs out, or when the AI window reports more than 3600
    // remaining; this only applies when MMain.GET_AIPASS is not set, and then all five auto
    // settings are reset and saved.
    if (!MMain.GET_AIPASS && MMain.AUTO_TIME > 0L
        && (MMain.getRemainTime(MMain.AUTO_TIME, 1800L) <= 0L
        || MMain.getRemainTime(MMain.AI_TIME[0], 3600L) > 3600L)) {
      MMain.AUTO_TIME = 0L;
      for (int i = 0; i < 5; i++) {
        Data.autoSettings[i] = 0;
      }
      MCanvas.saveGameData();
      MCanvas.saveEtcData(true);
    }

    if (MMain.FIRSTEVENT_TIME > 0L) {
      // eventStartTime holds the remaining time of the 600 window for display; reaching 0 clears
      // the start time and saves.
      this.eventStartTime = MMain.getRemainTime(MMain.FIRSTEVENT_TIME, 600L);
      if (this.eventStartTime <= 0L) {
        this.eventStartTime = 0L;
        MMain.FIRSTEVENT_TIME = 0L;
        MCanvas.saveEtcData(true);
      }
    }

    // The shown currency eases up toward Data.currencies[0] by MCanvas.increaseVal steps, but
    // drops instantly when the real value is lower.
    if (MCanvas.eventCnt != Data.currencies[0]) {
      if (Data.currencies[0] > MCanvas.eventCnt) {
        MCanvas.eventCnt += MCanvas.increaseVal(MCanvas.eventCnt, Data.currencies[0]);
      } else {
        MCanvas.eventCnt = Data.currencies[0];
      }
    }

    // gemNum follows MMain.TOT_GOLD the same way: it rises gradually and drops at once.
    if (this.gemNum != MMain.TOT_GOLD) {
      if (MMain.TOT_GOLD > this.gemNum) {
        this.gemNum += MCanvas.increaseVal(this.gemNum, MMain.TOT_GOLD);
      } else {
        this.gemNum = MMain.TOT_GOLD;
      }
    }

    if (this.blinkTimer > 0) {
      this.blinkTimer++;
      if (this.blinkTimer >= 30) {
        this.blinkTimer = 0;
      }
    }

    // bufTick, fireOffset, piggyTimer and the game-state logic form one else-if chain, so the
    // state logic below runs only on ticks when none of the three timers is active.
    if (this.bufTick > 0) {
      this.bufTick--;
      if (this.bufTick <= 0) {
        // When the countdown reaches 0, request 1 is sent with the user id, the first equip id and
        // the hero level.
        String s = "id=" + MMain.USER_ID;
        String s2 = "equip=" + (int) Data.equipIds[0];
        String s3 = "lv=" + MMain.heroLv;
        MyGame.startTask((byte) 1, s, s2, s3);
      }
    } else if (this.fireOffset > 0) {
      this.fireOffset++;
      // After 96 ticks the game moves to stage 0 with mode 5 and frees the transition image; from
      // tick 9 on, arenaBaseScore moves one step toward 0 each tick.
      if (this.fireOffset > 96) {
        this.fireOffset = 0;
        moveStage(0, (byte) 5);
        this.fireOffset = 0;
        this.menu.transitionImg = null;
        System.gc();
      } else if (this.fireOffset > 8) {
        if (this.arenaBaseScore < 0) {
          this.arenaBaseScore++;
        } else if (this.arenaBaseScore > 0) {
          this.arenaBaseScore--;
        }
      }
    } else if (this.piggyTimer > 0) {
      if (this.piggyTimer > 1) {
        this.piggyTimer++;
        // From tick 2 to 99, a gem is launched every 5th tick into the first free slot of the
        // 100-slot pool, and on ticks with remainder 4, 250 goes into the bank.
        if (this.piggyTimer < 100) {


          if (this.piggyTimer % 5 == 0) {
            for (int i = 0; i < 100; i++) {
              if (!MCanvas.itemGem[i].live) {
                MCanvas.itemGem[i].createGemTop();
                break;
              }
            }
          }

          if (this.piggyTimer % 5 == 4) {
            // The bank cap is Data.piggyInfo[MMain.PIGGY_STEP * 2]; ticks 4, 9, …, 99 make 20
            // additions, so at most 5000 is added before the cap.
            int n = Data.piggyInfo[MMain.PIGGY_STEP * 2];

            MMain.TOT_BANK += 250;
            if (MMain.TOT_BANK > n) {
              MMain.TOT_BANK = n;
            }
          }

        } else {

          int n2 = 150;
          // After tick 100 the timer ends at 150, or at 500 if the bank has reached its cap, and
          // then shows popup 128.
          if (MMain.TOT_BANK >= Data.piggyInfo[MMain.PIGGY_STEP * 2]) {
            n2 = 500;
          }
          if (this.piggyTimer > n2) {
            this.piggyTimer = 0;
            this.messageBox.setPopup(128, R.string.pop128, (byte) 2);
          }
        }

        if (this.piggyTimer % 30 == 0) {

          createFlower();
        }
      }

      // The break animation runs alongside the payout: on tick 40 it flashes and scatters 50 gems
      // from the screen centre, and it ends after tick 50.
      if (MCanvas.piggyBreakCnt > 0) {
        MCanvas.piggyBreakCnt++;
        if (MCanvas.piggyBreakCnt == 40) {

          MCanvas.blinkEffCnt = 1;


          MCanvas.createGem(50, MCanvas.midX, MCanvas.midY, 0.5F);
        } else if (MCanvas.piggyBreakCnt > 50) {
          MCanvas.piggyBreakCnt = 0;
        }
      }

    } else {
      // State 2 is a stage transition: it holds until frameCount2 reaches endFrame, then loads the
      // stage chosen by camTimer.
      if (this.gameState == 2) {
        this.townTimer = 0;
        this.darkFadeTimer++;

        if (this.camTimer >= 100 && MMain.GET_ON) {
          setRider(false);
        }
        if (this.chargeState == 4 && this.frameCount2 % 2 == 0) {
          // blinkTick spreads the snow across the screen in 60-unit steps starting 600 left of
          // centre.
          createSnowEff((int) MCanvas.midX - 600 + this.blinkTick * 60, MMain.scrH - 100, 1, (byte) 0);
        }

        if (this.frameCount2 < this.endFrame) {
          // Twenty ticks before the end, the hero is set up for the destination: healed for
          // camTimer 0, placed at x 200 for 200, placed on a random column of five, 150 apart, for
          // 300 or more, and healed, buffed and centred for 100 to 299.
          if (this.frameCount2 == this.endFrame - 20) {
            if (!MMain.GET_ON && this.hero != null) {
              this.hero.setLive(true);
            }
            if (this.camTimer == 0) {
              if (this.hero != null) {
                this.hero.addHP2(1000);
              }
            } else if (this.camTimer == 200) {

              if (this.hero != null) {
                this.hero.secenterXY(200.0F, MCanvas.midY);
              }

            } else if (this.camTimer >= 300) {
              for (int n4 = 0; n4 < this.radeDamage.length; n4++) {
                this.radeDamage[n4] = 0.0F;
              }
              if (this.hero != null) {
                this.hero.secenterXY(MCanvas.midX - 300.0F + MMain.getRandomInt(5) * 150, MCanvas.midY + 200.0F);
              }
            } else if (this.camTimer >= 100) {
              if (this.hero != null) {
                this.hero.addHP2(100);
              }
              createHeroBuf(this.hero, 2, 30, 1.0F);

              if (this.hero != null) {
                this.hero.secenterXY(MCanvas.midX, MMain.scrH - 50);
              }
            } else {
              this.bannerTimer = 1;
            }
          }
          // The early return means nothing below this point runs during the hold, including hero
          // updates and effects.
          setRepaint(this);
          return;
        }

        // The old map and its background bitmaps are dropped before the new state is set, so
        // System.gc can reclaim them.
        resetMap();

        this.fadeOutTimer = 1;
        this.darkFadeTimer = 0;
        this.phaseTimer = 0;
        this.pvpPhase = -1;
        if (this.helpText != null) {
          this.helpText = null;
        }
        if (this.bgBitmap2 != null) {
          this.bgBitmap2 = null;
        }
        if (this.bgBitmap != null) {
          this.bgBitmap = null;
        }
        System.gc();

        // camTimer 200 starts a fight in state 4 when chapterType is 0 and in state 7 otherwise,
        // with pvpPhase 0 beginning the 50-tick lead-in.
        if (this.camTimer == 200) {
          if (this.chapterType == 0) {
            setGameState((byte) 4);
          } else {
            setGameState((byte) 7);
          }
          if (this.hero != null) {
            this.hero.addRage2(300);
          }

          this.phaseTimer = 1;
          this.pvpPhase = 0;
        } else if (this.camTimer >= 300) {
          setGameState((byte) 5);
          if (this.hero != null) {
            this.hero.addRage2(300);
          }

          // For state 5, setting phaseCounter to 1 with radeState 0 starts the 50-tick wait before
          // monsters[0] spawns.
          this.phaseCounter = 1;
          this.radeState = 0;
          ++Data.achieveCounts[15];
        } else if (this.camTimer >= 100) {
          setGameState((byte) 6);
          this.bossIntro = false;

          if (this.camTimer == 100) {
            this.bossScore = 0.0F;
            this.equipScale = 0.0F;
            for (int n12 = 0; n12 < 10; n12++) {
              this.relicCounts[n12] = 0;
            }
          }
        } else {
          setGameState((byte) (this.camTimer == 0 ? 0 : 1));

          // A positive camTimer that is a multiple of 4 (4, 8, 12, …) also refills the hero's
          // health and rage on arrival.
          if (this.camTimer > 0 && this.camTimer % 4 == 0) {
            if (this.hero != null) {
              this.hero.addHP2(1000);
              this.hero.addRage2(1000);
            }
          }
        }
        // stageIdx takes the camTimer value, and later checks on stageIdx % 4 and stageIdx < 100
        // depend on this numbering.
        this.stageIdx = this.camTimer;
        resetEnterable(true);
        this.areaVisited[4] = (MMain.heroLv > 23);

        // Below stage 100, all 38 quests are destroyed and rebuilt so every stage starts with
        // fresh quest state, then quests 1, 3 and 4 are set.
        if (this.stageIdx < 100) {


          for (int n13 = 0; n13 < 38; n13++) {
            if (this.quests[n13] != null) {
              this.quests[n13].destroy();
            }
          }

          this.quests = null;
          System.gc();


          this.quests = new Quest[38];
          for (int n14 = 0; n14 < 38; n14++) {
            this.quests[n14] = new Quest(this, n14);
          }

          setQuest((byte) 1);
          setQuest((byte) 3);
          setQuest((byte) 4);

          if (MMain.heroLv == 0) {
            setHeroTalk2(1, this.messageBox.getString(R.string.heroSpk1));
          }


          // Potions are turned off while the game is locked and turned back on otherwise.
          if (this.locked) {
            MMain.ON_POTION = false;
          } else {
            MMain.ON_POTION = true;
          }
        }

        // The stage-entry line is chosen only when firstVisit is false and the stage has not
        // already been passed, meaning MMain.STAGE_NO is no higher than stageIdx.
        if (!this.firstVisit) {
          if (this.stageIdx == 4 && MMain.STAGE_NO <= this.stageIdx) {
            setHeroTalk2(this.messageBox.getString(R.string.heroSpk2));
          } else if (this.stageIdx == 5 && MMain.STAGE_NO <= this.stageIdx) {
            setHeroTalk2(3, this.messageBox.getString(R.string.heroSpk3));
          } else if (this.stageIdx == 12 && MMain.STAGE_NO <= this.stageIdx) {
            setHeroTalk2(this.messageBox.getString(R.string.heroSpk8));
          } else if (this.stageIdx == 13 && MMain.STAGE_NO <= this.stageIdx) {
            setHeroTalk2(this.messageBox.getString(R.string.heroSpk9));
          } else if (this.stageIdx == 16 && MMain.STAGE_NO <= this.stageIdx) {
            setHeroTalk2(this.messageBox.getString(R.string.heroSpk7));
          } else if (this.stageIdx == 17 && MMain.STAGE_NO <= this.stageIdx) {
            setHeroTalk2(this.messageBox.getString(R.string.heroSpk10));
          } else if (this.stageIdx == 20 && MMain.STAGE_NO <= this.stageIdx) {
            setHeroTalk2(this.messageBox.getString(R.string.heroSpk11));
          } else if (this.stageIdx == 21 && MMain.STAGE_NO <= this.stageIdx) {
            setHeroTalk2(this.messageBox.getString(R.string.heroSpk13));
          } else if (this.stageIdx == 26 && MMain.STAGE_NO <= this.stageIdx) {
            setHeroTalk2(this.messageBox.getString(R.string.heroSpk14));
          } else if (this.stageIdx == 28 && MMain.STAGE_NO <= this.stageIdx) {
            setHeroTalk2(this.messageBox.getString(R.string.heroSpk15));
          } else if (this.stageIdx == 32 && MMain.STAGE_NO <= this.stageIdx) {
            setHeroTalk2(this.messageBox.getString(R.string.heroSpk16));
          } else if (this.stageIdx == 36 && MMain.STAGE_NO <= this.stageIdx) {
            setHeroTalk2(this.messageBox.getString(R.string.heroSpk18));
          } else if (this.stageIdx == 40 && MMain.STAGE_NO <= this.stageIdx) {
            setHeroTalk2(this.messageBox.getString(R.string.heroSpk20));
          } else if (this.stageIdx == 48 && MMain.STAGE_NO <= this.stageIdx) {
            setHeroTalk2(this.messageBox.getString(R.string.heroSpk22));
          }
        }
      } else if (this.gameState == 4) {
        // In a state-4 fight, the timed phase lasts 1800 ticks; at the halfway mark of 900, both
        // fighters gain 1000 rage, and at 0 the music stops and the result is reported as -1.
        if (this.pvpPhase == 0) {
          this.phaseTimer++;
          if (this.phaseTimer > 50) {

            this.pvpPhase = 1;
            this.phaseTimer = 0;
            this.bossTimer2 = 1800;
          }
        } else if (this.pvpPhase == 1) {
          this.bossTimer2--;
          if (this.bossTimer2 == 900) {
            if (this.hero != null) {
              this.hero.addRage2(1000);
            }

            if (this.heroes[0] != null) {
              this.heroes[0].addRage2(1000);
            }
          }
          if (this.bossTimer2 <= 0) {
            this.pvpPhase = 2;
            MCanvas.sndPlayer.stop();
            MCanvas.sndPlayer.playSound(46, false);
            setPvpPop(-1);
          }
        } else if (this.pvpPhase == 2) {

          // After a fight, 1 means only the opponent is down, 0 means only the hero is down, and
          // -1 covers both alive or both down.
          if (this.hero.hp > 0.0F && this.heroes[0].hp <= 0.0F) {
            setPvpPop(1);
          } else if (this.hero.hp <= 0.0F && this.heroes[0].hp > 0.0F) {

            setPvpPop(0);
          } else {
            setPvpPop(-1);
          }
        }
      } else if (this.gameState == 7) {
        if (this.pvpPhase == 0) {
          this.phaseTimer++;
          if (this.phaseTimer > 50) {

            this.pvpPhase = 1;
            this.phaseTimer = 0;
          }
        }
      } else if (this.gameState == 5) {
        if (this.radeState == 0) {
          this.phaseCounter++;
          if (this.phaseCounter > 50) {

            int n15 = MMain.getRandomInt(15);
            // n15 % 5 picks one of five columns 200 apart, and n15 % 4 picks one of four rows 60
            // apart, around the screen centre.
            this.monsters[0].create(MCanvas.midX - 400.0F + n15 % 5 * 200, MCanvas.midY - 50.0F + n15 % 4 * 60);
            this.monsters[0].hitTimer = 1;
            this.radeState = 1;
            this.phaseCounter = 0;
            MCanvas.sndPlayer.playBgSound(7, true, 0.5F);
          }
        } else if (this.radeState == 2) {
          this.phaseCounter++;
          // The shown high score climbs by 10 per tick and stops within 10 of MMain.HIGH_SCORE1.
          if (this.lastHighScore < MMain.HIGH_SCORE1 - 10) {
            this.lastHighScore += 10;
          }
        }
      } else if (this.gameState == 6
          && this.beamOffset < 0) {
        this.beamOffset++;
      }

    }

    if (this.autoBattle) {
      if (this.autoBarOffset < 500) {
        this.autoBarOffset += 50;
      }
    } else if (this.autoBarOffset > 0) {
      this.autoBarOffset -= 50;
    }

    // Stage 0 runs its NPCs and ambient effects; other stages run the first-visit NPC talk
    // instead.
    if (this.stageIdx == 0) {
      if (this.npcs != null) {
        for (int i = 0; i < 15; i++) {
          if (this.npcs[i] != null) {
            this.npcs[i].Run();

            if (this.npcs[i].kind == 9
                && this.frameCount2 % 5 == 0) {
              createBlinkEff(this.npcs[i].X,
                  this.npcs[i].Y + 100,
                  50,
                  2,
                  -1.0F);
            }
          }
        }
      }


      if (this.menu != null
          && this.menu.popIdx == -1
          && this.cooldownTimer == 0
          && this.gameState != 2) {
        this.autoCnt++;
        int n23 = 3000;
        // Inside this branch stageIdx is always 0, so the idle check fires every 500 ticks.
        if (this.stageIdx == 0) {
          n23 = 500;
        }
        if (this.autoCnt % n23 == 0) {

          // A random talk is tried only when no idle popup was chosen, which chkIdlePop reports as
          // -1.
          if (chkIdlePop() == -1) {
            chkRandTalk(-1);
          }
        }

        if (this.beamCount == 7) {
          // With beamCount 7 and stageIdx 0, the period is 80 - (0 - 29) * 15 = 515 ticks.
          if (this.frameCount2
              % (80 - (this.stageIdx - this.beamCount * 4 - 1) * 15) == 0) {
            for (int i = 0; i < 10; i++) {
              createSnowEff(
                  (int) MCanvas.midX - 500 + i * 150,
                  -i * 30,
                  5,
                  (byte) 4);
            }
          }
        } else if (this.beamCount == 3
            && this.frameCount2 % 80 == 0) {
          for (int i = 0; i < 5; i++) {
            createSnowEff((int) MCanvas.midX + i * 150, -i * 150, 12, (byte) 5);
          }
        }
      }

      if (this.frameCount2 % 20 == 0) {
        int n25 = MMain.getRandomInt(5);
        if (n25 < 3) {
          // The fixed world point (140, 900) is shifted by scrollX and scrollY2 into screen
          // coordinates, and n25 spreads the smog 20 units apart on 3 of the 5 random outcomes.
          createSmogEff(140.0F - this.scrollX - 20.0F + n25 * 20,
              900.0F - this.scrollY2, 19);
        }
      }

      if (this.townTimer > 0) {
        this.townTimer++;
      }
    } else {
      if (this.npcs != null) {
        // The NPC talk runs once, only when nothing else is on screen, and clearing firstVisit
        // afterwards prevents it from repeating.
        if (this.firstVisit
            && this.menu.popIdx == -1
            && !this.locked
            && !this.messageBox.popupVisible
            && this.piggyTimer == 0
            && this.delayTimer == 0
            && this.effectValue == 0
            && this.bossDelay == 0
            && this.eventLock == 0
            && this.chatLock == 0) {
          if (this.npcTalkIdx != -1
              && this.npcs[this.npcTalkIdx] != null) {
            runNpcTalk(this.npcTalkIdx);
          }
          this.firstVisit = false;
        }
        for (int i = 0; i < 15; i++) {
          if (this.npcs[i] != null) {
            this.npcs[i].Run();
            // busy2 is rewritten for each NPC in turn and then blocks auto-advance and the flock
            // timers.
            this.busy2 = (this.npcs[i].talkTimer > 0);
          }
        }
      }
      this.idleTicks++;
    }

    if (this.equipIndex > 0) {
      this.equipIndex++;
      // equipIndex cycles from 1 up to 148 and then returns to idle.
      if (this.equipIndex >= 149) {
        this.equipIndex = 0;
      }
    }

    if (this.holdTimer > 0) {
      this.holdTimer--;
    }

    if (this.comboCount2 > 0) {
      this.comboCount2++;
      if (this.bonusCounter == 2 && this.comboCount2 > 13) {
        this.bonusCounter = 0;
      }
    }

    if (this.hero != null) {
      // The hero updates before its skills, runes and projectiles, so those see the hero's
      // position for this tick.
      this.hero.Run();
      if (this.hero.skills != null) {
        for (int i = 0; i < 15; i++) {
          this.hero.skills[i].Run();
        }
      }

      for (int i = 0; i < 29; i++) {
        this.runes[i].Run();
        if (this.gameState == 4) {
          // runeSlots only update during state 4.
          this.runeSlots[i].Run();
        }
      }

      if (this.hero.missiles != null) {
        for (int i = 0; i < 10; i++) {
          if (this.hero.missiles[i] != null) {
            this.hero.missiles[i].Run(0);
          }
        }
      }
      if (this.hero.missiles2 != null) {
        for (int i = 0; i < 6; i++) {
          if (this.hero.missiles2[i] != null) {
            this.hero.missiles2[i].Run(0);
          }
        }
      }
      if (this.hero.pets != null) {
        for (int i = 0; i < 2; i++) {
          if (this.hero.pets[i] != null) {
            this.hero.pets[i].Run();

            if (this.hero.pets[i].mslPool != null) {
              for (int j = 0; j < 5; j++) {
                if (this.hero.pets[i].mslPool[j] != null) {
                  this.hero.pets[i].mslPool[j].Run();
                }
              }
            }

            if (this.hero.pets[i].mslPool2 != null) {
              for (int j = 0; j < 5; j++) {
                if (this.hero.pets[i].mslPool2[j] != null) {
                  this.hero.pets[i].mslPool2[j].Run();
                }
              }
            }

          }
        }
      }

      if (this.hero.rider != null) {
        this.hero.rider.Run();
      }
      if (this.engineerings != null) {
        for (int i = 0; i < 17; i++) {
          if (this.engineerings[i] != null) {
            this.engineerings[i].RunMenu();
          }
        }
      }

      // A robot's missiles only update after its roundTimer passes 10.
      if (this.hero.robot != null
          && this.hero.robot.live
          && this.hero.robot.roundTimer > 10) {

        if (this.hero.robot.missiles != null) {
          for (int i = 0; i < 6; i++) {
            if (this.hero.robot.missiles[i] != null) {
              this.hero.robot.missiles[i].Run();
            }
          }
        }
      }
      if (this.hero.robot2 != null
          && this.hero.robot2.live
          && this.hero.robot2.roundTimer > 10) {

        if (this.hero.robot2.missiles != null) {
          for (int i = 0; i < 6; i++) {
            if (this.hero.robot2.missiles[i] != null) {
              this.hero.robot2.missiles[i].Run();
            }
          }
        }
      }
      if (this.hero.robot3 != null
          && this.hero.robot3.live
          && this.hero.robot3.roundTimer > 10) {

        if (this.hero.robot3.missiles != null) {
          for (int i = 0; i < 6; i++) {
            if (this.hero.robot3.missiles[i] != null) {
              this.hero.robot3.missiles[i].Run();
            }
          }
        }
      }

      if (this.stageIdx < 100) {
        if (!MMain.ON_AUTO && this.hero != null) {
          for (int i = 0; i < 4; i++) {

            int cd;
            // In stage 0 every point counts as enabled; elsewhere cooldowns[i] switches it.
            if (this.stageIdx == 0) {
              cd = 1;
            } else {
              cd = this.cooldowns[i];
            }
            if (cd == 0 || !this.areaVisited[i]) {
              this.bloodSlots[i] = 0;
            } else {
              // Converts the stored world point into screen coordinates by subtracting the scroll,
              // in the same way as the smog placement.
              float n29 = -this.scrollX + this.upgradeCosts[i * 2];
              float n30 = this.upgradeCosts[i * 2 + 1] - this.scrollY2;
              if (Math.abs(MMain.getDistance2Dot(n29, this.hero.posX, n30, this.hero.posY)) < 360.0F) {
                // A point only starts counting when the hero faces the right way: point 0 needs
                // facingDir 0 and point 1 needs facingDir 1, while points 2 and 3 accept any
                // direction.
                if (this.bloodSlots[i] == 0) {
                  if (i == 0) {
                    if (this.hero.facingDir == 0) {
                      this.bloodSlots[i] = 1;
                    }
                  } else if (i == 1) {
                    if (this.hero.facingDir == 1) {
                      this.bloodSlots[i] = 1;
                    }
                  } else {
                    this.bloodSlots[i] = 1;
                  }
                }
                if (this.bloodSlots[i] > 0 && this.bloodSlots[i] < 26) {
                  this.bloodSlots[i]++;
                }
              } else if (this.bloodSlots[i] >= 5) {
                this.bloodSlots[i] -= 5;
                if (this.bloodSlots[i] <= 0) {
                  this.bloodSlots[i] = 0;
                }
              } else {
                this.bloodSlots[i] = 0;
              }
            }
          }
        }

        if (this.stageIdx != 0) {
          chkSpawnPet();
          if (this.frameCount2 % 1800 == 0) {
            chkRandTalk(-1);
          }


          // The flock sequence only advances when no popup, lock, talk or boss wait is active, so
          // pauses stretch it rather than skip steps.
          if (this.actionCooldown > 0
              && this.menu.popIdx == -1 && !this.locked
              && this.piggyTimer == 0
              && this.cooldownTimer == 0
              && this.chatLock == 0
              && this.bossWaitTimer == 0
              && !MMain.isNpcTalking
              && !this.busy2
              && !this.bossLock) {
            this.actionCooldown++;
            // At tick 70, a shown orb opens menu 28 when beamCount is 1 to 6; otherwise the goblin
            // popup 43 may show, or menu 28 opens while goblin items are below the goal.
            if (this.actionCooldown == 70) {
              if (this.isOrbShown) {
                if (this.beamCount > 0 && this.beamCount < 7) {
                  this.menu.setState((byte) 28);
                  this.menu.setSubState((byte) 3);
                } else {
                  this.messageBox.setPopup(42, R.string.pop42, (byte) 0);
                }
                this.isOrbShown = false;
              } else if (MMain.STAGE_NO > 8 && MMain.TOT_GOBLINITEM + 3 <= this.goblinItemMax && MMain.TOT_DIE % 2 == 1) {
                this.messageBox.setPopup(43, R.string.pop43, (byte) 1);
              } else if (MMain.TOT_GOBLINITEM < this.goblinItemGoal) {
                this.menu.setState((byte) 28);
              }
            }

            if (this.actionCooldown > 60) {
              // With dungeonLevel 5 the effects run from tick 61 to 150 and flocking ends at 151;
              // a dungeonLevel of 2 or less ends it on the first tick past 60.
              if (this.actionCooldown > this.dungeonLevel * 30) {
                setFlock(false);
              } else {
                if (this.actionCooldown % 2 == 0) {
                  int n31 = MMain.getRandomInt(30);
                  createBeamEff(MCanvas.midX, MCanvas.midY, 4, 1200, n31 * 11, 2.0F);
                }
                if (this.beamTimer > 0) {
                  this.beamTimer--;
                }
                // This tutorial line can only appear when dungeonLevel * 30 is at least 150,
                // because the sequence has to reach tick 150.
                if (this.actionCooldown == 150) {
                  if (MMain.STAGE_NO == 2 && Data.tutorialFlags[35] == 0) {
                    setHeroTalk2(6, this.messageBox.getString(R.string.heroTalk6));
                  }
                }
              }
            }
          } else if (this.flockTime > 0
              && this.menu.popIdx == -1 && !this.locked
              && this.piggyTimer == 0
              && this.cooldownTimer == 0
              && this.chatLock == 0
              && this.bossWaitTimer == 0
              && !MMain.isNpcTalking
              && !this.busy2
              && !this.bossLock) {
            // The countdown only moves once the hero reaches Data.unlockLevels[1], so flocks never
            // start below that level.
            if (MMain.heroLv >= Data.unlockLevels[1]) {
              this.flockTime--;
            }
            if (this.flockTime <= 0) {
              this.flockTime = 0;
              setFlock(true);

              // When flocking starts, extra monsters spawn unless stageIdx % 4 is 1.
              if (this.stageIdx % 4 != 1) {
                spawnMon2();
              }
            }
          }

          if (this.comboCount3 > 0) {
            this.comboCount3--;
            if (this.comboCount3 <= 0) {
              // A failed goblin spawn retries after 5 more ticks until spawnGoblin succeeds.
              if (spawnGoblin()) {
                this.comboCount3 = 0;
              } else {
                this.comboCount3 = 5;
              }
            }
          }
          // Because of short-circuiting, goblinTimer is only incremented while the hero level is
          // above 22.
          if (this.goblinTimer > 0
              && MMain.heroLv > 22 && ++this.goblinTimer > 600) {

            setItemGoblin(-1);
            this.goblinTimer = 0;


            if (MMain.EXP200PER_TIME == 0L) {
              setNpcTalk(11, this.messageBox.getString(R.string.npc22));
            }
          }

          if (this.bossReady > 0
              && ++this.bossReady > 90) {
            // Each tick past 90 tries to place a chest, type 15 up to stage 16 and type 16 after
            // that, and stops once setFreeChest succeeds.
            if (setFreeChest(MMain.STAGE_NO <= 16 ? (byte) 15 : (byte) 16)) {
              this.bossReady = 0;
            }
          }

          if (this.bannerTimer3 > 0) {
            this.bannerTimer3++;
            if (this.bannerTimer3 > 80) {
              this.bannerTimer3 = 0;
            } else if (this.bannerTimer3 == 40) {
              // At tick 40 a tutorial is checked: number 2 for infoType 0 with no first equipment
              // below level 5, or number 8 for infoType 1.
              if (this.infoType == 0
                  && Data.equipIds[0] == 0
                  && MMain.heroLv < 5) {

                chkTutorial(2);
              } else if (this.infoType == 1) {
                chkTutorial(8);
              }
            }
          }


          if (MMain.heroLv > 20 && this.gameState == 1
              && !this.locked
              && Data.autoSettings[0] != 2
              && MMain.ON_AUTO
              && this.menu != null
              && this.menu.popIdx == -1) {


            this.idleCounter++;
            // With clickCount 0 the limit is 3600 ticks and with 1 it is 5400; passing it while
            // auto-battling sets exitFlag, which freezes the game at the top of the next tick.
            if (this.idleCounter > (120 + this.clickCount * 60) * 30
                && !this.busy
                && this.cooldownTimer == 0) {

              this.exitFlag = 1;
              this.messageBox.resetPop();
              MCanvas.sndPlayer.stop();
              this.autoBattle = false;
            }
          }
        }
      }

      // Level-up sequence: tick 2 submits a rank above level 200, ticks 3 to 14 flash, tick 30
      // checks tutorials below level 50, and past 60 quests are refreshed and at most one skill is
      // unlocked.
      if (this.levelUpTimer > 0) {
        this.levelUpTimer++;

        int lv = this.hero.level;

        if (this.levelUpTimer == 2) {
          if (lv > 200) {
            MMain.RANKING_TYPE = 3;
            MyGame.startTask((byte) 19,
                "id=" + MMain.USER_ID, "score=score3", null);
          }

        } else if (this.levelUpTimer < 15) {
          createBlinkEff(this.hero.posX, this.hero.posY, 160, 1, 15.0F);
        } else if (this.levelUpTimer > 60) {
          this.levelUpTimer = 0;


          if (this.actionCooldown <= 0) {
            setQuest((byte) 1);

            setQuest((byte) 3);

            setQuest((byte) 2);

            setQuest((byte) 4);

          }

          this.hero.anim.setFilter(-1);

          // The loop breaks on the first skill from index 1 to 14 that unlocks at this level, so
          // each level-up unlocks at most one skill.
          for (int i = 1; i < 15; i++) {
            if (this.hero.skills[i].chkUnlock(lv)) {
              this.hero.skillCount++;
              if (MMain.heroLv == 8) {
                this.flagSecond = true;
              }
              break;
            }
          }
        } else if (this.levelUpTimer == 30) {

          if (lv < 50) {
            chkNewTutorial(false);
            if (lv == 13) {
              setWanted(true);
            }
          }
        }
      }
      if (this.noticeTimer > 0) {
        this.noticeTimer++;
        if (this.noticeTimer > 200) {
          this.noticeTimer = 0;
        }
      }

      if (this.helpState > 0) {
        this.helpState++;
        if (this.helpState > 150) {
          this.helpState = 0;
        }
      }

      // Guard and boss banners both play a sound at tick 30 and release menuText after tick 150.
      if (this.guardTimer > 0) {
        this.guardTimer++;
        if (this.guardTimer > 150) {
          this.guardTimer = 0;
          this.menuText = null;
          System.gc();
        } else if (this.guardTimer == 30) {
          MCanvas.sndPlayer.playSound(22, false);
        }
      }

      if (this.bossTimer > 0) {
        this.bossTimer++;
        if (this.bossTimer > 150) {
          this.bossTimer = 0;

          this.menuText = null;
          System.gc();
        } else if (this.bossTimer == 30) {
          MCanvas.sndPlayer.playSound(22, false);
        }
      }

      // These timers form one else-if chain, so bossWaitTimer, chatFlag and autoMoveTimer only
      // advance while every timer before them in the chain is idle.
      if (this.talkTimer > 0 && !this.bossLock) {
        this.talkTimer++;
        if (this.talkTimer > 80) {
          this.talkTimer = 0;
          if (this.alarmType == 0 && !this.locked) {
            if (MMain.heroLv < 20) {

              this.flagsA[2] = true;
            }
          } else {
            if (this.alarmType == 1) {
              String s5 = this.messageBox.getInsertString(R.string.menuAlram0, getStatUpVal(0));

              setTalking(s5, MCanvas.midX + 200.0F - 10.0F, 70.0F, 2);
            } else if (this.alarmType == 2) {
              String strByNum = MMain.getStrByNum(MCanvas.eventCnt / 30);
              String s6 = this.messageBox.getInsertString(R.string.menuAlram1, strByNum);

              setTalking(s6, MCanvas.midX + 200.0F + 300.0F - 10.0F, 70.0F, 2);
            } else if (this.alarmType == 4) {
              int n45 = 0;
              // Claimable rewards are summed over 16 achievements as completed multiples times the
              // reward; a count of 25 with a step of 10 and a reward of 5 gives 25 / 10 * 5 = 10.
              for (int n46 = 0; n46 < 16; n46++) {
                if (Data.achieveCounts[n46] >= Data.achieveRewards[n46 * 2]) {
                  n45 += Data.achieveCounts[n46] / Data.achieveRewards[n46 * 2] * Data.achieveRewards[n46 * 2 + 1];
                }
              }

              String s7 = this.messageBox.getInsertString(R.string.menuAlram2, MMain.getStrByNum(n45));
              setTalking(s7, MCanvas.midX + 280.0F, 130.0F, 4);
            } else if (this.alarmType == 5) {
              // One pass tier unlocks per 500 kills, up to 10; 2300 kills checks tiers 0 to 3, and
              // the gold track uses claim slots 10 and up.
              int min = MMain.CUR_KILLMON / 500;
              if (min > 10) {
                min = 10;
              }
              int n48 = 0;
              for (int n49 = 0; n49 < min; n49++) {
                if (Data.passClaimed[n49] == 0 && Data.passRewards[0][n49] == 1) {
                  n48 += Data.passRewards[1][n49];
                }
                if (MMain.GET_GOLDPASS && Data.passClaimed[n49 + 10] == 0 && Data.passRewards[2][n49] == 1) {
                  n48 += Data.passRewards[3][n49];
                }
              }
              if (n48 > 0) {
                String s8 = this.messageBox.getInsertString(R.string.menuAlram3, MMain.getStrByNum(n48));
                setTalking(s8, MCanvas.midX + 380.0F, 130.0F, 4);
              }
            } else if (this.alarmType == 6) {
              this.messageBox.setPopup(65, R.string.pop65, (byte) 2);
            }
          }
        }
      } else if (this.bossWaitTimer > 0) {
        if (this.chatLock == 0
            && this.flashTimer == 0
            && this.piggyTimer == 0
            && this.levelUpTimer == 0
            && this.bannerTimer == 0
            && this.menu.popIdx == -1
            && !this.busy
            && this.cooldownTimer == 0
            && this.endingTimer == 0) {
          // The help timer only advances when no popup, level-up, flash, banner or ending is
          // active, so help never appears over them.
          this.bossWaitTimer++;
          if (this.bossWaitTimer > 150) {
            this.bossWaitTimer = 0;
            if (!this.locked) {
              if (this.helpType == 6) {

                Data.tutorialFlags[35] = 1;
                this.guideStep = 5;
                this.guideTimer = 1;
                MCanvas.sndPlayer.playSound(50, false);
                MCanvas.saveGameData();
              } else if (this.helpType == 7) {
                chkNewTutorial(true);
              } else if (this.helpType == 23 && !this.tipShown) {
                this.messageBox.setPopup(125, R.string.pop125, (byte) 2);
                this.tipShown = true;
              } else {
                if (this.helpType == 24) {
                  this.messageBox.setPopup(126, R.string.pop126, (byte) 2);
                } else if (this.helpType == 18 || this.helpType == 27) {

                  if (MMain.STAGE_NO > 8 &&
                      MMain.TOT_GOBLINITEM + 3 <= this.goblinItemGoal) {

                    this.messageBox.setPopup(43, R.string.pop43, (byte) 1);
                  }
                }
              }
            }
          }
        }
      } else if (this.chatFlag > 0) {
        this.chatFlag++;
        if (this.chatFlag > 150) {
          this.chatFlag = 0;
        }
      } else if (this.autoMoveTimer > 0
          && this.chatLock == 0
          && this.flashTimer == 0
          && this.piggyTimer == 0
          && this.levelUpTimer == 0
          && this.bannerTimer == 0
          && this.menu.popIdx == -1
          && !this.busy
          && this.cooldownTimer == 0
          && this.bossWaitTimer == 0
          && this.endingTimer == 0) {
        if (this.heroes != null && this.heroes[0] != null) {
          this.autoMoveTimer++;
          if (this.autoMoveTimer > 150) {
            this.autoMoveTimer = 0;
            this.heroes[0].aiMode = 1;
          }
        }
      }

      if (this.flashTimer > 0) {
        this.flashTimer++;
        // At tick 10 the new equipment is applied, set bonuses and stats are recalculated, and the
        // rider is rebuilt; at tick 2 a sound plays if the battle stat rose.
        if (this.flashTimer == 10) {

          this.hero.anim.setEquip(Data.equipIds);
          MMain.imgHeroFace = this.hero.anim.faceImg;
          this.equipSet.resetData();

          if (MMain.heroLv > 59
              && this.equipSet.getTotSet() > 2
              && !this.areaFlag
              && Data.autoSettings[0] != 2) {
            this.messageBox.setPopup(127, R.string.pop127, (byte) 1);
            this.areaFlag = true;
          }

          this.hero.setStat(false);
          this.hero.setRiderBody();

          createRider(true);
          MCanvas.blinkEffCnt3 = 1;
          MCanvas.sndPlayer.playSound(39, false);
        } else if (this.flashTimer == 2) {
          if (MMain.BATTLE_STAT > this.battleStatShown) {
            MCanvas.sndPlayer.playSound(20, false);
          }
        } else if (this.flashTimer > 49) {
          // From tick 50 the shown battle stat eases up toward MMain.BATTLE_STAT, with effects on
          // the first tick; it finishes after tick 110 once no popup is open.
          if (this.battleStatShown != MMain.BATTLE_STAT) {
            if (MMain.BATTLE_STAT > this.battleStatShown) {

              this.battleStatShown += MCanvas.increaseVal(this.battleStatShown, MMain.BATTLE_STAT);

              if (this.flashTimer == 50) {
                createSmogEff(MCanvas.midX, 100.0F, 25, 1.0F, 0.3F);
                createBeamEff(MCanvas.midX, 100.0F, 5, 0,
                    180, 0, 360, 1.0F, 7, 20.0F);
              }
            } else {
              this.battleStatShown = MMain.BATTLE_STAT;
            }
          }

          if (this.flashTimer > 110 && this.menu.popIdx == -1) {
            this.flashTimer = 0;
            resetEnterable(false);
            chkMapHelp();
          }
        }
      }
      if (this.cooldown > 0) {
        this.cooldown++;
        if (this.cooldown > 110) {
          this.cooldown = 0;
        }
      }
    }

    // Every 30 ticks, auto mode arms auto-advance when the next stage can be entered; stages with
    // index % 4 == 3 always arm it, and others only once per autoPrepared.
    if (MMain.ON_AUTO
        && !this.locked
        && this.frameCount2 % 30 == 0
        && MMain.heroLv > 20
        && canEnter(this.stageIdx + 1) == 0
        && this.autoStageTimer == 0) {
      if (this.stageIdx % 4 == 3) {
        this.autoStageTimer = 1;
      } else if (!this.autoPrepared) {
        this.autoStageTimer = 1;
        this.autoPrepared = true;
      }
    }

    // Up to 20 AI heroes run with their skills, projectiles, pets, rider and robot, then are
    // sorted; in stage 0, and in stages below 100 whose index % 4 is not 0, a new hero spawns
    // every heroSpawnTimer ticks when heroCount is above 2.
    if (this.heroes != null && this.gameState != 2) {
      for (int i = 0; i < 20; i++) {
        Hero h = this.heroes[i];
        if (h != null) {
          h.RunAI();
          for (int k = 0; k < 15; k++) {
            if (h.skills[k] != null) {
              h.skills[k].Run();
            }
          }
          if (h.missiles != null) {
            for (int k = 0; k < 10; k++) {
              h.missiles[k].Run(i + 1);
            }
          }
          if (h.pets != null) {
            for (int k = 0; k < 2; k++) {
              Pet pp = h.pets[k];
              if (pp != null) {
                pp.Run();
                if (pp.mslPool != null) {
                  for (int k2 = 0; k2 < 5; k2++) {
                    if (pp.mslPool[k2] != null) {
                      pp.mslPool[k2].Run();
                    }
                  }
                }
                if (pp.mslPool2 != null) {
                  for (int k2 = 0; k2 < 5; k2++) {
                    if (pp.mslPool2[k2] != null) {
                      pp.mslPool2[k2].Run();
                    }
                  }
                }
              }
            }
          }
          if (h.rider != null) {
            h.rider.Run();
          }
          if (h.robot != null && h.robot.live) {
            h.robot.RunRobot();
            h.robot.RunSummon();
            if (h.robot.roundTimer > 10 && h.robot.missiles != null) {
              for (int k = 0; k < 6; k++) {
                if (h.robot.missiles[k] != null) {
                  h.robot.missiles[k].Run();
                }
              }
            }
          }
        }
      }
      sortHero();
      if (this.heroCount > 2) {
        if (this.stageIdx == 0) {
          if (this.frameCount2 % this.heroSpawnTimer == 0) {
            spawnHero();
          }
        } else if (this.stageIdx < 100 && this.stageIdx % 4 != 0
            && this.frameCount2 % this.heroSpawnTimer == 0) {
          spawnHero();
        }
      }
    }

    if (this.swordEffect != null) {
      this.swordEffect.Run();
    }

    // The fixed loop bounds (10, 30, 30, 60, 10) must match the pool sizes these arrays are
    // created with.
    if (this.bufEffects != null) {
      for (int i = 0; i < 10; i++) {
        if (this.bufEffects[i] != null) {
          this.bufEffects[i].Run();
        }
      }
    }

    if (this.floorEffects != null) {
      for (int i = 0; i < 30; i++) {
        if (this.floorEffects[i].alive) {
          this.floorEffects[i].Run();
        }
      }
    }

    if (this.fireEffects != null) {
      for (int i = 0; i < 30; i++) {
        if (this.fireEffects[i].active) {
          this.fireEffects[i].Run();
        }
      }
    }

    if (this.beamEffects != null) {
      for (int i = 0; i < 60; i++) {
        if (this.beamEffects[i] != null && this.beamEffects[i].active) {
          this.beamEffects[i].Run();
        }
      }
    }

    if (MCanvas.mFire != null) {
      for (int i = 0; i < 10; i++) {
        if (MCanvas.mFire[i] != null && MCanvas.mFire[i].active) {
          MCanvas.mFire[i].Run();
        }
      }
    }

    // Each active slot leaves a trail; the slot index picks the smog style, and blinkTick % 5
    // spreads it across five positions.
    if (this.bufs != null) {
      for (int i = 0; i < 10; i++) {
        if (this.bufs[i] != null && this.bufs[i].active) {
          this.bufs[i].Run();

          float n99 = this.bufs[i].posX;
          float n100 = this.bufs[i].posY;
          int n101 = this.blinkTick % 5;
          if (i == 4) {
            createSmogEff(
                n99 - 50.0F + n101 * 25,
                n100 - MMain.getRandomInt(5) * 20,
                1);
          }
          if (i == 3 || i == 6 || i == 7) {
            createSmogEff(
                n99 - 50.0F + n101 * 25,
                n100 - MMain.getRandomInt(5) * 20,
                2);
          }
          if (i == 1) {
            createSmogEff(
                n99 - 80.0F + n101 * 40,
                n100 - MMain.getRandomInt(5) * 20,
                3);
            createBlinkEff(n99,
                n100,
                100,
                2,
                5.0F + n101 * 1.0F);
          }
          if (i == 0) {
            createSmogEff(
                n99 - 50.0F + n101 * 25,
                n100 - MMain.getRandomInt(5) * 20,
                12);
          }
          if (i == 2) {
            createSmogEff(
                n99 - 50.0F + n101 * 25,
                n100 - 80.0F - MMain.getRandomInt(5) * 20,
                15);
          }
        }
      }
    }

    if (this.smogs != null) {
      for (int i = 0; i < 20; i++) {
        if (this.smogs[i] != null) {
          this.smogs[i].Run();
        }
      }
    }

    if (this.items != null) {
      for (int i = 0; i < 20; i++) {
        if (this.items[i] != null) {
          this.items[i].Run();
        }
      }
    }

    if (this.gameState != 2
        && this.menu.popIdx == -1
        && this.monsters != null) {
      // b stays true only if no monster is alive, including when monCount is 0; in state 6 that
      // opens menu state 26 once, guarded by bossIntro.
      boolean b = true;
      for (int i = 0; i < this.monCount; i++) {
        if (this.monsters[i] != null) {
          Mon monster = this.monsters[i];

          if (monster != null) {
            monster.Run();

            if (monster.live) {
              b = false;
            }
            if (monster.missiles != null) {
              for (int k = 0; k < monster.missileSlots; k++) {
                if (monster.missiles[k] != null) {
                  monster.missiles[k].Run();
                }
              }
            }

            if (monster.missiles2 != null) {
              for (int k = 0; k < monster.missile2Count; k++) {
                if (monster.missiles2[k] != null) {
                  monster.missiles2[k].Run();
                }
              }
            }

          }
        }
      }


      sortMon();

      if (this.gameState == 6 && b && !this.bossIntro) {
        this.bossIntro = true;

        this.menu.setState((byte) 26);
      }
    }

    if (this.bloods != null) {
      for (int i = 0; i < 30; i++) {
        if (this.bloods[i] != null && this.bloods[i].active) {
          this.bloods[i].Run();
        }
      }
    }

    // Hit flashes in states 4 and 5 reset after 25 ticks.
    if (this.gameState == 4 || this.gameState == 5) {
      for (int i = 0; i < this.runeIds.length; i++) {
        if (this.hitTimers[i] > 0) {
          this.hitTimers[i]++;
          if (this.hitTimers[i] > 25) {
            this.hitTimers[i] = 0;
          }
        }
      }
    }

    if (this.counts != null) {
      for (int i = 0; i < 5; i++) {
        // A hint line normally lives 80 ticks; once its count is above 3, its timer jumps to 60,
        // so it clears 20 ticks later.
        if (this.counts[i] > 3
            && this.hintTimers[i] < 60) {
          this.hintTimers[i] = 60;
        }
        this.hintTimers[i]++;
        if (this.hintTimers[i] >= 80) {
          this.hintTimers[i] = 0;
          this.counts[i] = 0;

          this.hintLines[i] = null;
        }
      }
    }


    if (this.menu != null) {
      // Every second tick, if the chosen level-up row can be used, it is marked at midY - 100 +
      // curLvupId * 80, with effects every 10 ticks whose beam angle comes from
      // Data.lvupTypes[curLvupId] % 10.
      if (this.lvupGuide && this.frameCount2 % 2 == 0) {
        int lv = this.menu.canLvup((byte) 0, this.curLvupId, true);
        if (lv == 0) {
          float n111 = MCanvas.midY - 100.0F + this.curLvupId * 80;
          setLvupInfo((int) n111);
          if (this.frameCount2 % 10 == 0) {
            createSmogEff(MCanvas.midX - 120.0F, n111, 25);
            createBeamEff(MCanvas.midX - 120.0F, n111, 5, 0, 120, Data.lvupTypes[this.curLvupId] % 10 * 35, Data.lvupTypes[this.curLvupId] % 10 * 35 + 240, 1.0F, 3, 15.0F);
          }
        }
      }

      this.menu.Run();

      if (this.menu.box != null) {
        this.menu.box.Run();
      }
    }


    for (int i = 0; i < this.combineFlags.length; i++) {
      if (this.combineFlags[i] > 0) {
        this.combineFlags[i]++;
        if (this.combineFlags[i] > 22) {
          this.combineFlags[i] = 0;
        }
      }
    }

    if (this.flashTimers != null) {
      for (int i = 0; i < 5; i++) {
        if (this.flashTimers[i] > 0) {
          this.flashTimers[i]++;
          if (this.flashTimers[i] > 5) {
            this.flashTimers[i] = 0;
          }
        }
      }
    }


    // Pickup and effect pools are scanned in full, and only live or active entries update.
    if (MCanvas.itemGold != null) {
      for (int i = 0; i < 50; i++) {
        if (MCanvas.itemGold[i].live) {
          MCanvas.itemGold[i].Run();
        }
      }
    }

    if (MCanvas.itemGem != null) {
      for (int i = 0; i < 100; i++) {
        if (MCanvas.itemGem[i].live) {
          MCanvas.itemGem[i].Run();
        }
      }
    }

    if (MCanvas.effSnow != null) {
      for (int i = 0; i < 50; i++) {
        if (MCanvas.effSnow[i].active) {
          MCanvas.effSnow[i].Run();
        }
      }
    }

    if (MCanvas.effBlink != null) {
      for (int i = 0; i < 150; i++) {
        if (MCanvas.effBlink[i].active) {
          MCanvas.effBlink[i].Run();
        }
      }
    }

    if (this.messageBox != null) {
      this.messageBox.mRun();
    }

    // The shake lasts until animFrame counts down to 0; shakeTimer is not advanced by itself if
    // animFrame is already 0.
    if (this.shakeTimer > 0) {
      this.shakeTimer++;
      if (this.animFrame > 0) {
        this.animFrame--;
        if (this.animFrame <= 0) {
          this.animFrame = 0;
          this.shakeTimer = 0;
        }
      }
    }

    if (this.effectValue > 0) {
      this.effectValue++;
      if (this.effectValue > 60) {
        this.effectValue = 0;
      }
    }

    if (this.endingTimer > 0) {
      this.endingTimer++;
      if (MMain.ON_AUTO
          && this.endingTimer > 300) {
        setNewbiePack(false);
      }
    }

    // After 70 ticks, quest 4 is set again when questItemId is 0 or 1.
    if (this.bossDelay > 0) {
      this.bossDelay++;
      if (this.bossDelay > 70) {
        this.bossDelay = 0;

        if (this.questItemId == 0
            || this.questItemId == 1) {
          setQuest((byte) 4);
        }
      }
    }

    // Boss clear sequence: tick 60 pays goldRewardInt into Data.currencies[0], tick 80 adds
    // bossCost to the gold total, both shown totals ease toward their targets, and after tick 180
    // the screen undarkens and new areas are checked.
    if (this.bossClearFlag > 0) {
      this.bossClearFlag++;
      if (this.bossClearFlag > 59) {

        if (this.bossClearFlag == 60) {
          Data.currencies[0] += this.goldRewardInt;
          MCanvas.saveQuickData();

          MCanvas.sndPlayer.playSound(13, false);
        }

        if (this.goldRewardInt > this.bossRewardIndex) {
          this.bossRewardIndex += MCanvas.increaseVal(this.bossRewardIndex, this.goldRewardInt);
        } else {
          this.bossRewardIndex = this.goldRewardInt;
        }

        if (this.bossClearFlag > 79) {
          if (this.bossClearFlag == 80) {
            MMain.TOT_GOLD += this.bossCost;

            MCanvas.sndPlayer.playSound(13, false);
          } else if (this.bossClearFlag > 180) {
            this.bossClearFlag = 0;
            setDark(false, 30);

            chkNewArea();
          }

          if (this.bossCost > this.barX) {
            this.barX += MCanvas.increaseVal(this.barX, this.bossCost);
          } else {
            this.barX = this.bossCost;
          }
        }
      }

      // One flower always appears at tick 20, a second at 35 when clearRank is above 1, and a
      // third at 50 when it is above 2.
      if (this.bossClearFlag == 20) {

        createFlower((int) MCanvas.midX - 120, (int) MCanvas.midY - 140);
      } else if (this.bossClearFlag == 35) {

        if (this.clearRank > 1) {
          createFlower((int) MCanvas.midX, (int) MCanvas.midY - 140);
        }
      } else if (this.bossClearFlag == 50) {

        if (this.clearRank > 2) {
          createFlower((int) MCanvas.midX + 120, (int) MCanvas.midY - 140);
        }
      }

      // A flame effect is added every 15 ticks for as long as the sequence runs.
      if (this.bossClearFlag % 15 == 0) {
        createFlame();
      }
    }
    setRepaint(this);
  }

}
