/*
 * Gathers the game's shared settings and codes in one interface: durations, request codes, screen
 * sizes, colors, result and state codes, menu ids, unlock levels, item and monster ids, and the
 * index names used for data rows. Every field of an interface is implicitly public, static and
 * final, and each initializer here is a constant expression, so the compiler copies the value into
 * any class that reads it; those classes must be recompiled when a value here changes. Durations
 * are built from SEC_TIME, so every derived time is a whole multiple of it. Most codes are small
 * byte or int values grouped by a name prefix, some with a TOT_ or MAX_ count nearby. A few groups
 * reuse one value under two names.
 */
package com.norrivex.hero.immortal.blade;

/**
 * A class that implements this interface can use every name below without qualifying it; other
 * classes reach them as CONST.NAME.
 */
public interface CONST {
	
	//////////////////////////////////////////////////////////server
	public long SEC_TIME = 1;
	/**
	 * With SEC_TIME at 1 the chain gives MIN_TIME 60, HOUR_TIME 3600 and DAY_TIME 86400, all long,
	 * so sums of these stay in long arithmetic.
	 */
	public long MIN_TIME = SEC_TIME*60;
	public long HOUR_TIME = MIN_TIME*60;
	public long DAY_TIME = HOUR_TIME*24;

	/**
	 * A plain 5, not built from the time constants, so it does not scale with SEC_TIME like its
	 * neighbours.
	 */
	public long OFFREWARD_MAXTIME = 5;

	/**
	 * 30 × 60 = 1800 time units; CHIP_RESETTIME below is 20 × 60 = 1200.
	 */
	public long RAID_RESETTIME = MIN_TIME*30;
	public long CHIP_RESETTIME = MIN_TIME*20;
	
	
	/**
	 * Request codes run consecutively from 0 here to 34 at LINK_GETRAIDNAME with no gaps, so the
	 * next new code is 35; as bytes they cannot exceed 127 or the declaration stops compiling.
	 */
	public byte LINK_SETPURCHASE = 0;
	public byte LINK_PVPUSER = 1;
	public byte LINK_GETRANKING = 2;
	public byte LINK_SETRANKING = 3;
	public byte LINK_VERSION = 4;
	public byte LINK_ALRAM = 5;
	public byte LINK_EVENT = 6;
	public byte LINK_SEARCHID = 7;
	public byte LINK_SETID = 8;
	public byte LINK_SETINFO = 9;
	public byte LINK_GETAI = 10;
	public byte LINK_POSTCHK = 11;
	public byte LINK_GETPOST = 12;
	public byte LINK_DELETEPOST = 13;
	public byte LINK_COUPON = 14;
	public byte LINK_HOTPATCH = 15;
	public byte LINK_SETDATA = 16;
	public byte LINK_GETDATA = 17;
	public byte LINK_GET3RANKING = 18;
	public byte LINK_GETMYRANKING = 19;
	public byte LINK_SENDCHAT = 20;
	public byte LINK_GETCHAT = 21;
	public byte LINK_SETTOTALRANKING = 22;
	public byte LINK_GETAUCTIONITEM = 23;
	public byte LINK_SALEAUCTIONITEM = 24;
	public byte LINK_RESETAUCTIONITEM = 25;
	public byte LINK_SETLOGAUCTION = 26;
	public byte LINK_GETLOGAUCTION = 27;
	public byte LINK_CHKMYAUCTION = 28;
	public byte LINK_SETFCMUSERINFO = 29;
	public byte LINK_GETLASTRANKING = 30;
	public byte LINK_CHKREFUNDLIST = 31;
	public byte LINK_GETAI2 = 32;
	public byte LINK_SETPOST = 33;
	public byte LINK_GETRAIDNAME = 34;
	
	//////////////////////////////////////////////////////////network
	public byte LANG_ENG = 0;
	public byte LANG_KOR = 1;

	/**
	 * The base path ends with a slash, so a relative name can be joined to it by plain string
	 * concatenation.
	 */
	public String GAMESERVER_URL = "http://game-server.example/Warrior/";
	public String DOWNLOAD_URL = "https://play.google.com/store/apps/details?id=com.norrivex.hero.immortal.blade";
	
	
	/**
	 * Log kinds 0 to 5, one byte each.
	 */
	public byte LOG_CONTENTVIEW = 0;
	public byte LOG_PURCHASE = 1;
	public byte LOG_ADS = 2;
	public byte LOG_STAGE = 3;
	public byte LOG_BOSS = 4;
	public byte LOG_LEVEL = 5;
	
	public byte ALRAM_QUEST = 0;
	public byte ALRAM_GET = 1;
	public byte ALRAM_ENTER = 2;
	
	public byte EVENT_INVITE = 0;
	
	//////////////////////////////////////////////////////////base
	public int REF_W = 720;
	public int REF_H = 480;
	/**
	 * The reference size 720×480 and this standard size 480×320 are both 3:2, so one scale factor
	 * of 1.5 maps between them on both axes.
	 */
	public int STD_W = 480;
	public int STD_H = 320;
	/**
	 * The board is square at 500×500, while the map is 2800×1400, twice as wide as it is tall.
	 */
	public int BOARD_W = 500;
	public int BOARD_H = 500;
	public int MAP_W = 2800;
	public int MAP_H = 1400;
	
	public int HERO_WALKFRM = 24;
	public int HERO_SPEED = 14;
	
	//////////////////////////////////////////////////////////color
	public int FILTER_WHITE = 0xffb3b3b3;
	public int FILTER_RED = 0xffb10901;
	public int FILTER_GREEN = 0xffc5fd01;
	public int FILTER_PURPPLE = 0xffd95bfe;
	public int FILTER_DARK = 0xff4b4b4b;
	public int FILTER_BLUE = 0xff03fde3;
	public int FILTER_RAGE = 0xffb405bf;
	
	/**
	 * Same packed form as the filter colors, with 0xff in the top byte of every value.
	 */
	public int STRCOLOR0 = 0xffd39f7d;
	public int STRCOLOR1 = 0xff583c23;
	public int STRCOLOR2 = 0xff140a01;
	public int STRCOLOR3 = 0xffe5b1fb;
	public int STRCOLOR4 = 0xff3d3d3d;
	public int STRCOLOR5 = 0xffd59541;
	public int STRCOLOR6 = 0xffcbc9c6;
		
	public int STRCOLOR_ON = 0xff3b2715;
	public int STRCOLOR_OFF = 0xff938067;
	
	public int POPUPCOLOR0 = 0xff7d5e42;
	public int POPUPCOLOR1 = 0xff392411;
	public int POPUPCOLOR2 = 0xffb88e69;
	public int POPUPCOLOR3 = 0xffc5af90;

	
	public int STRBLUE = 0xff02f5fe;	
		
	
	//////////////////////////////////////////////////////////id
	public int NONE = -1;
	
