/*
 * Holds one point of interest: an optional category, coordinates and elevation in gpsDataData, and
 * text fields such as name, address and tel. GeoUri reads and fills these fields.
 */
package tw.com.velrenia.geo;

import tw.com.velrenia.data.BaseDataModel;

public class ProfilePoiGpsDataData extends BaseDataModel {
	public ProfilePoiCategoryData category;
	/**
	 * Created with each record, with x and y at -1, which GeoUri and toString treat as unset.
	 */
	public GpsDataData gpsDataData = new GpsDataData();
	public String address, description, labels, name, photoUrl, tel;
	public int createTime, deleteTime, lastUpdateTime;
	public String deleteActionUrl;
	public String updateActionUrl;
	
	/**
	 * 回傳值的字串：
	 * 1) tel text
	 * 2) address text
	 * 3) name text
	 * 4) 沒有上面的資料，就回傳y,x座標的字串，y為前半、x為後半
	 * 5) null: x或y未設定(-1)時
	 * @return 
	 */
	public String toString() {
		String s;
		if (tel != null) {
			s = tel;
		} else if (address != null) {
			s = address;
		} else if (name != null) {
			s = name;
		} else if (gpsDataData.x == -1 || gpsDataData.y == -1) { // unset
			assert false; // should never happen
			s = null;
		} else {
			s = GeoUri.toCoordinateString(gpsDataData.y, gpsDataData.x);
		}
		return s;
	}
}
