/*
 * Draws a 6×6 fleet map (36 tiles, six per row) from ship placements saved in the default
 * SharedPreferences. The constructor fills every tile with the empty image and tag 0, then
 * overlays the 4-, 3- and 2-square ships in that order, so a later ship overwrites an earlier
 * one's tiles where they overlap. getView hands each tile's image resource and tag to the grid.
 * The tag tells other code which ship occupies a tile: 8, 9 or 11 for the 4-, 3- or 2-square ship.
 */
package jp.co.calnonix.NavalBattle;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * 保存された船の配置をもとにグリッド描画を担うクラス
 * BaseAdapterを継承。
 */
class MapAdapter extends BaseAdapter {

	protected Context mContext;							// アクティビティのコンテキスト
	/**
	 * Expected to hold at least seven resources: 0–2 are the head, middle and tail of a vertical
	 * ship, 3–5 the head, middle and tail of a horizontal ship, and 6 the empty sea tile.
	 */
	protected int[] mShipImages;						// 船のタイルの選択肢を決める配列
	/**
	 * Each slot holds a drawable resource id for one grid position, row-major with six positions
	 * per row.
	 */
	protected Integer[] mThumbIds;						// 最終的に表示に用いるタイル配列
	/**
	 * Each slot is parallel to mThumbIds: 0 for an empty tile, otherwise the ship's tag value.
	 */
	protected int[] tagArray;							// タイルに付与するタグの配列

	/**
	 * コンストラクタ。引数にとったタイル配列をもとにタイル配列とタグ配列を初期化する。
	 * 
	 * @param c アクティビティのコンテキスト
	 * @param shipImages タイル配列
	 */
	public MapAdapter(Context c, int[] shipImages) {

		// 設定ファイルの読み込み
		SharedPreferences fleetData = PreferenceManager.getDefaultSharedPreferences(c);

		// 各種データの設定
		mContext = c;
		mShipImages = shipImages;
		mThumbIds = new Integer[36];
		tagArray = new int[36];
		
		// 配列を初期化（すべて未配置のタグを付与）
		for (int i = 0; i < 36; i++) {
			// Every tile starts as the empty image before any saved ship is drawn over it.
			mThumbIds[i] = mShipImages[6];
			tagArray[i] = 0;
		}
		
		// 設定された4マス船をタイルイメージとタグに反映
		boolean direction = fleetData.getBoolean("FOUR_DIRECTION_1", true);
		// The value -1 means this ship has not been placed, and it is then skipped entirely.
		int topIndex = fleetData.getInt("FOUR_SQUARE_1", -1);
		if(topIndex != -1){
			// A vertical ship runs downward from its head in steps of 6. For example, a head at 2
			// covers tiles 2, 8, 14 and 20.
			if(direction){
				mThumbIds[topIndex] = mShipImages[0];
				tagArray[topIndex] = 8;
				for(int i = 1;i<4;i++){
					// The last segment gets the tail image; the segments before it get the middle
					// image.
					if(i==3){
						mThumbIds[topIndex + (i * 6)] = mShipImages[2];
					}else{
						mThumbIds[topIndex + (i * 6)] = mShipImages[1];
					}
					tagArray[topIndex + (i * 6)] = 8;
				}
			}else{
				// A horizontal ship runs leftward from its head. For example, a head at 5 covers
				// tiles 5, 4, 3 and 2, so the head is the rightmost tile.
				mThumbIds[topIndex] = mShipImages[3];
				tagArray[topIndex] = 8;
				for(int i = 1;i<4;i++){
					if(i==3){
						mThumbIds[topIndex - i] = mShipImages[5];
					}else{
						mThumbIds[topIndex - i] = mShipImages[4];
					}
					tagArray[topIndex - i] = 8;
				}
			}
		}
		
		// 設定された3マス船をタイルイメージとタグに反映
		direction = fleetData.getBoolean("THREE_DIRECTION_1", true);
		topIndex = fleetData.getInt("THREE_SQUARE_1", -1);
		if(topIndex != -1){
			if(direction){
				mThumbIds[topIndex] = mShipImages[0];
				tagArray[topIndex] = 9;
				for(int i = 1;i<3;i++){
					if(i==2){
						mThumbIds[topIndex + (i * 6)] = mShipImages[2];
					}else{
						mThumbIds[topIndex + (i * 6)] = mShipImages[1];
					}
					tagArray[topIndex + (i * 6)] = 9;
				}
			}else{
				mThumbIds[topIndex] = mShipImages[3];
				tagArray[topIndex] = 9;
				for(int i = 1;i<3;i++){
					if(i==2){
						mThumbIds[topIndex - i] = mShipImages[5];
					}else{
						mThumbIds[topIndex - i] = mShipImages[4];
					}
					tagArray[topIndex - i] = 9;
				}
			}
		}
		
		// 設定された2マス船をタイルイメージとタグに反映
		direction = fleetData.getBoolean("TWO_DIRECTION_1", true);
		topIndex = fleetData.getInt("TWO_SQUARE_1", -1);
		if(topIndex != -1){
			if(direction){
				mThumbIds[topIndex] = mShipImages[0];
				tagArray[topIndex] = 11;
				// A 2-square ship has no middle segment, so the tail is placed directly one row
				// below the head, or one tile to its left.
				mThumbIds[topIndex + (6)] = mShipImages[2];
				tagArray[topIndex + (6)] = 11;
			}else{
				mThumbIds[topIndex] = mShipImages[3];
				tagArray[topIndex] = 11;
				mThumbIds[topIndex - 1] = mShipImages[5];
				tagArray[topIndex - 1] = 11;
			}
		}
	}

	/**
	 * 表示対象の要素数を返す。
	 * @see android.widget.Adapter#getCount()
	 * 
	 * @return タイル配列の要素数
	 */
	public int getCount() {
		// This is always 36, one item per grid tile.
		return mThumbIds.length;
	}

	/**
	 * 指定したインデックスの要素を返す。
	 * @see android.widget.Adapter#getItem(int)
	 * 
	 * @return タイル配列の指定したインデックスの要素（表示タイル情報）
	 */
	public Object getItem(int position) {
		return mThumbIds[position];
	}

	/**
	 * 指定したインデックスのIDを返す。
	 * @see android.widget.Adapter#getItemId(int)
	 * 
	 * @return タイル配列の指定したインデックスの要素（表示タイル情報）
	 */
	public long getItemId(int position) {
		// The drawable resource id doubles as the item id, so two tiles with the same image share
		// an id.
		return mThumbIds[position];
	}

	/**
	 * 指定したインデックスのタイル、タグを設定した
	 * イメージビューを返す。
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 * 
	 * @return 指定したインデックスのタイル、タグを設定したイメージビュー
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

        ImageView imageView;
        // A recycled view is reused as is; only a new ImageView gets layout params, scaling and
        // zero padding.
        if (convertView == null) {
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams( AbsListView.LayoutParams.WRAP_CONTENT,  AbsListView.LayoutParams.WRAP_CONTENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setPadding(0, 0, 0, 0);
        } else {
            imageView = (ImageView) convertView;
        }
        // The tag is set on every call so that a recycled view never keeps the previous tile's
        // ship tag.
        imageView.setTag(tagArray[position]);
        imageView.setImageResource(mThumbIds[position]);
        return imageView;
	}

}
