/*
 * Drives one non-player character. It follows an attached Mon's position each frame, shows short
 * ambient speech bubbles, and runs a story-quest dialogue handed to it by Quest.setTalk through
 * setQuest. State goes from none to quest-idle when a quest is attached, and to quest-talk when
 * setTalk is called. endQuest, which also advances the Quest itself, closes the dialogue. Run has
 * to be called every frame because talkTimer only counts up there, and draw, drawTalk and the Run
 * timeouts all read that same counter. MMain.isNpcTalking is raised while a quest dialogue is open
 * and lowered when it closes.
 */
package com.norrivex.hero.immortal.blade;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class Npc {
	/**
	 * Values of state: no quest, quest attached but not yet spoken, and quest dialogue open.
	 */
	private static final byte STATE_NONE		= 0;
	private static final byte STATE_Q_IDLE		= 1;
	private static final byte STATE_Q_TALK		= 2;

	/**
	 * draw shows bubbles for NONE and TALK, while drawTalk renders only MSG, the full-screen quest
	 * dialogue.
	 */
	public static final byte TALK_TYPE_NONE = 0;
	public static final byte TALK_TYPE_TALK = 1;
	public static final byte TALK_TYPE_MSG = 2;

	public int kind;
	public int X, Y;
	public Rect bounds;

	public Mon mon;
	public byte state;

	public String[] talks;
	public String talkText;
	public byte talkType;
	/**
	 * Frames since the current speech started; 0 means nothing is shown, and setTalk and
	 * setRandTalk start it at 1.
	 */
	public int talkTimer;

	// 스토리 퀘스트 변수
	public Quest quest;
	public int questIndex;
	public String[] questTexts;
	/**
	 * Character count of the current quest line; Run sets talkDone once talkTimer passes it.
	 */
	public int talkLength;
	/**
	 * Index into questTexts of the line currently shown.
	 */
	public int talkIndex;
	public boolean talkDone;
	/**
	 * Loaded when a quest dialogue opens and dropped again when the speech closes in Run.
	 */
	public Bitmap portrait;

	/**
	 * Position is truncated to whole pixels; bounds is filled in by setRect on each Run.
	 */
	public Npc(Mon mon, int npcKind, String[] npcTalks, float px, float py) {
		this.mon = mon;
		this.kind = npcKind;
		this.talks = npcTalks;
		this.X = (int) px;
		this.Y = (int) py;
		bounds = new Rect();
	}

	public void Run() {
		// When tied to a Mon, the NPC anchors 50 pixels below the top of the monster image, e.g.
		// posY 600 and imgH 300 give Y 350.
		if (this.mon != null) {
			this.X = (int) mon.posX;
			this.Y = (int) mon.posY - mon.imgH + 50;
		}
		setRect();
		// The timer only advances after a talk has started it at 1.
		if (talkTimer > 0) {
			talkTimer++;
			if (state == STATE_Q_TALK) {
				// A quest line stays up to 150 frames, the span drawTalk's countdown shows as 5
				// seconds of 30 frames each. Auto mode then ends the quest; otherwise the dialogue
				// closes and the quest returns to idle for another tap.
				if (talkTimer > 150) {
					if (MMain.ON_AUTO == true) endQuest();
					else {
						talkTimer = 0;
						this.state = STATE_Q_IDLE;
						MMain.isNpcTalking = false;
						if (portrait != null) {
							portrait = null;
							System.gc();
						}
					}
				} else if (talkTimer > talkLength) talkDone = true;
			} else {
				// Ambient talk lasts 120 frames; in auto mode a quest-idle NPC rolls straight into
				// its quest dialogue, any other bubble closes.
				if (talkTimer > 120) {
					if (MMain.ON_AUTO == true && state == STATE_Q_IDLE) setTalk();
					else {
						talkTimer = 0;
						if (portrait != null) {
							portrait = null;
							System.gc();
						}
					}
				}
			}
		}
	}

	/**
	 * Clears the text arrays and the Mon reference so they can be collected.
	 */
	public void destroy() {
		if (talks != null) {
			for (int i = 0; i < talks.length; i++)
				talks[i] = null;
			talks = null;
		}

		if (questTexts != null) {
			for (int i = 0; i < questTexts.length; i++)
				questTexts[i] = null;
			questTexts = null;
		}

		if (talkText != null) talkText = null;

		if (mon != null) mon = null;

		System.gc();
	}

	/**
	 * Draws a pulsing quest marker above the head, then the ambient bubble; the quest-dialogue
	 * style is left to drawTalk.
	 */
	public void draw(Canvas canvas) {
		if (quest != null) {
			// Marker by quest status: 1 shows globalImg[8] and 4 shows globalImg[34]. Status 3 of
			// a kind-4 quest shows globalImg[34] only on the NPC whose kind equals subjectId.
			// Scale pulses with stateCount, from 1.00 to 1.09 for the first marker and 1.00 to
			// 1.18 for the others.
			if (quest.status == 1) {
				MDraw.drawScaleImage(canvas, X, Y - 80, MCanvas.globalImg[8], (MCanvas.stateCount % 10) * 0.01f + 1, 0, 2);
			} else if (quest.status == 4) {
				MDraw.drawScaleImage(canvas, X, Y - 80, MCanvas.globalImg[34], (MCanvas.stateCount % 10) * 0.02f + 1, 0, 0);
			} else if (quest.kind == 4 && quest.subjectId == this.kind && quest.status == 3) {
				MDraw.drawScaleImage(canvas, X, Y - 80, MCanvas.globalImg[34], (MCanvas.stateCount % 10) * 0.02f + 1, 0, 0);
			}
		} else {
			// Without a quest, kind 3 shows a marker while talkFlags[0] is still 0.
			if (this.kind == 3 && Data.talkFlags[0] == 0) MDraw.drawScaleImage(canvas, X, Y - 80, MCanvas.globalImg[8], (MCanvas.stateCount % 10) * 0.01f + 1, 0, 0);
		}

		if (this.talkTimer > 0 && this.talkText != null) {
			if (this.talkType == TALK_TYPE_NONE || this.talkType == TALK_TYPE_TALK) {
				// The bubble pops in over three frames: timer 1 gives 0.82, 2 gives 1.02 and 3
				// gives 1.22, then it settles at 1.2, which is 300 by 96 pixels.
				float sc = (this.talkTimer < 4) ? 0.62f + this.talkTimer * 0.2f : 1.2f;
				int bx = X;
				int by = Y - 100;
				int bw = (int) (250 * sc);
				int bh = (int) (80 * sc);
				MDraw.drawTalkdRect(canvas, bx, by, bw, bh);
				// Text waits until the pop-in is over.
				if (this.talkTimer > 3) MDraw.drawLineStringCenter(canvas, this.talkText, X, Y - 100, 20, (this.talkType == TALK_TYPE_MSG) ? 0xFF545454 : 0xFF3E3E3E);
			}
		}
	}

	/**
	 * Returns true only while a quest dialogue is showing, after dimming the screen and drawing
	 * the portrait, text box, name plate and skip hint.
	 */
	public boolean drawTalk(Canvas canvas) {
		if (this.talkTimer <= 0 || this.talkText == null) return false;
		if (this.talkType != TALK_TYPE_MSG) return false;

		MDraw.fillRect(canvas, 0, 0, MMain.scrWW, MMain.scrH, 0xFF000000, 150);

		// 1. 초상화 애니메이션
		float sc = (this.talkTimer > 3) ? 1.0f : this.talkTimer * 0.02f + 0.95f;
		// The portrait fades in at 50 alpha per frame, reaching 250 at frame 5 and 255 from frame
		// 6.
		int alpha = (this.talkTimer > 5) ? 255 : this.talkTimer * 50;

		float px = MCanvas.midX;
		float py = MCanvas.midY + 80;

		// 초상화 (NPC)
		if (portrait != null) {
			MDraw.drawScaleImage(canvas, MCanvas.midX - 320, py + 80, portrait, sc, alpha, 0, 2);
		}

		// 대사
		int tw = 1000;
		int th = 200;
		MDraw.drawRoundRect(canvas, px - tw * 0.5f, py + 50, tw, th, 15, 0xFF84674D, 255);
		MDraw.drawRoundRect(canvas, px - tw * 0.5f + 1, py + 50 + 1, tw - 2, th - 10, 15, 0xFFC3AA94, 255);
		MDraw.drawRoundRect(canvas, px - tw * 0.5f + 5, py + 50 + 5, tw - 10, th - 10, 15, 0xFF000000, 255);
		MDraw.drawRoundRect(canvas, px - tw * 0.5f + 7, py + 50 + 7, tw - 14, th - 14, 15, 0xFF3B2715, 55);
		// The text is drawn with talkTimer, the same counter Run compares against the line's
		// character count to set talkDone.
		MDraw.drawColorChar(canvas, talkText.toCharArray(), px - (tw >> 1) + 30, py + 50 + 80, 20, 0xFFCBC9C6, 0xFFD39F7D, this.talkTimer);

		// 이름
		tw = 320;
		th = 80;
		MDraw.drawRoundRect(canvas, px - tw * 0.5f, py, tw, th, 15, 0xFF84674D, 255);
		MDraw.drawRoundRect(canvas, px - tw * 0.5f + 5, py + 5, tw - 10, th - 10, 15, 0xFF392411, 255);
		// The name comes from strNpc indexed by kind, so kind must be a valid index there.
		MDraw.drawColorLineStringCenter(canvas, MCanvas.strNpc[this.kind], MCanvas.midX, py + 37, 24, 24, 0xFFD59541, 0xFF938067);

		// SKIP 버튼
		MDraw.drawShadowString(canvas, MCanvas.midX + 240, py + 100, "SKIP >>", 26, 0xFF583C23, 2);
		MDraw.drawScaleImage(canvas, MCanvas.midX + 400, py + 100 + MCanvas.stateCount % 20, MCanvas.globalImg[42], 1.0f, 255, 0, 0);

		// SKIP 타이머
		MDraw.drawTalkdRect(canvas, (int) MCanvas.midX + 400, (int) py + 40, 225, 50);
		// The countdown matches the 150-frame limit in Run: timer 0 to 29 shows 5, 120 to 149
		// shows 1, and 150 shows 0.
		int sec = 5 - this.talkTimer / 30;
		MDraw.drawShadowString(canvas, MCanvas.midX + 400, py + 45, sec + "", 20, 0xFF140A01, 2);
		return true;
	}

	/**
	 * Advances the attached Quest one status and closes the dialogue; returns false only when no
	 * quest is attached. Kind 5 keeps its quest and goes back to idle unless SOLDIER_NO is 1, so
	 * its next tap replays the dialogue. Every other kind drops the quest.
	 */
	public boolean endQuest() {
		if (this.quest == null) return false;

		this.quest.setNextState();
		if (this.kind == 5) {
			if (MMain.SOLDIER_NO == 1) {
				this.quest = null;
				this.state = STATE_NONE;
			} else this.state = STATE_Q_IDLE;
		} else {
			this.quest = null;
			this.state = STATE_NONE;
		}

		this.talkTimer = 0;
		this.talkText = null;
		this.talkDone = false;
		MMain.isNpcTalking = false;
		MCanvas.sndPlayer.playSound(41, false);
		return true;
	}

	/**
	 * Called from Quest.setTalk. The texts are the '#'-separated pieces of one message, and
	 * setTalk opens the dialogue at texts[0].
	 */
	public void setQuest(Quest qst, String[] texts) {
		this.quest = qst;
		this.questIndex = qst.questId;

		this.questTexts = null;
		if (texts != null) this.questTexts = texts;

		this.state = STATE_Q_IDLE;
	}

	/**
	 * Starts an ambient bubble only when no speech is running, no quest dialogue is open and kind
	 * is not 2. The line is talks[getRandomInt(2)], so talks needs an entry for every value that
	 * call can return.
	 */
	public void setRandTalk() {
		if (this.talks == null) return;
		if (this.talkTimer > 0) return;
		if (this.state == STATE_Q_TALK) return;
		if (this.kind == 2) return;

		this.talkTimer = 1;
		this.talkText = talks[MMain.getRandomInt(2) + 0];
		this.talkType = TALK_TYPE_NONE;
	}

	/**
	 * Hit box 240 wide and 200 tall, hanging down from the anchor; e.g. X 500, Y 300 gives 380 to
	 * 620 by 300 to 500.
	 */
	public void setRect() {
		bounds.left = X - (120);
		bounds.right = X + (120);
		bounds.top = Y;
		bounds.bottom = Y + (200);
	}

	/**
	 * Handles a tap on the NPC and returns whether speech started or advanced. With no quest it
	 * picks talks[2] or talks[3] from progress flags and plays a voice. When quest-idle it opens
	 * the quest dialogue. During a quest dialogue it first fast-forwards the current line, then
	 * moves to the next line, and after the last one it calls endQuest.
	 */
	public boolean setTalk() {
		if (this.state == STATE_NONE) {
			// An ambient bubble that is already running blocks a new one.
			if (this.talks != null && this.talkTimer == 0) {
				if (this.kind == 0) {
					if (Data.questState[0] == 0) this.talkText = talks[2];
					else {
						this.talkText = talks[3];
						MCanvas.sndPlayer.playSound(Data.npcVoice[2], 1.2f);
					}
				} else if (this.kind == 5) {
					if (MMain.SOLDIER_NO == 0) {
						this.talkText = talks[2];
						MCanvas.sndPlayer.playSound(Data.npcVoice[0], 1.5f);
					} else {
						this.talkText = talks[3];
						MCanvas.sndPlayer.playSound(Data.npcVoice[1], 1.5f);
					}
				} else if (this.kind == 1) {
					if (Data.questState[1] == 0) this.talkText = talks[2];
					else {
						this.talkText = talks[3];
						if (1 < Data.questState[1] && Data.questState[1] < 5) MCanvas.sndPlayer.playSound(Data.npcVoice[7], 1.3f);
						else if (1 < Data.questState[3] && Data.questState[3] < 5) MCanvas.sndPlayer.playSound(Data.npcVoice[6], 1.3f);
						else if (MMain.getRandomInt(2) == 0) MCanvas.sndPlayer.playSound(Data.npcVoice[7], 1.3f);
						else MCanvas.sndPlayer.playSound(Data.npcVoice[6], 1.3f);
					}
				} else if (this.kind == 4) {
					if (Data.questState[7] == 0) {
						this.talkText = talks[2];
						MCanvas.sndPlayer.playSound(Data.npcVoice[11], 1.5f);
					} else this.talkText = talks[3];
				} else if (this.kind == 9) {
					// Kinds not listed keep the previous talkText, which may be null, and draw
					// then shows no bubble.
					this.talkText = talks[MMain.getRandomInt(2)];
				}

				this.talkTimer = 1;
				if (this.mon != null) this.mon.initTalk();
				this.talkType = TALK_TYPE_TALK;
				MCanvas.sndPlayer.playSound(40, false);
				MCanvas.sndPlayer.playSound(3, false);
				return true;
			}
		} else if (this.state == STATE_Q_IDLE) {
			this.state = STATE_Q_TALK;
			this.talkText = this.questTexts[0];
			this.talkLength = this.talkText.toCharArray().length;
			this.talkIndex = 0;
			this.talkTimer = 1;
			if (this.mon != null) this.mon.initTalk();
			this.talkType = TALK_TYPE_MSG;

			// A portrait is loaded only for kinds inside npcPortrait whose entry is not -1.
			if (this.kind <= Data.npcPortrait.length - 1 && Data.npcPortrait[this.kind] != -1) this.portrait = MMain.loadImage("npc/" + (int) Data.npcPortrait[this.kind]);

			this.talkDone = false;
			// Stays raised for the whole dialogue and is lowered by endQuest or the Run timeout.
			MMain.isNpcTalking = true;
			if (this.kind == 0) MCanvas.sndPlayer.playSound(Data.npcVoice[3], 1.3f);
			else if (this.kind == 1) {
				if (Data.questState[1] == 4) MCanvas.sndPlayer.playSound(Data.npcVoice[7], 1.3f);
				else if (Data.questState[3] == 4) MCanvas.sndPlayer.playSound(Data.npcVoice[6], 1.3f);
			} else if (this.kind == 3) MCanvas.sndPlayer.playSound(Data.npcVoice[5], 1.5f);
			else if (this.kind == 5) MCanvas.sndPlayer.playSound(Data.npcVoice[1], 1.5f);
			MCanvas.sndPlayer.playSound(3, false);
			return true;
		} else if (this.state == STATE_Q_TALK) {
			boolean result = true;
			if (this.talkDone) {
				// After the last line, endQuest closes the dialogue and its result becomes the
				// return value.
				if (this.talkIndex >= this.questTexts.length - 1) result = endQuest();
				else {
					this.talkText = questTexts[this.talkIndex + 1];
					this.talkLength = this.talkText.toCharArray().length;
					this.talkIndex++;
					if (this.mon != null) this.mon.initTalk();
					this.talkTimer = 1;
					this.talkDone = false;
				}
			} else {
				// Each tap jumps the timer forward. With a 40-character line, timer 5 becomes 25,
				// then 40, and the next tap marks the line done.
				int tl = this.talkText.toCharArray().length;
				if (this.talkTimer < tl - 15) this.talkTimer = tl - 15;
				else if (this.talkTimer < tl) this.talkTimer = tl;
				else this.talkDone = true;
			}
			MCanvas.sndPlayer.playSound(3, false);
			return result;
		}
		MCanvas.sndPlayer.playSound(3, false);
		return false;
	}
}
