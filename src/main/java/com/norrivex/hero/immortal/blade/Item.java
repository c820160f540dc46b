/*
 * A reusable floating pickup sprite: a create method places it, sets its motion mode and marks it
 * live, Run then advances it once per tick until it retires itself, and draw renders it only while
 * live. Mode 0 drifts, then arcs upward toward targetX; mode 1 bounces through an offsetTable row,
 * pauses with a shadow, then flies upward while fading; mode 2 falls from above the screen; mode
 * -1 stays still and fades out. setUpSpeed turns an aim point on the line y = 0 into the per-frame
 * velocity used by the later phases of modes 0 and 1.
 */
package com.norrivex.hero.immortal.blade;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Item {
   public float initialVelX;
   public int dropSpeed;
   /**
    * Frame at which the opening phase ends and setUpSpeed aims the item (modes 0 and 1).
    */
   public int startFrame;
   public int spawnCount;
   /**
    * Alpha lost per frame in mode 1 once the item is above MCanvas.midY.
    */
   public int fadeStep;
   public int mode;
   public float scale;
   public Bitmap[] images;
   public Bitmap altImage;
   public boolean isCoin;
   public int imageCount;
   public Bitmap image;
   public float spin;
   /**
    * X on the line y = 0 that mode 0 aims at when frame reaches startFrame.
    */
   public float targetX;
   public boolean live;
   public int type;
   public int frame;
   public float velX;
   public float velY;
   public float posX;
   public float posY;
   /**
    * Row of offsetTable used as the per-frame vertical step during mode 1's bounce.
    */
   public int[] offsetRow;
   public boolean showShadow;
   public int alpha;
   // Vertical bounce offsets per frame for gold drops
   public static final int[][] offsetTable = new int[][]{{0, -70, -35, -20, -10, -5, -2, 0, 2, 5, 10, 20, 30, 40, 50, 0}, {0, -45, -20, -10, -5, 0, 5, 10, 20, 50, 0}, {0, -90, -45, -20, -10, -5, -2, -1, 0, 0, 1, 2, 5, 10, 20, 45, 100, 0}, {0, -120, -60, -30, -15, -10, -5, -2, -1, 0, 1, 2, 5, 10, 15, 30, 60, 140, 0}};


   public Item(Bitmap[] images) {
      this.altImage = null;
      this.images = images;
      this.imageCount = images.length;
      this.setLive(false);
      this.frame = 0;
   }

   public Item(Bitmap image) {
      this.images = null;
      this.altImage = image;
      this.isCoin = true;
      this.setLive(false);
      this.frame = 0;
   }

   /**
    * Aims from the current position at (destX, 0) and scales the two components from
    * gecenterXYbyAngle, which uses the current height, by 1/15 in mode 1 and 1/30 otherwise, so
    * gold moves twice as far per frame as other items.
    */
   private void setUpSpeed(float destX) {
      float angle = MMain.getAngle(this.posX, this.posY, destX, 0.0F);
      float speedX = MMain.gecenterXYbyAngle(angle, (int)this.posY, 0);
      float speedY = MMain.gecenterXYbyAngle(angle, (int)this.posY, 1);
      if(this.mode == 1) {
         this.velX = speedX / 15.0F;
         this.velY = speedY / 15.0F;
      } else {
         this.velX = speedX / 30.0F;
         this.velY = speedY / 30.0F;
      }
   }

   public void Run() {
      if(this.live) {
         if(this.mode == 0) {
            if(this.frame < this.startFrame) {
               // dropSpeed / 2 is integer division, so a dropSpeed of 5 moves the item down 2 per
               // frame.
               this.moveXY(this.initialVelX, this.dropSpeed / 2);
            } else if(this.frame == this.startFrame) {
               this.setUpSpeed(this.targetX);
            } else {
               this.moveXY(this.velX, this.velY);
               // Lowering velY every frame speeds up the climb toward smaller y.
               this.velY -= 1.0F;
               if(this.posY <= 50.0F) {
                  this.setLive(false);
               } else if(this.frame % 2 == 0) {
                  MCanvas.createBlinkEff(this.posX - 20.0F, this.posY + 50.0F, 8, -1.0F);
               } else if(this.frame % 3 == 0) {
                  MCanvas.createBlinkEff(this.posX - 20.0F, this.posY + 50.0F, 0, -1.0F);
               }
            }
         } else if(this.mode == 1) {
            if(this.frame < this.startFrame) {
               // startFrame is offsetRow.length - 1, so the index stays inside the row and its
               // final entry is never read.
               this.velY = (float)this.offsetRow[this.frame];
               this.moveXY(this.velX, this.velY);
            } else if(this.frame < this.startFrame + 10) {
               this.moveXY(this.velX, 0.0F);
               this.showShadow = true;
            } else if(this.frame == this.startFrame + 10) {
               this.setUpSpeed(MCanvas.midX - 120.0F);
               this.showShadow = false;
            } else {
               if(this.posY <= 50.0F) {
                  this.setLive(false);
               } else if(this.posY <= MCanvas.midY) {
                  // Fades only once above midY, and stops at zero until the item dies.
                  this.alpha -= this.fadeStep;
                  if (this.alpha < 0) this.alpha = 0;
               }

               this.moveXY(this.velX, this.velY);
            }

            // Frames 0-2 of each 6 lower spin and frames 3-5 raise it, so the coin wobbles by
            // scale / 4 (0.1 at scale 0.4).
            if(this.frame % 6 < 3) {
               this.spin -= this.scale / 4.0F;
            } else {
               this.spin += this.scale / 4.0F;
            }
         } else if(this.mode == 2) {
            if(this.posY > MCanvas.midY - 100.0F) {
               this.setLive(false);
               MCanvas.sndPlayer.playSound(40, false);
            } else {
               this.moveXY(this.velX, this.velY);
            }
         } else if(this.frame > 50) {
            this.setLive(false);
         } else if(this.frame > 40) {
            this.alpha -= 20;
         }

         ++this.frame;
      }

   }

   /**
    * Shows a still item by type; a type of 100 or more is drawn by draw as an equipment sprite.
    */
   public void create(int itemType, int x, int y) {
      this.frame = 0;
      this.type = itemType;
      this.alpha = 255;
      this.setLive(true);
      this.secenterXY((float)x, (float)y);
      this.mode = -1;
      this.scale = 0.5F;
      this.image = null;
      this.showShadow = true;
   }

   public void create(Bitmap bitmap, int x, int y) {
      this.frame = 0;
      this.alpha = 255;
      this.setLive(true);
      this.secenterXY((float)x, (float)y);
      this.mode = -1;
      this.scale = 0.7F;
      this.image = bitmap;
      this.showShadow = true;
   }

   /**
    * Example with rand 7: position shifts by (+20, +12), variant 2 gives startFrame 15, dropSpeed
    * 7 % 3 + 4 = 5, scale 0.6. The velX set here is replaced when setUpSpeed runs at startFrame.
    */
   public void create2(byte itemType, float x, float y) {
      this.mode = 0;
      this.frame = 0;
      this.type = itemType;
      if(itemType == 1) {
         this.targetX = MCanvas.midX - 300.0F;
      } else {
         this.targetX = MCanvas.midX + 500.0F;
      }

      this.velY = 0.0F;
      this.velX = -(MCanvas.midX - x) / 4.0F;
      int rand = MMain.getRandomInt(10);
      x = x - 50.0F + (float)(rand * 10);
      y = y - 30.0F + (float)(rand * 6);
      float startVelX;
      // The opening drift pushes the item away from the horizontal centre.
      if(x < MCanvas.midX) {
         startVelX = (float)(-rand);
      } else {
         startVelX = (float)rand;
      }

      this.initialVelX = startVelX;
      int variant = rand % 5;
      this.startFrame = variant * 5 + 5;
      this.dropSpeed = rand % 3 + 4;
      this.spawnCount = 0;
      this.alpha = 255;
      this.setLive(true);
      this.secenterXY(x, y);
      this.scale = (float)variant * 0.05F + 0.5F;
      this.image = null;
      this.showShadow = false;
      this.isCoin = false;
   }

   /**
    * Example with variant 3: velX -11, startFrame 36, dropSpeed 4, start raised by 30. Here the
    * opening drift pushes the item toward the centre.
    */
   public void createGem(float x, float y, float itemScale, int seed) {
      this.mode = 0;
      this.frame = 0;
      int variant = (seed + MMain.getRandomInt(5)) % 5;
      this.velY = 0.0F;
      if(variant % 2 == 0) {
         this.velX = (float)(variant * 2 + 5);
      } else {
         this.velX = (float)(-5 - variant * 2);
      }

      float startVelX;
      if(x < MCanvas.midX) {
         startVelX = (float)variant;
      } else {
         startVelX = (float)(-variant);
      }

      this.initialVelX = startVelX;
      this.targetX = MCanvas.midX - 300.0F;
      this.startFrame = variant * 12;
      this.dropSpeed = variant + 1;
      this.spawnCount = 0;
      this.alpha = 255;
      this.setLive(true);
      this.secenterXY(x, y - (float)(variant * 10));
      this.scale = itemScale;
      this.image = null;
      this.showShadow = false;
      this.isCoin = false;
   }

   /**
    * Example with rand 4: starts at (midX - 20, -140), velY 24, velX 1, scale 0.88.
    */
   public void createGemTop() {
      this.mode = 2;
      this.frame = 0;
      this.spawnCount = 0;
      this.alpha = 255;
      this.setLive(true);
      int rand = MMain.getRandomInt(10);
      this.secenterXY(MCanvas.midX - 100.0F + (float)(rand * 20), (float)(-60 - rand * 20));
      this.velY = (float)(rand + 20);
      this.velX = (float)(5 - rand);
      this.scale = 1.0F - (float)rand * 0.03F;
      this.image = null;
      this.showShadow = false;
      this.isCoin = false;
   }

   /**
    * Example with rand 3: velX -4, row offsetTable[3] gives startFrame 18, fadeStep 16, start
    * raised by 6.
    */
   public void createGold(int x, int y) {
      this.mode = 1;
      this.frame = 0;
      int rand = MMain.getRandomInt(10);
      int offset = rand * 2;
      this.velX = (float)(offset - 10);
      this.offsetRow = offsetTable[rand % 4];
      this.startFrame = this.offsetRow.length - 1;
      this.spawnCount = 0;
      this.alpha = 255;
      this.fadeStep = offset + 10;
      this.setLive(true);
      this.secenterXY((float)x, (float)(y - offset));
      this.scale = 0.4F;
      this.spin = 0.4F;
      this.image = null;
      this.showShadow = false;
   }

   public void draw(Canvas canvas) {
      if(this.live) {
         // Equipment index split: type 137 gives group 37 / 18 = 2 and slot 37 % 18 = 1.
         if(this.image == null && this.type >= 100) {
            MDraw.drawEquip(canvas, (this.type - 100) / 18, (this.type - 100) % 18, this.posX, this.posY, 0.5F, false, false);
         } else {
            if(this.showShadow) {
               MDraw.drawScaleImage(canvas, this.posX, this.posY + 20.0F, MCanvas.imgShadow[1], 1.2F, this.alpha);
            }

            if(this.image != null) {
               MDraw.drawScaleImage(canvas, this.posX, this.posY, this.image, this.scale, this.alpha);
            } else if(this.images != null) {
               // Reads images[type], so type has to be below imageCount here.
               MDraw.drawScaleImage(canvas, this.posX, this.posY, this.images[this.type], this.scale, this.alpha);
            }

            // altImage is drawn after image or images; a coin also passes spin.
            if(this.image == null && this.altImage != null) {
               if(this.isCoin) {
                  MDraw.drawCoinImage(canvas, this.posX, this.posY, this.altImage, this.scale, this.spin, this.alpha);
               } else {
                  MDraw.drawScaleImage(canvas, this.posX, this.posY, this.altImage, this.scale, this.alpha);
               }
            }

         }
      }
   }

   public void moveXY(float dx, float dy) {
      this.posX += dx;
      this.posY += dy;
   }

   public void secenterXY(float x, float y) {
      this.posX = x;
      this.posY = y;
   }

   public void setLive(boolean live) {
      this.live = live;
   }
}
