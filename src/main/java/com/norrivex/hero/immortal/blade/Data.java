package com.norrivex.hero.immortal.blade;

/**
 * The game's tables and state, one static field each. Saved arrays are written and read back by
 * position in MCanvas (records 0 to 4), so their element types and order must stay as they are.
 */
public class Data {
    // Server script per request type (index = CONST LINK_*); b and c are the en / zh variants.
    public static String[] a = {"setpurchase", "pvpuser", "getranking", "setranking", "version", "alram", "event",
            "searchid", "setid", "setinfo", "getai", "postchk", "getpost", "deletepost", "coupon", "hotpatch", "setdata",
            "getdata", "get3ranking", "getmyranking", "sendchat", "getchat", "settotalranking", "getauctionitem",
            "saleauctionitem", "resetauctionitem", "setlogauction", "getlogauction", "chkmyauction", "setfcmuserinfo",
            "getlastranking", "chkrefundlist", "getai2", "setpost", "getraidname"};
    public static String[] b = a.clone(), c = a.clone();
    // Pages the game opens: community links and the policy / terms pages.
    public static String[] links = {"https://example.com/community", "https://example.com/cafe",
            "https://example.com/support", "https://example.com/review"};
    public static String[] policyUrls = {"https://example.com/privacy", "https://example.com/terms"};
    public static String[] languages = {"en", "ko", "ja", "zh"};
    public static String[] texts = new String[32];                      // labels and shop prices
    public static String[] boxInfoText = texts;                        // a shop box's price, as texts
    public static String[] gradeStep = {"I", "II", "III"};
    public static String[] equipPrefix = {"weapon", "shield", "armor", "helmet", "arm", "leg"};

    // ARGB colours: general, per grade (GRADE_*), texts, auction ranks.
    public static int[] colors = {0xffd39f7d, 0xffffcc33, 0xff2bfd01, 0xff02f5fe, 0xff505050, 0xffe5b1fb};
    public static int[] gradeColor = {0xffcbc9c6, 0xff2bfd01, 0xff02f5fe, 0xffd95bfe, 0xffd59541, 0xffff4040};
    public static int[] textColors = {0xffffffff, 0xffd39f7d};
    public static int[] n = new int[40];

