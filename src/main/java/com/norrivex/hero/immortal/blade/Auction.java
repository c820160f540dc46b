/*
 * Runs an in-game auction screen. It builds per-tab lists of what the player can sell from the
 * global Data counters, and turns the server's flat JSON arrays of listings or log records into
 * Item rows. It steps the amount and price of a sale within set bounds, and applies a buy, refund
 * or withdrawal to the player's inventory. start or setState send a background request through
 * MyGame.startTask, and the reply text is passed to setAuctionItem or setLogItem. The inner Item
 * constructors read the outer mode, tab, tabCounts, logIndex and logLoaded while parsing.
 * createBidItem sets bidItem and action, and setBidResult later acts on them.
 */
package com.norrivex.hero.immortal.blade;

import android.graphics.Canvas;
import android.icu.text.SimpleDateFormat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Auction
{
	/**
	 * Stride of one listing in the JSON array: bid id, code, quantity, price, seller, date and
	 * status, read in that order by Item(int, JSONArray).
	 */
	public static final int ITEM_FIELD_COUNT = 7;
	/**
	 * Stride of one log record: code, quantity, price, time text and status, read by
	 * Item(JSONArray).
	 */
	public static final int LOG_FIELD_COUNT = 5;
	
	public Item[] items;
	public int itemCount;
	/**
	 * 0 is the buy view, 1 is the view whose actions are refund or withdrawal, and 2 is the log
	 * view, loaded through task 27 in setState.
	 */
	public byte mode;
	public int sortMode;
	public int logIndex;
	/**
	 * Category being shown: 0 robot, 1 item, 2 material, 3 pet, 4 rider, the same numbering as
	 * Item.category and the addItem types.
	 */
	public byte tab;
	public int selectedTab; 
	/**
	 * Chosen in createBidItem (0 buy, 1 popup 78, 2 reset through startResetItem) and read by
	 * setBidResult to decide how inventory changes.
	 */
	public byte action;
	public Item bidItem;
	public int selectedIndex;
	public int selectedSlot;
	public int selectedRealId;
	public int selectedCount;
	public String selectedName;
	public int saleStep;
	public int saleAmount;
	public int priceStep;
	public int minPrice;
	public int maxPrice;
	public int salePrice;
	public String tipText;
	
	/**
	 * Indexed by Item.category; the Item constructor sets a flag when a listing has a non-zero
	 * status outside the buy view, and setLogItem clears all flags.
	 */
	public boolean logLoaded[] = {false, false, false, false, false, false};
	
	/**
	 * Each list holds pairs: the even index is a code (robot slot, or item 40+, material 50+, pet
	 * 60+, rider 75+), and the next odd index is the owned count.
	 */
	public ArrayList<Integer> robotIds;
	public ArrayList<Integer> itemIds;
	public ArrayList<Integer> materialIds;
	public ArrayList<Integer> petIds;
	public ArrayList<Integer> riderIds;
	
	/**
	 * Per category, the number of parsed listings, which also serves as the next categoryIndex
	 * during parsing; tabSizes holds the number of inventory pairs per tab.
	 */
	public int tabCounts[];
	public int tabSizes[];
	
	public GameCanvas gameCanvas;
	public Menu menu;
	
	/**
	 * items stays null until the first parse, but every loop over it is bounded by itemCount,
	 * which starts at 0.
	 */
	public Auction(GameCanvas gameCanvas, Menu menu)
	{
		this.gameCanvas = gameCanvas;
		this.menu = menu;
		robotIds = new ArrayList<Integer>();
		itemIds = new ArrayList<Integer>();
		materialIds = new ArrayList<Integer>();
		petIds = new ArrayList<Integer>();
		riderIds = new ArrayList<Integer>();
		tabCounts = new int[6];
		tabSizes = new int[5];
	}
	
	// item_type = 0 : robot
	// item_type = 1 : item
	// item_type = 2 : material
	// item_type = 3 : pet
	// item_type = 4 : rider
	public void addItem(int item_type, int index, int quantity)
	{
		if(item_type == 1)
		{
			Data.extraFlags[index] += quantity;
		}
		else if(item_type == 0)
		{
			Data.extraFlags[index+5] += quantity;
		}
		else if(item_type == 2)
		{
			Data.totItem[index+14] += quantity;
		}
		else if(item_type == 3)
		{
			Data.totPet[index] += quantity;
		}
		else if(item_type == 4)
		{
			Data.totRider[index] += quantity;
			// 제거일 때
			if(quantity < 0)
			{
				// Starting at -1 means that owning no rider leaves the current rider unset;
				// otherwise the first owned rider index becomes current, and game data is saved
				// because MMain.RIDER_NO changed.
				MMain.RIDER_NO = -1;
				for(int i = 0; i < Data.totRider.length; i++) 
				{
					if(Data.totRider[i] > 0)
					{
						MMain.RIDER_NO = (byte)i;
						break;
					}
				}
				MCanvas.saveGameData();
			}
		}
		// Rebuilding makes tabSizes and the selected entry reflect the new counts before they are
		// saved.
		setInvenList();
		MCanvas.saveItemData();
	}
	
	/**
	 * Moves saleAmount by saleStep, which is 50 for materials and 1 otherwise. Going above 250
	 * raises a popup, going above selectedCount is refused silently, and the amount never drops
	 * below 1. Example: with 120 materials at amount 100, adding would give 150 > 120, so nothing
	 * changes.
	 */
	public void addSaleMount(boolean add)
	{
		if(add)
		{
			if(saleAmount+saleStep > 250)
				gameCanvas.messageBox.setPopInfo(R.string.pinfo43);
			else if(saleAmount+saleStep <= selectedCount)
				saleAmount += saleStep;
		}
		else if(saleAmount-saleStep >= 1)
			saleAmount -= saleStep;
	}
	
	/**
	 * Returns -1 when a material stack is under 50, 0 when the price moved, 38 at the upper bound
	 * and 39 at the lower bound. Example: base 100 gives min 50, max 150 and step 10, so adding
	 * from 150 returns 38.
	 */
	public byte addSalePrice(boolean add)
	{
		if(tab == 2 && selectedCount < 50)
			return -1;
		byte eventResult = 0;
		if(add)
		{
			if(salePrice+priceStep <= maxPrice)
				salePrice += priceStep;
			else
				eventResult = 38;
		}
		else
		{
			if(salePrice-priceStep >= minPrice)
				salePrice -= priceStep;
			else
				eventResult = 39;
		}
		return eventResult;
	}
	
	/**
	 * Checks in order: a valid selection with a positive count, fewer than five listings counted
	 * in this tab, no rider sale while MMain.GET_ON is set, and at least 50 materials. Each
	 * rejection except the first two shows its own message.
	 */
	public boolean chkSaleable()
	{
		if(selectedRealId == -1) return false;
		if(selectedCount <= 0) return false;
		if(tabCounts[tab] >= 5)
		{
			gameCanvas.messageBox.setPopInfo(R.string.pop41);
			return false;
		}
		if(tab == 4 && MMain.GET_ON)
		{
			gameCanvas.messageBox.setWarning(R.string.warn17);
			return false;
		}
		else if(tab == 2 && selectedCount < 50)
		{
			String info = gameCanvas.messageBox.getString(R.string.auction3);
			gameCanvas.messageBox.setPopInfo2(info);
			return false;
		}
		return true;
	}
	
	/**
	 * tag is truncated to an int and matched against categoryIndex within the current tab. Robots
	 * need MMain.heroLv of at least 79 and riders at least 119; a blocked match shows the unlock
	 * text and leaves bidItem null, so no popup or request follows. Mode 2 takes no action.
	 */
	public void createBidItem(float tag)
	{
		// Clearing first means a missed row leaves no stale target for setBidResult.
		bidItem = null;
		int index = (int)tag;
		for(int i=0; i<itemCount; i++)
		{
			if(items[i] == null) continue;
			if(items[i].category == tab && items[i].categoryIndex == index)
			{
				if(items[i].category == 0 && MMain.heroLv < 79)
				{
					gameCanvas.messageBox.setPopInsertInfo(R.string.unlock, "Lv.80");
				}
				else if(items[i].category == 4 && MMain.heroLv < 119)
				{
					gameCanvas.messageBox.setPopInsertInfo(R.string.unlock, "Lv.120");
				}
				else
				{
					bidItem = items[i];
				}
				break;
			}
		}
		if(bidItem != null)
		{
			if(mode == 0)
			{
				// 구매
				if(bidItem.status == 0 && !bidItem.mine)
				{
					action = 0;
					// Only open listings of other sellers can be bought; the popup carries the
					// name, quantity and price.
					gameCanvas.messageBox.setPopup(77, R.string.pop77, bidItem.name+" X"+bidItem.quantity, (byte)1, bidItem.price);
				}
			}
			else if(mode == 1)
			{
				// 환급
				if(bidItem.status == 1)
				{
					action = 2;
					startResetItem(2);
				}
				else
				{
					action = 1;
					gameCanvas.messageBox.setPopup(78, R.string.pop78, (byte)1);
				}
			}
		}
	}
	
	/**
	 * size is divided by a base size per category (200 robot, 150 item and pet, 120 material, 300
	 * rider); for example, size 70 draws a robot at scale 0.35. Item and material images use the
	 * same +22 and +15 offsets as their names in MCanvas.strItem.
	 */
	public void drawItem(Canvas g, float x, float y, int id, byte category, float size)
	{
		if(category == 0)
		{
			MDraw.drawRobot(g, id, x+size/2, y, size/200f, false);
		}
		else if(category == 1)
		{
			MDraw.drawScaleImage(g, x, y, MCanvas.imgItem[id+22], size/150f, 1, 1);
		}
		else if(category == 2)
		{
			MDraw.drawScaleImage(g, x+size/2, y+size/2, MCanvas.imgItem[id+15], size/120f, 0, 0);
		}
		else if(category == 3)
		{
			MDraw.drawPet(g, id, x+size/2, y, size/150f, false, false, 0);
		}
		else if(category == 4)
		{
			MDraw.drawRider(g, id, x+size/2, y, size/300f, false);
		}
	}
	
	/**
	 * Drops only the first itemCount references and keeps the array; setting itemCount to 0 makes
	 * all later loops skip it.
	 */
	public void initAuctionItem()
	{
		for(int i = 0; i < itemCount; i++)
		{
			items[i] = null;
		}
		System.gc();
		itemCount = 0;
	}
	
	/**
	 * The selection is reset first, so a tag past tabSizes leaves realId -1 and count 0, which
	 * chkSaleable refuses and which triggers the pinfo40 popup. Each tab reads its pair at tag*2
	 * and tag*2+1 and maps the stored code back with getRealId.
	 */
	public void selInven(int tag)
	{
		selectedName = null;
		selectedRealId = -1;
		selectedCount = 0;
		salePrice = 0;
		selectedIndex = tag;
		if(tab == 0)
		{
			if(tag < tabSizes[tab])
			{
				selectedSlot = robotIds.get(tag*2);
				selectedRealId = getRealId(tab, selectedSlot);
				selectedCount = robotIds.get(tag*2+1);
				salePrice = Data.robotStats[selectedRealId][3];
				selectedName = MCanvas.strRobot[selectedRealId];
			}
		}
		else if(tab == 1)
		{
			if(tag < tabSizes[tab])
			{
				selectedSlot = itemIds.get(tag*2);
				selectedRealId = getRealId(tab, selectedSlot);
				selectedCount = itemIds.get(tag*2+1);
				salePrice = Data.S0[selectedRealId+6];
				selectedName = MCanvas.strItem[selectedRealId+22];
			}
		}
		else if(tab == 2)
		{
			if(tag < tabSizes[tab])
			{
				selectedSlot = materialIds.get(tag*2);
				selectedRealId = getRealId(tab, selectedSlot);
				selectedCount = materialIds.get(tag*2+1);
				salePrice = Data.S0[selectedRealId];
				selectedName = MCanvas.strItem[selectedRealId+15];
			}
		}
		else if(tab == 3)
		{
			if(tag < tabSizes[tab])
			{
				selectedSlot = petIds.get(tag*2);
				selectedRealId = getRealId(tab, selectedSlot);
				selectedCount = petIds.get(tag*2+1);
				salePrice = MCanvas.getPetData((byte)selectedRealId, (byte)18);
				selectedName = MCanvas.strFairyName[selectedRealId+12];
			}
		}
		else if(tab == 4)
		{
			if(tag < tabSizes[tab])
			{
				selectedSlot = riderIds.get(tag*2);
				selectedRealId = getRealId(tab, selectedSlot);
				selectedCount = riderIds.get(tag*2+1);
				salePrice = Data.riderData[selectedRealId][2];
				selectedName = MCanvas.strRider[selectedRealId];
			}
		}
		selectedTab = tab;
		// Materials are sold in lots of 50, so the amount starts at one lot.
		saleStep = selectedTab == 2 ? 50 : 1;
		saleAmount = saleStep;
		// Bounds use integer division: base 25 gives min 12, max 37 and step 2, and a base under
		// 10 gives step 0, so addSalePrice cannot move the price.
		minPrice = salePrice/2;
		maxPrice = salePrice+salePrice/2;
		priceStep = salePrice/10;
		if(selectedCount <= 0) gameCanvas.messageBox.setPopInfo(R.string.pinfo40);
	}
	
	/**
	 * Old rows and tabCounts are cleared before parsing because each Item takes its categoryIndex
	 * from tabCounts and increments it. itemCount is the array length divided by seven, so
	 * trailing entries that do not fill a record are ignored. A parse error is only printed.
	 */
	public void setAuctionItem(String result)
	{
		for(int i = 0; i < itemCount; i++)
		{
			items[i] = null;
		}
		System.gc();
		for(int i = 0; i < tabCounts.length; i++)
		{
			tabCounts[i] = 0;
		}
		try
		{
			JSONObject json = new JSONObject(result);
			JSONArray itemArray = json.getJSONArray("getBidItem");
			itemCount = itemArray.length() / ITEM_FIELD_COUNT;
			items = new Item[itemCount];
			for(int i = 0; i < itemCount; i++)
			{
				items[i] = new Item(i, itemArray);
			}
		}
		catch(Exception e)
		{
			System.out.println(e);
		}
		// Scroll range from the listings in the current tab at 80 units per row beyond five; for
		// example, 8 listings give 240 and 3 give -160.
		menu.V = (tabCounts[tab]-5)*80;
		// sortItems advances sortMode before sorting, so a fresh list is sorted with mode 1, by
		// descending listIndex.
		sortMode = 0;
		sortItems();
	}
	
	/**
	 * Values are copied from bidItem before addItem rebuilds the lists. Action 2 calls resetItem
	 * with the price, spawns price/20 gems (400 gives 20), records the sale with Data.y2 = 1 and
	 * starts task 26. Actions 0 and 1 first add the goods to the inventory; action 0 then records
	 * the purchase with Data.y2 = 0, and action 1 reloads the type=1 list.
	 */
	public void setBidResult()
	{
		if(bidItem == null) return;
		byte category = bidItem.category;
		int realId = bidItem.realId;
		int code = bidItem.code;
		int quantity = bidItem.quantity;
		int price = bidItem.price;
		if(action == 2)
		{
			MCanvas.resetItem((byte)1, price, true, true);
			MCanvas.createGem(price/20, MCanvas.midX, MCanvas.midY, 0.5f);
			Data.saleItem = code;
			Data.saleAmount = quantity;
			Data.salePrice = price;
			Data.y2 = 1;
			MyGame.startTask((byte)26, null, null, null);
		}
		else
		{
			addItem(category, realId, quantity);
			if(action == 0)
			{
				MCanvas.resetItem((byte)1, price, false, true);
				Data.saleItem = code;
				Data.saleAmount = quantity;
				Data.salePrice = price;
				Data.y2 = 0;
				MyGame.startTask((byte)26, null, null, null);
			}
			else if(action == 1)
			{
				MyGame.startTask((byte)23, "id="+MMain.USER_NAME, "type=1", null);
			}
		}
		// Clearing the target makes a repeated call return at once.
		bidItem = null;
		System.gc();
	}
	
	/**
	 * Scans the 15 robot slots (skipping those whose robot data is 0), extraFlags 0..4 for items,
	 * totItem 14..19 for materials, totPet 6..11 for pets and every totRider entry. Each entry
	 * with a positive count is stored as a code and count pair. The codes use the same offsets
	 * that getRealId and the Item constructor undo.
	 */
	public void setInvenList()
	{
		robotIds.clear();
		itemIds.clear();
		materialIds.clear();
		petIds.clear();
		riderIds.clear();
		for(int i = 0; i < 5; i++)
		{
			tabCounts[i] = 0;
			tabSizes[i] = 0;
		}
		for(int i=0; i<15; i++)
		{
			byte cnt = Data.extraFlags[5+i];
			int robot_id = gameCanvas.getRobotData(i, (byte)0);
			if(cnt > 0 && robot_id != 0)
			{
				robotIds.add(i);
				robotIds.add((int)cnt);
				tabSizes[0]++;
			}
		}
		for(int i=0; i<5; i++)
		{
			byte cnt = Data.extraFlags[i];
			if(cnt > 0)
			{
				itemIds.add(i+40);
				itemIds.add((int)cnt);
				tabSizes[1]++;
			}
		}
		for(int i=0; i<6; i++)
		{
			int cnt = Data.totItem[14+i];
			if(cnt > 0)
			{
				materialIds.add(i+50);
				materialIds.add(cnt);
				tabSizes[2]++;
			}
		}
		for(int i=0; i<6; i++)
		{
			int cnt = Data.totPet[6+i];
			if(cnt > 0)
			{
				petIds.add(i+60);
				petIds.add(cnt);
				tabSizes[3]++;
			}
		}
		
		for(int i=0; i<Data.totRider.length; i++)
		{
			byte cnt = Data.totRider[i];
			if(cnt > 0)
			{
				riderIds.add(i+75);
				riderIds.add((int)cnt);
				tabSizes[4]++;
			}
		}
		
		// Selects row 0 of the current tab, so tab must already be set; with an empty tab this
		// shows the pinfo40 popup.
		selInven(0);
		tipText = null;
		System.gc();
		// Each result from 0 to 3 picks one of four tips; any other value leaves tipText null.
		int temp = MMain.getRandomInt(4);
		if(temp == 0) 
		{
			tipText = gameCanvas.messageBox.getString(R.string.auction0);
		}
		else if(temp == 1) 
		{
			tipText = gameCanvas.messageBox.getString(R.string.auction1);
		}
		else if(temp == 2) 
		{
			tipText = gameCanvas.messageBox.getString(R.string.auction2);
		}
		else if(temp == 3) 
		{
			tipText = gameCanvas.messageBox.getString(R.string.auction3);
		}
	}
	
	/**
	 * logIndex must restart at 0 because Item(JSONArray) reads the record at logIndex*5 and
	 * advances it, so records are parsed in array order. The scroll range counts all records,
	 * because in mode 2 Item.draw shows rows of every category.
	 */
	public void setLogItem(String result)
	{
		for(int i = 0; i < itemCount; i++)
		{
			items[i] = null;
		}
		System.gc();
		for(int i = 0; i < logLoaded.length; i++)
		{
			logLoaded[i] = false;
		}
		logIndex = 0;
		try
		{
			JSONObject json = new JSONObject(result);
			JSONArray itemArray = json.getJSONArray("getBidItem");
			itemCount = itemArray.length() / LOG_FIELD_COUNT;
			items = new Item[itemCount];
			for(int i = 0; i < itemCount; i++)
			{
				items[i] = new Item(itemArray);
			}
		}
		catch(Exception e)
		{
			System.out.println(e);
		}
		menu.V = (itemCount-5)*80;
		tab = 0;
	}
	
	/**
	 * Changing the view discards the rows, the per-tab counts and the scroll offset menu.Z, then
	 * requests the data for the new mode. Unlike start, it does not rebuild the inventory or reset
	 * sortMode.
	 */
	public void setState(byte mode)
	{
		this.mode = mode;
		for(int i = 0; i < itemCount; i++)
		{
			if(items[i] != null) items[i] = null;
		}
		System.gc();
		itemCount = 0;
		menu.Z = 0;
		for(int i = 0; i < tabCounts.length; i++)
		{
			tabCounts[i] = 0;
		}
		
		if(mode == 0)
		{
			MyGame.startTask((byte)23, "id="+MMain.USER_NAME, "type=0", null);
		}
		else if(mode == 1)
		{
			MyGame.startTask((byte)23, "id="+MMain.USER_NAME, "type=1", null);
		}
		else if(mode == 2)
		{
			MyGame.startTask((byte)27, "id="+MMain.USER_NAME, null, null);
		}
		tipText = null;
		System.gc();
		int temp = MMain.getRandomInt(4);
		if(temp == 0) 
		{
			tipText = gameCanvas.messageBox.getString(R.string.auction0);
		}
		else if(temp == 1) 
		{
			tipText = gameCanvas.messageBox.getString(R.string.auction1);
		}
		else if(temp == 2) 
		{
			tipText = gameCanvas.messageBox.getString(R.string.auction2);
		}
		else if(temp == 3) 
		{
			tipText = gameCanvas.messageBox.getString(R.string.auction3);
		}
	}
	
	/**
	 * Cycles sortMode through 0..4, then runs a pairwise exchange sort that only compares rows of
	 * the same category. Mode 0 sorts by ascending listIndex and 1 by descending listIndex; 2 puts
	 * available rows first; 3 sorts available rows by ascending price and 4 by descending price.
	 */
	public void sortItems()
	{
		sortMode++;
		if(sortMode > 4) sortMode = 0;
		for(int i=0; i<itemCount-1; i++)
		{
			for(int k=i+1; k<itemCount; k++)
			{
				Item item1 = items[i];
				Item item2 = items[k];
				if(item1 == null || item2 == null) continue;
				if( item1.category != item2.category) continue;
				boolean chk = false;
				chk = sortMode == 0 ? item1.listIndex > item2.listIndex :
					 (sortMode == 1 ? item1.listIndex < item2.listIndex :
					 (sortMode == 2 ? !item1.available && item2.available :
					 (sortMode == 3 ? item1.available && item2.available && item1.price > item2.price :
					 (sortMode == 4 ? (item1.available && item2.available && item1.price < item2.price): false))));
				if(chk)
				{
					// Swapping categoryIndex together with the rows keeps row positions in draw
					// and the lookup in createBidItem in the new order. Example: robots with
					// categoryIndex 0 and 1 swapped in mode 1 end up with the later one at row 0.
					int catIdx = items[i].categoryIndex;
					items[i].categoryIndex = items[k].categoryIndex;
					items[k].categoryIndex = catIdx;
					Item temp = items[i];  items[i] = items[k]; items[k] = temp;
				}
			}
		}
	}
	
	/**
	 * Inventory lists are rebuilt before the request. Any mode other than 0, including 2, asks for
	 * the type=1 list.
	 */
	public void start(byte mode)
	{
		setInvenList();
		this.mode = mode;
		itemCount = 0;
		sortMode = 0;
		for(int i = 0; i < tabCounts.length; i++)
		{
			tabCounts[i] = 0;
		}
		
		if(this.mode == 0)
		{
			MyGame.startTask((byte)23, "id="+MMain.USER_NAME, "type=0", null);
		}
		else
		{
			MyGame.startTask((byte)23, "id="+MMain.USER_NAME, "type=1", null);
		}
	}
	
	/**
	 * In mode 0 the request is skipped silently when the price exceeds Data.totItem[0]; otherwise
	 * task 25 is sent with the bid id and the mode as type.
	 */
	public void startResetItem(int mode)
	{
		if(bidItem == null) return;
		if(mode == 0)
		{
			if(bidItem.price > Data.totItem[0]) return;
		}
		MyGame.startTask((byte)25, "num="+bidItem.bidId, "type="+mode, null);
	}
	
	/**
	 * Undoes the code offsets: 40 for items, 50 for materials, 75 for riders, and 60 for pets with
	 * 6 added back. Example: pet code 62 becomes 8, the same totPet index that setInvenList reads
	 * as 6+i. An unknown category gives 0.
	 */
	public int getRealId(byte category, int code)
	{
		int realId = 0;
		switch(category)
		{
			case 0: 
				realId = code;
				break;
			case 1: 
				realId = code-40;
				break;
			case 2: 
				realId = code-50;
				break;
			case 3: 
				realId = code-60+6;
				break;
			case 4: 
				realId = code-75;
				break;
		}
		return realId;
	}
	
	/**
	 * One listing or log row, built from a flat JSON array. Its constructors depend on the
	 * enclosing Auction's counters, so rows must be created in array order after the counters are
	 * reset.
	 */
	public class Item
	{
		public int listIndex;
		public int bidId;
		public boolean mine;
		public int code;
		public byte category;
		public int categoryIndex;
		public int realId;
		public int rank;
		public String name;
		public int price;
		public int quantity;
		public boolean available;
		public int status;
		public String statusText;
		public String buttonText;
		public int remainHours;
		public String timeText;
		public String seller;
		
		/**
		 * Reads seven fields starting at index*7. The code range picks the category: below 40
		 * robot, below 50 item, below 60 material, below 75 pet, otherwise rider. rank is used as
		 * an index into the Data.n colours: realId/4 for robots (code 9 gives 2), realId/3+1 for
		 * pets (code 63 gives 4), 1 for riders and realId otherwise.
		 */
		public Item(int index, JSONArray array)
		{
			listIndex = index;
			int itemIdx = listIndex*ITEM_FIELD_COUNT;
			
			try
			{
				bidId = Integer.parseInt(array.getString(itemIdx++)); 
				code = Integer.parseInt(array.getString(itemIdx++));
				if(code < 40)
				{
					category = 0;
					realId = getRealId(category, code);
					name = MCanvas.strRobot[realId];
					categoryIndex = tabCounts[0];
					tabCounts[0]++;
				}
				else if(code < 50)
				{
					category = 1;
					realId = getRealId(category, code);
					name = MCanvas.strItem[realId+22];
					categoryIndex = tabCounts[1];
					tabCounts[1]++;
					
				}
				else if(code < 60)
				{
					category = 2;
					realId = getRealId(category, code);
					name = MCanvas.strItem[realId+15];
					categoryIndex = tabCounts[2];
					tabCounts[2]++;
				}
				else if(code < 75)
				{
					category = 3;
					realId = getRealId(category, code);
					name = MCanvas.strFairyName[realId+12];
					categoryIndex = tabCounts[3];
					tabCounts[3]++;
				}
				else
				{
					category = 4;
					realId = getRealId(category, code);
					name = MCanvas.strRider[realId];
					categoryIndex = tabCounts[4];
					tabCounts[4]++;
				}
				
				realId = getRealId(category, code);
				if(category == 0) 
				{
					rank = realId/4;
				}
				else if(category == 3)
				{
					rank = realId/3+1;
				}
				else if(category == 4)
				{
					rank = 1;
				}
				else
				{
					rank = realId;
				}
				quantity = Integer.parseInt(array.getString(itemIdx++));
				price = Integer.parseInt(array.getString(itemIdx++));
				seller = array.getString(itemIdx++);
				remainHours = getRemainTime(array.getString(itemIdx++));
				
				// With no hours left the row is marked status 2 and the status field is not read;
				// the next record's start is still correct because it is computed from listIndex.
				if(remainHours <= 0)
				{
					timeText = null;
					status = 2;
				}
				else
				{
					status = Integer.parseInt(array.getString(itemIdx++));
					if(status == 0)
					{
						timeText = remainHours+MCanvas.strGlobal[13];
					}
				}
				// available is true only for other sellers' open listings, and sort modes 2 to 4
				// depend on it.
				mine = seller == null ? false : seller.equals(MMain.USER_NAME);
				if(mine || status != 0)
				{
					if(status == 0)
					{
						statusText = null;
					}
					else if(menu.C != null && menu.C[status+15] != null)
					{
						statusText = menu.C[status+15];
					}
				}
				else
				{
					available = true;
				}
				
				buttonText = null;
				// mode here is the outer view at parse time. In the buy view only other sellers'
				// rows get a button. In other views every row gets C[18] for status 1 or C[15]
				// otherwise, and each status 2 row opens popup 80.
				if(mode == 0)
				{
					if(!mine)
					{
						if(menu.C != null && menu.C[6] != null) buttonText = menu.C[6];
					}
				}
				else
				{
					if(status == 1)
					{
						if(menu.C != null && menu.C[18] != null) buttonText = menu.C[18];
					}
					else
					{
						if(menu.C != null && menu.C[15] != null) buttonText = menu.C[15];
					}
					if(status != 0)
					{
						logLoaded[category] = true;
						if(status == 2)
						{
							gameCanvas.messageBox.setPopup(80, R.string.pop80, (byte)0);
						}
					}
				}
			}
			catch(Exception e)
			{
				System.out.println(e);
			}
		}
		
		// Hours left of the 48-hour auction window since the given date
		private int getRemainTime(String dateTime)
		{
			long time = 0;
			long remains = 0;
			long baseTime = 2 * 24* 60 * 60;
			try
			{
				// Only the date part is parsed, so the start counts from midnight; getPassedTime
				// gets seconds. Example: 108000 s passed gives (172800-108000)/3600 = 18 hours. A
				// parse failure returns 0, which the constructor treats as expired.
				time = MMain.getPassedTime((new SimpleDateFormat("yyyy-MM-dd").parse(dateTime)).getTime()/1000);
				remains = (baseTime - time) / (60 * 60);
			}
			catch(Exception e)
			{
				MMain.LOG("EXCEP===================== " + e);
				return 0;
			}
			return (int)remains;
		}
		
		/**
		 * A row is drawn when it belongs to the current tab, or always in mode 2. Its y position
		 * is categoryIndex*70 plus the scroll offset menu.Z. Rows that cannot be acted on use a
		 * desaturated coin; the seller's own name uses Data.n[1]. In mode 1, status 1 text is
		 * green and other non-open statuses are red.
		 */
		public void draw(Canvas g, int index)
		{
			float midX = MCanvas.midX;
			float midY = MCanvas.midY;
			float wx, wy;
			
			if(mode == 2 || category == tab)
			{
				wx = (midX-630+30);
				wy = (midY-80+(this.categoryIndex)*70+menu.Z);
				MDraw.fillRect(g, wx, wy, 790, 65, 0xFF474747, 200);
				MDraw.fillRect(g, wx, wy, 790, 2, 0xFFFFFFFF, 50);
				MDraw.drawRoundRect(g, (int)(wx), (int)wy+5, 70, 70, 5, 0xFF000000, 100);
				drawItem(g, wx, wy+5, this.realId, this.category, 70);
				MDraw.drawString(g, (wx+80), (wy+25+5), this.name, 16, Data.n[this.rank], 0);
				MDraw.drawString(g, (wx+100), (wy+60), "X"+this.quantity, 20, 0xFFDCDCDC, 0);
				if(mode == 0)
				{
					if(this.status == 0 && !this.mine)
					{
						MDraw.drawScaleImage(g, wx+340, midY-80+(this.categoryIndex)*70+menu.Z+40, MCanvas.imgItem[1], 0.35f, 0, 0);
						MDraw.drawString(g, (wx+360), (midY-80+(this.categoryIndex)*70+menu.Z+45), MMain.getStrByNum(this.price), 20, 0xFFDCDCDC, 0);
						MDraw.drawScaleImage(g, midX+120, midY-80+(this.categoryIndex)*70+menu.Z+40, MCanvas.imgButton[2], 0.8f, 0, 0);
						MDraw.drawShadowString(g, midX+120, midY-80+(this.categoryIndex)*70+menu.Z+45, this.buttonText, 24, 0xFFFFFFFF, 2);
					}
					else
					{
						MDraw.drawScaleSatuImage(g, wx+340, midY-80+(this.categoryIndex)*70+menu.Z+40, MCanvas.imgItem[1], 0.35f, 0, 0);
						MDraw.drawString(g, (wx+360), (midY-80+(this.categoryIndex)*70+menu.Z+45), MMain.getStrByNum(this.price), 20, Data.n[0], 0);
						if(statusText != null)
						MDraw.drawString(g, midX+310-190, midY-80+(this.categoryIndex)*70+menu.Z+45, this.statusText, 22, 0xFF737373, 2);
					}
					MDraw.drawString(g, wx+540, midY-80+(this.categoryIndex)*70+menu.Z+45, this.seller, 20, this.mine?Data.n[1]:Data.n[0], 2);
				}
				else if(mode == 1)
				{
					if(this.status == 0)
					{
						MDraw.drawScaleImage(g, wx+340, midY-80+(this.categoryIndex)*70+menu.Z+40, MCanvas.imgItem[1], 0.35f, 0, 0);
						MDraw.drawString(g, (wx+360), (midY-80+(this.categoryIndex)*70+menu.Z+45), MMain.getStrByNum(this.price), 20, 0xFFDCDCDC, 0);
						if(timeText != null) MDraw.drawString(g, midX+310-370, midY-80+(this.categoryIndex)*70+menu.Z+45, this.timeText, 20, Data.n[0], 2);
					}
					else
					{
						MDraw.drawScaleSatuImage(g, wx+340, midY-80+(this.categoryIndex)*70+menu.Z+40, MCanvas.imgItem[1], 0.35f, 0, 0);
						MDraw.drawString(g, (wx+360), (midY-80+(this.categoryIndex)*70+menu.Z+45), MMain.getStrByNum(this.price), 20, Data.n[0], 0);
						if(this.statusText != null)
						{
							if(this.status == 1)
								MDraw.drawString(g, midX+310-370, midY-80+(this.categoryIndex)*70+menu.Z+45, this.statusText, 22, 0xFF68CC00, 2);
							else
								MDraw.drawString(g, midX+310-370, midY-80+(this.categoryIndex)*70+menu.Z+45, this.statusText, 22, 0xFFFF0000, 2);
						}
					}
					MDraw.drawScaleImage(g, midX+310-190, midY-80+(this.categoryIndex)*70+menu.Z+40, MCanvas.imgButton[this.status == 1 ? 4 : 0], 0.7f, 0, 0);
					MDraw.drawString(g, midX+310-190, midY-80+(this.categoryIndex)*70+menu.Z+45, this.buttonText, 22, 0xFFFFFFFF, 2);
				}
				else if(mode == 2)
				{
					MDraw.drawScaleImage(g, wx+340, midY-80+(this.categoryIndex)*70+menu.Z+40, MCanvas.imgItem[1], 0.35f, 0, 0);
					MDraw.drawString(g, (wx+360), (midY-80+(this.categoryIndex)*70+menu.Z+45), MMain.getStrByNum(this.price), 20, 0xFFDCDCDC, 0);
					MDraw.drawString(g, midX+310-370, midY-80+(this.categoryIndex)*70+menu.Z+45, this.timeText, 20, Data.n[0], 2);
					if(statusText != null) MDraw.drawString(g, midX+310-190, midY-80+(this.categoryIndex)*70+menu.Z+45, this.statusText, 22, Data.n[0], 2);
				}
				listIndex++;
			}
		}
		
		/**
		 * Reads one log record at the outer logIndex*5 and then advances logIndex, using its old
		 * value as the row position. The status label comes from menu.C at offset 19. bidId,
		 * seller, mine and available keep their defaults.
		 */
		public Item(JSONArray array)
		{			
			try
			{
				code = Integer.parseInt(array.getString(logIndex*LOG_FIELD_COUNT));
				if(code < 40)
				{
					category = 0;
					realId = getRealId(category, code);
					name = MCanvas.strRobot[realId];
				}
				else if(code < 50)
				{
					category = 1;
					realId = getRealId(category, code);
					name = MCanvas.strItem[realId+22];
				}
				else if(code < 60)
				{
					category = 2;
					realId = getRealId(category, code);
					name = MCanvas.strItem[realId+15];
				}
				else if(code < 75)
				{
					category = 3;
					realId = getRealId(category, code);
					name = MCanvas.strFairyName[realId+12];
				}
				else
				{
					category = 4;
					realId = getRealId(category, code);
					name = MCanvas.strRider[realId];
				}
				realId = getRealId(category, code);
				if(category == 0) 
				{
					rank = realId/4;
				}
				else if(category == 3)
				{
					rank = realId/3+1;
				}
				else if(category == 4)
				{
					rank = 1;
				}
				else
				{
					rank = realId;
				}
				quantity = Integer.parseInt(array.getString(logIndex*LOG_FIELD_COUNT+1));
				price = Integer.parseInt(array.getString(logIndex*LOG_FIELD_COUNT+2));
				timeText = array.getString(logIndex*LOG_FIELD_COUNT+3);
				status = Integer.parseInt(array.getString(logIndex*LOG_FIELD_COUNT+4));
				if(menu.C != null && menu.C[status+19] != null) statusText = menu.C[status+19];
				categoryIndex = logIndex++;
			}
			catch(Exception e)
			{
				System.out.println(e);
			}
		}
	}
}
