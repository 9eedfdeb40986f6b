/*
 * Runs one round of a naval battle on a 6x6 board between the player and a computer opponent.
 * Cells are numbered 0..35 row by row, and each grid cell's view tag holds its state: 0 is open
 * water, 8, 9 and 11 are cells of the four-, three- and two-cell ships, 6 is a miss and 7 is a
 * hit. A tap on the main map goes through mainMapClick into attack. Handler runnables then run
 * enemyTurn and enemyAction, where enemySelect picks a mini-map cell and attackEnemy fires on it.
 * mAttackState drives the single wide-area shot through the states 0 ready, 1 armed and 2 spent.
 * The sound pool exists only between onResume and onPause.
 */
package jp.co.calnonix.NavalBattle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Random;
import java.util.TreeSet;

/**
 * Every method, listener and Handler runnable here runs on the activity's main thread, so the
 * Thread.sleep calls in the shot paths hold the screen for their 800 ms.
 */
public class Game extends Activity {
	/** Handler */
	Handler mHandler = new Handler();

	/** GridView */
	private GridView mMiniMap;
	/**
	 * The children of this grid are the only record of the computer fleet's state: attack reads
	 * their tags and rewrites them to 6 or 7.
	 */
	private GridView mMainMap;

	/** Context */
	private Context mContext;

	/** 攻撃モード */
	private int mAttackState;

	/** ターン数表示 **/
	private TextView mTurnText;

	/** status */
	private TextView mEnemyStatus1;
	/**
	 * Status labels 1, 2 and 3 belong to the four-, three- and two-cell ships. A hit or a sinking
	 * recolours the label's parent view, not the label itself.
	 */
	private TextView mEnemyStatus2;
	private TextView mEnemyStatus3;
	private TextView mPlayerStatus1;
	private TextView mPlayerStatus2;
	private TextView mPlayerStatus3;

	/**
	 * Cells of the player's fleet that the computer has hit but not yet sunk. attackEnemy adds
	 * each hit and removeHistory drops a ship's cells once it sinks. Being a TreeSet, toArray
	 * returns the cells in ascending order, and enemySelect's direction test depends on that.
	 */
	private TreeSet<Integer> mEnemyHistory;
	/**
	 * Orthogonal neighbours of every cell the computer has fired on. makePriorityList adds them
	 * after each enemy shot and the set is never cleared. enemySelect's random search redraws once
	 * when its first draw is in this set.
	 */
	private TreeSet<Integer> mPrioritySqList;

	/** 勝利時用フラグ **/
	private boolean mVictoryFlg;

	/** status */
	private TextView mAttackType;

	/** ToClair方式フラグ */
	private boolean mNewTypeFlg;

	/** 空振り回数カウント */
	private int mCountWhiff;

	/** 画像 */
	private int[] mEnemyImages1;

	/** 未チェックのセルを管理するツリー */
	private TreeSet<Integer> mCandidateList;

	/** クレヤボヤンス */
	private TreeSet<Integer> mClairsentience;

	/** プレイヤーイージス */
	private Ship mPlayerFour1;
	/**
	 * Player ships built from the stored deployment. Their hit points decide the length of the
	 * shortest surviving ship that checkAttackValidity and blankCheck test against.
	 */
	private Ship mPlayerThree1;
	private Ship mPlayerTwo1;

	/** 敵イージス */
	private Ship mEnemyFour1;
	/**
	 * Enemy ships placed by makeEnemyMap. convertTagArray turns their locations into the main
	 * map's initial tags.
	 */
	private Ship mEnemyThree1;
	private Ship mEnemyTwo1;

	/** 配備データ */
	private SharedPreferences mFleetData;

	/** サウンド */
	private SoundPool mSoundPool;

	/**
	 * Sound ids returned by SoundPool.load in onResume. They are only meaningful for the pool
	 * created there and are reloaded into each new pool.
	 */
	private int mSeFire1;

	private int mSeFire2_1;
	private int mSeFire2_2;
	private int mSeFire2_3;
	private int mSeFire3;

	private int mSeLoad;

