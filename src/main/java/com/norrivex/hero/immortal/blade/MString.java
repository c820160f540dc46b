/*
 * Keeps and draws the game's short-lived on-screen text: one modal popup at a time, a fading info
 * or warning toast, and a scrolling banner. The setPopup overloads open a popup, record its id,
 * style and text on this view and on gameCanvas, and pick how many ticks it may stay open. mRun
 * advances every timer by one tick per call, fires the id-specific timeout action when a popup's
 * duration runs out, and closes it through resetPop. drawPopup and mPaint read the same fields to
 * render the current state, and the getString family turns category/index pairs into resource
 * strings through the id maps. Durations and countdowns count 30 ticks per displayed second.
 */
package com.norrivex.hero.immortal.blade;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import java.util.HashMap;

/// Strings used in popups, warning, scrollable message/info.
public class MString extends View { 
    /**
     * Shared game state: popups are refused or hidden depending on its fields, and opening,
     * closing or timing out a popup writes back popupOn, J2, piggyTimer, menu state and the stage.
     */
    public GameCanvas gameCanvas;

    /**
     * Reset to 0 by every setPopup and set only by the count overloads; when positive, drawPopup
     * shows an item icon with this count.
     */
    public int itemCount = 0; /// Item count for popup display
    /**
     * Stored by setWarning; the same value is also the resource id of the warning text.
     */
    public int warningCode; /// Warning type code
    /**
     * Zero means hidden; setting 1 starts the display and mRun then raises the value by one per
     * tick until its limit clears it again.
     */
    public int warningTimer, infoTimer; /// Warning/Info display timer
    /**
     * popupTimer counts ticks since the popup opened and also drives its animations; popupDuration
     * 0 means no auto-close; popupType is set only by the common setPopup overload and chooses its
     * sound.
     */
    public int popupType, popupTimer, popupId, popupDuration; /// Popup state
    /**
     * Set together by setScrString; scrollOffsetY is relative to MCanvas.midY and scrollBgColor
     * fills the band behind the text.
     */
    public int scrollTimer, scrollOffsetY, scrollColor, scrollBgColor; /// Scroll text state
    /// Popup persists until manual close
    public final int[] persistentPopupIds = new int[]{14,15,16,24,25,27,28,29,30,32,33,41,58,59,60,61,62,63,78,79,80,81,82,83,91,120,121,122,123,124};

    /**
     * popupVisible stays true until resetPop clears it, and while true every setPopup call is
     * ignored, so a second popup never replaces the first; popupBlocked is only read here, as
     * another refusal gate.
     */
    public boolean popupVisible, popupBlocked;
    /**
     * drawPopup also dims the screen for every style except 2 and gives any value other than 1 or
     * 2 the single-button layout.
     */
    public byte popupStyle; // 1: confirm/cancel buttons, 2: banner without dimmed background
    /**
     * infoText is shared by info and warning messages: setWarning overwrites it, and whichever of
     * infoTimer or warningTimer runs out first sets it to null for both.
     */
    public String popupText, infoText, scrollText;

    /// Chapter name ids
    public HashMap<Integer, Integer> chapterNames = new HashMap<Integer, Integer>() {{
        // Keys are looked up by getString(byte,int) with type 1; a missing key gives null from
        // get, unboxing it throws inside the try, and the caller receives null.
        put(0, R.string.chapter0);
        put(1, R.string.chapter1);
        put(2, R.string.chapter2);
        put(3, R.string.chapter3);
        put(4, R.string.chapter4);
        put(5, R.string.chapter5);
        put(6, R.string.chapter6);
        put(7, R.string.chapter7);
        put(8, R.string.chapter8);
        put(9, R.string.chapter9);
        put(10,R.string.chapter10);
        put(11,R.string.chapter11);
        // Key 12 reuses the chapter11 string, so chapters 11 and 12 show the same name.
        put(12,R.string.chapter11);
    }};
    /// CP title ids
    public HashMap<Integer, Integer> cpTitleIds = new HashMap<Integer, Integer>() {{
        // Read by getString(byte,int) with type 12.
        put(0, R.string.cptitle0);
        put(1, R.string.cptitle1);
        put(2, R.string.cptitle2);
        put(3, R.string.cptitle3);
        put(4, R.string.cptitle4);
        put(5, R.string.cptitle5);
        put(6, R.string.cptitle6);
        put(7, R.string.cptitle7);
        put(8, R.string.cptitle8);
        put(9, R.string.cptitle9);
        put(10, R.string.cptitle10);
        put(11, R.string.cptitle11);
        put(12, R.string.cptitle12);
    }};

