/*
 * Runs the startup screen in three phases: an optional logo phase, a loading phase that performs
 * one-time setup at fixed frame counts, and a rank display that animates three heroes parsed from
 * a server response. mRun advances the current phase each tick. While MyGame.network.connected is
 * true, mRun only polls the pending result, dispatches it by requestType and returns, so frames
 * and setup steps pause until the request ends. mPaint draws the current phase plus whichever
 * overlay flags are set, and onTouchEvent clears those flags so the loading count can resume. init
 * must run before painting or destroy, because it loads the images and string arrays both use.
 */
package com.norrivex.hero.immortal.blade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One frame counter drives every phase. The overlay fields (showUpdatePopup, showHelpPopup,
 * nameInputState, showRoomPopup, noticeLines, popupVisible) hold that counter while loading,
 * choose which dialog mPaint draws, and decide which branch of onTouchEvent handles a touch.
 */
public class LogoCanvas extends MCanvas{
	public boolean unusedFlagI = (boolean)(false);
	/**
	 * Holds STATE_LOGO, STATE_LOAD or STATE_RANK. It starts at STATE_LOGO, but init switches
	 * straight to loading.
	 */
	public byte state;
	public byte phase;
	/**
	 * Tick count for the current phase, reset to 0 on each phase change. The loading phase also
	 * moves it past a step's number, for example from 20 to 21, so that step is not re-run while a
	 * dialog holds the count.
	 */
	public int frame;
	/**
	 * frame clamped to 100 in mPaint and drawn at 5 pixels per unit, so a value of 100 fills the
	 * 500-pixel bar.
	 */
	public int progress;
	/**
	 * Index into loadHelpLines for the hint under the progress bar. Loading sets it to 2 at frame
	 * 40, 3 at frame 70 and 4 from frame 75 on.
	 */
	public int helpIndex;
	public boolean popupVisible;
	/**
	 * Selects the popupStrings text and the buttons onTouchEvent checks: 0 exits the app, 1 and 2
	 * return to the name step, 3 offers the store page or dismisses, and 4 resets the room choice.
	 */
	public int popupType;
	/**
	 * A value of 1 draws the popup's button shifted right with strGlobal[1]. Any other value
	 * centres it with strGlobal[0].
	 */
	public byte popupArg;
	public String popupText;
	public boolean showUpdatePopup;
	public boolean showRoomPopup;
	public boolean showHelpPopup;
	public boolean showStartHint;
	/**
	 * 1 while the name prompt is shown and 2 after its confirm area is touched. Any non-zero value
	 * holds the loading count until setUserName sets it back to 0.
	 */
	public byte nameInputState;
	/**
	 * Set once the newer-version popup has been raised, so later type 4 responses are ignored.
	 */
	public boolean rankPopupShown;
	/**
	 * While set, a touch on RES.rects[7] clears it and drops the network connection.
	 */
	public boolean waitingNetwork;
	public boolean unusedFlagT;
	public boolean pendingFlag;
	/**
	 * Six values that bounce up and down each tick in mRun. Their step sizes and bounds are set in
	 * that loop.
	 */
	public int[] swayOffsets;
	public boolean[] swayDirections;
    public Bitmap   backgroundImage;
    public Bitmap   gateImage;
    public Bitmap[] titleImages;
    public String[] popupStrings;
    public String[] loadHelpLines;
    public String[] policyLines;
	public String titleText;
	public String[] heroNames;
    public Animation[] heroAnimations;
	public String[] noticeLines;
    public String[] extraLines;
    /**
     * Flat list of strings from the rank response, nine entries per hero.
     */
    public ArrayList<String> rankList;
    public Bitmap[] helpImages;

	public static final byte STATE_LOGO = 0;
	public static final byte STATE_LOAD = 1;
	public static final byte STATE_RANK = 2;

	public LogoCanvas(Context context) {
		super(context);
		// Each index starts at the paired offset; a direction of true means the value is rising.
		this.swayDirections = new boolean[] { false, true, false, true, false, true };
		this.swayOffsets = new int[] { 50, 100, 80, 100, 50, 80 };
		this.unusedFlagI = (boolean)(false);
	}

	/**
	 * Dims the whole screen, then draws a 500 by 350 box centred 50 pixels above midY with a
	 * 5-pixel white frame. It adds the popupText lines and a single button 100 pixels below midY.
	 */
	private void drawPopup(Canvas canvas) {
		MDraw.fillRect(canvas, 0, 0, MMain.scrWW, MMain.scrH, -16777216, 100);

		// j and k are the box's top-left corner: 250 left of midX, and 175 above a centre that
		// sits 50 above midY, so k = midY - 225.
		float j = MCanvas.midX - 250;
		float k = MCanvas.midY - 50.0F - 175;
		MDraw.fillRect(canvas, j, k, 500, 350, -16777216, 180);
		// Four 5-pixel strips form the frame. The side strips start 5 pixels lower and are 340
		// long (350 - 2 * 5), so the corners are not painted twice.
		MDraw.fillRect(canvas, j, k, 500, 5, -1, 150);
		MDraw.fillRect(canvas, j, 350 + k - 5.0F, 500, 5, -1, 150);
		MDraw.fillRect(canvas, j, k + 5.0F, 5, 340, -1, 150);
		MDraw.fillRect(canvas, j + 500 - 5.0F, k + 5.0F, 5, 340, -1, 150);
		
		MDraw.drawLineStringCenter(canvas, this.popupText, MCanvas.midX, k + 100.0F, 25, -1);

		float buttonY = MCanvas.midY + 100.0F;
		// The button and its label are skipped until MCanvas.imgButton is loaded.
		if ((MCanvas.imgButton != null)) {
			if (this.popupArg == 1) {
				MDraw.drawSatuImage(canvas, MCanvas.midX + 150, buttonY, MCanvas.imgButton[2], 0, 2);
				MDraw.drawShadowString(canvas, MCanvas.midX + 150, buttonY - 30.0F, MCanvas.strGlobal[1], 34, -1, 2);
			} else {
				MDraw.drawImage(canvas, MCanvas.midX, buttonY, MCanvas.imgButton[2], 0, 2);
				MDraw.drawString(canvas, MCanvas.midX, buttonY - 30.0F, MCanvas.strGlobal[0], 34, -1, 2);
			}
		}
	}