	private int mSeExplosion1;
	private int mSeExplosion2;
	private int mSeExplosion3;
	private int mSeButton;
	private int mSeCancel;
	private int mSeTrans;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.game);

		// 配備データ取得
		mFleetData = PreferenceManager.getDefaultSharedPreferences(this);

		// ToClair
		Intent intent = getIntent();
		// The launching intent must carry extras, because getExtras() returns null without them.
		// "mode_flg" switches on the clairvoyant mode, which fills mClairsentience and picks the
		// red tile set for sunk enemy ships.
		mNewTypeFlg = intent.getExtras().getBoolean("mode_flg");
		// Counts random enemy shots since the computer last hit. In clairvoyant mode enemySelect
		// reads the value 1 as the cue to aim straight at a player ship.
		mCountWhiff = 0;
		mClairsentience = new TreeSet<Integer>();

		// 現在のコンテキスト
		mContext = this;

		// 各オプジェクト取得
		mMiniMap = (GridView) findViewById(R.id.miniMapGrid);
		mMainMap = (GridView) findViewById(R.id.mainMapGrid);
		mTurnText = (TextView) findViewById(R.id.turnText);
		mEnemyStatus1 = (TextView) findViewById(R.id.enemyStatus1);
		mEnemyStatus2 = (TextView) findViewById(R.id.enemyStatus2);
		mEnemyStatus3 = (TextView) findViewById(R.id.enemyStatus3);
		mPlayerStatus1 = (TextView) findViewById(R.id.playerStatus1);
		mPlayerStatus2 = (TextView) findViewById(R.id.playerStatus2);
		mPlayerStatus3 = (TextView) findViewById(R.id.playerStatus3);
		mEnemyHistory = new TreeSet<Integer>();

		// 攻撃タイプ表示
		mAttackType = (TextView) findViewById(R.id.attackType);

		// 敵撃沈時のイメージ切り替え
		mEnemyImages1 = new int[7];

		// Indices 0..2 hold the vertical top, hull and bottom tiles and 3..5 the horizontal ones,
		// with 6 blank. The whole array goes to shipDeploy when an enemy ship sinks.
		mEnemyImages1[0] = (mNewTypeFlg) ? R.drawable.tile_enemy_red_v_top
				: R.drawable.tile_enemy_damaged_v_top;
		mEnemyImages1[1] = (mNewTypeFlg) ? R.drawable.tile_enemy_red_v_hull
				: R.drawable.tile_enemy_damaged_v_hull;
		mEnemyImages1[2] = (mNewTypeFlg) ? R.drawable.tile_enemy_red_v_bottom
				: R.drawable.tile_enemy_damaged_v_bottom;
		mEnemyImages1[3] = (mNewTypeFlg) ? R.drawable.tile_enemy_red_h_top
				: R.drawable.tile_enemy_damaged_h_top;
		mEnemyImages1[4] = (mNewTypeFlg) ? R.drawable.tile_enemy_red_h_hull
				: R.drawable.tile_enemy_damaged_h_hull;
		mEnemyImages1[5] = (mNewTypeFlg) ? R.drawable.tile_enemy_red_h_bottom
				: R.drawable.tile_enemy_damaged_h_bottom;
		mEnemyImages1[6] = R.drawable.tile_blank2;

		// 0 means the wide-area shot has not yet been armed or used.
		mAttackState = 0;

		// 勝利パターンかチェック用フラグ
		mVictoryFlg = false;

		// 小マップ用イメージ
		int[] drawablePics = { R.drawable.tile_ship_top_v_mini,
				R.drawable.tile_ship_hull_v_mini,
				R.drawable.tile_ship_bottom_v_mini,
				R.drawable.tile_ship_top_h_mini,
				R.drawable.tile_ship_hull_h_mini,
				R.drawable.tile_ship_bottom_h_mini, R.drawable.tile_blank_mini };

		// 味方艦隊マップの作成
		MiniAdapter mapAdapter = new MiniAdapter(mContext, drawablePics);
		mMiniMap.setAdapter(mapAdapter);

		// プレイヤーイージス生成
		mPlayerFour1 = new Ship(4);
		mPlayerThree1 = new Ship(3);
		mPlayerTwo1 = new Ship(2);

		// 配備データ取得
		mFleetData = PreferenceManager.getDefaultSharedPreferences(this);

		// The player's ships come only from these stored values: the top cell and direction of
		// each ship, with -1 and true when nothing is stored.
		mPlayerFour1.setTopIndex(mFleetData.getInt("FOUR_SQUARE_1", -1));
		mPlayerFour1.setDirection(mFleetData.getBoolean("FOUR_DIRECTION_1", true));

		mPlayerThree1.setTopIndex(mFleetData.getInt("THREE_SQUARE_1", -1));
		mPlayerThree1.setDirection(mFleetData.getBoolean("THREE_DIRECTION_1", true));

		mPlayerTwo1.setTopIndex(mFleetData.getInt("TWO_SQUARE_1", -1));
		mPlayerTwo1.setDirection(mFleetData.getBoolean("TWO_DIRECTION_1", true));

		// クレヤボヤンス作成
		if (mNewTypeFlg) {
			// Collects every cell of the three player ships. attackEnemy removes each cell as it
			// is hit, so the set keeps only the cells not yet hit, and the TreeSet merges any
			// duplicates.
			for (int i = 0; i < mPlayerFour1.getLocation().length; i++) {
				mClairsentience.add(mPlayerFour1.getLocation()[i]);
			}
			for (int i = 0; i < mPlayerThree1.getLocation().length; i++) {
				mClairsentience.add(mPlayerThree1.getLocation()[i]);
			}
			for (int i = 0; i < mPlayerTwo1.getLocation().length; i++) {
				mClairsentience.add(mPlayerTwo1.getLocation()[i]);
			}
		}

		// 敵イージス生成
		mEnemyFour1 = new Ship(4);
		mEnemyThree1 = new Ship(3);
		mEnemyTwo1 = new Ship(2);

		// 敵艦隊のイージスの配置
		makeEnemyMap();
		// 優先的に攻撃するセルを保持する
		mPrioritySqList = new TreeSet<Integer>();

		// 敵艦隊マップ作成
		MainMapAdapter mainMapAdapter = new MainMapAdapter(mContext,
				convertTagArray(mEnemyFour1, mEnemyThree1, mEnemyTwo1));
		// The adapter receives the tag array once. Later changes to the game state live only in
		// the child views' tags.
		mMainMap.setAdapter(mainMapAdapter);

		// 攻撃対象選択イベントの登録
		mMainMap.setOnItemClickListener(mainMapClick);

		// 攻撃対象を選ぶためのセットを生成
		mCandidateList = new TreeSet<Integer>();
		// 全マスを攻撃候補に追加
		for (int i = 0; i < 36; i++) {
			mCandidateList.add(i);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Frees the pool and every loaded sound. onResume builds a new pool, so the play calls
		// assume the activity is between onResume and onPause.
		mSoundPool.release();
	}

	@Override
	public void onResume() {
		super.onResume();

		mSoundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

		mSeFire1 = mSoundPool.load(this, R.raw.gun16, 1);
		mSeFire2_1 = mSoundPool.load(this, R.raw.eco00_r, 1);
		mSeFire2_2 = mSoundPool.load(this, R.raw.warp01, 1);
		mSeFire2_3 = mSoundPool.load(this, R.raw.bom11, 1);
		mSeFire3 = mSoundPool.load(this, R.raw.gun09_r, 1);
		mSeLoad = mSoundPool.load(this, R.raw.kachi41, 1);
		mSeExplosion1 = mSoundPool.load(this, R.raw.bom01, 1);
		mSeExplosion2 = mSoundPool.load(this, R.raw.smoke00, 1);
		mSeExplosion3 = mSoundPool.load(this, R.raw.bom09, 1);
		mSeButton = mSoundPool.load(this, R.raw.chari08, 1);
		mSeCancel = mSoundPool.load(this, R.raw.push51_c, 1);
		mSeTrans = mSoundPool.load(this, R.raw.step09, 1);
	}

	/**
	 * tagArrayの生成
	 * 
	 * @param enemyFour
	 * @param enemyThree
	 * @param enemyTwo
	 * @return
	 */
	public int[] convertTagArray(Ship enemyFour, Ship enemyThree, Ship enemyTwo) {
		// Builds the main map's initial tag for each cell: 0 for water, 8 for the four-cell ship,
		// 9 for the three-cell ship and 11 for the two-cell ship. Ships are written in that order,
		// so a cell shared by two ships would keep the later tag.
		int[] tagArray = new int[36];

		// Tagの初期化
		for (int i = 0; i < 36; i++) {
			tagArray[i] = 0;
		}

		// 4マス艦のタグセット
		int[] locateAry = enemyFour.getLocation();
		for (int i = 0; i < locateAry.length; i++) {
			// Each ship location is used directly as an array index, so every location must lie in
			// 0..35.
			tagArray[locateAry[i]] = 8;
		}

		// 3マス艦のタグセット
		locateAry = enemyThree.getLocation();
		for (int i = 0; i < locateAry.length; i++) {
			tagArray[locateAry[i]] = 9;
		}

		// 2マス艦のタグセット
		locateAry = enemyTwo.getLocation();
		for (int i = 0; i < locateAry.length; i++) {
			tagArray[locateAry[i]] = 11;
		}

		return tagArray;

	}

	/**
	 * 敵艦隊の配備
	 */
	public void makeEnemyMap() {

		// 艦の配置パターンごとに、先頭に置けるセルの候補をセットする
		int[] sqArray0_1 = { 2, 3, 8, 9, 14, 15 };
		// Each of the eight layout patterns has three tables of top cells: first for the four-cell
		// ship, then the three-cell ship, then the two-cell ship. No bounds or overlap check
		// happens here, so every top cell in a table must keep its ship on the board and clear of
		// the other two ships under that pattern's directions.
		int[] sqArray0_2 = new int[8];
		sqArray0_2[0] = 4;
		sqArray0_2[1] = 5;
		sqArray0_2[2] = 10;
		sqArray0_2[3] = 11;
		sqArray0_2[4] = 16;
		sqArray0_2[5] = 17;
		sqArray0_2[6] = 22;
		sqArray0_2[7] = 23;
		int[] sqArray0_3 = new int[10];
		// Index 0 keeps Java's default of 0, so cell 0 is also among this table's ten candidates.
		// The same holds for index 0 of the tables built further down that leave it unset.
		sqArray0_3[1] = 1;
		sqArray0_3[2] = 6;
		sqArray0_3[3] = 7;
		sqArray0_3[4] = 12;
		sqArray0_3[5] = 13;
		sqArray0_3[6] = 18;
		sqArray0_3[7] = 19;
		sqArray0_3[8] = 24;
		sqArray0_3[9] = 25;

		int[] sqArray1_1 = new int[2];
		sqArray1_1[0] = 2;
		sqArray1_1[1] = 3;
		int[] sqArray1_2 = new int[4];
		sqArray1_2[1] = 5;
		sqArray1_2[2] = 6;
		sqArray1_2[3] = 11;
		int[] sqArray1_3 = new int[5];
		sqArray1_3[0] = 31;
		sqArray1_3[1] = 32;
		sqArray1_3[2] = 33;
		sqArray1_3[3] = 34;
		sqArray1_3[4] = 35;

		int[] sqArray2_1 = new int[2];
		sqArray2_1[0] = 1;
		sqArray2_1[1] = 7;
		int[] sqArray2_2 = new int[4];
		sqArray2_2[0] = 32;
		sqArray2_2[1] = 33;
		sqArray2_2[2] = 34;
		sqArray2_2[3] = 35;
		int[] sqArray2_3 = new int[6];
		sqArray2_3[0] = 9;
		sqArray2_3[1] = 10;
		sqArray2_3[2] = 15;
		sqArray2_3[3] = 16;
		sqArray2_3[4] = 21;
		sqArray2_3[5] = 22;

		int[] sqArray3_1 = new int[3];
		sqArray3_1[0] = 3;
		sqArray3_1[1] = 4;
		sqArray3_1[2] = 5;
		int[] sqArray3_2 = new int[3];
		sqArray3_2[0] = 15;
		sqArray3_2[1] = 16;
		sqArray3_2[2] = 21;
		int[] sqArray3_3 = new int[3];
		sqArray3_3[0] = 13;
		sqArray3_3[1] = 18;
		sqArray3_3[2] = 19;

		int[] sqArray4_1 = new int[3];
		sqArray4_1[0] = 17;
		sqArray4_1[1] = 22;
		sqArray4_1[2] = 23;
		int[] sqArray4_2 = new int[3];
		sqArray4_2[0] = 4;
		sqArray4_2[1] = 5;
		sqArray4_2[2] = 11;
		int[] sqArray4_3 = new int[9];
		sqArray4_3[1] = 6;
		sqArray4_3[2] = 12;
		sqArray4_3[3] = 18;
		sqArray4_3[4] = 24;
		sqArray4_3[5] = 25;
		sqArray4_3[6] = 26;
		sqArray4_3[7] = 28;
		sqArray4_3[8] = 29;

		int[] sqArray5_1 = new int[5];
		sqArray5_1[0] = 27;
		sqArray5_1[1] = 28;
		sqArray5_1[2] = 33;
		sqArray5_1[3] = 34;
		sqArray5_1[4] = 35;
		int[] sqArray5_2 = new int[6];
		sqArray5_2[0] = 5;
		sqArray5_2[1] = 6;
		sqArray5_2[2] = 11;
		sqArray5_2[3] = 12;
		sqArray5_2[4] = 17;
		sqArray5_2[5] = 18;
		int[] sqArray5_3 = new int[8];
		sqArray5_3[0] = 1;
		sqArray5_3[1] = 2;
		sqArray5_3[2] = 3;
		sqArray5_3[3] = 4;
		sqArray5_3[4] = 8;
		sqArray5_3[5] = 9;
		sqArray5_3[6] = 10;
		sqArray5_3[7] = 15;

		int[] sqArray6_1 = new int[3];
		sqArray6_1[1] = 6;
		sqArray6_1[2] = 12;
		int[] sqArray6_2 = new int[6];
		sqArray6_2[0] = 5;
		sqArray6_2[1] = 11;
		sqArray6_2[2] = 17;
		sqArray6_2[3] = 23;
		sqArray6_2[4] = 29;
		sqArray6_2[5] = 35;
		int[] sqArray6_3 = new int[6];
		sqArray6_3[0] = 2;
		sqArray6_3[1] = 8;
		sqArray6_3[2] = 14;
		sqArray6_3[3] = 20;
		sqArray6_3[4] = 26;
		sqArray6_3[5] = 32;

		int[] sqArray7_1 = new int[3];
		sqArray7_1[0] = 3;
		sqArray7_1[1] = 27;
		sqArray7_1[2] = 28;
		int[] sqArray7_2 = new int[8];
		sqArray7_2[0] = 8;
		sqArray7_2[1] = 9;
		sqArray7_2[2] = 10;
		sqArray7_2[3] = 20;
		sqArray7_2[4] = 21;
		sqArray7_2[5] = 22;
		sqArray7_2[6] = 32;
		sqArray7_2[7] = 33;
		int[] sqArray7_3 = new int[7];
		sqArray7_3[0] = 5;
		sqArray7_3[1] = 13;
		sqArray7_3[2] = 14;
		sqArray7_3[3] = 15;
		sqArray7_3[4] = 16;
		sqArray7_3[5] = 17;
		sqArray7_3[6] = 35;

		// 艦の配置パターン（８パータン）のうち、ひとつをランダムに取得
		switch (rtnRan(8)) {
		// rtnRan(8) returns 0..7, so one of these eight cases always runs. Each case sets a fixed
		// direction for all three ships and then picks one top cell at random from each table.
		case 0:
			mEnemyFour1.setTopIndex(sqArray0_1[rtnRan(sqArray0_1.length)]);
			mEnemyFour1.setDirection(true);
			mEnemyThree1.setTopIndex(sqArray0_2[rtnRan(sqArray0_2.length)]);
			mEnemyThree1.setDirection(true);
			mEnemyTwo1.setTopIndex(sqArray0_3[rtnRan(sqArray0_3.length)]);
			mEnemyTwo1.setDirection(true);
			break;
		case 1:
			mEnemyFour1.setTopIndex(sqArray1_1[rtnRan(sqArray1_1.length)]);
			mEnemyFour1.setDirection(true);
			mEnemyThree1.setTopIndex(sqArray1_2[rtnRan(sqArray1_2.length)]);
			mEnemyThree1.setDirection(true);
			mEnemyTwo1.setTopIndex(sqArray1_3[rtnRan(sqArray1_3.length)]);
			mEnemyTwo1.setDirection(false);
			break;
		case 2:
			mEnemyFour1.setTopIndex(sqArray2_1[rtnRan(sqArray2_1.length)]);
			mEnemyFour1.setDirection(true);
			mEnemyThree1.setTopIndex(sqArray2_2[rtnRan(sqArray2_2.length)]);
			mEnemyThree1.setDirection(false);
			mEnemyTwo1.setTopIndex(sqArray2_3[rtnRan(sqArray2_3.length)]);
			mEnemyTwo1.setDirection(true);
			break;
		case 3:
			mEnemyFour1.setTopIndex(sqArray3_1[rtnRan(sqArray3_1.length)]);
			mEnemyFour1.setDirection(false);
			mEnemyThree1.setTopIndex(sqArray3_2[rtnRan(sqArray3_2.length)]);
			mEnemyThree1.setDirection(true);
			mEnemyTwo1.setTopIndex(sqArray3_3[rtnRan(sqArray3_3.length)]);
			mEnemyTwo1.setDirection(true);
			break;
		case 4:
			mEnemyFour1.setTopIndex(sqArray4_1[rtnRan(sqArray4_1.length)]);
			mEnemyFour1.setDirection(false);
			mEnemyThree1.setTopIndex(sqArray4_2[rtnRan(sqArray4_2.length)]);
			mEnemyThree1.setDirection(false);
			mEnemyTwo1.setTopIndex(sqArray4_3[rtnRan(sqArray4_3.length)]);
			mEnemyTwo1.setDirection(true);
			break;
		case 5:
			mEnemyFour1.setTopIndex(sqArray5_1[rtnRan(sqArray5_1.length)]);
			mEnemyFour1.setDirection(false);
			mEnemyThree1.setTopIndex(sqArray5_2[rtnRan(sqArray5_2.length)]);
			mEnemyThree1.setDirection(true);
			mEnemyTwo1.setTopIndex(sqArray5_3[rtnRan(sqArray5_3.length)]);
			mEnemyTwo1.setDirection(false);
			break;
		case 6:
			mEnemyFour1.setTopIndex(sqArray6_1[rtnRan(sqArray6_1.length)]);
			mEnemyFour1.setDirection(true);
			mEnemyThree1.setTopIndex(sqArray6_2[rtnRan(sqArray6_2.length)]);
			mEnemyThree1.setDirection(false);
			mEnemyTwo1.setTopIndex(sqArray6_3[rtnRan(sqArray6_3.length)]);
			mEnemyTwo1.setDirection(false);
			break;

		case 7:
			mEnemyFour1.setTopIndex(sqArray7_1[rtnRan(sqArray7_1.length)]);
			mEnemyFour1.setDirection(false);
			mEnemyThree1.setTopIndex(sqArray7_2[rtnRan(sqArray7_2.length)]);
			mEnemyThree1.setDirection(false);
			mEnemyTwo1.setTopIndex(sqArray7_3[rtnRan(sqArray7_3.length)]);
			mEnemyTwo1.setDirection(false);
			break;
		}
	}

	/**
	 * 次に優先的に攻撃するリスト作成
	 * 
	 * @param lastHit
	 */
	public void makePriorityList(int lastHit) {

		// 自身の上下左右の座標を算出
		switch (lastHit) {
		// コーナーの処理
		case 0:
			// Corners have two neighbours. For example, 0 gets only 1 to its right and 6 below it.
			mPrioritySqList.add(1);
			mPrioritySqList.add(6);
			break;
		case 5:
			mPrioritySqList.add(4);
			mPrioritySqList.add(11);
			break;
		case 30:
			mPrioritySqList.add(24);
			mPrioritySqList.add(31);
			break;
		case 35:
			mPrioritySqList.add(29);
			mPrioritySqList.add(34);
			break;

		// 角を除く上端のマス
		case 1:
		// Edge cells are split out so that ±1 never wraps onto the next row and ±6 never leaves
		// 0..35. For example, 6 on the left edge adds 0, 7 and 12, but not 5.
		case 2:
		case 3:
		case 4:
			mPrioritySqList.add(lastHit - 1);
			mPrioritySqList.add(lastHit + 1);
			mPrioritySqList.add(lastHit + 6);
			break;
		// 角を除く下端のマス
		case 31:
		case 32:
		case 33:
		case 34:
			mPrioritySqList.add(lastHit - 6);
			mPrioritySqList.add(lastHit - 1);
			mPrioritySqList.add(lastHit + 1);
			break;
		// 角を除く左端のマス
		case 6:
		case 12:
		case 18:
		case 24:
			mPrioritySqList.add(lastHit - 6);
			mPrioritySqList.add(lastHit + 1);
			mPrioritySqList.add(lastHit + 6);
			break;
		// 角を除く右端のマス
		case 11:
		case 17:
		case 23:
		case 29:
			mPrioritySqList.add(lastHit - 6);
			mPrioritySqList.add(lastHit - 1);
			mPrioritySqList.add(lastHit + 6);
			break;
		// Interior cells get all four neighbours. For example, 14 adds 8, 13, 15 and 20, and the
		// set ignores any cell already present.
		default:
			mPrioritySqList.add(lastHit - 6);
			mPrioritySqList.add(lastHit - 1);
			mPrioritySqList.add(lastHit + 1);
			mPrioritySqList.add(lastHit + 6);
		}
	}

	/**
	 * 攻撃候補のマスが有効かのチェック
	 * 
	 * @param lastHitId
	 * @param targetId
	 * @return true:攻撃可/false:攻撃不可
	 */
	public boolean checkSquare(int lastHitId, int targetId) {
		// getChildAt returns null for an index such as -6 or 41. The nested conditional below
		// reads the tag only after the range check, so no null is dereferenced.
		View targetSq = mMiniMap.getChildAt(targetId);
		// Row and column are index / 6 and index % 6. For example, 20 is row 3, column 2.
		int lastRow = lastHitId / 6;
		int targetRow = targetId / 6;
		int lastCol = lastHitId % 6;
		int targetCol = targetId % 6;

		// True only when the target shares a row or a column with the last hit, lies in 0..35, and
		// its mini-map tag is neither 6 nor 7 (a cell already fired on). Example: last 5, target 6
		// gives rows 0 and 1 and columns 5 and 0, so the step that wraps onto the next row is
		// rejected.
		return !(lastRow != targetRow && lastCol != targetCol) ? (targetId >= 0 && targetId <= 35) ? (((Integer) targetSq
				.getTag()) != 6 && ((Integer) targetSq.getTag()) != 7)
				: false
				: false;
	}

	/**
	 * 攻撃座標に残存艦が収まる余地があるかのチェック
	 * 
	 * @param targetSquare
	 * @return
	 */
	public boolean checkAttackValidity(int targetSquare) {
		// 攻撃可能なエリア分岐
		int surplusSqCount = 4;

		// surplusSqCount becomes the length of the shortest surviving player ship: 2 while the
		// two-cell ship floats, otherwise 3 while the three-cell ship floats, otherwise 4.
		if (mPlayerTwo1.getHitPoint() > 0) {
			surplusSqCount = 2;
		} else if (mPlayerThree1.getHitPoint() > 0) {
			surplusSqCount = 3;
		}
		// 上下左右のチェック用フラグ
		boolean upperFlg = false;
		boolean lowerFlg = false;
		boolean leftFlg = false;
		boolean rightFlg = false;

		// 各マスの上下左右を算出
		int row = targetSquare / 6;
		// Each direction passes only if the surplusSqCount - 1 cells beyond the target lie on the
		// board and none has been fired on. Only lines that start at the target are tried. For
		// example, with length 3, target 8 (row 1, column 2) fails upward, tests 14 and 20
		// downward, 7 and 6 to the left, and 9 and 10 to the right.
		int col = targetSquare % 6;

		// 上下チェック
		if (row >= surplusSqCount - 1) {
			upperFlg = true;
			for (int i = 1; i < surplusSqCount; i++) {
				int tagSq = (Integer) mMiniMap.getChildAt(targetSquare
						- (i * 6)).getTag();
				// A hit (7) blocks as well as a miss (6), unlike in blankCheck.
				if (tagSq == 6 || tagSq == 7) {
					upperFlg = false;
					break;
				}
			}
		}
		if (((5 - row) >= surplusSqCount - 1)) {
			lowerFlg = true;
			for (int i = 1; i < surplusSqCount; i++) {
				int tagSq = (Integer) mMiniMap.getChildAt(targetSquare
						+ (i * 6)).getTag();
				if (tagSq == 6 || tagSq == 7) {
					lowerFlg = false;
					break;
				}
			}
		}

		// 左右チェック
		if (col >= surplusSqCount - 1) {
			leftFlg = true;
			for (int i = 1; i < surplusSqCount; i++) {
				int tagSq = (Integer) mMiniMap.getChildAt(targetSquare
						- i).getTag();
				if (tagSq == 6 || tagSq == 7) {
					leftFlg = false;
					break;
				}
			}
		}
		if (((5 - col) >= surplusSqCount - 1)) {
			rightFlg = true;
			for (int i = 1; i < surplusSqCount; i++) {
				int tagSq = (Integer) mMiniMap.getChildAt(targetSquare
						+ i).getTag();
				if (tagSq == 6 || tagSq == 7) {
					rightFlg = false;
				}
			}
		}
		return upperFlg || lowerFlg || leftFlg || rightFlg;
	}

	/**
	 * 指定方向に残存艦が収まる空白があるかのチェック
	 * 
	 * @param nowSelectId
	 * @param direction
	 * @return
	 */
	public boolean blankCheck(int nowSelectId, boolean direction) {

		// 艦種チェック
		int shipLength = 4;

		// Uses the same shortest-surviving-length rule as checkAttackValidity.
		if (mPlayerTwo1.getHitPoint() > 0) {
			shipLength = 2;
		} else if (mPlayerThree1.getHitPoint() > 0) {
			shipLength = 3;
		}

		// 各マスの上下左右を算出
		int row = nowSelectId / 6;
		int col = nowSelectId % 6;

		// 各方向の空白マスの数をカウント
		int upperBlank = 0;
		int lowerBlank = 0;
		int leftBlank = 0;
		int rightBlank = 0;

		// true tests the vertical axis (steps of ±6) through the cell and false tests the
		// horizontal axis (steps of ±1).
		if (direction) {
			if (row > 0) {
				for (int i = 1; i < shipLength && i <= row; i++) {
					int tagSq = (Integer) mMiniMap
							.getChildAt(nowSelectId - (i * 6)).getTag();
					// Only a miss stops the count, so earlier hits count as room for the ship
					// being hunted.
					if (tagSq == 6) {
						break;
					}
					upperBlank++;
				}
			}
			if (row < 5) {
				for (int i = 1; i < shipLength && i <= 5 - row; i++) {
					int tagSq = (Integer) mMiniMap
							.getChildAt(nowSelectId + (i * 6)).getTag();
					if (tagSq == 6) {
						break;
					}
					lowerBlank++;
				}
			}
			// Each direction is counted up to the board's edge, so a ship through the hit fits
			// whichever way it extends. Example: length 3 at row 0 counts nothing upward; if the
			// cell below is a miss, 0 + 0 + 1 < 3 and the vertical axis is refused.
			return ((lowerBlank + upperBlank) + 1 >= shipLength);

		} else {
			if (col > 0) {
				for (int i = 1; i < shipLength && i <= col; i++) {

					int tagSq = (Integer) mMiniMap
							.getChildAt(nowSelectId - i).getTag();
					if (tagSq == 6) {
						break;
					}
					leftBlank++;
				}
			}
			if (col < 5) {
				for (int i = 1; i < shipLength && i <= 5 - col; i++) {
					int tagSq = (Integer) mMiniMap
							.getChildAt(nowSelectId + i).getTag();
					if (tagSq == 6) {
						break;
					}
					rightBlank++;
				}
			}
			// For example, length 2 at column 5 counts nothing to the right, and if cell
			// nowSelectId - 1 is a miss, 0 + 0 + 1 < 2 and the horizontal axis is refused.
			return ((leftBlank + rightBlank) + 1 >= shipLength);
		}
	}

	/**
	 * 敵の攻撃アルゴリズム
	 * 
	 * @return
	 */
	public int enemySelect() {

		// -1 is never a real cell. On the first pass of the random loop, mCandidateList.remove(-1)
		// removes nothing.
		int rtnId = -1;
		ArrayList<Integer> randomArray;

		// Hunt mode runs while some hit cell of an unsunk ship remains. Otherwise a clairvoyant or
		// random shot is chosen.
		if (mEnemyHistory.size() != 0) {
			// 攻撃結果のセルを配列に収める
			Object[] historyArray = mEnemyHistory.toArray();
			// 攻撃結果の履歴より次の攻撃ポイントを探す
			int candidate;

			// With two or more hits, the two largest cells decide the direction, since the array
			// is sorted. A difference of 1 (for example 14 and 15) tries left and right of every
			// hit first. Any other difference (for example 8 and 14) tries up and down first. The
			// other axis is tried only if the first yields nothing.
			if (historyArray.length != 1) {

				// 攻撃候補を格納するList
				randomArray = new ArrayList<Integer>(2);

				// 方向性の有無を確認
				if (Math.abs((Integer) historyArray[mEnemyHistory.size() - 1]
						- (Integer) historyArray[mEnemyHistory.size() - 2]) == 1) {

					// 左右の確認
					for (int i = 0; i < mEnemyHistory.size(); i++) {

						// 左の確認
						candidate = (Integer) historyArray[i] - 1;
						// For history {14, 15}, the candidates are 13 and 16, because 14 and 15
						// are tagged 7 and rejected. A cell next to two hits is added twice and
						// becomes twice as likely to be drawn.
						if (checkSquare((Integer) historyArray[i], candidate)) {
							randomArray
									.add((Integer) historyArray[i] - 1);
						}

						// 右の確認
						candidate = (Integer) historyArray[i] + 1;
						if (checkSquare((Integer) historyArray[i], candidate)) {
							randomArray
									.add((Integer) historyArray[i] + 1);
						}
					}

					// 確認する左右がない場合
					if (randomArray.size() == 0) {
						// 上下の確認
						for (int i = 0; i < mEnemyHistory.size(); i++) {

							// 上の確認
							candidate = (Integer) historyArray[i] - 6;
							if (checkSquare((Integer) historyArray[i],
									candidate)) {
								randomArray.add((Integer) historyArray[i] - 6);
							}

							// 下の確認
							candidate = (Integer) historyArray[i] + 6;
							if (checkSquare((Integer) historyArray[i],
									candidate)) {
								randomArray.add((Integer) historyArray[i] + 6);
							}
						}
					}
				} else {

					// 上下の確認
					for (int i = 0; i < mEnemyHistory.size(); i++) {

						// 上の確認
						candidate = (Integer) historyArray[i] - 6;
						if (checkSquare((Integer) historyArray[i], candidate)) {
							randomArray.add((Integer) historyArray[i] - 6);
						}

						// 下の確認
						candidate = (Integer) historyArray[i] + 6;
						if (checkSquare((Integer) historyArray[i], candidate)) {
							randomArray.add((Integer) historyArray[i] + 6);
						}
					}

					// 確認する上下がない場合
					if (randomArray.size() == 0) {
						// 左右の確認
						for (int i = 0; i < mEnemyHistory.size(); i++) {

							// 左の確認
							candidate = (Integer) historyArray[i] - 1;
							if (checkSquare((Integer) historyArray[i],
									candidate)) {
								randomArray.add((Integer) historyArray[i] - 1);
							}

							// 右の確認
							candidate = (Integer) historyArray[i] + 1;
							if (checkSquare((Integer) historyArray[i],
									candidate)) {
								randomArray.add((Integer) historyArray[i] + 1);
							}
						}
					}
				}
				// 履歴が1件のみの場合
			} else {
				// With a single hit, an axis is tried only if blankCheck finds room along it for
				// the shortest surviving ship. Its neighbours on that axis are then added if
				// checkSquare accepts them.
				randomArray = new ArrayList<Integer>(9);

				// 縦軸の確認
				if (blankCheck((Integer) historyArray[0], true)) {
					candidate = (Integer) historyArray[0] - 6;
					if (checkSquare((Integer) historyArray[0], candidate)) {
						randomArray.add((Integer) historyArray[0] - 6);
					}
					candidate = (Integer) historyArray[0] + 6;
					if (checkSquare((Integer) historyArray[0], candidate)) {
						randomArray.add((Integer) historyArray[0] + 6);
					}

				}

				// 横軸の確認
				if (blankCheck((Integer) historyArray[0], false)) {

					// 左の確認
					candidate = (Integer) historyArray[0] - 1;
					if (checkSquare((Integer) historyArray[0], candidate)) {
						randomArray.add((Integer) historyArray[0] - 1);
					}

					// 右の確認
					candidate = (Integer) historyArray[0] + 1;
					if (checkSquare((Integer) historyArray[0], candidate)) {
						randomArray.add((Integer) historyArray[0] + 1);
					}
				}
			}

			// rtnRan returns an index in 0..size-1, so each entry is equally likely, and
			// duplicates weigh more.
			rtnId = randomArray.get(rtnRan(randomArray.size()));
			// The chosen cell leaves the random pool so that a later random search cannot draw it
			// again.
			mCandidateList.remove(rtnId);
		} else {
			// ToClair許可
			if (mNewTypeFlg && mCountWhiff == 1) {
				// クレヤボヤンスから選択
				rtnId = (int) mClairsentience.toArray()[rtnRan(mClairsentience
						.size())];
			} else {
				// Only this branch advances mCountWhiff. In clairvoyant mode, the branch above
				// fires whenever the count is exactly 1 and picks an unhit player-ship cell, so
				// that shot always hits. attackEnemy then resets the count to 0, which lets at
				// most one random shot in a row occur between clairvoyant hits.
				mCountWhiff++;
				// Each pass first discards the previous draw, which was rejected, so cells refused
				// by checkAttackValidity are dropped from mCandidateList for the rest of the game.
				do {

					// 取得済の乱数を削除
					mCandidateList.remove(rtnId);
					// 取得しなおし
					rtnId = (int) mCandidateList.toArray()[rtnRan(mCandidateList
							.size())];
					// A draw next to an earlier shot is redrawn once. The second draw is kept even
					// if it is also in mPrioritySqList.
					if (mPrioritySqList.contains(rtnId)) {
						rtnId = (int) mCandidateList.toArray()[rtnRan(mCandidateList
								.size())];
					}
					// 攻撃チェック
				} while (!(checkAttackValidity(rtnId)));
				// Removes the accepted cell. The loop only removed the draws it rejected.
				mCandidateList.remove(rtnId);
			}
		}
		return rtnId;
	}

	/**
	 * 敵の攻撃用ランダム取得
	 * 
	 * @param maxInt
	 * @return
	 */
	public int rtnRan(int maxInt) {
		int rtnInt;
		// Random.nextInt throws for a bound of 0, so 0 is returned instead. Any other call yields
		// 0..maxInt-1 from a fresh Random.
		if (maxInt == 0) {
			rtnInt = 0;
		} else {
			Random rnd = new Random();
			rtnInt = rnd.nextInt(maxInt);
		}
		return rtnInt;
	}

	/**
	 * 攻撃をする
	 */

	private boolean attack(ImageView targetView, int bulletFlg) {
		// Returns true when the shot used up the player's turn: water or a ship cell. Cells
		// already tagged 6 or 7 return false. bulletFlg is the caller's attack state, and 1 marks
		// a wide-area blast, which skips the firing sound and the pause because the blast
		// animation has already played.
		boolean retEnactFlg = false;
		int clickSqType = (Integer) targetView.getTag();

		switch (clickSqType) {
		// ハズレ
		case 0:
			retEnactFlg = true;
			// Retagging as 6 makes any later tap on this cell return false without costing a turn.
			targetView.setTag(6);
			if (bulletFlg != 1) {
				mSoundPool.play(mSeFire1, 1, 1, 0, 0, 1.5f);
				try {
					// Blocks the main thread for 800 ms between the firing sound and the result
					// tile.
					Thread.sleep(800);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			targetView.setImageResource(R.drawable.tile_miss);
			animationHit(targetView);
			mSoundPool.play(mSeExplosion2, 1, 1, 1, 0, 1);

			break;

		// 4マス艦に当たり
		case 8:
			retEnactFlg = true;
			targetView.setTag(7);
			mEnemyFour1.hit();

			if (bulletFlg != 1) {
				mSoundPool.play(mSeFire1, 1, 1, 0, 0, 1.5f);
				try {
					Thread.sleep(800);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// 撃沈
			if (mEnemyFour1.getHitPoint() <= 0) {
				mEnemyStatus1.setText(R.string.status3);
				((View) mEnemyStatus1.getParent()).setBackgroundColor(Color
						.rgb(204, 0, 0));
				mSoundPool.play(mSeExplosion3, 1, 1, 1, 0, 1);
				mEnemyFour1.shipDeploy(mMainMap, mEnemyImages1);
				animationDestruction(mEnemyFour1);

				Toast.makeText(mContext, R.string.destroyMessage1,
						Toast.LENGTH_LONG).show();
			} else {
				targetView.setImageResource(R.drawable.tile_hit2);
				animationHit(targetView);
				mSoundPool.play(mSeExplosion1, 1, 1, 1, 0, 1);
			}
			break;
		// 3マス艦にあたり
		case 9:
			retEnactFlg = true;
			targetView.setTag(7);
			mEnemyThree1.hit();

			if (bulletFlg != 1) {
				mSoundPool.play(mSeFire1, 1, 1, 0, 0, 1.5f);
				try {
					Thread.sleep(800);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// 撃沈
			if (mEnemyThree1.getHitPoint() <= 0) {
				mEnemyStatus2.setText(R.string.status3);
				((View) mEnemyStatus2.getParent()).setBackgroundColor(Color
						.rgb(204, 0, 0));
				mSoundPool.play(mSeExplosion3, 1, 1, 1, 0, 1);
				mEnemyThree1.shipDeploy(mMainMap, mEnemyImages1);
				animationDestruction(mEnemyThree1);
				Toast.makeText(mContext, R.string.destroyMessage2,
						Toast.LENGTH_LONG).show();
			} else {
				targetView.setImageResource(R.drawable.tile_hit2);
				animationHit(targetView);
				mSoundPool.play(mSeExplosion1, 1, 1, 1, 0, 1);
			}
			break;
		// 2マス艦に当たり
		case 11:
			retEnactFlg = true;
			targetView.setTag(7);
			mEnemyTwo1.hit();

			if (bulletFlg != 1) {
				mSoundPool.play(mSeFire1, 1, 1, 0, 0, 1.5f);
				try {
					Thread.sleep(800);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// 撃沈
			if (mEnemyTwo1.getHitPoint() <= 0) {
				mEnemyStatus3.setText(R.string.status3);
				((View) mEnemyStatus3.getParent()).setBackgroundColor(Color
						.rgb(204, 0, 0));
				mSoundPool.play(mSeExplosion3, 1, 1, 1, 0, 1);

				mEnemyTwo1.shipDeploy(mMainMap, mEnemyImages1);
				animationDestruction(mEnemyTwo1);
				Toast.makeText(mContext, R.string.destroyMessage3,
						Toast.LENGTH_LONG).show();
			} else {
				targetView.setImageResource(R.drawable.tile_hit2);
				animationHit(targetView);
				mSoundPool.play(mSeExplosion1, 1, 1, 1, 0, 1);
			}
			break;

		// The blast animation replaced the centre cell's image and background. An already-shot
		// cell caught by a wide blast is therefore repainted to its miss or hit tile, while a
		// normal tap changes nothing.
		case 6:
			if (bulletFlg == 1) {
				targetView.setImageResource(R.drawable.tile_miss);
				targetView.setBackgroundResource(R.drawable.tile_blank2);
			}
			break;
		case 7:
			if (bulletFlg == 1) {
				targetView.setImageResource(R.drawable.tile_hit2);
				targetView.setBackgroundResource(R.drawable.tile_blank2);
			}
			break;
		}

		// After a blast, every sunk enemy ship is drawn again so its tiles sit over the images the
		// blast left behind.
		if (bulletFlg == 1) {
			if (mEnemyFour1.getHitPoint() <= 0) {
				mEnemyFour1.shipDeploy(mMainMap, mEnemyImages1);
			}
			if (mEnemyThree1.getHitPoint() <= 0) {
				mEnemyThree1.shipDeploy(mMainMap, mEnemyImages1);
			}
			if (mEnemyTwo1.getHitPoint() <= 0) {
				mEnemyTwo1.shipDeploy(mMainMap, mEnemyImages1);
			}
		}
		return retEnactFlg;
	}

	/**
	 * 撃沈時に撃沈セルを履歴から削除する
	 * 
	 * @param locationId
	 */
	private void removeHistory(int[] locationId) {
		// Dropping the sunk ship's cells stops enemySelect from hunting around them. Hits on other
		// ships stay in the history.
		for (int i = 0; i < locationId.length; i++) {
			mEnemyHistory.remove(locationId[i]);

		}
	}

	/**
	 * 敵が自軍を攻撃する
	 * 
	 * @param targetView
	 * @param targetId
	 */
	private void attackEnemy(ImageView targetView, int targetId) {
		// Reads the player's cell from the mini map: 0 is water and 8, 9 and 11 are ship cells.
		// Tags 6 and 7 match no case, so nothing is fired or recorded for them.
		int clickSqType = (Integer) targetView.getTag();

		switch (clickSqType) {
		// ハズレ
		case 0:
			targetView.setTag(6);
			mSoundPool.play(mSeFire3, 1, 1, 0, 0, 1.5f);
			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			targetView.setImageResource(R.drawable.tile_miss_mini);
			mSoundPool.play(mSeExplosion2, 1, 1, 1, 0, 1);

			break;

		// 4マス艦に当たり
		case 8:
			targetView.setTag(7);
			// Hit bookkeeping: the whiff count restarts, the cell leaves the clairvoyant and
			// random pools, and it enters the hunt history. The cell is added before any sinking
			// check, so removeHistory clears it together with the rest of the ship.
			mCountWhiff = 0;
			mClairsentience.remove(targetId);
			mCandidateList.remove(targetId);
			mEnemyHistory.add(targetId);

			mPlayerFour1.hit();
			mSoundPool.play(mSeFire3, 1, 1, 0, 0, 1.5f);
			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			targetView.setImageResource(R.drawable.tile_hit_mini);
			mPlayerStatus1.setText(R.string.status2);
			((View) mPlayerStatus1.getParent()).setBackgroundColor(Color.rgb(
					144, 144, 0));

			mSoundPool.play(mSeExplosion1, 1, 1, 1, 0, 1);

			// 撃沈チェック
			if (mPlayerFour1.getHitPoint() <= 0) {
				mPlayerStatus1.setText(R.string.status3);
				((View) mPlayerStatus1.getParent()).setBackgroundColor(Color
						.rgb(204, 0, 0));
				mSoundPool.play(mSeExplosion3, 1, 1, 1, 0, 1);
				Toast.makeText(mContext, R.string.destroyMessage4,
						Toast.LENGTH_LONG).show();

				// Uses the ship's own location array, so every cell of that ship is cleared, even
				// ones not in the history.
				removeHistory(mPlayerFour1.getLocation());

			}

			break;

		// 3マス艦に当たり
		case 9:
			targetView.setTag(7);
			mCountWhiff = 0;
			mClairsentience.remove(targetId);
			mCandidateList.remove(targetId);
			mEnemyHistory.add(targetId);
			mPlayerThree1.hit();

			mSoundPool.play(mSeFire3, 1, 1, 0, 0, 1.5f);
			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			targetView.setImageResource(R.drawable.tile_hit_mini);
			mPlayerStatus2.setText(R.string.status2);
			((View) mPlayerStatus2.getParent()).setBackgroundColor(Color.rgb(
					144, 144, 0));
			mSoundPool.play(mSeExplosion1, 1, 1, 1, 0, 1);

			// 撃沈チェック
			if (mPlayerThree1.getHitPoint() <= 0) {
				mPlayerStatus2.setText(R.string.status3);
				((View) mPlayerStatus2.getParent()).setBackgroundColor(Color
						.rgb(204, 0, 0));
				mSoundPool.play(mSeExplosion3, 1, 1, 1, 0, 1);
				Toast.makeText(mContext, R.string.destroyMessage5,
						Toast.LENGTH_LONG).show();
				removeHistory(mPlayerThree1.getLocation());
			}

			break;

		// 2マス艦に当たり
		case 11:
			targetView.setTag(7);
			mCountWhiff = 0;
			mClairsentience.remove(targetId);
			mCandidateList.remove(targetId);
			mEnemyHistory.add(targetId);
			mPlayerTwo1.hit();

			mSoundPool.play(mSeFire3, 1, 1, 0, 0, 1.5f);
			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			targetView.setImageResource(R.drawable.tile_hit_mini);
			mPlayerStatus3.setText(R.string.status2);
			((View) mPlayerStatus3.getParent()).setBackgroundColor(Color.rgb(
					144, 144, 0));
			mSoundPool.play(mSeExplosion1, 1, 1, 1, 0, 1);

			// 撃沈チェック
			if (mPlayerTwo1.getHitPoint() <= 0) {
				mPlayerStatus3.setText(R.string.status3);
				((View) mPlayerStatus3.getParent()).setBackgroundColor(Color
						.rgb(204, 0, 0));
				mSoundPool.play(mSeExplosion3, 1, 1, 1, 0, 1);
				Toast.makeText(mContext, R.string.destroyMessage6,
						Toast.LENGTH_LONG).show();
				removeHistory(mPlayerTwo1.getLocation());
			}
			break;
		}
		// 負けチェック
		if (mPlayerFour1.getHitPoint() <= 0 && mPlayerThree1.getHitPoint() <= 0
				&& mPlayerTwo1.getHitPoint() <= 0) {

			// 結果ダイアログ
			new AlertDialog.Builder(mContext)
					.setTitle(R.string.resultTitle)
					.setMessage(R.string.resultMessage2)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								// The loss check runs after every enemy shot. Confirming the
								// dialog plays a sound and finishes the activity.
								public void onClick(
										DialogInterface dialog, int which) {
									mSoundPool.play(mSeButton, 1, 1, 0, 0, 1.5f);
									finish();
								}
							}).show();
		}

	}

	/**
	 * 敵の艦隊マップを攻撃不可能にする
	 */
	public void mainMapUntouchable() {
		// A clickable child view handles the touch itself, so the GridView's OnItemClickListener
		// stops receiving taps. This is how the main map is locked during the computer's turn.
		for (int i = 0; i < mMainMap.getChildCount(); i++) {
			mMainMap.getChildAt(i).setClickable(true);
		}
	}

	/**
	 * 敵の艦隊マップを攻撃可能にする
	 */
	public void mainMapTouchable() {
		// Turning clickability off lets taps reach the OnItemClickListener again. getChildCount
		// covers only the child views currently laid out.
		for (int i = 0; i < mMainMap.getChildCount(); i++) {
			mMainMap.getChildAt(i).setClickable(false);
		}
	}

	private void turnCount() {
		// The turn label's text must parse as a decimal integer.
		int turnNum = Integer.parseInt((String) mTurnText.getText());
		mTurnText.setText(Integer.toString(turnNum + 1));

	}

	/**
	 * 攻撃対象選択イベント
	 */
	private AdapterView.OnItemClickListener mainMapClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View targetView,
				int targetIndex, long id) {
			// Declared final so the explosion listener below can apply attack to each of these
			// cells.
			final ImageView[] targetSqs;
			boolean retEnactFlg = false;
			// Keeps the state from the moment of the tap, because the blast sets mAttackState to 2
			// before this listener's delay is chosen for later use.
			int attackState = mAttackState;

			// 敵のターン制御用
			mainMapUntouchable();

			// The grid is locked first. A normal shot (state 0 or 2) resolves at once, and state 1
			// starts the wide-area blast.
			if (mAttackState != 1) {
				retEnactFlg = attack((ImageView) targetView, 0);

			} else {
				// The blast covers the tapped cell plus its in-board orthogonal neighbours, split
				// by corners and edges as in makePriorityList. For example, 14 covers 14, 8, 13,
				// 15 and 20.
				switch (targetIndex) {
				// 隅の処理
				case 0:
					targetSqs = new ImageView[] { (ImageView) targetView,
							(ImageView) mMainMap.getChildAt(1),
							(ImageView) mMainMap.getChildAt(6) };

					break;
				case 5:
					targetSqs = new ImageView[] { (ImageView) targetView,
							(ImageView) mMainMap.getChildAt(4),
							(ImageView) mMainMap.getChildAt(11) };

					break;
				case 30:
					targetSqs = new ImageView[] { (ImageView) targetView,
							(ImageView) mMainMap.getChildAt(24),
							(ImageView) mMainMap.getChildAt(31) };

					break;
				case 35:
					targetSqs = new ImageView[] { (ImageView) targetView,
							(ImageView) mMainMap.getChildAt(29),
							(ImageView) mMainMap.getChildAt(34) };

					break;
				// コーナーを除く上端のマス
				case 1:
				case 2:
				case 3:
				case 4:
					targetSqs = new ImageView[] { (ImageView) targetView,
							(ImageView) mMainMap.getChildAt(targetIndex - 1),
							(ImageView) mMainMap.getChildAt(targetIndex + 1),
							(ImageView) mMainMap.getChildAt(targetIndex + 6) };
					break;
				// 角を除く下端のマス
				case 31:
				case 32:
				case 33:
				case 34:
					targetSqs = new ImageView[] { (ImageView) targetView,
							(ImageView) mMainMap.getChildAt(targetIndex - 6),
							(ImageView) mMainMap.getChildAt(targetIndex - 1),
							(ImageView) mMainMap.getChildAt(targetIndex + 1) };
					break;
				// 角を除く左端のマス
				case 6:
				case 12:
				case 18:
				case 24:
					targetSqs = new ImageView[] { (ImageView) targetView,
							(ImageView) mMainMap.getChildAt(targetIndex - 6),
							(ImageView) mMainMap.getChildAt(targetIndex + 1),
							(ImageView) mMainMap.getChildAt(targetIndex + 6) };
					break;
				// 角を除く右端のマス
				case 11:
				case 17:
				case 23:
				case 29:
					targetSqs = new ImageView[] { (ImageView) targetView,
							(ImageView) mMainMap.getChildAt(targetIndex - 6),
							(ImageView) mMainMap.getChildAt(targetIndex - 1),
							(ImageView) mMainMap.getChildAt(targetIndex + 6) };
					break;
				default:
					targetSqs = new ImageView[] {
							(ImageView) targetView,
							(ImageView) mMainMap.getChildAt(targetIndex - 6),
							(ImageView) mMainMap.getChildAt(targetIndex - 1),
							(ImageView) mMainMap.getChildAt(targetIndex + 1),
							(ImageView) mMainMap.getChildAt(targetIndex + 6) };
					break;
				}
				// Launch sound. The blast itself plays mSeFire2_3 at the end of the flight and
				// again when the explosion starts.
				mSoundPool.play(mSeFire2_2, 1, 1, 1, 0, 1);

				// ちょっとした広範囲攻撃のアニメーション
				((ImageView) mMainMap.getChildAt(targetIndex)).setScaleType(ImageView.ScaleType.FIT_CENTER);
				((ImageView) mMainMap.getChildAt(targetIndex)).setPadding(0, 0, 0, 3);
				
				// 飛翔アニメーション
				Animation animation = AnimationUtils.loadAnimation(mContext,
						R.anim.wide_area_attack);
				// Two animations are chained: the flight on the tapped cell, then the explosion.
				// Shots are only applied when the explosion ends.
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// アニメーション終了時の処理
						mSoundPool.play(mSeFire2_3, 1, 1, 1, 0, 1);

						// 着弾アニメーション
						Animation animation2 = AnimationUtils.loadAnimation(
								mContext, R.anim.wide_area_exprosion);
						animation2.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation2) {
								// アニメーション開始時の処理
								targetView
										.setBackgroundResource(R.drawable.tile_blank3);
								mSoundPool.play(mSeFire2_3, 1, 1, 1, 0, 1);
							}

							@Override
							public void onAnimationRepeat(Animation animation2) {
							}

							@Override
							public void onAnimationEnd(Animation animation2) {
								// アニメーション終了時の処理
								for (int i = 0; i < targetSqs.length; i++) {
									 // mAttackState is still 1 here, so each cell is resolved as a
									 // blast. It becomes 2 only after the loop.
									 attack(targetSqs[i], mAttackState);
								}
								((ImageView) targetView).setScaleType(ImageView.ScaleType.FIT_XY);
								// State 2 is never reset, so the wide-area shot can be used once
								// per game.
								mAttackState = 2;
								mHandler.postDelayed(loadBullet, 2000);
							}
						});

						targetView.setAnimation(animation2);
					}
				});
				((ImageView) targetView)
						.setImageResource(R.drawable.tile_hadou4);
				targetView.setAnimation(animation);

			}

			if (attackState == 1) {
				// After a blast, the enemy turn comes 9 s after the tap whatever was hit, leaving
				// time for both animations.
				mHandler.postDelayed(enemyTurn, 9000);
			} else {
				// A normal shot on a cell tagged 6 or 7 returns false, so no enemy turn is
				// scheduled and the tap costs nothing: the grid takes taps again at once.
				if (retEnactFlg) {
					mHandler.postDelayed(enemyTurn, 3000);
				} else {
					mainMapTouchable();
				}
			}

		}

	};

	/**
	 * 広域選択時のリロード処理
	 */
	private final Runnable loadBullet = new Runnable() {
		@Override
		public void run() {
			// Only the label changes and the toast shows. mAttackState stays 2, so the menu keeps
			// offering load2 and replies with charging.
			mAttackType.setText(R.string.normalBullet);
			Toast.makeText(mContext, R.string.load1, Toast.LENGTH_SHORT).show();
			mSoundPool.play(mSeLoad, 1, 1, 1, 0, 1);
		}
	};

	/**
	 * 敵のターン開始通知
	 */
	private final Runnable enemyTurn = new Runnable() {
		@Override
		public void run() {
			// Once mVictoryFlg is set by the final sinking animation, the computer takes no
			// further turns.
			if (!mVictoryFlg) {
				Toast.makeText(mContext, R.string.attackAlerts,
						Toast.LENGTH_SHORT).show();
				// The warning toast shows first, and the shot follows 1.2 s later.
				mHandler.postDelayed(enemyAction, 1200);
			}
		}
	};

	/**
	 * 敵のアクション起動
	 */
	private final Runnable enemyAction = new Runnable() {
		@Override
		public void run() {
			// The order is select, record neighbours, fire, count the turn, then unlock the grid
			// for the player.
			int targetId = enemySelect();
			makePriorityList(targetId);
			attackEnemy((ImageView) mMiniMap.getChildAt(targetId), targetId);
			turnCount();
			mainMapTouchable();

		}
	};

	/**
	 * 画面をカスタマイズする
	 * 
	 */
	class MainMapAdapter extends BaseAdapter {
		/**
		 * mThumbIds holds only the blank tile, so enemy ships stay hidden until they are hit or
		 * sunk. Their identity lives in tagArray.
		 */
		private Context mContext;
		private Integer[] mThumbIds;
		private int[] tagArray;

		public MainMapAdapter(Context c, int[] tagArray) {
			mContext = c;

			// 画像格納用のリスト
			mThumbIds = new Integer[36];

			// タグ格納用のリスト
			this.tagArray = tagArray;

			// 全マスを空白画像で初期化
			for (int i = 0; i < 36; i++) {
				mThumbIds[i] = R.drawable.tile_blank2;
			}
		}

		@Override
		public int getCount() {
			return mThumbIds.length;
		}

		@Override
		public Object getItem(int position) {
			return mThumbIds[position];
		}

		@Override
		public long getItemId(int position) {
			// The item id is the drawable id, which is the same for all 36 cells.
			return mThumbIds[position];
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;

			// Only new views get the scale type, padding and blank background. Reused views keep
			// whatever image and background they already carry until they are overwritten below.
			if (convertView == null) {
				imageView = new ImageView(mContext);
				imageView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				imageView.setScaleType(ImageView.ScaleType.FIT_START);
				imageView.setPadding(0, 0, 0, 0);
				imageView.setBackgroundResource(R.drawable.tile_blank2);
			} else {
				imageView = (ImageView) convertView;
			}
			// A reused view may come from another cell, so it takes this cell's tag.
			imageView.setTag(tagArray[position]);

			imageView.setImageResource(mThumbIds[position]);

			return imageView;
		}
	}

	/**
	 * 画面をカスタマイズする
	 * 
	 */
	class MiniAdapter extends MapAdapter {

		public MiniAdapter(Context c, int[] shipImages) {
			super(c, shipImages);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;

			if (convertView == null) {
				imageView = new ImageView(mContext);
				imageView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setPadding(0, 0, 0, 0);
			} else {
				imageView = (ImageView) convertView;
			}
			imageView.setTag(tagArray[position]);
			// The ship picture goes into the background, so the miss and hit markers set by
			// attackEnemy with setImageResource draw over it.
			imageView.setBackgroundResource(mThumbIds[position]);

			imageView.setImageResource(mShipImages[6]);

			return imageView;
		}

	}

	/**
	 * The cell shows the tile_blank3 background while the sparking animation runs and returns to
	 * tile_blank2 when it ends.
	 */
	private void animationHit(final ImageView animationImg) {
		// アニメーションの呼び出し
		Animation animation = AnimationUtils.loadAnimation(mContext,
				R.anim.sparking);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// アニメーション開始時の処理
				animationImg.setBackgroundResource(R.drawable.tile_blank3);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// アニメーション終了時の処理
				animationImg.setBackgroundResource(R.drawable.tile_blank2);
			}
		});
		animationImg.setAnimation(animation);
	}

	/**
	 * One animation is shared by every cell of the sunk ship, each of which also gets the fire
	 * background. The victory check runs when that animation ends.
	 */
	private void animationDestruction(Ship targetShip) {
		// アニメーション呼び出し
		Animation animation = AnimationUtils.loadAnimation(mContext,
				R.anim.appearance);

		int[] targetId = targetShip.getLocation();
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 全艦撃沈時の処理

				if (mEnemyFour1.getHitPoint() <= 0
						&& mEnemyThree1.getHitPoint() <= 0
						&& mEnemyTwo1.getHitPoint() <= 0) {

					// Stops enemyTurn from scheduling any further enemy action.
					mVictoryFlg = true;
					// 勝利時はRELEASE_FLGを保存
					SharedPreferences.Editor e = mFleetData.edit();

					// Records in the default preferences that the player has won. commit() writes
					// synchronously before the dialog appears.
					e.putBoolean("RELEASE_FLG", true);
					e.commit();

					// 結果ダイアログ
					new AlertDialog.Builder(mContext)
							.setTitle(R.string.resultTitle)
							.setMessage(R.string.resultMessage1)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											mSoundPool.play(mSeButton, 1, 1, 0,
													0, 1.5f);
											finish();
										}
									}).show();
				}
			}
		});

		// Every cell of the ship uses the same animation instance.
		for (int i = 0; i < targetId.length; i++) {
			mMainMap.getChildAt(targetId[i]).setBackgroundResource(
					R.drawable.tile_fire);
			mMainMap.getChildAt(targetId[i]).setAnimation(animation);
		}
	}

	/**
	 * 攻撃タイプ選択メニュー生成
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt every time it is shown, so item 1's label always matches the current
		// mAttackState.
		boolean ret = super.onCreateOptionsMenu(menu);
		// オプションメニューを全て削除
		menu.clear();

		// 攻撃モードに応じて表示を切り替える
		if (mAttackState == 0) {
			// Item 1 arms the blast in state 0, offers to unload in state 1 and shows load2 in
			// state 2. Item 2 always asks whether to leave.
			menu.add(0, 1, 0, R.string.extensiveButton);
		} else if (mAttackState == 1) {
			menu.add(0, 1, 0, R.string.load1);
		} else {
			menu.add(0, 1, 0, R.string.load2);
		}

		// 強制終了メニュー
		menu.add(0, 2, 1, R.string.backButton);
		return ret;
	}

	/*
	 * 攻撃タイプの選択処理
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case 1:
			// Moves between states 0 and 1 in both directions. State 2 only shows the charging
			// toast.
			if (mAttackState == 0) {
				Toast.makeText(mContext, R.string.canonReady,
						Toast.LENGTH_SHORT).show();
				mSoundPool.play(mSeFire2_1, 1, 1, 0, 0, 1.5f);
				mAttackType.setText(R.string.wideAreaBullet);
				mAttackState = 1;
			} else if (mAttackState == 1) {
				mAttackState = 0;
				mAttackType.setText(R.string.normalBullet);
				Toast.makeText(mContext, R.string.load1, Toast.LENGTH_SHORT)
						.show();
				mSoundPool.play(mSeLoad, 1, 1, 1, 0, 1);
			} else {
				Toast.makeText(mContext, R.string.charging, Toast.LENGTH_SHORT)
						.show();
			}
			break;

		case 2:

			// 終了確認ダイアログ
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					mContext);
			alertDialogBuilder.setTitle(R.string.exodus_title);

			alertDialogBuilder.setMessage(R.string.exodus_message);
			alertDialogBuilder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							mSoundPool.play(mSeTrans, 1, 1, 0, 0, 1.5f);
							// Waits 800 ms on the main thread after the leave sound, then finishes
							// the activity.
							try {
								Thread.sleep(800);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							finish();
						}
					});
			alertDialogBuilder.setNeutralButton("Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							mSoundPool.play(mSeCancel, 1, 1, 0, 0, 1.5f);
						}
					});

			alertDialogBuilder.setCancelable(true);
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
			break;
		}
		return ret;
	}

}