    /// Buff name ids
    public HashMap<Integer, Integer> bufIds = new HashMap<Integer, Integer>() {{
        // Read by getString(byte,int) with type 6.
        put(0, R.string.buf0);
        put(1, R.string.buf1);
        put(2, R.string.buf2);
        put(3, R.string.buf3);
        put(4, R.string.buf4);
        put(5, R.string.buf5);
        put(6, R.string.buf6);
        put(7, R.string.buf7);
        put(8, R.string.buf8);
        put(9, R.string.buf9);
        put(10, R.string.buf10);
        put(11, R.string.buf11);
    }};
    /// Engineer name ids
    public HashMap<Integer, Integer> engineerIds = new HashMap<Integer, Integer>() {{
        // Read by getString(byte,int) with type 2.
        put(0, R.string.engineer0);
        put(1, R.string.engineer1);
        put(2, R.string.engineer2);
        put(3, R.string.engineer3);
        put(4, R.string.engineer4);
        put(5, R.string.engineer5);
        put(6, R.string.engineer6);
        put(7, R.string.engineer7);
        put(8, R.string.engineer8);
        put(9, R.string.engineer9);
        put(10, R.string.engineer10);
        put(11, R.string.engineer11);
        put(12, R.string.engineer12);
        put(13, R.string.engineer13);
        put(14, R.string.engineer14);
        put(15, R.string.engineer15);
        put(16, R.string.engineer16);
        put(17, R.string.engineer17);
        put(18, R.string.engineer18);
        put(19, R.string.engineer19);
        put(20, R.string.engineer20);
    }};
    /// Question text ids
    public HashMap<Integer, Integer> questionIds = new HashMap<Integer, Integer>() {{
        // Read by getString(byte,int) with type 0; valid keys run from 0 to 61.
        put(0,  R.string.q0);
        put(1,  R.string.q1);
        put(2,  R.string.q2);
        put(3,  R.string.q3);
        put(4,  R.string.q4);
        put(5,  R.string.q5);
        put(6,  R.string.q6);
        put(7,  R.string.q7);
        put(8,  R.string.q8);
        put(9,  R.string.q9);
        put(10, R.string.q10);
        put(11, R.string.q11);
        put(12, R.string.q12);
        put(13, R.string.q13);
        put(14, R.string.q14);
        put(15, R.string.q15);
        put(16, R.string.q16);
        put(17, R.string.q17);
        put(18, R.string.q18);
        put(19, R.string.q19);
        put(20, R.string.q20);
        put(21, R.string.q21);
        put(22, R.string.q22);
        put(23, R.string.q23);
        put(24, R.string.q24);
        put(25, R.string.q25);
        put(26, R.string.q26);
        put(27, R.string.q27);
        put(28, R.string.q28);
        put(29, R.string.q29);
        put(30, R.string.q30);
        put(31, R.string.q31);
        put(32, R.string.q32);
        put(33, R.string.q33);
        put(34, R.string.q34);
        put(35, R.string.q35);
        put(36, R.string.q36);
        put(37, R.string.q37);
        put(38, R.string.q38);
        put(39, R.string.q39);
        put(40, R.string.q40);
        put(41, R.string.q41);
        put(42, R.string.q42);
        put(43, R.string.q43);
        put(44, R.string.q44);
        put(45, R.string.q45);
        put(46, R.string.q46);
        put(47, R.string.q47);
        put(48, R.string.q48);
        put(49, R.string.q49);
        put(50, R.string.q50);
        put(51, R.string.q51);
        put(52, R.string.q52);
        put(53, R.string.q53);
        put(54, R.string.q54);
        put(55, R.string.q55);
        put(56, R.string.q56);
        put(57, R.string.q57);
        put(58, R.string.q58);
        put(59, R.string.q59);
        put(60, R.string.q60);
        put(61, R.string.q61);
    }};
    /// Quest help text ids
    public HashMap<Integer, Integer> questHelpIds = new HashMap<Integer, Integer>() {{
        // Read by getString(byte,int) with type 9.
        put(0,  R.string.qstHelp0);
        put(1,  R.string.qstHelp1);
        put(2,  R.string.qstHelp2);
        put(3,  R.string.qstHelp3);
        put(4,  R.string.qstHelp4);
        put(5,  R.string.qstHelp5);
        put(6,  R.string.qstHelp6);
        put(7,  R.string.qstHelp7);
        put(8,  R.string.qstHelp8);
        put(9,  R.string.qstHelp9);
        put(10, R.string.qstHelp10);
        put(11, R.string.qstHelp11);
        put(12, R.string.qstHelp12);
        put(13, R.string.qstHelp13);
        put(14, R.string.qstHelp14);
        put(15, R.string.qstHelp15);
        put(16, R.string.qstHelp16);
        put(17, R.string.qstHelp17);
        put(18, R.string.qstHelp18);
        put(19, R.string.qstHelp19);
        put(20, R.string.qstHelp20);
        put(21, R.string.qstHelp21);
        put(22, R.string.qstHelp22);
        put(23, R.string.qstHelp23);
        put(24, R.string.qstHelp24);
        put(25, R.string.qstHelp25);
        put(26, R.string.qstHelp26);
        put(27, R.string.qstHelp27);
        put(28, R.string.qstHelp28);
        put(29, R.string.qstHelp29);
        put(30, R.string.qstHelp30);
        put(31, R.string.qstHelp31);
        put(32, R.string.qstHelp32);
        put(33, R.string.qstHelp33);
        put(34, R.string.qstHelp34);
        put(35, R.string.qstHelp35);
        put(36, R.string.qstHelp36);
        put(37, R.string.qstHelp37);
    }};
    /// Skill quest text ids (formatted with a number)
    public HashMap<Integer, Integer> skillQuestIds = new HashMap<Integer, Integer>() {{
        // Used only by the three-argument getString with type 10, which formats the chosen string
        // with an int through getInsertString.
        put(0,  R.string.skillQst0);
        put(1,  R.string.skillQst1);
        put(2,  R.string.skillQst2);
        put(3,  R.string.skillQst3);
        put(4,  R.string.skillQst4);
        put(5,  R.string.skillQst5);
        put(6,  R.string.skillQst6);
        put(7,  R.string.skillQst7);
        put(8,  R.string.skillQst8);
        put(9,  R.string.skillQst9);
        put(10, R.string.skillQst10);
        put(11, R.string.skillQst11);
        put(12, R.string.skillQst12);
        put(13, R.string.skillQst13);
        put(14, R.string.skillQst14);
    }};
    /// Hint text ids
    public HashMap<Integer, Integer> hintIds = new HashMap<Integer, Integer>() {{
        // Read by getString(byte,int) with type 4.
        put(0,  R.string.ttt0);
        put(1,  R.string.ttt1);
        put(2,  R.string.ttt2);
        put(3,  R.string.ttt3);
        put(4,  R.string.ttt4);
        put(5,  R.string.ttt5);
        put(6,  R.string.ttt6);
        put(7,  R.string.ttt7);
        put(8,  R.string.ttt8);
        put(9,  R.string.ttt9);
        put(10, R.string.ttt10);
        put(11, R.string.ttt11);
        put(12, R.string.ttt12);
        put(13, R.string.ttt13);
        put(14, R.string.ttt14);
        put(15, R.string.ttt15);
        put(16, R.string.ttt16);
        put(17, R.string.ttt17);
        put(18, R.string.ttt18);
        put(19, R.string.ttt19);
        put(20, R.string.ttt20);
        put(21, R.string.ttt21);
        put(22, R.string.ttt22);
        put(23, R.string.ttt23);
        put(24, R.string.ttt24);
        put(25, R.string.ttt25);
        put(26, R.string.ttt26);
        put(27, R.string.ttt27);
        put(28, R.string.ttt28);
        put(29, R.string.ttt29);
        put(30, R.string.ttt30);
        put(31, R.string.ttt31);
        put(32, R.string.ttt32);
        put(33, R.string.ttt33);
        put(34, R.string.ttt34);
        put(35, R.string.ttt35);
        put(36, R.string.ttt36);
        put(37, R.string.ttt37);
        put(38, R.string.ttt38);
        // Key 39 reuses the ttt6 string, so hints 6 and 39 read the same.
        put(39, R.string.ttt6);
    }};
    /// Rune name ids
    public HashMap<Integer, Integer> runeIds = new HashMap<Integer, Integer>() {{
        // Read by getString(byte,int) with type 7.
        put(0,  R.string.rune0);
        put(1,  R.string.rune1);
        put(2,  R.string.rune2);
        put(3,  R.string.rune3);
        put(4,  R.string.rune4);
        put(5,  R.string.rune5);
        put(6,  R.string.rune6);
        put(7,  R.string.rune7);
        put(8,  R.string.rune8);
        put(9,  R.string.rune9);
        put(10,  R.string.rune10);
        put(11, R.string.rune11);
        put(12, R.string.rune12);
        put(13, R.string.rune13);
        put(14, R.string.rune14);
        put(15, R.string.rune15);
        put(16, R.string.rune16);
        put(17, R.string.rune17);
        put(18, R.string.rune18);
        put(19, R.string.rune19);
        put(20, R.string.rune20);
        put(21, R.string.rune21);
        put(22, R.string.rune22);
        put(23, R.string.rune23);
        put(24, R.string.rune24);
        put(25, R.string.rune25);
        put(26, R.string.rune26);
        put(27, R.string.rune27);
        put(28, R.string.rune28);
    }};
    /// Relic name ids
    public HashMap<Integer, Integer> relicIds = new HashMap<Integer, Integer>() {{
        // Read by getString(byte,int) with type 8.
        put(0, R.string.relic0);
        put(1, R.string.relic1);
        put(2, R.string.relic2);
        put(3, R.string.relic3);
        put(4, R.string.relic4);
        put(5, R.string.relic5);
        put(6, R.string.relic6);
        put(7, R.string.relic7);
        put(8, R.string.relic8);
        put(9, R.string.relic9);
    }};
    /// Boss tip text ids
    public HashMap<Integer, Integer> bossTipIds = new HashMap<Integer, Integer>() {{
        // Read by getString(byte,int) with type 11.
        put(0, R.string.bossTip0);
        put(1, R.string.bossTip1);
        put(2, R.string.bossTip2);
        put(3, R.string.bossTip3);
        put(4, R.string.bossTip4);
        put(5, R.string.bossTip5);
        put(6, R.string.bossTip6);
        put(7, R.string.bossTip7);
        put(8, R.string.bossTip8);
        put(9, R.string.bossTip9);
    }};

