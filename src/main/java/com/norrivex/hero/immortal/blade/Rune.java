/*
 * Models one upgradeable rune of a hero. The constructor loads per-level stats through
 * MMain.getRuneData, and lvUP spends points from Data, raises the level and saves the game.
 * setState and reset turn hero level and rune level into a state code: 0 means below the required
 * hero level, 1 not learned, 2 partly learned, and 3 at the maximum level. Run is called each tick
 * to count down timed effects and animate the glow. setRun switches the timed effects of a few ids
 * on and off.
 */
package com.norrivex.hero.immortal.blade;

import android.graphics.Canvas;

public class Rune {
    public GameCanvas canvas;
    public Hero hero;
    public byte id,type;
    public String name;
    public int chance,cooldown,value,duration;
    public int level,maxLevel,requiredRune;
    public int reqLevel;
    public int param7;
    public byte state;
    public boolean locked,active;
    public int glow;
    public int glowTimer;
    public int popup;
    public String popInfo;
    public byte owner;
    public byte location;
    public Rune(GameCanvas canvas, Hero hero, byte id, byte currLevel) {
        this.id=id;
        // The type follows from the id: 0–9 give 0, 10–18 give 1, and 19 or more give 2. lvUP uses
        // the type to pick a pair in runePoints.
        if(id<10){
            type=0;
        }else if(id<19){
            type=1;
        }else{
            type=2;
        }
        this.canvas=canvas;
        this.hero=hero;
        this.level=currLevel;

        name=MCanvas.strRuneName[id];
        // The second argument picks the field: 0 chance, 2 value, 4 duration, 5 maxLevel, 6
        // requiredRune, 7 param7, 8 reqLevel.
        chance=MMain.getRuneData(id,(byte)0,currLevel);
        value=MMain.getRuneData(id,(byte)2,currLevel);
        duration=MMain.getRuneData(id,(byte)4,currLevel);
        maxLevel=MMain.getRuneData(id,(byte)5,currLevel);
        requiredRune=MMain.getRuneData(id,(byte)6,currLevel);
        param7=MMain.getRuneData(id,(byte)7,currLevel);
        reqLevel=MMain.getRuneData(id,(byte)8,currLevel);
        setState();
    }

    public void Run(){
        if(cooldown >0){
            cooldown--;
            // Once the count reaches zero, setRun(false) undoes the effect, since its cooldown<=0
            // check now passes.
            if(cooldown<=0){
                setRun(false);

                cooldown=0;
            }else{
                // While rune 15's effect is running, a blink effect is drawn at the hero on every
                // tick.
                if(id==15){
                    canvas.createBlinkEff(hero.posX,hero.posY,150,5,15f);
                }
            }
        }

        // lvUP starts the glow at 1. Ticks 1–4 give 50 to 200, ticks 5–6 hold 250, and ticks 7–20
        // fade to 250-13*17=29. After tick 20 the timer goes back to 0, which stops the glow.
        if(glowTimer>0) {
            if (glowTimer < 5) {
                glow = glowTimer * 50;
            } else if (glowTimer < 7) {
                glow = 250;
            } else {
                glow = 250 - (glowTimer - 7) * 17;
            }
            glowTimer++;
            if(glowTimer>20) glowTimer=0;
        }
    }

    public void drawInfo(Canvas g, String descript) {
        MDraw.drawString(g, MCanvas.midX - 300, MCanvas.midY - 280,MCanvas.strRuneName[id], 22, 0xFFFCD002, 0);
        // The description is hidden unless the hero level is within 50 of reqLevel.
        if(MMain.heroLv+50>= reqLevel)
            MDraw.drawLineString(g, descript, MCanvas.midX - 380, MCanvas.midY - 240, 18, 0xFFD39F7D);

        if(state==0){
            MDraw.drawString(g, MCanvas.midX + 160, MCanvas.midY - 300,MCanvas.strInfo[10], 18, 0xFF737373, 2);
            // The required level is displayed one-based.
            MDraw.drawString(g, MCanvas.midX + 160, MCanvas.midY - 270, " Lv."+(reqLevel+1), 20, 0xFFC8C8C8 , 2);
        } else{
            int color=0xFF737373;
            // Yellow marks a maxed rune, green a partly learned one, and grey an unlearned one.
            if(state==3){
                color=0xFFFFE401;
            }else if(state==2){
                color=0xFF0DFF01;
            }
            MDraw.drawString(g, MCanvas.midX + 220, MCanvas.midY - 280,"("+level+" / "+maxLevel+")", 22, color, 1);
        }
    }

