/*
 * Holds an update description: a version, the total size required and its items.
 */
package tw.com.velrenia.data;

public class IMapUpdateDescData extends BaseDataModel {

	public String ver;
	public long totalSizeRequired;
	public IMapUpdateDescItemData[] items;
	
}
