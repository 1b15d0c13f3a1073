package tw.com.velrenia.data;

/**
 * Attributes of one update item: the byte size of its zip.
 */
public class IMapUpdateDescItemAttrData extends BaseDataModel {

	/**
	 * The field name is the YAML key; renaming it changes the mapping.
	 */
	public long size;

}