	/**
	 * Resetting frame makes the new phase's frame-count steps start from zero.
	 */
	private void initLoad() {
		this.state = STATE_LOAD;
		this.frame = 0;
	}

	private void initRank() {
		this.state = STATE_RANK;
		this.frame = 0;
	}

	/**
	 * Adds each delta to the matching angle of heroAnimations[index]. A delta of 0 leaves that
	 * angle unchanged, and a null array or entry makes the call do nothing. runAni uses this to
	 * nudge several body parts in one tick.
	 */
	private void rotateBodyAngle(int index, float headDelta, float bodyDelta, float armLeftDelta, float armRightDelta) {
		if ((heroAnimations != null)) {
			if ((bodyDelta != 0.0F) && (heroAnimations[index] != null)) {
				heroAnimations[index].bodyAngle += bodyDelta;
			}
			if ((armLeftDelta != 0.0F) && (heroAnimations[index] != null)) {
				heroAnimations[index].armLeftAngle = (heroAnimations[index].armLeftAngle + armLeftDelta);
			}
			if ((armRightDelta != 0.0F) && (heroAnimations[index] != null)) {
				heroAnimations[index].armRightAngle = (heroAnimations[index].armRightAngle + armRightDelta);
			}
			if ((headDelta != 0.0F) && (heroAnimations[index] != null)) {
				heroAnimations[index].headAngle += headDelta;
			}
		}
	}

	/**
	 * tick counts from the hero's entrance. Ticks 1 to 7 turn the head +3 and body +2 and swing
	 * both arms -15. Ticks 8, 9 and 11 to 14 repeat this more gently. Tick 10 plays sound 20,
	 * snaps to a pose and starts fire effect index at the hero's position. Tick 15 sets the
	 * resting pose. Ticks of 0 or less change nothing.
	 */
	private void runAni(int index, int tick) {
		if (tick > 0) {
			if (tick > 15) {
				// After tick 15 the pose loops every 60 ticks. Head and body lean one way for 30
				// ticks and back for 30, and the arms move -0.1 on 19 ticks and then +0.1 on 19
				// ticks. Each angle's net change per cycle is zero; for the head, -0.15*12 -
				// 0.05*18 + 0.15*12 + 0.05*18 = 0.
				int i = tick % 60;
				if (i < 30) {
					if (i < 12) {
						rotateBodyAngle(index, -0.15F, 0.05F, 0.0F, 0.0F);
						if (5 < i) {
							rotateBodyAngle(index, 0.0F, 0.0F, -0.1F, -0.1F);
						}
					} else {
						rotateBodyAngle(index, -0.05F, 0.05F, 0.0F, 0.0F);
						if (i < 25) {
							rotateBodyAngle(index, 0.0F, 0.0F, -0.1F, -0.1F);
						}
					}
				} else if (i < 42) {
					rotateBodyAngle(index, 0.15F, -0.05F, 0.0F, 0.0F);
					if (35 < i) {
						rotateBodyAngle(index, 0.0F, 0.0F, 0.1F, 0.1F);
					}
				} else {
					rotateBodyAngle(index, 0.05F, -0.05F, 0.0F, 0.0F);
					if (i < 55) {
						rotateBodyAngle(index, 0.0F, 0.0F, 0.1F, 0.1F);
					}
				}
			} else if (tick == 15) {
				setBodyAngle(index, 5, 10, -15, -25);
			} else if (tick == 10) {
				// The fire effect is picked by hero slot, so slots 0 to 2 use the first three
				// mFire entries.
				MCanvas.sndPlayer.playSound(20, false);
				setBodyAngle(index, -30, -10, 40, 40);
				MCanvas.mFire[index].create(heroAnimations[index].posX, heroAnimations[index].posY, (byte) 1, 8, 1.0F);
			} else if (tick < 8) {
				rotateBodyAngle(index, 3.0F, 2.0F, -15.0F, -15.0F);
			} else {
				rotateBodyAngle(index, 2.0F, 1.0F, -5.0F, -5.0F);
			}
		}
	}

	/**
	 * An argument of -1 means keep the current angle, so this method cannot set an angle to
	 * exactly -1.
	 */
	private void setBodyAngle(int index, int head, int body, int armLeft, int armRight) {
		if ((heroAnimations != null)) {
			if ((body != -1) && (heroAnimations[index] != null)) {
				heroAnimations[index].bodyAngle = body;
			}
			if ((armLeft != -1) && (heroAnimations[index] != null)) {
				heroAnimations[index].armLeftAngle = armLeft;
			}
			if ((armRight != -1) && (heroAnimations[index] != null)) {
				heroAnimations[index].armRightAngle = armRight;
			}
			if ((head != -1) && (heroAnimations[index] != null)) {
				heroAnimations[index].headAngle = head;
			}
		}
	}

