/*
 * Holds one reward entry and builds its display strings once, in the constructor, from the numeric
 * type, reward code, item index and amount, so draw only lays them out. draw renders the type
 * label, the reward text with its amount, and a button drawn by a different image call when
 * selected is set.
 */
package com.norrivex.hero.immortal.blade;

import android.graphics.Canvas;

public class Post {
	public int num;
	public int type;
	public int reward;
	public int idx;
	public int mount;
	public boolean selected = false;
	public int level;
	public String strType;
	public String strReward;

	public Post(int nx, int t, int r, int i, int m, int lv) {
		this.num = nx;
		this.type = t;
		this.reward = r;
		this.idx = i;
		this.mount = m;
		this.level = lv;

		// The type label reads strGlobal from index 30, e.g. type 2 reads strGlobal[32].
		this.strType = "[ " + MCanvas.strGlobal[30 + this.type] + " ]";

		// Reward codes 0 to 14 choose the text. Some offset idx into shared tables: code 4 reads
		// strRider[idx+6] and code 9 reads strFairyName[idx+12]. Any other code leaves strReward
		// null.
		if (this.reward == 0) this.strReward = MCanvas.strItem[1];
		else if (this.reward == 1) this.strReward = MCanvas.strPackName[this.idx] + " " + MCanvas.strMenuName[41];
		else if (this.reward == 2) this.strReward = MCanvas.strEquip[this.idx];
		else if (this.reward == 3) this.strReward = MCanvas.strRider[this.idx];
		else if (this.reward == 4) this.strReward = MCanvas.strRider[this.idx + 6];
		else if (this.reward == 5) this.strReward = MCanvas.strMenuName[68];
		else if (this.reward == 6) this.strReward = "Gold Pass";
		else if (this.reward == 7) this.strReward = MCanvas.strMenuName[26];
		else if (this.reward == 8) this.strReward = MCanvas.strBufName[8];
		else if (this.reward == 9) this.strReward = MCanvas.strFairyName[this.idx + 12];
		else if (this.reward == 10) this.strReward = MCanvas.strFairyName[this.idx];
		else if (this.reward == 11) this.strReward = MCanvas.strRune[this.idx] + " " + MCanvas.strMenuName[15];
		else if (this.reward == 12) this.strReward = MCanvas.strRobot[this.idx];
		else if (this.reward == 13) this.strReward = "No-Ads";
		else if (this.reward == 14) this.strReward = "VIP Points";
	}

	public void draw(Canvas canvas, float _x, float _y) {
		int col = selected ? 0xFF938067 : 0xFFFFFFFF;
		MDraw.drawString(canvas, _x, _y, strType, 22, 0xFFD39F7D, 0);
		// An amount of 0 or 1 shows the name alone; an amount of 5 appends " X 5".
		if (mount <= 1) MDraw.drawString(canvas, _x, _y + 40, strReward, 24, col, 0);
		else MDraw.drawString(canvas, _x, _y + 40, strReward + " X " + mount, 23, col, 0);

		if (!selected) MDraw.drawScaleImage(canvas, MCanvas.midX + 180, _y + 10, MCanvas.imgButton[2], 1, 0, 0);
		else MDraw.drawScaleSatuImage(canvas, MCanvas.midX + 180, _y + 10, MCanvas.imgButton[2], 1, 0, 0);
		MDraw.drawShadowString(canvas, MCanvas.midX + 180, _y + 20, MCanvas.strMenuName[57], 28, 0xFFFFFFFF, 2);
	}
}
