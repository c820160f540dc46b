/*
 * A shop upgrade entry whose level lives in Data.goblinItems. The constructor caches names and the
 * columns of static data for one index. create tells whether the entry can be offered now,
 * isUnlocked checks hero level and stage group, and lvUp raises the level, applies the index's
 * effect, then plays a sound and saves.
 */
package com.norrivex.hero.immortal.blade;

/**
 * Shop upgrade entry; level is kept in Data.goblinItems by itemIndex, and static details come from
 * MMain tables.
 */
public class Item2 {
   public String name;
   public String help;
   public String value;
   public GameCanvas canvas;
   public int minStage;
   public int itemIndex;
   public int cost;
   public int minHeroLv;
   public int startValue;
   public int maxLevel;
   public int prereqIndex;


   public Item2(GameCanvas canvas, int itemIndex) {
      this.canvas = canvas;
      this.itemIndex = itemIndex;
      this.name = MCanvas.strItem2[itemIndex];
      this.help = MCanvas.strItem2Help[itemIndex];
      this.value = MMain.getItem2Val(itemIndex);
      this.startValue = MMain.getItem2Data(itemIndex, (byte)0, 0);
      this.prereqIndex = MMain.getItem2Data(itemIndex, (byte)1, 0);
      this.maxLevel = MMain.getItem2Data(itemIndex, (byte)4, 0);
      this.minHeroLv = MMain.getItem2Data(itemIndex, (byte)5, 0);
      this.cost = MMain.getItem2Data(itemIndex, (byte)6, 0);
      this.minStage = MMain.getItem2Data(itemIndex, (byte)7, 0);
   }

   /**
    * Index 9 is offered at level 1 or below, and otherwise only when getRandomInt(10) returns 0.
    * Index 24 needs SOLDIER_NO not equal to 1 and level 0. Indices 11, 12 and 14 need a nonzero
    * prerequisite level. Indices 25-27 need prerequisite level 3 or more and heroLv 20 or more.
    * All other indices pass once they are below maxLevel and unlocked.
    */
   public boolean create() {
      if(Data.goblinItems[this.itemIndex] >= this.maxLevel) {
         return false;
      } else if(!this.isUnlocked(false)) {
         return false;
      } else if(this.itemIndex == 9) {
         return Data.goblinItems[this.itemIndex] <= 1 || MMain.getRandomInt(10) == 0;
      } else if(this.itemIndex == 24) {
         return MMain.SOLDIER_NO != 1 && Data.goblinItems[24] <= 0;
      } else if((this.itemIndex == 11 || this.itemIndex == 12 || this.itemIndex == 14) && Data.goblinItems[this.prereqIndex] == 0) {
         return false;
      } else {
         return this.itemIndex != 25 && this.itemIndex != 26 && this.itemIndex != 27 || Data.goblinItems[this.prereqIndex] >= 3 && MMain.heroLv >= 20;
      }
   }

   /**
    * Looks up column 2 of the item's data at its current level.
    */
   public int getVal() {
      return MMain.getItem2Data(this.itemIndex, (byte)2, Data.goblinItems[this.itemIndex]);
   }

   public boolean isUnlocked(boolean ignoreStage) {
      // Stages fall into groups of four: STAGE_NO 1-4 is group 0, and STAGE_NO 9 is group 2.
      return !ignoreStage?MMain.heroLv >= this.minHeroLv && (MMain.STAGE_NO - 1) / 4 >= this.minStage:MMain.heroLv >= this.minHeroLv;
   }

   /**
    * Nothing happens when the item is at maxLevel or when canvas or hero is null.
    */
   public void lvUp() {
      if(Data.goblinItems[this.itemIndex] < this.maxLevel && this.canvas != null && this.canvas.hero != null) {
         if(this.itemIndex == 22) {
            // Index 22 heals 100 without raising its level, so it can be bought repeatedly, and it
            // still counts toward TOT_GOBLINITEM.
            this.canvas.hero.addHP2(100);
         } else {
            byte[] levels = Data.goblinItems;
            int index = this.itemIndex;
            levels[index]++;
            this.value = MMain.getItem2Val(index);
            if(this.itemIndex < 2) {
               if(this.itemIndex == 0) {
                  // Reads the bonus after the increment, so it uses the new level.
                  int bonusHp = MMain.getItem2Data(0, (byte)2, Data.goblinItems[0]);
                  if(bonusHp > 0) {
                     this.canvas.hero.addHP2(bonusHp);
                  }
               }

               this.canvas.createHeroBuf(this.canvas.hero, 1, 60, 1.0F);
            } else if(this.itemIndex == 7) {
               MMain.ROBOT_NO2 = 15;
               this.canvas.createRobot2(MMain.ROBOT_NO2);
            } else if(this.itemIndex == 26) {
               if(this.canvas.hero.rb != null) {
                  this.canvas.hero.rb.setMissile(13);
               }
            } else if(this.itemIndex == 20) {
               MMain.ROBOT_NO3 = 16;
               this.canvas.createRobot3(MMain.ROBOT_NO3);
            } else if(this.itemIndex == 24) {
               this.canvas.summonHero();
            } else if(this.itemIndex == 8) {
               this.canvas.engineerings[11].setLive(true);
               this.canvas.engineerings[11].cooldown = 0;
            } else if(this.itemIndex == 9) {
               levels = Data.goblinItems;
               index = this.itemIndex;
               // Reaching maxLevel resets this entry to 0, pays out gems and quick-saves, so it
               // can be bought again.
               if(levels[index] >= this.maxLevel) {
                  Data.goblinItems[index] = 0;
                  MCanvas.createGem(30, MCanvas.midX, MCanvas.midY, 0.5F);
                  MCanvas.resetItem((byte)1, 10000, true, true);
                  MCanvas.saveQuickData();
                  this.canvas.setGood(MCanvas.midY);
               }
            } else if(this.itemIndex == 10) {
               this.canvas.spawnPet();
            } else {
               Hero hero;
               if(this.itemIndex == 13) {
                  hero = this.canvas.hero;
                  hero.createHeroMsl2(11, 1, MMain.getPercentFloat(hero.baseAttack, 4.0F, 10.0F), 0.0F);
               } else if(this.itemIndex == 18) {
                  hero = this.canvas.hero;
                  hero.createHeroMsl2(12, 1, MMain.getPercentFloat(hero.baseAttack, 4.0F, 10.0F), 0.0F);
               } else if(this.itemIndex == 19) {
                  GameCanvas gameCanvas = this.canvas;
                  levels = Data.goblinItems;
                  index = this.itemIndex;
                  // Power time is level × 300, so level 2 gives 600.
                  gameCanvas.powerTime = levels[index] * 10 * 30;
                  gameCanvas.createPowerEff(8, levels[index] * 10 * 30, gameCanvas.hero, 1.0F);
               }
            }
         }

         // Index 24 is left out of the TOT_GOBLINITEM total.
         if(this.itemIndex != 24) {
            MMain.TOT_GOBLINITEM++;
         }

         MCanvas.sndPlayer.playSound(2, false);
         MCanvas.saveGameData();
      }
   }
}
