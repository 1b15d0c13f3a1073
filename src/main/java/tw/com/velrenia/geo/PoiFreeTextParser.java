/*
 * Scans free text for points of interest with one alternation pattern. At each position it tries a
 * geo URI, then a phone-like run of digits, then an address built from Chinese unit characters
 * such as 市, 區, 路, 巷 and 號. Each accepted match becomes a ProfilePoiGpsDataData, through GeoUri
 * for geo URIs. addHit appends it to a static list that parse resets at the start and returns. The
 * result list and the optional debug helper are static and shared by every call.
 */
package tw.com.velrenia.geo;

import android.net.Uri;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tw.com.velrenia.util.HelperUtil;

public class PoiFreeTextParser {

	/**
	 * Stays null when no hit was added, so callers get null rather than an empty list.
	 */
	private static ArrayList<ProfilePoiGpsDataData> profilePoiGpsDataDataArrayList;
	private static HelperUtil helperUtil = null;
	
	private static Pattern telPattern = null;
	private static Pattern addressPattern = null;
	private static Pattern poiPattern = null;
	private static Pattern plusDashParenthesesRemoverPattern = null;
	private static Pattern newLineReplacerPattern = null;
	/**
	 * A phone hit needs more than this many digits left after '+', '-', '(' and ')' are removed.
	 */
	private static int MIN_TEL_DIGITS = 5;
	private static int MIN_ADDR_LENGTH = 2; // 地址字數不大於這個數的，不認為是地址
	private static int MAX_HITS = 10;
	
	private PoiFreeTextParser() {
		;
	}
	