    /**
     * The Context gives this View access to getResources for every string lookup; gameCanvas must
     * be non-null because the setters, mRun and both paint methods dereference it.
     */
    public MString(Context context, GameCanvas gameCanvas) {
        super(context);
        this.gameCanvas = gameCanvas;
    }

    /**
     * Renders the open popup on top of the scene: optional dimming, the frame, its text, and
     * buttons or countdowns chosen by popupStyle and popupId.
     */
    public void drawPopup(Canvas g2d) {
        if(!popupVisible) return;
        // Nothing is drawn while gameCanvas.v7 is true or gameCanvas.Q6 is positive, even though
        // the popup stays open and mRun keeps ticking it.
        if(gameCanvas.v7 || gameCanvas.Q6 > 0) return;
        int id = popupId;
        int wPop, hPop;
        if(popupStyle != 2) /// Semi-transparent background
            MDraw.fillRect(g2d, 0, 0, MMain.scrWW, MMain.scrH, 0xff000000, 100);
        // These ids get a second dim pass, so a boxed popup is darkened twice and a banner (style
        // 2) gets the one dim layer it would otherwise skip.
        if((id > 1 && id < 8) || id == 13 || id == 52 || id == 70 || id == 95 || id == 101)
            MDraw.fillRect(g2d, 0, 0, MMain.scrWW, MMain.scrH, 0xff000000, 100);
        // Final size is 640x90 for a banner and 550x350 for the box.
        wPop = (popupStyle==2 ? 640 : 550);
        hPop = (popupStyle==2 ? 90 : 350);
        /// grow-in animation during the first frames
        if(popupTimer < 5) {
            // Worked sizes for the box: popupTimer 0 gives 540x340, 2 gives 550x350 and 4 gives
            // 560x360, then from tick 5 it holds at 550x350.
            wPop = (popupStyle==2 ? (630+popupTimer*5) : (540+popupTimer*5));
            hPop = (popupStyle==2 ? (80+popupTimer*5) : (340+popupTimer*5));
        }
        /// Draw popup box border
        if(popupStyle==2) {
            // The banner sits at a fixed offset above centre: a faint white outer rim, then a
            // black panel 5 lower and 10 shorter.
            MDraw.drawRoundRect(g2d, MCanvas.midX-wPop/2, MCanvas.midY-250, wPop, hPop,10, 0xffffffff, 20);
            MDraw.drawRoundRect(g2d, MCanvas.midX-wPop/2, MCanvas.midY-245, wPop, hPop-10,10, 0xff000000, 150);
        } else {
            // The inner dark panel is 120 pixels shorter than the box, which leaves the bottom
            // strip for the buttons.
            MDraw.drawPopUIBox(g2d, MCanvas.midX, MCanvas.midY-50-hPop/2, wPop, hPop, 0xffc5af90);
            MDraw.drawRoundRect(g2d, MCanvas.midX-wPop/2+15, MCanvas.midY-35-hPop/2, wPop-30, hPop-120,10, 0xff000000, 170);
        }
        // Dimming and frame are drawn before this check, so a popup opened before images are
        // loaded shows only an empty box.
        if(MCanvas.globalImg == null) return;

        float Y;
        /// Title
        if(popupStyle==2){
            Y = MCanvas.midY-250;
            if(popupText != null) {
                // Text is centred 40 pixels left of the banner's middle, which keeps it clear of
                // the button image at the right edge.
                MDraw.drawLineStringCenter(g2d, popupText, MCanvas.midX-wPop/2+wPop/2-40, Y+40, 20,0xff9e8574);
                // Ids 65, 128 and 130 show globalImg[9] with the strGlobal[1] label; any other
                // banner shows globalImg[0], strGlobal[0] and an extra hint line below.
                if(id == 65 || id==128 || id==130) {
                    MDraw.drawScaleImage(g2d, MCanvas.midX-wPop/2+wPop, Y, MCanvas.globalImg[9], 0.8f, 2, 1);
                    MDraw.drawShadowString(g2d, MCanvas.midX-wPop/2+wPop-30, Y+hPop-10, MCanvas.strGlobal[1], 22, 0xffaaaaaa, 2);
                } else {/// Normal popup
                    MDraw.drawScaleImage(g2d, MCanvas.midX-wPop/2+wPop, Y, MCanvas.globalImg[0], 0.6f, 2, 1);
                    MDraw.drawShadowString(g2d, MCanvas.midX-wPop/2+wPop-30, Y+hPop-10, MCanvas.strGlobal[0], 22, 0xffaaaaaa, 2);
                    MDraw.drawShadowString(g2d, MCanvas.midX-wPop/2+wPop/2, Y+hPop+15, MCanvas.strMenuPopInfo[60], 15, 0xffaaaaaa, 2);
                }
            }
            // Countdown in whole seconds, for example popupDuration 180 at popupTimer 45 shows
            // 180/30 - 45/30 = 6 - 1 = 5.
            if(MMain.ON_AUTO && popupDuration > 0)
                MDraw.drawShadowString(g2d, MCanvas.midX-wPop/2+wPop-100, Y+35, ""+(popupDuration/30-popupTimer/30), 22, 0xffffffff, 2);

        } else { /// Confirm button at bottom
            /// Button
            Y = MCanvas.midY+110; 
            // The first text line is placed 100 pixels below the top of the box.
            if(popupText != null)
                /// 1st popup text line
                MDraw.drawLineStringCenter(g2d, popupText, MCanvas.midX, MCanvas.midY-50-hPop/2+100, 20,0xffd39f7d);
            if(popupStyle == 1) { // confirm popup
                // Ids 70 and 120 use another button image, and the label is drawn twice, one pixel
                // apart, in black then white to fake a shadow.
                if(id==70 || id==120) {
                    MDraw.drawImage(g2d, MCanvas.midX-150+20, Y, MCanvas.imgButton[1], 0, 2);
                    MDraw.drawLineStringCenter(g2d, MCanvas.strMenuPopInfo[34], MCanvas.midX-150+40+1, Y-40+1, 22,0xff000000);
                    MDraw.drawLineStringCenter(g2d, MCanvas.strMenuPopInfo[34], MCanvas.midX-150+40, Y-40, 22,0xffffffff);
                }else if(id == 77){
                    MDraw.drawImage(g2d, MCanvas.midX-150, Y, MCanvas.imgButton[2], 0, 2);
                    MDraw.drawShadowString(g2d, MCanvas.midX-150, Y-30, MCanvas.strGlobal[2], 27, 0xffffffff, 2);
                }else if(id == 22 || id==49) {
                    MDraw.drawImage(g2d, MCanvas.midX-150, Y,MCanvas.imgButton[2], 0, 2);
                    MDraw.drawShadowString(g2d, MCanvas.midX-150, Y-30,MCanvas.strGlobal[37],27,0xffffffff,2);
                }
                else{
                    MDraw.drawImage(g2d, MCanvas.midX-150, Y, MCanvas.imgButton[2], 0, 2);
                    MDraw.drawShadowString(g2d, MCanvas.midX-150, Y-30, MCanvas.strGlobal[0], 27,0xffffffff, 2);
                }
                // The right-hand button is drawn with drawSatuImage and always carries the
                // strGlobal[1] label.
                MDraw.drawSatuImage(g2d, MCanvas.midX+150, Y, MCanvas.imgButton[2], 0, 2);
                MDraw.drawShadowString(g2d, MCanvas.midX+150, Y-30, MCanvas.strGlobal[1], 27, 0xffffffff, 2);
            } else if(id == 116) /// confirm and auto close
            {
                // Single centred button plus a countdown of 6 - popupTimer/30: ticks 0 to 29 show
                // 6, ticks 150 to 179 show 1, and from tick 180, when the default 180-tick
                // duration also ends, no number is drawn.
                MDraw.drawImage(g2d, MCanvas.midX, Y, MCanvas.imgButton[2], 0, 2);
                MDraw.drawShadowString(g2d, MCanvas.midX, Y-30, MCanvas.strGlobal[0], 27,0xffffffff, 2);
                int remain = 6-popupTimer/30;
                if(remain > 0)
                    MDraw.drawShadowString(g2d, MCanvas.midX, Y-100, "" +remain, 27,Data.n[1], 2);
            } else {
                if(id == 13 || id==97){ /// death popup
                    // item ends up true only when Data.totItem[2] is positive, and it selects both
                    // the button image and the "-1" or "0" label beside the item icon.
                    boolean item = false;
                    if(!item && Data.totItem[2] > 0){
                        item = true;
                    }
                    if(item){
                        MDraw.drawImage(g2d, MCanvas.midX, Y, MCanvas.imgButton[0], 0, 2);
                    }else{
                        MDraw.drawSatuImage(g2d, MCanvas.midX, Y, MCanvas.imgButton[0], 0, 2);
                    }
                    if(MMain.ON_AUTO) {
                        MDraw.drawShadowString(g2d, MCanvas.midX, Y-30, MCanvas.strGlobal[36], 27,0xffffffff, 2);
                        MDraw.drawShadowString(g2d, MCanvas.midX+20, Y-130, MCanvas.strGlobal[28], 27,0xffffffff, 1);
                        // Matches the 900-tick death duration: tick 0 shows 30, tick 899 shows 1,
                        // and from tick 900 nothing is drawn.
                        int remain = 30-popupTimer/30;
                        if(remain > 0)
                         MDraw.drawShadowString(g2d, MCanvas.midX+30, Y-130, "" + remain, 24,Data.n[1], 0);
                    } else
                        MDraw.drawShadowString(g2d, MCanvas.midX, Y-30,MCanvas.strGlobal[0],27,0xffffffff,2);
                    // The item icon and its "-1"/"0" label are drawn whether or not auto mode is
                    // on.
                    MDraw.drawScaleImage(g2d,MCanvas.midX+140,Y-40,MCanvas.imgItem[3],0.6f,0,0);
                    MDraw.drawShadowString(g2d,MCanvas.midX+180,Y-30,item?"-1":"0",26,0xffffffff, 0);
                }
                else {
                    // Default single-button layout with the strGlobal[0] label.
                    MDraw.drawImage(g2d, MCanvas.midX, Y, MCanvas.imgButton[2], 0, 2);
                    MDraw.drawShadowString(g2d, MCanvas.midX, Y-30, MCanvas.strGlobal[0], 27,0xffffffff, 2);
                }
            }
            /// Item icon in button box
            if(itemCount > 0 ) {
                // The count turns red when Data.totItem[0] is below itemCount, for example
                // itemCount 5 with 3 owned.
                MDraw.drawScaleImage(g2d, MCanvas.midX - 80, Y - 120, MCanvas.imgItem[1], 0.6f, 0, 0);
                MDraw.drawString(g2d, MCanvas.midX - 40, Y - 110, "" + " " + itemCount, 26, Data.totItem[0] >= itemCount ? 0xffffffff : 0xffff0000, 0);
            } else{
                // With no item count, id 11 shows "1/" and Data.totItem[3], red when that total is
                // zero, while ids 70 and 93 draw only an icon.
                if(id == 11) {
                    MDraw.drawScaleImage(g2d, MCanvas.midX - 40, Y - 140, MCanvas.imgItem[4], 0.6f, 0, 0);
                    MDraw.drawString(g2d, MCanvas.midX - 10, Y - 130, "" + " 1/" + Data.totItem[3], 26, Data.totItem[3]>0 ? 0xffffffff : 0xffff0000, 0);
                }
                else if(id == 70){
                    MDraw.drawScaleImage(g2d, MCanvas.midX-120, Y-200, MCanvas.imgItem[1], 0.6f, 0, 0);
                }
                else if(id == 93){
                    MDraw.drawScaleImage(g2d, MCanvas.midX, Y-140, MCanvas.imgItem[21], 0.8f, 0, 0);
                }
            } 
            if(id == 95 || id == 101) {
                // The rotation angle follows popupTimer, and the alpha 250 - popupTimer%50 cycles
                // from 250 down to 201 every 50 ticks.
                MDraw.drawRotate(g2d,MCanvas.midX, MCanvas.midY+200, popupTimer, 1.5f, 250 - popupTimer%50,MCanvas.globalImg[11],false);
                MDraw.drawScaleImage(g2d, MCanvas.midX, MCanvas.midY+350, MCanvas.globalImg[37],1.0f, 255, 0, 2);
                MDraw.drawScaleImage(g2d, MCanvas.midX-300, MCanvas.midY+150, MCanvas.globalImg[17], 1.7f,250,0,1);
                MDraw.drawLineString(g2d, MCanvas.strGameHelp[14],MCanvas.midX-500,MCanvas.midY+180,20,0xff3a3a3a);
            }
            // Death popups 13 and 97 are excluded because they draw their own countdown beside the
            // button.
            if(MMain.ON_AUTO && popupDuration>0 && id!=13 && id!=97)
                MDraw.drawShadowString(g2d, MCanvas.midX+wPop/2-40, MCanvas.midY-10-hPop/2, ""+(popupDuration/30-popupTimer/30), 22,0xffffffff, 2);
        }
    }
    /// Safely get and null on exception
    public String getString(int id){ 
        String s = null;
        try {
            s = getResources().getString(id);
        } catch (Exception e) {
        }
        return s;
    }
    /**
     * Maps type to id map: 0 questions, 1 chapters, 2 engineers, 4 hints, 6 buffs, 7 runes, 8
     * relics, 9 quest help, 11 boss tips, 12 CP titles; any other type, and any key missing from
     * its map, yields null.
     */
    public String getString(byte type, int id){ 
        String s = null;
        try {
            if(type == 0)
                s = getResources().getString(questionIds.get(id));
            else if(type == 1)
                s = getResources().getString(chapterNames.get(id));
            else if(type == 12)
                s = getResources().getString(cpTitleIds.get(id));
            else if(type == 2)
                s = getResources().getString(engineerIds.get(id));
            else if(type == 4)
                s = getResources().getString(hintIds.get(id));
            else if(type == 6)
                s = getResources().getString(bufIds.get(id));
            else if(type == 7)
                s = getResources().getString(runeIds.get(id));
            else if(type == 8)
                s = getResources().getString(relicIds.get(id));
            else if(type == 9)
                s = getResources().getString(questHelpIds.get(id));
            else if(type == 11)
                s = getResources().getString(bossTipIds.get(id));
        } catch (Exception e) {
        }
        return s;
    }
    /**
     * Only type 10 is handled: the skill quest string for id is formatted with id2; any other type
     * returns null.
     */
    public String getString(byte type, int id, int id2){ 
        String s = null;
        try {
            if(type == 10)
                s = getInsertString(skillQuestIds.get(id), id2);
        } catch (Exception e) {
        }
        return s;
    }
    /**
     * Unlike the other lookups there is no try block, so an unknown id throws to the caller.
     */
    public String[] getStringArray(int id){ 
        String[] result = getResources().getStringArray(id);
        return result;
    }
    /// Text between the numeric markers sub and sub+1 of a resource string
    public String getSubString(int id, int sub) {
        // Example: resource "1abc2def3" with sub 1 gives iL 0 and iU 4, so the result is "abc"; a
        // missing upper marker makes substring throw and null is returned, and because indexOf
        // finds the first match, a marker like "1" also matches inside "12".
        String s = null;
        try {
            String sm = getResources().getString(id);
            int iL = sm.indexOf((new Integer(sub)).toString()),
                iU = sm.indexOf((new Integer(sub+1)).toString());
            s = sm.substring(iL+1, iU);
        } catch (Exception e) {
        }
        return s;
    }
    /// Replace contents(<InsertHere>) in resource with arg
    public String getInsertString(int id,
                                  String arg1){ 
        // Resources.getString with format args applies String.format rules to the resource, so the
        // placeholders must match the arguments; a mismatch throws here and null is returned.
        String s = null;
        try {
            s = getResources().getString(id, arg1);
        } catch (Exception e) {
        }
        return s;
    }
    ///  Replace contents(<InsertHere1>,<InsertHere2>) in resource with arg
    public String getInsertString(int id,
                                  String arg1,
                                  String arg2){ 
        String s = null;
        try {
            // Two-argument form of the same formatting, with null on any exception.
            s = getResources().getString(id, arg1, arg2);
        } catch (Exception e) {
        }
        return s;
    }
    /// Replace contents(<InsertHere1>,<InsertHere2>) in resource with arg
    public String getInsertString(int id,
                                  String arg1,
                                  String arg2,
                                  String arg3){ 
        String s = null;
        try {
            // Three-argument form of the same formatting, with null on any exception.
            s = getResources().getString(id, arg1, arg2, arg3);
        } catch (Exception e) {
        }
        return s;
    }
    /// Replace contents(<InsertHere1>,<InsertHere2>) in resource with arg
    public String getInsertString(int id,
                                  String arg1,
                                  String arg2,
                                  String arg3,
                                  String arg4){ 
        String s = null;
        try {
            // Four-argument form of the same formatting, with null on any exception.
            s = getResources().getString(id, arg1, arg2, arg3, arg4);
        } catch (Exception e) {
        }
        return s;
    }
    /// Replace contents(<InsertHere>) in resource with arg
    public String getInsertString(int id,
                                  int arg1){
        String s = null;
        try {
            // The int is boxed into the format arguments, so the resource needs a numeric
            // placeholder; this is the path the type 10 skill quest strings use.
            s = getResources().getString(id, arg1);
        } catch (Exception e) {
        }
        return s;
    }
    /// Display popup info
    public void setPopInfo(int id) {
        // Restarting at 1 replaces any info already on screen and gives the new text the full 80
        // ticks; unlike setPopInsertInfo this is not suppressed while gameCanvas.Q6 is positive.
        infoTimer = 1;
        infoText = getString(id);
    }
    /// Display popup info(String)
    public void setPopInfo2(String sm) {
        // Same as setPopInfo but takes ready text, so a null argument shows nothing readable for
        // 80 ticks.
        infoTimer = 1;
        infoText = sm;
    }
    /// Display popup info contents(<InsertHere>) with arg
    public void setPopInsertInfo(int id,
                                 String arg) {
        // Suppressed entirely while gameCanvas.Q6 is positive.
        if (gameCanvas.Q6 > 0) return;
        infoTimer = 1;
        infoText = getInsertString(id, arg);
    }
    public void setPopInsertInfo(int id,
                                 int arg) {
        // Int variant with the same Q6 gate; the number is formatted into the resource string.
        if (gameCanvas.Q6 > 0) return;
        infoTimer = 1;
        infoText = getInsertString(id, arg);
    }
    /// Display warning
    public void setWarning(int code) {
        // A new warning is dropped while one is showing, so the first warning keeps the screen for
        // its full 100 ticks.
        if(warningTimer > 0 ) return;
        warningTimer = 1; 
        infoText = getString(code);
        warningCode = code;
    }
    ///  Scroll effect info
    public void setScrString(int id,int y,int color,int bg) {
        // Restarting at 1 replays the slide-in even if a banner is already scrolling.
        scrollTimer = 1;
        scrollText = getString(id);
        scrollOffsetY = y;
        scrollColor = color;
        scrollBgColor = bg;
    }
    //// popup base
    public void setPopup(int id, int sTr, String pln, byte pStyle) {
        // Refused while a popup is open, popups are blocked, or gameCanvas.Q6 or P1 is positive;
        // unlike the common overload this one plays no sound and leaves popupType unchanged.
        if (popupBlocked || popupVisible || gameCanvas.Q6 > 0 || gameCanvas.P1 > 0) return;
        boolean d = false;
        popupVisible = true;
        gameCanvas.popupOn = true;
        popupId = id;
        popupText = null;
        System.gc();
        
        // The resource text and the pln suffix are joined into one string before drawing.
        popupText = getString(sTr) + pln;
        // gameCanvas.J2 receives the same style value, so code outside this view can read the
        // popup style.
        gameCanvas.J2 = pStyle;
        popupStyle = pStyle;
        itemCount = 0;
        popupTimer = 0;
        popupDuration = 0;
        /// Set popup duration
        for(int i=0;i<persistentPopupIds.length;i++){
            // A popup in persistentPopupIds keeps popupDuration 0, so mRun never closes it on
            // timeout and it stays until resetPop is called.
            if(persistentPopupIds[i]==popupId){
                d = true;
                break;
            }
        }
        if(d) return;
        // At 30 ticks per second: death popups 900 ticks (30 s), id 19 300 ticks (10 s), and every
        // other popup 180 ticks (6 s), including 128 and 130.
        if(popupId == 13 || popupId == 97) /// For death popup
            popupDuration = 900; // Auto 30 sec later
        else if(popupId == 19)
            popupDuration = 300;
        else if(popupId==128 || popupId==130)
            popupDuration = 180;
        else
            popupDuration = 180;
    }
    