	//////////////////////////////////////////////////////////state
	public byte RESULT_OK = 0;
	/**
	 * Result codes are not contiguous: 0 to 12 here, then 26 just below, and 33 to 36, 38 and 39
	 * further down, so a new code must avoid all of those.
	 */
	public byte RESULT_MAX = 1;
	public byte RESULT_NOMONEY = 2;
	public byte RESULT_NOPOINT = 3;
	public byte RESULT_NOTENOUGH = 4;
	public byte RESULT_NOSTONE = 5;
	public byte RESULT_NOELEMENT = 6;
	public byte RESULT_LASTGRADE = 7;
	public byte RESULT_UPGRADEFAIL = 8;
	public byte RESULT_NOGEM = 9;
	public byte RESULT_LOWSTAT = 10;
	public byte RESULT_LOWLV = 11;
	public byte RESULT_BOSSLIVE = 12;
	/**
	 * Jumps to 26; 13 to 25 have no name in this interface.
	 */
	public byte RESULT_LOWRAGE = 26;
	
	/**
	 * Screen ids 0, 1, 2 and 5 as int, not byte; 3 and 4 have no name here.
	 */
	public int OFFG_INTRO = 0;
	public int OFFG_TITLE = 1;
	public int OFFG_MAINMENU = 2;
	public int OFFG_GAME = 5;
	
	/**
	 * Game states 0 to 7, each name with its own value.
	 */
	public byte GAMESTATE_VILAGE = 0;
	public byte GAMESTATE_BATTLE = 1;
	public byte GAMESTATE_MOVE = 2;
	public byte GAMESTATE_GAMEOVER = 3;
	public byte GAMESTATE_PVP = 4;
	public byte GAMESTATE_RADE = 5;
	public byte GAMESTATE_DUNGEON = 6;
	public byte GAMESTATE_DUEL = 7;
	
	public byte PVP_REAL = 0;
	public byte PVP_DUEL = 1;
	
	/**
	 * Ready, in progress and end take 0, 1, 2 here, and RADESTATE_ and RULETSTATE_ use the same
	 * numbering, though each group stays its own set of names.
	 */
	public byte PVPSTATE_READY = 0;
	public byte PVPSTATE_ING = 1;
	public byte PVPSTATE_END = 2;
	
	/**
	 * A plain 1800 int, not derived from MIN_TIME, so its unit is not tied to SEC_TIME.
	 */
	public int PVP_TIME = 1800;
	
	public byte RADESTATE_READY = 0;
	public byte RADESTATE_ING = 1;
	public byte RADESTATE_END = 2;
	
	public int RADE_HERO = 16;
	
	/**
	 * -1 sits below every menu id 0 to 30, so it never collides with a real menu; a byte -1 widens
	 * to int -1, so it compares equal to NONE.
	 */
	public byte MENU_NONE = -1;
	public byte MENU_STAT = 0;
	public byte MENU_SKILL = 1;
	public byte MENU_EQUIP = 2;
	public byte MENU_STORE = 3;
	public byte MENU_INVEN = 4;
	public byte MENU_QUEST = 5;
	public byte MENU_MISSION = 6;
	public byte MENU_MAP = 7;
	public byte MENU_HELP = 8;
	public byte MENU_ARENA = 9;
	public byte MENU_RADE = 10;
	public byte MENU_RANKING = 11;
	public byte MENU_MAIL = 12;
	public byte MENU_BOOK = 13;
	public byte MENU_CRAFT = 14;
	public byte MENU_RUNE = 15;
	public byte MENU_DISCORD = 16;
	public byte MENU_NOTICE = 17;
	public byte MENU_DAILY = 18;
	public byte MENU_COSTUME = 19;
	public byte MENU_AUCTION = 20;
	public byte MENU_MACHINE = 21;
	public byte MENU_SETTING = 22;
	public byte MENU_SALE = 23;
	public byte MENU_OFFREWARD = 24;
	public byte MENU_LAUNCHREWARD = 25;
	public byte MENU_INSTANTRUNE = 26;
	public byte MENU_RULET = 27;
	public byte MENU_ITEM = 28;
	public byte MENU_RANDOMBOX = 29;
	/**
	 * Highest menu id is 30; menu ids fill 0 to 30 with no gaps.
	 */
	public byte MENU_EVENT = 30;
	
	public byte RULETSTATE_READY = 0;
	public byte RULETSTATE_RUN = 1;
	public byte RULETSTATE_RESULT = 2;
	
	//////////////////////////////////////////////////////////system
	public int TOT_TUTORIAL = 15;
	public int TOT_SUBQUEST = 10;
	
	/**
	 * Fifteen VIP grades, separate from the six VIP_ benefit codes 0 to 5 that follow.
	 */
	public int TOT_VIPGRADE = 15;
	public byte VIP_EXP = 0;
	public byte VIP_ENGINCOST = 1;
	public byte VIP_MAXCHIP = 2;
	public byte VIP_OFFLINE = 3;
	public byte VIP_QUEST = 4;
	public byte VIP_LEVEL = 5;
	
	public int TOT_DAILY = 28;
	
	public byte DATE_HOUR = 0;
	public byte DATE_WEEK = 1;
	
	
	/**
	 * All UNLOCK_ levels below are under this cap; the highest, UNLOCK_SKILL_14, is 220.
	 */
	public int MAX_LEVEL = 330;
	
	public int MAX_RUNE = 95;
	public int MAX_RADE = 5;
	
	public int TOT_AUCTION_INVEN = 14;
	/**
	 * Auction categories 0 to 5, with TOT_AUCTION_INVEN above as a separate count of 14.
	 */
	public byte AUCTION_ROBOT = 0;
	public byte AUCTION_RECIPE = 1;
	public byte AUCTION_MATERIAL = 2;
	public byte AUCTION_PET = 3;
	public byte AUCTION_MOUNT = 4;
	public byte AUCTION_COIN = 5;
	
	/**
	 * These offsets rise 40, 50, 60, 75, 100 in the same order as the categories recipe to coin;
	 * each must stay at or below 127 to fit its byte type.
	 */
	public byte AUCTION_RECIPE_OFF = 40;
	public byte AUCTION_MATERIAL_OFF = 50;
	public byte AUCTION_PET_OFF = 60;
	public byte AUCTION_MOUNT_OFF = 75;
	public byte AUCTION_COIN_OFF = 100;
	
	public byte AUCTION_SEL_BUY = 0;
	public byte AUCTION_SEL_SALE = 1;
	public byte AUCTION_SEL_LOG = 2;
	
