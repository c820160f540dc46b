/*
 * Builds and draws a layered hero figure from equipment bitmaps. setEquip combines six equipment
 * images with the head and glove images into right-facing sprites (suffix 0) and mirrored sprites
 * (suffix 1), then resetRef derives the limb anchors from the body image size. draw paints the
 * wings, back arm, legs, body, head and front arm in that order, and negates the x offsets and
 * angles when facingFlag is not 0. Run moves the legs according to walkFrame, and setWalkFrm(-1)
 * restores the rest pose. setUpgradeEquip fills a separate third sprite set with its own anchors,
 * which drawUpgrade paints and destroyPrv releases.
 */
package com.norrivex.hero.immortal.blade;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Animation
{
	public int animId;
	public float armLeftX;
	public float armLeftY;
	public float armRightX;
	public float armRightY;
	public float legLeftX;
	public float legRightX;
	public float legLeftY;
	public float legRightY;
	public float headX;
	public int headOffsetY;
	public int bodyWidth;
    public int bodyHeight;
    public int groundOffset;
    public float equipWidth;
    public float armScaleBase;
    public float armScalePercent;
	/**
	 * Equipment bitmaps indexed by slot as setEquip uses them: 0 and 1 are the left and right arm
	 * items, 2 is the body, 3 is the head overlay, 4 is shared by both arms and 5 by both legs.
	 */
	public Bitmap imgEquip[];

	public Bitmap heroFaceImg;
    public Bitmap riderArmorImg;
	public float headAngle;
	public float bodyAngle;
	public float armLeftAngle;
	public float armRightAngle;
	public float legLeftAngle;
	public float legRightAngle;
    public float wingAngle0;
    public float wingAngle1;

	public Sprite sprHead0;
	public Sprite sprArmL0;
	public Sprite sprArmR0;
	public Sprite sprBody0;
	public Sprite sprLegL0;
	public Sprite sprLegR0;
	public Sprite sprHead1;
	public Sprite sprArmL1;
	public Sprite sprArmR1;
	public Sprite sprBody1;
	public Sprite sprLegL1;
	public Sprite sprLegR1;
    public Sprite sprWing[];
    
    public Sprite sprHead2;
	public Sprite sprArmL2;
	public Sprite sprArmR2;
	public Sprite sprBody2;
	public Sprite sprLegL2;
	public Sprite sprLegR2;
    
    public int armOffsetY;

	
	public Bitmap headImgs[];
    public byte frameType;
    public byte stateFlag;
    public int drawCount;
    public int attackStep;
    
    public boolean alive;
    public float posX;
    public float posY;
    public int hitTimer;

	public byte facingFlag;
    
    public int centerX;
    public int centerY;
    
    public float curAngle;
    
    public final float HEAD_SCALE_CONST = 3.5f;

	/**
	 * headImgs must be filled before setEquip, because setEquip reads all three entries. A face or
	 * hair id of -1 falls back to 0. The glove image is loaded as "body/ha" plus GLOVE_NO + 1, so
	 * GLOVE_NO 0 loads "body/ha1". MMain.imgHeroFace is copied only after setEquip has set
	 * heroFaceImg.
	 */
	public Animation(int animId)
	{
		this.animId = animId;
        walkFrame = -1;
		headImgs = new Bitmap[3];
		headImgs[0] = MMain.getHead((MMain.FACE_ID==-1) ? 0 : MMain.FACE_ID, (MMain.HAIR_ID==-1) ? 0 : MMain.HAIR_ID, true);
		headImgs[1] = MMain.getHead((MMain.FACE_ID==-1) ? 0 : MMain.FACE_ID, (MMain.HAIR_ID==-1) ? 0 : MMain.HAIR_ID, false);
		headImgs[2] = MMain.loadImage("body/ha"+(MMain.GLOVE_NO + 1));
        sprWing = null;
		setEquip(Data.equipNo);
		MMain.imgHeroFace = heroFaceImg;
		facingFlag = 0;
		setLive(true);
	}
	
	/**
	 * Same setup as the other constructor, but it takes the equipment, face, hair and glove values
	 * from its arguments. It leaves MMain.imgHeroFace alone and leaves sprWing at its default
	 * null.
	 */
	public Animation(int animId, byte equipIds[], byte faceId, byte hairId, byte gloveNo)
	{
		this.animId = animId;
        walkFrame = -1;
		headImgs = new Bitmap[3];
		headImgs[0] = MMain.getHead((faceId==-1) ? 0 : faceId, (hairId==-1) ? 0 : hairId, true);
		headImgs[1] = MMain.getHead((faceId==-1) ? 0 : faceId, (hairId==-1) ? 0 : hairId, false);
		headImgs[2] = MMain.loadImage("body/ha"+(gloveNo + 1));
		setEquip(equipIds);
		facingFlag = 0;
		setLive(true);
	}
	
    /**
     * animTick advances on every call, even at rest, because draw uses it as an index for frame
     * types 7 and 8. Run reads walkFrame but does not change it. Each call adds deltas to the
     * current leg pose, so the pose builds up over calls. For example, six calls with walkFrame
     * below 6 move legRightY by -7.2, legLeftX by -28.2 and legRightX by +21.
     */
    public void Run()
    {
        animTick ++;
        if (walkFrame == -1) {
            return;
        }
        if (walkFrame < 12) {
            legLeftAngle = 0;
            if (walkFrame < 6) {
                legRightY -= 1.2;
                legRightAngle += 2.5f;
                legLeftX -= 4.7f;
                legRightX += 3.5f;
            } else {
                legRightY += 1.2;
                legRightAngle -= 6f;
                legLeftX -= 3.5f;
                legRightX += 4.7f;
            }
        } else {
            legRightAngle = 0;
            if (walkFrame < 18) {
                legLeftY -= 1.2;
                legLeftAngle += 2.5f;
                legRightX -= 4.7f;
                legLeftX += 3.5f;
            } else {
                legLeftY += 1.2;
                legLeftAngle -= 6f;
                legRightX -= 3.5f;
                legLeftX += 4.7f;
            }
        }
    }
    
    /**
     * Rebuilds only sprHead0 and sprHead1 from the current MMain face and hair and from
     * Data.equipNo. heroFaceImg is not updated. Because it reads imgEquip[3], setEquip must have
     * run first.
     */
    public void changeHead()
    {
        headImgs[0] = MMain.getHead((MMain.FACE_ID==-1) ? 0 : MMain.FACE_ID, (MMain.HAIR_ID==-1) ? 0 : MMain.HAIR_ID, true);
        headImgs[1] = MMain.getHead((MMain.FACE_ID==-1) ? 0 : MMain.FACE_ID, (MMain.HAIR_ID==-1) ? 0 : MMain.HAIR_ID, false);
        Bitmap bmpHead = headImgs[1];
		
        // The head image is chosen by the equipment id in slot 3. setEquip and setUpgradeEquip use
        // the same ids, and all three switch at 6.
        if (Data.equipNo[3] < 6) {
            bmpHead = headImgs[0];
        }
        // headX is set to 10 for slot 3 ids above 9 and cleared for lower ids.
        if (Data.equipNo[3] > 9) {
            headX = 10;
        } else {
            headX = 0;
        }
		// The head overlay from imgEquip[3] is applied after the base head is chosen, so slot 3
		// chooses the base head and also supplies the overlay.
		bmpHead = MMain.getOverlayHead(bmpHead, imgEquip[3]);
        sprHead0 = new Sprite(bmpHead, (byte)0, (byte)2);
		sprHead1 = new Sprite(MMain.getMirrorImage(bmpHead), (byte)0, (byte)2);
    }
    
    /**
     * If the image fails to load, the existing head sprites are kept.
     */
    public void changeToMySunHead() {
        Bitmap b = MMain.loadImage("body/sun");
        if( b != null) {
            sprHead0 = new Sprite(b, (byte)0, (byte)2);
            sprHead1 = new Sprite(MMain.getMirrorImage(b), (byte)0, (byte)2);
        }
    }
    
    /**
     * n is appended to "body/" to form the image path. Nothing changes when the load returns null.
     */
    public void changeToSkellHead(String n) {
        Bitmap b = MMain.loadImage("body/"+n);
        if( b != null) {
            sprHead0 = new Sprite(b, (byte)0, (byte)2);
            sprHead1 = new Sprite(MMain.getMirrorImage(b), (byte)0, (byte)2);
        }
    }
	
    /**
     * Drops the references so the bitmaps can be collected. changeHead and setEquip index
     * headImgs, so they must not be called on this object afterwards. The draw methods check each
     * sprite for null.
     */
    public void destroy()
    {
        for(int i = 0 ; i < this.headImgs.length ; i++) {
            this.headImgs[i] = null;
        }
		this.headImgs = null;
		
		this.imgEquip = null;
		this.riderArmorImg = null;
		
		if(sprHead0 != null)
        {
            sprHead0 = null;
        }
		if(sprArmR0 != null)sprArmR0 = null;
		if(sprBody0 != null)sprBody0 = null;
		
		if(sprHead0 != null)sprHead0 = null;
		if(sprHead1 != null)sprHead1 = null;
		if(sprArmL1 != null)sprArmL1 = null;
		if(sprArmR1 != null)sprArmR1 = null;
		if(sprBody1 != null)sprBody1 = null;
		if(sprLegL0 != null)sprLegL0 = null;
		if(sprLegL1 != null)sprLegL1 = null;
		if(sprLegR0 != null)sprLegR0 = null;
		if(sprLegR1 != null)sprLegR1 = null;
        if(sprWing != null)sprWing= null;
    }
    
    /**
     * Releases only the upgrade sprite set. drawUpgrade then draws nothing, because it checks each
     * sprite for null.
     */
    public void destroyPrv()
    {
		if(sprHead2 != null)sprHead2 = null;
		if(sprArmR2 != null)sprArmR2 = null;
		if(sprBody2 != null)sprBody2 = null;
		if(sprArmL2 != null)sprArmL2 = null;
		if(sprLegL2 != null)sprLegL2 = null;
		if(sprLegR2 != null)sprLegR2 = null;
		System.gc();
    }
    
	public void draw( Canvas g)
	{
		if(!alive)return;
		float _y = posY;
		// frame types 7 and 8 add a per-tick vertical offset from Data.a1
		if(frameType == 7)
		{
			if(animTick < Data.a1[0].length)_y += Data.a1[0][animTick];
		}
		else if(frameType == 8)
		{
			if(animTick < Data.a1[1].length)_y += Data.a1[1][animTick];
		}
		
		// An attack overrides the front arm angle for three draws. Starting from attackStep 1, the
		// angles are -100, -120 and -60, and then the step wraps to 0 so armRightAngle applies
		// again. A starting step of 4 gives a single -100 frame.
		float fArt = armRightAngle;
		if(attackStep > 0)
		{
			if(attackStep ==  1 || attackStep == 4) fArt = -100;
			else if(attackStep ==  2 )  fArt = -120;
			else if(attackStep ==  3 ) fArt = -60;
			
			attackStep ++;
			if(attackStep > 3) attackStep = 0;
		}
		
		// Facing right uses the wing slots 0 and 2 and the suffix 0 sprites. The other facing uses
		// slots 1 and 3 and swaps the two wing angles.
		if(facingFlag == 0)
		{
            if(sprWing != null)
            {
                if(sprWing[0] != null)sprWing[0].draw(g, posX + 20, _y + armLeftY + headOffsetY , wingAngle0);
                if(sprWing[2] != null)sprWing[2].draw(g, posX - 20, _y + armRightY + headOffsetY , wingAngle1);
            }
			if(sprArmL0 != null)sprArmL0.draw(g, posX + armLeftX, _y + armLeftY + headOffsetY ,armLeftAngle );
            
            drawCount++;
            
			if(sprLegL0 != null)sprLegL0.draw(g, posX + legLeftX, _y + legLeftY, legLeftAngle);
			if(sprLegR0 != null)sprLegR0.draw(g, posX + legRightX, _y + legRightY, legRightAngle);
            
			if(sprBody0 != null)sprBody0.draw(g, posX, _y - groundOffset + headOffsetY, bodyAngle);
			
			// Head height depends on headOffsetY as set by resetRef. With bodyHeight 80 and
			// groundOffset 50, the head is drawn at _y - 100. With bodyHeight 120, headOffsetY is
			// 20 and the head lands at _y - 50 - 120 + 45 + 20 = _y - 105.
			if(sprHead0 != null){
                if (headOffsetY == 0) {
                    sprHead0.draw(g, posX + headX, _y - groundOffset - bodyHeight + 30, headAngle);
                } else {
                    sprHead0.draw(g, posX + headX, _y - groundOffset - bodyHeight + 45 + headOffsetY, headAngle);
                }
            }
			
			if(sprArmR0 != null)sprArmR0.draw(g, posX + armRightX, _y + armRightY + headOffsetY , fArt );
		}
		else
		{
            if(sprWing != null)
            {
                if(sprWing[1] != null)sprWing[1].draw(g, posX - 20 , _y + armLeftY + headOffsetY, wingAngle1);
                if(sprWing[3] != null)sprWing[3].draw(g, posX + 20 , _y + armRightY + headOffsetY, wingAngle0);
            }
            
			if(sprArmL1 != null)sprArmL1.draw(g, posX - armLeftX, _y + armLeftY + headOffsetY ,-armLeftAngle );
            
			if(sprLegL1 != null)sprLegL1.draw(g, posX - legLeftX, _y + legLeftY, -legLeftAngle);
			if(sprLegR1 != null)sprLegR1.draw(g, posX - legRightX, _y + legRightY, -legRightAngle);
			
			if(sprBody1 != null)sprBody1.draw(g, posX, _y - groundOffset + headOffsetY, -bodyAngle);
			
			if(sprHead1 != null){
                if (headOffsetY == 0) {
                    sprHead1.draw(g, posX - headX, _y - groundOffset - bodyHeight + 30, -headAngle);
                } else {
                    sprHead1.draw(g, posX - headX, _y - groundOffset - bodyHeight + 45 + headOffsetY, -headAngle);
                }                
            }
			
			if(sprArmR1 != null)sprArmR1.draw(g, posX - armRightX , _y + armRightY + headOffsetY ,-fArt );
		}
		// setHit starts hitTimer at 1. The effect is drawn at posY - 80, ignoring the frame-type
		// offset, while the timer is 1 and then 2. At 3 the timer resets to 0 and setFilter(-1) is
		// applied to the body sprites, so the effect lasts two draws.
		if(hitTimer > 0 )
        {
            MDraw.drawScaleImage(g, posX, posY -80, MCanvas.hitEff2, 1.5f, 200);
    		hitTimer ++;
    		if(hitTimer > 2)
    		{
    			hitTimer = 0;
    			setFilter(-1);
    		}
        }
	}
	
	/**
	 * Draws a static right-facing pose at the given point with all angles at 0. The legs use fixed
	 * offsets of +20 and -20 instead of legLeftX and legRightX. Like the main draw, it counts
	 * toward drawCount.
	 */
	public void draw( Canvas g , float x , float y )
	{
		if(sprArmL0 != null)sprArmL0.draw(g, armLeftX + x, armLeftY + y + headOffsetY ,0 );
		drawCount++;
		if(sprLegL0 != null)sprLegL0.draw(g, x + 20, y - groundOffset - 5, 0 );
		if(sprLegR0 != null)sprLegR0.draw(g, x - 20, y - groundOffset, 0 );
		if(sprBody0 != null)sprBody0.draw(g, x, y - groundOffset + headOffsetY, 0);
		if(sprHead0 != null)
        {
            if (headOffsetY == 0) {
                sprHead0.draw(g, headX + x, y - groundOffset - bodyHeight + 30, 0);
            } else {
                sprHead0.draw(g, headX + x, y - groundOffset - bodyHeight + 45 + headOffsetY, 0);
            }
        }
		if(sprArmR0 != null)sprArmR0.draw(g, x + armRightX, y + armRightY + headOffsetY, 0);
	}
	
	/**
	 * Same static pose as draw(g, x, y), but the left leg sits at x - 15 and the right leg at x +
	 * 20, and drawCount is not changed.
	 */
	public void drawPrv( Canvas g , int x , int y )
	{
		if(sprArmL0 != null)sprArmL0.draw(g, x + armLeftX, y + armLeftY + headOffsetY ,0 );
		if(sprLegL0 != null)sprLegL0.draw(g, x - 15, y - groundOffset - 5, 0 );
		if(sprLegR0 != null)sprLegR0.draw(g, x + 20, y - groundOffset, 0 );
		if(sprBody0 != null)sprBody0.draw(g, x, y - groundOffset + headOffsetY, 0);
		if(sprHead0 != null)
        {
            if (headOffsetY == 0) {
                sprHead0.draw(g, x + headX, y - groundOffset - bodyHeight + 30, 0);
            } else {
                sprHead0.draw(g, x + headX, y - groundOffset - bodyHeight + 45 + headOffsetY, 0);
            }
        }
		if(sprArmR0 != null)
        {
            sprArmR0.draw(g, x + armRightX, y + armRightY + headOffsetY, 0);
        }
	}
	
	/**
	 * Draws only the first shadow image at the current position. The caller decides whether it
	 * goes under or over the figure.
	 */
	public void drawShadow( Canvas g )
	{
		MDraw.drawImage(g , posX, posY, MCanvas.imgShadow[0], 0, 0);
	}
	
	/**
	 * Anchors for the upgrade sprite set. They are filled by setUpgradeEquip, apart from the leg x
	 * values, and are read only by drawUpgrade.
	 */
	public float upgradeArmLeftX;
	public float upgradeArmLeftY;
	public float upgradeArmRightX;
	public float upgradeArmRightY;
	public int upgradeBodyWidth;
    public int upgradeBodyHeight;
    public int upgradeHeadOffsetY;
	public float upgradeHeadX;
    public float upgradeLegLeftX;
    public float upgradeLegLeftY;
    public float upgradeLegRightX;
    public float upgradeLegRightY;
	
	/**
	 * The upgrade set has no mirrored sprites, so this always draws facing right. It reuses the
	 * shared groundOffset, which setUpgradeEquip also sets to 50.
	 */
	public void drawUpgrade(Canvas g, int x, int y) {
		if(sprArmL2 != null)sprArmL2.draw(g, x + upgradeArmLeftX, y + upgradeArmLeftY + upgradeHeadOffsetY , 0);
		if(sprLegL2 != null)sprLegL2.draw(g, x + upgradeLegLeftX, y + upgradeLegLeftY, 0 );
		if(sprLegR2 != null)sprLegR2.draw(g, x + upgradeLegRightX, y + upgradeLegRightY, 0 );
		if(sprBody2 != null)sprBody2.draw(g, x, y - groundOffset + upgradeHeadOffsetY, 0);
        
		if(sprHead2 != null){
             if (upgradeHeadOffsetY == 0) {
                 sprHead2.draw(g, x + upgradeHeadX, y - groundOffset - upgradeBodyHeight + 30, 0);
             } else {
                 sprHead2.draw(g, x + upgradeHeadX, y - groundOffset - upgradeBodyHeight + 45 + upgradeHeadOffsetY , 0);
             }
         }
        
		if(sprArmR2 != null){
            sprArmR2.draw(g, x + upgradeArmRightX, y + upgradeArmRightY + upgradeHeadOffsetY , 0);
        }
    }
    
    /**
     * Requires that setEquip has run, since it reads the heights of the sprHead0 and sprBody0
     * bitmaps. The sum of the two heights minus 30 is passed on to the overlay.
     */
    public Bitmap getRiderBody(byte riderType)
    {
        return MMain.getOverlayRider(riderArmorImg, sprHead0.img.getHeight() + sprBody0.img.getHeight() - 30, riderType);
    }
    
    /**
     * The rider type is shifted by 6 to build the image names, so riderType 1 loads "rider/7_0"
     * and "rider/7_1". If the first image is missing, the previous sprWing is kept. If only the
     * second is missing, slots 2 and 3 stay null, which draw allows. The mirrored copies swap the
     * byte anchor arguments 1 and 2.
     */
    public void loadWing(int riderType)
    {
        riderType += 6;
		Bitmap b = MMain.loadImage("rider/"+riderType + "_0");
        if( b != null) {
            sprWing = new Sprite[4];
            sprWing[0] = new Sprite(b, (byte)1, (byte)2);
            sprWing[1] = new Sprite(MMain.getMirrorImage(b), (byte)2, (byte)2);
            b = MMain.loadImage("rider/"+riderType + "_1");
	        if( b != null) {
				sprWing[2] = new Sprite(b, (byte)2, (byte)2);
				sprWing[3] = new Sprite(MMain.getMirrorImage(b), (byte)1, (byte)2);
        	}
        }
    }
	
	public void move(float moveX , float moveY)
	{
		posX += moveX;
		posY += moveY;
	}
	
	/**
	 * Derives the rest anchors from the body size that setEquip stores. With bodyWidth 60,
	 * bodyHeight 90 and groundOffset 50, this gives armLeftY = -112, armRightX = -20, armRightY =
	 * -107 and headOffsetY = 0. bodyWidth/2 is integer division, so a width of 61 also gives -20.
	 */
	public void resetRef()
	{
		armLeftX = 10;
		armLeftY = - groundOffset - bodyHeight + 28;
		armRightX = -bodyWidth/2 + 10;
		armRightY = - groundOffset - bodyHeight + 33;
		legLeftX = 15;
		legRightX = -20;
		legLeftY = -groundOffset - 5;
		legRightY = -groundOffset;
        if (bodyHeight < 100) {
            headOffsetY = 0;
        } else {
            headOffsetY =  20;
        }
	}
	
	/**
	 * Sets an absolute position, while move adds to the current one.
	 */
	public void secenterXY( float x , float y)
	{
		posX = x;
		posY = y;
	}
	
    public void setHit()
    {
    	hitTimer = 1;
    }

    public void setLive( boolean b)
    {
    	alive = b;
    }

	/**
	 * Every later step depends on the ones before it. The head sprites must exist before
	 * riderArmorImg reads sprHead0.img, the arm sprites must exist before sprArmR0.img is read,
	 * and resetRef needs the bodyWidth, bodyHeight and groundOffset set here. armScaleBase is 70%
	 * of the left arm item's width, for example 28 for a width of 40.
	 */
	public void setEquip(byte equipIds[])
	{
		imgEquip = MMain.getEquipImg(equipIds);
		Bitmap bmpHead = headImgs[1];

		if (equipIds[3] < 6) {
            bmpHead = headImgs[0];
        }

        if (equipIds[3] > 9) {
            headX = 10;
        } else {
            headX = 0;
        }

		equipWidth = imgEquip[0].getWidth();
		armScaleBase = equipWidth * (float)7 / 10;
		armScalePercent = MMain.getPercentFloat(1, armScaleBase, 100);
        
		bmpHead = MMain.getOverlayHead(bmpHead, imgEquip[3]);
		heroFaceImg = bmpHead;
		sprHead0 = new Sprite( bmpHead, (byte)0, (byte)2);
		sprHead1 = new Sprite( MMain.getMirrorImage(bmpHead), (byte)0, (byte)2);

		sprBody0 = new Sprite( imgEquip[2], (byte)0, (byte)2);
		sprBody1 = new Sprite( MMain.getMirrorImage( imgEquip[2] ), (byte)0, (byte)2);

		bodyWidth = imgEquip[2].getWidth();
		bodyHeight = imgEquip[2].getHeight();
		groundOffset = 50;
        armOffsetY = MMain.getPercent(imgEquip[4].getHeight(), 70, 100);
        
		// The left arm is anchored 30 pixels from its left edge and the mirrored copy the same
		// distance from its right edge. The right arm is anchored at its horizontal centre in both
		// facings.
		Bitmap bmp = MMain.getOverlayArms(headImgs[2], imgEquip[4], imgEquip[0], false);
		sprArmL0 = new Sprite( bmp , 30, armOffsetY);
		sprArmL1 = new Sprite( MMain.getMirrorImage(bmp), bmp.getWidth() - 30,  armOffsetY);
		
		bmp = MMain.getOverlayArms(headImgs[2], imgEquip[4], imgEquip[1], true);
		sprArmR0 = new Sprite( bmp, bmp.getWidth()/2,   armOffsetY);
		sprArmR1 = new Sprite( MMain.getMirrorImage(bmp), bmp.getWidth()/2,   armOffsetY);

		// Both legs are built from the same slot 5 image. They differ only in the offsets and
		// angles applied when drawing.
		sprLegL0 = new Sprite( imgEquip[5] , (byte)0, (byte)1);
		sprLegL1 = new Sprite( MMain.getMirrorImage( imgEquip[5]), (byte)0, (byte)1);

		sprLegR0 = new Sprite( imgEquip[5] , (byte)0, (byte)1);
		sprLegR1 = new Sprite( MMain.getMirrorImage(imgEquip[5]) , (byte)0, (byte)1);
		
		riderArmorImg = MMain.getOverlayArmor(sprHead0.img, imgEquip[2] , sprArmR0.img, imgEquip[1].getHeight());
		resetRef();
	}
	
	/**
	 * Missing slot images are logged, but the build continues and still reads bb[0] through bb[5].
	 * The head base is chosen by the same slot 3 rule as setEquip, and the glove image is always
	 * "body/ha0". The shared groundOffset and armOffsetY are overwritten.
	 */
	public void setUpgradeEquip(byte equipIds[])
	{
		Bitmap[] bb = MMain.getEquipImg(equipIds);
		for (int i = 0; i < bb.length; i++) {
			if (bb[i] == null) {
				MMain.LOG("EQUIP[" + i + "] null");
			}
		}
		Bitmap bmpHead = MMain.getHead((MMain.FACE_ID==-1) ? 0 : MMain.FACE_ID, (MMain.HAIR_ID==-1) ? 0 : MMain.HAIR_ID, equipIds[3] < 6);
        if (equipIds[3] > 9) {
            upgradeHeadX = 10;
        } else {
            upgradeHeadX = 0;
        }
		bmpHead = MMain.getOverlayHead(bmpHead, bb[3]);

		sprHead2 = new Sprite( bmpHead, (byte)0 , (byte)2);
		sprBody2 = new Sprite( bb[2], (byte)0, (byte)2);
        
		upgradeBodyWidth = bb[2].getWidth();
		upgradeBodyHeight = bb[2].getHeight();
		groundOffset = 50;
        armOffsetY = MMain.getPercent(bb[4].getHeight(), 70, 100);
        
		Bitmap m = MMain.loadImage("body/ha0");
		Bitmap bmp = MMain.getOverlayArms(m, bb[4], bb[0], false);
		sprArmL2 = new Sprite( bmp , 30, armOffsetY);
		
		bmp = MMain.getOverlayArms(m, bb[4], bb[1], true);
		sprArmR2 = new Sprite( bmp, bmp.getWidth()/2, armOffsetY);

		sprLegL2 = new Sprite( bb[5], (byte)0, (byte)1);
		sprLegR2 = new Sprite( bb[5], (byte)0, (byte)1);
        
		// These use the same formulas as resetRef, applied to the upgrade body size.
		upgradeArmLeftY = - groundOffset - upgradeBodyHeight  + 28;
		upgradeArmRightY = - groundOffset - upgradeBodyHeight + 33;
		upgradeLegLeftY = -groundOffset - 5;
		upgradeLegRightY = -groundOffset ;
        if (upgradeBodyHeight < 100) {
            upgradeHeadOffsetY = 0;
        } else {
            upgradeHeadOffsetY =  20;
        }
		upgradeArmLeftX = 10;
		upgradeArmRightX = - upgradeBodyWidth/2 + 10;
		
	}
	
	/**
	 * Applies the filter to the body, arm, leg and head sprites of both facings. The wing sprites
	 * and the upgrade set are not changed.
	 */
	public void setFilter(int m)
	{
		if(sprBody0 != null)sprBody0.setFilter(m);
		if(sprBody1 != null)sprBody1.setFilter(m);
		
		
		if(sprArmL0 != null)sprArmL0.setFilter(m);
		if(sprArmL1 != null)sprArmL1.setFilter(m);
		
		if(sprArmR0 != null)sprArmR0.setFilter(m);
		if(sprArmR1 != null)sprArmR1.setFilter(m);
		
		if(sprLegL0 != null)sprLegL0.setFilter(m);
		if(sprLegL1 != null)sprLegL1.setFilter(m);
		
		if(sprLegR0 != null)sprLegR0.setFilter(m);
		if(sprLegR1 != null)sprLegR1.setFilter(m);
		
		if(sprHead0 != null)sprHead0.setFilter(m);
		if(sprHead1 != null)sprHead1.setFilter(m);
	}
    
    /**
     * -1 means standing. Other values choose the leg phase in Run.
     */
    public int walkFrame;
    /**
     * Incremented once per Run call and never reset here.
     */
    public int animTick;
    
    /**
     * Only -1 resets the pose: resetRef restores the anchors and every angle is zeroed. Any other
     * value changes the phase, and Run keeps adding to the current pose.
     */
    public void setWalkFrm( int i)
    {
        this.walkFrame = i;
        if (i == -1) {
            resetRef();
            headAngle = this.bodyAngle = this.armLeftAngle = this.armRightAngle
                    = this.legLeftAngle = this.legRightAngle = 0;
            legLeftX = 15;
            legRightX = -20;
        }

    }
	
}
