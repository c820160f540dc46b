/*
 * Manages one craftable engineering item, either a bomb or a summoned unit, from crafting through
 * deployment to expiry. The constructor reads cost, timing and damage rows from the canvas and
 * Data tables. chkMake starts crafting, then RunMenu advances it each tick and calls make to
 * consume materials and add stock. set deploys the item, and create binds an animation and hero
 * for a unit. RunMenu then drives the summon countdown, the cooldown and, for kind 1, the RunRobot
 * state machine until reset hides the unit.
 */
package com.norrivex.hero.immortal.blade;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class Engineering {
  public GameCanvas canvas;
  public Hero hero;
  public int kind;
  public int reqHeroLv;
  public int reqEngLv;
  public int rate;
  public int summonSecs;
  public int resetSecs;
  public int outputCount;
  public float damage;
  public int makeSpeed;
  /**
   * Material slots read in pairs from robotStats columns 8 to 15; an id of 0 or less marks an
   * empty slot.
   */
  public int[] materialIds;
  public int[] materialCounts;
  public int robotId;
  public String skinName;
  public int typeId;
  public int speed;
  public int attackType;
  public int missileId;
  public int waitFrames;
  public int walkFrames;
  public int attackFrames;
  public int stepFrames;
  public int bodySize;
  public float posX;
  public float posY;
  public int velX;
  public int velY;
  public byte facing;
  public byte facingV;
  /**
   * 0 stands, 1 walks toward a target, 10 walks back toward the hero, 2 attacks.
   */
  public byte state;
  public int stateFrame;
  public int hitFrame;
  public int armStep;
  public int ticks;
  public float heroAngle;
  public float aimAngle;
  public Mon target;
  public Animation2 anim;
  public boolean live;
  public boolean active;
  public boolean settable;
  /**
   * summonTimer and cooldown count RunMenu ticks, at 30 per second.
   */
  public int summonTimer;
  public int cooldown;
  public int expGain;
  /**
   * 0 means idle; chkMake sets it to 1 to start crafting.
   */
  public int makeProgress;
  public Rect bodyRect;
  public Rect attackRect;
  public Missile3[] missiles;

  public Engineering(GameCanvas canvas, int robotId) {
    this.canvas = canvas;
    this.robotId = robotId;
    
    kind = canvas.getRobotData(robotId, (byte) 0);
    reqHeroLv = canvas.getRobotData(robotId, (byte) 1);
    reqEngLv = canvas.getRobotData(robotId, (byte) 2);
    
    rate = canvas.getRobotData(robotId, (byte) 3);
    summonSecs = canvas.getRobotData(robotId, (byte) 5);
    resetSecs = canvas.getRobotData(robotId, (byte) 6);
    outputCount = canvas.getRobotData(robotId, (byte) 7);
    
    // Rune 28 shortens the cooldown; at rune level 2 the value 15 is passed as the percent
    // argument to getPercent.
    if (Data.runeLevels[28] > 0) {
      resetSecs = resetSecs - MMain.getPercent(resetSecs, Data.runeLevels[28] * 5 + 5, 100);
    }
    if (kind == 0) { //폭탄
      damage = canvas.getRobotData(robotId, (byte) 4);
      makeSpeed = 10;
    } else {
      // Non-bomb damage scales with the hero: baseAttack 200 with a table value of 50 gives 200 *
      // 50 / 100 = 100.
      damage = canvas.hero.baseAttack * (canvas.getRobotData(robotId, (byte) 4) * 1f) / 100;
      makeSpeed = 1;
    }
    expGain = canvas.getRobotData(robotId, (byte) 9);

    materialIds = new int[4];
    materialCounts = new int[4];
    int pos = 8;
    for (int i = 0; i < 4; i++) {
      materialIds[i] = Data.robotStats[robotId][pos + (i * 2)];
      materialCounts[i] = Data.robotStats[robotId][(pos + 1) + (i * 2)];
    }
    bodyRect = new Rect();
    attackRect = new Rect();
    chkSet();
  }
  
  /**
   * ENGINEER_EXP holds progress toward the next level, so each level-up zeroes it and carries the
   * remainder. For example, with EXP 3 of 5 and a gain of 4, 2 is spent to level up and 2 carries
   * over. If the new level is 5, the need becomes 5 / 5 * 5 + 5 = 10, so EXP ends at 2.
   */
  private void addExp() {
    int ex = expGain;
    int tl = MMain.ENGINEER_EXP;
    int needExp = MMain.ENGINEER_NEEDEXP;
    while (ex > 0) {
      int need = needExp - tl;
      if (ex >= need) {
        ex -= need;
        MMain.ENGINEER_LV++;
        needExp = MMain.ENGINEER_NEEDEXP = 
            ((int) (MMain.ENGINEER_LV / 5)) * 5 + 5;
        Data.questProgress[13]++;
        tl = 0;
        MMain.ENGINEER_EXP = 0;
      } else {
        MMain.ENGINEER_EXP = tl + ex;
        ex = 0;
      }
    }
    // The popup shows the level plus one, and the save runs after the loop so the new level is
    // stored.
    canvas.messageBox.setPopInsertInfo(com.norrivex.hero.immortal.blade.R.string.enginLv
        , MMain.ENGINEER_LV + 1);
    MCanvas.saveGameData();
  }
  
  /**
   * Keeps the unit inside a 2800 by 1400 field with a 300 margin by turning it back at each edge;
   * setDir and setDirV flip the matching velocity sign.
   */
  private void chkEdge() {
    if(canvas.bgX + 2800 - 300 <= posX) {
      setDir((byte) 1);
    } else if(posX < canvas.bgX + 300) {
      setDir((byte) 0);
    }
    if(posY <= canvas.bgY + 300) {
      setDirV((byte) 3);
    } else if(posY >= canvas.bgY + 1400 - 300) {
      setDirV((byte) 2);
    }
  }

  /**
   * With no monsters it returns before clearing, so the previous target is kept.
   */
  private void chkTarget() {
    if (canvas.monCount == 0) {
      return;
    }
    target = null;
    if (attackType == 0 ) { //1개타켓 찾기
      // A single-target unit searches its 850-wide body square and aims at whatever it finds. Area
      // units search the 1400 by 1000 attack box and leave aimAngle unchanged.
      target = canvas.searchMon(bodyRect, posX, posY);
      if(target != null) {
        aimAngle = MMain.getAngle(posX, posY, target.posX, target.posY);
      }
    } else {
      target = canvas.searchMon(attackRect, posX, posY);
    }
  }
  
  /**
   * Needs a target and the six missiles built by setMissile, since the loop reads all six slots.
   */
  private void createMsl() {
    if (target == null) {
      return;
    }
    if (missiles == null) {
      return;
    }
    if (missiles[0] == null) {
      return;
    }
    // startEff sets the shot count and also divides the damage, so a volley of 3 from damage 90
    // gives 30 per missile.
    byte sn = missiles[0].startEff;
    if(robotId != 12 && robotId != 15 && robotId != 16) {
      aimAngle = MMain.getAngle(posX, posY + anim.offsetY, target.posX, target.posY);
    }
    float d = damage;
    if(robotId == 15 || robotId == 16) {
      d = MMain.getPercentFloat(canvas.hero.baseAttack, canvas.weakMode ? 30f:50f, 100f);
    }
    // Rune 19 adds to the damage before the split, passing level * 6 as the percent.
    if(Data.runeLevels[19] > 0) { //데미지 업
      d = d + MMain.getPercentFloat(d, (Data.runeLevels[19] * 6), 100f);
    }
    d = d / sn;
    int cnt = 0;
    for (int i = 0; i < 6; i++) {
      if (!missiles[i].alive) {
        byte k = missiles[i].kind;
        int dy = robotId == 15 ? 40:0;
        // A single-shot volley launches the first free missile and stops.
        if(sn == 1) {
          if(robotId != 12 && robotId != 15 && robotId != 16) {
            if(k == 2) {
              missiles[i].create((int) posX, (int) posY - 150, target.posX
                , target.posY, d);
            } else {
              missiles[i].create(posX, posY - 40 + anim.offsetY, aimAngle, d);
            }
          } else {
            missiles[i].create(posX
                , posY + anim.offsetY + 30 - dy, aimAngle, d);
          }
          break;
        }
        // Kind 2 missiles fall from above: slot i starts 1000 + 50 * i above the unit and lands at
        // target.posX - 100 + 100 * i, spreading 100 apart.
        if(k == 2) { //직각 공격
          missiles[i].create((int) posX, (int) posY - 1000 - (i * 50)
              , (target.posX - 100) + i * 100, target.posY, d);
        } else {
          // Spread shots aim straight, then +10 and then -10 degrees for the second and third; any
          // later ones aim straight again.
          float angle = aimAngle;
          if (cnt == 1) {
            angle += 10;
          } else if (cnt == 2) {
            angle -= 10;
          }
          if(k == 8) {
            missiles[i].create(posX - 30 + 30 * cnt, posY - 40 + anim.offsetY
                , angle - 30 + 30 * cnt, d);
          } else {
            missiles[i].create(posX, posY - 40 + anim.offsetY, angle, d);
          }
          cnt++;
        }
        // Kind 8 missiles home on the target, and only the first three slots get it.
        if(k == 8) { //처음 3발에 타겟 지정
          missiles[0].target = target;
          missiles[1].target = target;
          missiles[2].target = target;
        }
      }
    }
  }
  
  private void initAttack() {
    if (canvas.gameState == 3) {
      return;
    }
    if (canvas.monCount == 0) {
      return;
    }
    state = 2;
    stateFrame = 0;
    // Hit and wind-up depend on attackFrames, which must exceed 4: with 24 frames the hit lands on
    // frame 20 and armStep is 100 / 20 = 5.
    hitFrame = attackFrames - 4;
    armStep = 100 / (attackFrames - 4);
    anim.resetAngle();
    anim.setWalkFrm(-1);
    if(robotId == 12 || robotId == 15 || robotId == 16) {
      // These three units aim their whole body, facing left when the angle falls between 90 and
      // 270.
      aimAngle = MMain.getAngle(posX, posY + anim.offsetY
          , target.posX, target.posY);
      if(90f < aimAngle && aimAngle < 270) { //좌우 방향
        setDir((byte) 1);
      } else {
        setDir((byte) 0);
      }
    } else if(robotId == 14) {
      //팔 각도 유지
    } else {
      anim.angleArmL = -90;
      anim.angleArmR = 0;
    }
    
    // The target's side overrides the facing chosen above, so a unit with a target always ends up
    // facing it.
    if (target != null) { //왼-오른쪽 좌표비교하여 좌우결정
      if (target.posX - posX > 0) {
        setDir((byte) 0);
      } else {
        setDir((byte) 1);
      }
    }
  }

  /**
   * Adds deltas to the current pose; a zero delta leaves that part as it is.
   */
  private void rotateBodyAngle(float body, float armL, float armR, float legL
      , float legR) {
   if(body != 0) { anim.angleBody += body; }
   if(armL != 0) { anim.angleArmL += armL; }
   if(armR != 0) { anim.angleArmR += armR; }
   if(legL != 0) { anim.angleLegL += legL; }
   if(legR != 0) { anim.angleLegR += legR; }
  }
  
  /**
   * Sets absolute angles, where -1 keeps a part unchanged; kind 6 ignores all of it.
   */
  private void setBodyAngle(int body, int armL, int armR, int legL, int legR) {
    if(kind == 6) {
      return;
    }
    if(body != -1) { anim.angleBody = body; }
    if(armL != -1) { anim.angleArmL = armL; }
    if(armR != -1) { anim.angleArmR = armR; }
    if(legL != -1) { anim.angleLegL = legL; }
    if(legR != -1) { anim.angleLegR = legR; }
   }
  
  /**
   * Direction 0 forces velX positive and 1 negative, keeping speed and facing in step.
   */
  private void setDir(byte f) {
    anim.dirH = facing = f;
    if(f == 0) {
      velX = Math.abs(velX);
    } else {
      velX = -Math.abs(velX);
    }
  }

  private void setDirV(byte f) {
    anim.dirV = facingV = f;
    // Direction 3 makes velY positive and any other value makes it negative.
    if(f == 3) {
      velY = Math.abs(velY);
    } else {
      velY = -Math.abs(velY);
    }
  }

  private void setRect() {
    // A melee box is 100 wide on the facing side and 80 tall around the unit; area units use a
    // 1400 by 1000 box centred on it.
    if (attackType == 0) { //한개 타겟 공격
      if (facing == 1) {
        attackRect.left = (int) posX - 100;
      } else {
        attackRect.left = (int) posX;
      }
      attackRect.right = attackRect.left + 100;
      attackRect.top = (int) posY - 40;
      attackRect.bottom = (int) posY + 40;
    } else {
      attackRect.left = (int) posX - 700;
      attackRect.right = (int) posX + 700;
      attackRect.top = (int) posY - 500;
      attackRect.bottom = (int) posY + 500;
    }
    bodyRect.left = (int) posX - (bodySize / 2);
    bodyRect.right = (int) posX + (bodySize / 2);
    bodyRect.top = (int) posY - (bodySize / 2);
    bodyRect.bottom = (int) posY + (bodySize / 2);
  }
  
  /**
   * Runs once per tick, and crafting, summon time and cooldown all advance here whether or not a
   * unit is deployed.
   */
  public void RunMenu() {
    // At step 1 crafting takes 100 ticks, from progress 1 to 100; at step 10 it finishes on the
    // tenth tick, at 101.
    if (makeProgress > 0) {
      makeProgress += makeSpeed;
      if (makeProgress > 99) {
        make(false);
        makeProgress = 0;
        MCanvas.sndPlayer.playSound(50, false);
        if (MMain.BOMB_NO == -1) {
          MMain.BOMB_NO = 0;
          MCanvas.saveGameData();
          canvas.messageBox.setPopup(74, com.norrivex.hero.immortal.blade.R.string.pop74, (byte) 0);
        }
        // Gold is charged only on completion, after the rebate from bonusRates[1]; chkMake checks
        // the same price up front.
        float g = Data.robotPrice[robotId];
        if(Data.bonusRates[1] > 0) g -= MMain.getPercentFloat(g, Data.bonusRates[1], 100);
        MMain.TOT_GOLD -= g;
        MCanvas.saveQuickData();
        MCanvas.blinkEffCnt = 1;
        addExp();
      } else {
        // At step 1, sound 7 plays at 80 and sound 11 every 15 steps.
        if (makeProgress == 80) {
          MCanvas.sndPlayer.playSound(7, false);
        }
        if (makeProgress % 15 == 0) {
         MCanvas.sndPlayer.playSound(11, false);
        }
      }
    }
    RunSummon();
    // When the cooldown runs out, chkSet is called so the item can be deployed again.
    if(cooldown > 0) {
      cooldown--;
      if(cooldown <= 0) {
        cooldown = 0;
        chkSet();
      }
    }
    if (kind == 1) {
      RunRobot();
    }
  }

  public void RunRobot() {
    if (!live) {
      return;
    }
    if(anim == null) {
      return;
    }
    // Robots freeze while a menu is open.
    if(canvas.menu.state != -1) {
      return;
    }
    setRect();
    anim.Run();
    
    // ticks counts RunRobot calls, which the existing note puts at 30 per second.
    ticks++; //1초는 30
    stateFrame++;
    if (state == 0) { //서기
      anim.setWalkFrm(-1);
      // A stand lasts waitFrames; initStand starts stateFrame at random from 0 to 9, so waits
      // vary.
      if (stateFrame < waitFrames) {
        if (typeId == 28 && stateFrame < 10) {
          if(facing == 0) {
            rotateBodyAngle(-0.2f, -0.5f, -0.5f, 0, 0);
          } else {
            rotateBodyAngle(0.2f, 0.5f, 0.5f, 0, 0);
          }
        }
        return;
      }
      // In game state 6 the unit hunts monsters without following the hero.
      if (canvas.gameState == 6) {
        if (attackType == 0) { //1개타켓
          if (canvas.atkCheck(attackRect)) {
            initAttack();
          } else {
            chkTarget();
            if (target != null) {
              initWalk(aimAngle);
            }
          }
        } else {
          chkTarget();
          if (target != null) { //공격
            initAttack();
          }
        }
      } else {
        // The follow point lies 100 to the hero's near side, so the unit stops beside the hero and
        // not on it.
        if (hero.posX - posX > 0) {
          heroAngle = MMain.getAngle(posX, posY, hero.posX - 100, hero.posY);
        } else {
          heroAngle = MMain.getAngle(posX, posY, hero.posX + 100, hero.posY);
        }
        chkTarget();
        // The unit stays closer to the hero when the field is empty, within 200 instead of 500.
        int dis = (canvas.monCount == 0) ? 200 : 500;
        if (MMain.getDistance2Dot(posX, hero.posX, posY, hero.posY) > dis) {
          initTrace(heroAngle);
        } else {
          if (canvas.monCount == 0) {
            return;
          }
          if (attackType == 0) { //1개타켓
            if (canvas.atkCheck(attackRect)) {
              initAttack();
            } else {
              chkTarget();
              if (target != null) {
                initWalk(aimAngle);
              }
            }
          } else {
            chkTarget();
            if (target != null) { //공격
              initAttack();
            }
          }
        }
      }
    } else if (state == 1 || state == 10) {
      if (stateFrame >= walkFrames) {
        initStand();
      } else {
        // Movement starts from the second frame of a walk.
        if (1 < stateFrame) {
          chkEdge();
          // Type 28 slows each walk, easing velX toward ±1 and velY toward ±3.
          if(typeId == 28) {
            if(velX > 1) {
              velX -= 1;
            } else if(velX < -1) {
              velX += 1;
            }
            if(velY > 3) {
              velY -= 1;
            } else if(velY < -3) {
              velY += 1;
            }
          }
          move(velX, velY);
          // Facing follows the sign of velX after each move, and a velX of 0 counts as left.
          if(velX > 0) {
            facing = 0;
            anim.dirH = 0;
          } else {
            facing = 1;
            anim.dirH = 1;
          }
          // Only a target walk re-checks its target, every second frame; a return walk to the hero
          // ignores monsters until it ends.
          if (state == 1) {
            if (attackType == 0) { //한개타켓 공격
              if (canvas.atkCheck(attackRect)) {
                initAttack();
              } else {
                if (stateFrame % 2 == 0) { //2프레임에 1번씩 타켓 변경
                  chkTarget();
                  if (target != null) {
                    initWalk(aimAngle);
                  }
                }
              }
            }
          }
        }
      }
      if (typeId == 28) {
        if(stateFrame < 15) {
          rotateBodyAngle(0.5f, 1f, 1f, 0f, 0f);
        }  
        
        if (stateFrame % 10 == 0) {
          canvas.createBlinkEff(posX, posY - 100, 50, 1, 1);
        }
      } else if (stepFrames > 0) {
        // Each step cycle sways one way for the first half and back for the second; type 9 swings
        // its arms twice as far.
        int f = stateFrame % stepFrames;
        int s = 1;
        if (typeId == 9) {
          s = 2;
        }
        if (f < stepFrames / 2) {
          rotateBodyAngle(0.5f, s, -s, 0, 0);
        } else {
          rotateBodyAngle(-0.5f, -s, s, 0, 0);
        }
        anim.setWalkFrm(f);
      }    
      // Plays a footstep each half step; this needs stepFrames of at least 2 to avoid a division
      // by zero.
      if(robotId == 14 && stateFrame % (stepFrames / 2) == 0) {
        MCanvas.sndPlayer.playSound(51, false);
      }
    } else if (state == 2) { //공격중
      anim.setWalkFrm(-1);
      if (stateFrame >= attackFrames) {
        initStand();
      } else if ((robotId == 12 || robotId == 15 || robotId == 16)) {
        // Units 12, 15 and 16 wind up until 20 frames before the end, then fire every 5 frames.
        if (stateFrame < attackFrames - 20) { //준비
          rotateBodyAngle(0.1f, 1f, 1f, 0f, 0f);
        } else {
          rotateBodyAngle(-0.2f, -1f, -1f, 0f, 0f);
          if (stateFrame % 5 == 0) { //지정된 횟수만큼 발사되기 위해.
            if(robotId == 12) {
              createMsl();
            } else if(robotId == 15) {
              // The last frame allowed to fire rises 5 frames per level of the goblin item, from
              // (3 + level) * 5.
              if(stateFrame <= (3 + Data.goblinItems[11]) * 5) {
                createMsl();
              }
            } else if(robotId == 16) {
              if(stateFrame <= (3 + Data.goblinItems[21]) * 5) {
                createMsl();
              }
            }
          }
        }
      } else { //일반 로봇
        // The wind-up runs until attackFrames - 4, which is hitFrame, so the hit branch runs
        // exactly once per attack.
        if (stateFrame < attackFrames - 4) {
          if (robotId == 14) {
            rotateBodyAngle(-0.5f, -4f, -4f, 0f, 0f);
          } else if (robotId == 12 || robotId == 15 || robotId == 16) {
            rotateBodyAngle(-0.2f, -0.5f, -0.5f, 0f, 0f);
          } else {
            rotateBodyAngle(-1f, -armStep, -2.5f, 0f, 0f); //준비
          }
          anim.moveArm(1);
        } else if (stateFrame == hitFrame) {
          if (attackType == 0) { //한개 타겟 공격
            // The melee hit stuns when getRandomInt(5) returns 0.
            boolean stun = MMain.getRandomInt(5) == 0;
            if (canvas.hitCheck(null, attackRect, damage, false, stun)) {
              MCanvas.sndPlayer.playSound(37, false);
            }
          } else {
            if (missileId != -1) {
              createMsl();
            }
          }
          if (robotId == 14) {
            setBodyAngle(-15, -50, -50, -1, -1);
          } else {
            setBodyAngle(15, 20, 30, -1, -1);
          }
          anim.moveArm(-1);
        } else { //공격
          rotateBodyAngle(-1f, -2.5f, -5f, 0f, 0f);
        }
      }
    }
  }

  public void RunSummon() {  
    // Units 15 and 16 have their timer pinned at 20 every tick, so they never expire and reset is
    // not called for them.
    if(robotId == 15 || robotId == 16) {
      summonTimer = 20; //소환 시간이 끝나지 않도록 유지
      return;
    }   
    if (summonTimer > 0) {
      summonTimer--;
      if (summonTimer <= 0) {
        reset();
      }
    }
  }

  /**
   * Only an active unit 11 can fire a burst; the goblin item replaces the base 2-in-15 check with
   * a percent from item data.
   */
  public boolean chkFire() { //연사 확률 계산
    if(!active) {
      return false;
    }
    if(robotId != 11) {
      return false;
    }
    if(Data.goblinItems[8] > 0) {
      return MMain.getRandomInt(100) < MMain.getItem2Data(12, (byte) 2, Data.goblinItems[12]);
    }
    return MMain.getRandomInt(15) < 2;
  }
  
  public byte chkMake() {
    // Code 36 means the stock in extraFlags[robotId + 5] is already above 99.
    if(Data.extraFlags[robotId + 5] > 99) {
      return 36;
    }
    byte err = 0;
    for (int i = 0; i < 4; i++) {
      // The level checks sit inside the loop but give the same answer on every pass, so the first
      // pass settles them.
      if (MMain.heroLv < reqHeroLv) {
        err = 33;
        break;
      }
      if (MMain.ENGINEER_LV < reqEngLv) {
        err = 34;
        break;
      }
      if (materialIds[i] > 0) {
        int c;
        // Ids above 20 count from extraFlags and the rest from totItem; for example, id 23 reads
        // extraFlags[2] and id 3 reads totItem[2].
        if (materialIds[i] > 20) {
          c = Data.extraFlags[materialIds[i] - 21];
        } else {
          c = Data.totItem[materialIds[i] - 1];
        }
        if (c < materialCounts[i]) {
          err = 6;
          break;
        }
      }
    }
    // The result codes are 0 for started, 33 for hero level, 34 for engineer level, 6 for
    // materials and 2 for gold.
    if (err == 0) {
      float g = Data.robotPrice[robotId];
      if(Data.bonusRates[1] > 0) g -= MMain.getPercentFloat(g, Data.bonusRates[1], 100);
      if (MMain.TOT_GOLD < g) {
        err = 2;
      }
    }
    if (err == 0) {
      makeProgress = 1;//제조시작
      MCanvas.sndPlayer.playSound(29, false);
    }
    return err;
  }
  
  /**
   * Deployment needs stock. A bomb must not already be the selected one, and a robot needs no
   * summon running and no other robot out.
   */
  public void chkSet() {
    settable = true;
    if (Data.extraFlags[robotId + 5] <= 0) {
      settable = false;
    } else if (kind == 0) {
      if (MMain.BOMB_NO == robotId) {
        settable = false;
      }
    } else if (kind == 1) { //로봇
      if(summonTimer > 0) {
        settable = false;
      } else if (MMain.ROBOT_NO != -1) {
        settable = false;
      }
    } else if (kind == 2) {
      if(summonTimer > 0) {
        settable = false;
      }
    }
  }
  
  /**
   * Loads movement, attack and frame data for the unit, binds the animation, then starts the
   * timers and shows it.
   */
  public void create(Hero hro, Animation2 animation, float x, float y, String img) {
    hero = hro;
    skinName = img;
    posX = x;
    posY = y;
    typeId = Data.robotInfo[robotId][0];
    speed = Data.robotInfo[robotId][1];
    attackType = Data.robotInfo[robotId][2];
    missileId = Data.robotInfo[robotId][3];
    walkFrames = Data.robotInfo[robotId][5];
    waitFrames = Data.robotInfo[robotId][4];
    attackFrames = Data.robotInfo[robotId][6];
    bodySize = 850;
    stepFrames = Data.walkFrameCount[typeId];
 
    anim = animation;
    if (missileId != -1) {
      if(robotId == 15) {
        // Unit 15 picks missile 13 when goblin item 26 is owned, and missile 11 otherwise.
        missileId = Data.goblinItems[26] > 0 ? 13 : 11;
      }
      setMissile(missileId);
    }
    resetState();
    setLive(true);
  }
  
  /**
   * A random start frame from 0 to 9 shortens the next wait by up to 9 frames.
   */
  public void initStand() {
    state = 0;
    stateFrame = MMain.getRandomInt(10);
    anim.resetAngle();
    anim.setWalkFrm(-1);
  }

  public void initTrace(float angle) {
    // Re-entering the same state is ignored, so velocity and stateFrame are kept.
    if (state == 10) {
      return;
    }
    state = 10;
    stateFrame = 0;
    velX = (int) MMain.gecenterXYbyAngle(angle, (int) speed, 0);
    velY = (int) MMain.gecenterXYbyAngle(angle, (int) speed, 1);
  }
  
  public void initWalk(float angle) {
    if (state == 1) {
      return;
    }
    state = 1;
    stateFrame = 0;
    velX = (int) MMain.gecenterXYbyAngle(angle, speed, 0);
    velY = (int) MMain.gecenterXYbyAngle(angle, speed, 1);
  }
  
  /**
   * fail true adds stock without spending materials or counting the quest.
   */
  public void make(boolean fail) {
    if (!fail) {
      // Every material slot is consumed, from item stock or material counts as chkMake reads them.
      for (int i = 0; i < 4; i++) {
        if (materialIds[i] > 0) {
          if (materialIds[i] > 20) {
            Data.extraFlags[materialIds[i] - 21] -= materialCounts[i];
          } else {
            Data.totItem[materialIds[i] - 1] -= materialCounts[i];
          }
        }
      }
      Data.questProgress[12]++;
    }
    Data.extraFlags[robotId + 5] += outputCount;
    chkSet();
    MCanvas.saveGameData();
    MCanvas.saveItemData();
    MCanvas.saveQuickData();
  }
  
  public void move(float mx, float my) {
    posX += mx;
    posY += my;
    anim.secenterXY(posX, posY);  
  }
  
  public void reset() {
    // A robot explodes with effects, frees the robot slot for hero type 0 and hides its slot
    // animation.
    if (kind == 1) { //폭발
      canvas.createFloorEff(posX, posY, 2, 1.5f);
      canvas.createSmogEff(posX, posY, 9);
      canvas.createFireEff(posX, posY, 22, (byte) -1);
      if(hero != null && hero.type == 0) {
        MMain.ROBOT_NO = -1;
        if(hero.robotSlot1 != -1) {
          canvas.animations[hero.robotSlot1].visible = false;
        }
      }
      MCanvas.sndPlayer.playSound(23, false);
    } else if(kind == 2 && robotId == 7) {
      // Summon 7 restores the hero's head, undoing the change made in set.
      canvas.hero.anim.changeHead();
    }
    summonTimer = 0;
    setLive(false);
    MCanvas.blinkEffCnt2 = 1;
  }
  
  public void resetState() {
    // Timers are refilled only when they are zero, so a running countdown is not restarted.
    if (summonTimer <= 0) {
      summonTimer = summonSecs * 30;
    }
    if(cooldown <= 0) {
      cooldown = resetSecs * 30;
    }
  }
  
  public boolean set() {
    if (!settable) {
      return false;
    }
    // A bomb is only selected: no stock is taken and no timer starts.
    if (kind == 0) {
      MMain.BOMB_NO = (byte) robotId;
    } else {
      if (kind == 1) {
        if (MMain.ROBOT_NO != -1) {
          return false;
        }
        MMain.ROBOT_NO = (byte) robotId;
        // Robots and kind 2 summons each take one from stock when deployed.
        Data.extraFlags[robotId + 5] -= 1;
      } else if(kind == 2) {
        if(robotId == 7) { //스켈톤 머리로 변경
          canvas.hero.anim.changeToSkellHead("skell");
        }
        Data.extraFlags[robotId + 5] -= 1;
      }
      resetState();
      setLive(true);
      MCanvas.blinkEffCnt2 = 1;
      MCanvas.sndPlayer.playSound(22, false);
      MCanvas.saveItemData();
    }
    // settable stays false until chkSet runs again, which RunMenu does when the cooldown ends.
    settable = false;
    return true;
  }
  
  /**
   * live, active and anim.visible are always set together.
   */
  public void setLive(boolean f) {
    live = f;
    active = f;
    if(anim != null) {
      anim.visible = f;
    }
    // A robot gets a spawn effect when shown, and on removal it frees ROBOT_NO for hero type 0.
    if(kind == 1) {
      if(f) {
        canvas.createFloorEff(posX, posY, 21, 1.5f, 90, 39);
      } else {
        if(hero != null && hero.type == 0) {
          MMain.ROBOT_NO = -1;
        }
      }
    }
  }

  public void setMissile(int id) {
    missileId = id;
    // Six missiles share one loaded bitmap, plus a frame bitmap when column 2 of heroMissileData
    // is not -1.
    missiles = new Missile3[6];
    Bitmap bmp0 = MMain.loadImage("robot/msl" + id);   
    Bitmap bmp = null;
    byte no = Data.heroMissileData[id][2];
    if (no != -1) {
      bmp = canvas.frameBitmaps[no];
    }
    for (int i = 0; i < 6; i++) {
      missiles[i] = new Missile3(canvas, id, bmp0, bmp, (byte) 0);
    }
  }
}
