/*
 * Small helpers. Subclasses supply print, which debugDumpMatches uses to show regex groups. Two
 * static methods count digits in text and look up an installed package's version code and name.
 */
package tw.com.velrenia.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.List;
import java.util.regex.Matcher;

public abstract class HelperUtil {
	public abstract void print(String string);

    /**
     * The matcher must already have a successful match, or group throws IllegalStateException. A
     * group that took no part in the match prints as "null".
     */
    public void debugDumpMatches(Matcher matcher) {
        int totalGroupCnt = matcher.groupCount();

        // notice index starts from 1!!
        for (int i = 1; i <= totalGroupCnt; ++i) {
            this.print("group #" + i + " = " + matcher.group(i));
        }
    }

    public static int countDigits(CharSequence charSeq) {
        int numberDigits = 0;

        assert (null != charSeq);

        // Character.isDigit counts any Unicode decimal digit, not only 0 to 9, so "a1b22" gives 3.
        // A null argument fails the assert only with assertions on; otherwise length() throws
        // NullPointerException.
        for (int i = 0; i < charSeq.length(); ++i) {
            if (Character.isDigit(charSeq.charAt(i))) {
                ++numberDigits;
            }
        }

        return numberDigits;
    }

    public static String[] getInstalledApps(String PackageName, Context _ctx) {

        // The result stays {"", ""} when no package matches. The compare ignores case, and a later
        // match overwrites an earlier one. A null versionName becomes the text "null" through
        // String.valueOf.
        String[] strVersionArray = new String[] { "", "" };
        List<PackageInfo> packs = _ctx.getPackageManager().getInstalledPackages(0);

        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);

            if (p.packageName.equalsIgnoreCase(PackageName)) {
                // versionNumber
                strVersionArray[0] = String.valueOf(p.versionCode);
                // versionName
                strVersionArray[1] = String.valueOf(p.versionName);

            }
        }
        return strVersionArray;
    }

}