    public void drawTot(Canvas g, float x1, float y1){
        int color=0xFF737373;
        if(state==3){
            color=0xFFFFE401;
        }else if(state==2){
            color=0xFF0DFF01;
        }
        MDraw.fillRect(g,x1,y1,50,25,0XFF000000,250);
        MDraw.drawStrokeRect(g,x1,y1,50,25,3,color,255);
        MDraw.drawString(g, x1+25, y1+20,level+"/"+maxLevel, 18, color, 2);
    }

    public int getVal(){
        int value1=0;
        if(!active) return 0;
        // chance acts as a percentage roll: if the result of getRandomInt(100) is above chance,
        // the rune gives nothing. A chance of 0 or less skips the roll.
        if(chance>0 && chance<MMain.getRandomInt(100)) return 0;
        value1=value;
        return value1;
    }

    /**
     * This raises the level with no point cost, no checks and no save, and it does not reload
     * chance, value or duration.
     */
    public void instantLvUP(){
        level+=1;
        Data.runeLevels[id]+=1;
        MCanvas.sndPlayer.playSound(2, false);
        state=2;
        active=true;
        locked=false;
    }

    public boolean lvUP(){
        // runePoints holds used / available points per rune type
        if(Data.runePoints[type*2+1]<=0) return false;
        // Even indices hold used points and odd indices hold available points, so type 1 compares
        // runePoints[2] with runePoints[3].
        if(Data.runePoints[type*2]>=Data.runePoints[type*2+1]) return false;
        if(level >= maxLevel) return false;
        else if(MMain.heroLv< reqLevel){
            popup=1;
            popInfo=MCanvas.strInfo[10]+" Lv."+(reqLevel+1);
            canvas.messageBox.setPopInfo2(popInfo);
            return false;
        }else if( requiredRune!=0 && Data.savedSlots[requiredRune]==0){
            popup=1;
            popInfo=MCanvas.strRune[3];
            canvas.messageBox.setPopInfo2(popInfo);
            return false;
        }

        level+=1;
        glowTimer=1;
        // Pre-increment: savedSlots goes up by one and runeLevels gets the new level.
        Data.runeLevels[id]=++Data.savedSlots[id];
        Data.runePoints[type*2] +=1;

        MCanvas.sndPlayer.playSound(2, false);
        setState();

        // Stats are reloaded for the new saved level before the save below.
        chance=MMain.getRuneData(id,(byte)0,Data.savedSlots[id]);
        value=MMain.getRuneData(id,(byte)2,Data.savedSlots[id]);
        duration=MMain.getRuneData(id,(byte)4,Data.savedSlots[id]);
        MCanvas.saveGameData();
        return true;
    }

    public void reset(){
        // The level is taken back from savedSlots, which drops any unsaved instantLvUP gains. The
        // state rules match setState, without the hook for id 17.
        level=Data.runeLevels[id] =Data.savedSlots[id];
        if(MMain.heroLv< reqLevel){
            state=0;
        }else if(level==0){
            state=1;
        }else if(level>=maxLevel){
            state=3;
        }else{
            state=2;
        }
        active=level!=0;
        locked=MMain.heroLv< reqLevel;
    }
    public void setRun(boolean sw){
        // Effects apply only to a learned rune with no cooldown running. Ids 8 and 11 run for
        // duration*30 ticks and add or remove value on stat 5. Id 15 runs for value ticks and
        // changes attack speed by +2 or -2. Id 23 needs pets[1] to be active.
        if(active && cooldown<=0){
            if(id==8 || id==11){
                if(sw) cooldown=duration*30;
                hero.addStat((byte)5,value,sw);
            }else if(id==15){
                if(sw){
                    cooldown=value;
                    hero.resetAtkSpeed(2);
                }else{
                    hero.resetAtkSpeed(-2);
                }
            }else if(id==23){
                if(hero.pets!=null && hero.pets[1]!=null && hero.pets[1].active){
                    cooldown=value;
                    hero.pets[1].enhancedBoss=sw?1:0;
                }
            }
        }
    }
    public void setState(){
        if(MMain.heroLv< reqLevel){
            state=0;
        }else if(level==0){
            state=1;
        }else if(level>=maxLevel){
            state=3;
        }else{
            state=2;
        }
        active=level!=0;
        locked=MMain.heroLv< reqLevel;
        // Rune 17 also makes the hero recompute its stats.
        if(id==17) hero.setStat(false);
    }
}
