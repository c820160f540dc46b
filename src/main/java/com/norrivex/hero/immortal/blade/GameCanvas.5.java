/*
 * Adds screen popups, reward and quest payout math, NPC tap handling and AI hero setup to MCanvas.
 * The two draw methods lay out dimmed popups around midX/midY from shared fields such as
 * effectCount, gemIdx, itemIds, altCooldown and isSmogDone, plus the Data tables. The reward
 * helpers turn Data and MMain state into item ids and gem amounts, and resetQuest pays out
 * finished quests and saves. runNpcTalk turns a tapped NPC index into a talk, a popup or a menu
 * state, gated by level and timers. setAiHero flattens a JSON "ai" array into strings, then builds
 * heroes from 13-value records, falling back to setAiHero() on any error.
 */
package com.norrivex.hero.immortal.blade;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameCanvas extends MCanvas
{
	public MString messageBox;
	public float cameraShake;
	public float speedScale;
	public float equipScale;
	public int autoCnt;
	public int npcTalkIdx;
	public boolean autoSell;
	public float equipRate;
	public int equipIndex;
	public String equipName2;
	public Bitmap bgImage;
	public int menuIndex;
	public Npc[] npcs;
	public int gemIdx;
	public int spareCount;
	public int dragHold;
	public int lastHighScore;
	public boolean isSmogDone;
	public Quest[] quests;
	public boolean isBossStage;
	public boolean bossPhaseActive;
	public int heroCount;
	public int bannerTimer;
	public boolean bannerOpen;
	public int cooldownTimer;
	public int bannerTimer3;
	public boolean flagA;
	public boolean flagSecond;
	public int bonusKills;
	public int bannerTick;
	public int altCooldown;
	public Menu menu;
	public int effectCount;
	public Hero[] heroes;
	public int[] heroIds;
	/**
	 * One entry per raid popup column: -1 draws nothing, any other value is split by /18 and %18
	 * for drawEquip, matching the mto*18+grade ids built by getLaunchReward.
	 */
	public int[] itemIds = new int[]{0,0,0,0,0};
	public int[] upgradeCosts = new int [] {2600,700,150,700,1400,300,1400,1400,700,300};
	public byte[] aiEquipData;
	public ArrayList<String> aiHeroData;
	
  /**
   * Draws the raid summary over a dimmed screen: a header with a rotating image and label,
   * lastHighScore, five columns and a confirm button. Each column shows its gem amount from
   * Data.raidGemTable[gemIdx], so that row needs at least five entries.
   */
  private void drawRadePop(Canvas g)
  {
    MDraw.fillRect(g, 0, 0, MMain.scrWW, MMain.scrH, -16777216, 150);
    float p_y = midY - 240.0F;
    MDraw.drawOutBox(g, midX, p_y, 860, 520, -3821680);
    MDraw.drawInBox(g, midX - 430 + 20.0F, midY - 120.0F, 820, 300, 15, -12900587, true);

    float p_x = midX - 250.0F - 40.0F;
    float py = p_y + 60.0F;

    MDraw.drawRoundRect(g, p_x, py - 40.0F, 80, 80, 10, -16777216, 150);
    MDraw.drawRotate(g, midX - 250.0F, py, stateCount * 8, 2.0F, 200, globalImg[11], false);

    // effectCount is zero-based here, so a value of 0 is shown as 1.
    MDraw.drawString(g, midX - 250.0F, p_y + 70.0F, effectCount + 1 + strInfo[45], 35, Data.textColors[1], 2);

    MDraw.drawRoundRect(g, midX + 20.0F, p_y + 40.0F, 240, 50, 10, -16777216, 150);

    MDraw.drawString(g, midX + 100.0F, p_y + 70.0F, strInfo[23], 26, -77567, 1);
    MDraw.drawString(g, midX + 105.0F, p_y + 70.0F, lastHighScore + "", 24, -1, 0);

    // Columns are centred at midX-320, -160, 0, +160 and +320. The divider is offset by -80 so it
    // falls between two columns, and none is drawn before the first.
    for (int i = 0; i < 5; i++) {
      if (i > 0)
      {
        MDraw.drawRoundRect(g, midX - 320 - 80 + i * 160, midY - 100.0F, 2, 260, 1, -1, 50);
      }

      MDraw.drawScaleImage(g, midX - 320 + i * 160, p_y + 190.0F, imgItem[1], 0.8F, 0, 0);
      MDraw.drawString(g, midX - 320 + i * 160, p_y + 240.0F, Data.raidGemTable[gemIdx][i] + "", 26, -1, 2);

      int ii = i + 1;
      String sn = ii + strInfo[45];

      // Only the column whose index equals effectCount gets the brighter text colour, marking the
      // current step.
      if (i == effectCount)
      {
        MDraw.drawString(g, midX - 320 + i * 160, p_y + 150.0F, sn, 26, -1, 2);
      }
      else
      {
        MDraw.drawString(g, midX - 320 + i * 160, p_y + 150.0F, sn, 26, -4473925, 2);
      }

      int lo = itemIds[i];

      // For example, lo = 40 draws group 2, offset 4. The flag passed to drawEquip is true
      // whenever this is not a boss stage.
      if (lo != -1)
      {
        MDraw.drawScaleImage(g, midX - 320 + i * 160, p_y + 330.0F, imgGradeBox[0], 0.9F, 0, 0);
        MDraw.drawEquip(g, lo / 18, lo % 18, midX - 320 + i * 160, p_y + 270.0F, 0.7F, !isBossStage, false);
      }
    }
    
    MDraw.drawScaleImage(g, midX, p_y + 520 - 60.0F, imgButton[2], 1.0F, 0, 0);
    MDraw.drawString(g, midX, p_y + 520 - 40.0F, strGlobal[0], 30, -1, 2);
  }

  /**
   * Every call also advances ratePopCnt, so the popup closes itself after a fixed number of frames
   * even without input.
   */
  private void drawRatePopup(Canvas g)
  {
    ratePopCnt += 1;

    // Starting from 0, the 301st draw pushes the counter past 300, resets it and clears onRatePop.
    if (ratePopCnt > 300) {
      ratePopCnt = 0;
      onRatePop = false;
    }
    MDraw.fillRect(g, 0, 0, MMain.scrWW, MMain.scrH, -16777216, 50);

    // The 560x400 panel has its top-left corner at (midX-280, midY-250). Its border is four
    // 5-pixel strips drawn as separate rectangles.
    float tx = midX - 280;
    float ty = midY - 50.0F - 200;

    MDraw.fillRect(g, tx, ty, 560, 400, -16777216, 180);
    MDraw.fillRect(g, tx, ty, 560, 5, -1, 150);
    MDraw.fillRect(g, tx, ty + 400 - 5.0F, 560, 5, -1, 150);
    MDraw.fillRect(g, tx, ty + 5.0F, 5, 390, -1, 150);
    MDraw.fillRect(g, tx + 560 - 5.0F, ty + 5.0F, 5, 390, -1, 150);

    MDraw.drawString(g, midX, ty + 60.0F, strGlobal[20], 30, -1, 2);

    for (int i = 0; i < 5; i++) {
      float pos_x = midX - 200.0F + i * 100;
      float pos_y = midY - 100.0F;

      // Icons with an index below altCooldown are full size and opaque. With altCooldown = 3, the
      // first three are drawn that way and the last two at 0.9 scale with alpha 50.
      if (i < altCooldown) {
        MDraw.drawScaleImage(g, pos_x, pos_y, globalImg[43], 1.0F, 255);
      }
      else
      {
        MDraw.drawScaleImage(g, pos_x, pos_y, globalImg[43], 0.9F, 50);
      }

    }

    // The two buttons appear only once isSmogDone is set; until then the popup shows only the
    // title and icons.
    if (isSmogDone)
    {
      float yys = midY + 100.0F;
      MDraw.drawSatuImage(g, midX - 150, yys, imgButton[2], 0, 2);
      MDraw.drawString(g, midX - 150, yys - 30.0F, strGlobal[21], 32, -1, 2);

      MDraw.drawImage(g, midX + 150, yys, imgButton[2], 0, 2);
      MDraw.drawString(g, midX + 150, yys - 30.0F, strGlobal[22], 34, -1, 2);
    }
  }
 
  /**
   * Builds six equipment grades for an AI opponent around the player's Data.equipGrades[0]. That
   * base is first clamped, so 20 becomes 15 and 0 becomes 1. Each slot is the base minus one plus
   * MMain.getRandomInt(3). For stage 3, slot 0 is pinned to the base itself.
   */
  private byte[] getAiEquip(byte stage)
  {
    byte maxY = 15;
    byte[] ai = new byte[6];
    byte effectY = Data.equipGrades[0];

    if (effectY > maxY)
    {
      effectY = maxY;
    }
    else if (effectY == 0)
    {
      effectY = 1;
    }

    if (stage == 3)
    {
      for (int i = 0; i < 6; i++)
      {
        if (i == 0)
        {
          ai[i] = effectY;
        }
        else
        {
          ai[i] = (byte)(effectY - 1 + MMain.getRandomInt(3));
        }

      }

    }
    else
    {
      for (int i = 0; i < 6; i++)
      {
        ai[i] = (byte)(effectY - 1 + MMain.getRandomInt(3));
      }
    }

    return ai;
  }
  
  private float getEvencenterXY(float xy) {
    return xy * MMain.scrH / MMain.scrH2;
  }

  /**
   * Returns a reward id. mto 6 gives a 200-range id from PET_NO, mto 7 a 300-range id from
   * FAIRY_NO, and any other value mto*18 plus a grade.
   */
  private int getLaunchReward(byte mto)
  {
    int r = 0;

    if (mto == 6)
    {
      // With no pet (-1) the id is 201. Below 8 the number is shifted by one, so PET_NO 3 gives
      // 204, while PET_NO 9 gives 209.
      if (MMain.PET_NO == -1) {
        r = 201;
      }
      else if (MMain.PET_NO < 8)
      {
        r = 200 + MMain.PET_NO + 1;
      }
      else
      {
        r = MMain.PET_NO + 200;
      }

    }
    else if (mto == 7)
    {
      if (MMain.FAIRY_NO == -1) {
        r = 301;
      }
      else if (MMain.FAIRY_NO < 8)
      {
        r = 300 + MMain.FAIRY_NO + 1;
      }
      else
      {
        r = MMain.FAIRY_NO + 300;
      }

    }
    else
    {
      // mto is used as an index into Data.equipGrades, so it must be valid there. A grade of -1
      // yields the group's base id, mto*18.
      byte et = Data.equipGrades[mto];

      if (et == -1) {
        r = mto * 18;
      }
      else
      {
        // A grade of 10 or more always keeps the current grade, capped at 11, so mto 2 with grade
        // 12 gives 47. Below 10 a random roll decides between the current grade and one higher, so
        // grade 4 in group 2 gives 40 or 41.
        if ((et >= 10) || (MMain.getRandomInt(5) >= 3)) {
          if (et > 11) {
            et = 11;
          }

          r = mto * 18 + et;
        }
        else
        {
          r = mto * 18 + et + 1;
        }

      }

    }

    return r;
  }

  /**
   * Above level 19 the reward is 30 per STAGE_NO, capped at 400: stage 10 gives 300 and stage 20
   * gives 400. Lower levels always get 70.
   */
  private int getLvupGem(int lv)
  {
    int rgem = 0;

    if (lv > 19)
    {
      rgem = 30 * MMain.STAGE_NO;
      if (rgem > 400)
        rgem = 400;
    }
    else
    {
      rgem = (byte)(7 * 10);
    }

    return rgem;
  }

  /**
   * Counts how many levels of stat idx MMain.TOT_GOLD would buy. It subtracts the cost of each
   * next level, fetching the cost at the new level after every step. With gold 200 and two costs
   * of 100, the gold goes 200, 100, 0 and the method returns 2. Zero gold returns 0.
   */
  private int getStatUpVal(int idx)
  {
    int rval = Data.statLevels[idx];
    float sc = MMain.TOT_GOLD;
    float cost = MCanvas.getStatUpCost(idx, Data.statLevels[idx]);

    while (sc > 0.0F)
    {
      sc -= cost;
      rval++;
      cost = MCanvas.getStatUpCost(idx, rval);
    }

    return rval - Data.statLevels[idx];
  }

  /**
   * Pays out quest idx if its progress meets the goal. Type 0 reads questProgress/questGoals, type
   * 2 the sub-quest tables and type 3 getSkillQuestVal. Returns 0 after a payout and 4 when the
   * goal isn't reached; the goal z must be nonzero.
   */
  private byte resetQuest(int type, int idx)
  {
    int y = Data.questProgress[idx];
    int z = Data.questGoals[(idx * 2)];
    int gp = Data.questGoals[(idx * 2 + 1)];
    byte r = 0;

    if (type == 2)
    {
      // Progress and goal are both scaled by 3 and progress is capped at the goal, so a type 2
      // quest completes at most once (s = 1).
      y = Data.subQuestProgress[idx] * 3;
      z = Data.subQuestGoals[(idx * 2)] * 3;

      if (y > z) {
        y = z;
      }

      gp = Data.subQuestGoals[(idx * 2 + 1)];
    }
    else if (type == 3)
    {
      y = getSkillQuestVal(idx, 0);
      z = getSkillQuestVal(idx, 1);
      gp = Data.skillQuestGoals[(idx * 2 + 1)];
    }

    if (y >= z)
    {
      // s counts whole completions. For type 0 with progress 25 and goal 10, s = 2, progress drops
      // to 5 and the payout is gp*2.
      int s = y / z;

      if (type == 0)
      {
        Data.questProgress[idx] -= z * s;
      }
      else if (type == 2)
      {
        // Setting progress to -1 marks the sub-quest as claimed.
        Data.subQuestProgress[idx] = -1;
      }
      else if (type == 3)
      {
        Data.skillQuestState[(idx * 2)] = 0;

        // The skill quest's level is capped at 15; its progress state is reset to 0 either way,
        // and the data is saved before the menu text refreshes.
        if (Data.skillQuestState[(idx * 2 + 1)] < 15) {
          Data.skillQuestState[(idx * 2 + 1)]++;
        }
        MCanvas.saveQuickData();

        menu.setSkillQstStr(idx);
        chkTutorialComplete(4);
      }

      // Both bonuses are computed from baseGem, not from the running total, so they add up instead
      // of compounding. Only the Data.bonusStats[4] bonus is announced in a popup.
      int baseGem = gp * s;
      int mto = baseGem;

      if (Data.bonusStats[4] > 0)
      {
        int g2 = MMain.getPercent(baseGem, Data.bonusStats[4], 100);
        messageBox.setPopInfo2(strInfo[8] + " +" + g2);
        mto += g2;
      }

      int itemBonus = MMain.getItem2Data(5, (byte) 2, Data.itemLevels[5]);

      if (itemBonus > 0)
      {
        mto += MMain.getPercent(baseGem, itemBonus, 100);
      }

      MCanvas.resetItem((byte) 1, mto, true, true);

      // One gem visual per 10 granted, capped at 20: 45 gives 4 and 350 gives 20.
      int gemCnt = mto / 10;

      if (gemCnt > 20) gemCnt = 20;

      MCanvas.createGem(gemCnt, midX, midY, 0.5F);

      MCanvas.saveGameData();

      if (type == 0)
      {
        menu.questClearCnt += s;

        // The quest list scroll is rechecked only when the quest has no further completion
        // pending.
        if (Data.questProgress[idx] < z) {
          menu.chkQuestScrY();
        }
      }

    }
    else
    {
      r = 4;
    }

    return r;
  }
 
  /**
   * Ignored during a duel battle or when the NPC slot is empty. It also acts only when bannerTimer
   * and cooldownTimer have run out and no boss phase is active. Most branches try
   * npcs[idx].setTalk() first and fall back to their own action only when it returns false.
   */
  private void runNpcTalk(int idx)
  {
    if (MMain.IS_DUELBATTLE) return;

    if (npcs[idx] == null) return;

    if ((bannerTimer <= 0) && (!bossPhaseActive) && (cooldownTimer <= 0))
    {
      npcTalkIdx = idx;

      if ((idx == 0) || (idx == 9) || (idx == 5))
      {
        npcs[idx].setTalk();
      }
      else if (idx == 3)
      {
        if (!npcs[idx].setTalk())
        {
          // Data.talkFlags[0] makes this talk show once; saving the flag keeps it from repeating
          // after a restart.
          if (Data.talkFlags[0] == 0)
          {
            setNpcTalk(5, messageBox.getString(R.string.npc9));
            Data.talkFlags[0] = 1;
            MCanvas.saveGameData();
          }
          else if (MMain.heroLv > 10)
          {
            MCanvas.sndPlayer.playSound(Data.soundIds[4], 1.3F);
            menu.setState((byte) 7);
          }
        }

      }
      else if (idx == 14)
      {
        if (!npcs[idx].setTalk())
        {
          menu.setState((byte) 3);
        }

      }
      else if (idx == 11)
      {
        messageBox.setPopup(24, R.string.pop24, (byte) 1, 2500);

      }
      else if (idx == 10)
      {
        if (!npcs[idx].setTalk())
        {
          if (MMain.heroLv < 149) {
            messageBox.setPopInsertInfo(R.string.unlock, "Lv.150");
          }
          else
          {
            messageBox.setPopup(11, R.string.pop11, (byte) 1);
          }

          if (MMain.LANGUAGE_KR == false) {
            MCanvas.sndPlayer.playSound(31, 1.5F);
          }
        }

      }
      else if (idx == 6)
      {
        if (!npcs[idx].setTalk())
        {
          if (MMain.heroLv < 199) {
            messageBox.setPopInsertInfo(R.string.unlock, "Lv.200");
          }
          else
          {
            MCanvas.sndPlayer.playSound(67, false);
            menu.setState((byte) 10);
          }

        }

      }
      else if (idx == 7)
      {
        if (!npcs[idx].setTalk())
        {
          if (MMain.heroLv < 129) {
            messageBox.setPopInsertInfo(R.string.unlock, "Lv.130");
          }
          else if (quests[5].status < 5) {
            messageBox.setPopup(51, R.string.pop51, (byte) 0);
          }
          else
          {
            MCanvas.sndPlayer.playSound(Data.soundIds[8], 1.3F);
            menu.setState((byte) 9);
          }
        }

      }
      else if (idx == 8)
      {
        if (!npcs[idx].setTalk())
        {
          if (MMain.heroLv < 79) {
            messageBox.setPopInsertInfo(R.string.unlock, "Lv.80");
          }
          else
          {
            MCanvas.sndPlayer.playSound(Data.soundIds[9], 1.3F);
            menu.setState((byte) 14);
          }
        }

      }
      else if ((idx == 1) || (idx == 4))
      {
        npcs[idx].setTalk();

      }
      else if (idx == 2)
      {
        if (npcs[idx].quest != null)
        {
          npcs[idx].setTalk();
        }
      }
      else if ((idx == 13) && (!npcs[idx].setTalk())) {
        if (MMain.heroLv < 89) {
          messageBox.setPopInsertInfo(R.string.unlock, "Lv.90");
        }
        else if (MMain.USER_NAME == null) {
          messageBox.setPopup(83, R.string.pop83, (byte) 1);
        }
        else
        {
          menu.setState((byte) 20);
          menu.battleRoom.start((byte) 0);
        }

      }

      // autoCnt is reset on every tap that passes the timer gate, whatever branch ran, even for an
      // index with no branch.
      autoCnt = 0;
    }
  }

 
  /**
   * aiHeroData is rebuilt from scratch on each call. If the first parse fails, the list stays
   * empty or partial, and the first missing index in the second block throws into the fallback.
   */
  private void setAiHero(String jsondata)
  {
    byte[] equpip = new byte[6];
    aiHeroData = null;
    aiHeroData = new ArrayList();

    try
    {
      JSONObject jsonObject = new JSONObject(jsondata);
      JSONArray jsonArray = jsonObject.getJSONArray("ai");

      for (int i = 0; i < jsonArray.length(); i++) {
        aiHeroData.add(jsonArray.getString(i));
      }
    }
    catch (Exception e)
    {
      System.out.println(e);
    }

    try
    {
      int spawnCount = 0;
      int initPet = 0;
      int initFairy = 0;
      int x3 = 0;
      int x4 = 0;

      // Slots 0, 1 and the last slot are left untouched. Slot i reads record i-1, so slot 2 uses
      // base 13: name at 13, level at 14, st at 15, equipment at 16-21, three stats at 22-24 and
      // ft at 25.
      for (int i = 2; i < heroCount - 1; i++)
      {
        int r = MMain.getRandomInt(10);
        // each AI hero entry spans 13 values
        int base = (i - 1) * 13;
        String mon = (String)aiHeroData.get(base);
        int lv = Integer.parseInt((String)aiHeroData.get(base + 1));
        int st = Integer.parseInt((String)aiHeroData.get(base + 2));
        int ft = Integer.parseInt((String)aiHeroData.get(base + 12));
        byte statP = 0; byte statL = 0; byte statC = 0;

        for (int t = 0; t < 6; t++) {
          equpip[t] = (byte)Integer.parseInt((String)aiHeroData.get(base + 3 + t));
        }

        for (int t = 0; t < 3; t++)
        {
          String sstr = (String)aiHeroData.get(base + 9 + t);

          if (sstr != null)
          {
            if (t == 0) {
              statP = (byte)Integer.parseInt(sstr);
            } else if (t == 1) {
              statL = (byte)Integer.parseInt(sstr);
            } else if (t == 2) {
              statC = (byte)Integer.parseInt(sstr);
            }
          }
        }

        // In room 0, p3 is 0, so every slot takes the else branch. Otherwise slots 2 to 6 use the
        // first branch.
        int p3 = MMain.ROOM_NO == 0 ? 0 : 7;

        if (i < p3)
        {
          for (int u = 0; u < 4 && Data.unlockFlags[(u + 2)] != 0; u++) {}

          // On retention day 0, only the first hero in each level band gets a fixed st (7, 9, 10
          // or 11); any other hero gets 0. So a second level-60 hero gets 0.
          if (MMain.RETENTION_DAY == 0) {
            if ((50 < lv) && (lv < 70) && (initPet == 0)) {
              initPet++;
              st = 7;
            }
            else if ((69 < lv) && (lv < 90) && (initFairy == 0))
            {
              initFairy++;
              st = 9;
            }
            else if ((89 < lv) && (lv < 100) && (x3 == 0)) {
              x3++;
              st = 10;
            }
            else if ((99 < lv) && (lv < 120) && (x4 == 0)) {
              st = 11;
              x4++;
            }
            else
            {
              st = 0;
            }
          }
          else {
            // On other days, a multiple of 4 is raised by one and the result is capped at 51, so
            // 48 becomes 49 and 52 becomes 51.
            if (st % 4 == 0)
              st++;
            if (st >= 52) {
              st = 51;
            }
          }
          heroes[i] = new Hero(this, i + 1, midX, midY, lv, st, mon, equpip, (byte)(MMain.getRandomInt(2) == 0 ? 1 : 0), false, statP, statL, statC, ft);

          // stateTimer is 0 for a hero with st 0 and 1 for any other.
          if (st == 0) {
            heroes[i].stateTimer = 0;
          } else {
            heroes[i].stateTimer = 1;
          }
        } else {
          int hp = st;

          // hp is moved off multiples of 4 by lowering it, so 8 becomes 7.
          if (hp % 4 == 0) {
            hp--;
          }
          // When riderIn is set, the rider goes only to slot p3, created through createAiRider.
          int riderIn = (MMain.STAGE_NO == 0) || (r < 5) ? 1 : 0;

          if ((i == p3) && (riderIn != 0)) {
            heroes[i] = new Hero(this, i + 1, midX - 100.0F + r * 50, midY + r % 2 * 50, lv, 0, mon, equpip, (byte)-1, true, statP, statL, statC, ft);

            createAiRider(heroes[i], 5);

          }
          else if ((MMain.STAGE_NO - 1 <= hp) && (hp <= MMain.STAGE_NO + hp / 4) && (spawnCount < 1) && (MMain.STAGE_NO % 4 != 0))
          {
            // At most one hero per call is spawned with STAGE_NO and stateTimer 2. With STAGE_NO 6
            // and hp 7, the checks give 5 ≤ 7, 7 ≤ 6 + 1 and 6 % 4 ≠ 0, so it spawns.
            heroes[i] = new Hero(this, i + 1, midX - 100.0F + r * 50, midY + r % 2 * 50, lv, MMain.STAGE_NO, mon, equpip, (byte)(spawnCount == 0 ? 1 : 4), false, statP, statL, statC, ft);
            heroes[i].stateTimer = 2;
            spawnCount++;
          }
          else
          {
            // The roll r places the hero: r < 2 near the centre, 2 to 6 on a grid of 300 by 100
            // steps, and 7 or above at a fixed spot near the top left.
            if (r < 2)
            {
              heroes[i] = new Hero(this, i + 1, midX - 100.0F + r * 50, midY + r % 2 * 50, lv, hp, mon, equpip, (byte)-1, true, statP, statL, statC, ft);

            }
            else if (r < 7)
            {
              int rxIdx = MMain.getRandomInt(6);
              // The grid starts at midX-600 and midY-200, so rxIdx 2 gives a column at midX.
              float rx = midX - 600.0F + rxIdx * 300;
              int ryIdx = MMain.getRandomInt(6);
              float ry = midY - 200.0F + ryIdx * 100;
              heroes[i] = new Hero(this, i + 1, rx - 100.0F + r * 50, ry + r % 2 * 50, lv, hp, mon, equpip, (byte)-1, true, statP, statL, statC, ft);

            }
            else
            {
              heroes[i] = new Hero(this, i + 1, r * 50 - 100, 200 + r % 2 * 50, lv, hp, mon, equpip, (byte)4, false, statP, statL, statC, ft);
            }

            heroes[i].stateTimer = 0;
          }
        }

        // heroIds[i] is set to i for each slot this loop fills.
        heroIds[i] = i;
      }

    }
    catch (Exception e)
    {
      System.out.println(e);

      // Any failure, such as a non-numeric value or a missing index, logs the exception and falls
      // back to the no-argument setAiHero().
      setAiHero();

      MMain.LOG("AI HERO FAIL====================");
    }
  }
}