	/**
	 * Reads the JSON array under key "rank3" into rankList, then builds a name and an Animation
	 * for each of three heroes. Any exception sets MyGame.network.connected to false and returns,
	 * leaving later heroAnimations entries null. mPaint skips null entries.
	 */
	private void setRankHero(String response) {
		heroAnimations = new Animation[3];
		heroNames = new String[3];
		byte[] looks = new byte[6];
		this.rankList = null;
	    this.rankList = new ArrayList<>();
	    try {
	      JSONArray rankArray = new JSONObject(response).getJSONArray("rank" + 3);
	      for (int p = 0; p < rankArray.length(); p++) {
	        this.rankList.add(rankArray.getString(p));
	      }
	    }
	    catch (Exception e)
	    {
	      System.out.println(e);
	      MyGame.network.connected = false;
	      return;
	    }

	    // each ranked hero takes 9 entries: name, 6 look values, 2 extra values
	    for (int i = 0; i < 3; i++)
	    {
	      // Hero i starts at index i * 9. For hero 1, the name is at 9, the six looks at 10-15,
	      // the face id at 16 and the hair id at 17.
	      int j = i * 9;
	      try
	      {
	        this.heroNames[i] = ((String)this.rankList.get(j));
	        for (int k = 0; k < 6; k++) {
	          looks[k] = ((byte)Integer.parseInt((String)this.rankList.get(j + 1 + k)));
	        }
	        byte faceId = 0;
	        byte hairId = 0;
	        for (int m = 0; m < 2; m++)
	        {
	          // Face id is read from j + 7 and hair id from j + 8. A null entry leaves that id at
	          // 0.
	          String str = (String)this.rankList.get(0 + j + 7 + m);
	          if (str != null)
	          {
	            if (m == 0) {
	              faceId = (byte)Integer.parseInt(str);
			    } else if (m == 1) {
	              hairId = (byte)Integer.parseInt(str);
			    }
	          }
	        }
	        this.heroAnimations[i] = new Animation(0, looks, faceId, hairId, (byte)0);
	        // Slot 0 stands centre, slot 1 to the left and slot 2 to the right, at 100, 180 and
	        // 200 pixels below midY. Only slot 1 gets facingFlag 1.
	        if (i == 0) {
	          this.heroAnimations[i].secenterXY(MCanvas.midX - 40.0F, MCanvas.midY + 100.0F);
			} else if (i == 1) {
	          this.heroAnimations[i].secenterXY(MCanvas.midX - 300.0F, MCanvas.midY + 180.0F);
			} else if (i == 2) {
	          this.heroAnimations[i].secenterXY(MCanvas.midX + 320.0F, MCanvas.midY + 200.0F);
			}
	        if (i == 1) {
	          this.heroAnimations[i].facingFlag = 1;
			} else {
	          this.heroAnimations[i].facingFlag = 0;
			}
	      }
	      catch (Exception e)
	      {
	        MyGame.network.connected = false;
	        return;
	      }
	    }
	}

	/**
	 * The last element of "refund" is an amount subtracted from TOT_MILEAGE, after which the VIP
	 * level is recomputed and game data saved. Each earlier element equal to "1" revokes a
	 * purchase by position: 0 is AIPASS, 1 GOLDPASS, 2 HEROCLUB, and 3 clears both NO_ADS and
	 * AIPASS. For example, ["0","1","0","0","300"] clears GET_GOLDPASS and subtracts 300. An
	 * exception is printed, and changes made before it stay in place.
	 */
	private void setRefundResult(String response) {
	    try {
	      JSONArray refundArray = new JSONObject(response).getJSONArray("refund");
	      int i = refundArray.length();
	      for (int j = 0; j < i; j++) {
	        String str = refundArray.getString(j);
	        if (j == i - 1)
	        {
	          MMain.TOT_MILEAGE -= Integer.parseInt(str);
	          MMain.setVipLevel();
	          MCanvas.saveGameData();
	        }
	        else if (str.equals("1"))
	        {
	          if (j == 0) {
	            MMain.GET_AIPASS = false;
			  } else if (j == 1) {
	            MMain.GET_GOLDPASS = false;
			  } else if (j == 2) {
	            MMain.GET_HEROCLUB = false;
	          }else if (j == 3) {
	            MMain.NO_ADS = false;
	            MMain.GET_AIPASS = false;
	          }
	          MCanvas.saveItemData();
	        }
	      }
	    }
	    catch (Exception e)
	    {
	      System.out.println(e);
	    }
	}

	/**
	 * Runs when the name request answers "ok". It stores INPUT_ID as the user name locally, then
	 * starts task 8 with the id and the name wrapped in double quotes.
	 */
	private void setUserName() {
	    MMain.USER_NAME = MMain.INPUT_ID;
	    MCanvas.game.saveString("username", MMain.INPUT_ID);

	    String str = "\"" + MMain.USER_NAME + "\"";
	    MyGame.startTask((byte)8, "id=" + MMain.USER_ID, "name=" + str, null);

	    this.popupVisible = false;
	    // Resetting nameInputState to 0 releases the loading count held by the name step.
	    this.nameInputState = 0;
	}

	/**
	 * Expects init to have run, since titleImages is iterated without a null check. All 50 snow
	 * effects are deactivated at the end so none carry over to the next screen.
	 */
	public void destroy() {
		for (int i = 0; i < this.titleImages.length; i++) {
			this.titleImages[i].recycle();
		}
		this.titleImages = null;
		this.gateImage = null;
		if (this.heroAnimations != null) {
			for(int j = 0; j < this.heroAnimations.length; j++) {
				this.heroAnimations[j] = null;
			}
			this.heroAnimations = null;
		}
		System.gc();
		this.popupStrings = null;
		this.extraLines = null;
		this.policyLines = null;
		this.loadHelpLines = null;
		System.gc();
		if (MCanvas.effSnow != null) {
			for (int k = 0; k < 50; k++) {
				MCanvas.effSnow[k].active = false;
			}
		}
	}

	/**
	 * Resets the overlay flags, loads the images and string arrays used by the loading screen,
	 * then enters STATE_LOAD directly without a logo phase.
	 */
	public void init(int mode, int subMode) {
		initiate();
		this.frame = 0;
		this.rankPopupShown = (boolean)(false);
		this.waitingNetwork = (boolean)(false);
		this.unusedFlagT = (boolean)(false);
		this.showStartHint = (boolean)(false);
		this.showUpdatePopup = (boolean)(false);
		this.showRoomPopup = (boolean)(false);
		this.pendingFlag = (boolean)(false);
		this.nameInputState = 0;
		this.backgroundImage = MMain.loadImage("n47");
		this.titleImages = MMain.loadImages("title/", 3);
		this.gateImage = MMain.loadImage("gate");
		this.helpImages = MMain.loadImages("log", 2);
		this.popupStrings = getResources().getStringArray(R.array.strPop);
		this.loadHelpLines = getResources().getStringArray(R.array.strLoadHelp);
		this.policyLines = getResources().getStringArray(R.array.strPolicy);
		initLoad();
		setResource();
	}

