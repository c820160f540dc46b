/*
 * Drives stage changes and camera scrolling for the game screen. moveByRider watches touches near
 * a gate from gatePositions and, after enough consecutive hits on an open gate, calls moveStage
 * with that gate's target stage. moveStage either raises a boss skill tip or resets per-stage
 * state, clears every effect pool, picks an intro mode from the stage index and puts gameState
 * into 2, which blocks further stage changes until the state changes. moveCam adds a scroll delta
 * to scrollX and scrollY2 and shifts every world object by the opposite delta so positions stay in
 * screen space.
 */
package com.norrivex.hero.immortal.blade;

import android.graphics.Bitmap;

public class GameCanvas extends MCanvas
{
	public boolean bossPending;
	public String helpText;
	public int dropCount;
	/**
	 * Counts consecutive moveByRider calls whose touch lands on an open gate; the full reset in
	 * moveStage clears it.
	 */
	public int comboCount;
	public Mon[] monsters;
	public int chapterTimer;
	public int endFrame;
	public Hero hero;
	public int bannerTimer;
	/**
	 * Intro mode chosen by moveStage: 1 for a group's first stage beyond STAGE_NO, 5 for boss help
	 * text, 2 for index 100, 3 for 101 to 200, 4 for 300 and up, otherwise 0; endFrame holds the
	 * matching length (360, 90, 30, 30, 120, 90).
	 */
	public int chargeState;
	public Hero[] heroes;	// other heros besides hero
	public boolean isItemShown;
	public Engineering[] engineerings;
	public String[] chapterLines;
	public int[] bloodIds;
	public Bitmap bgBitmap;
	public int camTimer;
	public int cooldownTimer;
	public Bitmap faceImage;
	public int goblinItemGoal;
	public float scrollX;
	public float scrollY2;
	public int bossId;
	public float bgX;
	public float bgY;
	public int monCount;
	public boolean stageFlag;
	public float spawnBaseX;
	public int mapRows;
	public float spawnBaseY;
	public int heroCount;	// number of hero
	public EffectBuf[] bufEffects;
	public int stageIdx;
	public float bufRate;
	public EffectFloor[] floorEffects;
	public boolean bannerOpen;
	public int bannerTick;
	public float dropY;
	public EffectFire[] fireEffects;
	public boolean chatOpen;
	public int bossSkillIndex;
	public EffectBeam[] beamEffects;
	public int beamCount;
	public Buf[] bufs;
	public boolean canShowTutorial;
	public float equipScale;
	public String equipName2;
	public int spareCount;
	public int auxCounter;
	public Smog[] smogs;
	public Bitmap extraImage;
	public int altCooldown;
	public int reserveCount;
	public int reserveTimer;
	public Stone[] stones;
	public Item[] items;
	public int itemCharges;
	/**
	 * moveStage sets 2 and ignores calls while it is 2, and 6 is the only state in which it leaves
	 * sndPlayer playing.
	 */
	public byte gameState;
	public int darkFadeTimer;
	public int autoStageTimer;
	public boolean blinkFlag;
	public boolean autoPrepared;
	public boolean hintShown;
	/**
	 * Target stage per gate area as read by moveByRider: 0 keeps the gate closed and 100 is passed
	 * on as stage 0. Being bytes, entries top out at 127.
	 */
	public byte[] cooldowns = new byte[]{0, 0, 0, 0};
	/**
	 * A gate also needs its flag set here before moveByRider counts touches on it.
	 */
	public boolean[] areaVisited = new boolean[]{false, false, false, false, false};
	// x, y pairs, one per area
	public int[] gatePositions = { 2600, 700, 150, 700, 1400, 300, 1400, 1400, 700, 300};
	public MString messageBox;

