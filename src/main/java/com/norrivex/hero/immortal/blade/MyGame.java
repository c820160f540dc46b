package com.norrivex.hero.immortal.blade;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.EditText;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import io.selvedex.sdk.configuration.AbxController;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import services.AdService;
import services.BillingManager;
import services.SignInClient;

/**
 * The game's Activity: sets up the screen, the saved progress and the services, then opens the
 * loading screen. Saved records live in one SQLite table of (record, slot, data).
 */
public class MyGame extends MMain implements BillingManager.Listener, AdService.Listener {
	public static Network network = new Network();
	public static SQLiteDatabase database;
	public static byte[] dataBufferA, dataBufferB, dataBufferC;
	public static RealChat realChat;
	public static int pendingAdType = -1;

	public GameCanvas gameCanvas;
	public BillingManager mBillingManager;
	public AdService adService;
	public AlertDialog textInput;

	/** The game server's base URL: the system property game.server, else CONST's address. */
	public static String serverUrl() {
		return System.getProperty("game.server", CONST.GAMESERVER_URL);
	}

	/** Starts request type with up to three key=value query parts, in a new Network (an AsyncTask runs once). */
	public static void startTask(byte type, String p0, String p1, String p2) {
		network = new Network();
		network.connect(type);
		network.execute(encodeValue(p0), encodeValue(p1), encodeValue(p2));
	}

	private static String encodeValue(String part) {
		if (part == null) return null;
		int eq = part.indexOf('=') + 1;
		return part.substring(0, eq) + Uri.encode(part.substring(eq));
	}

	private static SQLiteDatabase openDB() {
		if (database == null || !database.isOpen())
			database = SQLiteDatabase.openOrCreateDatabase(appContext.getDatabasePath("game.db").getPath(), null);
		database.execSQL("CREATE TABLE IF NOT EXISTS records (record INTEGER, slot INTEGER, data BLOB, PRIMARY KEY (record, slot))");
		return database;
	}

	public static byte[] selectDB(int record, byte slot) {
		try (Cursor cursor = openDB().rawQuery("SELECT data FROM records WHERE record = ? AND slot = ?",
				new String[] {String.valueOf(record), String.valueOf(slot)})) {
			return cursor.moveToFirst() ? cursor.getBlob(0) : null;
		}
	}

