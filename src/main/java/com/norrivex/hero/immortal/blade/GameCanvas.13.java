/*
 * Routes every touch on the game screen to the action it triggers, and keeps the screen's shared
 * state in public fields that the rest of the game reads and writes. onTouchEvent converts the
 * coordinates once and then checks the layers in a fixed order: the sleep screen kept in exitFlag,
 * the loading screen, a modal message, rating or lock popup, timed overlays such as notices, raid
 * results and the piggy bank, the gift animation, and last the in-game HUD or whichever menu
 * menu.state names. Most layers return or mark the touch as used, so this order decides which
 * layer owns a touch. Gestures that span several events carry their state across calls in fields
 * such as touchCnt, startX and dropX: a press sets them, moves read them and a release clears
 * them. rectCheck and resetEnterable are helpers that read the monster pool and the current
 * stage's exit table.
 */
package com.norrivex.hero.immortal.blade;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;

public class GameCanvas extends MCanvas {
    public int autoDelay;
    /**
     * Last vertical step dragged in the equipment list. A release there counts as a tap on a
     * category or slot only while this value's magnitude is under 10 and touchCnt is under 10.
     * Every release in that list resets it to 0, so a fresh press starts from no velocity.
     */
    public float scrollVelocity;
    public Menu menu;
    /**
     * Set when the second button of popup 92 clears MMain.PARTNER_ID, the opposite choice to
     * partnerAccept.
     */
    public boolean partnerCancel;
    /**
     * True once a stat row has been held for more than five down or move events, together with
     * curLvupId naming the stat to raise. Every release in the stat menu clears it, and leaving
     * the menu clears it too.
     */
    public boolean holdLvup;
    /**
     * Equipment category from 0 to 5, last picked with the category tabs. It is passed to
     * equipSet.create so that the set preview matches the open tab. After an equip, while
     * tutoFlags[10] is still 0, it steps to the next category and stops at 5.
     */
    public byte equipCategory;
    /**
     * When true, leaving the stat menu on a battle stage may warn with popup 8 that the hero
     * already outclasses the stage. When false, that exit checks for rune crafting state 3
     * instead.
     */
    public boolean chkStatWarning;
    /**
     * Reset to 0 each time the auto-battle HUD button toggles autoBattle.
     */
    public int autoModeCnt;
    /**
     * Index picked in the current menu. Its meaning depends on menu.state: an equipment slot from
     * 0 to 17 in the equipment menu, an arena reward from 0 to 5 before popup 25, or a glove index
     * when gloves are equipped from the arena popup.
     */
    public byte selectedItem;
    /**
     * Stage the result screen returns to. A value of 0 sends the hero to stage 0, entering from
     * side 6; any other value calls moveStage(returnStage, 4) and may show popup 115 once.
     */
    public int returnStage;
    /**
     * Monster pool that rectCheck scans up to monCnt. Null entries and entries whose live flag is
     * false are skipped.
     */
    public Mon[] monsters;
    /**
     * Inventory slot that the item popup shows. Buttons and tutorial prompts set it before
     * menu.setPop, so that the popup, canLvup, canUpgrade and changeInven all read the same slot.
     */
    public byte equipSlot;
    /**
     * Frame counter. The loading screen accepts a skip only after frame 120, and the level-up
     * beams take frameCount % 10 * 35 as their start value: frame 127 gives 245, with an end value
     * of 485 when 240 is added.
     */
    public int frameCount;
    /**
     * Lets the stat menu's exit hint pinfo29 appear once below level 25. The first back press sets
     * it, and the next successful exit clears it again.
     */
    public boolean lvupHintShown;
    /**
     * Picks what closing the gift animation does: 6 sets rewardFlag, 7 opens menu state 3, 11
     * opens item slot 8 in state 4 sub 2, and 12 calls spawnPet. Any other value just closes the
     * animation.
     */
    public byte giftType;
    /**
     * Must be 0 before the tutorial hint button at rects[152] responds, both on press and on
     * release.
     */
    public int tutorialLock;
    /**
     * Last frame of the loading animation. A skip tap sets frameCount to endFrame - 17, which
     * leaves 17 frames to play.
     */
    public int endFrame;
    public Hero hero;
    /**
     * Set to 1 when the chat icon rects[93] is pressed. On release the chat opens only while the
     * value is from 1 to 4, and the release resets it to 0.
     */
    public int chatTouchCnt;
    /**
     * Chat language, an index into Data.languages. Picking a different entry stores it and starts
     * task 21 with "code=<index>".
     */
    public byte langCode;
    public boolean hasChipReward;
    /**
     * Phase of the loading screen. Skip taps are accepted only when it equals 1.
     */
    public int loadingState;
    public int partnerAccept;
    /**
     * Reward id read from Data.dailyRewards for the last tapped day. Ids above 40 show a
     * description box built from getBoxDec(id - 43). Opening a small box uses (id - 30) % 3 + 1 as
     * its open type.
     */
    public byte dailyRewardIdx;
    /**
     * Engineering entries by slot, 0 to 14. Selecting one assigns it to menu.eng and calls chkSet
     * before menu.setSelect, and popup button 90 does the same with entry 2.
     */
    public Engineering[] engineerings;
    public Item2[] items2;
    /**
     * Set by popup button 98 just before the move to the robot area's stage.
     */
    public boolean robotEvent;
    /**
     * True while the hero club has been bought but not yet claimed. While it is set, the back
     * button cannot hide the club view, and the club button grants GET_HEROCLUB instead of
     * starting a purchase.
     */
    public boolean clubPending;
    /**
     * Visibility per NPC. On stage 0, NPCs other than 0 answer taps only while their flag is set,
     * both in the quest-dialog check and in the normal NPC tap check.
     */
    public boolean[] npcVisible;
    public int eventStarted;
    /**
     * Shop animation counter. A touch in the shop or settings while it is from 31 to 91 jumps it
     * to 92, which skips the rest of that span.
     */
    public int shopAnimCnt;
    /**
     * When true, blocks many actions: lock popups at exits, potions, mounting, raid starts, the
     * auto-pass prompt, opening chat, the piggy-bank popup, tutorial hints, the sleep button and
     * the next-area hint in resetEnterable.
     */
    public boolean specialMode;
    public int savedStage;
    /**
     * Newbie pack overlay timer. While above 0 the overlay takes every press, and its button at
     * rects[37] responds only once the timer passes 10.
     */
    public int newbiePackTimer;
    /**
     * When true, hides the auto-battle toolbar in the HUD.
     */
    public boolean popupBusy;
    /**
     * Counts how many times popup 128 was raised by a press outside the piggy bank. It stops being
     * raised after three.
     */
    public int bankPopCnt;
    /**
     * Gift animation frame. While above 0 it takes the touch ahead of the HUD and menus, and
     * rectCheck reports no hits.
     */
    public int giftAnimCnt;
    /**
     * Set to 1 whenever a tap starts a basic attack through hero.initAttack.
     */
    public int attackPressed;
    /**
     * Set to 1 on a revive whose count has TOT_DIE % 5 equal to 2, but only while STAGE_NO is
     * below 32.
     */
    public int reviveTip;
    public float dragStartX;
    public int giftAnimEnd;
    /**
     * Camera centre in world units. It is subtracted from portalPos to place the exits on screen,
     * and it is added to a tap to hit the world-space area rects[89].
     */
    public float cameraX;
    public float dragStartY;
    public float cameraY;
    public boolean equipTutorial;
    public boolean autoBattle;
    public int robotArea;
    /**
     * Width of the view in world units. Half of it shifts taps into world coordinates for
     * rects[89].
     */
    public float viewWidth;
    /**
     * Set to 1 to start the equip glow on the hero after combining or changing equipment.
     */
    public int equipFxCnt;
    public boolean[] shopFlags;
    /**
     * Timer of the wanted overlay. A HUD release while it is above 30 closes the overlay with
     * setWanted(false), and any nonzero value hides the auto-battle toolbar.
     */
    public int wantedTimer;
    /**
     * Pending tutorial hint flags, indexed 0 to 14. The hint button acts on the first set flag in
     * a fixed order and clears it. Flag 12 is only handled on release, and flag 8 is also set by
     * stat and shop exits and by resetEnterable.
     */
    public boolean[] tutorialHints;
    /**
     * Set to 1 after changes that need the hero's displayed stats refreshed.
     */
    public int statRefresh;
    public boolean eventShown;
    /**
     * Number of entries in monsters that rectCheck scans.
     */
    public int monCnt;
    /**
     * Makes warning 30 in the shop appear once. Opening a box result also sets it, so the warning
     * is skipped after the first box.
     */
    public boolean shopWarnShown;
    /**
     * While true, HUD presses go to the chat controls before anything else, and moves scroll the
     * chat instead of steering the hero.
     */
    public boolean chatOpen;
    /**
     * Texts of the result screen. They are released with System.gc() when the screen is left.
     */
    public String[] resultTexts;
    /**
     * While true, the language grid inside the chat takes presses. Choosing an entry closes it.
     */
    public boolean langListOpen;
    public boolean pendingFlag;
    /**
     * Set to 1 when the chat opens.
     */
    public int chatAnim;
    /**
     * Current stage. 0 is the home map, and 100 or above has no exits or NPC taps. (stageIdx / 4 +
     * 1) * 4 gives the next multiple of four, so stage 9 gives 12 and stage 4 gives 8.
     */
    public int stageIdx;
    public EffectFloor[] floorEffects;
    public boolean readyFlag;
    /**
     * Chat offset, reset to 0 each time the chat opens.
     */
    public float chatOffset;
    public int counter;
    public boolean petPopFlag;
    /**
     * Chat scroll position. It falls when the finger moves up, rises when it moves down, and is
     * reset to 0 when the chat opens.
     */
    public float chatScroll;
    /**
     * Side the hero enters the next stage from, passed as moveStage's second argument. Exits set
     * it to the paired exit index, the world map and home button set 4, and the return popup
     * reuses it.
     */
    public int enterDir;
    /**
     * Stat id, from Data.statIds, that the hold-to-level gesture keeps raising while holdLvup is
     * set.
     */
    public int curLvupId;
    public EffectBeam[] allBeams;
    public boolean busyFlag;
    public int dungeonClear;
    /**
     * Dice countdown in the arena. A roll is allowed only while it is 0, and a roll sets it to
     * getRandomInt(50) + 30.
     */
    public int diceTimer;
    /**
     * Equipment set preview. Choosing a slot rebuilds it with create, and setLive shows or hides
     * it while the item popup is touched.
     */
    public EquipSet equipSet;
    /**
     * Set when popup 93 about machine chips is shown from the inventory or shop exits, so those
     * paths do not show it again.
     */
    public boolean chipPopShown;
    public float fadeAlpha;
    /**
     * Stage behind the exit that raised the lock popup. It is written together with lockDir
     * whenever MCanvas.onLockPop is turned on.
     */
    public int lockStage;
    /**
     * Mount cooldown. The rider button mounts only while it is 0 or less.
     */
    public int riderCooldown;
    /**
     * Fifteen NPC slots. An NPC in state 2 shows a quest dialog whose buttons are rects[145] and
     * the same area 160 units to its left. Other visible NPCs answer taps inside their bounds.
     */
    public Npc[] npcs;
    /**
     * Exit index, 0 to 3, that raised the lock popup, stored next to lockStage.
     */
    public int lockDir;
    public Smog[] smogs;
    /**
     * Makes popup 45 about potions appear once when the shop is left from tab 0.
     */
    public boolean potionPopShown;
    /**
     * True once a star has been picked in the rating popup. Until then its two buttons do nothing.
     */
    public boolean rateSelected;
    /**
     * Quest slots read by the quest menu. Slot 0 is rebuilt when popup button 37 is used above
     * level 23 while its status is 0. NPC quests use status 5 for a claimable reward and prereqId
     * for a missing earlier quest.
     */
    public Quest[] quests;
    public Bitmap bgImage;
    public int timer;
    /**
     * Number of stars picked, from 1 to 5. More than 3 opens the store page when the rating is
     * sent.
     */
    public int rateStars;
    public int step;
    public float scale;
    public byte[] flags;
    /**
     * State of the piggy-bank overlay. 0 or less leaves normal play, 1 or above 100 turns the next
     * press outside the bank into popup 128, and popup button 76 sets it to 2.
     */
    public int piggyTimer;
    /**
     * Counts taps on the second area of costume 8. Leaving the costume menu with exactly 10 calls
     * changeToMySunHead, and leaving resets the count.
     */
    public int costumeTouches;
    /**
     * Flower overlay timer. Past 10, a press on rects[41] clears it and plays the flower effect.
     */
    public int flowerTimer;
    public Item[] items;
    /**
     * Makes the best-equipment alert pinfo14 appear only once when the equipment menu is left.
     */
    public boolean bestEquipAlerted;
    /**
     * Item2 picks still owed. Each pick decrements it, and the item2 menu closes once it reaches 0
     * or less.
     */
    public int item2Picks;
    /**
     * Phase of the sleep screen: 0 awake, 1 shown and waiting for a press, 2 following a drag.
     * Popup button 44 and the auto-battle toolbar set it to 1.
     */
    public int exitFlag;
    /**
     * Reset to 0 when a tap outside the engineering or mount popup closes it.
     */
    public int riderPopState;
    /**
     * Rune entries. Data.runeLayout maps grid cells to indexes here, and the first 29 entries are
     * reset after a dungeon clear.
     */
    public Rune[] runes;
    public boolean lockFlag;
    /**
     * Play mode. 2 is the loading screen, 0 and 1 allow the HUD menu buttons, 5 with popupMode 2
     * shows the raid rewards, and 6 with dungeonClear set shows the dungeon result.
     */
    public byte gameState;
    /**
     * Opacity of the sleep screen, from 0 to 255. It drops by the distance dragged, and the game
     * wakes only when it reaches 0.
     */
    public int sleepAlpha;
    /**
     * Tutorial arrow timer. While above 0, the menu whose step matches tutoStep takes only the
     * arrow's target: step 0 costume, 1 stats, 2 equipment, 3 skills, 4 quests, 8 inventory.
     */
    public int tutoArrowTimer;
    public Rune[] runeSlots;
    /**
     * Shop tab last picked. Leaving the shop reads it to choose a reminder popup and then resets
     * it to 0.
     */
    public byte shopTab;
    /**
     * True while the result screen is up. It hides the auto-battle toolbar and routes presses to
     * the result buttons.
     */
    public boolean resultShown;
    /**
     * Unlock-mission banner timer. While above 0, presses go to the banner.
     */
    public int unlockMissionTimer;
    public Bitmap[] bitmaps;
    public boolean isWingShown;
    /**
     * True while the return popup is up. A press on rects[122] moves to savedStage, and every
     * other press is swallowed.
     */
    public boolean returnPopup;
    /**
     * Current tutorial step, matched against tutoArrowTimer in each menu. The quest menu sets it
     * to -1 after the step-4 talk.
     */
    public int tutoStep;
    public int potionTimer;
    /**
     * With gameState 5, the value 2 shows the raid reward screen.
     */
    public byte popupMode;
    public int delay;
    /**
     * Set to 3 when the shop opens the pass menu, so that the pass menu's back button returns to
     * the shop. It is then reset to -1.
     */
    public byte backToShop;
    /**
     * Kind of goblin reward box opened in state 29. After the result it chooses the next screen: 0
     * equipment, 1 menu state 15, 2 state 1, 5 state 21, anything else closes the menu.
     */
    public int goblinType;
    /**
     * Pending tutorial reward id, or -1 when there is none. A pending reward takes the hint button
     * ahead of every hint flag.
     */
    public int tutoReward;
    /**
     * Cleared at the start of every touch. resetEnterable sets it to 1 when an exit to a higher
     * stage becomes enterable.
     */
    public int newAreaFlag;
    /**
     * Number of pointers in the event, capped at 2 because only pointers 0 and 1 are read.
     */
    public int pointerCnt;
    /**
     * Angle of the movement stick. It is set on every steering move and reset to 0 when movement
     * stops.
     */
    public float moveAngle;
    public int clickCount;
    /**
     * Id passed to menu.setLaunchReward by the claim button in menu state 25.
     */
    public int launchRewardId;
    /**
     * Number of times the game was woken from sleep, capped at 5.
     */
    public int wakeCount;
    /**
     * When true, leaving the skill menu says talk 8 and clears the flag.
     */
    public boolean skillTalkPending;
    public int topY;
    /**
     * Exit index, 0 to 3, of the last exit resetEnterable found newly open toward a higher stage.
     */
    public int newMapDir;
    /**
     * Boss-clear overlay counter. While above 0 it takes presses, and past 90 a press closes the
     * overlay.
     */
    public int bossClearFlag;
    /**
     * Key passed to MCanvas.resetData by popup button 61 before the restart.
     */
    public String accountKey;
    public boolean touchMoved;
    public int effectDelay;
    /**
     * Column of the raid reward, used with raidIdx in Data.clearRewards and with chipRewards.
     */
    public int rewardIdx;
    /**
     * True while a message popup is shown. It gates the popup layer and hides the auto-battle
     * toolbar.
     */
    public boolean popupOn;
    /**
     * Counts move events in the current gesture. Most lists treat more than 5 as a drag and a
     * release with fewer than 10 as a tap, and releases reset it. Some presses also add one to it.
     */
    public int touchCnt;
    /**
     * Raid row started from the raid menu. It selects the reward row in Data.clearRewards.
     */
    public int raidIdx;
    /**
     * Id of the message popup on screen. It selects the action each popup button runs.
     */
    public int buttonId;
    public int[] table;
    public boolean firstVisit;
    /**
     * Latest point of the finger in the play area, read as the end of the movement stick.
     */
    public float touchDownX;
    public int baseX;
    public int rewardFlag;
    public float touchDownY;
    public int baseY;
    /**
     * NPC quest whose reward is being claimed. It is set before setNpcQuestRewards is called,
     * whether directly or through popup 70.
     */
    public int npcQuestIdx;
    /**
     * Anchor x for horizontal drags and for the movement stick. On the sleep screen it holds the
     * press x.
     */
    public float startX;
    public String message;
    /**
     * Makes the auto-battle toggle send task 11 only once.
     */
    public boolean autoTaskSent;
    /**
     * Set to 1 when tutorial hint 8 is raised from the stat or shop exit.
     */
    public int tutoStart;
    /**
     * Notice overlay timer. While above 0 the notice takes presses, and its close area rects[52]
     * sets it to 0.
     */
    public int noticeTimer;
    /**
     * Must be 0 before the tutorial hint button responds.
     */
    public int tutoCooldown;
    /**
     * Anchor y for vertical scrolls and for the movement stick, despite its name. Each scroll step
     * moves it to the current y so that the next step measures from there.
     */
    public float dropX;
    /**
     * Number of HUD menu buttons that are hit-tested: 5 for one row normally, 25 for five rows
     * while auto battle is on. Walking, leaving the world map and the sleep screen set it back to
     * 5.
     */
    public int menuBtnCnt = 5;
    /**
     * Flag 4 is set when manual steering turns auto play off below level 30.
     */
    public boolean[] hintFlags = {false, false, false, false, false};
    /**
     * Flag 5 lets the item2 pick talk appear only while it is unset.
     */
    public boolean[] talkShown = {false, false, false, false, false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
            false, false, false, false, false, false, false, false};
    /**
     * Indexes into items2 for the three item2 choices. -1 marks an empty choice that cannot be
     * picked.
     */
    public int[] item2Choices = {0, 0, 0};
    /**
     * Target stage for each of the four exits, filled by resetEnterable from Data.loadMap. 0 means
     * there is no exit, and 100 leads to stage 0.
     */
    public byte[] mapLinks = {0, 0, 0, 0};
    /**
     * Chip rewarded per raid reward column. -1 means that column gives no chip.
     */
    public int[] chipRewards = {0, 0, 0, 0, 0};
    /**
     * Whether each exit can be entered now, set by resetEnterable. Tapping an enterable exit moves
     * there, and tapping any other raises a popup.
     */
    public boolean[] mapEnterable = {false, false, false, false, false};
    /**
     * Per exit, a value above 0 lets an enterable exit move, or chooses popup 21 over the lock
     * popup for exits that are not enterable.
     */
    public int[] mapOpen = {0, 0, 0, 0};
    // x, y of the four map exits
    public int[] portalPos = {2600, 700, 150, 700, 1400, 300, 1400, 1400, 700, 300};
    /**
     * Flag 2 is cleared when the pass menu is left.
     */
    public boolean[] missionFlags = {false, false, false, false};
    /**
     * Cleared to all zeros when the equipment menu is left with the back button.
     */
    public int[] combineFlags = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Its length sets how many result-screen shortcut buttons are hit-tested: 8, in rows of four.
     */
    public boolean[] resultButtons = {false, false, false, false, false, false, false, false};
    /**
     * Helper for the message popup. popupStyle picks the button layout, resetPop closes the popup,
     * and it also supplies strings for talks.
     */
    public MString messageBox;