	/**
	 * index picks the stage to enter; superBubble is stored in bossSkillIndex on both paths.
	 */
	public void moveStage(int index, byte superBubble)
	{		
		// 2 is the state this method sets at its end, so a second request during a transition is
		// dropped.
		if(gameState == 2)
		{
			return;
		}

		// Stages 4, 8 up to 96 only raise a boss skill tip unless bossPending is set; index 8
		// passes tip id 8/4+99 = 101. No reset or state change happens on this path, so comboCount
		// is not cleared.
		if (index > 0 && index < 100 && index % 4 == 0 && !this.bossPending)
		{
			this.bossSkillIndex = superBubble;
			this.setBossSkillTip(index / 4 + 99);
			// dropCount keeps the stage being left and camTimer the one requested.
			this.dropCount = this.stageIdx;
			this.camTimer = index;
		}
		else
		{
			this.dropCount = this.stageIdx;
			this.camTimer = index;
			this.stageFlag = false;
			this.autoPrepared = false;
			this.comboCount = 0;
			this.chapterTimer = 0;
			this.darkFadeTimer = 1;
			this.autoStageTimer = 0;
			this.cooldownTimer = 0;
			if (index > 0 && index < 100)
			{
				this.bannerTimer = 1;
			}

			this.bossSkillIndex = superBubble;
			// bannerTick is the position within a group of four and beamCount the group. Index 6
			// gives 1 and 1, so mapRows is 2+20+2 = 24; index 100 gives 3 and 24, so 74 is capped
			// to 35. Index 0 gives -1 and 0 because Java keeps the sign on % and rounds / toward
			// zero, so mapRows is 18.
			if (index < 200)
			{
				this.bannerTick = (index - 1) % 4;
				this.beamCount = (index - 1) / 4;
				this.mapRows = (this.bannerTick % 4) * 2 + 20 + this.beamCount * 2;
				if (this.mapRows > 35)
				{
					this.mapRows = 35;
				}
			}
			
			// Every pooled effect is deactivated so nothing from the old stage carries over. The
			// fixed loop bounds assume each pool has at least that many slots, and entries of
			// effBlink, floorEffects and fireEffects must be non-null.
			if (this.bufs != null)
			{
				for (int i = 0; i < 10; i++)
				{
					if (this.bufs[i] != null)
					{
						this.bufs[i].active = false;
					}
				}
			}

			for(int i = 0; i < 20; ++i)
			{
				if (this.smogs[i] != null)
				{
					this.smogs[i].active = false;
				}
			}

			if (this.beamEffects != null)
			{
				for(int i = 0; i < 60; ++i)
				{
					if (this.beamEffects[i] != null)
					{
						this.beamEffects[i].active = false;
					}
				}
			}

			if (effBlink != null)
			{
				for(int i = 0; i < 150; ++i)
				{
					if (effBlink[i].active)
					{
						effBlink[i].active = false;
					}
				}
			}

			if (this.floorEffects != null)
			{
				for(int i = 0; i < 30; ++i)
				{
					if (this.floorEffects[i].alive)
					{
						this.floorEffects[i].alive = false;
					}
				}
			}

			if (this.fireEffects != null)
			{
				for(int i = 0; i < 30; ++i)
				{
					if (this.fireEffects[i].active)
					{
						this.fireEffects[i].active = false;
					}
				}
			}

			if (this.bufEffects != null)
			{
				for (int i = 0; i < 10; i++)
				{
					if (this.bufEffects[i] != null)
					{
						this.bufEffects[i].active = false;
					}
				}
			}

			if (effSnow != null)
			{
				for (int i = 0; i < 50; ++i)
				{
					if (effSnow[i] != null && effSnow[i].active)
					{
						effSnow[i].active = false;
					}
				}
			}

			if (index < 100)
			{
				// b is the position in the group of four: 1 is the group's first stage, 0 its
				// last.
				int b = index % 4;
				if (b == 1)
				{
					// The long intro runs only when a stage beyond the saved STAGE_NO is entered,
					// and isItemShown keeps it from repeating on later calls.
					if(MMain.STAGE_NO < index && !this.isItemShown)
					{
						this.chargeState = 1;
						this.endFrame = 360;
						this.isItemShown = true;
						if(index==9 && MMain.HAIR_ID == -1 && MMain.FACE_ID == -1)
						{
							this.bannerOpen = true;
						}
						// Takes three distinct ids, one from each Data.v1 row index, index+1 and
						// index+2: the first entry of the first row, then the first entry of each
						// later row that differs from those already taken. A row with no such
						// entry leaves its slot at 0. Rows index+1 and index+2 must exist.
						this.bloodIds = new int[3];
						for(int i = 0; i < 3; ++i)
						{
							for(int j = 0; j < Data.v1[index + i].length; ++j)
							{
								int a = Data.v1[index + i][j];
								if(i == 0)
								{
									this.bloodIds[i] = a;
									break;
								}

								if(i == 1)
								{
									if (this.bloodIds[0] != a)
									{
										this.bloodIds[i] = a;
										break;
									}
								}
								else if (this.bloodIds[0] != a && this.bloodIds[1] != a)
								{
									this.bloodIds[i] = a;
									break;
								}
							}
						}

						this.chapterLines = this.messageBox.getString((byte)1, this.beamCount).split("#");
						this.faceImage = MMain.loadImage("mon/face");
						// For every group after the first, per-run progress is cleared and then
						// saved, so the saved data already reflects the reset before charges are
						// computed.
						if(index > 4)
						{
							for(int i = 0; i < Data.I.length; ++i)
							{
								Data.I[i] = 0;
							}

							MMain.TOT_OBJMSL = 0;
							hero.setStat(false);
							MMain.ROBOT_NO2 = -1;
							if (hero.robot2 != null)
							{
								hero.robot2 = null;
								System.gc();
							}

							MMain.ROBOT_NO3 = -1;
							if (hero.robot3 != null)
							{
								hero.robot3 = null;
								System.gc();
							}

							this.engineerings[11].setLive(false);
							MMain.TOT_GOBLINITEM = 0;
							MCanvas.saveGameData();
							this.canShowTutorial = true;
							// Charges start at group number plus four and gain goblinItemGoal/10
							// for each of the next three stages where canEnter returns 0, capped
							// at 10. For index 9: 2+4 = 6, and with goblinItemGoal 20 and all
							// three open, 6+2+2+2 = 12 becomes 10.
							this.itemCharges = this.beamCount + 4;

							for(int i = 0; i < 3; ++i)
							{
								if(this.canEnter(index + 1 + i) == 0)
								{
									this.itemCharges += this.goblinItemGoal / 10;
								}
							}

							if(this.itemCharges > 10)
							{
								this.itemCharges = 10;
							}
						}
					}
					else
					{
						this.chargeState = 0;
						this.endFrame = 90;
						this.setTip();
						if(MMain.TOT_GOBLINITEM == 0 && index > 4)
						{
							this.canShowTutorial = true;
						}
					}
				}
				else if(b == 0)
				{
					// Indices 4 to 96 reach here only when bossPending was set, since otherwise
					// the early branch took them; index 0 also lands here and gets a plain tip.
					if(index > 0)
					{
						// Picks a random tip id from the boss's row in Data.r1 and shows it from
						// message group 11.
						byte tipId = Data.r1[this.bossId][MMain.getRandomInt(Data.r1[this.bossId].length)];
						this.helpText = this.messageBox.getString((byte)11, tipId);
						this.chargeState = 5;
						this.endFrame = 90;
					}
					else
					{
						this.chargeState = 0;
						this.endFrame = 90;
						this.setTip();
					}
				}
				else
				{
					this.chargeState = 0;
					this.endFrame = 90;
					this.setTip();
				}
			}
			else if (index == 100)
			{
				this.chargeState = 2;
				this.endFrame = 30;
			}
			else if(index <= 200)
			{
				this.chargeState = 3;
				this.endFrame = 30;
			}
			else if (index >= 300)
			{
				this.bgBitmap = MMain.loadImage("gate");

				this.chargeState = 4;
				this.endFrame = 120;
			}

			if (gameState != 6)
			{
				sndPlayer.stop();
			}

			// Entering state 2 makes further moveStage calls return early until the state changes.
			this.setGameState((byte)2);
		}
	}

