/*
 * Holds one story quest: its static row from Data.questTable, its saved status from
 * Data.questState, and the progress text shown to the player. isReady moves status from 0 to 1,
 * and setNextState then steps it through 2, 3, optionally 4, and on to 5 and 6, writing each value
 * back to Data.questState and saving. canING and chkGetItem test stage, level or item conditions
 * and call setNextState. setTalk splits a message into lines and hands them to the matching Npc,
 * whose endQuest calls setNextState again.
 */
package com.norrivex.hero.immortal.blade;

public class Quest {
	public int questId;
	public GameCanvas gameCanvas;

	public byte kind;
	public byte status;
	public int minLevel;
	public int stageNo;
	public int npcIndex;
	public int talkId;
	public int reqLevel;
	public int prereqId;
	public int subjectId;
	public int targetStage;
	public int talkNpcId;
	public int rewardId;
	public int npcIdx;

	public int progress;
	public int goal;
	public int npcTalkId;
	public boolean isPeriodic;

	public String help_text;
	public String title;
	public String[] talkTxt;

	public boolean help_on;
	public int alerm_state;

	public Quest(GameCanvas gc, int qid) {
		this.gameCanvas = gc;
		this.status = Data.questState[qid];
		this.questId = qid;

		// Each quest owns 13 consecutive ints, of which column 0 is not read here; quest 3, for
		// example, reads indices 40 to 51.
		int idx = qid * 13;
		this.minLevel = Data.questTable[idx + 1];
		this.stageNo = Data.questTable[idx + 2];
		this.npcIndex = Data.questTable[idx + 3];
		this.talkId = Data.questTable[idx + 4];
		this.reqLevel = Data.questTable[idx + 5];
		this.targetStage = Data.questTable[idx + 6];
		this.subjectId = Data.questTable[idx + 7];

		this.npcTalkId = Data.questTable[idx + 8];
		this.npcIdx = Data.questTable[idx + 9];
		this.talkNpcId = Data.questTable[idx + 10];
		this.rewardId = Data.questTable[idx + 11];
		prereqId = Data.questTable[idx + 12];
		// Periodic quests sit on stages that are multiples of 4, e.g. stageNo 8, and isReady gates
		// them on bossClear[stageNo/4]; quest 0 never counts as periodic.
		this.isPeriodic = stageNo > 0 && stageNo % 4 == 0 && qid != 0;

		// kind follows from subjectId. Below 10 gives 4, and 10 to 13 give 0, 1, 2 and 6. 100 and
		// above, except 300, gives 3. All other values, including 14 to 99 and 300, give 5.
		if (subjectId < 10) kind = 4;
		else if (subjectId == 10) kind = 0;
		else if (subjectId == 11) kind = 1;
		else if (subjectId == 12) {
			kind = 2;
			// When RIDER_NO is not -1 and the status is not 6, status 5 is written both to this
			// quest and to questState[8], then saved.
			if (status != 6 && MMain.RIDER_NO != -1) {
				Data.questState[8] = status = 5;
				MCanvas.saveGameData();
			}
		} else if (subjectId == 13) kind = 6;
		else if (subjectId >= 100 && subjectId != 300) kind = 3;
		else kind = 5;

		this.progress = 0;

		// Steps to finish: 1 for kind 6; otherwise 2, plus one when npcIdx is set.
		if (kind == 6) goal = 1;
		else goal = (npcIdx == -1) ? 2 : 3;

		this.title = MCanvas.strQuestTitle[questId];
		this.talkTxt = null;

		// On load, the saved status re-creates its side effects. NPC dialogue is reattached for
		// status 1, for status 3 (kind 4 only) and for status 4. Status 2 re-runs canING, which
		// may advance at once.
		if (this.status == 1) {
			if (talkId != -1) setTalk(talkId, npcIndex);
			gameCanvas.questIndex = qid;
		} else if (this.status == 2) {
			this.progress = 1;
			canING();
			gameCanvas.questIndex = qid;
		} else if (this.status == 3) {
			progress = 1;
			if (this.kind == 4) {
				if (npcTalkId != -1) setTalk(npcTalkId, subjectId);
			}
			gameCanvas.questIndex = qid;
		} else if (this.status == 4) {
			progress = 2;
			if (talkNpcId != -1) setTalk(talkNpcId, npcIdx);
		} else if (this.status >= 5) {
			progress = goal;
		}
	}

