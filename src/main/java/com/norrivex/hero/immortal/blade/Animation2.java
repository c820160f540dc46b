/*
 * Builds and draws a figure made of several parts from an array of bitmaps: a body plus optional
 * head, arm, leg and wing sprites, most with a mirrored twin that is chosen by facing. The type
 * number passed to a constructor decides which array slots become which parts and sets the base
 * offsets. resetRef then lays out the part offsets for that type, either from a reference array or
 * from per-type constants. Each Run call advances a frame counter and, while walkFrame is not -1,
 * shifts and tilts the legs. draw renders the shadow, the parts in a per-type layering order, the
 * hit burst and any flying torn limb, and the filter and alpha setters push their value to every
 * part sprite so the twins stay in step.
 */
package com.norrivex.hero.immortal.blade;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Every pose value is a public field, so outside code can set angles, offsets and flags directly
 * between Run and draw calls; nothing here clamps or checks them.
 */
public class Animation2 {
    /**
     * Parts come in pairs: the plain sprite is used when dirH is 0, and a copy built with
     * MMain.getMirrorImage serves the other facing. Parts a type does not build stay null, and
     * each draw branch touches only the parts its type's constructor branch created.
     */
    public Sprite armLSprite;
    public Sprite armLSpriteFlipped;
    /**
     * Horizontal offsets of the left and right arm from X. For the mirrored facing, draw subtracts
     * them instead of adding them, so one set of values serves both facings.
     */
    public int armOffsetLX;
    public int armOffsetRX;
    /**
     * Vertical arm offset. Several types already fold offsetY into it in resetRef or the
     * constructor, and draw adds it to Y.
     */
    public int armOffsetY;
    public Sprite armRSprite;
    public Sprite armRSpriteFlipped;
    public Sprite bodySprite;
    public Sprite bodySpriteFlipped;
    /**
     * Number of walk frames in one full leg cycle, read from Data.walkCycles by type; Run splits
     * it into halves and quarters.
     */
    public int cycleLength;
    public Sprite headSprite;
    public Sprite headSpriteFlipped;
    /**
     * Type id taken from the constructor's sid and stored as a byte. It picks the part layout in
     * both constructors, the rest offsets in resetRef and the branch in draw.
     */
    public byte type;
    /**
     * Counts Run calls. The bobbing motion of types 6, 22 and 28 in draw is derived from it.
     */
    public int frmCnt;
    public int reserved;
    public int imgY;
    /**
     * While state is 5, secenterXY and move leave shadowY alone, so the figure can move vertically
     * away from its shadow.
     */
    public byte state;
    /**
     * Horizontal facing. A value of 0 draws the plain sprites with offsets added. Any other value
     * draws the mirrored sprites with offsets subtracted and angles negated, although the tear
     * effect tests for 1 explicitly.
     */
    public byte dirH;
    public byte dirV;
    /**
     * Anchor position of the figure; draw places every part as an offset from it.
     */
    public float X;
    public float Y;
    /**
     * Rotation values passed to each part's draw call. Some branches scale them, for example type
     * 4 draws its body at half angleBody and its head at twice angleBody.
     */
    public float angleBody = 0.0f;
    public float angleArmL = 0.0f;
    public float angleArmR = 0.0f;
    public float angleWingL = 0.0f;
    public float angleWingR = 0.0f;
    public float angleLegL = 0.0f;
    public float angleLegR = 0.0f;
    /**
     * Leg offsets from the anchor. resetRef sets their rest values and Run shifts them on every
     * walk frame.
     */
    public int legOffsetXL = 0;
    public int legOffsetYL = 0;
    public int legOffsetXR = 0;
    public int legOffsetYR = 0;
    /**
     * Vertical shift of the body from Y, chosen per type in the constructor. Many other offsets
     * are built on top of it, so it must be set before resetRef runs.
     */
    public int offsetY = 0;
    /**
     * While this is false, draw renders nothing, not even the shadow. It starts false, so a caller
     * has to set it before anything appears.
     */
    public boolean visible;
    /**
     * Size of the body bitmap img[0], used for arm offsets, the shadow scale and the moveArm step
     * sizes.
     */
    public int imgW = 0;
    public int imgH = 0;
    public float scaleX;
    public float scaleY;
    /**
     * Current color filter. -1 is the neutral value that setFilter always accepts. The field
     * starts at 0, so setFilter takes any other color only after setFilter(-1) has run once.
     */
    public int filterColor;
    /**
     * Optional layout numbers from the second constructor. resetRef reads indices 0 to 4, and the
     * constructor reads 5 and, for some types, 6. The field is null when the first constructor is
     * used.
     */
    public int[] refData;
    public int imgHeadW = 0;
    public int imgHeadH = 0;
    public int imgLegH = 0;
    public int imgArmW = 0;
    /**
     * Y at which the shadow is drawn. It follows Y through secenterXY and move unless state is 5.
     */
    public float shadowY;
    /**
     * Current step in the walk cycle, set from outside through setWalkFrm; -1 stops the leg motion
     * in Run. It starts at 0, so Run moves the legs until setWalkFrm(-1) is called.
     */
    public int walkFrame;
    /**
     * Horizontal distance each leg moves per walk frame, read from Data.walkSteps by type.
     */
    public int stepSize;
    public Bitmap shadowImage;
    /**
     * Scale value handed to the shadow draw, computed from imgW in the constructors.
     */
    public float shadowScale;
    /**
     * Skips the body parts and the tear effect in draw but keeps the shadow.
     */
    public boolean hidden = false;
    /**
     * Arm displacement built up by moveArm and added to arm and wing positions in several draw
     * branches.
     */
    public int wx = 0;
    public int wy = 0;
    public Sprite legLSprite;
    public Sprite legLSpriteFlipped;
    public Sprite legRSprite;
    public Sprite legRSpriteFlipped;
    /**
     * Hit effect state: setHit arms it and computes hitX and hitY, then drawHit plays three frames
     * there and clears hitPending.
     */
    public boolean hitPending = false;
    public int hitFrame = 0;
    public int hitPower = 0;
    public int hitX = 0;
    public int hitY = 0;
    /**
     * Tear effect state. setTear picks a pattern, a duration and a side. draw throws the torn part
     * while tearFrame is between 1 and tearDuration - 1, and a tearFrame of 0 means no tear.
     */
    public int[] tearOffsets;
    public int tearFrame;
    public int tearDuration;
    public int tearSide;
    /**
     * Wing sprites have no mirrored twins: L and R are one image and its mirror. setFilter and
     * setAlpha do not change them.
     */
    public Sprite wingLSprite;
    public Sprite wingRSprite;

