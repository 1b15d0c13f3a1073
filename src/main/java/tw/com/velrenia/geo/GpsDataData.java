package tw.com.velrenia.geo;

import tw.com.velrenia.data.BaseDataModel;

/**
 * Coordinates are in millionths of a degree; -1 marks an unset value.
 */
public class GpsDataData extends BaseDataModel {
	// 實體資料 - 座標
	public int x = -1, y = -1;
	public int elevation; // 海拔高度
	public int speed; // 即時車速
	public int type;
	
	// 移動 - 累積資料
	public int accumulated_Distance, accumulated_Duration;
}