	/**
	 * Sale status 0 to 2 for an auction entry.
	 */
	public byte STATUS_SALING = 0;
	public byte STATUS_SALED = 1;
	public byte STATUS_SALEND = 2;
	
	/**
	 * Ad codes start at 3: 3 to 9, then 21 to 26, with 22 declared before 21; 10 to 20 have no
	 * ADS_ name.
	 */
	public byte ADS_GEM = 3;
	public byte ADS_MERCHINE = 4;
	public byte ADS_AI = 5;
	public byte ADS_QUEST = 6;
	public byte ADS_FREECHEST = 7;
	public byte ADS_EXP = 8;
	public byte ADS_BUF = 9;
	public byte ADS_RUNE = 22;
	public byte ADS_DUNGEON = 21;
	public byte ADS_COSTUME = 23;
	public byte ADS_ENGINEER = 24;
	public byte ADS_ITEM2 = 25;
	public byte ADS_LAUNCH = 26;

	
	public int BATTLEQUEST_ID = 5;
	public int CRTRUNE_COST = 100;
	public int RESETRUNE_COST = 3000;
	
	/**
	 * Eighteen equipment entries in total, each capped at level 30.
	 */
	public int TOT_EQUIP = 18;
	public int EQUIP_MAXLV = 30;
	
	public int TOT_INAPPRUNE = 12;
	
	public int TOT_HEROMSL2 = 6;
	
	/**
	 * Bid reset codes 0 to 2.
	 */
	public byte RESETBID_BUY = 0;
	public byte RESETBID_CANCEL = 1;
	public byte RESETBID_SETTLING = 2;
	
	
	/**
	 * Slot codes 0 to 6, declared in numeric order.
	 */
	public byte EQUIP_SW = 0;
	public byte EQUIP_SD = 1;
	public byte EQUIP_AR = 2;
	public byte EQUIP_HE = 3;
	public byte EQUIP_SH = 4;
	public byte EQUIP_LG = 5;
	public byte EQUIP_GV = 6;
	
	public int EQUIP_KINDS = 6;
	
	/**
	 * Six grades 0 to 5, which GRADE_TOT counts.
	 */
	public byte GRADE_COMMON = 0;
	public byte GRADE_RARE = 1;
	public byte GRADE_SPECIAL = 2;
	public byte GRADE_EPIC = 3;
	public byte GRADE_UNIQUE = 4;
	public byte GRADE_LEGEND = 5;
	
	public int GRADE_TOT = 6;
	public int GRADE_OFF = 3;
	
	/**
	 * Unlock levels are listed in no order; ENGINEERING and MACHINE share 80, and BENDING and
	 * PACKAGE share 40.
	 */
	public int UNLOCK_BENDING = 40;
	public int UNLOCK_RUNE = 30;
	public int UNLOCK_DUNGEON = 150;
	public int UNLOCK_AUCTION = 90;
	public int UNLOCK_ENGINEERING = 80;
	public int UNLOCK_ITEMGOBLIN = 13;
	public int UNLOCK_FAIRY = 50;
	public int UNLOCK_RANKING = 70;
	public int UNLOCK_DUEL = 110;
	public int UNLOCK_ARENA = 130;
	public int UNLOCK_RAID = 200;
	public int UNLOCK_MOUNT = 120;
	public int UNLOCK_MACHINE = 80;
	public int UNLOCK_PACKAGE = 40;
	public int UNLOCK_COSTUME = 60;
	public int UNLOCK_PET = 5;
	
	/**
	 * AUTO, BUF and MAINQUEST all unlock at the same level 20.
	 */
	public int UNLOCK_AUTO = 20;
	public int UNLOCK_BUF = 20;
	public int UNLOCK_MAINQUEST = 20;
	public int UNLOCK_SUBQUEST = 50;
	
	/**
	 * Skill unlock levels rise strictly from 9 to 220, so skill n always unlocks before skill n+1.
	 */
	public int UNLOCK_SKILL_1 = 9;
	public int UNLOCK_SKILL_2 = 13;
	public int UNLOCK_SKILL_3 = 17;
	public int UNLOCK_SKILL_4 = 25;
	public int UNLOCK_SKILL_5 = 32;
	public int UNLOCK_SKILL_6 = 43;
	public int UNLOCK_SKILL_7 = 55;
	public int UNLOCK_SKILL_8 = 75;
	public int UNLOCK_SKILL_9 = 105;
	public int UNLOCK_SKILL_10 = 125;
	public int UNLOCK_SKILL_11 = 145;
	public int UNLOCK_SKILL_12 = 165;
	public int UNLOCK_SKILL_13 = 185;
	public int UNLOCK_SKILL_14 = 220;
	
	/**
	 * Input kinds 0 to 4.
	 */
	public byte INPUT_ID = 0;
	public byte INPUT_COUPON = 1;
	public byte INPUT_EMAIL = 2;
	public byte INPUT_MID = 3;
	public byte INPUT_CHAT = 4;
	
	public byte SEL_LVUP = 0;
	public byte SEL_UPGRADE = 1;
	public byte SEL_SKILL = 2;

	public int UP_TOT = 3;

	/**
	 * Shares 2 with SEL_SKILL, so a switch cannot use both as case labels.
	 */
	public byte SEL_UPGRADE2 = 2;
	
	/**
	 * Popup kinds 0 to 2.
	 */
	public byte POPUP_OK = 0;
	public byte POPUP_SEL = 1;
	public byte POPUP_CHK = 2;
	
	/**
	 * PACKAGE and BUF share 4, and MATERIAL and HOT share 5; the set below reuses 0 to 3 again, so
	 * a MENUSUB_ value alone does not identify one sub-tab.
	 */
	public byte MENUSUB_SEQUIP = 0;
	public byte MENUSUB_SPET = 1;
	public byte MENUSUB_SFAIRY = 2;
	public byte MENUSUB_RELICS = 3;
	public byte MENUSUB_PACKAGE = 4;
	public byte MENUSUB_BUF = 4;
	public byte MENUSUB_MATERIAL = 5;
	public byte MENUSUB_HOT = 5;
	public byte MENUSUB_ITEM2 = 6;
	
	/**
	 * Values here overlap each other and the set above, for example FAIRY and MOUNT both 1, and
	 * EVENT, PET and ENGINEERING all 0.
	 */
	public byte MENUSUB_PET = 0;
	public byte MENUSUB_MOUNT = 1;
	public byte MENUSUB_ITEM = 2;
	public byte MENUSUB_FAIRY = 1;
	public byte MENUSUB_GEM = 3;
	public byte MENUSUB_EVENT = 0;
	public byte MENUSUB_NOTICE = 1;
	public byte MENUSUB_ENGINEERING = 0;
	
	
	/**
	 * The names pair up on 0, 1 and 2, so one value serves for either axis.
	 */
	public byte DRAW_V = 0;
	public byte DRAW_H = 0;
	public byte DRAW_L = 1;
	public byte DRAW_T = 1;
	public byte DRAW_R = 2;
	public byte DRAW_B = 2;
	