    /**
     * Builds the parts for type sid from img. img[0] is always the body, and the meaning of the
     * later slots depends on sid. With a null array only the type and shadow image are set and the
     * constructor returns early, leaving every sprite null. sid also indexes Data.walkSteps and
     * Data.walkCycles, so it must be in range for both arrays.
     */
    public Animation2(Bitmap[] img, int sid) {
        int length;
        this.refData = null;
        this.shadowImage = MCanvas.imgShadow[0];
        this.type = (byte) sid;
        if (img == null) {
            length = 0;
            return;
        } else {
            length = img.length;
            this.hidden = false;
            // Types 4 and 23 take a head from img[3] and build the body with a different Sprite
            // constructor from the one the other types use.
            if (sid == 4 || sid == 23) {
                this.headSprite = new Sprite(img[3], (byte) 1, (byte) 0);
                this.headSpriteFlipped = new Sprite(MMain.getMirrorImage(img[3]), (byte) 2, (byte) 0);
                this.bodySprite = new Sprite(img[0], (byte) 0, (byte) 0);
                this.bodySpriteFlipped = new Sprite(MMain.getMirrorImage(img[0]), (byte) 0, (byte) 0);
            } else {
                this.bodySprite = new Sprite(img[0], true);
                this.bodySpriteFlipped = new Sprite(MMain.getMirrorImage(img[0]), true);
            }
            // imgW and imgH are set here, ahead of the per-type arm setup below, because several
            // branches derive offsets from them.
            this.imgW = img[0].getWidth();
            this.imgH = img[0].getHeight();
            this.offsetY = 0;
            // Chooses the body's vertical shift. A type with no case gets 0, unless more than four
            // images were passed; then the body is lifted by img[3]'s height minus 30, so an
            // 80-pixel img[3] gives -50. Type 20 uses the full height of img[3] and type 29 the
            // height of the body.
            if (sid == 6) {
                this.offsetY = -30;
            } else if (sid == 10 || sid == 4 || sid == 22 || sid == 28 || sid == 23) {
                this.offsetY = -150;
            } else if (sid == 8) {
                this.offsetY = -100;
            } else if (sid == 20) {
                this.offsetY = -img[3].getHeight();
            } else if (sid == 29) {
                this.offsetY = -img[0].getHeight();
            } else if (length > 4) {
                this.offsetY = -img[3].getHeight() + 30;
            }
            // The shadow scale grows with the body width and is capped at 200.
            this.shadowScale = MMain.getPercentFloat(1.0f, this.imgW, 70.0f);
            if (this.shadowScale > 200.0f) {
                this.shadowScale = 200.0f;
            }
            this.stepSize = Data.walkSteps[sid];
            this.cycleLength = Data.walkCycles[sid];
        }
        // A second dispatch on sid creates the arm, leg, head and wing sprites. The slot order
        // differs by type, so the array passed in must have every index its branch reads.
        if (sid == 6) {
            this.armLSprite = new Sprite(img[1], (byte) 1, (byte) 2);
            this.armLSpriteFlipped = new Sprite(MMain.getMirrorImage(img[1]), (byte) 2, (byte) 2);
            this.armRSprite = new Sprite(img[2], (byte) 2, (byte) 2);
            this.armRSpriteFlipped = new Sprite(MMain.getMirrorImage(img[2]), (byte) 1, (byte) 2);
            // Type 6 fixes its arm offsets here. For imgW 200 the left arm sits at +80 and the
            // right arm at -100 + 20 = -80, and both are raised by half the body height.
            this.armOffsetLX = (this.imgW / 2) - 20;
            this.armOffsetRX = (-this.imgW) / 2;
            this.armOffsetRX += 20;
            this.armOffsetY = (-this.imgH) / 2;
        } else if (sid == 13) {
            this.armLSprite = new Sprite(img[1], (byte) 1, (byte) 1);
            this.armLSpriteFlipped = new Sprite(MMain.getMirrorImage(img[1]), (byte) 2, (byte) 1);
            this.armRSprite = new Sprite(img[2], (byte) 2, (byte) 1);
            this.armRSpriteFlipped = new Sprite(MMain.getMirrorImage(img[2]), (byte) 1, (byte) 1);
            this.armOffsetLX = (this.imgW / 2) - 80;
            this.armOffsetRX = (-this.imgW) / 2;
            this.armOffsetRX += 20;
            // Depends on the offsetY chosen above. For imgH 100 and offsetY 0 the result is -100 +
            // 20 = -80.
            this.armOffsetY = ((this.offsetY - this.imgH) + (this.imgH / 5));
        } else if (sid == 14) {
            // Types 14 and 12 store a head and a single leg sprite, and arms only when more than
            // three images are given. The head and leg sizes are kept for positioning in draw.
            this.headSprite = new Sprite(img[1], (byte) 1, (byte) 0);
            this.headSpriteFlipped = new Sprite(MMain.getMirrorImage(img[1]), (byte) 2, (byte) 0);
            this.legLSprite = new Sprite(img[2], (byte) 0, (byte) 1);
            this.imgHeadH = img[1].getHeight();
            this.imgHeadW = img[1].getWidth();
            if (length > 3) {
                this.armLSprite = new Sprite(img[3], (byte) 1, (byte) 1);
                this.armLSpriteFlipped = new Sprite(MMain.getMirrorImage(img[3]), (byte) 2, (byte) 1);
                this.armRSprite = new Sprite(img[4], (byte) 2, (byte) 1);
                this.armRSpriteFlipped = new Sprite(MMain.getMirrorImage(img[4]), (byte) 1, (byte) 1);
            }
        } else if (sid == 12) {
            this.headSprite = new Sprite(img[1], (byte) 1, (byte) 0);
            this.headSpriteFlipped = new Sprite(MMain.getMirrorImage(img[1]), (byte) 2, (byte) 0);
            this.legLSprite = new Sprite(img[2], (byte) 0, (byte) 1);
            this.imgHeadH = img[1].getHeight();
            this.imgHeadW = img[1].getWidth();
            this.imgLegH = img[2].getHeight();
            if (length > 3) {
                this.armLSprite = new Sprite(img[3], (byte) 1, (byte) 1);
                this.armLSpriteFlipped = new Sprite(MMain.getMirrorImage(img[3]), (byte) 2, (byte) 1);
                this.armRSprite = new Sprite(img[4], (byte) 0, (byte) 1);
                this.armRSpriteFlipped = new Sprite(MMain.getMirrorImage(img[4]), (byte) 0, (byte) 1);
            }
        } else if (sid == 15) {
            this.armLSprite = new Sprite(img[1], (byte) 1, (byte) 0);
            this.armLSpriteFlipped = new Sprite(MMain.getMirrorImage(img[1]), (byte) 2, (byte) 0);
            this.armRSprite = new Sprite(img[2], (byte) 1, (byte) 0);
            this.armRSpriteFlipped = new Sprite(MMain.getMirrorImage(img[2]), (byte) 2, (byte) 0);
            this.legLSprite = new Sprite(img[3], (byte) 2, (byte) 0);
            this.legLSpriteFlipped = new Sprite(MMain.getMirrorImage(img[3]), (byte) 1, (byte) 0);
            // The right-leg fields point at the same sprite objects as the left-leg fields, so
            // setFilter and setAlpha update those objects twice with the same value.
            this.legRSprite = this.legLSprite;
            this.legRSpriteFlipped = this.legLSpriteFlipped;
            this.armOffsetY = this.offsetY - (this.imgH / 2);
        } else if (sid == 4 || sid == 23) {
            this.armLSprite = new Sprite(img[1], (byte) 1, (byte) 2);
            this.armLSpriteFlipped = new Sprite(MMain.getMirrorImage(img[1]), (byte) 2, (byte) 2);
            this.armRSprite = new Sprite(img[2], (byte) 2, (byte) 2);
            this.armRSpriteFlipped = new Sprite(MMain.getMirrorImage(img[2]), (byte) 1, (byte) 2);
            this.armOffsetLX = 0;
            this.armOffsetRX = 0;
            this.armOffsetY = (-this.imgH) / 2;
        } else if (sid == 10) {
            this.armLSprite = new Sprite(img[1], (byte) 1, (byte) 1);
            this.armLSpriteFlipped = new Sprite(MMain.getMirrorImage(img[1]), (byte) 2, (byte) 1);
            this.armRSprite = new Sprite(img[2], (byte) 2, (byte) 1);
            this.armRSpriteFlipped = new Sprite(MMain.getMirrorImage(img[2]), (byte) 1, (byte) 1);
            this.imgArmW = img[2].getWidth();
            // Type 10 takes separate leg images from img[3] and img[4], and adds wings from img[5]
            // when the array is long enough.
            this.legLSprite = new Sprite(img[3], false);
            this.legLSpriteFlipped = new Sprite(MMain.getMirrorImage(img[3]), false);
            this.legRSprite = new Sprite(img[4], false);
            this.legRSpriteFlipped = new Sprite(MMain.getMirrorImage(img[4]), false);
            if (img.length > 5) {
                this.wingLSprite = new Sprite(img[5], (byte) 1, (byte) 2);
                this.wingRSprite = new Sprite(MMain.getMirrorImage(img[5]), (byte) 2, (byte) 2);
            }
        } else if (sid == 8) {
            this.armLSprite = new Sprite(img[1], (byte) 1, (byte) 1);
            this.armLSpriteFlipped = new Sprite(MMain.getMirrorImage(img[1]), (byte) 2, (byte) 1);
            this.armRSprite = new Sprite(img[2], (byte) 2, (byte) 1);
            this.armRSpriteFlipped = new Sprite(MMain.getMirrorImage(img[2]), (byte) 1, (byte) 1);
            this.imgArmW = img[2].getWidth();
            // Type 8 builds no mirrored leg sprites. Its right leg is the mirror of img[3], and
            // draw uses these two sprites for both facings.
            this.legLSprite = new Sprite(img[3], (byte) 1, (byte) 2);
            this.legRSprite = new Sprite(MMain.getMirrorImage(img[3]), (byte) 2, (byte) 2);
        } else if (sid == 20) {
            this.legLSprite = new Sprite(img[3], false);
            this.legLSpriteFlipped = new Sprite(MMain.getMirrorImage(img[3]), false);
            this.legRSprite = new Sprite(img[4], false);
            this.legRSpriteFlipped = new Sprite(MMain.getMirrorImage(img[4]), false);
        } else if (sid == 21 || sid == 24) {
            // Types 21 and 24 use img[1] for both legs and call resetRef at once. This works
            // because offsetY, imgW and imgH are already set and refData is null in this
            // constructor.
            this.legLSprite = new Sprite(img[1], (byte) 0, (byte) 0);
            this.legRSprite = new Sprite(img[1], (byte) 0, (byte) 0);
            resetRef();
        } else if (sid == 28) {
            this.armLSprite = new Sprite(img[1], (byte) 0, (byte) 0);
            this.armLSpriteFlipped = new Sprite(MMain.getMirrorImage(img[1]), (byte) 0, (byte) 0);
            this.armRSprite = new Sprite(img[2], (byte) 0, (byte) 0);
            this.armRSpriteFlipped = new Sprite(MMain.getMirrorImage(img[2]), (byte) 0, (byte) 0);
        } else if (sid == 22) {
            // type 22 uses only the body sprite
        } else {
            // Default layout: arms come from img[1] and img[2], and legs only when img[3] and
            // img[4] are present. Without them the leg fields stay null, and draw's default branch
            // skips them. Type 16 builds its right arm with different Sprite arguments.
            this.armLSprite = new Sprite(img[1], (byte) 1, (byte) 1);
            this.armLSpriteFlipped = new Sprite(MMain.getMirrorImage(img[1]), (byte) 2, (byte) 1);
            if (sid == 16) {
                this.armRSprite = new Sprite(img[2], (byte) 0, (byte) 1);
                this.armRSpriteFlipped = new Sprite(MMain.getMirrorImage(img[2]), (byte) 0, (byte) 1);
            } else {
                this.armRSprite = new Sprite(img[2], (byte) 2, (byte) 1);
                this.armRSpriteFlipped = new Sprite(MMain.getMirrorImage(img[2]), (byte) 1, (byte) 1);
            }
            this.imgArmW = img[2].getWidth();
            if (img.length > 3 && img[3] != null && img[4] != null) {
                this.legLSprite = new Sprite(img[3], false);
                this.legLSpriteFlipped = new Sprite(MMain.getMirrorImage(img[3]), false);
                this.legRSprite = new Sprite(img[4], false);
                this.legRSpriteFlipped = new Sprite(MMain.getMirrorImage(img[4]), false);
            }
        }
    }

