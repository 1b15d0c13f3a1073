/*
 * Describes one update item by its URL and an attribute object.
 */
package tw.com.velrenia.data;

public class IMapUpdateDescItemData extends BaseDataModel {

	public String url;
	public IMapUpdateDescItemAttrData attr;
	
}