    //// pop common
     public void setPopup(int id, int sTr, byte pStyle) {
        // Same gates as the suffix overload; id must be a valid index into Data.v0, and the value
        // found there a valid index into Data.u0, or the array access throws.
        if (popupBlocked || popupVisible || gameCanvas.Q6 > 0 || gameCanvas.P1 > 0) return;
        boolean d = false;
        popupVisible = true;
        gameCanvas.popupOn = true;
        popupId = id;
        popupType = Data.u0[Data.v0[id]];
        // popupType 1 plays sound 50, 2 plays sound 21, and any other value plays sound 40.
        if(popupType == 1)
            MCanvas.sndPlayer.playSound(50, false);
        else if(popupType == 2)
            MCanvas.sndPlayer.playSound(21, false);
        else 
            MCanvas.sndPlayer.playSound(40, false);
        
        popupText = getString(sTr);
        gameCanvas.J2 = pStyle;
        popupStyle = pStyle;
        itemCount = 0;
        popupTimer = 0;
        popupDuration = 0;
        /// Set popup duration
        for(int i=0;i<persistentPopupIds.length;i++){
            if(persistentPopupIds[i]==popupId){
                d = true;
                break;
            }
        }
        if(d) return;
        if(popupId == 13 || popupId == 97) /// For death popup
            popupDuration = 900; // Auto 30 sec later
        else if(popupId == 19)
            popupDuration = 300;
        else if(popupId==128 || popupId==130)
            popupDuration = 180;
        else
            popupDuration = 180;
    }
    