    /**
     * Builds a figure from img and layout numbers in ref, which is kept as refData for resetRef.
     * Unlike the first constructor, it needs a non-null img. It reads ref[5] for every type except
     * 14 and 12, and ref[6] for type 3 and the default branch, where that value is passed to each
     * arm sprite.
     */
    public Animation2(Bitmap[] img, int sid, int[] ref) {
        this.refData = ref;
        // Uses a different shadow image from the first constructor.
        this.shadowImage = MCanvas.imgShadow[2];
        this.type = (byte) sid;
        int length = img.length;
        this.hidden = false;
        if (sid == 4) {
            this.headSprite = new Sprite(img[3], (byte) 1, (byte) 0);
            this.headSpriteFlipped = new Sprite(MMain.getMirrorImage(img[3]), (byte) 2, (byte) 0);
            this.bodySprite = new Sprite(img[0], (byte) 0, (byte) 0);
            this.bodySpriteFlipped = new Sprite(MMain.getMirrorImage(img[0]), (byte) 0, (byte) 0);
        } else {
            this.bodySprite = new Sprite(img[0], true);
            this.bodySpriteFlipped = new Sprite(MMain.getMirrorImage(img[0]), true);
        }
        this.imgW = img[0].getWidth();
        this.imgH = img[0].getHeight();
        this.offsetY = 0;
        if (sid == 6) {
            this.offsetY = -30;
        } else if (sid == 10 || sid == 4) {
            this.offsetY = -150;
        } else if (length > 4) {
            this.offsetY = -img[3].getHeight() + 30;
        }
        // ref[5] adds to the body shift for every type except 14 and 12. With offsetY -150 for
        // type 10 and ref[5] of 20, the result is -130.
        if (!(sid == 14 || sid == 12)) {
            this.offsetY += this.refData[5];
        }
        // Same width-based shadow scale as the first constructor, without the cap at 200.
        this.shadowScale = MMain.getPercentFloat(1.0f, this.imgW, 70.0f);
        this.stepSize = Data.walkSteps[sid];
        this.cycleLength = Data.walkCycles[sid];
        if (sid == 6) {
            this.armLSprite = new Sprite(img[1], (byte) 1, (byte) 2);
            this.armLSpriteFlipped = new Sprite(MMain.getMirrorImage(img[1]), (byte) 2, (byte) 2);
            this.armRSprite = new Sprite(img[2], (byte) 2, (byte) 2);
            this.armRSpriteFlipped = new Sprite(MMain.getMirrorImage(img[2]), (byte) 1, (byte) 2);
            this.armOffsetLX = (this.imgW / 2) - 20;
            this.armOffsetRX = (-this.imgW) / 2;
            this.armOffsetRX += 20;
            this.armOffsetY = (-this.imgH) / 2;
        } else if (sid == 4) {
            this.armLSprite = new Sprite(img[1], (byte) 1, (byte) 2);
            this.armLSpriteFlipped = new Sprite(MMain.getMirrorImage(img[1]), (byte) 2, (byte) 2);
            this.armRSprite = new Sprite(img[2], (byte) 2, (byte) 2);
            this.armRSpriteFlipped = new Sprite(MMain.getMirrorImage(img[2]), (byte) 1, (byte) 2);
        } else if (sid == 14) {
            this.headSprite = new Sprite(img[1], (byte) 1, (byte) 0);
            this.headSpriteFlipped = new Sprite(MMain.getMirrorImage(img[1]), (byte) 2, (byte) 0);
            this.legLSprite = new Sprite(img[2], (byte) 0, (byte) 1);
            this.imgHeadH = img[1].getHeight();
            this.imgHeadW = img[1].getWidth();
            if (length > 3) {
                this.armLSprite = new Sprite(img[3], (byte) 1, (byte) 1);
                this.armLSpriteFlipped = new Sprite(MMain.getMirrorImage(img[3]), (byte) 2, (byte) 1);
                this.armRSprite = new Sprite(img[4], (byte) 2, (byte) 1);
                this.armRSpriteFlipped = new Sprite(MMain.getMirrorImage(img[4]), (byte) 1, (byte) 1);
            }
        } else if (sid == 12) {
            this.headSprite = new Sprite(img[1], (byte) 1, (byte) 0);
            this.headSpriteFlipped = new Sprite(MMain.getMirrorImage(img[1]), (byte) 2, (byte) 0);
            this.legLSprite = new Sprite(img[2], (byte) 0, (byte) 1);
            this.imgHeadH = img[1].getHeight();
            this.imgHeadW = img[1].getWidth();
            this.imgLegH = img[2].getHeight();
            if (length > 3) {
                this.armLSprite = new Sprite(img[3], (byte) 1, (byte) 1);
                this.armLSpriteFlipped = new Sprite(MMain.getMirrorImage(img[3]), (byte) 2, (byte) 1);
                this.armRSprite = new Sprite(img[4], (byte) 0, (byte) 1);
                this.armRSpriteFlipped = new Sprite(MMain.getMirrorImage(img[4]), (byte) 0, (byte) 1);
            }
        } else if (sid == 10) {
            this.armLSprite = new Sprite(img[1], (byte) 1, (byte) 1);
            this.armLSpriteFlipped = new Sprite(MMain.getMirrorImage(img[1]), (byte) 2, (byte) 1);
            this.armRSprite = new Sprite(img[2], (byte) 2, (byte) 1);
            this.armRSpriteFlipped = new Sprite(MMain.getMirrorImage(img[2]), (byte) 1, (byte) 1);
            this.imgArmW = img[2].getWidth();
            this.legLSprite = new Sprite(img[3], false);
            this.legLSpriteFlipped = new Sprite(MMain.getMirrorImage(img[3]), false);
            this.legRSprite = new Sprite(img[4], false);
            this.legRSpriteFlipped = new Sprite(MMain.getMirrorImage(img[4]), false);
        } else if (sid == 29) {
            this.armLSprite = new Sprite(img[1], (byte) 1, (byte) 2);
            this.armLSpriteFlipped = new Sprite(MMain.getMirrorImage(img[1]), (byte) 2, (byte) 2);
            this.imgArmW = img[1].getWidth();
            this.wingLSprite = new Sprite(img[2], (byte) 1, (byte) 2);
            this.wingRSprite = new Sprite(MMain.getMirrorImage(img[2]), (byte) 2, (byte) 2);
        } else if (sid == 3) {
            // Type 3 and the default branch pass ref[6] as an extra argument to every arm sprite.
            this.armLSprite = new Sprite(img[1], (byte) 1, (byte) 1, ref[6]);
            this.armLSpriteFlipped = new Sprite(MMain.getMirrorImage(img[1]), (byte) 2, (byte) 1, ref[6]);
            this.armRSprite = new Sprite(img[2], (byte) 0, (byte) 1, ref[6]);
            this.armRSpriteFlipped = new Sprite(MMain.getMirrorImage(img[2]), (byte) 0, (byte) 1, ref[6]);
            this.imgArmW = img[2].getWidth();
            this.legLSprite = new Sprite(img[3], false);
            this.legLSpriteFlipped = new Sprite(MMain.getMirrorImage(img[3]), false);
            this.legRSprite = new Sprite(img[4], false);
            this.legRSpriteFlipped = new Sprite(MMain.getMirrorImage(img[4]), false);
        } else {
            this.armLSprite = new Sprite(img[1], (byte) 0, (byte) 1, ref[6]);
            this.armLSpriteFlipped = new Sprite(MMain.getMirrorImage(img[1]), (byte) 0, (byte) 1, ref[6]);
            this.armRSprite = new Sprite(img[2], (byte) 0, (byte) 1, ref[6]);
            this.armRSpriteFlipped = new Sprite(MMain.getMirrorImage(img[2]), (byte) 0, (byte) 1, ref[6]);
            this.imgArmW = img[2].getWidth();
            this.legLSprite = new Sprite(img[3], false);
            this.legLSpriteFlipped = new Sprite(MMain.getMirrorImage(img[3]), false);
            this.legRSprite = new Sprite(img[4], false);
            this.legRSpriteFlipped = new Sprite(MMain.getMirrorImage(img[4]), false);
        }
    }

    /**
     * Replaces both wing sprites with image 5 of the boss set numbered id - 100. For example, id
     * 112 loads boss/m12_5 and its mirror.
     */
    public void loadWing(int id) {
        Bitmap w5 = MMain.loadImage(new StringBuilder().append("boss/m").append(id - 100).append("_").append(5).toString());
        this.wingLSprite = new Sprite(w5, (byte) 1, (byte) 2);
        this.wingRSprite = new Sprite(MMain.getMirrorImage(w5), (byte) 2, (byte) 2);
    }

    public void setScale(float sx, float sy) {
        this.scaleX = sx;
        this.scaleY = sy;
    }