    // ---- Saved: record 0 (options), record 1 (game), record 2 (items), record 4 (quick).
    public static byte[] options = new byte[10];
    public static byte[] skillLv = new byte[12], skillLvEx = new byte[3], tutorialEnd = new byte[45],
            missionState = new byte[10], stateFlags = new byte[30], questState = new byte[38],
            skillKey = new byte[15], mapUnlock = new byte[13], bossClear = new byte[15],
            selectedIds = new byte[6], defaultSelectedIds = new byte[6], savedSlots = new byte[29], machineSlots = new byte[3],
            goblinItems = new byte[28], eventData = new byte[10];
    public static int[] statLv = new int[14], counterValues = new int[16], totEndQuest = new int[16];
    public static int[] slotIdPairs = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};  // fallback per slot id
    public static byte[] packageSale = new byte[12], equipNo = new byte[6], equipLv = new byte[108],
            fairyLv = new byte[12], petLv = new byte[12], relicLv = new byte[10], gloveTot = new byte[6],
            totRider = new byte[6], pairFlags = new byte[2], saleFlags = new byte[5], getCostume = new byte[18],
            extraFlags = new byte[22];
    public static int[] equipTot = new int[108], fairyTot = new int[12], totPet = new int[12];
    public static int[] totItem = new int[26], totRelic = new int[10];
    public static byte[] quickFlags = new byte[30];

    // ---- Runtime state.
    public static int saleItem, saleAmount, salePrice, y2;
    public static boolean[] bufOn = new boolean[12], serverFlags = new boolean[5];
    public static float[] relicVal = new float[10];
    public static int[] bonusRates = new int[6];                        // VIP bonuses (VIP_*)
    public static byte[] runeLevels = new byte[29], runePoints = new byte[6], runeIds = new byte[29];
    public static byte[] autoOpts = new byte[5], subQuestProgress = new byte[10], pvpStats = new byte[9];
    public static byte[] skillSlot0 = {0, 1, 2, 3, 4, 5}, skillSlot1 = {-1, -1, -1, -1, -1, -1};
    public static byte[] areaVisited = new byte[14];
    public static int[] questProgress = new int[16], combineLog = new int[24], specialMonKill = new int[10],
            adsWatched = new int[30], passClaimed = new int[20], couponUsed = new int[100],
            firstGetFlags = new int[10], questNoticeCount = new int[20], areaStates = new int[14],
            costumeStat = new int[6], itemData = new int[23], petBonus = new int[18],
            stoneStates = new int[13], blessStates = new int[5], unlockCounts = new int[6], unlockStates = new int[6],
            npcData = new int[3], keyStates = new int[2], npcState = new int[3], progress = new int[4],
            boxOpened = new int[1], shopCounts = new int[1], talkFlags = new int[1];
    public static int[] U = {10, 10, 10, 10, 10, 10};

    // ---- Hero animation: [weapon class 0..2, 3 = fast][combo] frames, scales, sounds.
    public static int[][] atkFrames = new int[4][6], atkEffFrame = new int[4][5], atkEffFrame2 = new int[4][5];
    public static float[][] atkEffScale = new float[4][10];                   // combo steps 0-2, skill swings 3 and 4
    public static int[][] atkSounds = {{20, 21, 22}, {23, 24, 25}};
    public static int[] stateEndFrames = new int[20], stateHitFrames = new int[20];
    public static byte[] skillGrades = new byte[20];
    public static float[][] wingAngles = {{0, 10, 20, 10}, {60, 70, 80, 90, 80, 70}};
    public static float[][] flapAngles = {{0, 15, 30, 15}, {0, 20, 40, 20}};
    public static float[][] petArmAngle = {{0, 10, 0, -10}, {0, 15, 0, -15}};
    public static int[][] a1 = {{0, -2, -4, -2}, {0, -3, -6, -3}};   // y offsets per tick
    public static int[][] tearPatterns = {{0, 4, 8, 12}, {0, -4, -8, -12}};
    // Per sprite / monster type: walk step, cycle, frames, trace size; attack box (w, h) per attack type.
    public static int[] walkSteps = new int[30], walkCycles = new int[30], walkFrames = new int[30],
            traceSize = new int[30], petWalkFrames = new int[130], walkFrameCount = new int[20],
            atkRangeData = new int[20], petAtkRange = new int[40];
    public static int[] dropOffsetY = {-24, -18, -12, -6, 0, 6, 12, 0};
    public static float[] dropScale = new float[16];
    public static int[] boxSmogType = new int[20];                     // -1 none
    public static int[][] bossOffsets = new int[30][7];
    public static int[] lvupTypes = new int[30];
    // Sound ids (SndPlayer list) and NPC pictures.
    public static int[] npcVoice = {40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51}, heroSounds = {30, 31},
            soundIds = {2, 3, 4, 5, 6, 7, 8, 9, 10, 11}, bossVoice = new int[30];
    public static int[] npcPortrait = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14}, npcFaceIds = npcPortrait.clone();

    // ---- Monsters, pets, robots, riders, missiles.
    // monData [id < 130][MDATA_TYPE..ATKSND], bossMonData for ids 300+; 6 images each.
    public static int[][] monData, bossMonData;
    // petData [pet 0..12, rider 13..18][PETDATA_* 0..20].
    public static int[][] petData = {
            {0, 1, 12, 4, 0, 0, 30, 30, 20, 6, 100, 2, 5, 1, 150, 5, 0, 0, 1000, 0, 10},
            {0, 5, 15, 4, 0, 1, 30, 30, 20, 6, 100, 2, 5, 1, 150, 5, 0, 0, 2000, 1, 10},
            {0, 10, 18, 4, 0, 2, 30, 30, 20, 6, 110, 3, 5, 1, 150, 5, 0, 0, 3000, 2, 10},
            {0, 15, 22, 4, 0, 3, 30, 30, 20, 6, 110, 3, 6, 1, 160, 5, 1, 0, 4000, 3, 10},
            {0, 20, 26, 5, 0, 4, 30, 30, 20, 6, 120, 3, 6, 1, 160, 5, 1, 0, 5000, 4, 10},
            {0, 25, 30, 5, 0, 5, 30, 30, 20, 6, 120, 4, 6, 1, 160, 5, 1, 0, 6000, 5, 10},
            {0, 30, 35, 5, 0, 6, 30, 30, 20, 6, 130, 4, 7, 1, 170, 5, 2, 0, 7000, 6, 10},
            {0, 35, 40, 5, 0, 7, 30, 30, 20, 6, 130, 4, 7, 1, 170, 5, 2, 0, 8000, 7, 10},
            {0, 40, 45, 6, 0, 8, 30, 30, 20, 6, 140, 5, 7, 1, 170, 5, 2, 0, 9000, 8, 10},
            {0, 45, 50, 6, 0, 9, 30, 30, 20, 6, 140, 5, 8, 1, 180, 5, 0, 0, 10000, 9, 10},
            {0, 50, 56, 6, 0, 0, 30, 30, 20, 6, 150, 5, 8, 1, 180, 5, 1, 0, 11000, 0, 10},
            {0, 55, 62, 6, 0, 1, 30, 30, 20, 6, 150, 6, 8, 1, 180, 5, 2, 0, 12000, 1, 10},
            {0, 60, 70, 6, 0, 2, 30, 30, 20, 6, 160, 6, 9, 1, 200, 5, 4, 0, 15000, 2, 10},
            {0, 1, 0, 6, 0, 0, 30, 30, 20, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 1, 0, 7, 0, 0, 30, 30, 20, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 1, 0, 8, 0, 0, 30, 30, 20, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 1, 0, 9, 0, 0, 30, 30, 20, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 1, 0, 10, 0, 0, 30, 30, 20, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {0, 1, 0, 11, 0, 0, 30, 30, 20, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
    // Monster / pet missiles [id][MSLDATA_* 0..14], robot missiles [6][15], hero missiles [kind][13].
    public static byte[][] mslData, heroMissileData, missileTable;
    public static byte[][] bossSkill = new byte[30][], r1 = new byte[30][];   // per boss: skill ids, tip ids
    public static int[][] monTrait = new int[130][1];
    public static byte[] monDrop = new byte[80];                       // item id dropped, -1 none
    public static int[] bossDropTable = new int[60];                   // (rare id, % chance) per boss
    // Robots: robotData [type][anim, .., 7 = images], robotInfo [type][typeId, speed, atkType, msl, wait,
    // walk, atk], robotStats [type][ROBOTDATA_* 0..7, 4 x (material item, count)], gold prices.
    public static int[][] robotData, robotInfo, robotStats = new int[17][16];
    public static float[] robotPrice = new float[17];
    // Riders: [speed km/h, flag, price, 4 x (item, count)], gold prices, (x, y) offsets.
    public static int[][] riderData = new int[6][11];
    public static float[] riderPrice = new float[6];
    public static int[] P0 = new int[24];
    public static byte[] weaponClass = new byte[18];                   // weapon no -> class 0/1/2

    // ---- Stages: 53 stages (stage 4k holds boss 99 + k), 14 chapters, 25 dungeons, 7 raids.
    public static int[][] stageMons, dungeonMons, stageData = new int[53][2], stageUpgrade = new int[53][2];
    public static int[] extraMons = new int[14];                       // -1 none
    public static byte[] loadMap = new byte[53 * 4];                   // target stage per exit, 0 none
    public static float[] stagePower = new float[201];                // stages; dungeon floor 100 + f and the duel ground 200 as stage f, 0
    public static int[] stageReqLv = new int[15], stageBgm = new int[15];
    public static int[] raids = {0, 1, 2, 3, 4, 5, 6, 7};
    public static int[][] clearRewards = new int[7][5], raidGemTable = clearRewards;
    public static int[][] v1 = new int[40][1];                         // blood ids

    // ---- Progression and economy.
    public static int[] questTable = new int[38 * 13];                 // QUESTDATA_LEN 13 per quest
    public static int[] questGoals = new int[32], subQuestGoals = new int[20], skillQuestGoals = new int[30];
    public static int[] tutorialLevels = new int[15], tutorialRewards = new int[15];
    public static int[] unlockTable = new int[42], unlockLevels = {10, 20};
    public static int[][] skillTable = new int[15][18];                // 7 x (base, per level), then fixed
    static final int[] skillUnlockLv = {0, 8, 12, 16, 24, 31, 42, 54, 74, 104, 124, 144, 164, 184, 219};
    public static int[] skillLinks = new int[15];
    public static int[][] l0 = new int[29][9];                         // RUNEDATA_* per rune
    public static byte[] runeLayout = new byte[36];
    public static int[][] itemStats = new int[28][8];                  // ITEM2_IDX_* per shop upgrade
    public static int[] statBase = {500, 50, 10, 100, 5, 150, 5, 0, 1, 1, 1, 100, 10, 0},
            statGap = {50, 5, 2, 1, 1, 5, 1, 1, 1, 1, 1, 5, 1, 1}, statCost = new int[14], statMaxLv = new int[14],
            statIds = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
    // Per equipment kind (6: gloves), the stats of its box lines: 0 HP, 1 attack, 2 defense, 3 dodge, 4 critical
    // rate, 5 move speed, 6 skill defense (MCanvas.getEquipData's formulas, labelled strStatInfo[stat + 6]).
    public static int[][] statType = {{1, 4, 5}, {2, 6, 3}, {0, 2, 6}, {0, 2, 6}, {0, 2, 6}, {0, 2, 6}, {6, 4, 5}};
    public static int[][] equipBaseStat = new int[7][8], invenTable = new int[32][5], setStats = new int[18][];
    public static byte[][] equipStatIndex = new byte[7][];
    public static int[][] fairySkillTable = new int[12][4];
    public static byte[][] fairyInfo = new byte[12][7], fairyData = new byte[12][2];
    public static int[] fairyEquipIds = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11}, defaultStats = {10, 10, 10};
    public static float[][] t0 = new float[10][6];                     // relic value per level
    public static int[] relicRate = {100, 80, 60, 40, 20, 10};
    public static int[] l = {100, 300, 600, 1000, 1500, 2100, 2800, 3600, 4500, 5500, 6600, 7800, 9100, 10500,
            12000};                                                     // VIP mileage thresholds
    public static int[] B2 = new int[30];                              // per VIP tier: (bonus slot, value)
    public static float[] k = new float[29];                           // price per purchase as texts shows it; 100 mileage a dollar (28: gold pass)
    public static int[] addExpTable = new int[128];
    public static int[] bufLv = {1, 3, 5, 8, 10, 12, 15, 18, 20, 25, 30, 35}, bufGrade = new int[12],
            bufMinutes = new int[12], adsLimit = new int[30];
    public static int adGems = 30;                                     // gems one gem ad (ad 3) grants
    public static int[] arenaCost = {100, 200, 400, 800, 1600, 3200}, arenaMaxScores = new int[20],
            glovePrice = {50, 50, 50, 50, 50, 50};              // a sale pays twice this
    public static int[] boxLevels = {10, 30, 60, 100, 150, 210, 280, 360, 450, Integer.MAX_VALUE}, gradeRate = new int[60],
            boxChance = new int[60], summonBonus = new int[10];
    public static int[][] summonCount = new int[10][6];
    public static int[][] packageItems = new int[14][];                // (Box.initOpen kind, count) pairs
    public static int[] packageBonus = new int[14], F1 = {0, 2, 4, 6, 8, 10};
    public static int[] costumeBase = new int[18], costBase = {100, 200, 300, 400, 500, 600},
            costStep = {50, 100, 150, 200, 250, 300};
    public static int[] itemPrice = {1000, 500, 300, 300, 300, 4000, 200, 300, 500, 800, 1200, 1500};
    public static byte[] potionTypes = {5, 6, 7, 8, 9}, buyItem = {5, 6, 7, 8, 9}, launchRewards = {0, 1, 2, 3, 4, 5, 6};
    public static int[] S0 = new int[12];                              // auction base prices
    public static int[][] chestCosts = {{100, 500, 1000}};
    public static byte[][] dailyRewards = new byte[3][28];
    public static int[][] dailyPack = new int[7][2], passRewards = new int[4][10], E2 = new int[10][5];
    public static int[] couponRewards = {1, 100, 0};
    public static int[] piggyGoals = {10000, 10, 30000, 30, 60000, 60, 100000, 100, 200000, 200};
    public static byte[] menuOrder = new byte[25];                     // HUD button -> menu type
    public static int[] upgradeList = new int[14], skillList = new int[15];
    public static int[] u0 = {0, 1, 2, 3}, v0 = new int[200];         // popup id -> sound type

    static {
        b[5] = "alram_en"; b[6] = "event_en"; c[5] = "alram_zh"; c[6] = "event_zh";
        for (int i = 0; i < texts.length; i++) texts[i] = "$" + (i % 10) + ".99";
        for (int i = 0; i < n.length; i++) n[i] = i == 0 ? 0xffffffff : gradeColor[Math.min(i, 5)];
        for (int i = 0; i < 4; i++) for (int j = 0; j < 5; j++) {
            if (j < 3) { atkFrames[i][j * 2] = 12; atkFrames[i][j * 2 + 1] = 6; }
            atkEffFrame[i][j] = 6; atkEffFrame2[i][j] = 8;
            atkEffScale[i][j * 2] = atkEffScale[i][j * 2 + 1] = 1.0f;
        }
        for (int i = 0; i < 20; i++) { stateEndFrames[i] = 12; stateHitFrames[i] = 6; }
        for (int i = 0; i < 30; i++) {
            walkSteps[i] = 4; walkCycles[i] = 20; walkFrames[i] = 20; traceSize[i] = 80; lvupTypes[i] = i;
            bossVoice[i] = -1; bossSkill[i] = new byte[] {1, 2, 3}; r1[i] = new byte[] {0, 1, 2};
            bossDropTable[i * 2] = i % 10; bossDropTable[i * 2 + 1] = 10;
        }
        for (int i = 0; i < 130; i++) petWalkFrames[i] = 20;
        for (int i = 0; i < 20; i++) { walkFrameCount[i] = 20; atkRangeData[i] = i % 2 == 0 ? 70 : 50;
            petAtkRange[i * 2] = 80; petAtkRange[i * 2 + 1] = 50; boxSmogType[i] = -1; }
        for (int i = 0; i < 16; i++) dropScale[i] = 1.0f;
        // Monsters: level rises with id; bosses (100+) and specials (300+) are stronger.
        monData = new int[130][];
        for (int i = 0; i < 130; i++) monData[i] = new int[] {0, i < 100 ? 1 + i * 3 : (i - 99) * 12, i < 100 ? 0 : 1,
                3, 0, 0, 30, 30, 20, 6, 26};
        bossMonData = new int[12][];
        for (int i = 0; i < 12; i++) bossMonData[i] = new int[] {0, 10 + i * 10, 0, 3, 0, 0, 30, 30, 20, 6, 26};
        mslData = new byte[54][];
        for (int i = 0; i < 54; i++) mslData[i] = new byte[] {0, 15, -1, -1, -1, 1, -1, -1, 0, 0, 0, -1, 0, -1, -1};
        // Rows 0-13: Engineering gives robot 15 missile 11 or 13.
        heroMissileData = new byte[14][];
        for (int i = 0; i < 14; i++) heroMissileData[i] = mslData[i].clone();
        // Column 0, the behaviour kind (Hero.createHeroMsl/createHeroMsl2, Missile2): 0 and 7 straight shots, 1-6 the
        // engineering bombs, 8 and 9 the missiles that kinds 3 and 5 create, 10 and 13 shots, 11 and 14 the orbit
        // (kind 14 creates object 11), 12 and 15 the ring.
        byte[] kinds = {1, 2, 2, 2, 2, 2, 2, 1, 3, 5, 13, 14, 15, 13, 14, 15};
        missileTable = new byte[16][];
        for (int i = 0; i < 16; i++) missileTable[i] = new byte[] {kinds[i], 12, 0, -1, -1, -1, -1, -1, 0, 0, 0, -1, 1};
        // Missile 9 starts 600 up and left of the hero at about 45 degrees and bursts after 21 steps of three quarters
        // of its speed down: 54 brings the burst to the hero's ground.
        missileTable[9][1] = 54;
        for (int i = 0; i < 80; i++) monDrop[i] = (byte) (i < 50 ? 15 + i % 6 : 2);
        robotData = new int[17][];
        robotInfo = new int[17][];
        for (int i = 0; i < 17; i++) {
            robotData[i] = new int[] {0, 0, 0, 0, 0, 0, 0, 6};
            robotInfo[i] = new int[] {0, 3, 0, i % 6, 30, 20, 20};
            // Kind (column 0): 0 bomb where GameCanvas.slotMonIds names its missile, 2 device for the rows
            // that Hero and GameCanvas run by number (7, 8, 11, 13), 1 robot for the rest: 2, 5, 9, 12 and 14
            // (those that AI heroes are given) and the goblin item robots 15 and 16.
            robotStats[i] = new int[] {"00100102210212111".charAt(i) - '0', 1 + i * 5, 10 + i * 5, 80 + i * 20,
                    20 + i * 10, 60, 300, 3, 15 + i % 6, 2 + i, 16 + i % 5, 1 + i / 2, 0, 0, 0, 0};
            robotPrice[i] = 1000 * (i + 1);
        }
        for (int i = 0; i < 6; i++) {
            riderData[i] = new int[] {20 + i * 10, 0, 100 * (i + 1), 15, 10 * (i + 1), 16, 10 * (i + 1), 17,
                    10 * (i + 1), 18, 10 * (i + 1)};
            riderPrice[i] = 10000 * (i + 1);
            weaponClass[i * 3 + 1] = 1; weaponClass[i * 3 + 2] = 2;
        }
        for (int i = 0; i < 12; i++) P0[i * 2 + 1] = -40;
        // Stage s: two kinds of the 47 normal monsters, the boss first on stage 4k; exits to s - 1 and s + 1.
        stageMons = new int[53][];
        stageMons[0] = new int[] {1};
        for (int s = 1; s < 53; s++) {
            int m = (s * 2 - 1) % 47;
            stageMons[s] = s % 4 == 0 ? new int[] {99 + s / 4, m, (m + 1) % 47} : new int[] {m, (m + 1) % 47};
            stageData[s][1] = -1; stageUpgrade[s][0] = s % 12; stageUpgrade[s][1] = 10 + s;
            if (s > 1) loadMap[s * 4] = (byte) (s - 1);
            if (s < 52) loadMap[s * 4 + 1] = (byte) (s + 1);
        }
        stageData[0][1] = -1; loadMap[1] = 1;
        dungeonMons = new int[25][];
        for (int d = 0; d < 25; d++) dungeonMons[d] = new int[] {70 + d, 70 + (d + 1) % 25};
        for (int i = 0; i < stagePower.length; i++) stagePower[i] = (float) (100 * Math.pow(1.15, i % 100));
        for (int i = 0; i < 15; i++) { stageReqLv[i] = i * 5; stageBgm[i] = 1 + i % 7; }
        // The swarm's flock of each group of four maps: the first kind of the group's first hunting stage.
        for (int g = 0; g < 14; g++) extraMons[g] = (8 * g + 1) % 47;
        for (int i = 0; i < 7; i++) for (int j = 0; j < 5; j++) clearRewards[i][j] = 100 * (i + 1) * (5 - j);
        // Quests: minLevel, offered from stage target - 1, giver npc, talk = quest id, target stage,
        // subject, its talk, return npc, its talk, gem reward, prerequisite. Subject below 10: talk to that npc (2 is the guard
        // of stages 6-7); 10 and 11 an item, which only a gem stone (quests 0, 6 and 20) and the rider build (quest 6) give,
        // 12 a rider, 13 the duel with npc 5, 100 + k the boss of stage 4k + 4, 14 reach the target. Quests 2-3 branch off
        // after quest 1, which the hunt 4 and the duel 5 follow; from quest 9 on: reach, hunt, talk and reach in turn, with
        // the stone's item for quest 20.
        int[] qSubject = {0, 14, 2, 2, 100, 13, 11, 3, 12}, qTarget = {1, 2, 6, 7, 4, 4, 6, 9, 10};
        for (int q = 0; q < 38; q++) {
            int i = q * 13, t = q < 9 ? qTarget[q] : q + 2;
            int giver = q == 5 ? 5 : q == 7 ? 4 : q == 2 || q == 3 || q > 25 ? 3 : 1;
            int s = q < 9 ? qSubject[q] : q % 4 == 1 ? 14 : q % 4 == 2 ? 100 + (q - 2) / 4
                    : q % 4 == 3 ? new int[] {0, 6, 7, 8}[q / 4 % 4] : q == 20 ? 10 : 14;
            int back = s == 10 || s == 11 || s > 102 && s % 2 == 1 ? giver : q == 0 || q == 3 ? 1 : -1;
            questTable[i + 1] = 1 + q * 3; questTable[i + 2] = t - 1; questTable[i + 3] = giver;
            questTable[i + 4] = q; questTable[i + 6] = t; questTable[i + 7] = s; questTable[i + 8] = s < 10 ? q + 24 : -1;
            questTable[i + 9] = back; questTable[i + 10] = back == -1 ? -1 : q + 24; questTable[i + 12] = q == 4 ? 1 : q - 1;
            questTable[i + 11] = 500 * (q + 1);
        }
        // (goal, reward) pairs.
        for (int i = 0; i < 16; i++) { questGoals[i * 2] = 10 * (i + 1); questGoals[i * 2 + 1] = 50 * (i + 1); }
        for (int i = 0; i < 10; i++) { subQuestGoals[i * 2] = 10; subQuestGoals[i * 2 + 1] = 100; }
        for (int i = 0; i < 15; i++) {
            skillQuestGoals[i * 2] = 5 + i; skillQuestGoals[i * 2 + 1] = 20;
            // The skill bar slot a skill takes when it unlocks (Skill.chkUnlock): skills 0-5 their own
            // slot of bar 0, skills 7-12 slots 0-5 of bar 1; 6, 13 and 14 wait for the player to swap them on.
            tutorialLevels[i] = i; tutorialRewards[i] = i; skillLinks[i] = i < 6 ? i : i > 6 && i < 13 ? i - 7 : -1;
            skillList[i] = i;
            // power 100 + 10 per level, run 90, rage 20, cooldown 300, range 300; unlocked (one-based) at
            // the level whose level-up opens its skill page (GameCanvas.chkLvupTutorial), skill 0 from the start.
            skillTable[i] = new int[] {100, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 90, 0, 20, 300, 300, 1 + skillUnlockLv[i]};
        }
        for (int i = 0; i < 20; i++) { unlockTable[i * 2] = 5 + i * 5; unlockTable[i * 2 + 1] = i; }
        unlockTable[40] = unlockTable[41] = -1;
        // Runes: chance 10 + 2, value 10 + 5 per level, 5 s, 5 levels, unlocked from hero level 30 + 5 x id.
        for (int i = 0; i < 29; i++) { l0[i] = new int[] {10, 2, 10, 5, 5, 5, 0, 0, i * 5}; runeIds[i] = (byte) i; }
        for (int p = 0; p < 3; p++) for (int s = 0; s < 12; s++)
            runeLayout[p * 12 + s] = (byte) (s < (p == 1 ? 9 : 10) ? (p == 0 ? 0 : p == 1 ? 10 : 19) + s : -1);
        // Shop upgrades: colour, prerequisite, value 10 + 5 per level, max level, hero level, cost, stage.
        for (int i = 0; i < 28; i++) {
            boolean once = i == 7 || i == 8 || i == 10 || i == 20 || i == 24 || i == 26;
            itemStats[i] = new int[] {i % 6, i > 0 ? i - 1 : 0, 10, 5, once ? 1 : 10, i * 2, 100 * (i + 1), 0};
        }
        for (int i = 0; i < 14; i++) { statCost[i] = 100; statMaxLv[i] = 100; }
        for (int i = 0; i < 7; i++) { for (int j = 0; j < 8; j++) equipBaseStat[i][j] = 20 + 10 * j;
            equipStatIndex[i] = new byte[] {(byte) statType[i][0], (byte) statType[i][1], (byte) statType[i][2]}; }
        for (int i = 0; i < 32; i++) for (int j = 0; j < 5; j++) invenTable[i][j] = (i + 1) * (j + 1) * 10;
        for (int i = 0; i < 18; i++) { setStats[i] = new int[] {100, 500, 0, 5}; costumeBase[i] = 5 + i % 3 * 5; }
        for (int i = 0; i < 12; i++) {
            fairySkillTable[i] = new int[] {5, 1, 0, 0}; fairyData[i][0] = (byte) (i % 3); fairyData[i][1] = 10;
            S0[i] = 100; bufGrade[i] = i / 2; bufMinutes[i] = 30;
        }
        // Packages 0-13 (box types 3-16); 13 is the first daily check's box and the hero club's offer. Pairs of
        // (Box.initOpen kind, count): dungeon keys (1), then equipment of grade 1-4 (kinds 2, 6, 10, 14).
        for (int i = 0; i < packageItems.length; i++) {
            packageItems[i] = new int[] {1, 10 * (i + 1), new int[] {2, 6, 10, 14}[i / 4 % 4], 1 + i % 4}; packageBonus[i] = 10; }
        for (int i = 0; i < k.length; i++) k[i] = i % 10 + .99f;
        for (int i = 0; i < 10; i++) for (int g = 0; g < 6; g++) t0[i][g] = (g + 1) * 2;
        for (int i = 0; i < 15; i++) { B2[i * 2] = i % 6; B2[i * 2 + 1] = 5 + i; }
        for (int i = 0; i < 128; i++) addExpTable[i] = i * 2;
        for (int i = 0; i < 30; i++) adsLimit[i] = 5;
        for (int i = 0; i < 25; i++) menuOrder[i] = (byte) i;
        for (int i = 0; i < 20; i++) arenaMaxScores[i] = 100 * (i + 1);
        // Summon box level L (0..9): grade weights, pieces per chest (one per 100 gems of its price), bonus.
        for (int i = 0; i < 10; i++) {
            int[] w = {600 - 20 * i, 250, 100 + 10 * i, 40 + 5 * i, 8 + 3 * i, 2 + 2 * i};
            System.arraycopy(w, 0, gradeRate, i * 6, 6); System.arraycopy(w, 0, boxChance, i * 6, 6);
            for (int g = 0; g < 6; g++) summonCount[i][g] = chestCosts[0][g % 3] / 100;
            summonBonus[i] = i / 3;
        }
        for (int i = 0; i < 3; i++) for (int d = 0; d < 28; d++) dailyRewards[i][d] = (byte) (1 + d % 5);
        for (int i = 0; i < 7; i++) { dailyPack[i][0] = 3 + i % 2; dailyPack[i][1] = 4; }
        for (int i = 0; i < 10; i++) { passRewards[0][i] = passRewards[2][i] = 1; passRewards[1][i] = 100 * (i + 1);
            passRewards[3][i] = 200 * (i + 1); E2[i][2] = 0; E2[i][3] = i; E2[i][4] = 100; }
    }
}