	/**
	 * area selects a gate pair in gatePositions. A gate fires on the 16th consecutive in-range
	 * call, and a touch outside the band resets the count.
	 */
	public void moveByRider(int area, float touchX, float touchY)
	{
		boolean inRange = false;
		// Gate position in screen space. Area 2 at (1400, 300) with scrollX 1000 gives _x 400, so
		// touches with 250 < touchX < 550 count.
		float _x = -this.scrollX + this.gatePositions[area*2];
		float _y = this.gatePositions[area*2 + 1] - this.scrollY2;
		// Areas 0 and 1 test only a 400-high band centred on the gate's y; the others test only a
		// 300-wide band centred on its x.
		if (area < 2) 
		{
			if (_y - 200.0F < touchY && touchY < _y - 200.0F + 400.0F)
			{
				inRange = true;
			}
		}
		else if (_x - 150.0F < touchX && touchX < _x - 150.0F + 300.0F)
		{
			inRange = true;
		}

		if(inRange)
		{
			// A touch in range on a closed or unvisited gate, or during a transition, leaves
			// comboCount unchanged rather than resetting it.
			if (this.cooldowns[area] != 0 && gameState != 2 && this.areaVisited[area])
			{
				this.comboCount++;
				if (this.comboCount > 15)
				{
					// Area 0 gives skill 1, area 1 gives 0, area 2 gives 3 and area 3 gives 2; any
					// other area keeps the current value.
					if (area == 1)
					{
						this.bossSkillIndex = 0;
					}
					else if (area == 0)
					{
						this.bossSkillIndex = 1;
					}
					else if (area == 2)
					{
						this.bossSkillIndex = 3;
					}
					else if (area == 3)
					{	
						this.bossSkillIndex = 2;
					}
					// 100 stands for stage 0 because a 0 entry marks the gate closed. If moveStage
					// returns early or takes its boss tip path, comboCount stays above 15 and each
					// further in-range call requests the move again.
					this.moveStage(this.cooldowns[area] == 100 ? 0 : this.cooldowns[area], (byte)this.bossSkillIndex);
				}
			}
		}
		else
		{
			this.comboCount = 0;
		}

	}