    /**
     * Applies the color to every non-wing part, but only when the current filter or the new color
     * is -1. A non-neutral filter therefore cannot be swapped directly for another. With
     * filterColor -1, a call with color C sets C, and a later call with D is ignored until
     * setFilter(-1) runs.
     */
    public void setFilter(int color) {
        if (this.filterColor == -1 || color == -1) {
            this.filterColor = color;
            if (this.bodySprite != null) {
                this.bodySprite.setFilter(color);
            }
            if (this.bodySpriteFlipped != null) {
                this.bodySpriteFlipped.setFilter(color);
            }
            if (this.armLSprite != null) {
                this.armLSprite.setFilter(color);
            }
            if (this.armLSpriteFlipped != null) {
                this.armLSpriteFlipped.setFilter(color);
            }
            if (this.armRSprite != null) {
                this.armRSprite.setFilter(color);
            }
            if (this.armRSpriteFlipped != null) {
                this.armRSpriteFlipped.setFilter(color);
            }
            if (this.legLSprite != null) {
                this.legLSprite.setFilter(color);
            }
            if (this.legLSpriteFlipped != null) {
                this.legLSpriteFlipped.setFilter(color);
            }
            if (this.legRSprite != null) {
                this.legRSprite.setFilter(color);
            }
            if (this.legRSpriteFlipped != null) {
                this.legRSpriteFlipped.setFilter(color);
            }
            if (this.headSprite != null) {
                this.headSprite.setFilter(color);
            }
            if (this.headSpriteFlipped != null) {
                this.headSpriteFlipped.setFilter(color);
            }
        }
    }

    /**
     * Starts the tear effect. It picks a random pattern from Data.tearPatterns and a random t,
     * then sets tearDuration to t*4+20 (t of 3 gives 32) and tearSide to t%2. In draw, side 0
     * throws the right arm and side 1 the right leg. Setting tearFrame to 1 is what makes draw
     * begin the effect.
     */
    public void setTear() {
        this.tearOffsets = Data.tearPatterns[MMain.getRandomInt(Data.tearPatterns.length)];
        int t = MMain.getRandomInt(5);
        this.tearDuration = (t * 4) + 20;
        this.tearFrame = 1;
        this.tearSide = t % 2;
    }

    /**
     * Arms the hit effect and computes where it appears. rX, the last digit of the integer part of
     * X, spreads the burst sideways, and rX%5 spreads it vertically. For X 123.4, Y 300 and
     * offsetY -150: rX is 3, rY is 3, hitX is 30+123-50 = 103 and hitY is 300-150-20+30 = 160.
     */
    public void setHit(int power) {
        this.hitPending = true;
        this.hitPower = power;
        this.hitFrame = 0;
        int x = (int) this.X;
        int rX = (int) (this.X % 10.0f);
        int y = (int) this.Y;
        int rY = rX % 5;
        this.hitX = (rX * 10) + (x - 50);
        this.hitY = (y + this.offsetY) - 20;
        this.hitY += rY * 10;
        // The flash filter is skipped while one particular other color is active, and setFilter
        // ignores it unless the current filter is -1. drawHit removes the filter only if it is
        // still the flash color.
        if (this.filterColor != -5175039) {
            setFilter(-5000269);
        }
    }

    /**
     * Advances frmCnt and, unless walkFrame is -1, applies one frame of leg motion. Run never
     * changes walkFrame itself, so the caller steps it through setWalkFrm. Each call adds a delta,
     * so calling Run twice for the same walk frame doubles that frame's motion.
     */
    public void Run() {
        this.frmCnt++;
        if (this.walkFrame != -1) {
            // Splits the cycle into halves. In the first half the right leg moves by +stepSize and
            // lifts; in the second half the left leg does. For cycleLength 12, half is 6,
            // quarterEnd 3 and throughWalk 9. Frames 0-2 raise the right leg by 2 per frame and
            // frames 3-5 lower it, then frames 6-8 raise the left leg and frames 9-11 lower it, so
            // the height ends where it started.
            int half = this.cycleLength / 2;
            int quarterEnd = ((this.cycleLength / 2) + 1) / 2;
            int throughWalk = this.cycleLength - quarterEnd;
            if (this.walkFrame < half) {
                // The idle leg's angle is zeroed on every frame of the half. This discards the
                // tilt left from its own lift, which nets -12 for a 12-frame cycle (+1 three
                // times, then -5 three times).
                this.angleLegL = 0.0f;
                this.legOffsetXL -= this.stepSize;
                this.legOffsetXR += this.stepSize;
                if (this.walkFrame < quarterEnd) {
                    this.legOffsetYR -= 2;
                    this.angleLegR += 1.0f;
                } else {
                    this.legOffsetYR += 2;
                    this.angleLegR -= 5.0f;
                }
            } else {
                this.angleLegR = 0.0f;
                this.legOffsetXR -= this.stepSize;
                this.legOffsetXL += this.stepSize;
                if (this.walkFrame < throughWalk) {
                    this.legOffsetYL -= 2;
                    this.angleLegL += 1.0f;
                } else {
                    this.legOffsetYL += 2;
                    this.angleLegL -= 5.0f;
                }
            }
        }
    }

    /**
     * Draws one frame of the hit burst. The scale starts at 0.5 plus 0.2 per power point and grows
     * by 0.5 per frame, while the last argument falls 200, 150, 100; power 2 gives scales 0.9, 1.4
     * and 1.9. After the third call the effect ends and the flash filter is cleared.
     */
    private void drawHit(Canvas canvas) {
        MDraw.drawScaleImage(canvas, (float) this.hitX, (float) this.hitY, MCanvas.hitEff, (this.hitPower * 0.2f) + 0.5f + (0.5f * ((float) this.hitFrame)), 200 - (this.hitFrame * 50));
        this.hitFrame++;
        if (this.hitFrame > 2) {
            this.hitPending = false;
            if (this.filterColor == -5000269) {
                setFilter(-1);
            }
        }
    }