	/**
	 * Options 0 to 5, then LANGUAGE at 9; 6 to 8 have no name here.
	 */
	public byte OPT_DAMAGE = 0;
	public byte OPT_GOODS = 1;
	public byte OPT_MENU = 2;
	public byte OPT_VIB = 3;
	public byte OPT_BGM = 4;
	public byte OPT_EFF = 5;
	public byte OPT_LANGUAGE = 9;
	
	/**
	 * Both limits are 20.
	 */
	public int MAX_HERO = 20;
	public int MAX_ITEM = 20;
	
	
	/**
	 * Directions 0 to 6, declared in numeric order.
	 */
	public byte DIR_RIGHT = 0;
	public byte DIR_LEFT = 1;
	public byte DIR_UP = 2;
	public byte DIR_DOWN = 3;
	public byte DIR_CENTER = 4;
	public byte DIR_LTOP = 5;
	public byte DIR_RTOP = 6;
	
	/**
	 * Ranking kinds 0 to 3 as int.
	 */
	public int RANKING_DUNGEON = 0;
	public int RANKING_ARENA = 1;
	public int RANKING_RAID = 2;
	public int RANKING_TOTAL = 3;
	
	//////////////////////////////////////////////////////////charge list
	public int TOT_PACKAGE = 12;
	public int PACKAGE_OFF = 4;
	public int TOT_SALEPACK = 5;

	/**
	 * Ten relics: eight stat relics 0 to 7 below plus PET at 8 and SOLDIER at 9.
	 */
	public int TOT_RELIC = 10;
	public byte RELIC_PET = 8;
	public byte RELIC_SOLDIER = 9;
	
	public byte RELIC_EXP = 0;
	public byte RELIC_GOLD = 1;
	public byte RELIC_ATK = 2;
	public byte RELIC_DEF = 3;
	public byte RELIC_HP = 4;
	public byte RELIC_RAGE = 5;
	public byte RELIC_CRT = 6;
	public byte RELIC_AVOID = 7;
	
	/**
	 * Relics cap at level 5; price and upgrade cost are fixed values here.
	 */
	public int RELIC_MAXLV = 5;
	public int RELIC_PRICE = 100;
	
	public int RELICUP_COST = 5;
	
	
	
	/**
	 * In-app ids are scattered: 16, 21, 27, 28, 31 and 32 here, with 29 and 30 defined further
	 * down.
	 */
	public int INAPP_BANK = 16;
	
	public int INAPP_MOUNT = 21;
	
	public int INAPP_AUTOPASS = 27;
	public int INAPP_GOLDPASS = 28;
	
	public int INAPP_RUNE = 31;

	public int INAPP_SKILLTAG = 32;
	
	/**
	 * Post reward kinds run 0 to 14 with no gaps.
	 */
	public byte POSTREWARD_GEM = 0;
	public byte POSTREWARD_BOX = 1;
	public byte POSTREWARD_EQUIP = 2;
	public byte POSTREWARD_RIDER = 3;
	public byte POSTREWARD_WING = 4;
	public byte POSTREWARD_AUTOPASS = 5;
	public byte POSTREWARD_GOLDPASS = 6;
	public byte POSTREWARD_HEROCLUB = 7;
	public byte POSTREWARD_INSTRUCTOR = 8;
	public byte POSTREWARD_PET = 9;
	public byte POSTREWARD_SPRITES = 10;
	public byte POSTREWARD_RUNES = 11;
	public byte POSTREWARD_ROBOT = 12;
	public byte POSTREWARD_NOADS = 13;
	public byte POSTREWARD_MILEAGE = 14;
	
	//////////////////////////////////////////////////////////game info
	public byte ID_AXE = 6;
	public byte ID_TRANSFORM = 7;
	
	public byte ID_BOOTS = 8;
	public byte ID_LIGHTNING = 11;
	
	public byte ID_DRON = 12;
	public byte ID_TIMEMACHINE = 13;
	public byte ID_MINEBOT = 14;
	public byte ID_DRON2 = 15;
	public byte ID_DRON3 = 16;
	
	
	/**
	 * The cap of 50 and the count of 28 are separate limits.
	 */
	public int MAX_ITEM2 = 50;
	
	public int TOT_ITEM2 = 28;

	
	/**
	 * 29 and 30 sit between INAPP_GOLDPASS 28 and INAPP_RUNE 31.
	 */
	public int INAPP_HEROCLUB = 29;
	public int INAPP_NOADS = 30;
	
	public int PET_RIDER_OFF = 13;
	
	/**
	 * Field positions 0 to 7 for item2 data.
	 */
	public byte ITEM2_IDX_COLOR = 0;
	public byte ITEM2_IDX_COMBIE = 1;
	public byte ITEM2_IDX_VAL = 2;
	public byte ITEM2_IDX_ADD = 3;
	public byte ITEM2_IDX_MAX = 4;
	public byte ITEM2_IDX_MIN = 5;
	public byte ITEM2_IDX_UPGRADE = 6;
	public byte ITEM2_IDX_STAGE = 7;
	
	/**
	 * PET is 0 and FAIRY 1, though FAIRY is declared first.
	 */
	public byte INVEN_FAIRY = 1;
	public byte INVEN_PET = 0;
	public byte INVEN_ITEM = 2;
	public byte INVEN_RELIC = 3;
	
	/**
	 * Box kinds 0 to 4; the BOXID_ values 15 to 17 below are a separate set.
	 */
	public byte BOX_EQUIP = 0;
	public byte BOX_PET = 1;
	public byte BOX_FAIRY = 2;
	public byte BOX_PACK = 3;
	public byte BOX_RELIC = 4;
	
	public byte BOXID_FREE = 15;
	public byte BOXID_FREE2 = 16;
	public byte BOXID_RANDOM = 17;
	
	/**
	 * Box states step 0 to 3 in declared order.
	 */
	public byte BOXSTATE_DROP = 0;
	public byte BOXSTATE_STAND = 1;
	public byte BOXSTATE_OPEN = 2;
	public byte BOXSTATE_RESULT = 3;
	
	

	/**
	 * ITEM_ codes reach ITEM_RUNE at 29, so 30 covers ids 0 to 29; ITEM_IDX_RECIPE equals
	 * ITEM_RECIPE at 22 and ITEM_IDX_COIN equals ITEM_RAIDKEY at 27.
	 */
	public int TOT_ITEM = 30;
	public byte ITEM_IDX_MATERIAL = 15;
	public byte ITEM_IDX_RECIPE = 22;
	public byte ITEM_IDX_COIN = 27;
	
