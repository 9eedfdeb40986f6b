/*
 * Title screen that routes the player to the game in normal or hard mode, to the fleet editor, or
 * to the manual. Each time the screen resumes, it reloads saved preferences to decide whether the
 * hard button is shown and whether start is enabled. It also creates a fresh SoundPool, which
 * onPause releases. The button listeners play sounds from that pool, so they depend on onResume
 * having run after the last onPause.
 */
package jp.co.calnonix.NavalBattle;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

public class Top extends Activity {
	
	private Button mStartBtn;
	private Button mHardBtn;
	private SoundPool mSoundTop;
	private int mSeAlert;
	private int mSeTrans;
    private SharedPreferences mSetting;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// 設定ファイルの読み込み
		mSetting = PreferenceManager.getDefaultSharedPreferences(this);
		
		// スタートボタン
        mStartBtn = (Button) findViewById(R.id.startBtn);
        // エディットボタン
        Button editBtn = (Button) findViewById(R.id.editBtn);
        // ハードボタン
        mHardBtn = (Button)findViewById(R.id.hardBtn);
        
        // スタートボタン押下時の動作
    	mStartBtn.setOnClickListener(eventStartBtn);
        // エディットボタン押下時の動作
    	editBtn.setOnClickListener(eventEditBtn);

    }
    
    @Override
    public void onPause(){
    	super.onPause();
    	// The pool is released here and rebuilt in onResume, so a resumed screen never plays
    	// through a released pool.
    	mSoundTop.release();

    }

    @Override
    public void onResume(){
    	super.onResume();

    	// ハードボタン表示制御
        boolean release_flg = mSetting.getBoolean("RELEASE_FLG", false);
        // This only ever makes the button visible and never hides it, so once the flag is true the
        // button stays shown.
        if(release_flg){
        	// 解放済みであればハードボタンを表示し、押下時の動作を設定する。
            mHardBtn.setVisibility(View.VISIBLE);
            mHardBtn.setOnClickListener(eventHardBtn);
        }

    	// スタートボタン表示制御
        int fourSquare = mSetting.getInt("FOUR_SQUARE_1", -1);
        // Starting requires a placed 4-square ship, which is the same key that MapAdapter reads
        // for that ship.
        if(fourSquare == -1){
        	// 4マス船が配置されていなければスタートボタンを使用不可にする。
        	mStartBtn.setEnabled(false);
        }else{
        	// 4マス船が配置されていればスタートボタンを使用可能にする。
        	mStartBtn.setEnabled(true);
        }

        // 効果音の読み込み
        mSoundTop = new SoundPool(5,AudioManager.STREAM_MUSIC,0);
        mSeAlert = mSoundTop.load(this, R.raw.alarm01, 1);
        mSeTrans = mSoundTop.load(this, R.raw.step09, 1);
    }

	// メニューの作成（マニュアルボタンを作成する）
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean ret = super.onCreateOptionsMenu(menu);
		// The item uses id 1 in group 0. onOptionsItemSelected does not check the id, so any
		// selected item opens the manual.
		menu.add(0, 1,0,R.string.manualBtn);

		return ret;
	}

	// メニュー処理（マニュアルボタン押下時）
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// マニュアル画面へ遷移
		Intent intent = new Intent(this,Manual.class);
		startActivity(intent);

		return false;
	}

	// スタートボタンのクリック処理
    private View.OnClickListener eventStartBtn = new View.OnClickListener() {
		
		public void onClick(View v) {
			// 効果音を再生し、遅延をかける（指定ミリ秒停止させる）。
			mSoundTop.play(mSeAlert, 1.0f, 1.0f, 0, 0, 1.0f);
        	// This plays at 1.5 times normal rate, while the alarm plays at normal rate.
        	mSoundTop.play(mSeTrans, 1.0f, 1.0f, 0, 0, 1.5f);
        	try {
				// Sleeping here blocks the UI thread for one second so the sounds can be heard
				// before the next screen starts.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        	// ゲーム画面へ遷移
		   	Intent intent = new Intent(Top.this,Game.class);
		   	// The value false selects normal mode in Game; the hard button passes true.
		   	intent.putExtra("mode_flg", false);
			startActivity(intent);
		}
	};

    // エディットボタンのクリック処理
    private View.OnClickListener eventEditBtn = new View.OnClickListener() {
		
		public void onClick(View v) {
			// 効果音を再生し、遅延をかける（指定ミリ秒停止させる）。
        	mSoundTop.play(mSeTrans, 1.0f, 1.0f, 0, 0, 1.5f);
        	try {
				// The pause is shorter than start's one second because only the transition sound
				// plays here.
				Thread.sleep(600);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        	// 編集画面へ遷移
		   	Intent intent = new Intent(Top.this,Edit.class);
			startActivity(intent);
		}
	};
	
    // ハードボタンのクリック処理
    private View.OnClickListener eventHardBtn = new View.OnClickListener() {
		
		public void onClick(View v) {
			// 効果音を再生し、遅延をかける（指定ミリ秒停止させる）。
			mSoundTop.play(mSeAlert, 1.0f, 1.0f, 0, 0, 1.5f);
	       	mSoundTop.play(mSeTrans, 1.0f, 1.0f, 0, 0, 1.5f);
	       	try {
				Thread.sleep(1200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	       	// ゲーム画面へ遷移
		   	Intent intent = new Intent(Top.this,Game.class);
            // The value true selects hard mode in Game. This listener is attached only once
            // RELEASE_FLG is set.
            intent.putExtra("mode_flg", true);
			startActivity(intent);
		}
	};

}
