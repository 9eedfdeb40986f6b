/*
 * Lets the player place a four-, three- and two-cell ship on a 6x6 grid and stores their positions
 * in the default shared preferences. Each cell view's integer tag is the shared state: 0 empty, 1
 * the chosen starting cell, 2 to 5 candidate cells for up, down, left or right, and 8, 9 and 11
 * cells of the four-, three- and two-cell ship. A first tap on an empty cell picks a start and
 * shades each direction that fits. A second tap on a shaded cell places the ship through its Ship
 * object and clears the shading, while saving writes each ship's index and direction.
 */
package jp.co.calnonix.NavalBattle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class Edit extends Activity
{
    private GridView mMapGrid;
    private Context mContext;
    private RadioGroup mShipRadioGroup;
    /**
     * Set when a starting cell is picked; while it is true, the next pick first clears the old
     * start and shading.
     */
    private boolean mStartingFlg;
    /**
     * Ship length chosen at the last tap on an empty cell; mapClick uses it on the following tap
     * to pick the Ship and compute its index.
     */
    private int mStartingType;
    /**
     * Grid index of that starting cell.
     */
    private int mStartingSq;
    /**
     * Indices 0 to 2 and 3 to 5 hold two sets of top, hull and bottom tiles, and 6 the blank tile;
     * the array is passed to MapAdapter and to Ship.shipDeploy.
     */
    private int[] shipImages;
    private Ship fourShip1;
    private Ship threeShip1;
    private Ship twoShip1;
    private RadioButton mFourSqRadio;
    private RadioButton mThreeSqRadio;
    private RadioButton mTwoSqRadio;
    private Button saveBtn;
    private SharedPreferences mFleetData;
    private SoundPool mSoundPool;
    /**
     * Sound ids returned by mSoundPool.load; they are reassigned in onResume each time the pool is
     * rebuilt.
     */
    private int mSeSelect;
    private int mSeDeploy;
    private int mSeCancel;
    private int mSeButton;

    private OnClickListener saveBtnClick = new OnClickListener(){

		@Override
		public void onClick(View v) {
			mSoundPool.play(mSeButton, 1, 1, 0, 0, 1.5f);
			
			// An index of -1 marks an unplaced ship, which is the default read in onCreate and the
			// value deleteShip sets; saving is refused until all three ships are placed.
			if (fourShip1.getTopIndex() == -1 || threeShip1.getTopIndex() == -1 || twoShip1.getTopIndex() == -1){
				mSoundPool.play(mSeCancel, 1, 1, 0, 0, 1.5f);
				AlertDialog.Builder incompleteAlert = new AlertDialog.Builder(mContext);
				incompleteAlert.setMessage(R.string.alert_message2)
				.setPositiveButton(
					"OK",
					null
				).show();
			}else{
				// These keys match those read in onCreate and by the reset menu item; commit
				// writes synchronously before the dialog appears.
				Editor fleetLayoutEditor = mFleetData.edit();
				fleetLayoutEditor.putInt("FOUR_SQUARE_1", fourShip1.getTopIndex());
		        fleetLayoutEditor.putBoolean("FOUR_DIRECTION_1", fourShip1.getDirection());
		        fleetLayoutEditor.putInt("THREE_SQUARE_1", threeShip1.getTopIndex());
				fleetLayoutEditor.putBoolean("THREE_DIRECTION_1", threeShip1.getDirection());
				fleetLayoutEditor.putInt("TWO_SQUARE_1", twoShip1.getTopIndex());
		        fleetLayoutEditor.putBoolean("TWO_DIRECTION_1", twoShip1.getDirection());
				fleetLayoutEditor.commit();
				
				// OK closes the editor, while Cancel only plays a sound and keeps editing.
				AlertDialog.Builder completeAlert = new AlertDialog.Builder(mContext);
				completeAlert.setTitle(R.string.alert_title1);
				completeAlert.setMessage(R.string.alert_message1)
				.setPositiveButton(
					"OK",
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mSoundPool.play(mSeButton, 1, 1, 0, 0, 1.5f);
		    				finish();
						}						
					}
				).setNeutralButton("Cancel", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mSoundPool.play(mSeCancel, 1, 1, 0, 0, 1.5f);						
					}
					
				});
				completeAlert.setCancelable(true);
				AlertDialog alertDialog = completeAlert.create();
				alertDialog.show();			
			}		
		}
    	
    };
    
    /**
     * Gives only a feedback sound; the chosen ship is read from the radio group when an empty cell
     * is tapped.
     */
    private OnClickListener radioClick = new OnClickListener(){

		@Override
		public void onClick(View v) {
			mSoundPool.play(mSeButton, 1, 1, 0, 0, 1.5f);
		}
    	
    };

    private OnItemClickListener mapClick = new OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View targetView,
				int targetIndex, long id) {
			
			// Cells are numbered row by row on a 6-wide grid, so index 20 is row 3, column 2.
			int row = targetIndex / 6;
			int col = targetIndex % 6;
			
			// The tag, not the image, decides what the tap means.
			int sqType = ((Integer) targetView.getTag()).intValue();
			
			Ship targetShip = null;
			
			// Resolved from the ship length of the previous start tap; only the candidate cases 2
			// to 5 use it, and those tags appear only after such a tap.
			switch (mStartingType){
				case 2:
					targetShip = twoShip1;
					break;
				case 3:
					targetShip = threeShip1;
					break;
				case 4:
					targetShip = fourShip1;
					break;
			}
			
			switch (sqType){
			case 0:		// 非選択状態のマスをクリックした場合
				// -1 means no radio button is checked.
				if (mShipRadioGroup.getCheckedRadioButtonId() == -1){
					AlertDialog.Builder notSelectedAlert = new AlertDialog.Builder(mContext);
					notSelectedAlert.setMessage(R.string.notSelected)
					.setPositiveButton(
						"OK",
						null
					).show();
				}else{
					// 展開可能な艦種を取得する
					int shipType = Integer.parseInt((String)findViewById(mShipRadioGroup.getCheckedRadioButtonId()).getTag());
					
					// すでにデプロイ艦種のマスが選択済みの場合、選択状態を解除する
					if (mStartingFlg == true) resetStartingSq();

					// 同艦種が既にデプロイされている可能性があるので、全マス走査して削除する
					deleteShip(shipType);

					((ImageView)targetView).setImageResource(R.drawable.tile_starting2);
					targetView.setTag(1);
	
					// 展開開始マスを記録する
					mStartingFlg = true;
					mStartingSq = targetIndex;	// 展開開始マス
					mStartingType = shipType;	// 展開艦種
					
					mSoundPool.play(mSeSelect, 1, 1, 0, 0, 1.5f);
					
					boolean overlapFlg;		// 重複チェックフラグ
					
					// 上方向にデプロイ可能かどうか
					if (row >= shipType - 1){
						// Reached only when the ship fits above: a four-cell ship needs row 3 or
						// more, so that start-6, start-12 and start-18 stay on the grid. Any cell
						// tagged 8 to 11 in that line blocks the whole direction.
						overlapFlg = false;

						// 艦種分、展開先マスに他艦がいないかどうかを走査する
						for (int k = 1; k < shipType; k++){
							// 走査中マスのタグを得る
							int tagSq = (Integer)mMapGrid.getChildAt(targetIndex - k * 6).getTag();
							
							// もし既にデプロイ済みの艦と重なるのであれば、当該展開は不可になる
							if (tagSq == 8 || tagSq == 9 || tagSq == 10 || tagSq == 11){
								overlapFlg = true;
							}
						}
						
						// 重複していなければ展開可能マスを記録する
						if (!overlapFlg){
							for (int k = 1; k < shipType; k++){
								((ImageView)mMapGrid.getChildAt(targetIndex - k * 6)).setImageResource(R.drawable.tile_shadow_v);
								// Tag 2 marks an upward candidate, and tapping any cell so tagged
								// places the ship upward.
								mMapGrid.getChildAt(targetIndex - k * 6).setTag(2);
							}
						}
					}
					
					// 下方向にデプロイ可能かどうか
					if (5 - row >= shipType - 1){
						// Downward fits when 5 - row is at least length - 1; for example, a
						// three-cell ship from row 4 fails because only one row lies below.
						overlapFlg = false;

						// 艦種分、展開先マスに他艦がいないかどうかを走査する
						for (int k = 1; k < shipType; k++){
							// 走査中マスのタグを得る
							int tagSq = (Integer)mMapGrid.getChildAt(targetIndex + k * 6).getTag();
							
							// もし既にデプロイ済みの艦と重なるのであれば、当該展開は不可になる
							if (tagSq == 8 || tagSq == 9 || tagSq == 10 || tagSq == 11){
								overlapFlg = true;
							}
						}
						
						// 重複していなければ展開可能マスを記録する
						if (!overlapFlg){
							for (int k = 1; k < shipType; k++){
								((ImageView)mMapGrid.getChildAt(targetIndex + k * 6)).setImageResource(R.drawable.tile_shadow_v);
								mMapGrid.getChildAt(targetIndex + k * 6).setTag(3);
							}
						}
					}
	
					// 左方向にデプロイ可能かどうか
					if (col >= shipType - 1){
						// Left and right step by 1 within the same row, and the column bounds keep
						// the scan from wrapping into the next row.
						overlapFlg = false;

						// 艦種分、展開先マスに他艦がいないかどうかを走査する
						for (int k = 1; k < shipType; k++){
							// 走査中マスのタグを得る
							int tagSq = (Integer)mMapGrid.getChildAt(targetIndex - k).getTag();
							
							// もし既にデプロイ済みの艦と重なるのであれば、当該展開は不可になる
							if (tagSq == 8 || tagSq == 9 || tagSq == 10 || tagSq == 11){
								overlapFlg = true;
							}
						}
						
						// 重複していなければ展開可能マスを記録する
						if (!overlapFlg){
							for (int k = 1; k < shipType; k++){
								((ImageView)mMapGrid.getChildAt(targetIndex - k)).setImageResource(R.drawable.tile_shadow_h);
								mMapGrid.getChildAt(targetIndex - k).setTag(4);
							}
						}
					}
	
					// 右方向にデプロイ可能かどうか
					if (5 - col >= shipType - 1){
						overlapFlg = false;

						// 艦種分、展開先マスに他艦がいないかどうかを走査する
						for (int k = 1; k < shipType; k++){
							// 走査中マスのタグを得る
							int tagSq = (Integer)mMapGrid.getChildAt(targetIndex + k).getTag();
							
							// もし既にデプロイ済みの艦と重なるのであれば、当該展開は不可になる
							if (tagSq == 8 || tagSq == 9 || tagSq == 10 || tagSq == 11){
								overlapFlg = true;
							}
						}
						
						// 重複していなければ展開可能マスを記録する
						if (!overlapFlg){
							for (int k = 1; k < shipType; k++){
								((ImageView)mMapGrid.getChildAt(targetIndex + k)).setImageResource(R.drawable.tile_shadow_h);
								mMapGrid.getChildAt(targetIndex + k).setTag(5);
							}
						}
					}
				}
				break;
			case 1:		// オリジナルの展開開始マスをクリックした場合
				// Tapping the start again cancels the pick and removes all shading.
				mSoundPool.play(mSeCancel, 1, 1, 0, 0, 1.5f);
				resetStartingSq();		// 当該マスの選択を解除する
				break;
			case 2:		// 上方向に展開する
				// Vertical ships store their upper cell: starting at 20, a three-cell ship going
				// up gets 20 - 2*6 = 8.
				targetShip.setTopIndex(mStartingSq - (mStartingType - 1) * 6);
				targetShip.setDirection(true);
				targetShip.shipDeploy(mMapGrid, shipImages);
				// Then blanks cells still tagged 1 to 5, moves the radio selection to the next
				// ship length and marks this ship OK.
				resetStartingSq();
				moveRadioCheck(mStartingType);
				getDeployText(mStartingType).setText("OK!");
				mSoundPool.play(mSeDeploy, 1, 1, 0, 0, 1.5f);
				break;
			case 3:		// 下方向に展開する
				// Going down, the starting cell is already the upper end.
				targetShip.setTopIndex(mStartingSq);
				targetShip.setDirection(true);
				targetShip.shipDeploy(mMapGrid, shipImages);
				resetStartingSq();
				moveRadioCheck(mStartingType);
				getDeployText(mStartingType).setText("OK!");
				mSoundPool.play(mSeDeploy, 1, 1, 0, 0, 1.5f);
				break;
			case 4:		// 左方向に展開する
				// Horizontal ships store their rightmost cell: going left from 20, that is 20
				// itself.
				targetShip.setTopIndex(mStartingSq);
				targetShip.setDirection(false);
				targetShip.shipDeploy(mMapGrid, shipImages);
				resetStartingSq();
				moveRadioCheck(mStartingType);
				getDeployText(mStartingType).setText("OK!");
				mSoundPool.play(mSeDeploy, 1, 1, 0, 0, 1.5f);
				break;
			case 5:		// 右方向に展開する
				// Going right, the rightmost cell is start + length - 1, for example 20 + 2 = 22
				// for a three-cell ship.
				targetShip.setTopIndex(mStartingSq + (mStartingType - 1));
				targetShip.setDirection(false);
				targetShip.shipDeploy(mMapGrid, shipImages);
				resetStartingSq();
				moveRadioCheck(mStartingType);
				getDeployText(mStartingType).setText("OK!");
				mSoundPool.play(mSeDeploy, 1, 1, 0, 0, 1.5f);
				break;
			case 8:		// 4マス艦がデプロイ済みのマスをクリックした場合
				// Tapping a placed ship removes it and checks its radio button, so the next
				// empty-cell tap places it again.
				deleteShip(4);
				mFourSqRadio.setChecked(true);
				mSoundPool.play(mSeCancel, 1, 1, 0, 0, 1.5f);
				break;
			case 9:		// 3マス艦がデプロイ済みのマスをクリックした場合
				deleteShip(3);
				mThreeSqRadio.setChecked(true);
				mSoundPool.play(mSeCancel, 1, 1, 0, 0, 1.5f);
				break;
			case 11:	// 2マス艦がデプロイ済みのマスをクリックした場合
				deleteShip(2);
				mTwoSqRadio.setChecked(true);
				mSoundPool.play(mSeCancel, 1, 1, 0, 0, 1.5f);
				break;
			}
			
		}
    	
    };

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit);
        
        // 画面上の操作対象を取得
        mMapGrid =  (GridView)findViewById(R.id.mapGrid);
        // The dialog builders use this context.
        mContext = Edit.this;
        mShipRadioGroup = (RadioGroup) findViewById(R.id.shipRadioGroup);
        mFourSqRadio = (RadioButton) findViewById(R.id.fourSqRadio);
        mThreeSqRadio = (RadioButton) findViewById(R.id.threeSqRadio);
        mTwoSqRadio = (RadioButton) findViewById(R.id.twoSqRadio);
        saveBtn = (Button) findViewById(R.id.saveBtn);

        mStartingFlg = false;
        
        // 各タイルのデータを用意する
        shipImages = new int[7];
        shipImages[0] = R.drawable.tile_ship_top_u;
        shipImages[1] = R.drawable.tile_ship_hull_u;
        shipImages[2] = R.drawable.tile_ship_bottom_u;
        shipImages[3] = R.drawable.tile_ship_top_r;
        shipImages[4] = R.drawable.tile_ship_hull_r;
        shipImages[5] = R.drawable.tile_ship_bottom_r;
        shipImages[6] = R.drawable.tile_blank2;
        
        // マップを展開する
        MapAdapter mapAdapter = new MapAdapter(mContext, shipImages);
        mMapGrid.setAdapter(mapAdapter);
        
        // グリッドをクリックした場合に呼び出されるメソッドを指定する
        mMapGrid.setOnItemClickListener(mapClick);

        // 保存ボタンにセットするメソッドを指定する
        saveBtn.setOnClickListener(saveBtnClick);
        
        // Preferenceから保存された艦情報を取得する
        mFleetData = PreferenceManager.getDefaultSharedPreferences(this);
        
        // 保存された艦情報を各艦に読み込む
        // 4艦
        fourShip1 = new Ship(4);
        // -1 and true are the defaults when nothing is saved; here only the OK labels are updated
        // from the loaded values.
        fourShip1.setTopIndex(mFleetData.getInt("FOUR_SQUARE_1", -1));
        fourShip1.setDirection(mFleetData.getBoolean("FOUR_DIRECTION_1", true));
        if (fourShip1.getTopIndex() != -1) getDeployText(4).setText("OK!");
        // 3艦
        threeShip1 = new Ship(3);
        threeShip1.setTopIndex(mFleetData.getInt("THREE_SQUARE_1", -1));
        threeShip1.setDirection(mFleetData.getBoolean("THREE_DIRECTION_1", true));
        if (threeShip1.getTopIndex() != -1) getDeployText(3).setText("OK!");
        // 2艦
        twoShip1 = new Ship(2);
        twoShip1.setTopIndex(mFleetData.getInt("TWO_SQUARE_1", -1));
        twoShip1.setDirection(mFleetData.getBoolean("TWO_DIRECTION_1", true));
        if (twoShip1.getTopIndex() != -1) getDeployText(2).setText("OK!");
        
        mFourSqRadio.setOnClickListener(radioClick);
        mThreeSqRadio.setOnClickListener(radioClick);
        mTwoSqRadio.setOnClickListener(radioClick);
        
    }
    
    @Override
    public void onPause(){
    	// The pool is released here and rebuilt in onResume, which also runs after onCreate, so a
    	// pool exists before any tap plays a sound.
    	super.onPause();
    	mSoundPool.release();
    }
    
    @Override
    public void onResume(){
    	super.onResume();
    	// The pool allows up to five streams on the music stream; each play call uses full volume,
    	// no loop and rate 1.5.
    	mSoundPool = new SoundPool(5,AudioManager.STREAM_MUSIC,0);
    	mSeSelect = mSoundPool.load(this, R.raw.cursor18, 1);
    	mSeDeploy = mSoundPool.load(this, R.raw.cursor26, 1);
    	mSeCancel = mSoundPool.load(this, R.raw.push51_c, 1);
    	mSeButton = mSoundPool.load(this, R.raw.chari08, 1);
    }

    // 展開した艦の次の候補となる艦種のラジオボタンを選択する
    public void moveRadioCheck(int putType){
    	RadioButton firstCandidate = null;
    	// Checks the next length in the cycle 4 to 3 to 2 to 4; only lengths 2, 3 and 4 are
    	// mapped.
    	switch (putType){
		case 2:
			firstCandidate = mFourSqRadio;
			break;
		case 3:
			firstCandidate = mTwoSqRadio;
			break;
		case 4:
			firstCandidate = mThreeSqRadio;
			break;
    	}
    	firstCandidate.setChecked(true);
    }

    /**
     * Blanks every cell tagged 1 to 5 (the start and its candidates) and sets its tag to 0, while
     * placed ship cells keep their tags. It walks child views by index, the same numbering
     * mapClick uses.
     */
    public void resetStartingSq(){
	    for (int i = 0; i < mMapGrid.getCount(); i++){
	    	if (mMapGrid.getChildAt(i).getTag().equals(1) || mMapGrid.getChildAt(i).getTag().equals(2) || mMapGrid.getChildAt(i).getTag().equals(3) || mMapGrid.getChildAt(i).getTag().equals(4) || mMapGrid.getChildAt(i).getTag().equals(5)){
	    		((ImageView)mMapGrid.getChildAt(i)).setImageResource(R.drawable.tile_blank2);
	    		mMapGrid.getChildAt(i).setTag(0);
	    	}
	    }
    }

    /**
     * Blanks every cell carrying the tag of the given ship length, clears its OK label and sets
     * its index to -1, so saving treats it as unplaced. It is called both to remove a tapped ship
     * and to clear an earlier placement before a new start is chosen.
     */
    public void deleteShip(int shipType){
	    for (int i = 0; i < mMapGrid.getCount(); i++){
	    	if (mMapGrid.getChildAt(i).getTag().equals(shipTag(shipType))){
	    		((ImageView)mMapGrid.getChildAt(i)).setImageResource(R.drawable.tile_blank2);
	    		mMapGrid.getChildAt(i).setTag(0);
	    	}
	    }
    	getDeployText(shipType).setText("");
    	
    	Ship targetShip = null;
    	switch (shipType){
    	case 2:
    		targetShip = twoShip1;
    		break;
    	case 3:
    		targetShip = threeShip1;
    		break;
    	case 4:
    		targetShip = fourShip1;
    		break;
    	}
    	
    	targetShip.setTopIndex(-1);
    }

    /**
     * Returns the status label for ship length 2, 3 or 4; any other length yields null.
     */
    public TextView getDeployText(int shipType){
    	TextView targetText = null;
    	switch (shipType){
		case 2:
			targetText = (TextView)findViewById(R.id.twoShipDeployable);
			break;
		case 3:
			targetText = (TextView)findViewById(R.id.threeShipDeployable);
			break;
		case 4:
			targetText = (TextView)findViewById(R.id.fourShipDeployable);
			break;
    	}
    	return targetText;
    }
    
    /**
     * Maps ship length to its cell tag: 4 to 8, 3 to 9 and 2 to 11; other lengths fall back to 8.
     */
    public int shipTag(int shipType){
    	int tagNum = 8;
    	switch (shipType){
    	case 2:
    		tagNum = 11;
    		break;
    	case 3:
    		tagNum = 9;
    		break;
    	case 4:
    		tagNum = 8;
    		break;
    	}
    	return tagNum;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
    	boolean ret = super.onCreateOptionsMenu(menu);
    	// Item ids 1 to 4 are what onOptionsItemSelected switches on, and the last argument sets
    	// the display order.
    	menu.add(0, 1, 0, R.string.saveBtn);
    	menu.add(0, 2, 1, R.string.removeBtn);
    	menu.add(0, 3, 2, R.string.resetBtn);
    	menu.add(0, 4, 3, R.string.returnBtn);
    	return ret;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
    	boolean ret = super.onOptionsItemSelected(item);
    	
    	mSoundPool.play(mSeButton, 1, 1, 0, 0, 1.5f);
    	
    	switch (item.getItemId()){
    	case 1:	// 保存ボタンを押した時
    		// Runs the same checks and dialogs as the save button.
    		saveBtnClick.onClick(saveBtn);
    		break;
    	case 2:	// 削除ボタンを押した時
			// Blanks the screen and replaces the three ships with new instances; the preferences
			// are not touched, so the stored layout stays until the next save.
			AlertDialog.Builder removeAlert = new AlertDialog.Builder(mContext);
			removeAlert.setTitle(R.string.alert_title3);
			removeAlert.setMessage(R.string.alert_message3)
			.setPositiveButton(
				"OK",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mSoundPool.play(mSeButton, 1, 1, 0, 0, 1.5f);
		    			// 画面を初期化
		    		    for (int i = 0; i < mMapGrid.getCount(); i++){
		    		    	((ImageView)mMapGrid.getChildAt(i)).setImageResource(R.drawable.tile_blank2);
		    		    	mMapGrid.getChildAt(i).setTag(0);
		    		    }
		    		    
		    		    // 各艦を再インスタンス化
		    			fourShip1 = new Ship(4);
		    			threeShip1 = new Ship(3);
		    			twoShip1 = new Ship(2);
		    			
		    			// 各艦の展開状況をクリア
		    			getDeployText(4).setText("");
		    			getDeployText(3).setText("");
		    			getDeployText(2).setText("");
					}
					
				}
			).setNeutralButton("Cancel", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mSoundPool.play(mSeCancel, 1, 1, 0, 0, 1.5f);						
				}
				
			});
			removeAlert.setCancelable(true);
			AlertDialog removeDialog = removeAlert.create();
			removeDialog.show();
    		break;
    	case 3:	// 初期化ボタンを押した時
			// Discards unsaved edits by blanking the grid and rebuilding the ships from the saved
			// keys, with the same defaults as onCreate.
			AlertDialog.Builder resetAlert = new AlertDialog.Builder(mContext);
			resetAlert.setTitle(R.string.alert_title4);
			resetAlert.setMessage(R.string.alert_message4)
			.setPositiveButton(
				"OK",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mSoundPool.play(mSeButton, 1, 1, 0, 0, 1.5f);
		    			// 画面を初期化
		    		    for (int i = 0; i < mMapGrid.getCount(); i++){
		    		    	((ImageView)mMapGrid.getChildAt(i)).setImageResource(R.drawable.tile_blank2);
		    		    	mMapGrid.getChildAt(i).setTag(0);
		    		    }
		    			fourShip1 = new Ship(4);
		    			fourShip1.setTopIndex(mFleetData.getInt("FOUR_SQUARE_1", -1));
		    			fourShip1.setDirection(mFleetData.getBoolean("FOUR_DIRECTION_1", true));
		    			
		    			threeShip1 = new Ship(3);
		    			threeShip1.setTopIndex(mFleetData.getInt("THREE_SQUARE_1", -1));
		    			threeShip1.setDirection(mFleetData.getBoolean("THREE_DIRECTION_1", true));
		    			
		    			twoShip1 = new Ship(2);
		    			twoShip1.setTopIndex(mFleetData.getInt("TWO_SQUARE_1", -1));
		    			twoShip1.setDirection(mFleetData.getBoolean("TWO_DIRECTION_1", true));
		    			
	    			    // The grid was blanked above, so the saved ships are redrawn onto empty
	    			    // cells; a ship never saved stays unplaced.
	    			    fourShip1.shipDeploy(mMapGrid, shipImages);
	    			    threeShip1.shipDeploy(mMapGrid, shipImages);
	    			    twoShip1.shipDeploy(mMapGrid, shipImages);

	    			    getDeployText(4).setText(fourShip1.getTopIndex() != -1 ? "OK!" : "");
	    			    getDeployText(3).setText(threeShip1.getTopIndex() != -1 ? "OK!" : "");
	    			    getDeployText(2).setText(twoShip1.getTopIndex() != -1 ? "OK!" : "");
					}
					
				}
			).setNeutralButton("Cancel", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mSoundPool.play(mSeCancel, 1, 1, 0, 0, 1.5f);						
				}
				
			});
			resetAlert.setCancelable(true);
			AlertDialog alertDialog = resetAlert.create();
			alertDialog.show();
    		break;
    	case 4:
    		// Leaves without saving.
    		finish();
    		break;
    	}
		
    	return ret;
    }
    
}