	public byte ITEM_GOLD = 0;
	public byte ITEM_GEM = 1;
	public byte ITEM_UPSTONE = 2;
	public byte ITEM_RESPAWN = 3;
	public byte ITEM_KEY = 4;
	public byte ITEM_RELICPOTION = 5;
	/**
	 * Shares 5 with ITEM_RELICPOTION, so a switch on item codes cannot list both.
	 */
	public byte ITEM_ROBOT = 5;
	public byte ITEM_POTION0 = 6;
	public byte ITEM_POTION1 = 7;
	public byte ITEM_POTION2 = 8;
	public byte ITEM_POTION3 = 9;
	public byte ITEM_POTION4 = 10;
	public byte ITEM_WATER = 11;
	public byte ITEM_FIRE = 12;
	public byte ITEM_LIGHT = 13;
	public byte ITEM_MATERIAL = 14;
	public byte ITEM_CHIP = 21;
	public byte ITEM_RECIPE = 22;
	public byte ITEM_RAIDKEY = 27;
	public byte ITEM_SKILLPOINT = 28;
	public byte ITEM_RUNE = 29;
	
	public int TOT_MATERIAL = 6;
	
	public int OFF_MONID = 40;
	
	/**
	 * Monster states cover 0 to 14, but TRACE at 10 is declared after BACK at 12.
	 */
	public byte MSTATE_STAND = 0;
	public byte MSTATE_WALK = 1;
	public byte MSTATE_ATTACK = 2;
	public byte MSTATE_ATTACK2 = 3;
	public byte MSTATE_HIT = 4;
	public byte MSTATE_JUMP = 5;
	public byte MSTATE_STERN = 6;
	public byte MSTATE_DIE = 7;
	public byte MSTATE_TALK = 8;
	
	public byte MSTATE_DASH = 9;
	public byte MSTATE_JUMPATK = 11;
	public byte MSTATE_BACK = 12;
	
	public byte MSTATE_TRACE = 10;
	public byte MSTATE_SLASH = 13;
	public byte MSTATE_RUSH = 14;
	
	public int DRAGON_LOC = 150;
	public int FAIRY_LOC = 100;
	public int FAIRY_MAXLV = 10;
	public int BAT_LOC = 30;
	
	/**
	 * Twelve fairies, six riders and twelve pets.
	 */
	public int TOT_FAIRY = 12;
	public int TOT_RIDER = 6;
	public int TOT_PET = 12;
	
	/**
	 * Pack data positions 0 to 2.
	 */
	public byte PACKDATA_KIND = 0;
	public byte PACKDATA_TOT = 1;
	public byte PACKDATA_GEM = 2;
	
	public int TOT_NPCQUEST = 38;
	public byte PET_PET = 0;
	public byte PET_SOLDIER = 1;
	
	public int TOT_LUNCHGEM = 2000;
	
	/**
	 * Missile data positions run 0 to 14 in order.
	 */
	public byte MSLDATA_TYPE = 0;
	public byte MSLDATA_SPD = 1;
	public byte MSLDATA_TALE = 2;
	public byte MSLDATA_EFFFIRE = 3;
	public byte MSLDATA_EFFFLOOR = 4;
	public byte MSLDATA_TOTFIRE = 5;
	public byte MSLDATA_FIRESND = 6;
	public byte MSLDATA_BOOMSND = 7;
	public byte MSLDATA_THROUGH = 8;
	public byte MSLDATA_CRTY = 9;
	public byte MSLDATA_ANGLE = 10;
	public byte MSLDATA_SMOG = 11;
	public byte MSLDATA_ATKTYPE = 12;
	public byte MSLDATA_BLOCK = 13;
	public byte MSLDATA_HITEFF = 14;
	
	/**
	 * Sixteen missile kinds, 0 to 15.
	 */
	public byte MSL_WAVE = 0;
	public byte MSL_SHOCK = 1;
	public byte MSL_CANNON = 2;
	public byte MSL_AIRWAVE = 3;
	public byte MSL_SYTHE = 4;
	public byte MSL_METEOR = 5;
	public byte MSL_LAZER = 6;
	public byte MSL_ZIGZAG = 7;
	public byte MSL_MISSILE = 8;
	public byte MSL_AXE = 9;
	public byte MSL_MINE = 10;
	public byte MSL_SYTHE2 = 11;
	public byte MSL_METEOR2 = 12;
	public byte MSL_BOOMERANG = 13;
	public byte MSL_OBJECT = 14;
	public byte MSL_BLADE = 15;
	
	public byte MSLOWN_P = 0;
	public byte MSLOWN_E = 1;
	
	/**
	 * Attack types 0 to 5.
	 */
	public byte ATKTYPE_MELLE = 0;
	public byte ATKTYPE_MSL = 1;
	public byte ATKTYPE_MSL2 = 2;
	public byte ATKTYPE_JUMPMELLE = 3;
	public byte ATKTYPE_JUMPMSL = 4;
	public byte ATKTYPE_CANNON = 5;
	
	/**
	 * Block kinds 0 to 3.
	 */
	public byte BLOCK_STONE = 0;
	public byte BLOCK_ICE = 1;
	public byte BLOCK_STONE2 = 2;
	public byte BLOCK_FIRE = 3;
	
	/**
	 * Missile effects 0 to 4.
	 */
	public byte MSLEFF_STERN = 0;
	public byte MSLEFF_POISON = 1;
	public byte MSLEFF_CURSE = 2;
	public byte MSLEFF_FIRE = 3;
	public byte MSLEFF_DARK = 4;
	
	
	/**
	 * Monster types start at 0 then skip to 2; 1 has no name, and the rest run to 29.
	 */
	public byte MONTYPE_ENEMY = 0;
	public byte MONTYPE_GOLEM = 2;
	public byte MONTYPE_SKELL = 3;
	public byte MONTYPE_EAGLE = 4;
	public byte MONTYPE_BIG = 5;
	public byte MONTYPE_BAT = 6;
	public byte MONTYPE_GOBLIN = 7;
	public byte MONTYPE_FAIRY = 8;
	public byte MONTYPE_IMP = 9;
	public byte MONTYPE_DRAGON = 10;
	public byte MONTYPE_DEVIL = 11;
	public byte MONTYPE_WIZARD = 12;
	public byte MONTYPE_GHOST = 13;
	public byte MONTYPE_SNAKE = 14;
	public byte MONTYPE_SPIDER = 15;
	public byte MONTYPE_TROL = 16;
	public byte MONTYPE_NPC = 17;
	public byte MONTYPE_NPC2 = 18;
	public byte MONTYPE_NAMED = 19;
	public byte MONTYPE_LEG = 20;
	public byte MONTYPE_CAR = 21;
	public byte MONTYPE_DRON = 22;
	public byte MONTYPE_DRAGON2 = 23;
	public byte MONTYPE_BIKE = 24;
	public byte MONTYPE_STONE = 25;
	public byte MONTYPE_PET = 26;
	public byte MONTYPE_NPC3 = 27;
	public byte MONTYPE_DRON2 = 28;
	public byte MONTYPE_DRAGON3 = 29;
	