    /**
     * Handles one MotionEvent. Most paths return true; some popup buttons return false after
     * closing their popup. The layers are tried in a fixed order, and each one either returns or
     * leaves popupTouched telling the gift and menu layers whether they may still act.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before the first frame is drawn, or before menu exists, touches are consumed with no
        // effect. Without this guard the hit tests below would read menu while it is still null.
        if (notPainted) {
            return true;
        }
        if (menu == null) {
            return true;
        }
        // Row index scanned by the hold-to-level loop in the stat menu. It is declared here so
        // that the loop starts from 0 on every event.
        int row = 0;
        // These per-touch flags start cleared on every event, including newAreaFlag, which
        // resetEnterable may set again during this touch.
        clickCount = 0;
        newAreaFlag = 0;
        touchMoved = false;
        // Both axes are passed through getEvencenterXY before any hit test. The second pointer is
        // scaled differently further down.
        float xPos = getEvencenterXY(event.getX());
        float yPos = getEvencenterXY(event.getY());
        // The assignment inside the condition both stores the count and caps it at 2.
        if ((pointerCnt = event.getPointerCount()) > 2) {
            pointerCnt = 2;
        }
        // Masking with 0xff gives the MotionEvent action code: 0 press, 1 release, 2 move, 5
        // second pointer down, 6 second pointer up.
        int touchType = event.getAction() & 0xff;
        // sleep screen: a drag fades it out, releasing fully faded wakes the game
        if (exitFlag == 1) {
            // A press only records the anchor of the drag: startX takes x and dropX takes y.
            // exitFlag moves to 2, and menuBtnCnt goes back to the single-row HUD. Any other
            // action in phase 1 is swallowed.
            if (touchType == 0) {
                startX = xPos;
                dropX = yPos;
                exitFlag = 2;
                menuBtnCnt = 5;
            }
            return true;
        }
        if (exitFlag == 2) {
            if (touchType == 2) {
                // Opacity falls by the straight-line distance between the anchor and the finger. A
                // 100-unit drag gives 155, and anything past 255 clamps to 0.
                if ((sleepAlpha = 255 - (int) MMain.getDistance2Dot(startX, xPos, dropX, yPos)) < 0) {
                    sleepAlpha = 0;
                }
            } else if (touchType == 1) {
                // A release with the screen fully faded wakes the game. wakeCount rises to at most
                // 5, chkOfflineReward(true) may open menu state 24, and auto play resumes. A
                // partial drag returns to phase 1, so the next press starts a new drag from zero.
                if (sleepAlpha <= 0) {
                    sleepAlpha = 0;
                    exitFlag = 0;
                    if (wakeCount < 5) {
                        wakeCount++;
                    }
                    if (chkOfflineReward(true)) {
                        menu.setState((byte) 24);
                    }
                    MMain.ON_AUTO = true;
                } else {
                    exitFlag = 1;
                }
            }
            // Every sleep-screen event repaints and returns, so nothing underneath it sees the
            // touch.
            setRepaint(this);
            return true;
        }
        // Fallback potion index for popup button 9. It is overwritten only when a potion with
        // stock is found.
        byte defaultPotion = 3;
        if (gameState == 2) {
            // During loading the only action is a skip tap on rects[1] after frame 120. It jumps
            // frameCount to 17 frames before endFrame unless playback is already past that point,
            // so repeated taps do not rewind it.
            if (loadingState == 1 && 120 < frameCount && MMain.isTouch(RES.rects[1], xPos, yPos)) {
                if (frameCount < endFrame - 17) {
                    frameCount = endFrame - 17;
                    MCanvas.sndPlayer.playSound(3, false);
                }
            }
            return true;
        }
        // Set inside popupCheck. 0 lets the gift and menu layers run afterwards, and 1 means the
        // touch is used up.
        int popupTouched;
        popupCheck: {
            // Only presses reach the popup and overlay checks. Moves, releases and pointer events
            // skip straight to the else branch with popupTouched 0.
            if (touchType == 0) {
                MMain.isTouch(RES.rects[27], xPos, yPos);
                // A visible message popup takes the press first. popupStyle picks the layout:
                // style 2 has one button at rects[143], style 1 has a left button at rects[5] and
                // a right one 320 units further, and any other style has one button 160 units
                // right of rects[5].
                if (messageBox != null && popupOn) {
                    byte style = messageBox.popupStyle;
                    if (style == 2) {
                        if (MMain.isTouch(RES.rects[143], xPos, yPos)) {
                            // Buttons 65, 128 and 130 just close the popup in this style. Every
                            // other id opens the screen or action tied to it.
                            if (buttonId != 65 && buttonId != 128 && buttonId != 130) {
                                if (buttonId == 36) {
                                    menu.setState((byte) 7);
                                } else if (buttonId == 37) {
                                    menu.setState((byte) 5);
                                    menu.setSubState((byte) 1);
                                    // Above level 23, quest slot 0 is replaced by a fresh Quest
                                    // while its status is 0. Quest type 3 is then set and the game
                                    // saved, so the quest menu opens on the new quest.
                                    if (MMain.heroLv > 23) {
                                        if (quests[0].status == 0) {
                                            quests[0] = null;
                                            System.gc();
                                            quests[0] = new Quest(this, 0);
                                            setQuest((byte) 3);
                                            MCanvas.saveGameData();
                                        }
                                    }
                                } else if (buttonId == 38) {
                                    menu.setState((byte) 6);
                                } else if (buttonId == 67) {
                                    menu.setState((byte) 4);
                                    menu.setSubState((byte) 0);
                                    equipSlot = MMain.PET_NO;
                                    menu.setPop(true, equipSlot);
                                } else if (buttonId == 73) {
                                    menu.setState((byte) 4);
                                    menu.setSubState((byte) 4);
                                    // Opens the inventory's buff tab and points a finger hint 80
                                    // right and 180 below the screen centre.
                                    setFinger(MCanvas.midX + 80.0F, MCanvas.midY + 180.0F, (byte) 3);
                                } else if (buttonId == 85 || buttonId == 106) {
                                    menu.setState((byte) 15);
                                } else if (buttonId == 93) {
                                    menu.setState((byte) 21);
                                } else if (buttonId == 100) {
                                    menu.setState((byte) 11);
                                } else if (buttonId == 125) {
                                    menu.setState((byte) 2);
                                    menu.setSubState((byte) 0);
                                    // Opens the equipment menu on its first category with the
                                    // popup for the item at Data.upgradeLv[0].
                                    menu.setReadyPop(Data.upgradeLv[0]);
                                } else if (buttonId == 126) {
                                    menu.setState((byte) 1);
                                    // Points the skill menu at the first of skills 2 and 4 that is
                                    // still below level 3. When both are at 3 or higher, no popup
                                    // is opened.
                                    if (Data.skillLv[2] < 3) {
                                        menu.setReadyPop(2);
                                    } else if (Data.skillLv[4] < 3) {
                                        menu.setReadyPop(4);
                                    }
                                } else if (buttonId == 117) {
                                    // With stock in itemCnt[9], this opens item slot 8. Otherwise
                                    // a box type is picked from progress and upgrade level: 3
                                    // while progress[3] is 0, then 6 below upgrade 7, 9 below
                                    // upgrade 10, and no box at 10 or above.
                                    if (Data.itemCnt[9] > 0) {
                                        menu.setState((byte) 4);
                                        menu.setSubState((byte) 2);
                                        equipSlot = 8;
                                        menu.setPop(true, (byte) 8);
                                    } else {
                                        int boxType;
                                        if (Data.progress[3] == 0) {
                                            boxType = 3;
                                        } else if (Data.upgradeLv[1] < 7) {
                                            boxType = 6;
                                        } else if (Data.upgradeLv[1] < 10) {
                                            boxType = 9;
                                        } else {
                                            boxType = -1;
                                        }
                                        if (boxType != -1) {
                                            menu.setState((byte) 3);
                                            menu.setSubState((byte) 4);
                                            menu.createBox((byte) boxType, MCanvas.midX, MMain.scrH + 120);
                                        }
                                    }
                                }
                            } else {
                                newAreaFlag = 0;
                                messageBox.resetPop();
                            }
                        }
                        // A press that missed the button still closes every style-2 popup except
                        // 128 and 130, which stay up. The press then continues below with
                        // popupTouched 0.
                        if (buttonId != 128 && buttonId != 130) {
                            messageBox.resetPop();
                        }
                    } else if (style == 1) {
                        // Left button of the two-button layout. It runs the action for buttonId,
                        // then closes the popup and returns false.
                        if (MMain.isTouch(RES.rects[5], xPos, yPos)) {
                            if (buttonId == 2) {
                                menu.setState((byte) 2);
                            } else if (buttonId == 3) {
                                menu.setState((byte) 4);
                                menu.setSubState((byte) 0);
                            } else if (buttonId == 4) {
                                menu.setState((byte) 4);
                                menu.setSubState((byte) 1);
                            } else if (buttonId == 5) {
                                menu.setState((byte) 2);
                            } else if (buttonId == 6) {
                                menu.setState((byte) 4);
                                menu.setSubState((byte) 0);
                            } else if (buttonId == 7) {
                                menu.setState((byte) 4);
                                menu.setSubState((byte) 1);
                            } else if (buttonId == 9) {
                                menu.setState((byte) 4);
                                menu.setSubState((byte) 2);
                                byte potion;
                                // Potion choice: MMain.setPotionId while itemCnt[id + 5] still has
                                // stock, otherwise the highest index from 3 down to 0 with stock.
                                // With no stock at all, defaultPotion stays 3. The popup gets
                                // index + 4, so potion 2 opens popup 6.
                                if (MMain.setPotionId != -1) {
                                    int setPotionId = MMain.setPotionId;
                                    if (Data.itemCnt[setPotionId + 5] > 0) {
                                        potion = (byte) setPotionId;
                                    } else {
                                        potion = -1;
                                    }
                                } else {
                                    potion = -1;
                                }
                                if (potion == -1) {
                                    for (int slot = 3; slot >= 0; slot--) {
                                        if (Data.itemCnt[slot + 5] > 0) {
                                            potion = (byte) slot;
                                            break;
                                        }
                                    }
                                }
                                if (potion != -1) {
                                    defaultPotion = potion;
                                }
                                if (defaultPotion != -1) {
                                    equipSlot = defaultPotion;
                                    menu.setPop(true, (byte) (defaultPotion + 4));
                                }
                            } else if (buttonId == 10) {
                                if (stageIdx != 0) {
                                    moveStage(0, (byte) 4);
                                }
                            } else if (buttonId == 11) {
                                // If riders 3, 4 and 5 are all unowned, resetItem(4, 1, ...) must
                                // return 0 before the move to stage 100, and otherwise warning 12
                                // shows. Owning any of those riders moves there directly.
                                byte[] riders = Data.riders;
                                if (riders[5] <= 0 && riders[4] <= 0 && riders[3] <= 0) {
                                    if (MCanvas.resetItem((byte) 4, 1, false, true) == 0) {
                                        moveStage(100, (byte) 4);
                                    } else {
                                        messageBox.setWarning(R.string.warn12);
                                    }
                                } else {
                                    moveStage(100, (byte) 4);
                                }
                            } else if (buttonId == 14) {
                                MCanvas.ma.showAds(21);
                            } else if (buttonId == 20) {
                                menu.setState((byte) 7);
                            } else if (buttonId == 22) {
                                // Stops the canvas, finishes the activity and exits the process.
                                // Buttons 35 and 44 (right side) do the same.
                                stop();
                                ((Activity) MMain.c).finish();
                                System.exit(0);
                            } else if (buttonId == 65) {
                                menu.setState((byte) 0);
                            } else if (buttonId == 23) {
                                moveStage(0, (byte) 5);
                            } else if (buttonId == 24) {
                                // The skill reset costs 2500 through resetItem(1, ...), which
                                // returns 0 when paid. Points come back from TOT_SKILLPOINT,
                                // unlocked skills are set back to level 0, and every existing slot
                                // gets a fresh Skill. Indexes below 12 live in skillLv and 12 to
                                // 14 in skillLv2, so skill 13 uses skillLv2[1].
                                if (MMain.TOT_SKILLPOINT > 0) {
                                    if (MCanvas.resetItem((byte) 1, 2500, false, true) == 0) {
                                        MMain.CUR_SKILLPOINT = MMain.TOT_SKILLPOINT;
                                        if (hero != null) {
                                            for (int skillIdx = 0; skillIdx < 15; skillIdx++) {
                                                Skill[] skills = hero.skills;
                                                if (skills[skillIdx] != null) {
                                                    if (skills[skillIdx].unlocked) {
                                                        if (skillIdx < 12) {
                                                            Data.skillLv[skillIdx] = 0;
                                                        } else {
                                                            Data.skillLv2[skillIdx - 12] = 0;
                                                        }
                                                    }
                                                    hero.skills[skillIdx] = new Skill(this, hero, (byte) skillIdx);
                                                }
                                            }
                                        }
                                        // Rebuilds the hero buffs after the reset and saves. A
                                        // failed payment shows pinfo9 and changes nothing.
                                        createHeroBuf(hero, 1, 30, 1.0F);
                                        MCanvas.saveGameData();
                                    } else {
                                        messageBox.setPopInfo(R.string.pinfo9);
                                    }
                                }
                            } else if (buttonId == 25) {
                                // Buys the arena reward chosen in the arena menu while ARENA_SCORE
                                // covers Data.arenaCost. The score drops by the cost, one glove of
                                // that index is added, and both item and game data are saved.
                                byte reward = selectedItem;
                                if (MMain.ARENA_SCORE >= Data.arenaCost[reward]) {
                                    MMain.ARENA_SCORE -= Data.arenaCost[reward];
                                    Data.gloves[reward]++;
                                    MCanvas.saveItemData();
                                    MCanvas.saveGameData();
                                }
                            } else if (buttonId == 27) {
                                // The auction needs a USER_NAME, and without one popup 83 asks for
                                // it. With a name, the auction opens in mode 1 on sub-tab 4 when
                                // the menu was on sub 1, and on sub 0 otherwise.
                                if (MMain.USER_NAME == null) {
                                    messageBox.setPopup(83, R.string.pop83, (byte) 1);
                                } else {
                                    menu.setState((byte) 20);
                                    menu.auction.start((byte) 1);
                                    if (menu.subState == 1) {
                                        menu.setSubState((byte) 4);
                                    } else {
                                        menu.setSubState((byte) 0);
                                    }
                                }
                            } else if (buttonId == 31) {
                                menu.setState((byte) 12);
                            } else if (buttonId == 39) {
                                MCanvas.ma.mBillingManager.purchase("autopass");
                            } else if (buttonId == 40) {
                                moveStage(0, (byte) 4);
                            } else if (buttonId == 43) {
                                MCanvas.ma.showAds(25);
                            } else if (buttonId == 44) {
                                exitFlag = 1;
                                MCanvas.sndPlayer.stop();
                                autoBattle = false;
                            } else if (buttonId == 45) {
                                menu.setState((byte) 6);
                            } else if (buttonId == 46) {
                                menu.setState((byte) 5);
                                menu.setSubState((byte) 2);
                            } else if (buttonId == 47) {
                                if (MCanvas.gold >= 1000) {
                                    menu.setState((byte) 3);
                                } else {
                                    menu.setState((byte) 0);
                                }
                            } else if (buttonId == 68 || buttonId == 86) {
                                menu.setState((byte) 3);
                                if (buttonId == 68) {
                                    menu.setSubState((byte) 3);
                                }
                            } else if (buttonId == 52) {
                                // Combines all equipment and plays the equip glow and beam on the
                                // hero. The menu closes, then the map help check runs.
                                equipAllCombine(true);
                                MCanvas.blinkEffCnt2 = 1;
                                equipFxCnt = 1;
                                statRefresh = 1;
                                hero.setState((byte) 9);
                                createBeamEff(hero.posX, hero.posY - 50.0F, 0, 1200, 360, 1.0F, 12);
                                menu.setState((byte) -1);
                                chkMapHelp();
                            } else if (buttonId == 54) {
                                MCanvas.ma.mBillingManager.purchase("goldpass");
                            } else if (buttonId == 56) {
                                menu.setState((byte) 14);
                                // Opens menu state 14 with the popup for the entry already
                                // selected in menu.selIdx.
                                menu.setPop(true, (byte) menu.selIdx);
                            } else if (buttonId == 58) {
                                MyGame.startTask((byte) 16, null, null, null);
                            } else if (buttonId == 60) {
                                MCanvas.ma.setTextInputPop(MCanvas.strGameHelp[5], (byte) 3);
                            } else if (buttonId == 66) {
                                if (menu.state != 18) {
                                    menu.setState((byte) 18);
                                    menu.setClubShow(true);
                                }
                            } else if (buttonId == 69) {
                                // The rune reset costs 3000 through resetItem, where 0 means paid.
                                // Failure shows pinfo9.
                                if (MCanvas.resetItem((byte) 1, 3000, false, true) == 0) {
                                    resetRune();
                                    MCanvas.blinkEffCnt = 1;
                                    MCanvas.saveGameData();
                                } else {
                                    messageBox.setPopInfo(R.string.pinfo9);
                                }
                            } else if (buttonId == 70) {
                                MCanvas.ma.showAds(6);
                            } else if (buttonId == 71) {
                                // Opens menu state 6 scrolled to scrX -1500 and scrolling on, with
                                // a finger hint 260 right and 260 below the centre.
                                menu.setState((byte) 6);
                                menu.scrX = -1500.0F;
                                menu.setScr((byte) 1, 100.0F);
                                setFinger(MCanvas.midX + 260.0F, MCanvas.midY + 260.0F, (byte) 3);
                            } else if (buttonId == 75) {
                                menu.setState((byte) 14);
                            } else if (buttonId == 77) {
                                menu.auction.startResetItem(0);
                            } else if (buttonId == 78) {
                                menu.auction.startResetItem(1);
                            } else if (buttonId == 83) {
                                menu.setState((byte) 22);
                                menu.setSubState((byte) 1);
                            } else if (buttonId == 84) {
                                menu.setState((byte) 4);
                                menu.setSubState((byte) 4);
                                equipSlot = 4;
                                menu.setPop(true, (byte) 4);
                            } else if (buttonId == 87) {
                                if (MMain.USER_NAME == null) {
                                    messageBox.setPopup(83, R.string.pop83, (byte) 1);
                                } else {
                                    menu.setState((byte) 20);
                                    menu.auction.start((byte) 0);
                                    menu.setSubState((byte) 2);
                                }
                            } else if (buttonId == 88) {
                                menu.setState((byte) 5);
                            } else if (buttonId == 89) {
                                menu.setState((byte) 21);
                            } else if (buttonId == 90) {
                                menu.setState((byte) 14);
                                menu.setSubState((byte) 0);
                                (menu.eng = engineerings[2]).chkSet();
                                menu.setSelect(2);
                            } else if (buttonId == 91) {
                                // Opens the shop's tab 4 with the mileage panel and loads its
                                // texts from the strMileage array.
                                menu.setState((byte) 3);
                                menu.setSubState((byte) 4);
                                menu.mileageOn = true;
                                menu.mileageTexts = messageBox.getStringArray(R.array.strMileage);
                            } else if (buttonId == 92) {
                                partnerAccept = 1;
                            } else if (buttonId == 98) {
                                // Sets ROBOT_NO2 to 12, idles the hero and moves to the robot
                                // area's stage robotArea * 4 + 4, so area 2 leads to stage 12.
                                MMain.ROBOT_NO2 = 12;
                                hero.setState((byte) 0);
                                robotEvent = true;
                                moveStage(robotArea * 4 + 4, (byte) 4);
                            } else if (buttonId == 34 || buttonId == 99) {
                                menu.setState((byte) 20);
                                menu.auction.start((byte) 0);
                            } else if (buttonId == 104) {
                                MMain.SHORTSKILL_NO = 1;
                                MCanvas.saveGameData();
                            } else if (buttonId == 115) {
                                // Same kind of chooser as button 117, with more tiers: 3 while
                                // progress[3] is 0, then 7, 10 and 12 below upgrades 7, 10 and 13,
                                // and 13 from there on. setUpgradeHero(boxType - 3, true) arms
                                // upgradeReady, so type 10 passes 7.
                                menu.setState((byte) 3);
                                menu.setSubState((byte) 4);
                                int boxType;
                                if (Data.progress[3] == 0) {
                                    boxType = 3;
                                } else if (Data.upgradeLv[1] < 7) {
                                    boxType = 7;
                                } else if (Data.upgradeLv[1] < 10) {
                                    boxType = 10;
                                } else if (Data.upgradeLv[1] < 13) {
                                    boxType = 12;
                                } else {
                                    boxType = 13;
                                }
                                if (boxType != -1) {
                                    menu.createBox((byte) boxType, MCanvas.midX, MMain.scrH + 120);
                                    if (setUpgradeHero(boxType - 3, true)) {
                                        menu.upgradeReady = true;
                                    }
                                }
                            } else if (buttonId == 120) {
                                MCanvas.ma.showAds(22);
                            } else if (buttonId == 121) {
                                // Three-tier box: type 3 while progress[3] is 0, type 6 below
                                // upgrade 7, and type 9 otherwise.
                                int boxType;
                                if (Data.progress[3] == 0) {
                                    boxType = 3;
                                } else if (Data.upgradeLv[1] < 7) {
                                    boxType = 6;
                                } else {
                                    boxType = 9;
                                }
                                if (boxType != -1) {
                                    menu.setState((byte) 3);
                                    menu.setSubState((byte) 4);
                                    menu.createBox((byte) boxType, MCanvas.midX, MMain.scrH + 120);
                                }
                            } else if (buttonId == 122) {
                                // Sets ROOM_NO to 1 and recreates the activity. Button 123 does
                                // the same with ROOM_NO 0.
                                MMain.ROOM_NO = 1;
                                MCanvas.ma.recreate();
                            } else if (buttonId == 123) {
                                MMain.ROOM_NO = 0;
                                MCanvas.ma.recreate();
                            } else if (buttonId == 124) {
                                MCanvas.ma.mBillingManager.purchase("runes");
                            } else if (buttonId == 127) {
                                // Opens the equipment menu on the best set. bestSet / 18 gives its
                                // category, so set 40 falls in category 2, and the set preview is
                                // shown.
                                menu.setState((byte) 2);
                                byte set = (byte) equipSet.bestSet;
                                menu.setPop(true, set);
                                equipSet.create(set, (byte) (set / 18));
                                equipSet.setLive(true);
                            }
                            // Every left-button action ends by closing the popup and returning
                            // false.
                            messageBox.resetPop();
                            return false;
                        }
                        // Right button, 320 units right of rects[5] in the two-button layout. A
                        // press on neither button falls through to popupTouched 1 below.
                        if (MMain.isTouch(RES.rects[5], xPos - 320.0F, yPos)) {
                            if (buttonId == 44) {
                                stop();
                                ((Activity) MMain.c).finish();
                                System.exit(0);
                            } else if (buttonId == 70) {
                                // For popup 70, the right button claims the NPC quest reward held
                                // in npcQuestIdx.
                                setNpcQuestRewards(false);
                            } else if (buttonId == 92) {
                                MMain.PARTNER_ID = -1;
                                partnerCancel = true;
                            } else if (buttonId == 120) {
                                menu.setRuneCraft((byte) 1);
                            }
                            messageBox.resetPop();
                            return false;
                        }
                    } else if (MMain.isTouch(RES.rects[5], xPos - 160.0F, yPos)) {
                        if (buttonId == 17) {
                            hero.setState((byte) 0);
                            // Idles the hero and moves to stage 4, entering from side 4.
                            moveStage(4, (byte) 4);
                        } else if (buttonId == 8) {
                            setFinger(MCanvas.midX + 560.0F, MCanvas.midY, (byte) 0);
                        } else if (buttonId == 28) {
                            MCanvas.setNoticeMark(MCanvas.midX - 40.0F, MCanvas.midY + 310.0F);
                        } else if (buttonId == 50) {
                            MCanvas.setNoticeMark(MCanvas.midX - 480.0F, MCanvas.midY - 180.0F);
                        } else if (buttonId == 42) {
                            menu.setState((byte) 28);
                            menu.setSubState((byte) 0);
                        } else if (buttonId == 1) {
                            menu.setState((byte) 2);
                            selectedItem = 1;
                            menu.setPop(true, (byte) 1);
                        } else if (buttonId == 2) {
                            menu.setState((byte) 2);
                        } else if (buttonId == 3) {
                            menu.setState((byte) 4);
                            menu.setSubState((byte) 0);
                        } else if (buttonId == 4) {
                            menu.setState((byte) 4);
                            menu.setSubState((byte) 1);
                        } else if (buttonId == 15) {
                            moveStage(0, (byte) 4);
                            // Buttons 15 and 16 return to stage 0, from sides 4 and 6
                            // respectively, and add 1000 through hero.addHP2.
                            hero.addHP2(1000);
                        } else if (buttonId == 16) {
                            moveStage(0, (byte) 6);
                            hero.addHP2(1000);
                        } else if (buttonId == 18) {
                            menu.setState((byte) 4);
                            menu.setSubState((byte) 3);
                        } else if (buttonId == 19) {
                            menu.setState((byte) 3);
                        } else if (buttonId == 21) {
                            // Opens equipment when menu.redDots[0] is set. Otherwise it opens the
                            // shop when prices[0] is 1000 or more, and menu state 0 when it is
                            // less.
                            if (menu.redDots[0]) {
                                menu.setState((byte) 2);
                            } else if (Data.prices[0] >= 1000) {
                                menu.setState((byte) 3);
                            } else {
                                menu.setState((byte) 0);
                            }
                        } else if (buttonId == 20) {
                            menu.setState((byte) 7);
                        } else {
                            if (buttonId == 13) {
                                // revive after death, with a tip that rotates with the death count
                                if (++MMain.TOT_DIE > 5) {
                                    MMain.TOT_DIE = 0;
                                }
                                MCanvas.saveGameData();
                                byte deaths = MMain.TOT_DIE;
                                if (deaths % 5 == 2) {
                                    if (MMain.STAGE_NO < 32) {
                                        reviveTip = 1;
                                    }
                                } else if (deaths % 5 == 3) {
                                    setNewbiePack(true);
                                } else {
                                    // randomIdx 0 and 1 pick two fixed talks. 2 to 4 pick talk 2
                                    // when gold is at least 1000 and talk 1 when it is lower.
                                    // Stages 12 and 16 use their own pair: talk 20 for 0 to 2 and
                                    // talk 18 otherwise.
                                    int randomIdx = MMain.getRandomInt(5);
                                    if (stageIdx != 12 && stageIdx != 16) {
                                        if (randomIdx == 0) {
                                            setHeroTalk2(18, messageBox.getString(R.string.heroTalk18));
                                        } else if (randomIdx == 1) {
                                            setHeroTalk2(27, messageBox.getString(R.string.heroTalk27));
                                        } else if (MCanvas.gold >= 1000) {
                                            setHeroTalk2(2, messageBox.getString(R.string.heroTalk2));
                                        } else {
                                            setHeroTalk2(1, messageBox.getString(R.string.heroTalk1));
                                        }
                                    } else if (randomIdx < 3) {
                                        setHeroTalk2(20, messageBox.getString(R.string.heroTalk20));
                                    } else {
                                        setHeroTalk2(18, messageBox.getString(R.string.heroTalk18));
                                    }
                                }
                                // The hero revives, the popup closes and the free-gem check runs
                                // before returning false.
                                reviveHero();
                                messageBox.resetPop();
                                chkFreeGem();
                                return false;
                            }
                            if (buttonId == 48) {
                                // Revives, then opens the shop on sub-tab 3.
                                reviveHero();
                                menu.setState((byte) 3);
                                menu.setSubState((byte) 3);
                            } else if (buttonId == 97) {
                                // Paid revive. If resetItem(3, 1) returns 0 the hero revives and
                                // the method returns. Otherwise pinfo10 shows and the popup stays
                                // open, because the closing step below skips button 97.
                                if (MCanvas.resetItem((byte) 3, 1, false, true) == 0) {
                                    reviveHero();
                                    messageBox.resetPop();
                                    return false;
                                }
                                messageBox.setPopInfo(R.string.pinfo10);
                            } else if (buttonId == 35) {
                                stop();
                                ((Activity) MMain.c).finish();
                                System.exit(0);
                            } else if (buttonId == 53) {
                                dungeonClear = 1;
                            } else if (buttonId == 55) {
                                moveStage(0, (byte) 5);
                            } else if (buttonId == 57) {
                                menu.setState((byte) 14);
                            } else if (buttonId == 61) {
                                // Resets the saved data with accountKey and restarts the app only
                                // when resetData reports success.
                                if (MCanvas.resetData(accountKey)) {
                                    MCanvas.ma.restart();
                                }
                            } else if (buttonId == 65) {
                                menu.setState((byte) 0);
                            } else if (buttonId == 75) {
                                menu.setState((byte) 14);
                            } else if (buttonId == 76) {
                                // Sets piggyTimer to 2, then raises PIGGY_STEP by one when
                                // TOT_BANK reaches bankSteps[step * 2] and the step is below 4, so
                                // the step stops at 4. At step 1 the threshold is bankSteps[2].
                                piggyTimer = 2;
                                int bank = MMain.TOT_BANK;
                                byte piggyStep = MMain.PIGGY_STEP;
                                if (bank >= Data.bankSteps[piggyStep * 2] && piggyStep < 4) {
                                    MMain.PIGGY_STEP = (byte) (piggyStep + 1);
                                    MCanvas.saveGameData();
                                }
                            } else if (buttonId == 81 || buttonId == 82) {
                                if (MMain.USER_NAME == null) {
                                    messageBox.setPopup(83, R.string.pop83, (byte) 1);
                                } else {
                                    menu.setState((byte) 20);
                                    menu.auction.start((byte) 1);
                                }
                            } else if (buttonId == 106) {
                                menu.setState((byte) 15);
                            } else if (buttonId == 96) {
                                menu.setState((byte) 30);
                            } else if (buttonId == 102) {
                                menu.setState((byte) 12);
                            } else if (buttonId == 95 || buttonId == 101) {
                                // Buttons 95 and 101 only play sound 22 before the popup closes.
                                MCanvas.sndPlayer.playSound(22, false);
                            } else if (buttonId == 105) {
                                menu.setState((byte) 1);
                                menu.setPop(true, (byte) 1);
                            } else if (buttonId == 107) {
                                // Moves to stage 1 entering from side 1.
                                moveStage(1, (byte) 1);
                            } else if (buttonId == 108) {
                                // Buttons 108 to 112 each grant one rune stone of index 3 or 1,
                                // save, and open the rune menu on a fixed rune.
                                Data.runeStones[3]++;
                                MCanvas.saveGameData();
                                menu.setState((byte) 15);
                                menu.setRune((byte) 13);
                            } else if (buttonId == 109) {
                                Data.runeStones[1]++;
                                MCanvas.saveGameData();
                                menu.setState((byte) 15);
                                menu.setRune((byte) 0);
                            } else if (buttonId == 110) {
                                Data.runeStones[1]++;
                                MCanvas.saveGameData();
                                menu.setState((byte) 15);
                                menu.setRune((byte) 3);
                            } else if (buttonId == 111) {
                                Data.runeStones[3]++;
                                MCanvas.saveGameData();
                                menu.setState((byte) 15);
                                menu.setRune((byte) 12);
                            } else if (buttonId == 112) {
                                Data.runeStones[3]++;
                                MCanvas.saveGameData();
                                menu.setState((byte) 15);
                                menu.setRune((byte) 15);
                            } else if (buttonId == 113) {
                                // Engineering slot 8 is reset and made live, with a blink and
                                // sound. The array and entry are checked first.
                                if (engineerings != null && engineerings[8] != null) {
                                    engineerings[8].resetState();
                                    engineerings[8].setLive(true);
                                    MCanvas.blinkEffCnt2 = 1;
                                    MCanvas.sndPlayer.playSound(22, false);
                                }
                            } else if (buttonId == 114) {
                                menu.setState((byte) 4);
                                menu.setSubState((byte) 4);
                                equipSlot = 5;
                                menu.setPop(true, (byte) 5);
                            } else if (buttonId == 118) {
                                menu.setState((byte) 22);
                                menu.setSubState((byte) 2);
                            } else if (buttonId == 119) {
                                menu.setState((byte) 4);
                                menu.setSubState((byte) 4);
                                equipSlot = 3;
                                menu.setPop(true, (byte) 3);
                            } else if (buttonId == 130) {
                                // Moves to the next stage divisible by four, (stageIdx / 4 + 1) *
                                // 4, so stage 9 leads to 12.
                                moveStage((stageIdx / 4 + 1) * 4, (byte) 4);
                            }
                        }
                        // Buttons 13 and 97 have already returned unless the paid revive failed.
                        // Every other single-button action closes the popup and returns false.
                        if (buttonId != 13 && buttonId != 97) {
                            messageBox.resetPop();
                            return false;
                        }
                    }
                    // Reached only when no popup button was hit. Style 2 lets the press go on to
                    // the layers below, while the other styles swallow it.
                    if (style == 2) {
                        popupTouched = 0;
                    } else {
                        popupTouched = 1;
                    }
                } else if (!MCanvas.onLockPop) {
                    if (MCanvas.onRatePop) {
                        // Once stars are picked, the left button ends review prompting. The right
                        // button does the same and, for 4 or 5 stars, opens the store page through
                        // a VIEW intent before showing popup 64.
                        if (rateSelected) {
                            if (MMain.isTouch(RES.rects[5], xPos, yPos)) {
                                MMain.endReview = true;
                                MCanvas.saveOptData();
                                MCanvas.onRatePop = false;
                            } else if (MMain.isTouch(RES.rects[5], xPos - 320.0F, yPos)) {
                                MMain.endReview = true;
                                MCanvas.saveOptData();
                                MCanvas.onRatePop = false;
                                if (rateStars > 3) {
                                    Intent intent = new Intent("android.intent.action.VIEW");
                                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.norrivex.hero.immortal.blade"));
                                    ((Activity) MMain.c).startActivity(intent);
                                }
                                messageBox.setPopup(64, R.string.pop64, (byte) 0);
                            }
                        }
                        // Five stars 100 units apart. Tapping star n sets rateStars to n + 1, so
                        // the third star gives 3. Re-tapping a star at or below the current rating
                        // plays sound 3, and a higher star plays sound 13.
                        for (int star = 0; star < 5; star++) {
                            if (MMain.isTouch(RES.rects[97], xPos - star * 100, yPos)) {
                                if (star <= rateStars - 1) {
                                    MCanvas.sndPlayer.playSound(3, false);
                                } else {
                                    MCanvas.sndPlayer.playSound(13, false);
                                }
                                rateStars = star + 1;
                                rateSelected = true;
                                break;
                            }
                        }
                    }
                    // Without a message or lock popup, popupTouched starts at 0. The overlay
                    // checks below can still change it to 1.
                    popupTouched = 0;
                } else {
                    // An open lock popup closes on any press, and that press is used up.
                    MCanvas.onLockPop = false;
                    popupTouched = 1;
                }
                // Timed overlays, checked in order. Breaking out of popupCheck keeps the
                // popupTouched value set above, while finishing or breaking overlayCheck marks the
                // touch as used.
                overlayCheck: {
                    // The unlock-mission banner runs setUnlockMission and returns false on a hit.
                    // A press elsewhere is swallowed.
                    if (unlockMissionTimer > 0) {
                        if (MMain.isTouch(RES.rects[41], xPos, yPos)) {
                            setUnlockMission();
                            return false;
                        }
                    } else {
                        // A notice takes the press and passes it on with popupTouched unchanged.
                        // Its close area clears noticeTimer.
                        if (noticeTimer > 0) {
                            if (MMain.isTouch(RES.rects[52], xPos, yPos)) {
                                noticeTimer = 0;
                            }
                            break popupCheck;
                        }
                        // Past 10 frames, a press on the flower at rects[41] clears the timer,
                        // blinks, creates the flower effect and returns false. At 10 or less, the
                        // check moves on to the boss-clear overlay.
                        if (flowerTimer > 10) {
                            if (MMain.isTouch(RES.rects[41], xPos, yPos)) {
                                flowerTimer = 0;
                                MCanvas.blinkEffCnt2 = 1;
                                createFlower();
                                MCanvas.sndPlayer.playSound(50, false);
                                return false;
                            }
                        } else {
                            // The boss-clear overlay holds presses. Past 90 frames a press clears
                            // it, lifts the dark screen over 30 frames and checks for a newly
                            // opened area.
                            if (bossClearFlag > 0) {
                                if (bossClearFlag > 90) {
                                    bossClearFlag = 0;
                                    setDark(false, 30);
                                    chkNewArea();
                                }
                                break popupCheck;
                            }
                            // Raid reward claim. clearRewards[raidIdx][rewardIdx] is granted
                            // through resetItem(1, ...) with reward / 100 gems shown, so 2500
                            // shows 25. A chip comes from chipRewards unless it is -1. The game
                            // then returns to stage 0.
                            if (gameState == 5 && popupMode == 2) {
                                if (MMain.isTouch(RES.rects[25], xPos, yPos)) {
                                    int reward = Data.clearRewards[raidIdx][rewardIdx];
                                    MCanvas.createGem(reward / 100, MCanvas.midX, MCanvas.midY, 0.5F);
                                    MCanvas.resetItem((byte) 1, reward, true, true);
                                    if (hasChipReward) {
                                        int chip = chipRewards[rewardIdx];
                                        if (chip != -1) {
                                            MCanvas.setNewEquip(true, chip);
                                            Data.equipCnt[chip]++;
                                            MCanvas.saveItemData();
                                        }
                                    }
                                    MCanvas.saveGameData();
                                    MCanvas.blinkEffCnt = 1;
                                    moveStage(0, (byte) 5);
                                }
                                break popupCheck;
                            }
                            // Dungeon clear. The record TOT_DUNGEONCLEAR rises to DUNGEON_STAGE if
                            // it is lower, and the first 29 runes are reset before the return to
                            // stage 0.
                            if (gameState == 6 && dungeonClear != 0) {
                                if (MMain.isTouch(RES.rects[47], xPos, yPos)) {
                                    if (MMain.TOT_DUNGEONCLEAR < MMain.DUNGEON_STAGE) {
                                        MMain.TOT_DUNGEONCLEAR = MMain.DUNGEON_STAGE;
                                        MCanvas.saveGameData();
                                    }
                                    for (int rune = 0; rune < 29; rune++) {
                                        runes[rune].reset();
                                    }
                                    dungeonClear = 0;
                                    moveStage(0, (byte) 5);
                                }
                                break popupCheck;
                            }
                            // On the result screen with no menu open, rects[128] leaves it. The
                            // hero is made live and idle, the texts are released, auto play
                            // resumes, and the first return to a stage other than 0 also shows
                            // popup 115.
                            if (resultShown && menu.state == -1) {
                                if (MMain.isTouch(RES.rects[128], xPos, yPos)) {
                                    if (returnStage == 0) {
                                        moveStage(0, (byte) 6);
                                    } else {
                                        moveStage(returnStage, (byte) 4);
                                        if (!isWingShown) {
                                            isWingShown = true;
                                            messageBox.setPopup(115, R.string.pop115, (byte) 1);
                                        }
                                    }
                                    hero.setLive(true);
                                    hero.setState((byte) 0);
                                    resultShown = false;
                                    resultTexts = null;
                                    System.gc();
                                    MMain.ON_AUTO = true;
                                    break popupCheck;
                                }
                                // Eight shortcut buttons, four per row, 290 apart with 270 between
                                // rows, so btn 5 is column 1 of row 1. They open menus while the
                                // result screen stays behind them.
                                for (int btn = 0; btn < resultButtons.length; btn++) {
                                    if (MMain.isTouch(RES.rects[130], xPos - btn % 4 * 290, yPos - btn / 4 * 270)) {
                                        if (btn == 0) {
                                            menu.setState((byte) 0);
                                        } else if (btn == 1) {
                                            menu.setState((byte) 2);
                                        } else if (btn == 2) {
                                            menu.setState((byte) 4);
                                            menu.setSubState((byte) 4);
                                        } else if (btn == 3) {
                                            menu.setState((byte) 1);
                                        } else if (btn == 4) {
                                            menu.setState((byte) 15);
                                        } else if (btn == 5 || btn == 6) {
                                            menu.setState((byte) 14);
                                            menu.setSubState((byte) 0);
                                        }
                                        break;
                                    }
                                }
                                break popupCheck;
                            }
                            // The return popup takes presses. A hit on rects[122] moves to
                            // savedStage entering from enterDir and returns at once.
                            if (returnPopup) {
                                if (touchType == 0 && MMain.isTouch(RES.rects[122], xPos, yPos)) {
                                    returnPopup = false;
                                    moveStage(savedStage, (byte) enterDir);
                                    MCanvas.sndPlayer.playSound(3, false);
                                    return true;
                                }
                                break popupCheck;
                            }
                            // An info panel takes presses. Its close area rects[81] clears infoOn,
                            // and the touch then counts as used.
                            if (menu.infoOn) {
                                if (!MMain.isTouch(RES.rects[81], xPos, yPos)) {
                                    break popupCheck;
                                }
                                menu.infoOn = false;
                            } else {
                                // While the newbie pack is up it swallows presses. After 10 frames
                                // its button closes the pack and opens the shop box of type 3.
                                if (newbiePackTimer > 0) {
                                    if (MMain.isTouch(RES.rects[37], xPos, yPos) && newbiePackTimer > 10) {
                                        setNewbiePack(false);
                                        menu.setState((byte) 3);
                                        menu.setSubState((byte) 4);
                                        menu.createBox((byte) 3, MCanvas.midX, MMain.scrH + 120);
                                    }
                                    break popupCheck;
                                }
                                // With no piggy overlay, the NPC quest dialogs are checked, and
                                // then the press goes on with popupTouched unchanged, so normal
                                // play reaches the HUD.
                                if (piggyTimer <= 0) {
                                    if (menu.state == -1 && npcs != null && hero != null) {
                                        for (int npc = 0; npc < 15; npc++) {
                                            // On stage 0, only NPC 0 and NPCs flagged in
                                            // npcVisible take part.
                                            int visible = stageIdx == 0 && npc != 0 && !npcVisible[npc] ? 0 : 1;
                                            if (npcs[npc] != null && visible != 0) {
                                                if (npcs[npc].state == 2) {
                                                    // For an NPC in state 2, the dialog's two buttons
                                                    // decide: rects[145] runs its talk, and the same
                                                    // area 160 units to the left ends the quest. Either
                                                    // one uses up the touch.
                                                    if (MMain.isTouch(RES.rects[145], xPos, yPos)) {
                                                        runNpcTalk(npc);
                                                        break overlayCheck;
                                                    }
                                                    if (MMain.isTouch(RES.rects[145], 160.0F + xPos, yPos)) {
                                                        npcs[npc].endQuest();
                                                        break overlayCheck;
                                                    }
                                                } else if (npc == 2) {
                                                    // NPC 2 also answers a tap inside its bounds when
                                                    // the tap misses rects[125] and rects[135]. This
                                                    // break only leaves the loop, so the press still
                                                    // reaches the HUD.
                                                    Rect bounds = npcs[npc].bounds;
                                                    if (!MMain.isTouch(RES.rects[125], xPos, yPos)
                                                            && !MMain.isTouch(RES.rects[135], xPos, yPos)
                                                            && bounds.contains((int) xPos, (int) yPos)) {
                                                        runNpcTalk(npc);
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    break popupCheck;
                                }
                                // While the piggy bank is open, its buy button inside rects[116]
                                // starts purchase "bank<step>" once TOT_BANK reaches
                                // bankSteps[step * 2]. A press outside the bank with piggyTimer 1
                                // or above 100 closes it and may raise popup 128, at most three
                                // times.
                                if (MMain.isTouch(RES.rects[116], xPos, yPos)) {
                                    if (MMain.isTouch(RES.rects[47], xPos, yPos)) {
                                        int savings = Data.bankSteps[MMain.PIGGY_STEP * 2];
                                        if (MMain.TOT_BANK >= savings) {
                                            MCanvas.ma.mBillingManager.purchase("bank" + (int) MMain.PIGGY_STEP);
                                        }
                                    }
                                } else if (piggyTimer > 100 || piggyTimer == 1) {
                                    if (menu.state == -1 && bankPopCnt < 3 && !specialMode) {
                                        messageBox.setPopup(128, R.string.pop128, (byte) 2);
                                        bankPopCnt++;
                                    }
                                    piggyTimer = 0;
                                }
                                // The game is saved after any press while the piggy bank is open.
                                MCanvas.saveGameData();
                            }
                        }
                    }
                }
                popupTouched = 1;
            } else {
                popupTouched = 0;
            }
        }
        // The gift and menu layers run only for touches that no popup used up, and while no lock
        // popup is open, including one opened earlier in this touch.
        if (popupTouched == 0 && !MCanvas.onLockPop) {
            int giftCnt = giftAnimCnt;
            // Gift animation: each release on rects[145] moves it on. The first jumps to 15 frames
            // before giftAnimEnd, the second to the end, and the third closes it and runs the
            // giftType action with sound 41.
            if (giftCnt > 0) {
                if (touchType == 1 && MMain.isTouch(RES.rects[145], xPos, yPos)) {
                    if (giftAnimCnt < giftAnimEnd - 15) {
                        giftAnimCnt = giftAnimEnd - 15;
                    } else if (giftAnimCnt < giftAnimEnd) {
                        giftAnimCnt = giftAnimEnd;
                    } else {
                        giftAnimCnt = 0;
                        if (giftType == 6) {
                            rewardFlag = 1;
                        } else if (giftType == 7) {
                            menu.setState((byte) 3);
                        } else if (giftType == 11) {
                            menu.setState((byte) 4);
                            menu.setSubState((byte) 2);
                            equipSlot = 8;
                            menu.setPop(true, (byte) 8);
                        } else if (giftType == 12) {
                            spawnPet();
                        }
                        MCanvas.sndPlayer.playSound(41, false);
                    }
                }
            } else {
                byte menuState = menu.state;
                // menu.state -1 means no menu is open, so the touch drives play through the HUD.
                if (menuState == -1) {
                    // in-game HUD
                    if (touchType == 0) {
                        int menuTouched;
                        // HUD menu buttons exist only in gameState 0 and 1. They are laid out five
                        // per row, 100 apart with 90 between rows, so btn 7 is column 2 of row 1.
                        if (gameState <= 1) {
                            menuTouched = 0;
                            for (int btn = 0; btn < menuBtnCnt; btn++) {
                                float btnX = xPos - btn % 5 * 100;
                                int btnRow = btn / 5;
                                if (MMain.isTouch(RES.rects[14], btnX, yPos - btnRow * 90)) {
                                    // Row 4, buttons 20 to 24, needs heroLv 79. Below level 20,
                                    // buttons 0 to 3 also stay locked until their tutorial flag
                                    // reaches 2.
                                    int locked = btnRow == 4 && MMain.heroLv < 79 ? 1 : 0;
                                    if (MMain.heroLv < 20 && (btn == 0 && Data.tutoFlags[30] < 2 || btn == 1 && Data.tutoFlags[41] < 2
                                            || btn == 2 && Data.tutoFlags[33] < 2 || btn == 3 && Data.tutoFlags[43] < 2)) {
                                        locked = 1;
                                    }
                                    if (locked == 0) {
                                        // Data.menuOrder maps a button position to the menu type
                                        // handled below.
                                        byte menuType = Data.menuOrder[btn];
                                        if (menuType == 0) {
                                            menu.setState((byte) 0);
                                        } else if (menuType == 1) {
                                            menu.setState((byte) 1);
                                        } else if (menuType == 2) {
                                            menu.setState((byte) 2);
                                        } else if (menuType == 3) {
                                            menu.setState((byte) 3);
                                            MMain.strDebugLog = null;
                                        } else if (menuType == 4 && MMain.heroLv > 16) {
                                            autoBattle ^= true;
                                            MCanvas.sndPlayer.playSound(3, false);
                                            autoModeCnt = 0;
                                            if (autoBattle) {
                                                if (!autoTaskSent) {
                                                    MyGame.startTask((byte) 11, "id=" + MMain.USER_ID, null, null);
                                                    autoTaskSent = true;
                                                }
                                                menu.chkRuneCraft();
                                                menuBtnCnt = 25;
                                            } else {
                                                menuBtnCnt = 5;
                                            }
                                            MyGame.pendingAdType = -1;
                                        } else if (menuType == 5) {
                                            menu.setState((byte) 4);
                                        } else if (menuType == 6) {
                                            menu.setState((byte) 5);
                                        } else if (menuType == 7) {
                                            menu.setState((byte) 6);
                                        } else if (menuType == 8) {
                                            menu.setState((byte) 7);
                                        } else if (menuType == 9) {
                                            menu.setState((byte) 8);
                                        } else if (menuType == 10) {
                                            menu.setState((byte) 9);
                                        } else if (menuType == 11) {
                                            menu.setState((byte) 10);
                                        } else if (menuType == 12) {
                                            menu.setState((byte) 11);
                                        } else if (menuType == 13) {
                                            menu.setState((byte) 12);
                                        } else if (menuType == 14) {
                                            menu.setState((byte) 13);
                                        } else if (menuType == 15) {
                                            menu.setState((byte) 14);
                                        } else if (menuType == 16) {
                                            // Lock messages name one level above the heroLv
                                            // compared: heroLv 29 opens this menu, and below that
                                            // the message says Lv.30.
                                            if (MMain.heroLv < 29) {
                                                messageBox.setPopInsertInfo(R.string.unlock, "Lv.30");
                                            } else {
                                                menu.setState((byte) 15);
                                            }
                                        } else if (menuType == 17) {
                                            Intent intent = new Intent("android.intent.action.VIEW");
                                            intent.setData(Uri.parse(Data.links[3]));
                                            ((Activity) MMain.c).startActivity(intent);
                                        } else if (menuType == 18) {
                                            // Notices open only when both the notice and event
                                            // texts have loaded. Otherwise popup 29 shows.
                                            if (MCanvas.strNotice != null && MCanvas.strEvent != null) {
                                                menu.setNotice(true);
                                            } else {
                                                messageBox.setPopup(29, R.string.pop29, (byte) 0);
                                            }
                                        } else if (menuType == 19) {
                                            menu.setState((byte) 18);
                                            // The daily check menu opens with an NPC talk: npc5
                                            // when TOT_DAILYCHK is 0, and npc0 when it is 2
                                            // without the hero club.
                                            byte dailyChk = MMain.TOT_DAILYCHK;
                                            if (dailyChk == 0) {
                                                setNpcTalk(0, messageBox.getString(R.string.npc5));
                                            } else if (dailyChk == 2 && !MMain.GET_HEROCLUB) {
                                                setNpcTalk(1, messageBox.getString(R.string.npc0));
                                            }
                                        } else if (menuType == 20) {
                                            menu.setState((byte) 19);
                                        } else if (menuType == 21) {
                                            if (MMain.USER_NAME == null) {
                                                messageBox.setPopup(83, R.string.pop83, (byte) 1);
                                            } else {
                                                menu.setState((byte) 20);
                                                // The auction menu opens for anyone with a name, and
                                                // from heroLv 89 it also starts in mode 0.
                                                if (MMain.heroLv >= 89) {
                                                    menu.auction.start((byte) 0);
                                                }
                                            }
                                        } else if (menuType == 22) {
                                            if (MMain.heroLv < 39) {
                                                messageBox.setPopInsertInfo(R.string.unlock, "Lv.40");
                                            } else {
                                                menu.setState((byte) 21);
                                            }
                                        } else if (menuType == 23) {
                                            menu.setState((byte) 22);
                                        } else if (menuType == 24) {
                                            if (MMain.ROOM_NO == 0) {
                                                messageBox.setPopup(123, R.string.pop123, (byte) 1);
                                            } else {
                                                messageBox.setPopup(122, R.string.pop122, (byte) 1);
                                            }
                                        }
                                    }
                                    // Any hit on a HUD button shows the touch effect and marks
                                    // menuTouched, even when the button is locked, so that the map
                                    // and NPC checks below skip the press.
                                    createTouchEff(xPos, yPos);
                                    menuTouched = 1;
                                }
                            }
                            if (menuTouched == 0) {
                                // Auto-battle toolbar: four buttons 120 apart, shown only when no
                                // result, return popup, message, gift or wanted overlay is up.
                                // Button 1 claims quests through resetQuest(true) and blinks when
                                // it returns more than 0. Button 3 opens the sleep screen in
                                // gameState 1 from level 20.
                                if (autoBattle && !resultShown && !returnPopup && !popupOn && !popupBusy && giftAnimCnt == 0
                                        && wantedTimer == 0) {
                                    for (int btn = 0; btn < 4; btn++) {
                                        if (MMain.isTouch(RES.rects[138], xPos - btn * 120, yPos)) {
                                            if (btn == 0) {
                                                menu.setState((byte) 3);
                                                menu.setSubState((byte) 4);
                                                break;
                                            }
                                            if (btn == 1) {
                                                if (resetQuest(true) > 0) {
                                                    MCanvas.setBlink5(MCanvas.midX + 320.0F, MCanvas.midY + 280.0F);
                                                    MCanvas.sndPlayer.playSound(13, false);
                                                    setHeroTalk2(13, messageBox.getString(R.string.heroTalk13));
                                                }
                                                break;
                                            }
                                            if (btn == 2) {
                                                menu.setState((byte) 4);
                                                menu.setSubState((byte) 4);
                                                break;
                                            }
                                            if (btn == 3 && gameState == 1 && !specialMode && MMain.heroLv >= 20) {
                                                exitFlag = 1;
                                                MCanvas.sndPlayer.stop();
                                                autoBattle = false;
                                            }
                                            break;
                                        }
                                    }
                                } else if (MMain.isTouch(RES.rects[71], xPos, yPos)) {
                                    // The world map opens from rects[71] except in gameState 4, 5
                                    // or 7 or during auto battle.
                                    if (gameState != 5 && gameState != 4 && gameState != 7 && !autoBattle) {
                                        menu.setState((byte) 7);
                                    }
                                } else if (MMain.isTouch(RES.rects[89], cameraX - viewWidth / 2.0F + xPos, cameraY + yPos)) {
                                    if (stageIdx == 0) {
                                        if (menu.state == -1 && !popupOn) {
                                            if (MMain.heroLv < 79) {
                                                messageBox.setPopInsertInfo(R.string.unlock, "Lv.80");
                                            } else {
                                                menu.setState((byte) 21);
                                            }
                                        }
                                    }
                                } else if (MMain.isTouch(RES.rects[152], xPos, yPos) && tutorialLock == 0 && tutoCooldown == 0
                                        && !specialMode) {
                                    // Tutorial hint button. A pending tutoReward wins, then hint
                                    // 8, which moves to the next stage divisible by four, then
                                    // hints 0 to 14 in index order, skipping 12, which is handled
                                    // on release. Each use clears only the flag it acted on.
                                    if (tutoReward != -1) {
                                        chkTutorialReward(-1);
                                    } else if (tutorialHints[8]) {
                                        moveStage((stageIdx / 4 + 1) * 4, (byte) 4);
                                        tutorialHints[8] = false;
                                    } else if (tutorialHints[0]) {
                                        chkTutorial(9);
                                        tutorialHints[0] = false;
                                    } else if (tutorialHints[1]) {
                                        chkTutorial(10);
                                        tutorialHints[1] = false;
                                    } else if (tutorialHints[2]) {
                                        chkTutorial(11);
                                        tutorialHints[2] = false;
                                    } else if (tutorialHints[3]) {
                                        menu.setState((byte) 3);
                                        tutorialHints[3] = false;
                                    } else if (tutorialHints[4]) {
                                        menu.setState((byte) 5);
                                        menu.setSubState((byte) 0);
                                        tutorialHints[4] = false;
                                    } else if (tutorialHints[5]) {
                                        menu.setState((byte) 0);
                                        tutorialHints[5] = false;
                                    } else if (tutorialHints[6]) {
                                        menu.setState((byte) 21);
                                        tutorialHints[6] = false;
                                    } else if (tutorialHints[7]) {
                                        menu.setState((byte) 15);
                                        tutorialHints[7] = false;
                                    } else if (tutorialHints[9]) {
                                        menu.setState((byte) 1);
                                        tutorialHints[9] = false;
                                    } else if (tutorialHints[10]) {
                                        menu.setState((byte) 4);
                                        tutorialHints[10] = false;
                                    } else if (tutorialHints[11]) {
                                        messageBox.setPopup(10, R.string.pop10, (byte) 1);
                                        tutorialHints[11] = false;
                                    } else if (tutorialHints[13]) {
                                        menu.setState((byte) 3);
                                        menu.setSubState((byte) 3);
                                        tutorialHints[13] = false;
                                    } else if (tutorialHints[14]) {
                                        menu.setState((byte) 5);
                                        menu.setSubState((byte) 3);
                                        tutorialHints[14] = false;
                                    }
                                }
                            }
                        } else {
                            menuTouched = 0;
                        }
                        // With chat open, presses go to the chat: close, text entry, scroll
                        // anchor, or the language grid of five per row, 98 apart with 50 between
                        // rows. Picking a different language stores it and sends task 21.
                        if (chatOpen) {
                            if (MMain.isTouch(RES.rects[96], xPos, yPos)) {
                                chatOpen = false;
                            } else if (MMain.isTouch(RES.rects[94], xPos, yPos)) {
                                MCanvas.ma.setTextView((byte) 4);
                            } else if (MMain.isTouch(RES.rects[95], xPos, yPos)) {
                                dropX = yPos;
                            } else if (langListOpen) {
                                for (int lang = 0; lang < Data.languages.length; lang++) {
                                    if (MMain.isTouch(RES.rects[96], xPos - lang % 5 * 98, yPos - lang / 5 * 50)) {
                                        langListOpen = false;
                                        if (langCode != lang) {
                                            langCode = (byte) lang;
                                            MyGame.startTask((byte) 21, "code=" + (int) langCode, null, null);
                                            break;
                                        }
                                    }
                                }
                            }
                        } else if (MMain.isTouch(RES.rects[93], xPos, yPos)) {
                            // Pressing the chat icon starts the count that the release checks
                            // before it opens the chat.
                            chatTouchCnt = 1;
                        } else if (MMain.isTouch(RES.rects[2], xPos, yPos) && !chatOpen) {
                            // A press in the play area anchors the movement stick. startX and
                            // dropX become the origin that later moves measure the angle from.
                            startX = xPos;
                            dropX = yPos;
                            dragStartX = xPos;
                            dragStartY = yPos;
                        }
                        // rects[104] opens the shop on sub-tab 3 in gameState 0, 1 or 6 when no
                        // menu is open.
                        if ((gameState <= 1 || gameState == 6) && MMain.isTouch(RES.rects[104], xPos, yPos)) {
                            if (menu.state == -1) {
                                menu.setState((byte) 3);
                                menu.setSubState((byte) 3);
                            }
                        }
                        // Exits and NPCs react only below stage 100, when no HUD button took the
                        // press, no menu is open, no duel is running and the hero is in state 0 or
                        // 1.
                        if (stageIdx < 100 && menuTouched == 0 && menu.state == -1 && !MMain.IS_DUELBATTLE) {
                            byte heroState = hero.state;
                            if (heroState == 0 || heroState == 1) {
                                // map exits
                                for (int portal = 0; portal < 4; portal++) {
                                    // Each exit's screen box: its world position minus the camera,
                                    // then 150 left and 200 up, and shifted by the screen
                                    // midpoint, sized 300 by 200. Exit 0 with cameraX 2000 gives
                                    // portalX 600 and box x 450 - midX. Taps that are also over
                                    // rects[135] are ignored.
                                    int portalX = (int) (-cameraX + portalPos[portal * 2]);
                                    int portalY = (int) (portalPos[portal * 2 + 1] - cameraY);
                                    if (MMain.isTouch(new int[]{portalX - 150 - (int) MCanvas.midX,
                                            portalY - 200 - (int) MCanvas.midY, 300, 200}, xPos, yPos)
                                            && !MMain.isTouch(RES.rects[135], xPos, yPos)) {
                                        byte target = mapLinks[portal];
                                        // An exit with a target, outside loading: if it is
                                        // enterable and open the hero moves. If it is only open,
                                        // past level 9 away from the home map popup 21 shows;
                                        // otherwise the lock popup opens. If it is neither, the
                                        // lock popup opens.
                                        if (target != 0 && gameState != 2) {
                                            if (mapEnterable[portal]) {
                                                if (mapOpen[portal] > 0) {
                                                    // The first exit used from the home map after level
                                                    // 18 shows popup 20 instead of moving, and it sets
                                                    // tutoFlags[39] so that this happens once.
                                                    if (Data.tutoFlags[39] == 0 && MMain.heroLv > 18 && stageIdx == 0) {
                                                        messageBox.setPopup(20, R.string.pop20, (byte) 0);
                                                        Data.tutoFlags[39] = 1;
                                                        MCanvas.saveGameData();
                                                        break;
                                                    }
                                                    // enterDir is the paired exit index: exit 0 gives 1,
                                                    // 1 gives 0, 2 gives 3, and 3 gives 2.
                                                    if (portal == 1) {
                                                        enterDir = 0;
                                                    } else if (portal == 0) {
                                                        enterDir = 1;
                                                    } else if (portal == 2) {
                                                        enterDir = 3;
                                                    } else if (portal == 3) {
                                                        enterDir = 2;
                                                    }
                                                    // A target of 100 is sent as stage 0.
                                                    moveStage(target == 100 ? 0 : (int) target, (byte) enterDir);
                                                    break;
                                                }
                                            } else if (mapOpen[portal] > 0) {
                                                if (MMain.heroLv > 9 && stageIdx > 0) {
                                                    messageBox.setPopup(21, R.string.pop21, (byte) 0);
                                                } else if (!specialMode) {
                                                    // The lock popup remembers the exit and stage in
                                                    // lockDir and lockStage, and the next press closes
                                                    // it.
                                                    MCanvas.onLockPop = true;
                                                    lockDir = portal;
                                                    lockStage = target;
                                                }
                                            } else if (!specialMode) {
                                                MCanvas.onLockPop = true;
                                                lockDir = portal;
                                                lockStage = target;
                                            }
                                        }
                                    }
                                }
                                // Other visible NPCs that are not in their quest state start
                                // talking when tapped inside their bounds, unless rects[135] also
                                // covers the tap. Only the first match talks.
                                if (npcs != null) {
                                    for (int npc = 0; npc < 15; npc++) {
                                        if (npcs[npc] != null && npcVisible[npc] && npcs[npc].state != 2
                                                && npcs[npc].bounds.contains((int) xPos, (int) yPos)
                                                && !MMain.isTouch(RES.rects[135], xPos, yPos)) {
                                            runNpcTalk(npc);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } else if (touchType == 2) {
                        // Each move inside the play area counts toward touchCnt and records the
                        // current point as the end of the stick.
                        if (MMain.isTouch(RES.rects[2], xPos, yPos)) {
                            touchCnt++;
                            touchDownX = xPos;
                            touchDownY = yPos;
                            if (chatOpen) {
                                // Chat scrolling after more than 5 moves: each step over 20 units
                                // shifts chatScroll by the full distance, down for an upward
                                // finger and up for a downward one, and then re-anchors dropX.
                                // Shorter steps keep adding up against the old anchor until they
                                // pass 20.
                                if (MMain.isTouch(RES.rects[95], xPos, yPos) && ++touchCnt > 5) {
                                    if (dropX != yPos) {
                                        float gap = dropX - yPos;
                                        float abs = Math.abs(gap);
                                        if (abs > 20.0F) {
                                            if (0.0F < gap) {
                                                chatScroll -= abs;
                                                dropX = yPos;
                                            } else {
                                                chatScroll += abs;
                                                dropX = yPos;
                                            }
                                        }
                                    }
                                }
                            } else if (!MMain.isTouch(RES.rects[93], xPos, yPos)
                                    && !MMain.isTouch(RES.rects[30], xPos, yPos)) {
                                // Steering needs no menu and a settled menu (openCnt above 10).
                                // The angle from (startX, dropX) to the current point sets
                                // hero.curAngle. If state 1 is allowed the hero walks, auto battle
                                // stops, and auto play turns off with warning 21, setting
                                // hintFlags[4] below level 30.
                                if (menu.state == -1 && menu.openCnt > 10) {
                                    float angle = moveAngle = MMain.getAngle(startX, dropX, touchDownX, touchDownY);
                                    hero.curAngle = angle;
                                    if (chkHeroState((byte) 1)) {
                                        hero.setState((byte) 1);
                                        autoBattle = false;
                                        menuBtnCnt = 5;
                                        if (MMain.ON_AUTO) {
                                            MMain.ON_AUTO = false;
                                            messageBox.setWarning(R.string.warn21);
                                            if (!hintFlags[4] && MMain.heroLv < 30) {
                                                hintFlags[4] = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else if (touchType == 1) {
                        hudCheck: {
                            // HUD actions on release in gameState 0 and 1. A wanted overlay past
                            // 30 frames closes first; otherwise, with no gift animation, the
                            // potion, auto, rider, event and hint buttons are checked.
                            if (gameState <= 1) {
                                if (wantedTimer > 30) {
                                    setWanted(false);
                                } else if (giftCnt == 0) {
                                    if (MMain.isTouch(RES.rects[29], xPos, yPos)) {
                                        // The potion button responds when potionTimer is 0 or past
                                        // 30. Without stock it opens shop sub-tab 3, with
                                        // ON_POTION set it turns that off, and otherwise it drinks
                                        // the potion and shows popup 9 when usePotion returns
                                        // true.
                                        if (potionTimer > 30 || potionTimer == 0) {
                                            if (Data.itemCnt[MMain.setPotionId + 5] <= 0) {
                                                menu.setState((byte) 3);
                                                menu.setSubState((byte) 3);
                                            } else if (MMain.ON_POTION) {
                                                MMain.ON_POTION = false;
                                            } else if (!specialMode && usePotion(MMain.setPotionId)) {
                                                messageBox.setPopup(9, R.string.pop9, (byte) 1);
                                            }
                                        }
                                    } else if (MMain.isTouch(RES.rects[30], xPos, yPos)) {
                                        // The auto button on a battle stage: with auto on and the
                                        // menu idle, it stops auto and idles the hero. Otherwise
                                        // riding blocks it with warning 17, or auto turns on and,
                                        // for timed auto without the pass, opens the auto settings
                                        // popup.
                                        if (stageIdx != 0 && stageIdx < 100) {
                                            if (MMain.ON_AUTO) {
                                                if (menu.autoTimer <= 0 && menu.openCnt > 10) {
                                                    MMain.ON_AUTO = false;
                                                    hero.setState((byte) 0);
                                                    break hudCheck;
                                                }
                                            }
                                            if (MMain.GET_ON) {
                                                messageBox.setWarning(R.string.warn17);
                                            } else {
                                                MMain.ON_AUTO = true;
                                                if (MMain.AUTO_TIME != -1L && !MMain.GET_AIPASS && Data.autoOpts[0] != 2
                                                        && !specialMode) {
                                                    menu.setState((byte) 22);
                                                    menu.setSubState((byte) 2);
                                                    menu.setPop(true, (byte) 0);
                                                }
                                            }
                                        } else if (!MMain.ON_AUTO) {
                                            // On the home map or a stage from 100 up, pressing
                                            // auto while it is off shows pinfo13.
                                            messageBox.setPopInfo(R.string.pinfo13);
                                        }
                                    } else if (MMain.isTouch(RES.rects[51], xPos, yPos)) {
                                        // The rider button works only when a mount is chosen.
                                        // Below stage 100 it dismounts when riding, refuses in
                                        // special mode, or mounts once the cooldown is over and
                                        // turns auto off. From stage 100 it shows warning 16.
                                        if (MMain.RIDER_NO != -1) {
                                            if (stageIdx < 100) {
                                                if (MMain.GET_ON) {
                                                    setRider(false);
                                                } else if (specialMode) {
                                                    messageBox.setWarning(R.string.warn16);
                                                } else if (riderCooldown <= 0) {
                                                    setRider(true);
                                                    MMain.ON_AUTO = false;
                                                }
                                            } else {
                                                messageBox.setWarning(R.string.warn16);
                                            }
                                        }
                                    } else if (MMain.isTouch(RES.rects[150], xPos, yPos)) {
                                        // The event button opens menu state 30 when event 3 is
                                        // active and EVENT_STATE is 1.
                                        if (Data.events[3] && MMain.EVENT_STATE == 1) {
                                            menu.setState((byte) 30);
                                        }
                                    } else if (MMain.isTouch(RES.rects[152], xPos, yPos) && tutorialHints[12]
                                            && tutoReward == -1 && tutorialLock == 0 && tutoCooldown == 0 && !specialMode
                                            && !autoBattle) {
                                        // Hint 12: with no EXP200PER_TIME stamp it opens item slot
                                        // 8. Otherwise it opens buff 4 once heroLv reaches
                                        // bufLv[4] - 1 and that buff is off. The hint clears
                                        // either way.
                                        if (MMain.EXP200PER_TIME == 0L) {
                                            menu.setState((byte) 4);
                                            menu.setSubState((byte) 2);
                                            equipSlot = 8;
                                            menu.setPop(true, (byte) 8);
                                        } else if (MMain.heroLv >= Data.bufLv[4] - 1 && !Data.bufOn[4]) {
                                            menu.setState((byte) 4);
                                            menu.setSubState((byte) 4);
                                            equipSlot = 4;
                                            menu.setPop(true, (byte) 4);
                                        }
                                        tutorialHints[12] = false;
                                    }
                                }
                            }
                        }
                        // Combat input on release, skipped while auto battle runs.
                        if (!autoBattle) {
                            // SKILL_TAG picks which of two skill bars the slots read. rects[100]
                            // picks bar 0, and the same area 80 units to its right picks bar 1.
                            if (MMain.isTouch(RES.rects[100], xPos, yPos)) {
                                if (MMain.SKILL_TAG == 1) {
                                    MMain.SKILL_TAG = 0;
                                }
                            } else if (MMain.isTouch(RES.rects[100], xPos - 80.0F, yPos) && MMain.SKILL_TAG == 0) {
                                MMain.SKILL_TAG = 1;
                            }
                            byte skillType;
                            int skillTouched;
                            // skillPick finds the slot under the finger: six slots 90 apart, read
                            // from skillSlots or skillSlots2 by SKILL_TAG. An empty slot (-1), no
                            // hit, or riding leaves skillTouched 0 and skillType 0.
                            skillPick: {
                                if (!MMain.GET_ON) {
                                    for (int slot = 0; slot < 6; slot++) {
                                        if (MMain.isTouch(RES.rects[4], xPos - slot * 90, yPos)) {
                                            if (MMain.SKILL_TAG == 0) {
                                                skillType = Data.skillSlots[slot];
                                            } else {
                                                skillType = Data.skillSlots2[slot];
                                            }
                                            if (skillType > -1) {
                                                skillTouched = 1;
                                                break skillPick;
                                            }
                                            skillTouched = 0;
                                            break skillPick;
                                        }
                                    }
                                }
                                skillType = 0;
                                skillTouched = 0;
                            }
                            if (skillTouched != 0) {
                                // A skill's hero state is its type plus 4, so type 3 gives state
                                // 7. It starts only when chkHeroState allows it and Skill.create
                                // succeeds. Type 3 completes tutorial 12, types 5, 9, 10, 11, 13
                                // and 14 add quest progress, and 9, 5 and 11 set the hero effect.
                                byte heroState = (byte) (skillType + 4);
                                if (chkHeroState(heroState)) {
                                    if (hero.skills[skillType].create(hero)) {
                                        hero.setState(heroState);
                                        setHeroTalk2(9, messageBox.getString(R.string.heroTalk9));
                                        if (skillType == 3) {
                                            chkTutorialComplete(12);
                                        } else if (skillType == 5 || skillType == 9 || skillType == 10 || skillType == 11
                                                || skillType == 13 || skillType == 14) {
                                            addSkillQst(skillType, 1);
                                            if (skillType == 9) {
                                                hero.effectType = 4;
                                            } else if (skillType == 5 || skillType == 11) {
                                                hero.effectType = 3;
                                            }
                                        }
                                    }
                                }
                            }
                            if (MMain.isTouch(RES.rects[133], xPos, yPos)) {
                                if (hero != null) {
                                    byte shortSkill = MMain.SHORTSKILL_NO;
                                    // The shortcut skill casts MMain.SHORTSKILL_NO when it is from
                                    // 0 to 14, which keeps the hero.skills index within the
                                    // fifteen slots.
                                    if (shortSkill >= 0 && shortSkill < 15 && hero.skills[shortSkill].create(hero)) {
                                        hero.setState((byte) (MMain.SHORTSKILL_NO + 4));
                                    }
                                }
                                skillTouched = 1;
                            } else if (!MMain.isTouch(RES.rects[1], xPos, yPos)) {
                                if (MMain.isTouch(RES.rects[3], xPos, yPos)) {
                                    if (chatTouchCnt > 0 && chatTouchCnt < 5 && MMain.isTouch(RES.rects[93], xPos, yPos)) {
                                        if ((gameState == 0 || gameState == 1) && !specialMode) {
                                            chatOpen = true;
                                            chatAnim = 1;
                                            langListOpen = false;
                                            chatOffset = 0.0F;
                                            chatScroll = 0.0F;
                                        }
                                    }
                                    chatTouchCnt = 0;
                                    touchDownX = xPos;
                                    touchDownY = yPos;
                                    if (chkHeroState((byte) 0)) {
                                        hero.setState((byte) 0);
                                        moveAngle = 0.0F;
                                        createTouchEff(xPos, yPos);
                                    }
                                }
                            } else {
                                // On release of the attack button, the hero starts an attack if
                                // state 2 is allowed, and the press is marked as handled.
                                if (chkHeroState((byte) 2)) {
                                    attackPressed = 1;
                                    hero.initAttack();
                                }
                                skillTouched = 1;
                            }
                            // When nothing above was hit and the hero is not riding, the attack,
                            // bomb and shortcut buttons are tried again. A hit runs the skill path
                            // with the skillType left by skillPick, and sets hero.effectType to 4
                            // for types 5 and 9 and to 3 for 2, 6 and 11.
                            if (skillTouched == 0) {
                                if (!MMain.GET_ON) {
                                    if (MMain.isTouch(RES.rects[1], xPos, yPos)) {
                                        if (chkHeroState((byte) 2)) {
                                            hero.initAttack();
                                            attackPressed = 1;
                                        }
                                        skillTouched = 1;
                                    } else if (MMain.isTouch(RES.rects[115], xPos, yPos)) {
                                        FireBomb();
                                    } else if (MMain.isTouch(RES.rects[133], xPos, yPos)) {
                                        if (hero != null) {
                                            byte shortSkill = MMain.SHORTSKILL_NO;
                                            if (shortSkill >= 0 && shortSkill < 15 && hero.skills[shortSkill].create(hero)) {
                                                hero.setState((byte) (MMain.SHORTSKILL_NO + 4));
                                            }
                                        }
                                        skillTouched = 1;
                                    }
                                }
                                if (skillTouched != 0) {
                                    byte heroState = (byte) (skillType + 4);
                                    if (chkHeroState(heroState)) {
                                        if (hero.skills[skillType].create(hero)) {
                                            hero.setState(heroState);
                                            if (skillType == 3) {
                                                chkTutorialComplete(12);
                                            } else if (skillType == 5 || skillType == 9 || skillType == 10 || skillType == 11
                                                    || skillType == 13 || skillType == 14) {
                                                addSkillQst(skillType, 1);
                                                if (skillType == 9) {
                                                    hero.effectType = 4;
                                                } else if (skillType == 5 || skillType == 11) {
                                                    hero.effectType = 3;
                                                }
                                            }
                                        }
                                    }
                                    if (skillType != 5 && skillType != 9) {
                                        if (skillType == 2 || skillType == 6 || skillType == 11) {
                                            hero.effectType = 3;
                                        }
                                    } else {
                                        hero.effectType = 4;
                                    }
                                }
                            }
                        }
                        // The release ends the gesture, so the move count starts over on the next
                        // press.
                        touchCnt = 0;
                    } else if (touchType == 5) {
                        // second finger down
                        float xPos2 = event.getX(1) * MMain.scrH / MMain.scrH2;
                        float yPos2 = event.getY(1) * MMain.scrH / MMain.scrH2;
                        // The second finger gets the same six skill slots. If no slot holds a
                        // skill, it can attack or cast the shortcut skill and shows the touch
                        // effect.
                        byte skillType;
                        int skillTouched;
                        skillPick2: {
                            if (!MMain.GET_ON) {
                                for (int slot = 0; slot < 6; slot++) {
                                    if (MMain.isTouch(RES.rects[4], xPos2 - slot * 90, yPos2)) {
                                        if (MMain.SKILL_TAG == 0) {
                                            skillType = Data.skillSlots[slot];
                                        } else {
                                            skillType = Data.skillSlots2[slot];
                                        }
                                        skillTouched = skillType > -1 ? 1 : 0;
                                        break skillPick2;
                                    }
                                }
                            }
                            skillType = 0;
                            skillTouched = 0;
                        }
                        if (skillTouched != 0) {
                            byte heroState = (byte) (skillType + 4);
                            if (chkHeroState(heroState)) {
                                if (hero.skills[skillType].create(hero)) {
                                    hero.setState(heroState);
                                    if (skillType == 3) {
                                        chkTutorialComplete(12);
                                    } else if (skillType == 5 || skillType == 9 || skillType == 10 || skillType == 11
                                            || skillType == 13 || skillType == 14) {
                                        addSkillQst(skillType, 1);
                                        if (skillType == 9) {
                                            hero.effectType = 4;
                                        } else if (skillType == 5 || skillType == 11) {
                                            hero.effectType = 3;
                                        }
                                    }
                                }
                            }
                        } else {
                            if (MMain.isTouch(RES.rects[1], xPos2, yPos2)) {
                                if (!MMain.GET_ON && chkHeroState((byte) 2)) {
                                    hero.initAttack();
                                    attackPressed = 1;
                                }
                            } else if (MMain.isTouch(RES.rects[133], xPos2, yPos2)) {
                                if (hero != null) {
                                    byte shortSkill = MMain.SHORTSKILL_NO;
                                    if (shortSkill >= 0 && shortSkill < 15 && hero.skills[shortSkill].create(hero)) {
                                        hero.setState((byte) (MMain.SHORTSKILL_NO + 4));
                                    }
                                }
                            }
                            createTouchEff(xPos2, yPos2);
                        }
                    }
                    if (touchType == 6) {
                        // second finger up
                        float xPos2 = event.getX(1) * MMain.scrH / MMain.scrH2;
                        float yPos2 = event.getY(1) * MMain.scrH / MMain.scrH2;
                        // Lifting the second finger inside rects[3] idles the hero and clears the
                        // stick angle when state 0 is allowed.
                        if (MMain.isTouch(RES.rects[3], xPos2, yPos2) && chkHeroState((byte) 0)) {
                            hero.setState((byte) 0);
                            moveAngle = 0.0F;
                        }
                    }
                } else if (menuState == 0) {
                    // Any touch while the tutorial blink is active sets menu.tutoBlink to 1. Most
                    // menus below repeat this.
                    if (menu.tutoBlink > 0) {
                        menu.tutoBlink = 1;
                    }
                    // Stat menu (state 0). At tutorial step 1 with the arrow shown, only a release
                    // on the first stat row clears the arrow.
                    if (tutoArrowTimer > 0 && tutoStep == 1) {
                        if (touchType == 1 && MMain.isTouch(RES.rects[6], xPos, yPos)) {
                            tutoArrowTimer = 0;
                        }
                    } else if (touchType == 1) {
                        // A release off the back button checks six stat rows 70 apart. canLvup(0,
                        // statId, true) returns 0 when the level-up happened and a result code
                        // otherwise, which setLvupPop shows. Success plays effects at the row, so
                        // row 2 sits at midY - 100 + 140.
                        if (!MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                            holdLvup = false;
                            touchCnt = 0;
                            for (int stat = 0; stat < 6; stat++) {
                                float offsetY = stat * 70;
                                if (MMain.isTouch(RES.rects[6], xPos, yPos - offsetY)) {
                                    lvupHintShown = true;
                                    byte lvupResult = menu.canLvup((byte) 0, Data.statIds[stat], true);
                                    if (lvupResult == 0) {
                                        setLvupInfo(MCanvas.midY - 100.0F + offsetY);
                                        createSmogEff(MCanvas.midX - 420.0F, MCanvas.midY - 100.0F + offsetY, 25);
                                        float beamX = MCanvas.midX - 420.0F;
                                        float beamY = offsetY + (MCanvas.midY - 100.0F);
                                        int frame = frameCount;
                                        createBeamEff(beamX, beamY, 5, 0, 120, frame % 10 * 35, frame % 10 * 35 + 240, 0.5F, 3,
                                                15.0F);
                                        return true;
                                    }
                                    setLvupPop(lvupResult);
                                    return true;
                                }
                            }
                            return true;
                        }
                        // Back button: the first time tutoFlags[36] is 1, progress[2] is 0 and
                        // BATTLE_STAT meets stagePower[3], the menu closes with tutorial hint 8,
                        // and the flag moves to 2 so this does not repeat.
                        if (Data.progress[2] == 0 && Data.tutoFlags[36] == 1 && MMain.BATTLE_STAT >= Data.stagePower[3]
                                && !tutorialHints[8]) {
                            tutorialHints[8] = true;
                            tutoStart = 1;
                            tutoReward = -1;
                            menu.setState((byte) -1);
                            touchCnt = 0;
                            hero.setStat(false);
                            Data.tutoFlags[36] = 2;
                            MCanvas.saveGameData();
                        } else if (MMain.heroLv < 25 && !lvupHintShown) {
                            messageBox.setPopInfo(R.string.pinfo29);
                            lvupHintShown = true;
                        } else {
                            lvupHintShown = false;
                            menu.setState((byte) -1);
                            holdLvup = false;
                            touchCnt = 0;
                            hero.setStat(false);
                            resetEnterable(false);
                            // From level 6 to 17 on a battle stage, popup 8 shows when battleStat
                            // exceeds four thirds of the stage power: a stage power of 300 gives a
                            // threshold of 400.
                            if (chkStatWarning) {
                                if (stageIdx > 0 && stageIdx < 100) {
                                    int heroLv = MMain.heroLv;
                                    if (5 < heroLv && heroLv < 18) {
                                        float[] stagePower = Data.stagePower;
                                        if (Float.compare(hero.battleStat, stagePower[stageIdx] + stagePower[stageIdx] / 3.0F) > 0) {
                                            messageBox.setPopup(8, R.string.pop8, (byte) 0);
                                        }
                                    }
                                }
                            } else if (MMain.RUNE_CRTSTATE == 3) {
                                messageBox.setPopup(85, R.string.pop85, (byte) 2);
                            }
                            chkTutorialComplete(0);
                            MCanvas.saveGameData();
                            MCanvas.saveQuickData();
                        }
                        chkMapHelp();
                    } else if (touchType == 0 || touchType == 2) {
                        // Hold to level: a row held through more than 5 down or move events sets
                        // holdLvup with that row's stat. Every press or move in this menu is used
                        // up here.
                        for (; row < 6; row++) {
                            if (MMain.isTouch(RES.rects[6], xPos, yPos - row * 80)) {
                                if (++touchCnt > 5) {
                                    holdLvup = true;
                                    curLvupId = Data.statIds[row];
                                }
                                return true;
                            }
                        }
                        return true;
                    }
                } else if (menuState == 1) {
                    if (menu.tutoBlink > 0) {
                        menu.tutoBlink = 1;
                    }
                    // Skill menu (state 1). At tutorial step 3, a release on the second skill cell
                    // opens skill 1's popup and clears the arrow.
                    if (tutoArrowTimer > 0 && tutoStep == 3) {
                        if (touchType == 1 && MMain.isTouch(RES.rects[8], xPos - 240.0F, yPos - 0.0F)) {
                            menu.setPop(true, (byte) 1);
                            tutoArrowTimer = 0;
                        }
                    } else if (touchType == 0) {
                        // Back press: closes the menu, may show popup 85 when rune crafting is in
                        // state 3, says a pending skill talk, recomputes stats and saves.
                        if (!menu.popOn) {
                            if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                menu.setState((byte) -1);
                                if (MMain.RUNE_CRTSTATE == 3) {
                                    messageBox.setPopup(85, R.string.pop85, (byte) 2);
                                }
                                if (skillTalkPending) {
                                    setHeroTalk2(8, messageBox.getString(R.string.heroTalk8));
                                    skillTalkPending = false;
                                }
                                hero.setStat(false);
                                statRefresh = 1;
                                MCanvas.saveGameData();
                            } else if (MMain.isTouch(RES.rects[20], xPos, yPos)) {
                                touchCnt++;
                                dropX = yPos;
                            }
                        }
                    } else if (touchType == 2) {
                        // Scrolling after 5 moves: steps over 20 units scroll by twice their size,
                        // so a 30-unit step scrolls 60, in direction 2 when the finger moved up
                        // and 3 when it moved down. It is disabled while the popup or swap mode is
                        // open.
                        if (MMain.isTouch(RES.rects[19], xPos, yPos)) {
                            if (!menu.popOn && !menu.pop.swapMode && ++touchCnt > 5) {
                                if (dropX != yPos) {
                                    float gap = dropX - yPos;
                                    float abs = Math.abs(gap);
                                    if (abs > 20.0F) {
                                        if (0.0F < gap) {
                                            menu.setScr((byte) 2, abs * 2.0F);
                                            dropX = yPos;
                                        } else {
                                            menu.setScr((byte) 3, abs * 2.0F);
                                            dropX = yPos;
                                        }
                                    }
                                }
                            }
                        }
                    } else if (touchType == 1) {
                        // Releases act only once scrolling has stopped, with scrDir at -1.
                        if (menu.scrDir == -1) {
                            if (!menu.popOn && menu.openCnt > 10) {
                                for (int skillIdx = 0; skillIdx < 15; skillIdx++) {
                                    // Skills sit three per row, 240 apart with 180 between rows,
                                    // offset by menu.scrY, so skill 7 is column 1 of row 2.
                                    if (MMain.isTouch(RES.rects[8], xPos - skillIdx % 3 * 240,
                                            yPos - skillIdx / 3 * 180 - menu.scrY)) {
                                        menu.setPop(true, (byte) skillIdx);
                                        break;
                                    }
                                }
                            } else if (menu.pop.swapMode) {
                                // Swap mode: back leaves it and selects bar 1 if any second-bar
                                // slot holds a skill. rects[99] and the area 240 units to its
                                // right switch bars, and six slots 110 apart receive the swapped
                                // skill.
                                if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                    menu.pop.swapMode = false;
                                    for (int slot = 0; slot < Data.skillSlots.length; slot++) {
                                        if (Data.skillSlots2[slot] > -1) {
                                            MMain.SKILL_TAG = 1;
                                            break;
                                        }
                                    }
                                } else if (MMain.isTouch(RES.rects[99], xPos, yPos)) {
                                    if (MMain.SKILL_TAG == 1) {
                                        MMain.SKILL_TAG = 0;
                                        menu.pop.setFlagSwapSkill();
                                    }
                                } else if (!MMain.isTouch(RES.rects[99], xPos - 240.0F, yPos)) {
                                    for (int slot = 0; slot < 6; slot++) {
                                        if (MMain.isTouch(RES.rects[38], xPos - slot * 110, yPos)) {
                                            if (menu.pop.swapSkill(slot)) {
                                                MCanvas.blinkEffCnt2 = 1;
                                            }
                                            break;
                                        }
                                    }
                                } else if (MMain.SKILL_TAG == 0) {
                                    MMain.SKILL_TAG = 1;
                                    menu.pop.setFlagSwapSkill();
                                }
                            } else if (MMain.isTouch(MenuPop.popArea, xPos, yPos)) {
                                // Main button of the skill popup: learned skills level up.
                                // Unlearned ones below level 20 on bar 0 close the popup with an
                                // effect at their grid cell, unlocked ones enter swap mode, and
                                // the rest show the unlock level unlockLv + 1.
                                if (MMain.isTouch(RES.rects[7], xPos, yPos)) {
                                    byte sIdx = menu.pop.skillIdx;
                                    if (sIdx > -1) {
                                        if (hero.skills[sIdx].learned) {
                                            byte lvupResult = menu.canLvup((byte) 1, sIdx, true);
                                            if (lvupResult == 0) {
                                                setLvupInfo(MCanvas.midY - 100.0F);
                                                createSmogEff(MCanvas.midX - 150.0F, MCanvas.midY - 130.0F, 26);
                                                int frame = frameCount;
                                                createBeamEff(MCanvas.midX - 150.0F, MCanvas.midY - 130.0F, 6, 0, 180,
                                                        frame % 10 * 35, frame % 10 * 35 + 300, 1.0F, 6, 15.0F);
                                                int heroLv = MMain.heroLv;
                                                if (20 < heroLv && heroLv < 30) {
                                                    setHeroTalk2(26, messageBox.getString(R.string.heroTalk26));
                                                }
                                            } else {
                                                setLvupPop(lvupResult);
                                            }
                                        } else if (MMain.SKILL_TAG == 0 && MMain.heroLv < 20) {
                                            menu.setPop(false, (byte) 0);
                                            float offsetX = sIdx % 3 * 240;
                                            float offsetY = sIdx / 3 * 180;
                                            createSmogEff(MCanvas.midX - 240.0F + offsetX, MCanvas.midY + offsetY, 26, 2.0F, 0.1F);
                                            createBeamEff(MCanvas.midX - 240.0F + offsetX, MCanvas.midY + offsetY, 6, 20, 120, 0,
                                                    360, 1.0F, 9, 20.0F);
                                        } else if (hero.skills[sIdx].unlocked) {
                                            menu.pop.swapMode = true;
                                        } else {
                                            messageBox.setPopInsertInfo(R.string.unlock, "Lv." + (hero.skills[sIdx].unlockLv + 1));
                                        }
                                    }
                                }
                            } else if (MMain.isTouch(RES.rects[133], xPos, yPos)) {
                                // rects[133] makes the popup's skill the shortcut skill when it is
                                // unlocked and differs from the current shortcut.
                                byte sIdx = menu.pop.skillIdx;
                                if (sIdx > -1 && hero.skills[sIdx].unlocked && sIdx != MMain.SHORTSKILL_NO) {
                                    MMain.SHORTSKILL_NO = sIdx;
                                    MCanvas.saveGameData();
                                }
                            } else {
                                // A tap outside the popup closes it and shows a finger hint.
                                menu.setPop(false, (byte) 0);
                                setFinger(MCanvas.midX + 360.0F, MCanvas.midY - 210.0F, (byte) 0);
                            }
                        }
                        touchCnt = 0;
                    }
                } else if (menuState == 2) {
                    // equipment
                    if (menu.tutoBlink > 0) {
                        menu.tutoBlink = 1;
                    }
                    if (tutoArrowTimer > 0 && tutoStep == 2) {
                        // Equipment tutorial step 2: a release on the second slot, 160 units right
                        // of the first, opens item 1 with its set preview and clears its new-equip
                        // mark.
                        if (touchType == 1 && MMain.isTouch(RES.rects[9], xPos - 160.0F, yPos - 0.0F)) {
                            selectedItem = 1;
                            MCanvas.setNewEquip(false, menu.subState * 18 + 1);
                            menu.setPop(true, selectedItem);
                            equipSet.create(selectedItem, equipCategory);
                            tutoArrowTimer = 0;
                        }
                    } else if (menu.popOn) {
                        if (touchType == 1) {
                            if (MMain.isTouch(MenuPop.popArea, xPos, yPos)) {
                                byte popMode = menu.pop.popMode;
                                // Popup mode 0: main levels up items above index 2 through
                                // canLvup(2, ...), with ten blink effects 10 apart. Sub equips and
                                // rechecks the best set. At heroLv 3 with upgradeLv[0] at 1 the
                                // menu closes with the equip glow; while tutoFlags[10] is 0 the
                                // tab steps to the next category, up to 5.
                                if (popMode == 0) {
                                    if (MMain.isTouch(MenuPop.btnMain, xPos, yPos)) {
                                        byte item = selectedItem;
                                        if (item > 2) {
                                            byte lvupResult = menu.canLvup((byte) 2, item, true);
                                            if (lvupResult == 0) {
                                                setLvupInfo((int) MCanvas.midY - 100);
                                                for (int i = 0; i < 10; i++) {
                                                    createBlinkMenuEff(i * 10 + (MCanvas.midX - 45.0F),
                                                            MCanvas.midY - 70.0F, 100, 5, i % 5 + 3);
                                                }
                                                createSmogEff(MCanvas.midX, MCanvas.midY - 90.0F, 27);
                                                int frame = frameCount;
                                                createBeamEff(MCanvas.midX, MCanvas.midY - 90.0F, 7, 0, 180, frame % 10 * 35,
                                                        frame % 10 * 35 + 300, 1.0F, 6, 25.0F);
                                                int heroLv = MMain.heroLv;
                                                if (20 < heroLv && heroLv < 30) {
                                                    setHeroTalk2(25, messageBox.getString(R.string.heroTalk25));
                                                }
                                            } else {
                                                setLvupPop(lvupResult);
                                            }
                                        }
                                    } else if (MMain.isTouch(MenuPop.btnSub, xPos, yPos)) {
                                        changeEquip(menu.subState, selectedItem);
                                        menu.chkBestEquip();
                                        if (MMain.heroLv == 3 && Data.upgradeLv[0] == 1) {
                                            menu.setState((byte) -1);
                                            equipFxCnt = 1;
                                            hero.setState((byte) 9);
                                            createBeamEff(hero.posX, hero.posY - 50.0F, 0, 1200, 360, 1.0F, 12);
                                        } else if (Data.tutoFlags[10] == 0) {
                                            if (equipCategory < 5) {
                                                byte next = equipCategory = (byte) (equipCategory + 1);
                                                menu.setSubState(next);
                                            }
                                        }
                                    }
                                } else if (popMode == 1 && MenuPop.upgradeCnt <= 0) {
                                    if (MMain.isTouch(MenuPop.btnMain, xPos, yPos)) {
                                        byte state = menu.canUpgrade(selectedItem, false);
                                        if (state == 0) {
                                            menu.pop.setUpgrade(false);
                                        } else {
                                            setLvupPop(state);
                                        }
                                    } else if (MMain.isTouch(MenuPop.btnAlt, xPos, yPos)) {
                                        if (menu.canUpgrade(selectedItem, true) == 0) {
                                            menu.pop.setUpgrade(true);
                                        }
                                    } else if (MMain.isTouch(MenuPop.btnSub, xPos, yPos)) {
                                        changeEquip(menu.subState, selectedItem);
                                        menu.chkBestEquip();
                                    }
                                }
                                // Popup tabs sit 180 apart. Tab 0 needs selectedItem above 2,
                                // while tab 1 is always selectable.
                                for (int tab = 0; tab < 2; tab++) {
                                    if (MMain.isTouch(RES.rects[10], xPos - tab * 180, yPos)) {
                                        if (tab != 0) {
                                            menu.setSubSelect((byte) tab);
                                            break;
                                        }
                                        if (selectedItem > 2) {
                                            menu.setSubSelect((byte) tab);
                                            break;
                                        }
                                    }
                                }
                                // Any release inside the popup hides the set preview and is used
                                // up.
                                equipSet.setLive(false);
                                return true;
                            }
                            // A release outside the popup closes it. At level 2 a finger hint then
                            // points 550 right and 200 above the centre.
                            menu.setPop(false, (byte) 0);
                            if (MMain.heroLv == 2) {
                                setFinger(MCanvas.midX + 550.0F, MCanvas.midY - 200.0F, (byte) 0);
                            }
                        } else if (touchType == 0 && MMain.isTouch(RES.rects[45], xPos, yPos)) {
                            // Pressing rects[45] while the popup is open shows the set preview
                            // until the next release.
                            equipSet.setLive(true);
                        }
                    } else if (touchType == 0) {
                        // Back press: clears combineFlags. Below level 20, an unequipped category
                        // (chkTotEquip not -1) is shown with pinfo15 instead of leaving. The first
                        // better set found shows pinfo14 and blinks; otherwise the menu closes,
                        // stats are refreshed and the data is saved.
                        if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                            chkTutorialComplete(13);
                            for (int i = 0; i < combineFlags.length; i++) {
                                combineFlags[i] = 0;
                            }
                            int totEquip = menu.chkTotEquip();
                            if (totEquip != -1 && MMain.heroLv < 20) {
                                menu.setSubState((byte) totEquip);
                                messageBox.setPopInfo(R.string.pinfo15);
                                return true;
                            }
                            if (menu.chkBestEquip() && !bestEquipAlerted) {
                                messageBox.setPopInfo(R.string.pinfo14);
                                bestEquipAlerted = true;
                                menu.bestBlink = 1;
                                return true;
                            }
                            menu.setState((byte) -1);
                            if (MMain.heroLv < 20) {
                                setHeroTalk2(10, messageBox.getString(R.string.heroTalk10));
                            }
                            hero.setStat(false);
                            // After a combine-all, leaving plays the equip glow. With under 500
                            // gold on stages 5 to 11, the free-gem check runs when getRandomInt(3)
                            // returns 0.
                            if (equipTutorial) {
                                equipFxCnt = 1;
                                statRefresh = 1;
                                hero.setState((byte) 9);
                                createBeamEff(hero.posX, hero.posY - 50.0F, 0, 1200, 360, 1.0F, 12);
                                if (MCanvas.gold < 500) {
                                    byte stageNo = MMain.STAGE_NO;
                                    if (4 < stageNo && stageNo < 12 && MMain.getRandomInt(3) == 0) {
                                        chkFreeGem();
                                    }
                                }
                            }
                            MCanvas.saveItemData();
                            MCanvas.saveQuickData();
                            return true;
                        }
                        if (MMain.isTouch(RES.rects[154], xPos, yPos)) {
                            menu.setState((byte) 3);
                            MCanvas.saveItemData();
                            MCanvas.saveQuickData();
                        } else if (MMain.isTouch(RES.rects[19], xPos, yPos)) {
                            touchCnt++;
                            dropX = yPos;
                        } else if (MMain.isTouch(RES.rects[77], xPos, yPos) && equipAllCombine(false)) {
                            if (MMain.heroLv < 20) {
                                messageBox.setPopup(52, R.string.pop52, (byte) 1);
                            } else {
                                equipAllCombine(true);
                                equipTutorial = true;
                                equipFxCnt = 1;
                                statRefresh = 1;
                                hero.setState((byte) 9);
                                createBeamEff(hero.posX, hero.posY - 50.0F, 0, 1200, 360, 1.0F, 12);
                                menu.chkBestEquip();
                                menu.setState((byte) -1);
                                chkMapHelp();
                            }
                        }
                    } else if (touchType == 2) {
                        // The equipment list scroll moves scrY directly by the step plus 2 in the
                        // same direction, so a 10-unit upward step lowers scrY by 12.
                        // scrollVelocity keeps the step for the tap check on release.
                        if (MMain.isTouch(RES.rects[19], xPos, yPos) && ++touchCnt > 5) {
                            if (dropX != yPos) {
                                float gap = dropX - yPos;
                                scrollVelocity = gap;
                                if (0.0F < gap) {
                                    menu.scrY -= gap + 2;
                                    dropX = yPos;
                                } else {
                                    menu.scrY -= gap - 2;
                                    dropX = yPos;
                                }
                            }
                        }
                    } else if (touchType == 1) {
                        // A release counts as a tap only with fewer than 10 moves and a last step
                        // under 10. There are six category tabs 130 apart, and 18 slots six per
                        // row, 160 apart with 200 between rows, offset by scrY. The new-equip mark
                        // cleared is category * 18 + slot, so category 2 slot 5 gives 41.
                        if (touchCnt < 10 && Math.abs(scrollVelocity) < 10.0F) {
                            for (int cat = 0; cat < 6; cat++) {
                                if (MMain.isTouch(RES.rects[16], xPos - cat * 130, yPos)) {
                                    byte category = (byte) cat;
                                    if (menu.subState != category) {
                                        equipCategory = category;
                                        menu.setSubState(category);
                                        break;
                                    }
                                }
                            }
                            for (int slot = 0; slot < 18; slot++) {
                                if (MMain.isTouch(RES.rects[9], xPos - slot % 6 * 160, yPos - slot / 6 * 200 - menu.scrY)) {
                                    if (menu.openCnt > 10) {
                                        byte item = selectedItem = (byte) slot;
                                        MCanvas.setNewEquip(false, menu.subState * 18 + item);
                                        menu.setPop(true, selectedItem);
                                        equipSet.create(selectedItem, equipCategory);
                                        break;
                                    }
                                }
                            }
                        }
                        touchCnt = 0;
                        scrollVelocity = 0.0F;
                    }
                } else {
                    // Inventory grid size: 10 slots in sub-tab 3 and 12 in every other sub-tab.
                    int slotCnt = 10;
                    if (menuState == 4) {
                        // inventory: pets, potions, buffs
                        if (menu.tutoBlink > 0) {
                            menu.tutoBlink = 1;
                        }
                        if (tutoArrowTimer > 0 && tutoStep == 8) {
                            // Inventory tutorial step 8: a release on the first slot opens its
                            // popup and clears the arrow.
                            if (touchType == 1 && MMain.isTouch(RES.rects[140], xPos, yPos)) {
                                equipSlot = 0;
                                menu.setPop(true, (byte) 0);
                                tutoArrowTimer = 0;
                            }
                        } else if (touchType == 1) {
                            if (!menu.popOn) {
                                // Back button: closes the menu and refreshes stats. Once STAGE_NO
                                // is above 8 and chips reach machineChip[2] + 3, popup 93 shows
                                // the first time, and then everything is saved.
                                if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                    menu.setState((byte) -1);
                                    hero.setStat(false);
                                    statRefresh = 1;
                                    if (MMain.STAGE_NO > 8 && MMain.TOT_MACHINECHIP >= Data.machineChip[2] + 3 && !chipPopShown) {
                                        chipPopShown = true;
                                        messageBox.setPopup(93, R.string.pop93, (byte) 2);
                                    }
                                    MCanvas.saveGameData();
                                    MCanvas.saveItemData();
                                    MCanvas.saveQuickData();
                                } else {
                                    // With eventLock 0 there are six tabs 80 apart and the item
                                    // grid, six per row, 160 apart with 220 between rows. Tab 5
                                    // shows info only, pinfo31 for the first row and pinfo32 for
                                    // the second. Tab 4 opens a buff once heroLv exceeds
                                    // bufLv[slot] - 20, so a bufLv of 30 needs level 11.
                                    if (menu.eventLock == 0) {
                                        for (int tab = 0; tab < 6; tab++) {
                                            if (MMain.isTouch(Menu.tabBtn, xPos, yPos - tab * 80)) {
                                                byte sub = (byte) tab;
                                                if (menu.subState != sub) {
                                                    menu.setSubState(sub);
                                                    break;
                                                }
                                            }
                                        }
                                        if (menu.subState != 3) {
                                            slotCnt = 12;
                                        }
                                        for (int slot = 0; slot < slotCnt; slot++) {
                                            if (MMain.isTouch(RES.rects[140], xPos - slot % 6 * 160, yPos - slot / 6 * 220)) {
                                                byte sub = menu.subState;
                                                if (sub == 5) {
                                                    if (slot < 6) {
                                                        messageBox.setPopInfo(R.string.pinfo31);
                                                        break;
                                                    }
                                                    messageBox.setPopInfo(R.string.pinfo32);
                                                    break;
                                                }
                                                if (sub == 4) {
                                                    if (MMain.heroLv > Data.bufLv[slot] - 20) {
                                                        menu.setPop(true, equipSlot = (byte) slot);
                                                    }
                                                    break;
                                                }
                                                menu.setPop(true, equipSlot = (byte) slot);
                                                break;
                                            }
                                        }
                                    }
                                    petPopFlag = false;
                                }
                            } else if (MenuPop.upgradeCnt == 0) {
                                // Popup buttons act only when no upgrade animation runs
                                // (upgradeCnt 0).
                                if (MMain.isTouch(MenuPop.popArea, xPos, yPos)) {
                                    byte sub = menu.subState;
                                    if (sub == 2) {
                                        if (MMain.isTouch(MenuPop.btnMain, xPos, yPos)) {
                                            menu.pop.setItemState();
                                        }
                                    } else if (sub == 4) {
                                        // Buff popup: with NO_ADS the buff simply toggles.
                                        // Otherwise an off buff within one level of bufLv starts
                                        // free the first time, when BUF_TIME is -1, stamping the
                                        // time and saving. Later uses show ad buf + 9, so buff 2
                                        // shows ad 11, and close the popup.
                                        if (MMain.isTouch(MenuPop.btnMain, xPos, yPos)) {
                                            byte buf = menu.pop.bufIdx;
                                            if (MMain.NO_ADS) {
                                                Data.bufOn[buf] ^= true;
                                            } else {
                                                int unlockLv = Data.bufLv[buf];
                                                if (MMain.heroLv >= unlockLv - 1 && !Data.bufOn[buf]) {
                                                    long[] bufTime = MMain.BUF_TIME;
                                                    if (bufTime[buf] == -1L) {
                                                        bufTime[buf] = MMain.getCurTime();
                                                        MCanvas.saveEtcData(true);
                                                        Data.bufOn[buf] = true;
                                                        MCanvas.setBlink5(MCanvas.midX, MCanvas.midY - 80.0F);
                                                        for (int i = 0; i < 10; i++) {
                                                            createBlinkMenuEff(i * 10 + (MCanvas.midX - 45.0F),
                                                                    MCanvas.midY - 70.0F, 100, 2, i % 3 + 5);
                                                        }
                                                    } else {
                                                        MCanvas.ma.showAds(buf + 9);
                                                        menu.setPop(false, (byte) 0);
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        byte popMode = menu.pop.popMode;
                                        // popMode 1 in sub-tab 3 offers level up and sell; in
                                        // other sub-tabs it offers upgrade, the alternate upgrade
                                        // and equip. Modes 0 and 2 offer a level up with effects,
                                        // or equip, which also completes tutorial 5.
                                        if (popMode != 0 && popMode != 2) {
                                            if (popMode == 1) {
                                                if (sub == 3) {
                                                    if (MMain.isTouch(MenuPop.btnLvup, xPos, yPos)) {
                                                        byte lvupResult = menu.canLvup((byte) 4, equipSlot, true);
                                                        if (lvupResult == 0) {
                                                            setLvupInfo(MCanvas.midY - 100.0F);
                                                            MCanvas.setBlink5(MCanvas.midX, MCanvas.midY - 90.0F);
                                                            for (int i = 0; i < 10; i++) {
                                                                createBlinkMenuEff(i * 10 + (MCanvas.midX - 45.0F),
                                                                        MCanvas.midY - 70.0F, 100, 2, i % 3 + 5);
                                                            }
                                                        } else {
                                                            setLvupPop(lvupResult);
                                                        }
                                                    } else if (MMain.isTouch(MenuPop.btnSub, xPos, yPos)
                                                            && menu.pop.saleItem()) {
                                                        MCanvas.blinkEffCnt2 = 1;
                                                    }
                                                } else if (MMain.isTouch(MenuPop.btnMain, xPos, yPos)) {
                                                    byte state = menu.canUpgrade(equipSlot, false);
                                                    if (state == 0) {
                                                        menu.pop.setUpgrade(false);
                                                    } else {
                                                        setLvupPop(state);
                                                    }
                                                } else if (MMain.isTouch(MenuPop.btnAlt, xPos, yPos)) {
                                                    if (menu.canUpgrade(equipSlot, true) == 0) {
                                                        menu.pop.setUpgrade(true);
                                                    }
                                                } else if (MMain.isTouch(MenuPop.btnSub, xPos, yPos)) {
                                                    changeInven(menu.subState, equipSlot, true);
                                                }
                                            }
                                        } else if (MMain.isTouch(MenuPop.btnMain, xPos, yPos)) {
                                            byte lvupResult = menu.canLvup((byte) 4, equipSlot, true);
                                            if (lvupResult == 0) {
                                                setLvupInfo(MCanvas.midY - 100.0F);
                                                for (int i = 0; i < 10; i++) {
                                                    createBlinkMenuEff(i * 10 + (MCanvas.midX - 45.0F), MCanvas.midY,
                                                            100, 5, i % 3 + 5);
                                                }
                                                createSmogEff(MCanvas.midX, MCanvas.midY - 90.0F, 27);
                                                int frame = frameCount;
                                                createBeamEff(MCanvas.midX, MCanvas.midY - 90.0F, 7, 0, 180, frame % 10 * 35,
                                                        frame % 10 * 35 + 300, 1.0F, 6, 25.0F);
                                            } else {
                                                setLvupPop(lvupResult);
                                            }
                                        } else if (MMain.isTouch(MenuPop.btnSub, xPos, yPos)) {
                                            chkTutorialComplete(5);
                                            changeInven(menu.subState, equipSlot, true);
                                        }
                                        // Outside sub-tab 3 the popup has three tabs 180 apart,
                                        // and the release is used up here whether or not a tab was
                                        // hit.
                                        if (menu.subState != 3) {
                                            for (int tab = 0; tab < 3; tab++) {
                                                if (MMain.isTouch(RES.rects[10], xPos - tab * 180, yPos)) {
                                                    menu.setSubSelect((byte) tab);
                                                    return true;
                                                }
                                            }
                                            return true;
                                        }
                                    }
                                } else {
                                    // A tap outside the popup in the buff tab buys no-ads through
                                    // rects[127] unless it is already owned. Any other tap outside
                                    // closes the popup.
                                    if (menu.subState == 4) {
                                        if (MMain.isTouch(RES.rects[127], xPos, yPos)) {
                                            if (!MMain.NO_ADS) {
                                                MCanvas.ma.mBillingManager.purchase("noads");
                                            }
                                        } else {
                                            menu.setPop(false, (byte) 0);
                                        }
                                    } else {
                                        menu.setPop(false, (byte) 0);
                                    }
                                }
                            }
                        }
                    } else if (menuState == 3) {
                        // shop
                        if (menu.tutoBlink > 0) {
                            menu.tutoBlink = 1;
                        }
                        // Mileage panel: the area 200 units left of the back button holds
                        // mileageHold while pressed and releases it on touch-up. Back closes the
                        // panel and resets its scroll. In tab 4, drags over 20 units after 5 moves
                        // scroll by their own size.
                        if (menu.mileageOn) {
                            if (touchType == 0) {
                                if (MMain.isTouch(Menu.backBtn, 200.0F + xPos, yPos)) {
                                    menu.mileageHold = true;
                                } else if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                    menu.mileageOn = false;
                                    menu.mileageTexts = null;
                                    System.gc();
                                    menu.mileageScroll = 0.0F;
                                }
                                dropX = yPos;
                            } else if (touchType == 1) {
                                touchCnt = 0;
                                if (MMain.isTouch(Menu.backBtn, xPos + 200.0F, yPos)) {
                                    menu.mileageHold = false;
                                }
                            } else if (touchType == 2 && menu.subState == 4 && MMain.isTouch(RES.rects[19], xPos, yPos)
                                    && ++touchCnt > 5) {
                                if (dropX != yPos) {
                                    float gap = dropX - yPos;
                                    float abs = Math.abs(gap);
                                    if (abs > 20.0F) {
                                        if (gap > 0.0F) {
                                            menu.setScr((byte) 2, abs);
                                            dropX = yPos;
                                        } else {
                                            menu.setScr((byte) 3, abs);
                                            dropX = yPos;
                                        }
                                    }
                                }
                            }
                        } else {
                            // Any shop touch while the shop animation is between frames 31 and 91
                            // jumps it to 92.
                            if (shopAnimCnt > 0 && 30 < shopAnimCnt && shopAnimCnt < 92) {
                                shopAnimCnt = 92;
                            }
                            if (!popupOn) {
                                if (touchType == 0) {
                                    if (!menu.popOn) {
                                        if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                            // Same one-time tutorial exit as the stat menu: it
                                            // closes the shop and raises hint 8 when the battle
                                            // stat meets stagePower[3].
                                            if (Data.progress[2] == 0 && Data.tutoFlags[36] == 1
                                                    && MMain.BATTLE_STAT >= Data.stagePower[3]) {
                                                if (!tutorialHints[8]) {
                                                    tutorialHints[8] = true;
                                                    tutoStart = 1;
                                                    tutoReward = -1;
                                                    menu.setState((byte) -1);
                                                    touchCnt = 0;
                                                    hero.setStat(false);
                                                    Data.tutoFlags[36] = 2;
                                                    MCanvas.saveGameData();
                                                    return true;
                                                }
                                            }
                                            // In tab 4, back first closes an open box. With no box
                                            // it leaves, reminding through popup 5 below level 30
                                            // when equipment is unequipped, and saves.
                                            if (menu.subState == 4) {
                                                Box box = menu.box;
                                                if (box.alive) {
                                                    box.setLive(false);
                                                } else {
                                                    menu.setState((byte) -1);
                                                    if (MMain.heroLv < 30 && menu.chkTotEquip() != -1) {
                                                        messageBox.setPopup(5, R.string.pop5, (byte) 1);
                                                    }
                                                    MCanvas.saveItemData();
                                                    MCanvas.saveQuickData();
                                                }
                                            } else if (MMain.heroLv < 10 && MCanvas.gold >= Data.shopCost[0][0] && !shopWarnShown) {
                                                messageBox.setWarning(R.string.warn30);
                                                shopWarnShown = true;
                                            } else if (MMain.heroLv >= 40 && MMain.TOT_MACHINECHIP >= Data.machineChip[2] + 3
                                                    && !chipPopShown) {
                                                menu.setState((byte) -1);
                                                chipPopShown = true;
                                                messageBox.setPopup(93, R.string.pop93, (byte) 2);
                                            } else {
                                                menu.setState((byte) -1);
                                                byte tab = shopTab;
                                                if (tab == 0) {
                                                    // showEquipPop gates the equipment reminder for tab
                                                    // 0. From level 30 with under 500 of itemCnt[0],
                                                    // popups 45, 89 or 46 can take precedence and block
                                                    // popup 5. shown ^ 1 turns "popup 46 was shown" into
                                                    // "do not show 5".
                                                    int showEquipPop;
                                                    if (MMain.heroLv >= 30) {
                                                        if (Data.itemCnt[0] < 500) {
                                                            if (shopFlags[6] && !potionPopShown) {
                                                                messageBox.setPopup(45, R.string.pop45, (byte) 1);
                                                                potionPopShown = true;
                                                                showEquipPop = 0;
                                                            } else if (MMain.TOT_MACHINECHIP > 0) {
                                                                messageBox.setPopup(89, R.string.pop89, (byte) 1);
                                                                showEquipPop = 0;
                                                            } else if (MMain.heroLv >= 49) {
                                                                int shown = 0;
                                                                for (int i = 0; i < 10; i++) {
                                                                    if (Data.equipLv[i] >= 80) {
                                                                        messageBox.setPopup(46, R.string.pop46, (byte) 1);
                                                                        shown = 1;
                                                                        break;
                                                                    }
                                                                }
                                                                showEquipPop = shown ^ 1;
                                                            } else {
                                                                showEquipPop = 1;
                                                            }
                                                        } else {
                                                            showEquipPop = 1;
                                                        }
                                                    } else if (menu.chkTotEquip() != -1) {
                                                        showEquipPop = 1;
                                                    } else {
                                                        showEquipPop = 0;
                                                    }
                                                    if (showEquipPop != 0 && menu.chkTotEquip() != -1) {
                                                        messageBox.setPopup(5, R.string.pop5, (byte) 1);
                                                    }
                                                } else if (tab == 1) {
                                                    // Tabs 1 and 2 remind about fairies when chkTotFairy
                                                    // finds some. The popup depends on whether
                                                    // tutoFlags[14] or tutoFlags[24] is still 0.
                                                    if (menu.chkTotFairy((byte) 1)) {
                                                        if (Data.tutoFlags[14] == 0) {
                                                            messageBox.setPopup(3, R.string.pop3, (byte) 0);
                                                        } else {
                                                            messageBox.setPopup(6, R.string.pop6, (byte) 1);
                                                        }
                                                    }
                                                } else if (tab == 2 && menu.chkTotFairy((byte) 2)) {
                                                    if (Data.tutoFlags[24] == 0) {
                                                        messageBox.setPopup(4, R.string.pop4, (byte) 0);
                                                    } else {
                                                        messageBox.setPopup(7, R.string.pop7, (byte) 1);
                                                    }
                                                }
                                                // The tab is forgotten on exit. With under 500 gold
                                                // past stage 4, the free-gem check runs when
                                                // getRandomInt(3) returns 0.
                                                shopTab = 0;
                                                if (MMain.STAGE_NO > 4 && MCanvas.gold < 500 && MMain.getRandomInt(3) == 0) {
                                                    chkFreeGem();
                                                }
                                            }
                                        } else {
                                            // rects[129] opens the mileage panel from tab 4, and
                                            // rects[154] switches to equipment from tab 0.
                                            if (MMain.isTouch(RES.rects[129], xPos, yPos)) {
                                                if (menu.subState == 4) {
                                                    menu.mileageOn = true;
                                                    menu.mileageTexts = messageBox.getStringArray(R.array.strMileage);
                                                    return true;
                                                }
                                            }
                                            if (MMain.isTouch(RES.rects[154], xPos, yPos)) {
                                                if (menu.subState == 0) {
                                                    menu.setState((byte) 2);
                                                    return true;
                                                }
                                            }
                                            byte boxState = menu.box.boxState;
                                            // Tabs respond only while the box is idle, boxState 0
                                            // or 1. Tabs 1, 2 and 4 unlock at heroLv 4, 49 and 39,
                                            // shown as Lv.5, Lv.50 and Lv.40. Tab 4 records a
                                            // scroll anchor, and tab 0's rects[46] opens the info
                                            // panel.
                                            if (boxState == 1 || boxState == 0) {
                                                for (int tab = 0; tab < 6; tab++) {
                                                    if (MMain.isTouch(Menu.tabBtn, xPos, yPos - tab * 80)) {
                                                        if (tab == 1 && MMain.heroLv < 4) {
                                                            messageBox.setPopInsertInfo(R.string.unlock, "Lv.5");
                                                            break;
                                                        }
                                                        if (tab == 2 && MMain.heroLv < 49) {
                                                            messageBox.setPopInsertInfo(R.string.unlock, "Lv.50");
                                                            break;
                                                        }
                                                        if (tab == 4 && MMain.heroLv < 39) {
                                                            messageBox.setPopInsertInfo(R.string.unlock, "Lv.40");
                                                            break;
                                                        }
                                                        byte sub = (byte) tab;
                                                        if (menu.subState != sub) {
                                                            shopTab = sub;
                                                            menu.setSubState(sub);
                                                            break;
                                                        }
                                                    }
                                                }
                                                byte sub = menu.subState;
                                                if (sub == 4) {
                                                    if (MMain.isTouch(RES.rects[19], xPos, yPos)) {
                                                        touchCnt++;
                                                        dropX = yPos;
                                                    }
                                                    return true;
                                                }
                                                if (sub == 0 && MMain.isTouch(RES.rects[46], xPos, yPos)) {
                                                    if (!menu.infoOn) {
                                                        menu.infoOn = true;
                                                        return true;
                                                    }
                                                }
                                                return true;
                                            }
                                        }
                                    }
                                } else if (touchType == 2) {
                                    // In tab 4 with no popup, steps over 20 units after 5 moves
                                    // scroll by twice their size, re-anchoring dropX each time.
                                    if (!menu.popOn && MMain.isTouch(RES.rects[19], xPos, yPos) && menu.subState == 4
                                            && ++touchCnt > 5) {
                                        if (dropX != yPos) {
                                            float gap = dropX - yPos;
                                            float abs = Math.abs(gap);
                                            if (abs > 20.0F) {
                                                if (0.0F < gap) {
                                                    menu.setScr((byte) 2, abs * 2.0F);
                                                    dropX = yPos;
                                                } else {
                                                    menu.setScr((byte) 3, abs * 2.0F);
                                                    dropX = yPos;
                                                }
                                            }
                                        }
                                    }
                                } else if (touchType == 1) {
                                    // Shop releases count as taps only with fewer than 10 moves.
                                    if (touchCnt < 10) {
                                        byte sub = menu.subState;
                                        if (sub == 3) {
                                            if (!menu.popOn) {
                                                if (!MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                                    // Gem shop: 15 buttons five per row, 190 apart with
                                                    // 160 between rows. Slot 0 shows ad 3 while under
                                                    // its limit, 1 to 4 buy "gem0" to "gem3", 5 to 9
                                                    // open popups 0 to 4, 10 to 12 buy runes, and 14
                                                    // closes the shop and opens the piggy bank.
                                                    for (int slot = 0; slot < 15; slot++) {
                                                        if (MMain.isTouch(RES.rects[42], xPos - slot % 5 * 190, yPos - slot / 5 * 160)) {
                                                            if (slot == 0) {
                                                                if (Data.adsWatched[3] < Data.adsLimit[3]) {
                                                                    MCanvas.ma.showAds(3);
                                                                }
                                                                break;
                                                            }
                                                            if (slot < 5) {
                                                                MCanvas.ma.mBillingManager.purchase("gem" + (slot - 1));
                                                                break;
                                                            }
                                                            if (slot < 10) {
                                                                menu.setPop(true, (byte) (slot - 5));
                                                                break;
                                                            }
                                                            if (slot < 13) {
                                                                MCanvas.ma.mBillingManager.purchase("runes");
                                                                break;
                                                            }
                                                            if (slot == 14) {
                                                                menu.setState((byte) -1);
                                                                piggyTimer = 1;
                                                            }
                                                            break;
                                                        }
                                                    }
                                                } else {
                                                    menu.setState((byte) -1);
                                                }
                                            } else if (MMain.isTouch(MenuPop.popArea, xPos, yPos)) {
                                                // With the piggy bank open inside this popup, its
                                                // buy button buys the current step once TOT_BANK
                                                // reaches bankSteps[step * 2].
                                                if (piggyTimer > 0) {
                                                    if (MMain.isTouch(RES.rects[47], xPos, yPos)) {
                                                        int savings = Data.bankSteps[MMain.PIGGY_STEP * 2];
                                                        if (MMain.TOT_BANK >= savings) {
                                                            MCanvas.ma.mBillingManager.purchase("bank" + (int) MMain.PIGGY_STEP);
                                                        }
                                                    }
                                                } else {
                                                    // Potion buttons 180 apart buy 1, 2 or 3 lots. The
                                                    // cost is prices[potion + 5] times (amount + 1), and
                                                    // each lot gives 20 potions, so amount 2 costs three
                                                    // times the price for 60. After a purchase with
                                                    // potionIdx above 0, setPotionId becomes potionIdx -
                                                    // 1.
                                                    for (int amount = 0; amount < 3; amount++) {
                                                        if (MMain.isTouch(RES.rects[43], xPos - amount * 180, yPos)) {
                                                            int potion = menu.potionIdx;
                                                            byte[] potionTypes = Data.potionTypes;
                                                            if (potion < potionTypes.length) {
                                                                byte potionType = potionTypes[potion];
                                                                int[] prices = Data.prices;
                                                                int priceIdx = potion + 5;
                                                                byte result = MCanvas.resetItem((byte) 1,
                                                                        prices[priceIdx] + prices[priceIdx] * amount, false, true);
                                                                if (result == 0) {
                                                                    MCanvas.resetItem(potionType, amount * 20 + 20, true, true);
                                                                    MCanvas.sndPlayer.playSound(2, false);
                                                                    if (potion > 0) {
                                                                        potion--;
                                                                        MMain.setPotionId = potion;
                                                                    }
                                                                } else {
                                                                    setLvupPop(result);
                                                                }
                                                            }
                                                        }
                                                    }
                                                    byte selPotion = menu.potionIdx;
                                                    // rects[134] selects the shown potion for quick use,
                                                    // storing potionIdx - 1, when potionIdx is above 0.
                                                    if (MMain.isTouch(RES.rects[134], xPos, yPos) && selPotion > 0) {
                                                        MMain.setPotionId = selPotion - 1;
                                                        MCanvas.saveQuickData();
                                                    }
                                                }
                                            } else {
                                                menu.setPop(false, (byte) 0);
                                            }
                                        } else if (sub == 5) {
                                            if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                                menu.setState((byte) -1);
                                            } else {
                                                // Sub-tab 5 has four buttons in a 2 by 2 grid, 480
                                                // apart with 250 between rows: open box tab 4, buy
                                                // no-ads, buy the gold pass, or open the piggy bank.
                                                for (int btn = 0; btn < 4; btn++) {
                                                    if (MMain.isTouch(RES.rects[151], xPos - btn % 2 * 480, yPos - btn / 2 * 250)) {
                                                        if (btn == 0) {
                                                            menu.setSubState((byte) 4);
                                                        } else if (btn == 1) {
                                                            MCanvas.ma.mBillingManager.purchase("noads");
                                                        } else if (btn == 2) {
                                                            MCanvas.ma.mBillingManager.purchase("goldpass");
                                                        } else if (btn == 3) {
                                                            piggyTimer = 1;
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            Box box = menu.box;
                                            byte boxState = box.boxState;
                                            if (boxState == 1) {
                                                if (sub <= 2) {
                                                    int chest = 0;
                                                    // Three chests 100 apart. In tabs 1 and 2, chest 0
                                                    // shows that tab's ad while under its limit instead
                                                    // of opening. openChest returns 0 on success, which
                                                    // completes tutorial 3, -1 for no message, and any
                                                    // other code for setLvupPop.
                                                    while (chest < 3) {
                                                        if (!MMain.isTouch(RES.rects[17], xPos, yPos - chest * 100)) {
                                                            chest++;
                                                            continue;
                                                        }
                                                        if (chest == 0) {
                                                            byte chestTab = menu.subState;
                                                            if (chestTab > 0) {
                                                                if (Data.adsWatched[chestTab] < Data.adsLimit[chestTab]) {
                                                                    MCanvas.ma.showAds(chestTab);
                                                                }
                                                                break;
                                                            }
                                                        }
                                                        byte openResult = menu.openChest(chest, true);
                                                        if (openResult == 0) {
                                                            chkTutorialComplete(3);
                                                        } else if (openResult != -1) {
                                                            setLvupPop(openResult);
                                                        }
                                                        break;
                                                    }
                                                    // From level 20, rects[142] opens sub-tab 5 when
                                                    // chestMode is 0, or the pass popup when it is 1,
                                                    // remembering to come back to the shop.
                                                    if (MMain.isTouch(RES.rects[142], xPos, yPos) && MMain.heroLv > 19) {
                                                        int chestMode = menu.chestMode;
                                                        if (chestMode == 0) {
                                                            menu.setSubState((byte) 5);
                                                        } else if (chestMode == 1) {
                                                            menu.setState((byte) 6);
                                                            menu.setPop(true, (byte) 0);
                                                            backToShop = 3;
                                                        }
                                                    }
                                                } else if (sub == 4) {
                                                    // An open box in tab 4: for types other than 15 and
                                                    // 16, rects[60] buys "pack<packId - 4>", so packId 6
                                                    // buys pack2; elsewhere the tap closes the box. Both
                                                    // clear upgradeReady. Types 15 and 16 show ad 7
                                                    // instead.
                                                    if (box.alive) {
                                                        byte boxType = box.boxType;
                                                        if (boxType != 15 && boxType != 16) {
                                                            if (MMain.isTouch(RES.rects[60], xPos, yPos)) {
                                                                MCanvas.ma.mBillingManager.purchase("pack" + (menu.box.packId - 4));
                                                            } else {
                                                                menu.box.setLive(false);
                                                            }
                                                            menu.upgradeReady = false;
                                                            setUpgradeHero(0, false);
                                                        } else if (MMain.isTouch(RES.rects[60], xPos, yPos)) {
                                                            MCanvas.ma.showAds(7);
                                                        } else {
                                                            menu.box.setLive(false);
                                                        }
                                                    } else if (menu.scrSpeed == 0.0F) {
                                                        if (menu.scrDir != -1) {
                                                            menu.setScr((byte) -1, 0.0F);
                                                        }
                                                        if (MMain.isTouch(RES.rects[19], xPos, yPos)) {
                                                            for (int boxIdx = 0; boxIdx < 12; boxIdx++) {
                                                                if (MMain.isTouch(RES.rects[22], xPos - boxIdx % 3 * 320,
                                                                        yPos - boxIdx / 3 * 320 - menu.scrY)) {
                                                                    if (boxIdx == 0) {
                                                                        if (Data.boxOpened[0] == 0) {
                                                                            menu.createBox((byte) (boxIdx + 3), MCanvas.midX,
                                                                                    MMain.scrH + 120);
                                                                            break;
                                                                        }
                                                                        messageBox.setWarning(R.string.warn24);
                                                                        break;
                                                                    }
                                                                    menu.createBox((byte) (boxIdx + 3), MCanvas.midX, MMain.scrH + 120);
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            } else if (boxState == 2) {
                                                // Box result: the first tap clears the lucky text.
                                                // Then rects[60] after 30 frames shows the result,
                                                // marks the shop warning as seen and, below level
                                                // 20, shows the tab's popup. At exactly level 36 in
                                                // tab 4, with box 0 unopened, that box appears next.
                                                if (box.luckyText != null) {
                                                    box.luckyText = null;
                                                    System.gc();
                                                } else if (MMain.isTouch(RES.rects[60], xPos, yPos)) {
                                                    Box openedBox = menu.box;
                                                    if (openedBox.animTimer > 30) {
                                                        openedBox.initResult();
                                                        shopWarnShown = true;
                                                        if (MMain.heroLv < 20) {
                                                            byte chestTab = menu.subState;
                                                            if (chestTab == 0) {
                                                                messageBox.setPopup(2, R.string.pop2, (byte) 0);
                                                            } else if (chestTab == 1) {
                                                                messageBox.setPopup(3, R.string.pop3, (byte) 0);
                                                            } else if (chestTab == 2) {
                                                                messageBox.setPopup(4, R.string.pop4, (byte) 0);
                                                            }
                                                        } else {
                                                            if (menu.subState == 4 && Data.boxOpened[0] == 0 && MMain.heroLv == 36) {
                                                                menu.createBox((byte) 3, MCanvas.midX, MMain.scrH + 120);
                                                            }
                                                        }
                                                        menu.chkBoxLv(false);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    touchCnt = 0;
                                }
                            }
                        }
                    } else if (menuState == 5) {
                        // quests
                        if (menu.tutoBlink > 0) {
                            menu.tutoBlink = 1;
                        }
                        if (tutoArrowTimer > 0 && tutoStep == 4) {
                            // Quest tutorial step 4: a release on the first row claims quest 0 of
                            // type 0 with sound and blink, and clears the arrow.
                            if (touchType == 1 && MMain.isTouch(RES.rects[21], xPos, yPos)) {
                                if (resetQuest(0, 0) == 0) {
                                    MCanvas.sndPlayer.playSound(2, false);
                                    MCanvas.blinkEffCnt2 = 1;
                                }
                                tutoArrowTimer = 0;
                            }
                        } else if (touchType == 0) {
                            // Back closes the quests and resets the scroll. Below level 19 at step
                            // 4 it says talk 12 and ends the step; from 19 on it calls
                            // setQuest(1). Both paths save.
                            if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                menu.setState((byte) -1);
                                menu.scrY = 0.0F;
                                if (MMain.heroLv < 19) {
                                    if (tutoStep == 4) {
                                        setHeroTalk2(12, messageBox.getString(R.string.heroTalk12));
                                        tutoStep = -1;
                                    }
                                } else {
                                    setQuest((byte) 1);
                                }
                                MCanvas.saveGameData();
                                MCanvas.saveQuickData();
                            }
                            // A press in the list area records the scroll anchor. Otherwise the
                            // four tabs 80 apart switch the sub-tab.
                            if (MMain.isTouch(RES.rects[20], xPos, yPos)) {
                                touchCnt++;
                                dropX = yPos;
                            } else {
                                for (int tab = 0; tab < 4; tab++) {
                                    if (MMain.isTouch(Menu.tabBtn, xPos, yPos - tab * 80)) {
                                        byte sub = (byte) tab;
                                        if (menu.subState != sub) {
                                            menu.setSubState(sub);
                                            return true;
                                        }
                                    }
                                }
                            }
                        } else if (touchType == 2) {
                            // Quest scroll: steps over 20 units after 5 moves scroll by one and a
                            // half times their size, so 40 becomes 60.
                            if (MMain.isTouch(RES.rects[20], xPos, yPos) && ++touchCnt > 5) {
                                if (dropX != yPos) {
                                    float gap = dropX - yPos;
                                    float abs = Math.abs(gap);
                                    if (abs > 20.0F) {
                                        if (0.0F < gap) {
                                            menu.setScr((byte) 2, abs + abs / 2.0F);
                                            dropX = yPos;
                                        } else {
                                            menu.setScr((byte) 3, abs + abs / 2.0F);
                                            dropX = yPos;
                                        }
                                    }
                                }
                            }
                        } else if (touchType == 1) {
                            byte sub = menu.subState;
                            // Quest rows are 120 apart and offset by scrY. Sub-tabs 0, 2 and 3
                            // list 16, 10 and 15 rows and claim through resetQuest(type, row),
                            // where 0 means success. Sub-tab 0 also completes tutorial 2.
                            if (sub == 0) {
                                if (menu.scrSpeed == 0.0F) {
                                    for (int quest = 0; quest < 16; quest++) {
                                        if (MMain.isTouch(RES.rects[21], xPos, yPos - quest * 120 - menu.scrY)) {
                                            if (resetQuest(0, quest) == 0) {
                                                MCanvas.sndPlayer.playSound(2, false);
                                                MCanvas.blinkEffCnt2 = 1;
                                                chkTutorialComplete(2);
                                            }
                                            break;
                                        }
                                    }
                                }
                            } else if (sub == 1) {
                                // NPC quests: 38 rows, where status 5 is claimable. The reward
                                // adds getPercent(reward, bonus, 100) when the item2 bonus is
                                // positive. At 1000 or more popup 70 asks first, and its right
                                // button claims; smaller amounts are claimed at once. npcQuestIdx
                                // tells setNpcQuestRewards which quest.
                                for (int quest = 0; quest < 38; quest++) {
                                    if (MMain.isTouch(RES.rects[21], xPos, yPos - quest * 120 - menu.scrY)) {
                                        if (quests[quest].status == 5) {
                                            npcQuestIdx = quest;
                                            int reward = quests[quest].reward;
                                            int bonus = MMain.getItem2Data(5, (byte) 2, Data.item2Lv[5]);
                                            if (bonus > 0) {
                                                reward += MMain.getPercent(reward, bonus, 100);
                                            }
                                            if (reward >= 1000) {
                                                messageBox.setPopup(70, R.string.pop70, "\n\n" + reward + " + " + reward, (byte) 1);
                                            } else {
                                                setNpcQuestRewards(false);
                                            }
                                            menu.npcRewardCnt++;
                                            break;
                                        }
                                    }
                                }
                                // Help bubbles: rects[72] toggles a row's help when its status is
                                // not 0. Rows that were not hit close theirs, and a locked row's
                                // rects[85] names the earlier quest as prereqId + 1.
                                for (int quest = 0; quest < 38; quest++) {
                                    float questY = yPos - quest * 120;
                                    if (MMain.isTouch(RES.rects[72], xPos, questY - menu.scrY)) {
                                        if (quests[quest].status != 0) {
                                            quests[quest].setHelp(!quests[quest].helpOn);
                                            break;
                                        }
                                    } else {
                                        if (quests[quest].helpOn) {
                                            quests[quest].setHelp(false);
                                        }
                                        if (MMain.isTouch(RES.rects[85], xPos, questY - menu.scrY)) {
                                            if (quests[quest].status == 0 && quests[quest].prereqId != -1) {
                                                messageBox.setPopInsertInfo(R.string.prvQuest, quests[quest].prereqId + 1);
                                                break;
                                            }
                                        }
                                    }
                                }
                            } else if (sub == 2) {
                                if (menu.scrSpeed == 0.0F) {
                                    for (int quest = 0; quest < 10; quest++) {
                                        if (MMain.isTouch(RES.rects[21], xPos, yPos - quest * 120 - menu.scrY)) {
                                            if (resetQuest(2, quest) == 0) {
                                                MCanvas.sndPlayer.playSound(2, false);
                                                MCanvas.blinkEffCnt2 = 1;
                                            }
                                            break;
                                        }
                                    }
                                }
                            } else if (sub == 3 && menu.scrSpeed == 0.0F) {
                                for (int quest = 0; quest < 15; quest++) {
                                    if (MMain.isTouch(RES.rects[21], xPos, yPos - quest * 120 - menu.scrY)) {
                                        if (resetQuest(3, quest) == 0) {
                                            MCanvas.sndPlayer.playSound(2, false);
                                            MCanvas.blinkEffCnt2 = 1;
                                        }
                                        break;
                                    }
                                }
                            }
                            touchCnt = 0;
                        }
                    } else if (menuState == 6) {
                        // pass
                        if (menu.tutoBlink > 0) {
                            menu.tutoBlink = 1;
                        }
                        // Pass popup (state 6). Inside rects[116] the buy button buys the gold
                        // pass.
                        if (menu.popOn) {
                            if (touchType == 0) {
                                if (MMain.isTouch(RES.rects[116], xPos, yPos)) {
                                    if (MMain.isTouch(RES.rects[47], xPos, yPos)) {
                                        MCanvas.ma.mBillingManager.purchase("goldpass");
                                    }
                                } else {
                                    // A press outside the popup closes it, scrolls to the far end
                                    // with scrX = -scrW + 200, and checks pass level 9.
                                    menu.setPop(false, (byte) 0);
                                    menu.scrX = -menu.scrW + 200.0F;
                                    menu.setScr((byte) 1, 100.0F);
                                    menu.chkPass(9, true, (int) (MCanvas.midX + 280.0F));
                                }
                            }
                        } else {
                            // While a box is shown, only rects[60] presses act: state 1 opens the
                            // package, and state 2 after 5 frames shows the result.
                            boolean boxAlive = menu.box.alive;
                            if (boxAlive) {
                                if (touchType == 0 && MMain.isTouch(RES.rects[60], xPos, yPos)) {
                                    Box box = menu.box;
                                    byte boxState = box.boxState;
                                    if (boxState == 1) {
                                        menu.openPackage();
                                    } else if (boxState == 2 && box.animTimer > 5) {
                                        box.initResult();
                                    }
                                }
                            } else if (touchType == 0) {
                                if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                    // Back returns to the shop when the pass menu was opened from
                                    // there. Otherwise it saves everything and clears
                                    // missionFlags[2].
                                    if (backToShop == 3) {
                                        menu.setState((byte) 3);
                                        backToShop = -1;
                                    } else {
                                        MCanvas.saveGameData();
                                        MCanvas.saveItemData();
                                        MCanvas.saveQuickData();
                                        missionFlags[2] = false;
                                        // chkRewards returning true keeps the menu open. Otherwise
                                        // it closes, and on the home map quest 0 in status 4
                                        // triggers NPC talk npc3; after level 20 with a name, task
                                        // 28 runs instead.
                                        if (!chkRewards()) {
                                            menu.setState((byte) -1);
                                            if (stageIdx == 0) {
                                                if (quests[0].status == 4) {
                                                    setNpcTalk(1, messageBox.getString(R.string.npc3));
                                                } else if (MMain.heroLv > 20 && MMain.USER_NAME != null) {
                                                    MyGame.startTask((byte) 28, "id=" + MMain.USER_NAME, null, null);
                                                }
                                            }
                                        }
                                    }
                                } else if (MMain.isTouch(RES.rects[70], xPos, yPos)) {
                                    // rects[70] opens the gold pass popup unless the pass is
                                    // owned, and rects[88] resets a finished mission or shakes the
                                    // panel.
                                    if (!MMain.GET_GOLDPASS) {
                                        menu.setPop(true, (byte) 0);
                                    }
                                } else if (MMain.isTouch(RES.rects[88], xPos, yPos)) {
                                    if (menu.missionDone) {
                                        menu.resetMission();
                                    } else {
                                        menu.shake = 1;
                                    }
                                } else if (MMain.isTouch(RES.rects[26], xPos, yPos)) {
                                    // A press in the pass track records a horizontal anchor in
                                    // startX.
                                    touchCnt++;
                                    startX = xPos;
                                }
                            } else if (touchType == 2) {
                                // Horizontal scroll after 5 moves: steps over 20 units scroll by
                                // twice their size, direction 1 when the finger moved left and 0
                                // when right. A scroll clears menu.dragged.
                                if (MMain.isTouch(RES.rects[26], xPos, yPos) && ++touchCnt > 5) {
                                    if (startX != xPos) {
                                        float gap = startX - xPos;
                                        float abs = Math.abs(gap);
                                        if (abs > 20.0F) {
                                            if (0.0F < gap) {
                                                menu.setScr((byte) 1, abs * 2.0F);
                                                startX = xPos;
                                            } else {
                                                menu.setScr((byte) 0, abs * 2.0F);
                                                startX = xPos;
                                            }
                                            menu.dragged = false;
                                        }
                                    }
                                }
                            } else if (touchType == 1) {
                                // Releases act once scrolling stops. A release just after a drag
                                // only clears menu.dragged. Pass levels sit 240 apart offset by
                                // scrX: rects[24] claims the free reward and rects[25] the gold
                                // one.
                                if (menu.scrDir == -1) {
                                    if (boxAlive) {
                                        if (MMain.isTouch(RES.rects[60], xPos, yPos)) {
                                            menu.openPackage();
                                        }
                                    } else if (menu.dragged) {
                                        menu.dragged = false;
                                    } else if (MMain.isTouch(RES.rects[26], xPos, yPos)) {
                                        for (int level = 0; level < 10; level++) {
                                            float levelX = xPos - level * 240;
                                            if (MMain.isTouch(RES.rects[24], levelX - menu.scrX, yPos)) {
                                                if (menu.chkPass(level, false, (int) xPos)) {
                                                    MCanvas.blinkEffCnt2 = 1;
                                                    MCanvas.sndPlayer.playSound(50, false);
                                                    // Claiming free level 3 without the gold pass also
                                                    // opens the pass popup. A failed gold claim without
                                                    // the pass shakes the panel.
                                                    if (!MMain.GET_GOLDPASS && level == 3) {
                                                        menu.setPop(true, (byte) 0);
                                                    }
                                                }
                                                break;
                                            }
                                            if (MMain.isTouch(RES.rects[25], levelX - menu.scrX, yPos)) {
                                                if (menu.chkPass(level, true, (int) xPos)) {
                                                    MCanvas.blinkEffCnt2 = 1;
                                                    MCanvas.sndPlayer.playSound(50, false);
                                                    break;
                                                }
                                                if (!MMain.GET_GOLDPASS) {
                                                    menu.shake = 1;
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                                touchCnt = 0;
                            }
                        }
                    } else if (menuState == 7) {
                        // world map
                        if (menu.lockPopTimer > 0) {
                            // World map (state 7). Any event while the lock popup timer runs only
                            // closes that popup.
                            menu.lockPopTimer = 0;
                        } else if (touchType == 0) {
                            if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                // Back leaves unless menu.mapBusy is set.
                                if (!menu.mapBusy) {
                                    menu.setState((byte) -1);
                                }
                            } else if (MMain.isTouch(RES.rects[153], xPos, yPos)) {
                                // rects[153] is the home button: from a battle stage once STAGE_NO
                                // is above 8, it closes the map, stops auto battle, dismounts, and
                                // moves to stage 0 entering from side 4.
                                if (stageIdx > 0 && MMain.STAGE_NO > 8) {
                                    menu.setState((byte) -1);
                                    enterDir = 4;
                                    autoBattle = false;
                                    menuBtnCnt = 5;
                                    if (MMain.RIDER_NO != -1 && MMain.GET_ON) {
                                        setRider(false);
                                    }
                                    moveStage(0, (byte) 4);
                                }
                            } else {
                                // Any other press resets the move count and anchors a horizontal
                                // swipe.
                                touchCnt = 0;
                                startX = xPos;
                            }
                        } else if (touchType == 2) {
                            touchCnt++;
                        } else if (touchType == 1) {
                            // Swipe: more than 5 moves and over 20 units pages the map by 180
                            // while no scroll is running. A leftward finger (gap above 0) uses
                            // direction 1.
                            if (touchCnt > 5) {
                                if (startX != xPos) {
                                    float gap = startX - xPos;
                                    if (Math.abs(gap) > 20.0F) {
                                        if (menu.scrDir == -1) {
                                            if (0.0F < gap) {
                                                menu.setScr((byte) 1, 180.0F);
                                                startX = xPos;
                                            } else {
                                                menu.setScr((byte) 0, 180.0F);
                                                startX = xPos;
                                            }
                                        }
                                    }
                                }
                            } else if (MMain.DEBUG_VER) {
                                // With DEBUG_VER, a tapped stage is entered without the canEnter
                                // check.
                                int stageNo = menu.getStageNo(xPos, yPos);
                                if (stageNo != -1) {
                                    menu.setPop(false, (byte) 0);
                                    menu.setState((byte) -1);
                                    enterDir = 4;
                                    autoBattle = false;
                                    menuBtnCnt = 5;
                                    if (MMain.RIDER_NO != -1 && MMain.GET_ON) {
                                        setRider(false);
                                    }
                                    moveStage(stageNo, (byte) 4);
                                }
                            } else if (menu.mapPos <= menu.mapLimit) {
                                int stageNo = menu.getStageNo(xPos, yPos);
                                if (stageNo != -1) {
                                    int enterResult = canEnter(stageNo);
                                    if (enterResult == 0) {
                                        menu.setState((byte) -1);
                                        enterDir = 4;
                                        autoBattle = false;
                                        menuBtnCnt = 5;
                                        if (MMain.RIDER_NO != -1 && MMain.GET_ON) {
                                            setRider(false);
                                        }
                                        moveStage(stageNo, (byte) 4);
                                    } else {
                                        menu.setLockPop((int) xPos, (int) yPos, stageNo);
                                        if (enterResult == 10) {
                                            messageBox.setPopInfo(R.string.pinfo11);
                                        }
                                    }
                                }
                            } else {
                                messageBox.setWarning(R.string.warn31);
                            }
                        }
                    } else if (menuState == 18) {
                        // daily check and hero club
                        if (menu.tutoBlink > 0) {
                            menu.tutoBlink = 1;
                        }
                        // Daily check and club screen: while the gift animation runs, presses only
                        // skip it.
                        if (giftAnimCnt == 0) {
                            if (touchType == 0) {
                                Box box = menu.box;
                                if (!box.alive) {
                                    // Two tabs 80 apart switch between the reward sheets when no
                                    // box is open.
                                    for (int tab = 0; tab < 2; tab++) {
                                        if (MMain.isTouch(Menu.tabBtn, xPos, yPos - tab * 80)) {
                                            byte sub = (byte) tab;
                                            if (menu.subState != sub) {
                                                menu.setSubState(sub);
                                                break;
                                            }
                                        }
                                    }
                                    if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                        // Back hides the club view unless a club purchase is
                                        // pending. Otherwise, unless chkRewards holds the menu, it
                                        // opens the event invitation when event 3 is active with
                                        // EVENT_STATE 0, or closes. It always saves, clears the
                                        // description box and returns.
                                        if (menu.clubShow) {
                                            if (!clubPending) {
                                                menu.setClubShow(false);
                                            }
                                        } else {
                                            if (!chkRewards()) {
                                                if (Data.events[3] && MMain.EVENT_STATE == 0) {
                                                    menu.setState((byte) 30);
                                                    createFlower();
                                                } else {
                                                    menu.setState((byte) -1);
                                                }
                                            }
                                            MCanvas.saveGameData();
                                            MCanvas.saveItemData();
                                            MCanvas.saveQuickData();
                                        }
                                        menu.setBoxDec(null, -1, -1.0F, -1.0F, false);
                                        return true;
                                    }
                                    if (MMain.isTouch(RES.rects[86], xPos, yPos)) {
                                        // Club button without the club: with the club view up, a
                                        // pending purchase grants GET_HEROCLUB, hides the view and
                                        // opens its popup; otherwise it starts purchase
                                        // "heroclub".
                                        if (!MMain.GET_HEROCLUB) {
                                            if (menu.clubShow) {
                                                menu.setBoxDec(null, -1, -1.0F, -1.0F, false);
                                                if (clubPending) {
                                                    MMain.GET_HEROCLUB = true;
                                                    MCanvas.saveItemData();
                                                    MCanvas.sndPlayer.playSound(47, false);
                                                    createFlower();
                                                    menu.setClubShow(false);
                                                    clubPending = false;
                                                    menu.setPop(true, (byte) 0);
                                                    return true;
                                                }
                                                MCanvas.ma.mBillingManager.purchase("heroclub");
                                                return true;
                                            }
                                        }
                                        return true;
                                    }
                                    // Days sit in four rows of seven, 142 apart with 120 between
                                    // rows, so day 9 is column 2 of row 1. The current day
                                    // (isDDay) claims. Other days toggle a description box for ids
                                    // above 40, at an x clamped to midX + 360 and 250 above the
                                    // tap.
                                    int rewarded = 0;
                                    for (int day = 0; day < 28; day++) {
                                        if (MMain.isTouch(RES.rects[40], xPos - day % 7 * 142, yPos - day / 7 * 120)) {
                                            dailyRewardIdx = Data.dailyRewards[menu.subState][day];
                                            if (menu.isDDay(day)) {
                                                menu.setDailyReward(dailyRewardIdx, day);
                                                MCanvas.blinkEffCnt = 1;
                                                chkTutorialComplete(10);
                                                rewarded = 1;
                                            }
                                            if (rewarded == 0) {
                                                if (menu.boxDecOn) {
                                                    menu.setBoxDec(null, -1, -1.0F, -1.0F, false);
                                                    MCanvas.sndPlayer.playSound(41, false);
                                                } else if (dailyRewardIdx > 40) {
                                                    int decX = (int) xPos;
                                                    float midX = MCanvas.midX;
                                                    if (decX > 360.0F + midX) {
                                                        decX = (int) midX + 360;
                                                    }
                                                    menu.setBoxDec(MMain.getBoxDec(dailyRewardIdx - 43), dailyRewardIdx - 40, decX,
                                                            (int) yPos - 250, true);
                                                    MCanvas.sndPlayer.playSound(40, false);
                                                } else {
                                                    menu.setBoxDec(null, -1, -1.0F, -1.0F, false);
                                                }
                                            }
                                        }
                                    }
                                    return true;
                                }
                                byte boxState = box.boxState;
                                // Box open: types below 3 open with (dailyRewardIdx - 30) % 3 + 1,
                                // so 34 gives 2. Other types open as packages, and in state 2
                                // after 5 frames a press shows the result.
                                if (boxState == 1) {
                                    if (box.boxType < 3) {
                                        box.initOpen((byte) ((dailyRewardIdx - 30) % 3 + 1), 1);
                                    } else {
                                        menu.openPackage();
                                    }
                                } else if (boxState == 2 && box.animTimer > 5) {
                                    box.initResult();
                                }
                            }
                        } else if (touchType == 0 && MMain.isTouch(RES.rects[145], xPos, yPos)) {
                            // A press on rects[145] advances the gift animation in the same three
                            // steps as the play screen, without any reward action.
                            if (giftAnimCnt < giftAnimEnd - 15) {
                                giftAnimCnt = giftAnimEnd - 15;
                            } else if (giftAnimCnt < giftAnimEnd) {
                                giftAnimCnt = giftAnimEnd;
                            } else {
                                giftAnimCnt = 0;
                            }
                        }
                    } else if (menuState == 13) {
                        boolean popOn = menu.popOn;
                        // Info menu (state 13): while its popup is open, any release closes it.
                        if (popOn) {
                            if (touchType == 1) {
                                menu.setPop(false, (byte) 0);
                            }
                        } else if (touchType == 0) {
                            if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                menu.setState((byte) -1);
                            } else if (MMain.isTouch(RES.rects[19], xPos, yPos)) {
                                touchCnt++;
                                dropX = yPos;
                            }
                        } else if (touchType == 2) {
                            // The list scrolls in every sub-tab except 3, with steps over 20 units
                            // after 5 moves scrolling by twice their size.
                            if (menu.subState != 3 && MMain.isTouch(RES.rects[19], xPos, yPos) && ++touchCnt > 5) {
                                if (dropX != yPos) {
                                    float gap = dropX - yPos;
                                    float abs = Math.abs(gap);
                                    if (abs > 20.0F) {
                                        if (0.0F < gap) {
                                            menu.setScr((byte) 2, abs * 2.0F);
                                            dropX = yPos;
                                        } else {
                                            menu.setScr((byte) 3, abs * 2.0F);
                                            dropX = yPos;
                                        }
                                    }
                                }
                            }
                        } else if (touchType == 1) {
                            infoPick: {
                                // Releases act once scrolling stops. There are four tabs 80 apart,
                                // and entries four per row, 210 apart with 220 between rows,
                                // offset by scrY. A hit opens that entry's popup.
                                if (menu.scrDir == -1) {
                                    if (!popOn) {
                                        for (int tab = 0; tab < 4; tab++) {
                                            if (MMain.isTouch(Menu.tabBtn, xPos, yPos - tab * 80)) {
                                                byte sub = (byte) tab;
                                                if (menu.subState != sub) {
                                                    menu.setSubState(sub);
                                                    break;
                                                }
                                            }
                                        }
                                        for (int info = 0; info < menu.infoCnt; info++) {
                                            if (MMain.isTouch(RES.rects[35], xPos - info % 4 * 210, yPos - info / 4 * 220 - menu.scrY)) {
                                                menu.setPop(true, (byte) info);
                                                break infoPick;
                                            }
                                        }
                                        break infoPick;
                                    }
                                    if (!MMain.isTouch(MenuPop.popArea, xPos, yPos)) {
                                        menu.setPop(false, menu.subState);
                                    }
                                }
                            }
                            touchCnt = 0;
                        }
                    } else if (menuState == 8) {
                        if (touchType == 0) {
                            if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                // Back returns to menu state 28 when this menu was opened from
                                // there, and clears that mark.
                                if (menu.fromBoss) {
                                    menu.setState((byte) 28);
                                    menu.fromBoss = false;
                                } else {
                                    menu.setState((byte) -1);
                                }
                            } else if (MMain.isTouch(RES.rects[20], xPos, yPos)) {
                                dropX = yPos;
                            } else {
                                // Three tabs 80 apart switch sub-tabs, and switching returns at
                                // once.
                                for (int tab = 0; tab < 3; tab++) {
                                    if (MMain.isTouch(Menu.tabBtn, xPos, yPos - tab * 80)) {
                                        byte sub = (byte) tab;
                                        if (menu.subState != sub) {
                                            menu.setSubState(sub);
                                            return true;
                                        }
                                    }
                                }
                            }
                        } else if (touchType == 2 && MMain.isTouch(RES.rects[19], xPos, yPos) && ++touchCnt > 5) {
                            if (dropX != yPos) {
                                float gap = dropX - yPos;
                                float abs = Math.abs(gap);
                                if (abs > 20.0F) {
                                    if (0.0F < gap) {
                                        menu.setScr((byte) 2, abs * 2.0F);
                                        dropX = yPos;
                                    } else {
                                        menu.setScr((byte) 3, abs * 2.0F);
                                        dropX = yPos;
                                    }
                                }
                            }
                        }
                    } else if (menuState == 11) {
                        // rankings
                        if (touchType == 0) {
                            if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                menu.setState((byte) -1);
                                menu.scrY = 0.0F;
                            } else {
                                // Rankings: outside the list, three rank tabs 210 apart change
                                // menu.rankTab, and picking tab 1 starts task 30. Three side tabs
                                // 80 apart change the sub-tab. A press inside the list records the
                                // scroll anchor.
                                if (!MMain.isTouch(RES.rects[57], xPos, yPos)) {
                                    for (int tab = 0; tab < 3; tab++) {
                                        if (MMain.isTouch(RES.rects[56], xPos - tab * 210, yPos)) {
                                            byte rankTab = (byte) tab;
                                            if (menu.rankTab != rankTab) {
                                                menu.rankTab = rankTab;
                                                if (tab == 1) {
                                                    MyGame.startTask((byte) 30, null, null, null);
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    for (int tab = 0; tab < 3; tab++) {
                                        if (MMain.isTouch(Menu.tabBtn, xPos, yPos - tab * 80)) {
                                            byte sub = (byte) tab;
                                            if (menu.subState != sub) {
                                                menu.setSubState(sub);
                                                return true;
                                            }
                                        }
                                    }
                                    return true;
                                }
                                touchCnt++;
                                dropX = yPos;
                            }
                        } else if (touchType == 2) {
                            // Rankings scroll by twice the step size after 5 moves when a step
                            // passes 20 units.
                            if (MMain.isTouch(RES.rects[57], xPos, yPos) && ++touchCnt > 5) {
                                if (dropX != yPos) {
                                    float gap = dropX - yPos;
                                    float abs = Math.abs(gap);
                                    if (abs > 20.0F) {
                                        if (0.0F < gap) {
                                            menu.setScr((byte) 2, abs * 2.0F);
                                            dropX = yPos;
                                        } else {
                                            menu.setScr((byte) 3, abs * 2.0F);
                                            dropX = yPos;
                                        }
                                    }
                                }
                            }
                        } else if (touchType == 1) {
                            touchCnt = 0;
                        }
                    } else if (menuState == 9) {
                        // arena
                        if (menu.popOn) {
                            // Arena (state 9): with its popup open, any touch action counts.
                            // Inside, main sells and sub equips glove selectedItem when it is in
                            // range and owned. Outside, the popup closes.
                            if (MMain.isTouch(MenuPop.popArea, xPos, yPos)) {
                                if (MMain.isTouch(MenuPop.btnMain, xPos, yPos)) {
                                    if (menu.pop.saleItem()) {
                                        MCanvas.blinkEffCnt2 = 1;
                                    }
                                } else if (MMain.isTouch(MenuPop.btnSub, xPos, yPos)) {
                                    byte glove = selectedItem;
                                    if (-1 < glove) {
                                        byte[] gloves = Data.gloves;
                                        if (glove < gloves.length && gloves[glove] > 0) {
                                            MMain.GLOVE_NO = glove;
                                        }
                                    }
                                }
                            } else {
                                menu.setPop(false, (byte) 0);
                            }
                        } else if (touchType == 0) {
                            if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                menu.setState((byte) -1);
                            } else if (MMain.isTouch(RES.rects[20], xPos, yPos)) {
                                touchCnt++;
                                dropX = yPos;
                            } else {
                                for (int tab = 0; tab < 2; tab++) {
                                    if (MMain.isTouch(Menu.tabBtn, xPos, yPos - tab * 80)) {
                                        byte sub = (byte) tab;
                                        if (menu.subState != sub) {
                                            menu.setSubState(sub);
                                            return true;
                                        }
                                    }
                                }
                            }
                        } else if (touchType == 2) {
                            // In sub-tab 1 every move inside the list shifts scrY directly by the
                            // step plus 2 in the same direction, with no drag threshold.
                            if (MMain.isTouch(RES.rects[20], xPos, yPos)) {
                                if (menu.subState == 1) {
                                    touchCnt++;
                                    if (dropX != yPos) {
                                        float gap = dropX - yPos;
                                        if (0.0F < gap) {
                                            menu.scrY -= gap + 2;
                                            dropX = yPos;
                                        } else {
                                            menu.scrY -= gap - 2;
                                            dropX = yPos;
                                        }
                                    }
                                }
                            }
                        } else if (touchType == 1) {
                            if (touchCnt < 10) {
                                byte sub = menu.subState;
                                if (sub == 0) {
                                    // Rolling the dice needs diceTimer at 0. The roll sets it to
                                    // getRandomInt(50) + 30, so a draw of 10 gives 40.
                                    if (MMain.isTouch(RES.rects[60], xPos, yPos) && diceTimer == 0) {
                                        diceTimer = MMain.getRandomInt(50) + 30;
                                        MCanvas.sndPlayer.playSound(50, false);
                                    }
                                } else if (sub == 1) {
                                    // Six reward rows 110 apart, offset by scrY. An affordable
                                    // reward is stored in selectedItem and asked about through
                                    // popup 25; an unaffordable one opens its info popup.
                                    for (int reward = 0; reward < 6; reward++) {
                                        if (MMain.isTouch(RES.rects[21], xPos, yPos - reward * 110 - menu.scrY)) {
                                            if (MMain.ARENA_SCORE >= Data.arenaCost[reward]) {
                                                selectedItem = (byte) reward;
                                                messageBox.setPopup(25, R.string.pop25, (byte) 1);
                                                break;
                                            }
                                            menu.setPop(true, (byte) reward);
                                            break;
                                        }
                                    }
                                }
                            }
                            touchCnt = 0;
                        }
                    } else if (menuState == 10) {
                        // raids
                        if (touchType == 0) {
                            // Leaving the raid menu stops the sound and cancels any raid wait.
                            if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                menu.setState((byte) -1);
                                MCanvas.sndPlayer.stop();
                                MMain.RADE_WAITING = false;
                            } else if (MMain.isTouch(RES.rects[20], xPos, yPos)) {
                                touchCnt++;
                                dropX = yPos;
                            }
                        } else if (touchType == 2) {
                            // Raid list scroll by twice the step size after 5 moves once a step
                            // passes 20 units.
                            if (MMain.isTouch(RES.rects[20], xPos, yPos) && ++touchCnt > 5) {
                                if (dropX != yPos) {
                                    float gap = dropX - yPos;
                                    float abs = Math.abs(gap);
                                    if (abs > 20.0F) {
                                        if (0.0F < gap) {
                                            menu.setScr((byte) 2, abs * 2.0F);
                                            dropX = yPos;
                                        } else {
                                            menu.setScr((byte) 3, abs * 2.0F);
                                            dropX = yPos;
                                        }
                                    }
                                }
                            }
                        } else if (touchType == 1) {
                            if (touchCnt < 10) {
                                // Raid rows sit 110 apart, offset by scrY, and the last entry of
                                // Data.raids is not listed.
                                for (int raid = 0; raid < Data.raids.length - 1; raid++) {
                                    if (MMain.isTouch(RES.rects[98], xPos, yPos - raid * 110 - menu.scrY)) {
                                        // A tap acts only on the row already selected in
                                        // menu.raidSel. With a key and outside special mode, it
                                        // starts waiting once, counting CUR_RADE and stamping
                                        // raidTime. Without keys it shows warning 15.
                                        if (raid == menu.raidSel) {
                                            if (MMain.TOT_RADEKEY > 0) {
                                                if (specialMode) {
                                                    messageBox.setWarning(R.string.warn13);
                                                    break;
                                                }
                                                if (!MMain.RADE_WAITING) {
                                                    MMain.RADE_WAITING = true;
                                                    MMain.CUR_RADE++;
                                                    raidIdx = raid;
                                                    menu.raidTime = MMain.getCurTime();
                                                    MCanvas.sndPlayer.playSound(50, false);
                                                }
                                                break;
                                            }
                                            messageBox.setWarning(R.string.warn15);
                                        }
                                        break;
                                    }
                                }
                            }
                            touchCnt = 0;
                        }
                    } else if (menuState == 12) {
                        // mail
                        if (touchType == 0) {
                            // Mail (state 12): while no box is open, back closes the menu and a
                            // press in the list records the scroll anchor.
                            if (!menu.box.alive) {
                                if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                    menu.setState((byte) -1);
                                } else if (MMain.isTouch(RES.rects[20], xPos, yPos)) {
                                    touchCnt++;
                                    dropX = yPos;
                                }
                            }
                        } else if (touchType == 2) {
                            // Mail scrolls only with more than 4 posts, by one and a half times
                            // the step once it passes 20 units.
                            if (menu.postCnt > 4 && MMain.isTouch(RES.rects[20], xPos, yPos) && ++touchCnt > 5) {
                                if (dropX != yPos) {
                                    float gap = dropX - yPos;
                                    float abs = Math.abs(gap);
                                    if (abs > 20.0F) {
                                        if (0.0F < gap) {
                                            menu.setScr((byte) 2, abs + abs / 2.0F);
                                            dropX = yPos;
                                        } else {
                                            menu.setScr((byte) 3, abs + abs / 2.0F);
                                            dropX = yPos;
                                        }
                                    }
                                }
                            }
                        } else if (touchType == 1) {
                            // A release with a mail box open: state 1 opens the package, and state
                            // 2 after 5 frames shows the result, then opens menu state 4 for box
                            // type 5 and the equipment menu for other types.
                            Box box = menu.box;
                            if (box.alive) {
                                byte boxState = box.boxState;
                                if (boxState == 1) {
                                    menu.openPackage();
                                } else if (boxState == 2 && box.animTimer > 5) {
                                    box.initResult();
                                    if (menu.box.boxType == 5) {
                                        menu.setState((byte) 4);
                                    } else {
                                        menu.setState((byte) 2);
                                    }
                                }
                            } else {
                                // Mail rows sit 105 apart, offset by scrY, once scrolling stops.
                                // An unreceived post is stored in curPost and starts task 13 with
                                // the user id and post number, but only while the network is not
                                // busy.
                                if (menu.scrSpeed == 0.0F) {
                                    for (int post = 0; post < menu.postCnt; post++) {
                                        if (MMain.isTouch(RES.rects[58], xPos, yPos - post * 105 - menu.scrY)) {
                                            Post[] posts = menu.posts;
                                            if (posts != null && posts[post] != null && !posts[post].received
                                                    && !MyGame.network.busy) {
                                                menu.curPost = posts[post];
                                                MyGame.startTask((byte) 13, "id=" + MMain.USER_ID, "num=" + menu.posts[post].num,
                                                        null);
                                                break;
                                            }
                                        }
                                    }
                                }
                                touchCnt = 0;
                            }
                        }
                    } else if (menuState == 22) {
                        // settings
                        if (touchType == 0) {
                            // Settings (state 22) react to presses only.
                            if (menu.tutoBlink > 0) {
                                menu.tutoBlink = 1;
                            }
                            if (shopAnimCnt > 0 && 30 < shopAnimCnt && shopAnimCnt < 92) {
                                shopAnimCnt = 92;
                            }
                            // The auto-pass popup buys "autopass" from its button inside
                            // rects[116]. A press elsewhere closes it.
                            if (menu.popOn) {
                                if (MMain.isTouch(RES.rects[116], xPos, yPos)) {
                                    if (MMain.isTouch(RES.rects[47], xPos, yPos)) {
                                        MCanvas.ma.mBillingManager.purchase("autopass");
                                    }
                                } else {
                                    menu.setPop(false, (byte) 0);
                                }
                            } else {
                                if (!MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                    // Three tabs 80 apart switch the sub-tab before that sub-tab's
                                    // own buttons are checked.
                                    for (int tab = 0; tab < 3; tab++) {
                                        if (MMain.isTouch(Menu.tabBtn, xPos, yPos - tab * 80)) {
                                            byte sub = (byte) tab;
                                            if (menu.subState != sub) {
                                                menu.setSubState(sub);
                                                break;
                                            }
                                        }
                                    }
                                    byte sub = menu.subState;
                                    if (sub == 0) {
                                        // Six toggles 80 apart flip between 0 and 1 and are saved.
                                        // Turning option 3 on vibrates; turning option 4 off stops
                                        // the sound; turning option 5 off on stage 0 plays sound
                                        // 50.
                                        for (int option = 0; option < 6; option++) {
                                            if (MMain.isTouch(RES.rects[67], xPos, yPos - option * 80)) {
                                                byte[] options = Data.options;
                                                if (options[option] == 0) {
                                                    options[option] = 1;
                                                    if (option == 3) {
                                                        setVib(12);
                                                    }
                                                } else {
                                                    options[option] = 0;
                                                    if (option == 4) {
                                                        MCanvas.sndPlayer.stop();
                                                    } else if (option == 5 && stageIdx == 0) {
                                                        MCanvas.sndPlayer.playSound(50, false);
                                                    }
                                                }
                                                MCanvas.saveOptData();
                                            }
                                        }
                                        return true;
                                    }
                                    if (sub == 1) {
                                        // Sub-tab 1 has two buttons 220 apart, for popups 58 and
                                        // 60, and four link buttons 180 apart that open Data.links
                                        // through VIEW intents.
                                        for (int btn = 0; btn < 2; btn++) {
                                            if (MMain.isTouch(RES.rects[92], xPos - btn * 220, yPos)) {
                                                if (btn == 0) {
                                                    messageBox.setPopup(58, R.string.pop58, (byte) 1);
                                                } else {
                                                    messageBox.setPopup(60, R.string.pop60, (byte) 1);
                                                }
                                            }
                                        }
                                        for (int link = 0; link < 4; link++) {
                                            if (MMain.isTouch(RES.rects[79], xPos - link * 180, yPos)) {
                                                Intent intent = new Intent("android.intent.action.VIEW");
                                                intent.setData(Uri.parse(Data.links[link]));
                                                ((Activity) MMain.c).startActivity(intent);
                                            }
                                        }
                                        return true;
                                    }
                                    if (sub == 2) {
                                        // On timed auto without the pass, rects[80] shows ad 5
                                        // while autoOpts[0] is 0, and rects[139] opens the pass
                                        // popup.
                                        if (!MMain.GET_AIPASS && MMain.AUTO_TIME != -1L) {
                                            if (MMain.isTouch(RES.rects[80], xPos, yPos)) {
                                                if (Data.autoOpts[0] == 0) {
                                                    MCanvas.ma.showAds(5);
                                                }
                                            } else if (MMain.isTouch(RES.rects[139], xPos, yPos)) {
                                                menu.setPop(true, (byte) 0);
                                            }
                                        }
                                        // Five auto options 70 apart, from heroLv 19. With
                                        // AUTO_TIME 0, no pass and the option at 0, the panel
                                        // shakes. Otherwise option values cycle: 1 becomes 2, 2
                                        // becomes 1, and 0 becomes 2.
                                        for (int option = 0; option < 5; option++) {
                                            if (MMain.isTouch(RES.rects[78], xPos, yPos - option * 70)) {
                                                if (MMain.heroLv < 19) {
                                                    messageBox.setPopInsertInfo(R.string.unlock, "Lv.20");
                                                } else if (MMain.AUTO_TIME == 0L && Data.autoOpts[option] == 0
                                                        && !MMain.GET_AIPASS) {
                                                    if (MMain.AUTO_TIME == -1L) {
                                                        Data.autoOpts[option] = 2;
                                                        MMain.ON_AUTO = true;
                                                    } else {
                                                        menu.shake = 1;
                                                    }
                                                } else {
                                                    byte[] autoOpts = Data.autoOpts;
                                                    if (autoOpts[option] == 1) {
                                                        autoOpts[option] = 2;
                                                    } else if (autoOpts[option] == 2) {
                                                        autoOpts[option] = 1;
                                                    } else {
                                                        autoOpts[option] = 2;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    return true;
                                }
                                // The back button ends here. The first exit stamps AUTO_TIME while
                                // it is still -1 and saves, then the menu closes and the options
                                // are saved.
                                if (MMain.AUTO_TIME == -1L) {
                                    MMain.AUTO_TIME = MMain.getCurTime();
                                    MCanvas.saveGameData();
                                    MCanvas.saveEtcData(true);
                                    autoDelay = 300;
                                }
                                menu.setState((byte) -1);
                                MCanvas.saveOptData(true);
                                autoDelay = 20;
                            }
                        }
                    } else if (menuState == 14) {
                        // engineering and mounts
                        if (MenuPop.makeRiderCnt <= 0) {
                            if (touchType == 0) {
                                if (!menu.popOn) {
                                    // A press with no popup counts toward the move count and
                                    // anchors a scroll. Two tabs 80 apart reset the selection to 0
                                    // when they change the sub-tab.
                                    touchCnt++;
                                    dropX = yPos;
                                    for (int tab = 0; tab < 2; tab++) {
                                        if (MMain.isTouch(Menu.tabBtn, xPos, yPos - tab * 80)) {
                                            if (menu.subState != tab) {
                                                menu.setSubState((byte) tab);
                                                menu.setSelect(0);
                                            }
                                        }
                                    }
                                    if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                        menu.setState((byte) -1);
                                    }
                                }
                            } else if (touchType == 2) {
                                // Scroll inside rects[114] after 5 moves, by the step size once a
                                // step passes 20 units.
                                if (MMain.isTouch(RES.rects[114], xPos, yPos) && ++touchCnt > 5) {
                                    if (dropX != yPos) {
                                        float gap = dropX - yPos;
                                        float abs = Math.abs(gap);
                                        if (abs > 20.0F) {
                                            if (0.0F < gap) {
                                                menu.setScr((byte) 2, abs);
                                                dropX = yPos;
                                            } else {
                                                menu.setScr((byte) 3, abs);
                                                dropX = yPos;
                                            }
                                        }
                                    }
                                }
                            } else if (touchType == 1) {
                                if (menu.popOn) {
                                    if (MMain.isTouch(MenuPop.popArea, xPos, yPos)) {
                                        // Popup main button: sub-tab 1 checks canMakeRider(selIdx)
                                        // and sub-tab 0 checks eng.chkMake(). A nonzero result
                                        // shows popup 87 for code 6 and setLvupPop for the others.
                                        if (MMain.isTouch(MenuPop.btnMain, xPos, yPos)) {
                                            byte sub = menu.subState;
                                            byte makeResult;
                                            if (sub == 1) {
                                                makeResult = menu.canMakeRider(menu.selIdx);
                                            } else if (sub == 0) {
                                                makeResult = menu.eng.chkMake();
                                            } else {
                                                makeResult = 0;
                                            }
                                            if (makeResult != 0) {
                                                if (makeResult == 6) {
                                                    messageBox.setPopup(87, R.string.pop87, (byte) 1);
                                                } else {
                                                    setLvupPop(makeResult);
                                                }
                                            }
                                        } else if (MMain.isTouch(MenuPop.btnSub, xPos, yPos)) {
                                            // Popup sub button: riding blocks it with warning 17.
                                            // Below level 40 an owned item asks through popup 27.
                                            // Without a name popup 83 shows. Otherwise the auction
                                            // opens in mode 1, on sub-tab 4 for mounts and 0 for
                                            // engineering.
                                            if (MMain.GET_ON) {
                                                messageBox.setWarning(R.string.warn17);
                                            } else if (MMain.heroLv < 40) {
                                                byte sub = menu.subState;
                                                if (sub == 1) {
                                                    if (Data.riders[menu.selIdx] > 0) {
                                                        messageBox.setPopup(27, R.string.pop27, (byte) 1);
                                                    }
                                                } else if (sub == 0 && Data.engCnt[menu.selIdx + 5] > 0) {
                                                    messageBox.setPopup(27, R.string.pop27, (byte) 1);
                                                }
                                            } else if (MMain.USER_NAME == null) {
                                                messageBox.setPopup(83, R.string.pop83, (byte) 1);
                                            } else {
                                                menu.setState((byte) 20);
                                                menu.auction.start((byte) 1);
                                                if (menu.subState == 1) {
                                                    menu.setSubState((byte) 4);
                                                } else {
                                                    menu.setSubState((byte) 0);
                                                }
                                            }
                                        }
                                    } else {
                                        riderPopState = 0;
                                        menu.setPop(false, (byte) 0);
                                        popupOn = false;
                                    }
                                } else {
                                    // rects[48] opens the popup for the selected entry. Mounts
                                    // need heroLv 119, shown as Lv.120.
                                    if (MMain.isTouch(RES.rects[48], xPos, yPos)) {
                                        if (menu.subState == 1) {
                                            if (MMain.heroLv < 119) {
                                                messageBox.setPopInsertInfo(R.string.unlock, "Lv.120");
                                            } else {
                                                menu.setPop(true, (byte) menu.selIdx);
                                            }
                                        } else {
                                            menu.setPop(true, (byte) menu.selIdx);
                                        }
                                    }
                                    if (touchCnt < 10) {
                                        if (menu.openCnt > 10) {
                                            byte sub = menu.subState;
                                            // Mounts: six slots three per row, 160 apart.
                                            // rects[49] rides an owned mount, refusing while
                                            // riding, and saves; for an unowned mount it buys
                                            // "mount<selIdx>".
                                            if (sub == 1) {
                                                if (!MMain.isTouch(RES.rects[49], xPos, yPos)) {
                                                    for (int slot = 0; slot < 6; slot++) {
                                                        if (MMain.isTouch(RES.rects[50], xPos - slot % 3 * 160, yPos - slot / 3 * 160)) {
                                                            menu.setSelect(slot);
                                                            break;
                                                        }
                                                    }
                                                } else {
                                                    int rider = menu.selIdx;
                                                    if (Data.riders[rider] > 0) {
                                                        if (MMain.GET_ON) {
                                                            messageBox.setWarning(R.string.warn17);
                                                        } else {
                                                            MMain.RIDER_NO = (byte) rider;
                                                            hero.setRiderBody();
                                                            createRider(false);
                                                            MCanvas.saveGameData();
                                                        }
                                                    } else {
                                                        MCanvas.ma.mBillingManager.purchase("mount" + menu.selIdx);
                                                    }
                                                }
                                            } else if (sub == 0) {
                                                // Engineering: 15 slots three per row, 160 apart,
                                                // offset by scrY. rects[49] applies the entry
                                                // through set(); entries of kind 1 also create a
                                                // robot. When set() fails and the level is reached,
                                                // ad 24 shows.
                                                if (!MMain.isTouch(RES.rects[49], xPos, yPos)) {
                                                    for (int slot = 0; slot < 15; slot++) {
                                                        if (MMain.isTouch(RES.rects[50], xPos - slot % 3 * 160,
                                                                yPos - slot / 3 * 160 - menu.scrY)) {
                                                            (menu.eng = engineerings[slot]).chkSet();
                                                            menu.setSelect(slot);
                                                            break;
                                                        }
                                                    }
                                                } else if (menu.eng.set()) {
                                                    if (menu.eng.kind == 1) {
                                                        createRobot(hero, menu.selIdx);
                                                    }
                                                } else if (MMain.heroLv >= menu.eng.unlockLv) {
                                                    MCanvas.ma.showAds(24);
                                                }
                                            }
                                        }
                                    }
                                }
                                touchCnt = 0;
                            }
                        }
                    } else if (menuState == 17) {
                        // events and notices
                        if (touchType == 0) {
                            if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                // Back from events: on STAGE_NO 0 it closes. From the list it
                                // closes and clears eventShown, and from an open notice it returns
                                // to the list.
                                if (MMain.STAGE_NO == 0) {
                                    menu.setState((byte) -1);
                                } else if (menu.noticeIdx == -1) {
                                    menu.setState((byte) -1);
                                    eventShown = false;
                                } else {
                                    menu.noticeIdx = -1;
                                }
                            } else if (MMain.isTouch(RES.rects[61], xPos, yPos)) {
                                // rects[61] anchors a horizontal drag of the event banner and
                                // rects[62] a vertical list scroll. Two tabs 80 apart switch
                                // sub-tabs.
                                touchCnt++;
                                startX = xPos;
                            } else if (MMain.isTouch(RES.rects[62], xPos, yPos)) {
                                touchCnt++;
                                dropX = yPos;
                            } else {
                                for (int tab = 0; tab < 2; tab++) {
                                    if (MMain.isTouch(Menu.tabBtn, xPos, yPos - tab * 80)) {
                                        if (menu.subState != tab) {
                                            menu.setSubState((byte) tab);
                                            return true;
                                        }
                                    }
                                }
                            }
                        } else if (touchType == 2) {
                            if (MMain.isTouch(RES.rects[61], xPos, yPos)) {
                                // The banner drag moves scrX by the step plus 2 in the same
                                // direction after 5 moves, and remembers the direction in scrDirX.
                                if (++touchCnt > 5) {
                                    if (startX != xPos) {
                                        float gap = startX - xPos;
                                        if (0.0F < gap) {
                                            menu.scrX -= gap + 2;
                                            startX = xPos;
                                            menu.scrDirX = 1;
                                        } else {
                                            menu.scrX -= gap - 2;
                                            startX = xPos;
                                            menu.scrDirX = 0;
                                        }
                                    }
                                }
                            } else if (MMain.isTouch(RES.rects[62], xPos, yPos) && ++touchCnt > 5) {
                                if (dropX != yPos) {
                                    float gap = dropX - yPos;
                                    float abs = Math.abs(gap);
                                    if (abs > 20.0F) {
                                        if (0.0F < gap) {
                                            menu.setScr((byte) 2, abs + abs / 2.0F);
                                            dropX = yPos;
                                        } else {
                                            menu.setScr((byte) 3, abs + abs / 2.0F);
                                            dropX = yPos;
                                        }
                                    }
                                }
                            }
                        } else if (touchType == 1) {
                            // With eventLock 0, sub-tab 0 taps open the banner link (-1) or an
                            // event row, rows 150 apart offset by scrY once scrolling stops. A
                            // longer drag on the banner calls scrEvent with scrDirX. Sub-tab 1
                            // opens a notice, rows 90 apart.
                            if (menu.eventLock == 0) {
                                if (menu.subState == 0) {
                                    if (touchCnt < 10) {
                                        if (MMain.isTouch(RES.rects[64], xPos, yPos)) {
                                            menu.setEventLink(-1);
                                        } else if (menu.scrSpeed == 0.0F) {
                                            for (int event2 = 0; event2 < menu.eventCnt; event2++) {
                                                if (MMain.isTouch(RES.rects[63], xPos, yPos - event2 * 150 - menu.scrY)) {
                                                    menu.setEventLink(event2);
                                                    break;
                                                }
                                            }
                                        }
                                    } else if (MMain.isTouch(RES.rects[61], xPos, yPos)) {
                                        menu.scrEvent(menu.scrDirX);
                                    }
                                } else if (menu.noticeIdx == -1) {
                                    for (int notice = 0; notice < menu.noticeCnt + menu.eventNoticeCnt; notice++) {
                                        if (MMain.isTouch(RES.rects[66], xPos, yPos - notice * 90)) {
                                            menu.noticeIdx = notice;
                                            break;
                                        }
                                    }
                                }
                            }
                            touchCnt = 0;
                        }
                    } else if (menuState == 19) {
                        // costume
                        if (tutoArrowTimer > 0 && tutoStep == 0) {
                            if (MMain.isTouch(RES.rects[73], xPos, yPos)) {
                                menu.setCostume(0, true);
                                tutoArrowTimer = 0;
                            }
                        } else if (touchType == 0) {
                            if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                menu.setState((byte) -1);
                                // Leaving resets costumeTouches, and exactly 10 taps on costume
                                // 8's second area first call changeToMySunHead.
                                if (costumeTouches == 10) {
                                    hero.anim.changeToMySunHead();
                                }
                                costumeTouches = 0;
                            } else if (MMain.isTouch(RES.rects[142], xPos, yPos)) {
                                // rects[142] shows ad 23 for an unowned costume whose costumeLv
                                // has been reached.
                                if (Data.costumes[menu.costumeIdx] == 0 && menu.costumeLv <= MMain.heroLv - 1) {
                                    MCanvas.ma.showAds(23);
                                }
                            } else {
                                if (!MMain.isTouch(RES.rects[47], xPos, yPos)) {
                                    // Nine costumes three per row, 120 apart. rects[73] calls
                                    // setCostume(i, true), rects[74] calls setCostume(i, false),
                                    // and taps outside both do nothing.
                                    for (int costume = 0; costume < 9; costume++) {
                                        float costumeX = xPos - costume % 3 * 120;
                                        float costumeY = yPos - costume / 3 * 120;
                                        if (MMain.isTouch(RES.rects[73], costumeX, costumeY)) {
                                            menu.setCostume(costume, true);
                                            MCanvas.sndPlayer.playSound(41, false);
                                            return true;
                                        }
                                        if (MMain.isTouch(RES.rects[74], costumeX, costumeY)) {
                                            menu.setCostume(costume, false);
                                            MCanvas.sndPlayer.playSound(41, false);
                                            if (costume == 8) {
                                                costumeTouches++;
                                            }
                                            return true;
                                        }
                                    }
                                    return true;
                                }
                                // Applying needs both the hair hairIdx and the face at faceIdx + 9
                                // to be owned. Costume stats are cleared, then hair adds
                                // costumeBase[hair] to stat hair % 3 and face adds
                                // costumeBase[face + 9] to stat face % 3 + 3, so hair 4 fills stat
                                // 1 and face 5 fills stat 5. Otherwise warning 22 shows and the
                                // panel shakes.
                                byte hair = menu.hairIdx;
                                if (Data.costumes[hair] != 0) {
                                    byte face = menu.faceIdx;
                                    if (Data.costumes[face + 9] != 0) {
                                        MMain.HAIR_ID = hair;
                                        MMain.FACE_ID = face;
                                        Data.costumes[hair] = 1;
                                        Data.costumes[face + 9] = 1;
                                        hero.anim.changeHead();
                                        MCanvas.blinkEffCnt2 = 1;
                                        MCanvas.sndPlayer.playSound(2, false);
                                        MCanvas.saveItemData();
                                        menu.setState((byte) -1);
                                        for (int stat = 0; stat < 6; stat++) {
                                            Data.costumeStat[stat] = 0;
                                        }
                                        Data.costumeStat[MMain.HAIR_ID % 3] = Data.costumeBase[MMain.HAIR_ID];
                                        Data.costumeStat[MMain.FACE_ID % 3 + 3] = Data.costumeBase[MMain.FACE_ID + 9];
                                        hero.setStat(false);
                                        return true;
                                    }
                                }
                                messageBox.setWarning(R.string.warn22);
                                menu.shake = 1;
                            }
                        }
                    } else if (menuState == 23) {
                        if (touchType == 0) {
                            if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                menu.setState((byte) -1);
                            } else if (MMain.isTouch(RES.rects[60], xPos, yPos)) {
                                MCanvas.ma.mBillingManager.purchase("pack" + (menu.box.packId - 4));
                            }
                        }
                    } else if (menuState == 24) {
                        // offline reward
                        if (touchType == 0 && MMain.isTouch(RES.rects[110], xPos, yPos)) {
                            // The offline reward is claimed with a blink at the tap height.
                            setOfflineReward();
                            MCanvas.setBlink5(MCanvas.midX, yPos);
                        }
                    } else if (menuState == 25) {
                        if (touchType == 0) {
                            // Launch reward: sub-tab 0 claims through rects[53] or shows ad 26
                            // through rects[54]. Other sub-tabs close through rects[47] unless
                            // chkRewards holds the menu.
                            if (menu.subState == 0) {
                                if (MMain.isTouch(RES.rects[53], xPos, yPos)) {
                                    menu.setLaunchReward(launchRewardId);
                                } else if (MMain.isTouch(RES.rects[54], xPos, yPos)) {
                                    MCanvas.ma.showAds(26);
                                }
                            } else if (MMain.isTouch(RES.rects[47], xPos, yPos) && !chkRewards()) {
                                menu.setState((byte) -1);
                            }
                        }
                    } else if (menuState == 21) {
                        // slot machine
                        if (menu.tutoBlink > 0) {
                            menu.tutoBlink = 1;
                        }
                        if (touchType == 0) {
                            if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                // Slot machine: back and spin are blocked while slotTimer runs. A
                                // spin spends one chip and stamps RESET_MACHINETIME; with no chips
                                // it shows ad 4 while under the limit.
                                if (menu.slotTimer <= 0) {
                                    menu.setState((byte) -1);
                                }
                            } else if (MMain.isTouch(RES.rects[47], xPos, yPos)) {
                                if (menu.slotTimer <= 0) {
                                    if (MMain.TOT_MACHINECHIP > 0) {
                                        menu.setSlot();
                                        MMain.TOT_MACHINECHIP--;
                                        MMain.RESET_MACHINETIME = MMain.getCurTime();
                                        MCanvas.saveGameData();
                                        MCanvas.saveEtcData(true);
                                    } else if (Data.adsWatched[4] < Data.adsLimit[4]) {
                                        MCanvas.ma.showAds(4);
                                    }
                                }
                            }
                        }
                    } else if (menuState == 15) {
                        // runes
                        if (menu.tutoBlink > 0) {
                            menu.tutoBlink = 1;
                        }
                        if (touchType == 0) {
                            // Leaving the runes refreshes the hero stats.
                            if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                menu.setState((byte) -1);
                                hero.setStat(false);
                                statRefresh = 1;
                            } else {
                                if (!MMain.isTouch(RES.rects[106], xPos, yPos)) {
                                    // rects[108] offers popup 69 with 3000 when any of the three
                                    // pages holds both stones of its pair, indexes 2p and 2p + 1.
                                    if (MMain.isTouch(RES.rects[108], xPos, yPos)) {
                                        for (int page = 0; page < 3; page++) {
                                            int stoneIdx = page * 2;
                                            if (Data.runeStones[stoneIdx + 1] > 0 && Data.runeStones[stoneIdx] > 0) {
                                                messageBox.setPopup(69, R.string.pop69, (byte) 1, 3000);
                                                return true;
                                            }
                                        }
                                        return true;
                                    }
                                    // Pages sit 400 apart. Above level 99, rects[107] buys a page.
                                    // Page p opens at heroLv 29 + 10p. Its runes sit three per
                                    // row, 110 apart, and the y offset runeIdx / 3 * 110 - page *
                                    // 440 starts every page at the same height: page 1 slot 0 is
                                    // index 12, row 4, and 440 - 440 gives 0.
                                    for (int page = 0; page < 3; page++) {
                                        if (MMain.heroLv > 99 && MMain.isTouch(RES.rects[107], xPos - page * 400, yPos)) {
                                            MMain.RUNE_PURCHASEIDX = (byte) page;
                                            messageBox.setPopup(124, R.string.pop124, Data.priceTexts[31], (byte) 1);
                                            return true;
                                        }
                                        if (MMain.heroLv >= page * 10 + 30 - 1) {
                                            for (int slot = 0; slot < 12; slot++) {
                                                int runeIdx = page * 12 + slot;
                                                if (MMain.isTouch(RES.rects[105], xPos - page * 400 - runeIdx % 3 * 110,
                                                        yPos - runeIdx / 3 * 110 + page * 440)) {
                                                    // runeLayout -1 marks an empty cell. The first tap
                                                    // selects a rune, and a second tap on the selected
                                                    // rune levels it, with talk 17 and effects on
                                                    // success.
                                                    byte rune = Data.runeLayout[runeIdx];
                                                    if (rune != -1) {
                                                        if (menu.selRune != rune) {
                                                            menu.setRune(rune);
                                                        } else if (runes[rune].lvUP()) {
                                                            setHeroTalk2(17, messageBox.getString(R.string.heroTalk17));
                                                            createSmogEff(xPos, yPos, 25);
                                                            int frame = frameCount;
                                                            createBeamEff(xPos, yPos, 5, 0, 180, frame % 10 * 35,
                                                                    frame % 10 * 35 + 300, 1.0F, 6, 25.0F);
                                                        }
                                                        MCanvas.sndPlayer.playSound(3, false);
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    return true;
                                }
                                // Crafting state 0 pays RUNE_COST and starts the craft with popup
                                // 120. Below level 50 it always adds a goblin, and from 50 only
                                // when getRandomInt(3) returns 0. State 3 moves to 4, and state 1
                                // shows ad 22.
                                byte craftState = menu.runeCraftState;
                                if (craftState == 0) {
                                    if (MCanvas.resetItem((byte) 1, MMain.RUNE_COST, false, true) == 0) {
                                        menu.setRuneCraft((byte) 1);
                                        messageBox.setPopup(120, R.string.pop120, (byte) 1);
                                        if (MMain.heroLv < 50) {
                                            setItemGoblin(1);
                                        } else if (MMain.getRandomInt(3) == 0) {
                                            setItemGoblin(1);
                                        }
                                    } else {
                                        messageBox.setPopInfo(R.string.pinfo9);
                                    }
                                } else if (craftState == 3) {
                                    menu.setRuneCraft((byte) 4);
                                } else if (craftState == 1) {
                                    MCanvas.ma.showAds(22);
                                }
                            }
                        }
                    } else if (menuState == 26) {
                        // While rune slots are shown, three buttons 180 apart select a slot, and
                        // every press is used up.
                        if (touchType == 0 && menu.runeSlotOn) {
                            for (int slot = 0; slot < 3; slot++) {
                                if (MMain.isTouch(RES.rects[76], xPos - slot * 180, yPos)) {
                                    menu.selectRuneSlot(slot);
                                    return true;
                                }
                            }
                            return true;
                        }
                    } else if (menuState == 20) {
                        // auction
                        Auction auction = menu.auction;
                        // Auction popup: four buttons in a 2 by 2 grid, 300 apart with 90 between
                        // rows. 0 and 1 change the count, while 2 and 3 change the price, with
                        // addSalePrice(true) for 3. Codes other than 0 and -1 go to setLvupPop.
                        if (menu.popOn) {
                            if (touchType == 0) {
                                if (MMain.isTouch(MenuPop.popArea, xPos, yPos)) {
                                    for (int btn = 0; btn < 4; btn++) {
                                        if (MMain.isTouch(RES.rects[121], xPos - btn % 2 * 300, yPos - btn / 2 * 90)) {
                                            if (btn == 0) {
                                                auction.addSaleMount(false);
                                            } else if (btn == 1) {
                                                auction.addSaleMount(true);
                                            } else {
                                                byte result = auction.addSalePrice(btn != 2);
                                                if (result != 0 && result != -1) {
                                                    setLvupPop(result);
                                                }
                                            }
                                        }
                                    }
                                    // Confirming stores the sale with total price salePrice times
                                    // saleCnt, so 5 at 200 gives 1000, starts task 24 and closes
                                    // the popup.
                                    if (MMain.isTouch(RES.rects[122], xPos, yPos)) {
                                        Data.saleItem = auction.saleId;
                                        int amount = Data.saleAmount = auction.saleCnt;
                                        Data.salePrice = auction.salePrice * amount;
                                        MyGame.startTask((byte) 24, null, null, null);
                                        menu.setPop(false, (byte) 0);
                                    }
                                } else {
                                    menu.setPop(false, (byte) 0);
                                }
                            }
                        } else if (touchType == 0) {
                            if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                menu.setState((byte) -1);
                            } else if (MMain.isTouch(RES.rects[120], xPos, yPos)) {
                                // rects[120] opens the sale popup in mode 1 when an item can be
                                // sold and a name exists, and sorts the list in mode 0.
                                byte mode = auction.mode;
                                if (mode == 1) {
                                    if (auction.chkSaleable()) {
                                        if (MMain.USER_NAME == null) {
                                            messageBox.setPopup(83, R.string.pop83, (byte) 1);
                                        } else {
                                            menu.setPop(true, (byte) 0);
                                        }
                                    }
                                } else if (mode == 0) {
                                    auction.sortItems();
                                }
                            } else {
                                if (!MMain.isTouch(RES.rects[123], xPos, yPos)) {
                                    // Five tabs 160 apart. In mode 2 a tab returns to mode 1. Tab
                                    // 3 needs heroLv 299 and tab 4 needs 199; a new tab resets the
                                    // inventory selection to 0.
                                    for (int tab = 0; tab < 5; tab++) {
                                        if (MMain.isTouch(RES.rects[117], xPos - tab * 160, yPos)) {
                                            if (auction.mode == 2) {
                                                auction.setState((byte) 1);
                                            } else {
                                                int unlocked;
                                                if (tab == 3 && MMain.heroLv < 299) {
                                                    messageBox.setPopInsertInfo(R.string.unlock, "Lv.300");
                                                    unlocked = 0;
                                                } else if (tab != 4 || MMain.heroLv >= 199) {
                                                    unlocked = 1;
                                                } else {
                                                    messageBox.setPopInsertInfo(R.string.unlock, "Lv.200");
                                                    unlocked = 0;
                                                }
                                                if (unlocked != 0 && auction.tab != tab) {
                                                    byte sub = (byte) tab;
                                                    menu.setSubState(sub);
                                                    auction.tab = sub;
                                                    auction.selInven(0);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    int state = 0;
                                    // Three mode buttons 110 apart set the auction state, and
                                    // coming from mode 2 also resets the sub-tab to 0.
                                    while (state < 3) {
                                        if (!MMain.isTouch(RES.rects[118], xPos - state * 110, yPos)) {
                                            state++;
                                            continue;
                                        }
                                        if (auction.mode == 2) {
                                            menu.setSubState((byte) 0);
                                        }
                                        auction.setState((byte) state);
                                        break;
                                    }
                                    // Fourteen inventory slots four per row, 100 apart, and a
                                    // press in rects[124] anchors the list scroll.
                                    for (int slot = 0; slot < 14; slot++) {
                                        if (MMain.isTouch(RES.rects[119], xPos - slot % 4 * 100, yPos - slot / 4 * 100)) {
                                            auction.selInven(slot);
                                            break;
                                        }
                                    }
                                    if (MMain.isTouch(RES.rects[124], xPos, yPos)) {
                                        dropX = yPos;
                                    }
                                    return true;
                                }
                                // A press inside rects[123] bids on a row worked out from y: (yPos
                                // - midY + 100 - scrY) / 80, so 60 below the centre with scrY 0
                                // gives 2.0. A name is required.
                                if (MMain.USER_NAME == null) {
                                    messageBox.setPopup(83, R.string.pop83, (byte) 1);
                                } else {
                                    auction.createBidItem((yPos - MCanvas.midY + 100.0F - menu.scrY) / 80.0F);
                                }
                            }
                        } else if (touchType == 2 && auction.mode != 1 && MMain.isTouch(RES.rects[124], xPos, yPos)) {
                            if (dropX != yPos) {
                                float gap = dropX - yPos;
                                if (0.0F < gap) {
                                    menu.scrY -= gap + 2;
                                    dropX = yPos;
                                } else {
                                    menu.scrY -= gap - 2;
                                    dropX = yPos;
                                }
                            }
                        }
                    } else if (menuState == 27) {
                        if (touchType == 0) {
                            // Robot screen: the first press starts it and resets openCnt. At state
                            // 2 after 10 frames, back closes it, and a finished robot shows popup
                            // 102.
                            byte robotState = menu.robotState;
                            if (robotState == 0) {
                                menu.robotState = 1;
                                menu.openCnt = 0;
                                MCanvas.sndPlayer.playSound(22, false);
                            } else if (robotState == 2 && menu.robotTimer > 10) {
                                if (MMain.isTouch(Menu.backBtn, xPos, yPos)) {
                                    menu.setState((byte) -1);
                                }
                                if (menu.robotDone) {
                                    messageBox.setPopup(102, R.string.pop102, (byte) 0);
                                }
                            }
                        }
                    } else if (menuState == 28) {
                        // item2 pick
                        if (menu.tutoBlink > 0) {
                            menu.tutoBlink = 1;
                        }
                        if (touchType == 0) {
                            byte sub = menu.subState;
                            // Item2 choices: three cards 280 apart, after openCnt 10. A valid
                            // choice levels its item, saves, and either closes when no picks
                            // remain or uses a pick and offers a new set. rects[129] opens menu
                            // state 8 and marks the return.
                            if (sub == 0) {
                                if (MMain.isTouch(RES.rects[129], xPos, yPos)) {
                                    menu.setState((byte) 8);
                                    menu.fromBoss = true;
                                } else {
                                    for (int choice = 0; choice < 3; choice++) {
                                        if (MMain.isTouch(RES.rects[144], xPos - choice * 280, yPos) && menu.openCnt > 10) {
                                            int item = item2Choices[choice];
                                            if (item != -1) {
                                                if (MMain.heroLv < 10 && !talkShown[5]) {
                                                    setHeroTalk2(5, messageBox.getString(R.string.heroSpk5));
                                                }
                                                if (items2[item] != null) {
                                                    items2[item].lvUp();
                                                }
                                                MCanvas.saveGameData();
                                                if (item2Picks <= 0) {
                                                    menu.setState((byte) -1);
                                                } else {
                                                    item2Picks = item2Picks - 1;
                                                    menu.setItem2();
                                                }
                                                MCanvas.blinkEffCnt = 1;
                                                return true;
                                            }
                                        }
                                    }
                                }
                            } else if (sub == 1) {
                                if (MMain.isTouch(RES.rects[71], xPos, yPos)) {
                                    menu.setState((byte) -1);
                                } else {
                                    // Item2 grid: 28 items seven per row, 116 apart. When create
                                    // succeeds for a type other than 9, the item levels, a pick is
                                    // used and the menu closes at 0. Otherwise the item's info
                                    // shows when it is not -1.
                                    for (int item = 0; item < 28; item++) {
                                        if (MMain.isTouch(RES.rects[147], xPos - item % 7 * 116, yPos - item / 7 * 116)) {
                                            if (items2[item].create()) {
                                                if (items2[item].type != 9) {
                                                    items2[item].lvUp();
                                                    MCanvas.setSmogString(MCanvas.strItem2[items2[item].type], MCanvas.midX,
                                                            MCanvas.midY, 30);
                                                    MCanvas.sndPlayer.playSound(32, false);
                                                    menu.item2Sel = item;
                                                    item2Picks--;
                                                    int frame = frameCount;
                                                    createBeamEff(xPos, yPos, 5, 0, 180, frame % 10 * 35,
                                                            frame % 10 * 35 + 300, 0.7F, 6, 25.0F);
                                                    if (item2Picks <= 0) {
                                                        menu.setState((byte) -1);
                                                    }
                                                    return true;
                                                }
                                            }
                                            if ((menu.item2Info = items2[item].info) != -1) {
                                                menu.item2InfoOn = 1;
                                            }
                                        }
                                    }
                                }
                            } else if (sub == 2) {
                                // Random reveal: after openCnt 20 the first press starts it. Once
                                // it is done and openCnt passes 100, all three choices level up
                                // and the menu closes.
                                int openCnt = menu.openCnt;
                                if (openCnt > 20) {
                                    if (!menu.randDone) {
                                        menu.startRandItem();
                                    } else if (openCnt > 100) {
                                        for (int choice = 0; choice < 3; choice++) {
                                            int item = item2Choices[choice];
                                            if (item != -1) {
                                                if (items2[item] != null) {
                                                    items2[item].lvUp();
                                                }
                                            }
                                        }
                                        MCanvas.saveGameData();
                                        menu.setState((byte) -1);
                                    }
                                }
                            } else if (sub == 3 && menu.openCnt > 20) {
                                menu.setState((byte) -1);
                                messageBox.setPopup(42, R.string.pop42, (byte) 0);
                            }
                        }
                    } else if (menuState == 29) {
                        // goblin reward box
                        if (touchType == 0 && menu.box.alive && MMain.isTouch(RES.rects[60], xPos, yPos)) {
                            Box box = menu.box;
                            byte boxState = box.boxState;
                            if (boxState == 1) {
                                box.initOpen2(goblinType);
                            } else if (boxState == 2) {
                                if (box.animTimer > 5) {
                                    box.initResult();
                                }
                                // Type 0 from level 20 with no lucky text just closes. Otherwise
                                // it opens the equipment tab rewardIndex / 18, so reward 40 opens
                                // category 2.
                                if (goblinType == 0) {
                                    if (MMain.heroLv >= 20) {
                                        if (menu.box.luckyText == null) {
                                            menu.setState((byte) -1);
                                            return true;
                                        }
                                    }
                                    menu.setState((byte) 2);
                                    menu.setSubState((byte) (menu.box.rewardIndex / 18));
                                } else if (goblinType == 1) {
                                    menu.setState((byte) 15);
                                } else if (goblinType == 2) {
                                    menu.setState((byte) 1);
                                } else if (goblinType == 5) {
                                    menu.setState((byte) 21);
                                } else {
                                    menu.setState((byte) -1);
                                }
                            }
                        }
                    } else if (menuState == 30 && touchType == 0) {
                        // event invitation
                        byte eventState = MMain.EVENT_STATE;
                        // Event invitation with EVENT_STATE 0: two buttons 300 apart accept (state
                        // 1) or decline (state 2), save and close. Other presses are used up.
                        if (eventState == 0) {
                            for (int btn = 0; btn < 2; btn++) {
                                if (MMain.isTouch(RES.rects[53], xPos - btn * 300, yPos)) {
                                    if (btn == 0) {
                                        MMain.EVENT_STATE = 1;
                                        MCanvas.saveGameData();
                                    } else {
                                        MMain.EVENT_STATE = 2;
                                        MCanvas.saveGameData();
                                    }
                                    menu.setState((byte) -1);
                                    return true;
                                }
                            }
                            return true;
                        }
                        // With EVENT_STATE 1, rects[47] starts the event above level 38:
                        // curEventId 0 with the AI pass and 1 without, then state 2. The menu
                        // closes whether or not it started.
                        if (eventState == 1 && MMain.isTouch(RES.rects[47], xPos, yPos)) {
                            if (MMain.heroLv > 38) {
                                if (MMain.GET_AIPASS) {
                                    MMain.curEventId = 0;
                                } else {
                                    MMain.curEventId = 1;
                                }
                                eventStarted = 1;
                                MMain.EVENT_STATE = 2;
                                MCanvas.saveGameData();
                            }
                            menu.setState((byte) -1);
                        }
                    }
                }
            }
        }
        // Every path that falls through all layers reports the touch as handled.
        return true;
    }

    // true when the rectangle hits a live monster during play
    public boolean rectCheck(Rect rect) {
        // No hits while any menu or the gift animation is open, so effects cast behind a menu
        // cannot damage monsters.
        if (menu.state != -1 || giftAnimCnt > 0) {
            return false;
        }
        // Scans monsters from 0 up to monCnt and returns on the first live one whose bodyRect
        // overlaps the given rectangle.
        for (int i = 0; i < monCnt; i++) {
            if (monsters[i] != null && monsters[i].live) {
                if (Rect.intersects(rect, monsters[i].bodyRect)) {
                    return true;
                }
            }
        }
        return false;
    }

    // refreshes which map exits can be entered; true when a new one opened
    public boolean resetEnterable(boolean flag) {
        // found reports whether an exit toward a higher stage became enterable during this call.
        boolean found = false;
        int i;
        // flag true clears every exit first, which also silences the new-area announcements below,
        // because each exit then counts as already handled.
        if (flag) {
            for (i = 0; i < 4; i++) {
                mapEnterable[i] = false;
            }
        }
        // Stages from 100 up have no exit table; their old mapLinks and mapEnterable values are
        // left as they are.
        if (stageIdx >= 100) {
            return false;
        }
        for (i = 0; i < 4; i++) {
            // loadMap holds four targets per stage, so stage 3 exit 2 reads index 14.
            mapLinks[i] = Data.loadMap[(stageIdx * 4) + i];
            // An exit counts when it has a target and canEnter returns 0 for it.
            if (!(mapLinks[i] == 0 || canEnter(mapLinks[i]) != 0)) {
                // Only exits that just became enterable on a normal refresh, and that lead to a
                // higher stage, are announced. Past stage 8 on a visit that is not the first this
                // is popup 76; on stages 1 and 2 above level 5 it is talk 16.
                if (!(flag || mapEnterable[i])) {
                    if (mapLinks[i] > stageIdx) {
                        if (!firstVisit && stageIdx > 8) {
                            messageBox.setPopup(76, R.string.pop76, (byte) 0);
                        } else if (MMain.heroLv > 5 && (stageIdx == 1 || stageIdx == 2)) {
                            setHeroTalk2(16, messageBox.getString(R.string.heroTalk16));
                        }
                        newAreaFlag = 1;
                        newMapDir = i;
                        // Targets above 4 that are multiples of four, such as 8 or 12, also raise
                        // tutorial hint 8 outside special mode.
                        if (mapLinks[i] > 4) {
                            if (mapLinks[i] % 4 == 0 && !specialMode) {
                                tutorialHints[8] = true;
                            }
                        }
                        found = true;
                    }
                }
                // The exit is marked enterable even on a forced refresh, so the next normal
                // refresh does not announce it again.
                mapEnterable[i] = true;
            }
        }
        return found;
    }
}