    /**
     * Draws the shadow first so every part lands on top of it, then runs one type branch. The call
     * order inside a branch is the layering order: later calls paint over earlier ones. Type 25 is
     * only a stone image and gets no parts and no tear effect.
     */
    public void draw(Canvas canvas) {
        if (this.visible) {
            MDraw.drawScaleImage(canvas, (int) this.X, (int) this.shadowY, this.shadowImage, this.shadowScale, 0, 0);
            if (this.type == 25) {
                MDraw.drawImage(canvas, this.X, this.Y, MCanvas.imgStone[0], 1, 2);
            } else if (!this.hidden) {
                int v;
                // Types 6 and 13 share a layout of left arm, body, right arm. Only type 6 bobs;
                // type 13 keeps v at 0.
                if (this.type == 6 || this.type == 13) {
                    v = 0;
                    if (this.type == 6) {
                        // bobbing offset over a 16-frame cycle
                        v = this.frmCnt % 16;
                        // Both halves stay at or below zero. Frames 0-7 give 0 down to -7, and
                        // frames 8-15 give -7 back up to 0; for example, frmCnt 10 gives 10-15 =
                        // -5.
                        if (v < 8) {
                            v = -v;
                        } else {
                            v = v - 8 - 7;
                        }
                    }
                    // Facing 0 adds the arm offsets to X. The mirrored branch subtracts them and
                    // negates the angles, so the pose is reflected around X.
                    if (this.dirH == (byte) 0) {
                        this.armLSprite.draw(canvas, (this.X + ((float) this.armOffsetLX)) + ((float) v), (this.Y + ((float) this.offsetY)) + ((float) this.armOffsetY) + ((float) v), this.angleArmL);
                        this.bodySprite.draw(canvas, this.X, (this.Y + ((float) this.offsetY)) + ((float) v), this.angleBody);
                        this.armRSprite.draw(canvas, (this.X + ((float) this.armOffsetRX)) + ((float) v), (this.Y + ((float) this.offsetY)) + ((float) this.armOffsetY) + ((float) v), this.angleArmR);
                    } else {
                        this.armLSpriteFlipped.draw(canvas, (this.X - ((float) this.armOffsetLX)) + ((float) v), (this.Y + ((float) this.offsetY)) + ((float) this.armOffsetY) + ((float) v), -this.angleArmL);
                        this.bodySpriteFlipped.draw(canvas, this.X, (this.Y + ((float) this.offsetY)) + ((float) v), -this.angleBody);
                        this.armRSpriteFlipped.draw(canvas, (this.X - ((float) this.armOffsetRX)) + ((float) v), (this.Y + ((float) this.offsetY)) + ((float) this.armOffsetY) + ((float) v), -this.angleArmR);
                    }
                    if (this.hitPending) {
                        drawHit(canvas);
                    }
                } else if (this.type == 4) {
                    // Type 4 places the head a fifth of the body width ahead of X and a third of
                    // the body height up.
                    if (this.dirH == (byte) 0) {
                        this.armLSprite.draw(canvas, this.X + ((float) this.armOffsetLX), (this.Y + ((float) this.offsetY)) + ((float) this.armOffsetY), this.angleArmL);
                        this.bodySprite.draw(canvas, this.X, this.Y + ((float) this.offsetY), this.angleBody / 2.0f);
                        this.armRSprite.draw(canvas, this.X + ((float) this.armOffsetRX), (this.Y + ((float) this.offsetY)) + ((float) this.armOffsetY), this.angleArmR);
                        this.headSprite.draw(canvas, (this.X + ((float) (this.imgW / 5))) - 0.0f, (this.Y + ((float) this.offsetY)) - ((float) (this.imgH / 3)), this.angleBody * 2.0f);
                    } else {
                        this.armLSpriteFlipped.draw(canvas, this.X - ((float) this.armOffsetLX), (this.Y + ((float) this.offsetY)) + ((float) this.armOffsetY), -this.angleArmL);
                        this.bodySpriteFlipped.draw(canvas, this.X, this.Y + ((float) this.offsetY), (-this.angleBody) / 2.0f);
                        this.armRSpriteFlipped.draw(canvas, this.X - ((float) this.armOffsetRX), (this.Y + ((float) this.offsetY)) + ((float) this.armOffsetY), -this.angleArmR);
                        this.headSpriteFlipped.draw(canvas, (this.X - ((float) (this.imgW / 5))) + 0.0f, (this.Y + ((float) this.offsetY)) - ((float) (this.imgH / 3)), -this.angleBody * 2.0f);
                    }
                    if (this.hitPending) {
                        drawHit(canvas);
                    }
                } else if (this.type == 23) {
                    // Type 23 doubles offsetY for every part, so its -150 shift becomes -300. The
                    // head sits a third of the body width ahead and turns with the full angleBody.
                    if (this.dirH == (byte) 0) {
                        this.armLSprite.draw(canvas, this.X + ((float) this.armOffsetLX), (this.Y + ((float) (this.offsetY * 2))) + ((float) this.armOffsetY), this.angleArmL);
                        this.bodySprite.draw(canvas, this.X, this.Y + ((float) (this.offsetY * 2)), this.angleBody / 2.0f);
                        this.armRSprite.draw(canvas, this.X + ((float) this.armOffsetRX), (this.Y + ((float) (this.offsetY * 2))) + ((float) this.armOffsetY), this.angleArmR);
                        this.headSprite.draw(canvas, (this.X + ((float) (this.imgW / 3))) - 0.0f, this.Y + ((float) (this.offsetY * 2)), this.angleBody);
                    } else {
                        this.armLSpriteFlipped.draw(canvas, this.X - ((float) this.armOffsetLX), (this.Y + ((float) (this.offsetY * 2))) + ((float) this.armOffsetY), -this.angleArmL);
                        this.bodySpriteFlipped.draw(canvas, this.X, this.Y + ((float) (this.offsetY * 2)), (-this.angleBody) / 2.0f);
                        this.armRSpriteFlipped.draw(canvas, this.X - ((float) this.armOffsetRX), (this.Y + ((float) (this.offsetY * 2))) + ((float) this.armOffsetY), -this.angleArmR);
                        this.headSpriteFlipped.draw(canvas, (this.X - ((float) (this.imgW / 3))) + 0.0f, this.Y + ((float) (this.offsetY * 2)), -this.angleBody);
                    }
                    if (this.hitPending) {
                        drawHit(canvas);
                    }
                } else if (this.type == 10) {
                    // Wings are drawn first so the arms and body cover them. Both wings use the
                    // same spot and differ only in mirroring and angle.
                    if (this.wingLSprite != null) {
                        this.wingLSprite.draw(canvas, ((float) this.wx) + this.X, this.Y + ((float) this.armOffsetY) + 30.0f, this.angleWingL);
                    }
                    if (this.wingRSprite != null) {
                        this.wingRSprite.draw(canvas, ((float) this.wx) + this.X, this.Y + ((float) this.armOffsetY) + 30.0f, this.angleWingR);
                    }
                    if (this.dirH == (byte) 0) {
                        this.armLSprite.draw(canvas, (this.X + ((float) this.armOffsetLX)) + ((float) this.wx), this.Y + ((float) this.armOffsetY) + 10.0f, this.angleArmL);
                        // The legs and the hit burst are drawn before the body, so the body
                        // overlaps them.
                        this.legLSprite.draw(canvas, this.X + ((float) this.legOffsetXL), this.Y + ((float) this.legOffsetYL), this.angleLegL);
                        this.legRSprite.draw(canvas, this.X + ((float) this.legOffsetXR), this.Y + ((float) this.legOffsetYR), this.angleLegR);
                        if (this.hitPending) {
                            drawHit(canvas);
                        }
                        this.bodySprite.draw(canvas, this.X, this.Y + ((float) this.offsetY), this.angleBody);
                        this.armRSprite.draw(canvas, this.X + ((float) this.armOffsetRX), this.Y + ((float) this.armOffsetY), this.angleArmR);
                    } else {
                        this.armLSpriteFlipped.draw(canvas, (this.X - ((float) this.armOffsetLX)) + ((float) this.wx), this.Y + ((float) this.armOffsetY) + 10.0f, -this.angleArmL);
                        this.legLSpriteFlipped.draw(canvas, this.X - ((float) this.legOffsetXL), this.Y + ((float) this.legOffsetYL), -this.angleLegL);
                        this.legRSpriteFlipped.draw(canvas, this.X - ((float) this.legOffsetXR), this.Y + ((float) this.legOffsetYR), -this.angleLegR);
                        if (this.hitPending) {
                            drawHit(canvas);
                        }
                        this.bodySpriteFlipped.draw(canvas, this.X, this.Y + ((float) this.offsetY), -this.angleBody);
                        this.armRSpriteFlipped.draw(canvas, this.X - ((float) this.armOffsetRX), this.Y + ((float) this.armOffsetY), -this.angleArmR);
                    }
                    if (this.hitPending) {
                        drawHit(canvas);
                    }
                } else if (this.type == 29) {
                    // Type 29 draws the facing side's wing twice, once behind the body and once in
                    // front of it. The two draws use different fixed distances and different
                    // fractions of the wing angle.
                    if (this.dirH == (byte) 0) {
                        if (this.wingRSprite != null) {
                            this.wingRSprite.draw(canvas, this.X + 100.0f, this.Y + ((float) this.armOffsetY) + 30.0f, this.angleWingR / 3.0f);
                        }
                        // The single arm is placed half the body width out, minus half the arm
                        // width and another 50 pixels, and turns with half of angleArmR.
                        this.armLSprite.draw(canvas, ((this.X + ((float) (this.imgW / 2))) - ((float) (this.imgArmW / 2))) - 50.0f, this.Y - ((float) (this.imgH / 2)), this.angleArmR / 2.0f);
                        if (this.hitPending) {
                            drawHit(canvas);
                        }
                        this.bodySprite.draw(canvas, this.X, this.Y + ((float) this.offsetY), 0.0f);
                        if (this.wingRSprite != null) {
                            this.wingRSprite.draw(canvas, this.X + 150.0f, (this.Y + ((float) this.armOffsetY)) - 60.0f, this.angleWingR / 1.5f);
                        }
                    } else {
                        if (this.wingLSprite != null) {
                            this.wingLSprite.draw(canvas, this.X - 100.0f, this.Y + ((float) this.armOffsetY) + 30.0f, this.angleWingL / 3.0f);
                        }
                        this.armLSpriteFlipped.draw(canvas, ((this.X - ((float) (this.imgW / 2))) + ((float) (this.imgArmW / 2))) + 50.0f, this.Y - ((float) (this.imgH / 2)), (-this.angleArmR) / 2.0f);
                        if (this.hitPending) {
                            drawHit(canvas);
                        }
                        this.bodySpriteFlipped.draw(canvas, this.X, this.Y + ((float) this.offsetY), 0.0f);
                        if (this.wingLSprite != null) {
                            this.wingLSprite.draw(canvas, this.X - 150.0f, (this.Y + ((float) this.armOffsetY)) - 60.0f, this.angleWingL / 1.5f);
                        }
                    }
                    if (this.hitPending) {
                        drawHit(canvas);
                    }
                } else if (this.type == 14) {
                    // With refData, the head follows the left-leg offsets set by resetRef and the
                    // arms are drawn when present. Without refData, the head's height is computed
                    // from imgH and imgHeadH, with a fixed 10-pixel shift.
                    if (this.refData != null) {
                        if (this.dirH == (byte) 0) {
                            if (this.armLSprite != null) {
                                this.armLSprite.draw(canvas, this.X + ((float) this.armOffsetLX), this.Y + ((float) this.armOffsetY), this.angleArmL);
                            }
                            this.legLSprite.draw(canvas, this.X, this.Y, 0.0f);
                            this.bodySprite.draw(canvas, this.X, this.Y + 20.0f, this.angleBody / 2.0f);
                            if (this.armRSprite != null) {
                                this.armRSprite.draw(canvas, this.X + ((float) this.armOffsetRX), this.Y + ((float) this.armOffsetY), this.angleArmR);
                            }
                            this.headSprite.draw(canvas, this.X + ((float) this.legOffsetXL), this.Y + ((float) this.legOffsetYL), this.angleBody * 2.0f);
                        } else {
                            if (this.armLSpriteFlipped != null) {
                                this.armLSpriteFlipped.draw(canvas, this.X - ((float) this.armOffsetLX), this.Y + ((float) this.armOffsetY), -this.angleArmL);
                            }
                            this.legLSprite.draw(canvas, this.X, this.Y, 0.0f);
                            this.bodySpriteFlipped.draw(canvas, this.X, this.Y + 20.0f, (-this.angleBody) / 2.0f);
                            if (this.armRSpriteFlipped != null) {
                                this.armRSpriteFlipped.draw(canvas, this.X - ((float) this.armOffsetRX), this.Y + ((float) this.armOffsetY), -this.angleArmR);
                            }
                            this.headSpriteFlipped.draw(canvas, this.X - ((float) this.legOffsetXL), this.Y + ((float) this.legOffsetYL), -this.angleBody * 2.0f);
                        }
                    } else if (this.dirH == (byte) 0) {
                        this.legLSprite.draw(canvas, this.X, this.Y, 0.0f);
                        this.bodySprite.draw(canvas, this.X, this.Y + 20.0f, this.angleBody / 2.0f);
                        this.headSprite.draw(canvas, this.X - 10.0f, (this.Y - ((float) this.imgH)) + ((float) (this.imgHeadH / 3)), this.angleBody * 2.0f);
                    } else {
                        this.legLSprite.draw(canvas, this.X, this.Y, 0.0f);
                        this.bodySpriteFlipped.draw(canvas, this.X, this.Y + 20.0f, (-this.angleBody) / 2.0f);
                        this.headSpriteFlipped.draw(canvas, this.X + 10.0f, (this.Y - ((float) this.imgH)) + ((float) (this.imgHeadH / 3)), (-this.angleBody) * 2.0f);
                    }
                    if (this.hitPending) {
                        drawHit(canvas);
                    }
                } else if (this.type == 12) {
                    // Type 12 shifts both the leg and the body up by the leg height imgLegH.
                    if (this.wingLSprite != null) {
                        this.wingLSprite.draw(canvas, ((float) this.wx) + this.X, this.Y + ((float) this.armOffsetY) + 30.0f, this.angleWingL);
                    }
                    if (this.wingRSprite != null) {
                        this.wingRSprite.draw(canvas, ((float) this.wx) + this.X, this.Y + ((float) this.armOffsetY) + 30.0f, this.angleWingR);
                    }
                    if (this.dirH == (byte) 0) {
                        if (this.armLSprite != null) {
                            this.armLSprite.draw(canvas, this.X + ((float) this.armOffsetLX), this.Y + ((float) this.armOffsetY), this.angleArmL);
                        }
                        this.legLSprite.draw(canvas, this.X, this.Y - ((float) this.imgLegH), 0.0f);
                        this.bodySprite.draw(canvas, this.X, (this.Y + 20.0f) - ((float) this.imgLegH), this.angleBody / 2.0f);
                        this.headSprite.draw(canvas, this.X + ((float) this.legOffsetXL), this.Y + ((float) this.legOffsetYL), this.angleBody * 2.0f);
                        if (this.armRSprite != null) {
                            this.armRSprite.draw(canvas, this.X + ((float) this.armOffsetRX), this.Y + ((float) this.armOffsetY), this.angleArmR);
                        }
                    } else {
                        if (this.armLSpriteFlipped != null) {
                            this.armLSpriteFlipped.draw(canvas, this.X - ((float) this.armOffsetLX), this.Y + ((float) this.armOffsetY), -this.angleArmL);
                        }
                        this.legLSprite.draw(canvas, this.X, this.Y - ((float) this.imgLegH), 0.0f);
                        this.bodySpriteFlipped.draw(canvas, this.X, (this.Y + 20.0f) - ((float) this.imgLegH), (-this.angleBody) / 2.0f);
                        this.headSpriteFlipped.draw(canvas, this.X - ((float) this.legOffsetXL), this.Y + ((float) this.legOffsetYL), -this.angleBody * 2.0f);
                        if (this.armRSpriteFlipped != null) {
                            this.armRSpriteFlipped.draw(canvas, this.X - ((float) this.armOffsetRX), this.Y + ((float) this.armOffsetY), -this.angleArmR);
                        }
                    }
                    if (this.hitPending) {
                        drawHit(canvas);
                    }
                } else if (this.type == 15) {
                    // type 15 shares one leg sprite pair for both legs
                    if (this.dirH == (byte) 0) {
                        // All type 15 parts share the anchor (X, Y). The arms rotate by multiples
                        // of angleBody rather than their own angles, and each of the two leg draws
                        // uses its own leg angle.
                        this.armLSprite.draw(canvas, this.X, this.Y, this.angleBody * 5.0f);
                        this.legLSprite.draw(canvas, this.X, this.Y, this.angleLegL);
                        this.bodySprite.draw(canvas, this.X, (this.Y + ((float) this.offsetY)) + 20.0f, this.angleBody / 2.0f);
                        this.armRSprite.draw(canvas, this.X, this.Y, this.angleBody * 2.0f);
                        this.legLSprite.draw(canvas, this.X, this.Y, this.angleLegR);
                    } else {
                        this.armLSpriteFlipped.draw(canvas, this.X, this.Y, (-this.angleBody) * 5.0f);
                        this.legLSpriteFlipped.draw(canvas, this.X, this.Y, -this.angleLegL);
                        this.bodySpriteFlipped.draw(canvas, this.X, (this.Y + ((float) this.offsetY)) + 20.0f, (-this.angleBody) / 2.0f);
                        this.armRSpriteFlipped.draw(canvas, this.X, this.Y, (-this.angleBody) * 2.0f);
                        this.legLSpriteFlipped.draw(canvas, this.X, this.Y, -this.angleLegR);
                    }
                    if (this.hitPending) {
                        drawHit(canvas);
                    }
                } else if (this.type == 8) {
                    // Type 8 has no mirrored legs, so the flipped branch reuses legLSprite and
                    // legRSprite, still adding their offsets and shifting them 20 pixels more.
                    if (this.dirH == (byte) 0) {
                        this.legLSprite.draw(canvas, (this.X + ((float) this.legOffsetXL)) - 0.0f, (this.Y + ((float) this.offsetY)) + ((float) this.legOffsetYL), this.angleLegL);
                        this.armLSprite.draw(canvas, (this.X + ((float) this.armOffsetLX)) - 0.0f, (this.Y + ((float) this.offsetY)) + ((float) this.armOffsetY), this.angleArmL);
                        this.legRSprite.draw(canvas, (this.X + ((float) this.legOffsetXR)) - 0.0f, (this.Y + ((float) this.offsetY)) + ((float) this.legOffsetYR), this.angleLegR);
                        this.bodySprite.draw(canvas, this.X, this.Y + ((float) this.offsetY), this.angleBody);
                        this.armRSprite.draw(canvas, (this.X + ((float) this.armOffsetRX)) - 0.0f, (this.Y + ((float) this.offsetY)) + ((float) this.armOffsetY), this.angleArmR);
                    } else {
                        this.armLSpriteFlipped.draw(canvas, (this.X - ((float) this.armOffsetLX)) + 0.0f, (this.Y + ((float) this.offsetY)) + ((float) this.armOffsetY), -this.angleArmL);
                        this.legLSprite.draw(canvas, (this.X + ((float) this.legOffsetXL)) + 20.0f, (this.Y + ((float) this.offsetY)) + ((float) this.legOffsetYL), this.angleLegL);
                        this.legRSprite.draw(canvas, (this.X + ((float) this.legOffsetXR)) + 20.0f, (this.Y + ((float) this.offsetY)) + ((float) this.legOffsetYR), this.angleLegR);
                        this.bodySpriteFlipped.draw(canvas, this.X, this.Y + ((float) this.offsetY), -this.angleBody);
                        this.armRSpriteFlipped.draw(canvas, (this.X - ((float) this.armOffsetRX)) + 0.0f, (this.Y + ((float) this.offsetY)) + ((float) this.armOffsetY), -this.angleArmR);
                    }
                } else if (this.type == 20) {
                    // Type 20 pushes the legs and body 30 pixels down and draws the hit burst
                    // between the left leg and the body.
                    if (this.dirH == (byte) 0) {
                        this.legLSprite.draw(canvas, (this.X + ((float) this.legOffsetXL)) - 0.0f, this.Y + ((float) this.legOffsetYL) + 30.0f, this.angleLegL);
                        if (this.hitPending) {
                            drawHit(canvas);
                        }
                        this.bodySprite.draw(canvas, this.X, (this.Y + ((float) this.offsetY)) + 30.0f, this.angleBody);
                        this.legRSprite.draw(canvas, (this.X + ((float) this.legOffsetXR)) - 0.0f, this.Y + ((float) this.legOffsetYR) + 30.0f, this.angleLegR);
                    } else {
                        this.legLSpriteFlipped.draw(canvas, (this.X - ((float) this.legOffsetXL)) + 0.0f, this.Y + ((float) this.legOffsetYL) + 30.0f, -this.angleLegL);
                        if (this.hitPending) {
                            drawHit(canvas);
                        }
                        this.bodySpriteFlipped.draw(canvas, this.X, (this.Y + ((float) this.offsetY)) + 30.0f, -this.angleBody);
                        this.legRSpriteFlipped.draw(canvas, (this.X - ((float) this.legOffsetXR)) + 0.0f, this.Y + ((float) this.legOffsetYR) + 30.0f, -this.angleLegR);
                    }
                } else if (this.type == 21) {
                    // Type 21 draws the legs over the body, and type 24 below reverses that order.
                    // Both reuse the same leg sprites for either facing and only mirror the
                    // offsets and angles.
                    if (this.dirH == (byte) 0) {
                        this.bodySprite.draw(canvas, this.X, (this.Y + ((float) this.offsetY)) + 30.0f, this.angleBody);
                        this.legLSprite.draw(canvas, (this.X + ((float) this.legOffsetXL)) - 0.0f, this.Y + ((float) this.legOffsetYL), this.angleLegL);
                        this.legRSprite.draw(canvas, (this.X + ((float) this.legOffsetXR)) - 0.0f, this.Y + ((float) this.legOffsetYR), this.angleLegR);
                    } else {
                        this.bodySpriteFlipped.draw(canvas, this.X, (this.Y + ((float) this.offsetY)) + 30.0f, -this.angleBody);
                        this.legLSprite.draw(canvas, (this.X - ((float) this.legOffsetXL)) + 0.0f, this.Y + ((float) this.legOffsetYL), -this.angleLegL);
                        this.legRSprite.draw(canvas, (this.X - ((float) this.legOffsetXR)) + 0.0f, this.Y + ((float) this.legOffsetYR), -this.angleLegR);
                    }
                } else if (this.type == 24) {
                    if (this.dirH == (byte) 0) {
                        this.legLSprite.draw(canvas, (this.X + ((float) this.legOffsetXL)) - 0.0f, this.Y + ((float) this.legOffsetYL), this.angleLegL);
                        this.legRSprite.draw(canvas, (this.X + ((float) this.legOffsetXR)) - 0.0f, this.Y + ((float) this.legOffsetYR), this.angleLegR);
                        this.bodySprite.draw(canvas, this.X, (this.Y + ((float) this.offsetY)) + 30.0f, this.angleBody);
                    } else {
                        this.legLSprite.draw(canvas, (this.X - ((float) this.legOffsetXL)) + 0.0f, this.Y + ((float) this.legOffsetYL), -this.angleLegL);
                        this.legRSprite.draw(canvas, (this.X - ((float) this.legOffsetXR)) + 0.0f, this.Y + ((float) this.legOffsetYR), -this.angleLegR);
                        this.bodySpriteFlipped.draw(canvas, this.X, (this.Y + ((float) this.offsetY)) + 30.0f, -this.angleBody);
                    }
                } else if (this.type == 22) {
                    // A triangle wave from frmCnt: it climbs from 0 to 15, then falls back to 1
                    // over 30 frames. For example, frmCnt 20 gives 30-20 = 10, which moves the
                    // body down by 10.
                    v = (this.frmCnt % 30) + 0;
                    if ((this.frmCnt % 30) > 15) {
                        v = 30 - v;
                    }
                    if (this.dirH == (byte) 0) {
                        this.bodySprite.draw(canvas, this.X, (this.Y + ((float) this.offsetY)) + ((float) v), this.angleBody);
                    } else {
                        this.bodySpriteFlipped.draw(canvas, this.X, (this.Y + ((float) this.offsetY)) + ((float) v), -this.angleBody);
                    }
                } else if (this.type == 28) {
                    v = (this.frmCnt % 30) + 0;
                    if ((this.frmCnt % 30) > 15) {
                        v = 30 - v;
                    }
                    if (this.dirH == (byte) 0) {
                        // The arms sit 40 pixels above the body and follow the moveArm
                        // displacement wx, mirrored with the facing.
                        this.armLSprite.draw(canvas, this.X + ((float) this.wx), ((this.Y + ((float) this.offsetY)) + ((float) v)) - 40.0f, this.angleArmL);
                        this.bodySprite.draw(canvas, this.X, (this.Y + ((float) this.offsetY)) + ((float) v), this.angleBody);
                        this.armRSprite.draw(canvas, (this.X - 40.0f) + ((float) this.wx), ((this.Y + ((float) this.offsetY)) + ((float) v)) - 40.0f, this.angleArmR);
                    } else {
                        this.armLSpriteFlipped.draw(canvas, this.X - ((float) this.wx), ((this.Y + ((float) this.offsetY)) + ((float) v)) - 40.0f, -this.angleArmL);
                        this.bodySpriteFlipped.draw(canvas, this.X, (this.Y + ((float) this.offsetY)) + ((float) v), -this.angleBody);
                        this.armRSpriteFlipped.draw(canvas, (this.X + 40.0f) - ((float) this.wx), ((this.Y + ((float) this.offsetY)) + ((float) v)) - 40.0f, -this.angleArmR);
                    }
                } else {
                    // Default layout for the remaining types: wings behind, then left arm, left
                    // leg, body, hit burst, right leg and right arm. Missing legs are skipped.
                    if (this.wingLSprite != null) {
                        this.wingLSprite.draw(canvas, ((float) this.wx) + this.X, this.Y + ((float) this.armOffsetY) + 30.0f, this.angleWingL);
                    }
                    if (this.wingRSprite != null) {
                        this.wingRSprite.draw(canvas, ((float) this.wx) + this.X, this.Y + ((float) this.armOffsetY) + 30.0f, this.angleWingR);
                    }
                    if (this.dirH == (byte) 0) {
                        this.armLSprite.draw(canvas, (this.X + ((float) this.armOffsetLX)) + ((float) this.wx), this.Y + ((float) this.armOffsetY) + 10.0f, this.angleArmL);
                        if (this.legLSprite != null) {
                            this.legLSprite.draw(canvas, this.X + ((float) this.legOffsetXL), this.Y + ((float) this.legOffsetYL), this.angleLegL);
                        }
                        this.bodySprite.draw(canvas, this.X, this.Y + ((float) this.offsetY), this.angleBody);
                        if (this.hitPending) {
                            drawHit(canvas);
                        }
                        if (this.legRSprite != null) {
                            this.legRSprite.draw(canvas, this.X + ((float) this.legOffsetXR), this.Y + ((float) this.legOffsetYR), this.angleLegR);
                        }
                        this.armRSprite.draw(canvas, this.X + ((float) this.armOffsetRX), this.Y + ((float) this.armOffsetY), this.angleArmR);
                    } else {
                        this.armLSpriteFlipped.draw(canvas, (this.X - ((float) this.armOffsetLX)) + ((float) this.wx), this.Y + ((float) this.armOffsetY) + 10.0f, -this.angleArmL);
                        if (this.legLSpriteFlipped != null) {
                            this.legLSpriteFlipped.draw(canvas, this.X - ((float) this.legOffsetXL), this.Y + ((float) this.legOffsetYL), -this.angleLegL);
                        }
                        this.bodySpriteFlipped.draw(canvas, this.X, this.Y + ((float) this.offsetY), -this.angleBody);
                        if (this.hitPending) {
                            drawHit(canvas);
                        }
                        if (this.legRSpriteFlipped != null) {
                            this.legRSpriteFlipped.draw(canvas, this.X - ((float) this.legOffsetXR), this.Y + ((float) this.legOffsetYR), -this.angleLegR);
                        }
                        this.armRSpriteFlipped.draw(canvas, this.X - ((float) this.armOffsetRX), this.Y + ((float) this.armOffsetY), -this.angleArmR);
                    }
                }
                // a torn-off limb flies up and away while the tear animation runs
                if (this.tearFrame > 0 && this.tearFrame < this.tearDuration) {
                    // Each frame moves the torn part 10 pixels to the side, opposite for each
                    // facing. It rises 100 pixels plus 15 per frame (12 when mirrored) and rotates
                    // 30 more per frame. At tearFrame 5 with facing 0 it is drawn at X-50, Y-175
                    // with angle 150.
                    if (this.tearSide == 0) {
                        if (this.armRSprite != null && this.dirH == (byte) 0) {
                            this.armRSprite.draw(canvas, this.X - ((float) (this.tearFrame * 10)), (this.Y - 100.0f) - ((float) (this.tearFrame * 15)), (float) (this.tearFrame * 30));
                        } else if (this.armRSpriteFlipped != null && this.dirH == (byte) 1) {
                            this.armRSpriteFlipped.draw(canvas, this.X + ((float) (this.tearFrame * 10)), (this.Y - 100.0f) - ((float) (this.tearFrame * 12)), (float) (-this.tearFrame * 30));
                        }
                    } else if (this.legRSprite != null && this.dirH == (byte) 0) {
                        this.legRSprite.draw(canvas, this.X - ((float) (this.tearFrame * 10)), (this.Y - 100.0f) - ((float) (this.tearFrame * 15)), (float) (this.tearFrame * 30));
                    } else if (this.legRSpriteFlipped != null && this.dirH == (byte) 1) {
                        this.legRSpriteFlipped.draw(canvas, this.X + ((float) (this.tearFrame * 10)), (this.Y - 100.0f) - ((float) (this.tearFrame * 12)), (float) (-this.tearFrame * 30));
                    }
                    // Advancing here ties the tear effect to draw calls. It stops once tearFrame
                    // reaches tearDuration and stays there until setTear starts it again.
                    this.tearFrame++;
                }
            }
        }
    }