	/**
	 * Key codes 24 and 25 are Android's volume up and down keys. They step stream 3 (music) by one
	 * within 0 and its maximum, and flag 1 shows the system volume UI.
	 */
	public void mKeyPressed(int keyCode) {
		
		if (keyCode == 24) {
			int i = SndPlayer.getAudioManager().getStreamVolume(3);
			if (i < SndPlayer.getAudioManager().getStreamMaxVolume(3)) {
				i++;
			}
			SndPlayer.getAudioManager().setStreamVolume(3, i, 1);
		}
		else if (keyCode == 25) {
			int j = SndPlayer.getAudioManager().getStreamVolume(3);
			if (j > 0) {
				j--;
			}
			SndPlayer.getAudioManager().setStreamVolume(3, j, 1);
		}
	}

	public void mPaint(Canvas g) {
		MDraw.fillRect(g, 0, 0, MMain.scrWW, MMain.scrH, -3407872);

		if (this.state == STATE_LOGO) {
			if (MCanvas.logoImg != null)
				MDraw.drawImage(g, MCanvas.midX, MCanvas.midY, MCanvas.logoImg, 0, 0);
		} else if (this.state == STATE_LOAD) {
			int j;

			// titleImages[0] is the backdrop. Index 1 is drawn when LANGUAGE_KR is set and index 2
			// otherwise.
			if (this.titleImages != null) {
				MDraw.drawImage(g, MCanvas.midX, MCanvas.midY, this.titleImages[0], 0, 0);

				if (MMain.LANGUAGE_KR) {
					MDraw.drawImage(g, MCanvas.midX - 640.0F + 40.0F, MCanvas.midY - 250.0F, this.titleImages[1], 1, 0);
				}
				else {
					MDraw.drawImage(g, 10.0F + MCanvas.midX - 640.0F, MCanvas.midY - 250.0F, this.titleImages[2], 1, 0);
				}
			}

			if (this.frame > 100) {
				this.progress = 100;
			} else {
				this.progress = this.frame;
			}

			j = 250;

			// The outer bar is 504 wide starting 252 left of midX, giving a 2-pixel margin around
			// the fill. For example, frame 40 fills 200 of its 500 pixels.
			MDraw.fillRect(g, MCanvas.midX - j - 2.0F, MCanvas.midY + 340, 502 + 2, 16, -16708323, 250);
			MDraw.fillRect(g, MCanvas.midX - j, MCanvas.midY + 340 + 2.0F, this.progress * 5, 12, -96000, 255);

			// The hint, version, user id and every dialog appear only after frame 5. In that case
			// drawPopup is called inside this block, and the end of mPaint skips it.
			if (this.frame > 5) {
				if (this.loadHelpLines != null) {
					MDraw.drawString(g, MCanvas.midX, MCanvas.midY + 330.0F, this.loadHelpLines[this.helpIndex], 22, -1, 2);
				}
				
				MDraw.drawString(g, MCanvas.midX + 600.0F, 30.0F, ("ver."+MMain.VERSION), 20, -7110553, 1);

				if (MMain.USER_ID != null) {
					MDraw.drawString(g, MCanvas.midX + 600.0F, 60.0F, ("uid."+MMain.USER_ID), 20, -7110553, 1);
				}

				int k = 600, l = 560;
				float policyX = MCanvas.midX - 300;
				float policyY = MCanvas.midY - 280;

				// Only one dialog is drawn per frame, in this priority: policy, help, name prompt,
				// room choice, notice.
				if (showUpdatePopup) {
					MDraw.fillRect(g, policyX, policyY, k, l, -16777216, 200);

					MDraw.drawStrokeRect(g, policyX, policyY, k, l, 5, -88063, 150);

					MDraw.fillRect(g, policyX + 20.0F, policyY + 100.0F, k - 40, l - 260, -1, 100);

					MDraw.drawString(g, MCanvas.midX, policyY + 70.0F, this.policyLines[0], 35, -1, 2);
					MDraw.drawLineStringCenter(g, this.policyLines[1], MCanvas.midX, policyY + 180.0F, 24, -1);
					
					MDraw.drawString(g, policyX + 30.0F, MCanvas.midY + 60.0F, this.policyLines[2], 26, Data.textColors[1], 0);
					MDraw.drawString(g, policyX + k - 30.0F, MCanvas.midY + 60.0F, this.policyLines[3], 26, Data.textColors[1], 1);

					MDraw.fillRect(g, policyX + 30.0F, MCanvas.midY + 65.0F, 250, 2, Data.textColors[1], 250);
					MDraw.fillRect(g, MCanvas.midX + 60.0F, MCanvas.midY + 65.0F, 220, 2, Data.textColors[1], 250);
					
					MDraw.drawScaleImage(g, MCanvas.midX + 120.0F, MCanvas.midY + 200.0F, MCanvas.imgButton[0], 1.3F, 0, 0);
					MDraw.drawShadowString(g, MCanvas.midX + 120.0F, MCanvas.midY + 210.0F, this.policyLines[4], 30, -1, 2);
					
					MDraw.drawScaleSatuImage(g, MCanvas.midX - 180.0F, MCanvas.midY + 200.0F, MCanvas.imgButton[2], 1.2F, 0, 0);
					MDraw.drawString(g, MCanvas.midX - 180.0F, MCanvas.midY + 210.0F, this.policyLines[5], 30, -1, 2);

				} else if (showHelpPopup) {
					MDraw.fillRect(g, MCanvas.midX - j, MCanvas.midY - 100, 500, 260, -16777216, 200);
					MDraw.drawStrokeRect(g, MCanvas.midX - j, MCanvas.midY - 100, 500, 260, 5, -88063, 150);
					
					MDraw.drawString(g, MCanvas.midX, MCanvas.midY - 60, MCanvas.strGameHelp[1], 23, -2302756, 2);

					// Two rows 100 pixels apart, each with an icon and a caption from
					// strGameHelp[25 + row]. The second row's white box is 50 alpha fainter.
					// onTouchEvent tests the same 100-pixel step.
					for (int helpRow = 0; helpRow < 2; helpRow++) {
						MDraw.fillRect(g, MCanvas.midX - j + 20.0F, MCanvas.midY - 40 + 100 * helpRow, 460, 80, -1, 255 - helpRow * 50);

						if (this.helpImages != null && this.helpImages[helpRow] != null) {
							MDraw.drawScaleImage(g, MCanvas.midX - j + 80.0F, MCanvas.midY - 40 + 100 * helpRow + 45.0F, this.helpImages[helpRow], 0.8F, 0, 0);
							MDraw.drawString(g, MCanvas.midX, MCanvas.midY - 40 + 100 * helpRow + 60.0F, MCanvas.strGameHelp[25 + helpRow], 28, -9211021, 2);
						}
					}
					
				} else if (nameInputState == 1) {
					MDraw.fillRect(g, MCanvas.midX - 320, MCanvas.midY - 100.0F, 640, 160, -16777216, 200);
					MDraw.drawStrokeRect(g, MCanvas.midX - 320, MCanvas.midY - 100.0F, 640, 160, 5, -88063, 150);
					
					MDraw.drawString(g, MCanvas.midX, MCanvas.midY - 60.0F, MCanvas.strGameHelp[0], 23, -2302756, 2);
					
					MDraw.fillRect(g, MCanvas.midX - 320 + 20.0F, MCanvas.midY - 100.0F + 60.0F, 600, 80, -16777216, 200);
					MDraw.drawStrokeRect(g, MCanvas.midX - 320 + 20.0F, MCanvas.midY - 100.0F + 60.0F, 600, 80, 3, -88063, 150);
					
					// blinking text cursor
					if (MCanvas.stateCount % 16 < 8) {
						MDraw.fillRect(g, MCanvas.midX - 320 + 25.0F, MCanvas.midY - 100.0F + 70.0F, 3, 60, -5592406, 200);
					}
				} else if (showRoomPopup) {
					if (MCanvas.strGameHelp != null && MCanvas.strGameHelp[19] != null) {
						MDraw.drawString(g, MCanvas.midX, MCanvas.midY + 150.0F - 10.0F, MCanvas.strGameHelp[19], 20, -2894893, 2);
					}
					MDraw.fillRect(g, MCanvas.midX - 270, MCanvas.midY + 150, 540, 140, -16777216, 200);
					MDraw.drawStrokeRect(g, MCanvas.midX - 270, MCanvas.midY + 150.0F, 540, 140, 5, -88063, 150);
					
					MDraw.drawImage(g, MCanvas.midX + 150.0F, MCanvas.midY + 150.0F + 110.0F, MCanvas.imgButton[0], 0, 2);
					if (MCanvas.strMenuName[89] != null)
						MDraw.drawShadowString(g, MCanvas.midX + 150.0F, MCanvas.midY + 150.0F + 110.0F - 30.0F, MCanvas.strMenuName[89], 32, -1, 2);
					
					MDraw.drawSatuImage(g, MCanvas.midX - 150.0F, MCanvas.midY + 150.0F + 110.0F, MCanvas.imgButton[0], 0, 2);
					if (MCanvas.strMenuName[90] != null)
						MDraw.drawShadowString(g, MCanvas.midX - 150.0F, MCanvas.midY + 150.0F + 110.0F - 30.0F, MCanvas.strMenuName[90], 32, -1, 2);
				} else if (this.noticeLines != null) {
					MDraw.drawPopUIBox(g, MCanvas.midX, MCanvas.midY - 300.0F + 100.0F, 700, 400, -3821680);
					MDraw.drawRoundRect(g, MCanvas.midX - 350 + 20.0F, MCanvas.midY - 300.0F + 180.0F, 660, 300, 15, -16777216, 150);

					MDraw.drawScaleImage(g, MCanvas.midX - 350 + 700 - 5.0F, MCanvas.midY - 300.0F + 105.0F, MCanvas.globalImg[9], 1.0F, 0, 0);

					String str = "[ " + MCanvas.strMenuName[59] + " ]";
					MDraw.drawShadowString(g, MCanvas.midX, MCanvas.midY - 150.0F, str, 32, -1, 2);

					MDraw.drawString(g, MCanvas.midX, MCanvas.midY - 80.0F, MCanvas.strNotice[0], 24, -2908291, 2);

					MDraw.drawLineString(g, MCanvas.strNotice[2], MCanvas.midX - 350 + 40.0F, MCanvas.midY - 300.0F + 240.0F, 22, -2908291);
				}

				if (popupVisible) {
					drawPopup(g);
				}
			}
		} else if (this.state == STATE_RANK) {
			MDraw.fillRect(g, 0, 0, MMain.scrWW, MMain.scrH, -16777216);
			MDraw.drawScaleImage(g, MCanvas.midX, MCanvas.midY, this.gateImage, 2.0F, 100, 0, 0);
			MDraw.drawString(g, MCanvas.midX, 50.0F, "- " + this.titleText + " -", 30, Data.textColors[1], 2);
			// Heroes appear one at a time: slot n is drawn from frame 10 + 8n (10, 18, 26), one
			// frame before runAni's tick for that slot turns positive.
			if ((this.heroAnimations != null) && (this.frame > 9)) {
				int rankSlot = 0;
				for (;;) {
					if (rankSlot >= 3) {
						break;
					}
					if ((this.heroAnimations[rankSlot] != null) && (this.frame >= 10 + rankSlot * 8)) {
						this.heroAnimations[rankSlot].draw(g);
						
						// Labels sit 40 pixels beside each hero, on the left for slot 1. Scale
						// drops 0.1 per slot (1.0, 0.9, 0.8), rank digit size goes 38, 33, 28, and
						// name size goes 34, 31, 28.
						float labelX = this.heroAnimations[rankSlot].posX + 40.0F;
						if (rankSlot == 1) {
							labelX = this.heroAnimations[rankSlot].posX - 40.0F;
						}
						
						float labelY = this.heroAnimations[rankSlot].posY - 270.0F + rankSlot * 20;
						
						MDraw.drawScaleImage(g, labelX, labelY, MCanvas.globalImg[26], 1.0F - rankSlot * 0.1F, 0, 0);
						MDraw.drawString(g, labelX, labelY - 25.0F, ("" + (rankSlot + 1)), 38 - rankSlot * 5, Data.textColors[1], 2);
						MDraw.drawString(g, labelX, labelY + 17.0F, this.heroNames[rankSlot] == null ? "???" : this.heroNames[rankSlot], 34 - rankSlot * 3, -1, 2);

						// glowStep = frame - 18 - 8 * slot, and the glow is drawn for steps 1 to
						// 7. Each step adds 0.8 to the scale and takes 30 from the alpha. For
						// example, slot 0 at frame 21 gives step 3, scale 2.4, alpha 160.
						int glowStep = this.frame - 8 - rankSlot * 8 - 10;
						if ((glowStep > 0) && (glowStep < 8)) {
							MDraw.drawScaleImage(g, (int) labelX, (int)labelY + 100, MCanvas.globalImg[21], glowStep * 0.8F, 250 - glowStep * 30);
						}
					}
					rankSlot++;
				}
				
				for (int fireIndex = 0; fireIndex < 10; fireIndex++) {
					MCanvas.mFire[fireIndex].draw(g);
					MCanvas.mFire[fireIndex].draw(g);
				}
			}
			
			// White fade-in: alpha starts at 250 at frame 0 and drops 15 per frame to 40 at frame
			// 14.
			if (this.frame < 15) {
				MDraw.fillRect(g, 0, 0, MMain.scrWW, MMain.scrH, -1, 250 - this.frame * 15);
			}
			
        }
        // Alpha pulses over a 40-frame cycle. It rises 12 per frame from 0 to 228, then falls from
        // 255 to 27; for example, frame 25 gives 255 - 5 * 12 = 195.
        if (showStartHint) {
            int alpha = frame % 40;
            alpha = alpha < 20 ? alpha * 12 : 255 - (frame % 40 - 20) * 12;
            MDraw.drawAlphaString(g, MCanvas.midX, MCanvas.midY + 200.0F, MCanvas.strGlobal[25], -1, 30, alpha, 2);
        }
        // In the loading phase after frame 5 the popup was already drawn inside the dialog block,
        // so this condition keeps it from being drawn twice.
        if(popupVisible && !(this.state == STATE_LOAD && this.frame > 5)) {
        	drawPopup(g);
        }
        if (MCanvas.effSnow != null) {
			for (int snowIndex = 0; snowIndex < 50; snowIndex++) {
				if (MCanvas.effSnow[snowIndex].active) {
					MCanvas.effSnow[snowIndex].draw(g);
				}
			}
		}
		
        // The connection indicator is drawn only while a request is in progress; the empty branch
        // draws nothing.
        if(MyGame.network == null || MCanvas.imgWifi == null || 
        	MyGame.network.connected == false) {
        	
        } else {
	        int wifiTick = MyGame.network.retryCount;
	        
	        for(int p = 0; p < 4; p++) {
	        	// Bars shown = 1 + (retryCount / 20) % 4. For retryCount 45, 45 / 20 = 2, so bars
	        	// 0 to 2 appear at alpha 250 - (45 % 40) * 5 = 225.
	        	if(wifiTick / 20 % 4 > p - 1) {
					MDraw.drawScaleImage(g, MCanvas.midX, MCanvas.midY, MCanvas.imgWifi[p], 1.5f, 250 - wifiTick %40*5);
	        	}
	        }
        }
        
        
    }