	/**
	 * Advances from status 2, or also from 3 for kind 5, when its condition holds. Kinds 5 and 3
	 * need the current stageIdx to equal targetStage. The others need STAGE_NO to have reached
	 * targetStage and heroLv to reach reqLevel when reqLevel is above 0.
	 */
	public void canING() {
		if (this.kind == 5) {
			if (status == 2 || status == 3) if (targetStage == gameCanvas.stageIdx) {
				setNextState();
				return;
			}

		} else if (this.kind == 3) {
			if (status == 2) if (targetStage == gameCanvas.stageIdx) {
				setNextState();
				return;
			}
		} else {
			if (targetStage <= MMain.STAGE_NO && status == 2) {
				if (reqLevel > 0) {
					if (reqLevel <= MMain.heroLv) {
						setNextState();
						return;
					}
				} else {
					setNextState();
					return;
				}
			}
		}
	}

	/**
	 * Finishes step 3 when the given item index matches subjectId.
	 */
	public void chkGetItem(int iIndex) {
		if (status == 3 && subjectId == iIndex) setNextState();
	}

	public void destroy() {
		if (talkTxt != null) {
			for (int i = 0; i < talkTxt.length; i++) {
				talkTxt[i] = null;
			}
			talkTxt = null;
		}
	}

	public String getStrDec() {
		return title + " (" + progress + " / " + goal + ")";
	}

	/**
	 * Returns true when heroLv is at least 18, status is 0, any prerequisite has status 5 or 6,
	 * and stageNo has been reached; bossClear or minLevel then decides. Quest 36 also needs
	 * stageIdx 0. Status becomes 1 and is saved only when talkId is not -1, so true can come back
	 * with status still 0.
	 */
	public boolean isReady() {
		if (MMain.heroLv < 18) return false;
		if (status != 0) return false;
		if (prereqId != -1) if (Data.questState[prereqId] != 6 && Data.questState[prereqId] != 5) return false;
		if (this.stageNo > MMain.STAGE_NO) return false;
		boolean success = false;
		if (this.isPeriodic) {
			if (Data.bossClear[this.stageNo / 4] != 0) success = true;
		} else {
			if (this.minLevel <= 0 || (this.minLevel <= MMain.heroLv && (questId != 36 || gameCanvas.stageIdx == 0))) success = true;
		}
		if (success) if (talkId != -1) {
			setTalk(talkId, npcIndex);
			Data.questState[this.questId] = 1;
			status = 1;
			MCanvas.saveGameData();
		}
		return success;
	}

	public void setHelp(boolean on) {
		this.help_on = on;
		if (on) {
			MCanvas.sndPlayer.playSound(40, false);
			help_text = gameCanvas.messageBox.getString((byte) 9, questId);
		} else {
			MCanvas.sndPlayer.playSound(41, false);
			help_text = null;
			System.gc();
		}
	}

