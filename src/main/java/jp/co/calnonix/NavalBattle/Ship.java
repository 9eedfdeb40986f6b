/*
 * Tracks one ship on the same 6×6 grid that MapAdapter uses: its size, head index, orientation,
 * remaining hit points and sunk state. Callers set the head and direction, and the occupied tiles
 * are then derived from those two values. shipDeploy draws the ship straight onto an existing
 * GridView's child ImageViews, using the same image-slot and tag scheme as MapAdapter. A sunk ship
 * gets tag 7 instead of its size tag.
 */
package jp.co.calnonix.NavalBattle;

import android.widget.GridView;
import android.widget.ImageView;

/**
 * 船クラス
 */
public class Ship {

	/**
	 * This array is allocated once and rewritten on each getLocation call, so every call returns
	 * the same array instance.
	 */
	private int[] location;				// 船が陣取っているGrid位置の配列
	private int topIndex;				// 頭の位置
	private int shipType;               // 船の種類
	/**
	 * The value true means vertical (extending downward) and false means horizontal (extending
	 * leftward); the default is false.
	 */
	private boolean direction;			// 船の向き
	private boolean destroyFlg;			// 撃沈済み
	private int hitPoint;				// 撃沈となるまでの残りヒットポイント

	
	/**
	 * コンストラクタ。引数にとった船のサイズをもとにオブジェクトを初期化する。
	 * 撃沈されたものと見なされるヒットポイントまでの残数は船のサイズに等しい。
	 * 船の頭のGrid上の位置には-1を入れる
	 * 
	 * @param shipSize 船のサイズ（マス数）
	 */
	Ship(int shipSize){
		
		this.shipType = shipSize;
		// Hit points start equal to the ship's size, so a 3-square ship sinks after three hits.
		this.hitPoint = shipType;
		topIndex = -1;
		// 位置を格納する配列を船のサイズ分確保
		location = new int[shipSize];
		destroyFlg = false;
		
	}

	
	/**
	 * 強制的に撃沈扱いにするメソッド。
	 */
	public void setDestroy(){
		
		// Only the sunk flag changes here; hitPoint keeps its current value.
		destroyFlg = true;
		
	}
	
	/**
	 * ヒットポイントを1つ減らすメソッド。
	 * ヒットポイントが0となれば撃沈扱いとなる。
	 */
	public void hit(){
		
		// Nothing stops further hits, so hitPoint can drop below zero after the ship has sunk.
		hitPoint--;
		if(hitPoint <= 0){
			destroyFlg = true;
		}
		
	}
	
	/**
	 * 現在のヒットポイントを返すメソッド
	 * 
	 * @return 現在のヒットポイント
	 */
	public int getHitPoint(){
		
		return hitPoint;
		
	}
	
	/**
	 * 戦艦が陣取っているGrid位置の要素のインデックスを返す。
	 * @return 戦艦が陣取っているGrid位置のインデックスが入った配列
	 */
	public int[] getLocation() {
		
		// Tiles are recomputed from topIndex on every call. For example, a vertical 3-square ship
		// with its head at 1 gives 1, 7 and 13, and a horizontal one with its head at 11 gives 11,
		// 10 and 9.
		if(direction){
			for(int i=0;i < shipType;i++){
				location[i] = topIndex + (i * 6);
			}
		}else{
			for(int i=0;i < shipType;i++){
				location[i] = topIndex - i;
			}
		}
		return location;
	}
	
	/**
	 * 戦艦の頭の位置にあたるGrid位置の要素のインデックスを返す。
	 * @return 戦艦の頭の位置
	 */
	public int getTopIndex(){
		
		return topIndex;
		
	}
	
	/**
	 * 戦艦の位置に対応するGrid位置の要素のインデックスを設定する。
	 * @param index 船の頭の位置にあたるGrid位置の要素のインデックス
	 */
	public void setTopIndex(int index){
		
		this.topIndex = index;
		
	}
	
	/**
	 * 船の向きを返す。
	 * @return 船の向き（trueなら縦方向、falseなら横方向）
	 */
	public boolean getDirection(){
		
		return direction;
		
	}
	
	
	/**
	 * 船の向きを設定する。
	 * @param direction 船の向き
	 */
	public void setDirection(boolean direction){
		
		this.direction = direction;
		
	}	
	
	
	
	/**
	 * 船のサイズと撃沈状態から、タイルに設定するタグの数値を算出するメソッド。
	 * 
	 * @param shipType 船のサイズ（マス数）
	 * @return タグに利用するための数値
	 */
	public int shipTag(int shipType) {
		int value = 8;
		// A sunk ship always gets 7, whatever its size. Otherwise sizes 2, 3 and 4 map to 11, 9
		// and 8, and any other size falls back to 8.
		if(destroyFlg){
			value = 7;
		}else{
			switch(shipType){
			case 2:
				value = 11;
				break;
			case 3:
				value = 9;
				break;
			case 4:
				value = 8;
				break;
			default:
				break;
			}
		}

		return value;
		
	}

	
/**
 * Draws the ship only if topIndex has been set. Grid positions are used directly as child indexes,
 * so this relies on every tile being laid out as a child of mapGrid.
 */
public void shipDeploy(GridView mapGrid,int[] mShipImages){
	
	if(topIndex != -1){
		
		// タイルに付与するタグ
		int tagVal = shipTag(this.shipType);
		
		if(direction){
			// 船を表すタイルを設定する
			((ImageView)mapGrid.getChildAt(topIndex)).setImageResource(mShipImages[0]);
			
			// タグを設定する
			mapGrid.getChildAt(topIndex).setTag(tagVal);
			
			for(int i = 1;i<shipType;i++){
				// The last segment gets the tail image (slot 2 vertical, slot 5 horizontal); the
				// segments between head and tail get the middle image.
				if(i == shipType - 1){
					// 船を表すタイルを設定する
					((ImageView)mapGrid.getChildAt(topIndex + (i * 6))).setImageResource(mShipImages[2]);
				
					// タグを設定する
					mapGrid.getChildAt(topIndex + (i * 6)).setTag(tagVal);
				
				}else{
					// 船を表すタイルを設定する
					((ImageView)mapGrid.getChildAt(topIndex + (i * 6))).setImageResource(mShipImages[1]);
					
					// タグを設定する
					mapGrid.getChildAt(topIndex + (i * 6)).setTag(tagVal);
					
				}

			}
		}else{
			// 船を表すタイルを設定する
			((ImageView)mapGrid.getChildAt(topIndex)).setImageResource(mShipImages[3]);
						
			// タグを設定する
			mapGrid.getChildAt(topIndex).setTag(tagVal);
			
			for(int i = 1;i<shipType;i++){
				if(i == shipType - 1){
					// 船を表すタイルを設定する
					((ImageView)mapGrid.getChildAt(topIndex - i)).setImageResource(mShipImages[5]);
				
					// タグを設定する
					mapGrid.getChildAt(topIndex - i).setTag(tagVal);
				}else{
					// 船を表すタイルを設定する
					((ImageView)mapGrid.getChildAt(topIndex - i)).setImageResource(mShipImages[4]);
					
					// タグを設定する
					mapGrid.getChildAt(topIndex - i).setTag(tagVal);
				}
			}
		}
	}
}
    
}