    /// Display popup text with count
    public void setPopup(int id, int sTr, byte pStyle, int count) {
        // The gate is repeated so that a refused call does not overwrite the item count of the
        // popup already on screen; itemCount is set after the inner call because that call resets
        // it to 0.
        if (popupBlocked || popupVisible ||gameCanvas.Q6 > 0 || gameCanvas.P1 > 0) return;
        setPopup(id, sTr, pStyle);
        itemCount = count;
    }

    /// Display popup text with suffix
    public void setPopup(int id, int sTr, String pln, byte pStyle, int count) { 
         // Same pattern as the count overload: gate first, then set itemCount after the inner call
         // has reset it.
         if (popupBlocked || popupVisible || gameCanvas.Q6 > 0 || gameCanvas.P1 > 0) return;
         setPopup(id, sTr, pln, pStyle);
         itemCount = count;
    }
    /// Update popup timer (called each frame)
    public void mRun() {
        /// Update popup timer (auto-close on timeout)
        if (popupId != -1 && popupId != 48) {
            // popupId -1 means no popup, and id 48 never ticks, so it can never time out.
            ++popupTimer;
            // Timeout actions only fire while gameCanvas.piggyTimer is zero or below; otherwise only
            // popups 19 and 55 can expire, through the else branch.
            if(gameCanvas.piggyTimer <= 0) {
                // Persistent popups have duration 0 and skip all timeout handling.
                if(popupDuration > 0) {
                    // Any non-death popup, once past its duration, runs its id-specific action,
                    // shows pinfo35 and is closed.
                    if(popupId != 13 && popupId != 97) {
                        if (popupTimer > popupDuration) {
                            // Id 118 switches the menu to state 22, substate 2.
                            if(popupId == 118) {
                                gameCanvas.menu.setState((byte)22);
                                gameCanvas.menu.setSubState((byte)2);
                            }
                            else if(popupId==128) {
                                 // Id 128 moves on to the next stage with mode 4.
                                 gameCanvas.moveStage(gameCanvas.stageIdx+1, (byte)4);
                            }
                            else if(popupId==130) {
                                 // Rounds the current stage down to a multiple of 4 and moves to
                                 // the next block, e.g. stageIdx = 6 gives (6/4+1)*4 = 8, and stageIdx = 8
                                 // gives 12.
                                 gameCanvas.moveStage((gameCanvas.stageIdx/4+1)*4, (byte)4);
                            }
                            else if(popupId == 17) {
                                // Id 17 resets the menu to state 0 and moves to stage 4.
                                gameCanvas.menu.setState((byte)0);
                                gameCanvas.moveStage(4, (byte)4);
                            }
                            else if(popupId == 42) {
                                // Id 42 sets menu state 28 and writes subState directly instead of
                                // calling setSubState.
                                gameCanvas.menu.setState((byte)28);
                                gameCanvas.menu.subState = 0;
                            }
                            else if(popupId == 65) {
                                // Id 65 sets menu state 3, substate 1, and sets gameCanvas.m3 to
                                // 1.
                                gameCanvas.menu.setState((byte)3);
                                gameCanvas.menu.setSubState((byte)1);
                                gameCanvas.m3 = 1;
                            } else if(popupId == 76) { /// Piggy bank popup -> advance piggy step
                                // Setting piggyTimer to 2 stops further timeout handling in the main
                                // branch until piggyTimer drops back to zero or below.
                                gameCanvas.piggyTimer = 2;
                                // The piggy step rises only while it is below 4 and the bank total
                                // reaches the goal at index 2*step: step 0 checks piggyGoals[0],
                                // step 3 checks piggyGoals[6]; the new step is saved straight
                                // away.
                                if(MMain.TOT_BANK >= Data.piggyGoals[2*MMain.PIGGY_STEP] && MMain.PIGGY_STEP < 4) {
                                    ++MMain.PIGGY_STEP;
                                    MCanvas.saveGameData();
                                }
                            } else if(popupId == 85)
                                gameCanvas.questDone[7] = true;
                            // Id 85 marks questDone[7]; every branch, including popups with no
                            // action of their own, then shows pinfo35 and closes.
                            setPopInfo(R.string.pinfo35);
                            resetPop();
                        } 
                    } else { /// Respawn timer passed
                        // Death popup after 900 ticks: 10 experience is deducted before the hero
                        // is revived, then the popup closes.
                        if (popupTimer > popupDuration) {
                            gameCanvas.decExp(10);
                            gameCanvas.reviveHero(); /// Respawn timer ended
                            setPopInfo(R.string.pinfo35);
                            resetPop();
                        }
                    }
                }
            } else
            {
                // Popup 19 closes with pinfo35, while popup 55 moves to stage 0 with mode 5 and
                // closes without showing it.
                if (popupId == 19) {
                    if (popupTimer > popupDuration) {
                        setPopInfo(R.string.pinfo35);
                        resetPop();
                    }
                } else if(popupId == 55  ){
                    if (popupTimer > popupDuration) {
                        gameCanvas.moveStage(0, (byte)5);
                        resetPop();
                    }
                }
            }
        }
        
        /// Update popup info timer
        if(infoTimer > 0){
            // Starting from 1, infoTimer passes 80 after 80 calls, so info text lasts 80 ticks.
            if(++infoTimer > 80){
                infoTimer = 0;
                infoText = null;
                System.gc();
            }
        }
        /// Update warning timer
        if(warningTimer > 0){
            // Warnings last 100 ticks by the same count.
            if(++warningTimer > 100){
                warningTimer = 0;
                infoText = null;
                System.gc();
            }
        }
        /// Update scroll timer (scroll message)
        if(scrollTimer > 0){
             // The scroll banner lasts 40 ticks, which also bounds the slide-in and slide-out
             // phases in mPaint.
             if(++scrollTimer > 40){
                scrollTimer = 0;
                scrollText = null;
                System.gc();
            }
        }
    }

