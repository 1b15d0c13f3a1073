/*
 * Converts between geo URIs and ProfilePoiGpsDataData records in both directions. parse(Uri) reads
 * latitude, longitude and optional elevation with an RFC 5870 style pattern. If that fails, it
 * tries a Google Maps style pattern with a '?' query, then sorts the parameters into the record's
 * name, tel and photoUrl or into geoExtraParams. parse(ProfilePoiGpsDataData) only wraps an
 * existing record. prepareUri builds the output strings for both styles and the title together on
 * the first call of any getter that needs them, and caches them once the record has coordinates.
 * The regex patterns live in static fields, compiled on first use and shared by all instances.
 */
package tw.com.velrenia.geo;

import android.net.Uri;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeoUri {

	private static final String SCHEME_GEO = "geo";
	/**
	 * extractParams skips parameter strings of this length or less: "a=b" (3 chars) is ignored,
	 * while "ab=c" (4) is parsed.
	 */
	private static final int MIN_MEANINGFUL_PARAMS_STRING = 3;
	
	private static Pattern rfc5870Pattern = null;
	private static Pattern googleMapsPattern = null;
	private static Pattern dotRemoverPattern = null;
	
	/**
	 * Set only by parse(Uri); it stays null for instances made from a record.
	 */
	private Uri uri;
	protected ProfilePoiGpsDataData profilePoiGpsDataData = null;
	/**
	 * Created lazily on the first parameter that is not name, tel or photoUrl, so it is null when
	 * there were none.
	 */
	protected HashMap<String, String> geoExtraParams = null;
	/**
	 * prepareUri fills this with the first non-null of name, address and tel, in that order.
	 */
	protected String title = null;
	/**
	 * Both stay null until prepareUri builds them, and they are always assigned together.
	 */
	protected String stringUriRfc5870 = null, stringUriGoogleMaps = null;
	
	/**
	 * Instances come only from the two static parse methods.
	 */
	private GeoUri() {
		;
	}
	
	/**
	 * Throws IllegalArgumentException when the scheme-specific part fits neither pattern, for
	 * example geo:abc.
	 */
	public static GeoUri parse(Uri uri) {
		// These checks run only when assertions are enabled; otherwise any URI goes straight to
		// the patterns.
		assert uri.getScheme().equals(SCHEME_GEO);
		assert uri.isAbsolute();
		if (dotRemoverPattern == null) {
			dotRemoverPattern = Pattern.compile("\\.");
		}
		GeoUri geoUri = new GeoUri();
		geoUri.uri = uri;
		
		// RFC 5870 style
		// "geo:" lat "," lon ["," elevation ] ";" params
		// geo:25.033671226717285,121.56455767957743;name=foobar
		// geo:25.033671226717285,121.56455767957743,123;name=foobar
		//
		// Google Maps style
		// Query might not be URL ENCODED
		// geo:{lat},{lon}?q={query}
		// geo:40.70,73.99?q=19+Hudson+St+(London)

		// groups 1-2 in both styles: latitude and longitude
		// group 3: "," followed by the elevation
		// group 4: elevation
		
		// for rfc 5870
		// group 5: parameters following ";"
		//
		// for google maps
		// group 5: "q=" if present
		// group 6: query string without ? or q=
		
		String urlBody = uri.getSchemeSpecificPart();
		// A plain "lat,lon[,elevation]" has no parameters: it is read as RFC 5870 with none
		if (urlBody.indexOf(';') < 0 && urlBody.indexOf('?') < 0) {
			// Both patterns need a ';' or '?', so without this neither would match; group 5 is
			// then empty and extractParams ignores it.
			urlBody += ";";
		}
		
		if (rfc5870Pattern == null) {
			// A coordinate keeps at most 9 decimals (its extra digits are skipped) and at most 3
			// integer digits; the lazy ".*?" skips what follows the elevation.
			rfc5870Pattern = Pattern.compile("(\\d{1,3}\\.\\d{1,9})\\d*,(\\d{1,3}\\.\\d{1,9})\\d*(,(\\d{1,6})){0,1}.*?;(.*)");
		}
		// Android's getSchemeSpecificPart returns the part already percent-decoded, so parameter
		// values reach extractParams without escapes.
		Matcher rfc5870Matcher = rfc5870Pattern.matcher(urlBody);
		
		// This style is tried first, so a ';' anywhere after the coordinates selects it even when
		// a '?' is also present.
		if (rfc5870Matcher.matches()) {
			geoUri.profilePoiGpsDataData = new ProfilePoiGpsDataData();
			// Scales degrees to integer micro-degrees by formatting to six decimals and removing
			// the dot: 25.033671226717285 becomes "25.033671", then 25033671, and
			// 121.56455767957743 rounds to 121564558. Latitude goes to y, longitude to x.
			geoUri.profilePoiGpsDataData.gpsDataData.y = Integer.valueOf(dotRemoverPattern.matcher(String.format(Locale.US, "%.6f", Double.valueOf(rfc5870Matcher.group(1)))).replaceAll(""));
			geoUri.profilePoiGpsDataData.gpsDataData.x = Integer.valueOf(dotRemoverPattern.matcher(String.format(Locale.US, "%.6f", Double.valueOf(rfc5870Matcher.group(2)))).replaceAll(""));
			// Elevation takes whole digits only and is 0 when absent.
			geoUri.profilePoiGpsDataData.gpsDataData.elevation
				= rfc5870Matcher.group(4) == null ? 0
					: Integer.valueOf(rfc5870Matcher.group(4));
			
			// Group 5 is everything after the first ';' that follows the coordinates.
			geoUri.extractParams(rfc5870Matcher.group(5));
		} else {
			if (googleMapsPattern == null) {
				// The coordinate part is the same as in the RFC pattern, but the parameters follow
				// '?', with an optional "q=" captured on its own.
				googleMapsPattern = Pattern.compile("(\\d{1,3}\\.\\d{1,9})\\d*,(\\d{1,3}\\.\\d{1,9})\\d*(,(\\d{1,6})){0,1}.*?\\?(q=){0,1}(.*)");
			}
			Matcher googleMapsMatcher = googleMapsPattern.matcher(urlBody);
			
			if (googleMapsMatcher.matches()) {
				geoUri.profilePoiGpsDataData = new ProfilePoiGpsDataData();
				geoUri.profilePoiGpsDataData.gpsDataData.y = Integer.valueOf(dotRemoverPattern.matcher(String.format(Locale.US, "%.6f", Double.valueOf(googleMapsMatcher.group(1)))).replaceAll(""));
				geoUri.profilePoiGpsDataData.gpsDataData.x = Integer.valueOf(dotRemoverPattern.matcher(String.format(Locale.US, "%.6f", Double.valueOf(googleMapsMatcher.group(2)))).replaceAll(""));
				geoUri.profilePoiGpsDataData.gpsDataData.elevation
					= googleMapsMatcher.group(3) == null ? 0
						: Integer.valueOf(googleMapsMatcher.group(4));
					
				if (googleMapsMatcher.group(5) == null) { // param name not given
					// Without "q=", the query is still split into key=value pairs, so ?name=foo
					// sets the record's name.
					geoUri.extractParams(googleMapsMatcher.group(6));
				} else { // param name is given, assume param name is q and do not extract
					assert geoUri.geoExtraParams == null;
					geoUri.geoExtraParams = new HashMap<String, String>();
					// The whole remaining text is kept unsplit as the value of q, e.g.
					// "19+Hudson+St+(London)".
					geoUri.geoExtraParams.put("q", googleMapsMatcher.group(6));
				}
			} else {
				throw new IllegalArgumentException("Parsing failed - syntax error of given geo URI");
			}
		}
		return geoUri;
	}

	/**
	 * Wraps the given record as is, without copying it, so getUri then returns null. The assertion
	 * requires coordinates or at least one of name, tel and address.
	 */
	public static GeoUri parse(ProfilePoiGpsDataData profilePoiGpsDataData) {
		assert (profilePoiGpsDataData.gpsDataData != null
				&& profilePoiGpsDataData.gpsDataData.x != -1 && profilePoiGpsDataData.gpsDataData.y != -1)
				|| (profilePoiGpsDataData.name != null
				|| profilePoiGpsDataData.tel != null
				|| profilePoiGpsDataData.address != null);
		GeoUri geoUri = new GeoUri();
		geoUri.profilePoiGpsDataData = profilePoiGpsDataData;
		return geoUri;
	}
	
	public Uri getUri() {
		return uri;
	}
	
	public ProfilePoiGpsDataData getProfilePoiGpsDataData() {
		return profilePoiGpsDataData;
	}
	
	public HashMap<String, String> getGeoExtraParams() {
		return geoExtraParams;
	}
	
	/**
	 * Splits on '&' or ';', then each piece on '='. Only pieces that split into exactly two parts
	 * count: "k=" splits into one part and "a=b=c" into three, so both are skipped. Values are
	 * stored as given, and a repeated key keeps its last value. profilePoiGpsDataData must be set
	 * before this is called.
	 */
	private void extractParams(String paramsString) {
		if (paramsString.length() > MIN_MEANINGFUL_PARAMS_STRING) { // shorter strings are ignored
			String[] params = paramsString.split("(&|;)");
			for (String s : params) {
				String[] keyValuePair = s.split("=");
				if (keyValuePair.length == 2) { // key=value: ok
					if (keyValuePair[0].equals("name")) {
						profilePoiGpsDataData.name = keyValuePair[1];
					} else if (keyValuePair[0].equals("tel")) {
						profilePoiGpsDataData.tel = keyValuePair[1];
					} else if (keyValuePair[0].equals("photoUrl")) {
						profilePoiGpsDataData.photoUrl = keyValuePair[1];
					} else {
						if (geoExtraParams == null) {
							geoExtraParams = new HashMap<String, String>();
						}
						geoExtraParams.put(keyValuePair[0], keyValuePair[1]);
					}
				}
			}
		}
	}
	
	/**
	 * Expects micro-degree values and prints them as degrees with six decimals, latitude first:
	 * (25033671, 121564558) gives "25.033671,121.564558". Locale.US keeps '.' as the decimal
	 * separator whatever the device locale.
	 */
	public static String toCoordinateString(double y, double x) {
		return new StringBuilder(String.format(Locale.US, "%.06f", y / 1e6))
			.append(",").append(String.format(Locale.US, "%.06f", x / 1e6)).toString();
	}
	
	/**
	 * Produces the same text as toCoordinateString, returned as a builder so prepareUri can insert
	 * and append to it.
	 */
	public static StringBuilder toCoordinateStringBuilder(double y, double x) {
		StringBuilder coordinateStr = new StringBuilder();
		return coordinateStr.append(String.format(Locale.US, "%.06f", y / 1e6))
				.append(",").append(String.format(Locale.US, "%.06f", x / 1e6));
	}
	
	/**
	 * The body runs only while no string is cached. If the coordinates are unset (no gpsDataData,
	 * or x or y at -1), it leaves both strings and the title null, and later calls try again.
	 */
	private void prepareUri() {
		if (stringUriRfc5870 == null) {
			assert stringUriGoogleMaps == null;
			if (profilePoiGpsDataData.gpsDataData != null
					&& !(profilePoiGpsDataData.gpsDataData.x == -1 || profilePoiGpsDataData.gpsDataData.y == -1)) {
				StringBuilder rfc5870UrlStr = toCoordinateStringBuilder(profilePoiGpsDataData.gpsDataData.y, profilePoiGpsDataData.gpsDataData.x);
				// Uses two separate builders because each is then extended in its own way.
				StringBuilder googleMapsUrlStr = toCoordinateStringBuilder(profilePoiGpsDataData.gpsDataData.y, profilePoiGpsDataData.gpsDataData.x);
				
				rfc5870UrlStr.insert(0, "geo:");
				googleMapsUrlStr.insert(0, "geo:");
				rfc5870UrlStr.append(";");		
				googleMapsUrlStr.append("?q=");
				// meaningful parameters start at position+2
				int len = rfc5870UrlStr.length(); // googleMapsUrlStr is 2 chars longer here
				// Example: with name "Foo Bar" and tel "123", the RFC string gains
				// "&name=Foo+Bar&tel=123" and the Google one gains "+Foo+Bar+123". Dropping the
				// first character after each prefix then yields geo:...;name=Foo+Bar&tel=123 and
				// geo:...?q=Foo+Bar+123.
				if (profilePoiGpsDataData.name != null) {
					String encodedParam = URLEncoder.encode(profilePoiGpsDataData.name);
					rfc5870UrlStr.append("&name=").append(encodedParam);
					googleMapsUrlStr.append("+").append(encodedParam);
					if (title == null) title = profilePoiGpsDataData.name;
				}
				if (profilePoiGpsDataData.address != null) {
					String encodedParam = URLEncoder.encode(profilePoiGpsDataData.address);
					rfc5870UrlStr.append("&address=").append(encodedParam);
					googleMapsUrlStr.append("+").append(encodedParam);
					if (title == null) title = profilePoiGpsDataData.address;
				}
				if (profilePoiGpsDataData.tel != null) {
					String encodedParam = URLEncoder.encode(profilePoiGpsDataData.tel);
					rfc5870UrlStr.append("&tel=").append(encodedParam);
					googleMapsUrlStr.append("+").append(encodedParam);
					if (title == null) title = profilePoiGpsDataData.tel;
				}
				// photoUrl goes only into the RFC 5870 string, never into the Google Maps query.
				if (profilePoiGpsDataData.photoUrl != null) {
					rfc5870UrlStr.append("&photoUrl=").append(URLEncoder.encode(profilePoiGpsDataData.photoUrl));
				}
				if (rfc5870UrlStr.length() > len) { // has at least 1 parameter
					rfc5870UrlStr.deleteCharAt(len); // delete the first &
				}
				if (googleMapsUrlStr.length() > len + 2) { // photoUrl alone adds none here
					googleMapsUrlStr.deleteCharAt(len + 2); // delete +
				}
				stringUriRfc5870 = rfc5870UrlStr.toString();
				stringUriGoogleMaps = googleMapsUrlStr.toString();
			}
		}
	}
	
	/**
	 * Returns the Google Maps form; it needs set coordinates, since prepareUri builds nothing
	 * without them.
	 */
	public String toString() {
		prepareUri();
		return stringUriGoogleMaps.toString();
	}
	
	/**
	 * Returns the RFC 5870 form, with the same need for coordinates as toString.
	 */
	public String toStringRfc5870() {
		prepareUri();
		return stringUriRfc5870.toString();
	}
	
	/**
	 * Builds the strings first, because the title is set only as a side effect of prepareUri.
	 */
	public String getTitle() {
		prepareUri();
		return title;
	}
	
	/**
	 * The link text is the HTML-escaped title; with no name, address or tel, string concatenation
	 * renders the null title as null.
	 */
	public String getHyperLinkGoogleMaps() {
		prepareUri();
		return "<a href=\"" + stringUriGoogleMaps.toString() + "\">"
				+ htmlEncodeText(title)
				+ "</a>";
	}
	
	public String getHyperLinkRfc5870() {
		prepareUri();
		return "<a href=\"" + stringUriRfc5870.toString() + "\">"
				+ htmlEncodeText(title)
				+ "</a>";
	}
	
	/**
	 * Passes null through instead of handing it to TextUtils.htmlEncode.
	 */
	private static String htmlEncodeText(String s) {
		return s == null ? null : TextUtils.htmlEncode(s);
	}

}