	/**
	 * X and Y are the scroll delta: the background follows the negated scroll and every world
	 * object is moved by -X, -Y.
	 */
	public void moveCam(int X, int Y)
	{
		// Stages from 100 up keep the camera fixed.
		if (this.stageIdx >= 100)
		{
			return;
		}
		
		this.scrollX = this.scrollX + X;
		this.scrollY2 = this.scrollY2 + Y;
		this.bgX = -this.scrollX;
		this.bgY = -this.scrollY2;
		this.spawnBaseX = this.spawnBaseX - X;
		this.spawnBaseY = this.spawnBaseY - Y;

		// A monster's missiles are shifted even when the monster is not live, so shots already
		// fired stay put in the world; kind 5 also carries a shadowY that moves with it.
		for(int i = 0; i < monCount; ++i)
		{
			Mon mon = this.monsters[i];
			if (mon != null)
			{
				if (mon.live)
				{
					mon.moveByCam(-X, -Y);
				}

				if (mon.missiles != null)
				{
					for(int j = 0; j < mon.missileSlots; ++j)
					{
						Missile3 curMissile = mon.missiles[j];
						if (curMissile != null && curMissile.alive)
						{
							curMissile.posX = curMissile.posX - X;
							curMissile.posY = curMissile.posY - Y;
							if (curMissile.kind == 5)
							{
								curMissile.shadowY = curMissile.shadowY - Y;
							}
						}
					}
				}

				if (mon.missiles2 != null)
				{
					for(int j = 0; j < mon.missile2Count; ++j)
					{
						Missile3 missile = mon.missiles2[j];
						if (missile != null && missile.alive)
						{
							missile.posX = missile.posX - X;
							missile.posY = missile.posY - Y;
							if (missile.kind == 5)
							{
								missile.shadowY = missile.shadowY - Y;
							}
						}
					}
				}
			}
		}
		
		Fairy fairy = this.hero.fairy;
		if (fairy != null)
		{
			fairy.move(-X, -Y);
			
		}

		// effBlink and itemGold need at least 150 and 50 allocated entries.
		for(int i = 0; i < 150; ++i)
		{
			if (effBlink[i].active)
			{
				effBlink[i].move(-X, -Y);
			}

		}

		for(int i = 0; i < 50; ++i)
		{
			if (itemGold[i].live)
			{
				itemGold[i].moveXY(-X, -Y);
			}

		}

		if (this.hero != null)
		{
			if (this.hero.pets != null)
			{
				for(int i = 0; i < 2; ++i)
				{
					Pet pet = this.hero.pets[i];
					if (pet != null)
					{
						pet.move(-X, -Y);
					}
				}
			}

			if (this.hero.missiles != null)
			{
				for(int i = 0; i < 10; ++i)
				{
					if (this.hero.missiles[i] != null && this.hero.missiles[i].active)
					{
						this.hero.missiles[i].move(-X, -Y);
					}
				}
			}

			if (this.hero.missiles2 != null)
			{
				for(int i = 0; i < 6; ++i)
				{
					if (this.hero.missiles2[i] != null && this.hero.missiles2[i].active)
					{
						this.hero.missiles2[i].move(-X, -Y);
					}
				}
			}

			// Robot missiles are shifted whether or not they are active, unlike the hero's own
			// missiles.
			Engineering engineering = this.hero.robot;
			if (engineering != null)
			{
				engineering.move(-X, -Y);
				if (this.hero.robot.missiles != null)
				{
					for(int i = 0; i < 6; ++i)
					{
						Missile3 missile = this.hero.robot.missiles[i];
						if (missile != null)
						{
							missile.move(-X, -Y);
						}
					}
				}
			}

			engineering = this.hero.robot2;
			if (engineering != null)
			{
				engineering.move(-X, -Y);
				if (this.hero.robot2.missiles != null)
				{
					for(int index = 0; index < 6; ++index)
					{
						Missile3 missile = this.hero.robot2.missiles[index];
						if (missile != null)
						{
							missile.move(-X, -Y);
						}
					}
				}
			}

			engineering = this.hero.robot3;
			if (engineering != null)
			{
				engineering.move(-X, -Y);
				if (this.hero.robot3.missiles != null)
				{
					for(int index = 0; index < 6; ++index)
					{
						Missile3 missile = this.hero.robot3.missiles[index];
						if (missile != null)
						{
							missile.move(-X, -Y);
						}
					}
				}
			}

			if (this.hero.pets != null && this.hero.pets[0] != null)
			{
				if (this.hero.pets[0].mslPool != null)
				{
					for(int index = 0; index < 5; ++index)
					{
						if (this.hero.pets[0].mslPool[index] != null)
						{
							this.hero.pets[0].mslPool[index].move(-X, -Y);
						}
					}
				}

				if (this.hero.pets[0].mslPool2 != null)
				{
					for(int index = 0; index < 5; ++index)
					{
						if (this.hero.pets[0].mslPool2[index] != null)
						{
							this.hero.pets[0].mslPool2[index].move(-X, -Y);
						}
					}
				}
			}
		}

		if (this.heroes != null)
		{
			// two slots are scanned when no count is set
			int count = this.heroCount;
			if (count <= 0)
			{
				count = 2;
			}
			// A living hero moves with move4 along with its pets, fairy, missiles and robot; for a
			// hero that is not alive only its rider is shifted.
			for(int i = 0; i < count; ++i)
			{
				if (this.heroes[i] != null)
				{
					if (this.heroes[i].alive)
					{
						this.heroes[i].move4(-X, -Y);
						if (this.heroes[i].pets != null)
						{
							if (this.heroes[i].pets[0] != null)
							{
								this.heroes[i].pets[0].move(-X, -Y);
								if (this.heroes[i].pets[0].mslPool != null)
								{
									for(int j = 0; j < 5; ++j)
									{
										if (this.heroes[i].pets[0].mslPool[j] != null)
										{
											this.heroes[i].pets[0].mslPool[j].move(-X, -Y);
										}
									}
								}

								if (this.heroes[i].pets[0].mslPool2 != null)
								{
									for(int j = 0; j < 5; ++j)
									{
										if (this.heroes[i].pets[0].mslPool2[j] != null)
										{
											this.heroes[i].pets[0].mslPool2[j].move(-X, -Y);
										}
									}
								}
							}

							if (this.heroes[i].pets[1] != null)
							{
								this.heroes[i].pets[1].move(-X, -Y);
							}
						}

						if (this.heroes[i].fairy != null)
						{
							this.heroes[i].fairy.move(-X, -Y);
						}

						if (this.heroes[i].missiles != null)
						{
							for(int j = 0; j < 10; ++j)
							{
								if (this.heroes[i].missiles[j] != null && this.heroes[i].missiles[j].active)
								{
									this.heroes[i].missiles[j].move(-X, -Y);
								}
							}
						}
						Engineering heroRobot = this.heroes[i].robot;
						if (heroRobot != null)
						{
							heroRobot.move(-X, -Y);
							if (this.heroes[i].robot.missiles != null)
							{
								for(int j = 0; j < 6; ++j)
								{
									Missile3 missile = this.heroes[i].robot.missiles[j];
									if (missile != null)
									{
										missile.move(-X, -Y);
									}
								}
							}
						}
					}
					else if (this.heroes[i].rider != null)
					{
						this.heroes[i].rider.move(-X, -Y);
					}
				}
			}
		}

		for(int i = 0; i < 20; ++i)
		{
			if (this.smogs[i].active)
			{
				this.smogs[i].move(-X, -Y);
			}
		}

		if (this.floorEffects != null)
		{
			for(int i = 0; i < 30; ++i)
			{
				if (this.floorEffects[i].alive)
				{
					this.floorEffects[i].move(-X, -Y);
				}
			}
		}

		if (this.fireEffects != null)
		{
			for(int i = 0; i < 30; ++i)
			{
				if (this.fireEffects[i].active)
				{
					this.fireEffects[i].move(-X, -Y);
				}
			}
		}

		if (mFire != null)
		{
			for(int i = 0; i < 10; ++i)
			{
				if (mFire[i].active)
				{
					mFire[i].move(-X, -Y);
				}
			}
		}

		// All 20 items are shifted whether live or not, and only stones 1 and 2 follow the camera.
		if (this.items != null)
		{
			for(int i = 0; i < 20; ++i)
			{
				this.items[i].moveXY(-X, -Y);
			}
		}

		if (this.stones != null)
		{
			this.stones[1].moveXY(-X, -Y);
			this.stones[2].moveXY(-X, -Y);
		}

		// bufRate and dropY are treated as screen coordinates here and shifted like the objects.
		this.bufRate = this.bufRate - X;
		this.dropY -= Y;
	}

}