	/**
	 * Positions 0 to 10, then HP and ATK jump to 20 and 21; if used as array indexes, a row needs
	 * at least 22 entries.
	 */
	public byte MDATA_TYPE = 0;
	public byte MDATA_LV = 1;
	public byte MDATA_GRADE = 2;
	public byte MDATA_SPD = 3;
	public byte MDATA_ATKTYPE = 4;
	public byte MDATA_MSL = 5;
	public byte MDATA_TOTSTAND = 6;
	public byte MDATA_TOTWALK = 7;
	public byte MDATA_TOTATK = 8;
	public byte MDATA_TOTIMG = 9;
	public byte MDATA_ATKSND = 10;
	public byte MDATA_HP = 20;
	public byte MDATA_ATK = 21;
	
	/**
	 * TOT_MSLSMOG is int while TOT_PETMSL is byte.
	 */
	public int TOT_MSLSMOG = 3;
	public byte TOT_PETMSL = 5;
	
	/**
	 * Smog effects 0 to 4, then MOVE at 12 and HEAL at 15, declared in that reverse order.
	 */
	public byte EFFSMOG_RUN = 0;
	public byte EFFSMOG_DEF = 1;
	public byte EFFSMOG_RAGE = 2;
	public byte EFFSMOG_LVUP = 3;
	public byte EFFSMOG_TWINKLE = 4;
	public byte EFFSMOG_HEAL = 15;
	public byte EFFSMOG_MOVE = 12;
	
	public byte WEAPON_SWORD = 0;
	public byte WEAPON_CUTLASS = 1;
	public byte WEAPON_HAMMER = 2;
	
	

	
	/**
	 * Effect types 0 to 5.
	 */
	public byte EFFTYPE_SMOG = 0;
	public byte EFFTYPE_HEAL = 1;
	public byte EFFTYPE_TWINKLE = 2;
	public byte EFFTYPE_FLOWER = 3;
	public byte EFFTYPE_SNOW = 4;
	public byte EFFTYPE_LEAVE = 5;
	
	/**
	 * Fire effects 0 to 3.
	 */
	public byte EFFFIRE_FIRE = 0;
	public byte EFFFIRE_THUNDER = 1;
	public byte EFFFIRE_THUNDER2 = 2;
	public byte EFFFIRE_ELECTRIC = 3;
	
	/**
	 * AI types 0 to 6 with REST as -1, below all of them.
	 */
	public byte AITYPE_ROUND = 0;
	public byte AITYPE_GOBLIN = 1;
	public byte AITYPE_PVP = 2;
	public byte AITYPE_RADE = 3;
	public byte AITYPE_OFFLINE = 4;
	public byte AITYPE_RIDER = 5;
	public byte AITYPE_SUMMONER = 6;
	public byte AITYPE_REST = -1;
	
	/**
	 * Area 600×100 with a 300 edge.
	 */
	public int AREA_W = 600;
	public int AREA_H = 100;
	public int AREA_EDGE = 300;
	
	/**
	 * Offsets 100, 120 and 70 for three monster groups.
	 */
	public int BOSSMON_OFF = 100;
	public int BOSSMON2_OFF = 120;
	public int DUNGEONMON_OFF = 70;
	
	public int TOT_CHAPTER = 13;
	public int TOT_STRINFO = 50;
	
	/**
	 * Hero field modes 0 to 2.
	 */
	public byte HERO_FIELD_VILIAGE = 0;
	public byte HERO_FIELD_BATTLEON = 1;
	public byte HERO_FIELD_BATTLEOFF = 2;
	
	public int TOT_BEAMEFF = 60;
	public int TOT_FLOOREFF = 30;
	public int TOT_FIREEFF = 30;
	
	/**
	 * A byte count, so it cannot exceed 127.
	 */
	public byte TOT_CHIP = 30;
	
	/**
	 * Stun kinds 0 to 2.
	 */
	public byte STERNTYPE_STERN = 0;
	public byte STERNTYPE_FROZEN = 1;
	public byte STERNTYPE_ELECTRIC = 2;
	
	/**
	 * 60 × 30 = 1800, already long because MIN_TIME is long.
	 */
	public long FREE_AUTOTIME = MIN_TIME*30L;
	
	/**
	 * A plain int 5400, not derived from the time constants.
	 */
	public int FLOCK_TIME = 5400;
	
	/**
	 * ANIOFF_ROBOT is 10 below TOT_ANI, leaving indexes 190 to 199 between them.
	 */
	public int TOT_ANI = 200;
	public int ANIOFF_ROBOT = 190;
	public int TOT_MON = 35;
	public int TOT_BOSSMON = 13;
	public int TOT_NORMALMON = 47;
	
	/**
	 * Quest targets 0 to 6.
	 */
	public byte QTARGET_SHIELD = 0;
	public byte QTARGET_RING = 1;
	public byte QTARGET_RIDER = 2;
	public byte QTARGET_KILL = 3;
	public byte QTARGET_NPC = 4;
	public byte QTARGET_STAGE = 5;
	public byte QTARGET_BATTLE = 6;
	
	/**
	 * Quest kinds 0 to 3.
	 */
	public byte QST_GROWTH = 0;
	public byte QST_MAIN = 1;
	public byte QST_SUB = 2;
	public byte QST_SKILL = 3;
	
	/**
	 * Quest states rise 0 to 6 from NONE to END in declared order.
	 */
	public byte QSTATE_NONE = 0;
	public byte QSTATE_READY = 1;
	public byte QSTATE_START = 2;
	public byte QSTATE_ING = 3;
	public byte QSTATE_GETITEM = 4;
	public byte QSTATE_COMPLETE = 5;
	public byte QSTATE_END = 6;
	
	public int QUESTDATA_LEN = 13;
	public int TOT_QUEST = 16;
	
	/**
	 * NPC states 0 to 4.
	 */
	public byte NPCSTATE_NONE = 0;
	public byte NPCSTATE_READY = 1;
	public byte NPCSTATE_TALKING = 2;
	public byte NPCSTATE_ING = 3;
	public byte NPCSTATE_COMPLETE = 4;
	