	/**
	 * Moves one status forward and reports it. From 1, kind 6 calls setDuel and keeps status 1,
	 * while the other kinds go to 2 and call canING, which can recurse further. From 3, progress
	 * becomes 2, so goal 2 goes straight to 5 and goal 3 stops at 4 with a quest item handed out.
	 * For example, npcIdx -1 gives goal 2 and skips status 4.
	 */
	public void setNextState() {
		talkTxt = null;
		if (status == 1) {
			if (kind == 6) gameCanvas.setDuel();
			else {
				status = 2;
				gameCanvas.menu.setState((byte) 5);
				gameCanvas.questIndex = questId;
				gameCanvas.menu.setSubState((byte) 1);
				alerm_state = 1;
				MCanvas.setNoticeMark(MCanvas.midX - 600, MCanvas.midY - 180);
				MCanvas.sndPlayer.playSound(50, false);
				canING();
			};
		} else if (status == 2) {
			status = 3;
			if (this.kind == 4) {
				if (npcTalkId != -1) setTalk(npcTalkId, subjectId);
			} else if (this.kind == 5) {
				// Kind 5 with goal 2 recurses at once from 3 toward 5; the outer call still
				// finishes and saves a second time afterwards.
				if (goal == 2) setNextState();
			}
			if (questId == 2 || questId == 3) {
				if (gameCanvas.guardMonster != null) {
					gameCanvas.guardMonster.secenterXY(MCanvas.midX - 480, MCanvas.midY - 180);
					if (this.questId == 2) gameCanvas.setHeroTalk2(gameCanvas.messageBox.getString(R.string.heroSpk4));
				}
			} else if (questId == 20) gameCanvas.setHeroTalk2(gameCanvas.messageBox.getString(R.string.heroSpk17));
			else if (questId == 27) gameCanvas.setHeroTalk2(gameCanvas.messageBox.getString(R.string.heroSpk19));
			else if (questId == 32) gameCanvas.setHeroTalk2(gameCanvas.messageBox.getString(R.string.heroSpk21));
		} else if (status == 3) {
			if (talkNpcId != -1) setTalk(talkNpcId, npcIdx);
			progress = 2;
			if (progress == goal) {
				status = 5;
				if (this.kind != 3) {
					gameCanvas.menu.setState((byte) 5);
					gameCanvas.questIndex = questId;
					gameCanvas.menu.setSubState((byte) 1);
				}
				gameCanvas.setQuestAlram(title + " (" + progress + " / " + goal);
				MCanvas.sndPlayer.playSound(50, false);
			} else {
				status = 4;
				if (kind == 0) gameCanvas.setQuestItem(0);
				else if (kind == 1) gameCanvas.setQuestItem(1);
				else {
					if (subjectId == 103) gameCanvas.setQuestItem(2);
					else if (subjectId == 105) gameCanvas.setQuestItem(3);
					else if (subjectId == 107) gameCanvas.setQuestItem(4);
				}
			};
			// After step 3, the guard monster for quests 2 and 3 is moved far off-screen.
			if (questId == 2 || questId == 3) if (gameCanvas.guardMonster != null) gameCanvas.guardMonster.secenterXY(-100000, -100000);
			MCanvas.sndPlayer.playSound(50, false);
		} else if (status == 4) {
			status = 5;
			if (kind != 3) {
				gameCanvas.menu.setState((byte) 5);
				gameCanvas.questIndex = questId;
				gameCanvas.menu.setSubState((byte) 1);
			}
			gameCanvas.setQuestAlram(title + " (" + progress + " / " + goal);
			MCanvas.sndPlayer.playSound(50, false);
		} else if (status == 5) {
			status = 6;
			if (gameCanvas.stageIdx == 0) gameCanvas.setQuest((byte) 1);
		}
		// The progress value follows the final status; status 3 updates progress without showing a
		// notice.
		if (status == 2 || status == 3) {
			progress = 1;
			if (status == 2) gameCanvas.setQuestAlram(getStrDec());
		} else if (status == 4) {
			progress = 2;
			gameCanvas.setQuestAlram(getStrDec());
		} else if (status >= 5) {
			progress = goal;
			gameCanvas.setQuestAlram(getStrDec());
		}
		Data.questState[questId] = status;
		MCanvas.saveGameData();
	}

	/**
	 * Loads message sid from messageBox and splits it on '#'. If npcIdx names an existing NPC, the
	 * lines go to Npc.setQuest, which shows them in order; with npcIdx -1 they are only stored.
	 */
	public void setTalk(int sid, int npcIdx) {
		int n = (sid == 53) ? 20 : 3;
		String str = gameCanvas.messageBox.getString((byte) 0, sid);
		this.talkTxt = new String[n];
		this.talkTxt = str.split("#");
		if (npcIdx != -1) if (gameCanvas.npcs[npcIdx] != null) gameCanvas.npcs[npcIdx].setQuest(this, talkTxt);
	}
}