	/**
	 * Stops once the hit count exceeds maxHits, so up to maxHits + 1 records can return; with
	 * maxHits 10, at most 11.
	 */
	public static ArrayList<ProfilePoiGpsDataData> parse(CharSequence input, int maxHits) {
		profilePoiGpsDataDataArrayList = null;
		if (newLineReplacerPattern == null) {
			newLineReplacerPattern = Pattern.compile("(\\n|\\n )");
		}
		if (plusDashParenthesesRemoverPattern == null) {
			plusDashParenthesesRemoverPattern = Pattern.compile("[\\+\\-\\(\\)]");
		}
		if (poiPattern == null) {
			// 1: geo URI
			// 2: phone number
			// 3: address
			// groups of address
			// 4: 市
			// 5: 區
			// 6: 縣
			// 7: 鄉鎮
			// 8: 里
			// 9: 鄰
			// 10: 村
			// 11: 村(\\w*)
			// 12: 路街臨
			// 13: 路(段)、街、臨
			// 14: 段
			// 15: 巷
			// 16: 弄
			// 17: 號
			// 18: 樓
			// 19: 之、室、座
			// 20: 之
			// 21: 室、座
			poiPattern = Pattern.compile(
					"(geo:\\S*)"
					+ "|(\\+[\\d-\\(\\)]{3,20}|[\\d-\\(\\)]{3,20})"
					+ "|(([\\p{L}\\p{Nd}_]{1,2}市)?([\\p{L}\\p{Nd}_]{1,4}區)?([\\p{L}\\p{Nd}_]{1,3}縣)?([\\p{L}\\p{Nd}_]{1,3}鄉|[\\p{L}\\p{Nd}_]{1,3}鎮)?([\\p{L}\\p{Nd}_]{1,3}里)?([\\p{L}\\p{Nd}_]{1,3}鄰)?([\\p{L}\\p{Nd}_]{1,3}村([\\p{L}\\p{Nd}_]*))?([\\p{L}\\p{Nd}_]{1,4}(路(\\s*[\\p{L}\\p{Nd}_]{1,2}\\s*段)?|街|臨))?(\\s*[\\p{L}\\p{Nd}_]{1,4}\\s*巷)?(\\s*[\\p{L}\\p{Nd}_]{1,4}\\s*弄)?(\\s*[\\p{L}\\p{Nd}_]{1,4}\\s*號(\\s*[\\p{L}\\p{Nd}_]{1,3}\\s*樓)?)?((之\\s*[\\p{L}\\p{Nd}_]{1,2})|(\\s*[\\p{L}\\p{Nd}_]{1,2}\\s*室|座))?)"
			);
		}
		// new line is \n (+optional space)
		CharSequence newLineReplacedWithSpaceInput = newLineReplacerPattern.matcher(input).replaceAll(" ");
		Matcher poiMatcher = poiPattern.matcher(newLineReplacedWithSpaceInput);
		int numHits = 0;
		while (poiMatcher.find()) {
			// The address alternative consists only of optional groups and can match an empty
			// string, so find() also yields zero-length matches; they are skipped here.
			if (poiMatcher.group().length() == 0) {
				continue;
			}
			ProfilePoiGpsDataData profilePoiGpsDataData = null;
			String geo = poiMatcher.group(1);
			if (geo != null) {
				// A malformed URI makes GeoUri.parse throw IllegalArgumentException, which is not
				// caught here and ends the whole parse.
				GeoUri geoUri = GeoUri.parse(Uri.parse(geo));
				profilePoiGpsDataData = geoUri.getProfilePoiGpsDataData();
			} else {
				String tel = poiMatcher.group(2);
				if (tel != null) {
					// Example: "(02)2345-6789" becomes "0223456789", 10 digits, and is kept;
					// "12-34" becomes "1234" and is dropped.
					tel = plusDashParenthesesRemoverPattern.matcher(tel).replaceAll("");
					if (tel.length() > MIN_TEL_DIGITS) { // tel length must be > 5
						profilePoiGpsDataData = new ProfilePoiGpsDataData();
						profilePoiGpsDataData.tel = tel;
					}
				} else {
					String address = poiMatcher.group(3);
					if (address != null) {
						if (helperUtil != null) {
							helperUtil.debugDumpMatches(poiMatcher);
						}
						// "中山路5號" passes through group 12, while "5巷3號" fills none of groups 4 to
						// 12 and is dropped.
						if (address.length() > MIN_ADDR_LENGTH && !isAddrContainsOnlyNumberOrRoom(poiMatcher)) { // must contain more than a number or room
							profilePoiGpsDataData = new ProfilePoiGpsDataData();
							profilePoiGpsDataData.address = address;
						}
					} else {
						assert false; // should never happen
					}
				}
			}
			if (profilePoiGpsDataData != null) { // null: not a valid poi
				addHit(profilePoiGpsDataData);
				if (++numHits > maxHits) {
					break;
				}
			} // else continue
		}
		return profilePoiGpsDataDataArrayList;
	}
	
	/**
	 * Returns true when groups 4 through 12 (市 up to 路, 街 or 臨) all failed to match, leaving only
	 * lane, alley, number, floor or room parts.
	 */
	private static boolean isAddrContainsOnlyNumberOrRoom(Matcher poiMatcher) {
		return poiMatcher.group(4) == null
				&& poiMatcher.group(5) == null
				&& poiMatcher.group(6) == null
				&& poiMatcher.group(7) == null
				&& poiMatcher.group(8) == null
				&& poiMatcher.group(9) == null
				&& poiMatcher.group(10) == null
				&& poiMatcher.group(11) == null
				&& poiMatcher.group(12) == null;
	}
	
	/**
	 * Creates the list on the first hit.
	 */
	private static void addHit(ProfilePoiGpsDataData profilePoiGpsDataData) {
		if (profilePoiGpsDataDataArrayList == null) {
			profilePoiGpsDataDataArrayList = new ArrayList<ProfilePoiGpsDataData>();
		}
		profilePoiGpsDataDataArrayList.add(profilePoiGpsDataData);
	}
	
	public static ArrayList<ProfilePoiGpsDataData> parse(CharSequence input) {
		return parse(input, MAX_HITS);
	}
	
	/**
	 * Once set, the helper stays in place for all later parse calls, which dump each address match
	 * through it.
	 */
	public static void setHelperUtilForDebugDump(HelperUtil helperUtil) {
		assert helperUtil != null;
		PoiFreeTextParser.helperUtil = helperUtil;
	}
}