    public void mPaint(Canvas g2d) {
        // Nothing here is drawn while gameCanvas.z is true, though the timers keep running in
        // mRun.
        if(gameCanvas.z) return;
        float X;
        int h;
        boolean b = false;
        if(infoTimer > 0) { //// popup info
            // Info toast: solid until tick 40, then alpha 250-(t-40)*6, so t=40 gives 250 and t=80
            // gives 10; the offset d rises 2 pixels per tick until tick 20 and then holds at 40.
            b = (infoTimer < 40);
            int a = (infoTimer<40 ? 255 : (250-(infoTimer-40)*6));
            int d = (infoTimer<20 ? (infoTimer*2) : 40);
            MDraw.drawScaleImage(g2d, MCanvas.midX, MCanvas.midY-180-d-10, MCanvas.globalImg[32],0.7f,a,0,0);
            if(b)
                MDraw.drawShadowString(g2d, MCanvas.midX, MCanvas.midY-180-d, infoText, 23, 0xff02f5fe,  2);
            else
                /// fading text
                MDraw.drawAlphaString(g2d, MCanvas.midX, MCanvas.midY-180-d, infoText, 0xff02f5fe, 23, a,  2);
        }
        if(warningTimer > 0) { //// warning info
            // Warnings fade slower: alpha 250-(t-40)*4, so t=70 gives 130 and t=100 gives 10.
            int a = (warningTimer<40 ? 255 : (250-(warningTimer-40)*4));
            int d = (warningTimer<20 ? (warningTimer*2) : 40);
            MDraw.drawScaleImage(g2d, MCanvas.midX, MCanvas.midY-180-d-10, MCanvas.globalImg[32], 0.7f, a, 0, 0);
            // Solid text before tick 40, then faded text with the same alpha as the backing image.
            if(warningTimer < 40)
               MDraw.drawShadowString(g2d, MCanvas.midX, MCanvas.midY-180-d, infoText, 25, 0xffcf4e6c,  2);
            else
                /// fading text
                MDraw.drawAlphaString(g2d, MCanvas.midX, MCanvas.midY-180-d, infoText, 0xffcf4e6c, 25, a,  2);
        }
        
        // Banner motion: t=1 puts X 1160 pixels right of centre and t=5 at 40 left of it, with
        // band height 30 then 70; ticks 6 to 35 hold at centre with height 100; from t=36 it
        // slides 300 pixels left per tick while the band shrinks from 90 to 50 at t=40.
        if(scrollTimer>0){
            X = MCanvas.midX;
            h = 100;
            if(scrollTimer < 6){
               X += 1500 - scrollTimer * 300 - 40;
               h = 20 + scrollTimer * 10;
            } else if(scrollTimer > 35){
               X -= (scrollTimer - 35) * 300;
               h = 100-(scrollTimer - 35) * 10;
            }
            if(h > 0) {
               // The band spans the full width and is centred vertically on midY plus
               // scrollOffsetY.
               MDraw.fillRect(g2d, 0, MCanvas.midY+scrollOffsetY-h/2, MMain.scrWW, h, scrollBgColor, 150);
            }
            
            MDraw.drawScaleImage(g2d, X, MCanvas.midY+scrollOffsetY, MCanvas.globalImg[33],1,250,0,0);
             MDraw.drawString(g2d, X, MCanvas.midY+scrollOffsetY+10, scrollText, 40, scrollColor,  2);
                
        }
    }
    
    public void resetPop() {
      // While gameCanvas.gameState is 3, only popups 13, 48 and 97 can be closed; any other popup stays
      // visible and keeps its id.
      if(gameCanvas.gameState != 3 || popupId==13 || popupId == 48 || popupId==97) {
        // Closing sets popupId to -1, which stops mRun ticking and allows the next setPopup; sound
        // 41 plays on each close.
        popupVisible = false;
        gameCanvas.popupOn = false;
        popupText = null;
        System.gc();
        popupTimer = 0;
        popupId = -1;
            MCanvas.sndPlayer.playSound(41, false);
      }
    }
}