	public static void createDB(int record, byte[] data, byte slot) {
		ContentValues values = new ContentValues();
		values.put("record", record);
		values.put("slot", slot);
		values.put("data", data);
		openDB().insertWithOnConflict("records", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public static void updateDB(int record, byte[] data, byte slot) {
		createDB(record, data, slot);
	}

	public static int getVersionCode(Context c) {
		try {
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return -1;
		}
	}

	public static String getCurVersion(Context c) {
		try {
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	private SharedPreferences prefs() {
		return getSharedPreferences("game", MODE_PRIVATE);
	}

	public void saveString(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}

	public String loadString(String key) {
		return prefs().getString(key, null);
	}

	/** Opens the text input of the given CONST INPUT_* type. */
	public void setTextView(byte type) {
		setTextInputPop(null, type);
	}

	public void setTextInputPop(String title, byte type) {
		runOnUiThread(() -> {
			resetTextView();
			EditText edit = new EditText(this);
			textInput = new AlertDialog.Builder(this).setTitle(title).setView(edit)
					.setPositiveButton(android.R.string.ok, (d, w) -> onTextInput(type, edit.getText().toString().trim()))
					.setNegativeButton(android.R.string.cancel, (d, w) -> onTextInput(type, ""))
					.setOnCancelListener(d -> onTextInput(type, "")).show();
		});
	}

	public void resetTextView() {
		if (textInput != null) textInput.dismiss();
		textInput = null;
	}

	/**
	 * Sends the entered text where its input type goes: name check, coupon, restore or chat. An
	 * empty or cancelled name asks again, as the name-refused popup does.
	 */
	public void onTextInput(byte type, String text) {
		if (text.isEmpty()) {
			if (type == 0) setTextView(type);
			return;
		}
		if (type == 0) {
			INPUT_ID = text;
			startTask((byte) 7, "id=" + USER_ID, "name=" + text, null);
		} else if (type == 1) {
			startTask((byte) 14, "id=" + USER_ID, "code=" + text, null);
		} else if (type == 3) {
			startTask((byte) 17, "id=" + text, null, null);
		} else if (type == 4) {
			realChat.sendMsg(text);
		}
	}

	public void showAds(int adType) {
		adService.show(adType);
	}

	/** Grants what the offer of ad adType promises; the offers are in GameCanvas.onTouchEvent. */
	@Override
	public void onAdWatched(int adType) {
		pendingAdType = adType;
		Data.adsWatched[adType]++;
		Menu menu = gameCanvas.menu;
		switch (adType) {
		case 1: case 2: // shop tabs 1 and 2: chest 0 opens without paying
			if (menu.openChest(0, false) == 0) gameCanvas.chkTutorialComplete(3);
			break;
		case 3: // gem shop slot 0: the gems its label shows
			Data.totItem[0] += Data.adGems;
			MCanvas.saveQuickData();
			break;
		case 4: // slot machine with no chips: the ad stands in for the spin
			menu.setSlot();
			break;
		case 5: // locked auto options: a new free auto window, stamped as on leaving that menu
			MMain.AUTO_TIME = MMain.getCurTime();
			MCanvas.saveGameData();
			MCanvas.saveEtcData(true);
			break;
		case 6: // popup 70 shows "reward + reward"
			gameCanvas.setNpcQuestRewards(true);
			break;
		case 7: // free chest box 15/16: the ad opens it
			menu.openPackage();
			break;
		case 8: // exp potion out of stock: the boost usePotion's stocked path starts
			MMain.EXP200PER_TIME = MMain.getCurTime();
			MCanvas.saveEtcData(true);
			MCanvas.saveGameData();
			break;
		case 21: // dungeon: entry without spending a key
			gameCanvas.moveStage(100, (byte) 4);
			break;
		case 22: // popup 120 and menu 15: the running rune craft finishes now
			menu.setRuneCraft(CONST.RUNECRAFT_DONE);
			break;
		case 23: // the unowned costume offered
			Data.getCostume[menu.costumeIdx] = 1;
			MCanvas.saveItemData();
			break;
		case 24: // engineering: one unit of the device that could not be set
			Data.extraFlags[menu.eng.robotId + 5]++;
			MCanvas.saveItemData();
			menu.eng.chkSet();
			break;
		case 25: // popup 43: three goblin items, the reveal chkFreeGem opens
			menu.setState((byte) 28);
			menu.setSubState((byte) 2);
			break;
		case 26: // launch reward: this one and the next one
			menu.setLaunchReward(gameCanvas.launchRewardId);
			menu.setLaunchReward(gameCanvas.launchReward2);
			break;
		default: // 9 + buff: the buff runs as on its free first use
			if (adType >= 9 && adType < 9 + MMain.BUF_TIME.length) {
				MMain.BUF_TIME[adType - 9] = MMain.getCurTime();
				MCanvas.saveEtcData(true);
				Data.bufOn[adType - 9] = true;
			}
		}
	}

	@Override
	public void onPurchaseResult(String sku, boolean paid) {
		if (!paid) return;
		if (sku.startsWith("mount")) gameCanvas.setRiderPurchase();
		startTask((byte) 0, "id=" + USER_ID, "sku=" + sku, null);
	}

	public void googleSignin() {
		GOOGLE_ID = SignInClient.signIn(this);
	}

	public void restart() {
		recreate();
	}

	/** A link with no app to open it leaves the game running. */
	@Override
	public void startActivity(Intent intent) {
		try {
			super.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			LOG("no app for " + intent);
		}
	}

	@Override
	public void init() {
		// The game draws in a logical frame 720 high and at least 1280 wide, scaled to the view.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		scrW2 = Math.max(dm.widthPixels, dm.heightPixels);
		scrH2 = Math.min(dm.widthPixels, dm.heightPixels);
		scrH = 720;
		scrW = scrWW = Math.max(1280, scrW2 * scrH / scrH2);
		MCanvas.midX = scrW / 2f;
		MCanvas.midY = scrH / 2f;
		MCanvas.dispW = MCanvas.dispH = (float) scrH2 / scrH;
		MCanvas.game = this;

		CUR_LANGUAGE = Locale.getDefault().getLanguage();
		LANGUAGE_KR = CUR_LANGUAGE.equals("ko");
		LANGUAGE_CODE = (byte) (LANGUAGE_KR ? 1 : 0);
		READY_LANGUAGE = true;
		INSTALL_DATE = loadString("installdate");

		MCanvas.loadOptData();
		MCanvas.loadGameData();
		MCanvas.loadItemData();
		MCanvas.loadEtcData();
		MCanvas.loadQuickData();

		mBillingManager = new BillingManager(this);
		adService = new AdService(this);
		realChat = new RealChat();
		gameCanvas = new GameCanvas(this);
		AbxController.getInstance().startController(this, System.getProperty("selvedex.appkey", "ImmortalBladeAppKey001"),
				System.getProperty("selvedex.secretkey", "ImmortalBladeSecret001"));
	}

	@Override
	public void mStartApp() {
		setMode(new LogoCanvas(this), 0, 0);
		WorkManager.getInstance(this).enqueueUniquePeriodicWork("reminder", ExistingPeriodicWorkPolicy.KEEP,
				new PeriodicWorkRequest.Builder(FCMWorker.class, 1, TimeUnit.HOURS).build());
	}

	@Override
	public void mDestroyApp() {
		if (curr != null) curr.stop();
	}

	/** A recreate (room switch, restore) or finish stops the running screen, so no old game ticks on. */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDestroyApp();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AbxController.getInstance().onPause(this);
		MCanvas.StopSound();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AbxController.getInstance().onResume(this);
		MCanvas.restartSound();
	}
}
