/*
 * Tracks which equipment set the hero holds the most pieces of, derives that set's stat bonuses,
 * and draws a panel describing one set. resetData tallies the set id of each slot in Data.equipNo,
 * picks the most common set and fills bonusValues. create loads one set's stat pairs and counts
 * its matching pieces. draw renders that set from the fields create filled, so create must run
 * before draw.
 */
package com.norrivex.hero.immortal.blade;

import android.graphics.Canvas;
import android.graphics.Color;

public class EquipSet
{
	public GameCanvas gameCanvas;
	public boolean live;
	public int [] statValues;
	public byte id;
	public byte type;
	public byte own;
	public int statCount;
	public int [] bonusValues;
	public byte [] setCounts;
	public int bestSet;
	public byte state;
	public byte loc;
	public int setBonusCount;
	
	public EquipSet(GameCanvas g)
	{
		gameCanvas=g;
		// Holds one bonus per stat entry; resetData writes it index by index from the best set's
		// stat row.
		bonusValues=new int[8];		
		live=false;
		resetData();
	}
	public void create(byte id,byte type)
	{
		this.id=id;
		this.type=type;
		statValues=Data.setStats[id];
		// Set stats come in pairs, one pair per bonus tier, so a six-entry row gives three tiers.
		statCount=statValues.length/2;
		setBonusCount=0;
		// Counts how many equipped slots belong to this set; draw uses it to decide which tiers
		// are highlighted.
		for(int i=0;i<Data.equipNo.length;i++)
		{
			if(id==Data.equipNo[i])
				setBonusCount++;
		}
		
		MMain.BOX_LV=Data.boxLevels.length-1;
		for(int i=0;i<Data.boxLevels.length;i++)
		{
			// BOX_LV becomes the first tier whose threshold exceeds TOT_SUMMONEQUIP. If no
			// threshold does, BOX_LV stays at the last tier.
			if(MMain.TOT_SUMMONEQUIP<Data.boxLevels[i])
			{
				MMain.BOX_LV=i;
				break;
			}
		}
	}
	private String getStatStr(int idx)
	{
		String ss="+";
		// Indices 0 and 4 are flat values with no percent sign; 1 and 2 go through getStrByFloat
		// with 100 before the percent sign is added.
		if(idx==0||idx==4)
		{
			return ss+statValues[idx];
		}else if(idx==1||idx==2)
		{
			ss+=MMain.getStrByFloat(statValues[idx], 100);
		}else
			ss+=statValues[idx];
		return ss+"%";
	}
	public void draw(Canvas canvas)
	{
		int w=560;
		int h=640;
		float cx=MCanvas.midX-200;
		float sx=cx-w/2;
		int sy=10+70;
		int yy=26;
		MDraw.fillRect(canvas, sx, sy , w,h , Color.BLACK, 200);
		MDraw.drawStrokeRect(canvas, sx, sy , w, h, 5, Color.WHITE, 150);
	
		MDraw.drawString(canvas, cx, sy+40, MCanvas.strStatInfo[27], 22, Data.colors[1], 2);
		
		for(int i=0;i<6;i++)
		{
			int ncol=0xff737373;
			// A slot name is white when that slot carries this set's id and grey otherwise; names
			// are read at id+i*18, so each slot's names sit in blocks of 18.
			if(Data.equipNo[i]==id) 
				ncol=0xffffffff;
			MDraw.drawString(canvas, sx+20, sy+70+i*yy, (i+1)+". "+MCanvas.strEquip[id+i*18], 20, ncol,0);
			MDraw.drawString(canvas, sx+w-20, sy+70+i*yy, "("+MCanvas.strMenuName[27+i]+")", 20, 0xffC8C8C8,1);
		}
		
		if(statValues!=null && statValues[0]!=-1)
		{
			MDraw.drawString(canvas, cx, sy+270, MCanvas.strStatInfo[28], 22, Data.colors[1], 2);
			
			int stY2=60;
			for(int i=0;i<statValues.length;i++)
			{
				String str=null;
				if(i==5) str=MCanvas.strStatInfo[17]+getStatStr(i);
				else if(i<6) str=MCanvas.strStatInfo[8+i]+getStatStr(i);
				else str=MCanvas.strStatInfo[i]+getStatStr(i);
				
				if(str!=null)
				{
					int ncol=0xff737373;
					// Pair i/2 unlocks at i/2+3 pieces, the same threshold resetData uses: with
					// setBonusCount 4, entries 0 to 3 are white and entry 4 onward stays grey.
					if(i/2+2<setBonusCount) ncol=-1;
					// Even entries open a tier row with its piece-count heading and draw on the
					// left; odd entries share that row on the right.
					if(i%2==0)
					{
						MDraw.drawString(canvas, sx+30, sy+300+(i/2)*stY2, (i/2+3)+MCanvas.strStatInfo[28], 20, Data.colors[2],0);
						MDraw.drawString(canvas, sx+15, sy+300+27+(i/2)*stY2, str, 16, ncol,0);
					}else					
						MDraw.drawString(canvas, sx+w-15, sy+300+27+(i/2)*stY2, str, 16, ncol,1);
				}				
			}	
			
		}
		MDraw.drawLineStringCenter(canvas, MCanvas.strInfo[22], cx, sy+w+20, 16, 0xffC4C4C4);
	}
	public int getTotSet()
	{
		int t=0;
		for(int i=0;i<Data.equipNo.length;i++)
		{
			// Counts the slots holding bestSet, which matches setCounts[bestSet] once resetData
			// has run.
			if(bestSet==Data.equipNo[i]) t++;
		}
		return t;
	}
	public void resetData()
	{
		for(int i=0;i<bonusValues.length;i++) 
			bonusValues[i]=0;
		
		// A fresh array on every call keeps earlier counts from accumulating; slots marked -1 are
		// empty and skipped.
		setCounts=new byte[18];
		for(int i=0;i<Data.equipNo.length;i++)
		{
			if(Data.equipNo[i]!=-1)
				setCounts[Data.equipNo[i]]++;			
		}
		byte val=setCounts[0];
		int setIdx=0;
		// A strict greater-than keeps the lowest id on ties. If nothing beats setCounts[0],
		// bestSet becomes 0 along with setIdx.
		for(int i=0;i<setCounts.length;i++)
		{
			if(setCounts[i]>val)
			{
				val=setCounts[i];
				setIdx=i;
				bestSet=i;
			}	
		}
		
		bestSet=setIdx;
		int [] headStats=Data.setStats[setIdx];
		
		// A row starting with -1 marks a set with no bonuses, so bonusValues stays all zero.
		if(headStats[0]==-1) return;
		
		//+ 3셋 이후부터 스탯보너스
		for(int i=0;i<headStats.length;i++)
		{
			int bonus=headStats[i];
			// Entry i needs i/2+3 pieces: with val 4, entries 0 to 3 get their bonus and entry 4
			// waits for five pieces.
			if(val>=(i/2)+3)  this.bonusValues[i]=bonus;
		}
		
	}
	public void setLive(boolean b)
	{
		live=b;	
	}
}