    /**
     * Sets the alpha field of every existing non-wing part. Unlike setFilter it has no gate, so
     * the last value always wins.
     */
    public void setAlpha(int num) {
        if (this.bodySprite != null) {
            this.bodySprite.alpha = num;
        }
        if (this.bodySpriteFlipped != null) {
            this.bodySpriteFlipped.alpha = num;
        }
        if (this.armLSprite != null) {
            this.armLSprite.alpha = num;
        }
        if (this.armLSpriteFlipped != null) {
            this.armLSpriteFlipped.alpha = num;
        }
        if (this.armRSprite != null) {
            this.armRSprite.alpha = num;
        }
        if (this.armRSpriteFlipped != null) {
            this.armRSpriteFlipped.alpha = num;
        }
        if (this.legLSprite != null) {
            this.legLSprite.alpha = num;
        }
        if (this.legLSpriteFlipped != null) {
            this.legLSpriteFlipped.alpha = num;
        }
        if (this.legRSprite != null) {
            this.legRSprite.alpha = num;
        }
        if (this.legRSpriteFlipped != null) {
            this.legRSpriteFlipped.alpha = num;
        }
        if (this.headSprite != null) {
            this.headSprite.alpha = num;
        }
        if (this.headSpriteFlipped != null) {
            this.headSpriteFlipped.alpha = num;
        }
    }

