/*
 * Holds one POI category record: a numeric id, name, icon URL, three integer timestamps and update
 * and delete action URLs.
 */
package tw.com.velrenia.geo;

import tw.com.velrenia.data.BaseDataModel;

public class ProfilePoiCategoryData extends BaseDataModel {
    public int id;
    public String name;
    public String iconUrl;
    public int createTime;
    public int lastUpdate;
    public int deleteTime;
    public String updateActionUrl;
    public String deleteActionUrl;

}
