package tw.com.velrenia.data;

/**
 * Account information sent as the body of the map service login.
 */
public class PpgmAccountInfoData extends BaseDataModel {
}