	/**
	 * NPC ids run 0 to 15.
	 */
	public byte NPC_GOBLIN = 0;
	public byte NPC_GERAD = 1;
	public byte NPC_ILIAN = 2;
	public byte NPC_ACAIN = 3;
	public byte NPC_REVIAN = 4;
	public byte NPC_MAXIMUS = 5;
	public byte NPC_STORM = 6;
	public byte NPC_BATTLER = 7;
	public byte NPC_MASTER = 8;
	public byte NPC_OPHELIA = 9;
	public byte NPC_VAIN = 10;
	public byte NPC_SAINT = 11;
	public byte NPC_CHICK = 12;
	public byte NPC_AUCTIONEER = 13;
	public byte NPC_SALEM = 14;
	public byte NPC_GEMGOBLIN = 15;
	
	/**
	 * 69 is a different value from NPC_GEMGOBLIN at 15.
	 */
	public byte GEMGOBLIN_ID = 69;
	
	/**
	 * 302 is larger than a byte can hold, so this stays int.
	 */
	public int SUBQUEST_OFFMON = 302;
	
	public int TOT_HEROMSL = 10;

	public int TOT_SKILLQUEST = 15;

	public int TOT_POINTS = 8;

	/**
	 * With the four HOTPATCH_ names below, hot patch codes cover 0 to 4.
	 */
	public byte HOTPATCH_QUICK_LVUP = 2;

	/**
	 * Three fixed byte ids, 26, 14 and 45.
	 */
	public byte SPC_ICEGOLEM = 26;
	public byte SPC_INFERNAL = 14;
	public byte SPC_KNIGHS = 45;

	public byte HOTPATCH_SALEPACK = 0;
	public byte HOTPATCH_DIFFICULT = 1;
	public byte HOTPATCH_EVENT = 3;
	public byte HOTPATCH_TUTORIAL = 4;
	
	/**
	 * These and the two RESULT_ codes below fill 33 to 36, 38 and 39, declared out of order.
	 */
	public byte RESULT_CHEAP = 39;
	public byte RESULT_EXPENSIVE = 38;
	public byte RESULT_LOWEXP = 34;
	
	public byte RESULT_TOOMUCH = 36;
	public byte RESULT_NOTREADY = 35;
	
	public byte RESULT_LOWLEVEL = 33;

	/**
	 * ADDHP 9, ADDRAGE 10 and ATKPER 13 join STAT_ 0 to 8, 11 and 12 below to cover 0 to 13.
	 */
	public byte STAT_ADDHP = 9;

	public byte STAT_ADDRAGE = 10;

	public byte STAT_ATKPER = 13;


	public byte STAT_HP = 0;
	public byte STAT_ATK = 1;
	public byte STAT_DEF = 2;
	public byte STAT_AVOID = 3;
	public byte STAT_CRITICAL = 4;
	public byte STAT_CRITICALDMG = 5;
	public byte STAT_DEFMAGIC = 6;
	public byte STAT_BOSSATK = 7;
	public byte STAT_RAGEADD = 8;
	public byte STAT_MAXRAGE = 11;
	public byte STAT_SPEED = 12;

	/**
	 * Numbering differs from STAT_ after DEF; for example 3 is RAGE here but AVOID there, so
	 * values from one set cannot stand in for the other.
	 */
	public byte HEROSTAT_HP = 0;
	public byte HEROSTAT_ATK = 1;
	public byte HEROSTAT_DEF = 2;
	public byte HEROSTAT_RAGE = 3;
	public byte HEROSTAT_AVOID = 4;
	public byte HEROSTAT_CRITICAL = 5;

	public int TOT_MISSION = 10;

	/**
	 * Hero buff kinds 0 to 7.
	 */
	public byte HEROBUF_MOVE = 0;
	public byte HEROBUF_LVUP = 1;
	public byte HEROBUF_HEAL = 2;
	public byte HEROBUF_RAGE = 3;
	public byte HEROBUF_DEF = 4;
	public byte HEROBUF_DEF2 = 5;
	public byte HEROBUF_RAGE2 = 6;
	public byte HEROBUF_RAGE3 = 7;

	public int TOT_MENU = 25;

	/**
	 * Skill data positions 0 to 10.
	 */
	public byte SKILLDATA_POWER = 0;
	public byte SKILLDATA_STERN = 1;
	public byte SKILLDATA_CRITICAL = 2;
	public byte SKILLDATA_AVOID = 3;
	public byte SKILLDATA_ATKPLUS = 4;
	public byte SKILLDATA_DEFPLUS = 5;
	public byte SKILLDATA_RUNTIME = 6;
	public byte SKILLDATA_RAGE = 7;
	public byte SKILLDATA_COOLTIME = 8;
	public byte SKILLDATA_RANGE = 9;
	public byte SKILLDATA_UNLOCK = 10;

	/**
	 * Fifteen active skills match the HEROSKILL_ ids 0 to 14.
	 */
	public int SKILL_MAXLV = 10;
	public int TOT_ACTIVE_SKILL = 15;

	/**
	 * Skill ids 0 to 14, declared in numeric order.
	 */
	public byte HEROSKILL_SMASHING = 0;
	public byte HEROSKILL_STERN = 1;
	public byte HEROSKILL_ROTATE = 2;
	public byte HEROSKILL_JUMPATK = 3;
	public byte HEROSKILL_SHOCK = 4;
	public byte HEROSKILL_BATTLE = 5;
	public byte HEROSKILL_AXE = 6;
	public byte HEROSKILL_BLADE = 7;
	public byte HEROSKILL_WAVE = 8;
	public byte HEROSKILL_DEF2 = 9;
	public byte HEROSKILL_EARTHQUAKE = 10;
	public byte HEROSKILL_RAGE2 = 11;
	public byte HEROSKILL_HAMMER = 12;
	public byte HEROSKILL_METEOR = 13;
	public byte HEROSKILL_SUMMON = 14;


	public int TOT_BLINK = 150;
	public int TOT_RUNE = 29;

	public int TOT_GEM = 100;

	/**
	 * Hash keys cover 0 to 12 with no gaps but are declared out of numeric order.
	 */
	public byte HASH_CHAPTER = 1;
	public byte HASH_TUTORIAL = 3;
	public byte HASH_ENGINEER = 2;
	public byte HASH_BOSSTALK = 5;
	public byte HASH_TITLE = 4;
	public byte HASH_QUEST = 0;
	public byte HASH_RUNE = 7;
	public byte HASH_BUF = 6;
	public byte HASH_RELIC = 8;
	public byte HASH_BOSSTIP = 11;
	public byte HASH_QUESTHELP = 9;
	public byte HASH_SKILLQST = 10;
	public byte HASH_CHAPTERHELP = 12;

	/**
	 * Twelve buffs match BUF_ ids 0 to 11.
	 */
	public int TOT_BUF = 12;