    public void mRun() {
        if (MyGame.network.connected) {
            String strResp = MyGame.network.getResult();
            byte requestType = MyGame.network.requestType;
            if (strResp != null) {
                // A "fail" result ends the request. For a name request (type 7) it raises popup 0,
                // whose button exits the app.
                if (strResp.equals("fail")) {
                    MyGame.network.disConnect();

                    if (requestType == 7) {
                        setPopup(0, (byte) 0);
                    }
                } else {
                    MyGame.network.disConnect();
                    if (requestType == 5) {
                        // Notice lines are split on '#' and kept both here and in
                        // MCanvas.strNotice. A non-null noticeLines holds the loading count and
                        // keeps the notice shown until the next touch.
                        this.noticeLines = MCanvas.strNotice = strResp.split("#");
                    } else if (requestType == 7) {
                        if (strResp.equals("ok")) {
                            setUserName();
                        } else if (strResp.equals("retry")) {
                            setPopup(2, (byte) 0);
                        }
                    } else if (requestType == 6) {
                        MCanvas.strEvent = strResp.split("#");
                    } else if (requestType == 31) {
                        setRefundResult(strResp);
                    } else if (requestType == 4) {
                        if (!this.rankPopupShown) {
                            try {
                                int latestVersion = Integer.parseInt(strResp);
                                // A versionCode of -1 suppresses the check. Otherwise a larger
                                // server number raises popup 3 with the right-shifted button
                                // layout.
                                if ((this.versionCode != -1) && (latestVersion > this.versionCode)) {
                                    this.rankPopupShown = true;
                                    setPopup(3, (byte) 1);
                                } else {
                                    MyGame.network.connected = false;
                                }
                            } catch (Exception e) {
                                MyGame.network.connected = false;
                            }
                        }
                    } else if (requestType == 15) {
                        // The response needs at least six characters. Character 0 is ignored, and
                        // characters 1-5 set serverFlags[0..4]; for example, "x10110" gives true,
                        // false, true, true, false.
                        for (int j = 1; j < 6; j++) {
                            char c = strResp.charAt(j);
                            Data.serverFlags[(j - 1)] = (c == '1');
                        }

                    } else if (requestType == 18) {
                        setRankHero(strResp);
                    }
                }
            }
            // Returning here stops frames, sway and snow from advancing while a request is in
            // progress.
            setRepaint(this);
            return;
        }

        // While a popup is visible nothing else advances either.
        if (this.popupVisible) {
            return;
        }
        // Each sway value rises by b + 1 until it exceeds 249 - b, then falls by 2b + 1 until it
        // drops below 11 + 2b. Index 0 starts at 50, climbs 1 per tick, turns at 250 and falls
        // back to 10.
        for (int b = 0; b < 6; b++) {
            if (this.swayDirections[b] != false) {
                this.swayOffsets[b] += (b + 1);
                if (this.swayOffsets[b] > 249 - b) {
                    this.swayDirections[b] = false;
                }
            } else {
                this.swayOffsets[b] -= (2 * b + 1);
                if (this.swayOffsets[b] < 11 + 2 * b) {
                    this.swayDirections[b] = true;
                }
            }
        }

        byte currentState = this.state;
        // The logo phase lasts 50 ticks, then loading begins.
        if (currentState == 0) {
            this.frame += 1;
            if (this.frame > 50) {
            	initLoad();
            }
        } else if (currentState == 1) {
			// The count advances only when no dialog is open. A step that opens a dialog moves
			// frame one past its own number (10→11, 20→21, 40→41, 55→56), so the step is not
			// repeated while the count is held.
			if (!this.showUpdatePopup && !this.showHelpPopup && !this.showRoomPopup
					&& this.noticeLines == null && this.nameInputState == 0)
			{
				this.frame += 1;
			}
            // loading steps are triggered at fixed frame counts
            int tick = this.frame;
            if (tick == 5) {
            	// nothing is done at this step
            } else if (tick == 10) {
            	// On a first launch (no stored user id and STAGE_NO 0) the policy dialog is shown.
            	MMain.USER_ID = MCanvas.game.loadString("userid");
            	if(MMain.USER_ID == null && MMain.STAGE_NO == 0) {
            		this.showUpdatePopup = true;
            		this.frame = 11;
            	}
			} else if (tick == 20) {
				this.showHelpPopup = true;
				this.frame = 21;
			} else if (tick == 30) {
				if(MMain.USER_ID == null) {
					// A new user id is the last 12 characters of a random UUID string, its final
					// hex group. It is saved together with the install date.
					UUID uid = UUID.randomUUID();
					String userid = uid.toString();
					MMain.USER_ID = userid.substring(userid.length() - 12, userid.length());
					MCanvas.game.saveString("userid", MMain.USER_ID);
					MMain.INSTALL_DATE = MCanvas.getInstallDate();
					MCanvas.game.saveString("installdate", MMain.INSTALL_DATE);
				}
            	MMain.USER_NAME = MCanvas.game.loadString("username");
            } else if (tick == 40) {
				helpIndex = 2;
				this.frame = 41;
            	// The name prompt appears only when no name is stored and STAGE_NO is 0.
            	if(MMain.USER_NAME == null && MMain.STAGE_NO == 0)
            		this.nameInputState = 1;
            } else if (tick == 50) {
    			// Steps 50 to 90 each start one server task. The dispatch at the top of mRun
    			// handles request types with the same numbers (15, 4, 6, 31, 5).
    			MyGame.startTask((byte) 15, null, null, null);
            } else if (tick == 55) {
            	this.showRoomPopup = true;
    			this.frame = 56;
            } else if (tick == 60) {
            	// TOT_ENTER stops increasing once it reaches 100.
            	if (MMain.TOT_ENTER < 100)
            		MMain.TOT_ENTER += (byte) 1;
    			MyGame.startTask((byte) 9, null, null, null);
            } else if (tick == 65) {
    			MyGame.startTask((byte) 29, null, null, null);
            } else if (tick == 70) {
    			MyGame.startTask((byte) 4, null, null, null);
    			this.helpIndex = 3;
				this.frame = 71;
			} else if (tick == 75) {
				MyGame.startTask((byte) 6, null, null, null);
				this.helpIndex = 4;
			} else if (tick == 80) {
				MyGame.startTask((byte) 31, "id="+MMain.USER_ID, null, null);
				this.helpIndex = 4;
				this.frame = 81;
			} else if (tick == 90) {
				MyGame.startTask((byte) 5, null, null, null);
				this.helpIndex = 4;
				this.frame = 91;
            } else if (tick > 100) {
				MMain.ON_SOUND = true;
				this.showStartHint = true;
            }
        } else if (currentState == 2) {
            this.frame += 1;
            if (this.frame > 40) {
                this.showStartHint = true;
            }
            if (this.heroAnimations != null) {
                for (int m = 0; m < 3; m++) {
                    // heroTick - 10 = frame - 26 + 8m, and with slot = 2 - m this equals frame -
                    // 10 - 8 * slot. Slot 0 therefore starts animating at frame 11, slot 1 at 19
                    // and slot 2 at 27.
                    int heroTick = this.frame - 16 + m * 8;
                    runAni(2 - m, heroTick - 10);
                }
            }
            if (MCanvas.mFire != null) {
                for (int n = 0; n < 10; n++) {
                    if (MCanvas.mFire[n].active) {
                    	MCanvas.mFire[n].Run();
                    }
                }
            }
        }

        // On even frames the first inactive snow slot gets a flake at x = midX - 600 + 60k. Its
        // height cycles through five 20-pixel steps above the bottom; for example, frame 6 gives
        // (6 / 2) % 5 = 3, so y = scrH - 110. While a dialog holds frame on an even value, a flake
        // spawns every tick.
        int k = MMain.getRandomInt(20);
				
    	if((this.frame % 2) == 0) {
			float x = MCanvas.midX - 600.0f + (k * 60);
			int y = MMain.scrH - 50 - (this.frame/2) % 5 * 20;
			for (int i = 0; i < 50; i++) {
				if ((effSnow[i] != null) && (!effSnow[i].active)) {
					effSnow[i].create((int)x, y, 1, (byte)0);
					break;
				}    		
			}
		}

        if (MCanvas.effSnow != null) {
            for (int l = 0; l < 50; l++) {
                if ((effSnow[l] != null) && (effSnow[l].active)) {
                    effSnow[l].Run();
                }
            }
        }
		setRepaint(this);
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Touches are ignored until the screen has been painted once.
		if(notPainted)
			return true;
		
		// Screen coordinates are scaled by scrH / scrH2 into the game's drawing coordinates before
		// hit tests.
		float touchX = event.getX()*MMain.scrH/MMain.scrH2;
		float touchY = event.getY()*MMain.scrH/MMain.scrH2;
		
		// Only loading-phase touches act. Each touch goes to the first active overlay in this
		// chain, and every path ends with a repaint and the superclass handler.
		if(this.state == STATE_LOAD) {
			if(this.popupVisible) {
				if (this.popupType == 3) {
      				// Subtracting 320 from touchX tests the same RES.rects[5] area placed 320
      				// pixels to the right, so one rectangle serves both buttons. The first button
      				// opens the store page and exits; the second drops the connection and closes
      				// the popup.
      				if (MMain.isTouch(RES.rects[5], touchX, touchY)) {
      					Intent intentMain = new Intent("android.intent.action.VIEW");
      					intentMain.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.norrivex.hero.immortal.blade"));
      					((Activity) MMain.appContext).startActivity(intentMain);
      					stop();
                  		((Activity) MMain.appContext).finish();
						System.exit(0);

					} else if (MMain.isTouch(RES.rects[5], touchX-320, touchY)) {
      					MyGame.network.connected = false;
						this.popupVisible = false;
                  	}
                } else if (this.popupType == 4) {
      				if (MMain.isTouch(RES.rects[5], touchX, touchY)) {
      					this.showRoomPopup = false;
      					MMain.ROOM_NO = 0;
      					this.popupVisible = false;
      					
                    } else if (MMain.isTouch(RES.rects[5], touchX-320, touchY)) {
      					this.popupVisible = false;
      					
      				}
												
                } else if(this.popupType == 1 || this.popupType == 2) {
					// Clears the typed name and hides the popup. frame is set to 41 so counting
					// resumes after the name step at 40.
					if(MMain.isTouch(RES.rects[5], touchX-160, touchY)) {
						MMain.INPUT_ID = null;
						this.popupVisible = false;
                		MCanvas.game.setTextView((byte)0);
                		this.frame = 41;
					}
                }
				else {
					if(MMain.isTouch(RES.rects[5], touchX-160, touchY)) {
	                	// For popup 0 the button drops the connection and exits the app; other
	                	// types only close the popup.
	                	if(this.popupType == 0) {
	          				MyGame.network.connected = false;
		            		stop();
	                  		((Activity) MMain.appContext).finish();
							System.exit(0);
	                	}
						this.popupVisible = false;
     				}
                }
      		} 
			else if(this.waitingNetwork) {
				if (MMain.isTouch(RES.rects[7], touchX, touchY)) {
					this.waitingNetwork = false;
					MyGame.network.connected = false;
				}
			}
			else if(this.nameInputState == 1) {
				// The confirm area sets nameInputState to 2, which still holds the loading count
				// until setUserName resets it.
				if (MMain.isTouch(RES.rects[131], touchX, touchY)) {
	      			this.popupVisible = false;
	            	MCanvas.game.setTextView((byte)0);
	            	this.nameInputState = 2;
				}
			}
			else if(this.showUpdatePopup) {
				for(int i = 0; i < 2; i++) {
					// The two rows are 150 pixels apart. Row 0 opens one of two policyUrls
					// entries. Row 1 either exits (rects[82]) or closes the dialog (rects[83]),
					// letting loading continue.
					if(MMain.isTouch(RES.rects[82], touchX, touchY-i*150)) {
						if(i == 0) {
			            	Intent intentMain = new Intent("android.intent.action.VIEW");
			            	intentMain.setData(Uri.parse(Data.policyUrls[1]));
			            	((Activity) MMain.appContext).startActivity(intentMain);
						}
						else if(i == 1) {
							this.stop();
							((Activity) MMain.appContext).finish();
							System.exit(0);
						}
					}
					else if (MMain.isTouch(RES.rects[83], touchX, touchY-i*150)) {
						if(i == 0) {
			            	Intent intentMain = new Intent("android.intent.action.VIEW");
			            	intentMain.setData(Uri.parse(Data.policyUrls[0]));
			            	((Activity) MMain.appContext).startActivity(intentMain);
						}
						else if(i == 1) {
							this.showUpdatePopup = false;
						}
					}
				}
      		}
			else if(this.showHelpPopup) {
      			for(int i = 0; i < 2; i++) {
      				// The rows are 100 pixels apart. Row 0 also starts Google sign-in, and either
      				// row closes the help dialog.
      				if (MMain.isTouch(RES.rects[146], touchX, touchY-i*100)) {
        				if(i == 0) {
          					MCanvas.game.googleSignin();
						}
						this.showHelpPopup = false;
      					break;
					}
				}
			}
			else if(this.showRoomPopup) {
      			for(int i = 0; i < 2; i++) {
      				
	      			// The two choices are 320 pixels apart and 160 pixels below the rectangle's
	      			// base. The first sets ROOM_NO to 1 and the second to 0.
	      			if (MMain.isTouch(RES.rects[5], touchX-i*320, touchY-160)) {
	      				if(i == 0) {
	      					this.showRoomPopup = false;
	      					MMain.ROOM_NO = 1;
	      				}
	      				else {
			      			this.showRoomPopup = false;
			      			MMain.ROOM_NO = 0;
	      				}
	      				
	      				break;
	      			}

      			}
      		}
			else if(this.noticeLines != null) {
				// Any touch dismisses the notice.
				this.noticeLines = null;
			}
			else if(this.showStartHint){
				MCanvas.game.setMode(MCanvas.game.gameCanvas, -1, 0);
			}
		}
    	setRepaint(this);
      	return super.onTouchEvent(event);
	}
	
	/**
	 * Requires popupStrings, loaded by init, because type indexes it. While popupVisible is true,
	 * mRun returns early, so the screen stays frozen until a touch closes the popup.
	 */
	public void setPopup(int type, byte flag) {
		this.popupVisible = true;
		this.popupType = type;
		this.popupText = this.popupStrings[this.popupType];
		this.popupArg = flag;
	}
}