    /**
     * Places the anchor at (newX, newY); the shadow follows unless state is 5.
     */
    public void secenterXY(float newX, float newY) {
        this.X = newX;
        this.Y = newY;
        if (this.state != (byte) 5) {
            this.shadowY = newY;
        }
    }

    /**
     * Moves by a delta rather than to a point. With state 5 the shadow stays at its old Y.
     */
    public void move(float x, float y) {
        this.X += x;
        this.Y += y;
        if (this.state != (byte) 5) {
            this.shadowY = this.Y;
        }
    }

    /**
     * Restores the rest offsets for the current type, and refData takes priority over every
     * per-type case when present. The formulas read offsetY, imgW, imgH and imgArmW, so this must
     * run after a constructor has set them. Types without a case keep whatever offsets they had.
     */
    public void resetRef() {
        if (this.refData != null) {
            this.armOffsetLX = this.refData[0];
            this.armOffsetRX = -this.refData[1];
            // The arm height is counted from the body top. offsetY -150, imgH 200 and refData[2]
            // of 40 give -310.
            this.armOffsetY = (this.offsetY - this.imgH) + this.refData[2];
            this.legOffsetXL = this.refData[3];
            this.legOffsetXR = this.refData[4];
            this.legOffsetYL = this.offsetY - 70;
            this.legOffsetYR = this.offsetY - 60;
        } else if (this.type == 6) {
            this.armOffsetLX = (this.imgW / 2) - 40;
            this.armOffsetRX = (-this.imgW) / 2;
            this.armOffsetRX += 20;
            this.armOffsetY = (-this.imgH) / 2;
            this.armOffsetY -= 20;
        } else if (this.type == 2) {
            this.armOffsetLX = (this.imgW / 2) - 50;
            this.armOffsetRX = (-this.imgW) / 2;
            this.armOffsetRX += 40;
            this.legOffsetXL = 10;
            this.legOffsetXR = -30;
            this.legOffsetYL = this.offsetY - 20;
            this.legOffsetYR = this.offsetY - 10;
            this.armOffsetY = this.offsetY - (this.imgH / 2);
        } else if (this.type == 5) {
            this.armOffsetLX = (this.imgW / 2) - 80;
            this.armOffsetRX = (-this.imgW) / 2;
            this.armOffsetRX += 60;
            this.legOffsetXL = 10;
            this.legOffsetXR = -40;
            this.legOffsetYL = this.offsetY - 30;
            this.legOffsetYR = this.offsetY - 20;
            this.armOffsetY = (this.offsetY - (this.imgH / 2)) - 50;
        } else if (this.type == 17) {
            this.armOffsetLX = (this.imgW / 2) - 50;
            this.legOffsetXL = 10;
            this.legOffsetXR = -20;
            this.legOffsetYL = this.offsetY - 20;
            this.legOffsetYR = this.offsetY - 15;
            // Places the right arm half an arm width in from the body's left edge. imgW 200 and
            // imgArmW 40 give -100 + 20 = -80.
            this.armOffsetRX = ((-this.imgW) / 2) + (this.imgArmW / 2);
            this.armOffsetY = (this.offsetY - (this.imgH / 2)) - 20;
        } else if (this.type == 3 || this.type == 7) {
            this.armOffsetLX = (this.imgW / 2) - 50;
            this.legOffsetXL = 10;
            this.legOffsetXR = -20;
            this.legOffsetYL = this.offsetY - 20;
            this.legOffsetYR = this.offsetY - 10;
            if (this.type == 3) {
                this.armOffsetRX = ((-this.imgW) / 2) + (this.imgArmW / 2);
                this.armOffsetY = this.offsetY - (this.imgH / 2);
            } else {
                this.armOffsetRX = ((-this.imgW) / 2) + (this.imgArmW / 2);
                this.armOffsetRX += 10;
                this.armOffsetY = (this.offsetY - (this.imgH / 2)) - 20;
            }
        } else if (this.type == 16) {
            this.armOffsetLX = (this.imgW / 2) - 50;
            this.armOffsetRX = (-this.imgW) / 2;
            this.legOffsetXL = 10;
            this.legOffsetXR = -20;
            this.legOffsetYL = this.offsetY - 25;
            this.legOffsetYR = this.offsetY - 20;
            this.armOffsetY = (this.offsetY - (this.imgH / 2)) - 10;
        } else if (this.type == 11) {
            this.armOffsetLX = (this.imgW / 2) - 70;
            this.armOffsetRX = -30;
            this.legOffsetXL = 0;
            this.legOffsetXR = -30;
            this.legOffsetYL = this.offsetY - 25;
            this.legOffsetYR = this.offsetY - 20;
            this.armOffsetY = this.offsetY - this.imgH;
            this.armOffsetY += this.imgH / 5;
        } else if (this.type == 9) {
            this.armOffsetLX = (this.imgW / 2) - 50;
            this.armOffsetRX = (-this.imgW) / 2;
            this.armOffsetRX += this.imgArmW;
            this.legOffsetXL = 10;
            this.legOffsetXR = -10;
            this.legOffsetYL = this.offsetY - 10;
            this.legOffsetYR = this.offsetY - 10;
            this.armOffsetY = this.offsetY - (this.imgH / 2);
        } else if (this.type == 4) {
            this.armOffsetLX = 10;
            this.armOffsetRX = 20;
            this.armOffsetY = (-this.imgH) / 2;
            this.armOffsetY += 50;
        } else if (this.type == 23) {
            this.armOffsetLX = 40;
            this.armOffsetRX = 50;
            this.armOffsetY = -20;
        } else if (this.type == 8) {
            this.armOffsetLX = (this.imgW / 2) - 40;
            this.armOffsetRX = (-this.imgW) / 2;
            this.armOffsetRX += 35;
            this.legOffsetXR = -10;
            this.legOffsetXL = -10;
            this.legOffsetYR = -30;
            this.legOffsetYL = -30;
            this.armOffsetY = -40;
        } else if (this.type == 13) {
            this.armOffsetLX = (this.imgW / 2) - 80;
            this.armOffsetRX = (-this.imgW) / 2;
            this.armOffsetRX += 20;
            this.armOffsetY = this.offsetY - this.imgH;
            this.armOffsetY += this.imgH / 5;
        } else if (this.type == 15) {
            this.armOffsetY = this.offsetY - (this.imgH / 2);
        } else if (this.type == 20) {
            this.legOffsetXL = 30;
            this.legOffsetXR = -30;
            this.legOffsetYL = this.offsetY - 40;
            this.legOffsetYR = this.offsetY - 30;
        } else if (this.type == 21) {
            this.legOffsetXL = -15;
            this.legOffsetXR = -100;
            this.legOffsetYL = this.offsetY;
            this.legOffsetYR = this.offsetY;
        } else if (this.type == 24) {
            this.legOffsetXL = 100;
            this.legOffsetXR = -110;
            this.legOffsetYL = this.offsetY;
            this.legOffsetYR = this.offsetY;
        }
        // Types 8 and 6 keep their leg angles; every other type loses the tilt Run gave its legs.
        if (!(this.type == 8 || this.type == 6)) {
            this.angleLegL = 0.0f;
            this.angleLegR = 0.0f;
        }
    }