	public byte BUF_GOLD = 0;
	public byte BUF_GEM = 1;
	public byte BUF_CRIT = 2;
	public byte BUF_BLOCK = 3;
	public byte BUF_EXP = 4;
	public byte BUF_SKILL = 5;
	public byte BUF_PET = 6;
	public byte BUF_FAIRY = 7;
	public byte BUF_MAXIMUS = 8;
	public byte BUF_WILDPET = 9;
	public byte BUF_RELIC = 10;
	public byte BUF_EQUIP = 11;

	/**
	 * Buff index positions 0 to 2.
	 */
	public byte BUFIDX_CRT = 0;
	public byte BUFIDX_DEF = 1;
	public byte BUFIDX_ATK = 2;

	/**
	 * Rune states 0 to 3.
	 */
	public byte RUNESTATE_LOCK = 0;
	public byte RUNESTATE_NONE = 1;
	public byte RUNESTATE_LIVE = 2;
	public byte RUNESTATE_MAX = 3;

	/**
	 * 3600 / 2 = 1800 time units; the division is exact.
	 */
	public long RUNECRT_TIME = HOUR_TIME/2;

	/**
	 * Craft states 0, 1, 3, 4; 2 has no name here.
	 */
	public byte RUNECRAFT_NONE = 0;
	public byte RUNECRAFT_ING = 1;
	public byte RUNECRAFT_DONE = 3;
	public byte RUNECRAFT_GET = 4;

	/**
	 * Rune data positions cover 0 to 8 but are declared out of order.
	 */
	public byte RUNEDATA_CHANCEADD = 1;

	public byte RUNEDATA_VALUEADD = 3;
	public byte RUNEDATA_TIME = 4;
	public byte RUNEDATA_TOT = 5;
	public byte RUNEDATA_PRV = 6;
	public byte RUNEDATA_NEXT = 7;
	public byte RUNEDATA_UNLOCK = 8;
	public byte RUNEDATA_CHANCE = 0;
	public byte RUNEDATA_VALUE = 2;
	/**
	 * Twenty-five dungeons.
	 */
	public int TOT_DUNGEON = 25;

	/**
	 * Counts of smog, gold, NPCs, hero buffs, snow, dungeon monsters and raid dungeons.
	 */
	public int TOT_SMOG = 20;

	public int TOT_GOLD = 50;

	public int TOT_NPC = 15;
	public int TOT_HERO_BUF = 10;
	public int TOT_SNOW = 50;
	public int TOT_DUNGEONMON = 25;
	public int TOT_RADEDUNGEON = 7;

	///////////////////////////////////////////////////////////////////////////////////State

	public byte HSTATE_GHOST = -1;
	/**
	 * GHOST, one line up, is -1, below STAND at 0.
	 */
	public byte HSTATE_STAND = 0;
	public byte HSTATE_WALK = 1;

	public byte HSTATE_ATTACK = 2;
	public byte HSTATE_DIE = 3;
	/**
	 * Each HSTATE_SKILLn equals n + 4, so HSTATE_SKILL6 is 10 and HSTATE_SKILL14 is 18; HEROSKILL
	 * id k plus 4 gives the matching value.
	 */
	public byte HSTATE_SKILL0 = 4;
	public byte HSTATE_SKILL1 = 5;
	public byte HSTATE_SKILL2 = 6;
	public byte HSTATE_SKILL3 = 7;
	public byte HSTATE_SKILL4 = 8;
	public byte HSTATE_SKILL5 = 9;
	public byte HSTATE_SKILL6 = 10;
	public byte HSTATE_SKILL7 = 11;
	public byte HSTATE_SKILL8 = 12;
	public byte HSTATE_SKILL9 = 13;
	public byte HSTATE_SKILL10 = 14;
	public byte HSTATE_SKILL11 = 15;
	public byte HSTATE_SKILL12 = 16;
	public byte HSTATE_SKILL13 = 17;
	public byte HSTATE_SKILL14 = 18;
	/**
	 * STERN takes 19, the value right after the last skill state.
	 */
	public byte HSTATE_STERN = 19;


	/**
	 * A fixed cost of 2500.
	 */
	public int SKILLINIT_COST = 2500;


	public int TOT_RANKING = 50;

	public int OFF_EXP = 15;

	/**
	 * 60 × 10 = 600 time units.
	 */
	public long SALE_TIME = MIN_TIME*10;
	public int TOT_ROBOT = 15;
	public int TOT_ROBOTMSL = 6;
	/**
	 * Robot data positions 0 to 9.
	 */
	public byte ROBOTDATA_TYPE = 0;
	public byte ROBOTDATA_LV1 = 1;
	public byte ROBOTDATA_LV2 = 2;
	public byte ROBOTDATA_PRICE = 3;
	public byte ROBOTDATA_ATK = 4;
	public byte ROBOTDATA_TIME = 5;
	public byte ROBOTDATA_COOLTIME = 6;
	public byte ROBOTDATA_TOTCRT = 7;
	public byte ROBOTDATA_MATERIAL = 8;
	public byte ROBOTDATA_EXP = 9;

	/**
	 * Robot types 0 to 2.
	 */
	public byte ROBOT_TYPE_BOMB = 0;
	public byte ROBOT_TYPE_ROBOT = 1;
	public byte ROBOT_TYPE_DEVICE = 2;

	/**
	 * Pet data positions cover 0 to 20 with no gaps but are declared out of order, for example SPD
	 * 3 after MSL 5 and PRICE 18 after MSL2 19.
	 */
	public byte PETDATA_TYPE = 0;
	public byte PETDATA_UNLOCKLV = 1;
	public byte PETDATA_ATK = 2;
	public byte PETDATA_ATKTYPE = 4;
	public byte PETDATA_MSL = 5;
	public byte PETDATA_SPD = 3;
	public byte PETDATA_TOTWALK = 7;
	public byte PETDATA_TOTATK = 8;
	public byte PETDATA_TOTIMG = 9;
	public byte PETDATA_RANGE = 10;
	public byte PETDATA_ATKADD = 11;
	public byte PETDATA_CRI = 12;
	public byte PETDATA_CRIADD = 13;
	public byte PETDATA_CRIDMG = 14;
	public byte PETDATA_CRIDMGADD = 15;
	public byte PETDATA_GROUP = 16;
	public byte PETDATA_TOTSTAND = 6;
	public byte PETDATA_SKILLTYPE = 17;
	public byte PETDATA_MSL2 = 19;
	public byte PETDATA_PRICE = 18;
	public byte PETDATA_SKILLCHANCE = 20;
	/**
	 * Ten fire entries.
	 */
	public int TOT_FIRE = 10;
	
}//class end.