    /**
     * Zeroes the body, arm and leg angles for every type except 6. Wing angles are not reset here.
     */
    public void resetAngle() {
        if (this.type != 6) {
            this.angleBody = 0.0f;
            this.angleArmL = 0.0f;
            this.angleArmR = 0.0f;
            this.angleLegL = 0.0f;
            this.angleLegR = 0.0f;
        }
    }

    /**
     * Sets the walk step that Run uses. A value of -1 also calls resetRef, so the legs return to
     * rest at once instead of staying mid-stride.
     */
    public void setWalkFrm(int frm) {
        this.walkFrame = frm;
        if (this.walkFrame == -1) {
            resetRef();
        }
    }

    /**
     * -1 is the reset value for both displacements. Any other value, whatever its size, moves wx
     * by imgW/30 against the facing and wy by imgH/20. imgW 300 moves wx by 10 per call, while a
     * body narrower than 30 pixels gives 0 through integer division. A dirH other than 0 or 1
     * changes only wy.
     */
    public void moveArm(float moveX) {
        if (moveX == -1.0f) {
            this.wx = 0;
            this.wy = 0;
            return;
        }
        if (this.dirH == (byte) 0) {
            this.wx -= this.imgW / 30;
        } else if (this.dirH == (byte) 1) {
            this.wx += this.imgW / 30;
        }
        this.wy += this.imgH / 20;
    }
}
