package tw.com.quaravel.provider;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;

import tw.com.velrenia.io.FileIO_Common_Variable;

public final class IAccountContract {
    // Content authority of the account provider
    public final static String AUTHORITY = "com.quaravel.account";

    /**
     * Keys under which account fields and properties are exchanged; every one starts with the same
     * account prefix so they stay apart from other extras.
     */
    public static final String ACCOUNT_FIELD_EMAIL_KEY = "com.quaravel.account.field.email";
    public static final String ACCOUNT_FIELD_FULLNAME_KEY = "com.quaravel.account.field.fullname";
    public static final String ACCOUNT_FIELD_PASSWORD_KEY = "com.quaravel.account.field.password";
    public static final String ACCOUNT_MEMBERSHIP_KEY = "com.quaravel.account.membership";
    public static final String ACCOUNT_FEATURE_KEY = "com.quaravel.account.feature";
    public static final String ACCOUNT_GENERAL_PROPERTIES_KEY = "com.quaravel.account.properties";
    public static final String ACCOUNT_FEATURE_ULTIMA_PROPERTIES_KEY = "com.quaravel.account.features.ultima.properties";

    // Values for account properties
    public static final String ACCOUNT_FEATURE_VALUE_ULTIMA = "com.quaravel.account.feature.ultima";

    /**
     * Membership values to compare against what the membership URI returns.
     */
    public static final String ACCOUNT_MEMBERSHIP_VALUE_FULL = "com.quaravel.account.membership.full";
    public static final String ACCOUNT_MEMBERSHIP_VALUE_PREMIUM = "com.quaravel.account.membership.premium";
    public static final String ACCOUNT_MEMBERSHIP_VALUE_RESTRICTED = "com.quaravel.account.membership.restricted";

    /**
     * Subscription flag for the feature, as an int: 0 means not subscribed and 1 means subscribed.
     */
    public static final int ACCOUNT_FEATURE_ULTIMA_NOT_SUBSCRIBED = 0;
    public static final int ACCOUNT_FEATURE_ULTIMA_SUBSCRIBED = 1;

    /**
     * Option keys; each social-login key below has a content URI of the same name further down.
     */
    public static final String ACCOUNT_OPTION_APP_ID_KEY = "com.quaravel.com.wsfms.appID";
    public static final String ACCOUNT_OPTION_FACEBOOK_PROPERTIES_KEY = "com.quaravel.account.options.facebook";
    // 新增facebook 登入 api version 20141007;
    public static final String ACCOUNT_OPTION_FACEBOOK_PROPERTIES_KEY_V20141007 = "com.quaravel.account.options.facebookv20141007";
    public static final String ACCOUNT_OPTION_WEIBO_PROPERTIES_KEY = "com.quaravel.account.options.weibo";
    public static final String ACCOUNT_OPTION_QQ_PROPERTIES_KEY = "com.quaravel.account.options.qq";
    public static final String ACCOUNT_OPTION_COMMUNITY_PROPERTIES_KEY = "com.quaravel.account.options.community";

    /**
     * Extras keys that carry an authenticator's HTTP status code and detail message back to the
     * caller.
     */
    public final static String AUTHENTICATOR_RESULT_HTTP_STATUS_CODE = "com.quaravel.wsfms.auth.result.httpStatusCode";
    public final static String AUTHENTICATOR_RESULT_DETAIL_MESSAGE = "com.quaravel.wsfms.auth.result.detailMessage";

    public final static Uri ACCOUNT_GENERAL_PROPERTIES_URI = Uri.parse("content://" + AUTHORITY + "/me/properties");
    /**
     * One-element array holding the feature value, for APIs that take a String[] of requested
     * features.
     */
    public final static String[] ACCOUNT_REQUEST_FEATURE_ULTIMA = {  ACCOUNT_FEATURE_VALUE_ULTIMA };
    public final static Uri ACCOUNT_FEATURE_ULTIMA_PROPERTIES_URI = Uri.parse("content://" + AUTHORITY + "/me/features/ultima/properties");
    public static final Uri ACCOUNT_FEATURE_ULTIMA_HAS_SUBSCRIBED_URI = Uri.parse("content://" + AUTHORITY + "/me/features/ultima");

    /**
     * Social-login property URIs share the /me/account/<name>/properties pattern.
     */
    public final static Uri ACCOUNT_MEMBERSHIP_URI =  Uri.parse("content://" + AUTHORITY + "/me/membership");
    public static final Uri ACCOUNT_OPTION_FACEBOOK_PROPERTIES_URI = Uri.parse("content://" + AUTHORITY + "/me/account/facebook/properties");
    // 新增facebook 登入 api version 20141007;
    public static final Uri ACCOUNT_OPTION_FACEBOOK_PROPERTIES_URI_V20141007 = Uri.parse("content://" + AUTHORITY + "/me/account/facebookv20141007/properties");
    public static final Uri ACCOUNT_OPTION_WEIBO_PROPERTIES_URI = Uri.parse("content://" + AUTHORITY + "/me/account/weibo/properties");
    public static final Uri ACCOUNT_OPTION_QQ_PROPERTIES_URI = Uri.parse("content://" + AUTHORITY + "/me/account/qq/properties");
    public static final Uri ACCOUNT_OPTION_COMMUNITY_PROPERTIES_URI = Uri.parse("content://" + AUTHORITY + "/me/account/community/properties");

    /**
     * The column name and its index 0 are kept together, so a cursor can be read either by name or
     * by position.
     */
    public static final String ACCOUNT_PROVIDER_RETURNED_CURSOR_COLUMN_NAME = "value";
    public static final int ACCOUNT_PROVIDER_RETURNED_CURSOR_COLUMN_INDEX = 0;

    /**
     * Account type string that account-manager lookups for this app's accounts use.
     */
    public static final String ACCOUNT_TYPE = "com.quaravel.wsfms";
    public static final String AUTH_TOKEN_TYPE = "";

    /**
     * Error code -1 and its message form a pair and should be reported together.
     */
    public final static int ERROR_CODE_BAD_REQUEST_ONLY_ONE_ACCOUNT_ALLOWED = -1;
    public final static String ERROR_MESSAGE_BAD_REQUEST_ONLY_ONE_ACCOUNT_ALLOWED = "Only one Acme account is allowed system wide";

    // Extra names and keys for the IMAP development mode
    public static final String IMAP_DEVELOPMENT_MODE_EXTRA_NAME = "com.quaravel.imap";
    /**
     * Two intent extra names plus two keys for the IMAP development mode.
     */
    public static final String IMAP_DEVELOPMENT_MODE_SERVER_URL_REPLACE_EXTRA_NAME = "com.quaravel.imap.server";
    public static final String IMAP_DEVELOPMENT_MODE_KEY = "IMAP_DEV_MODE";
    public static final String IMAP_DEVELOPMENT_MODE_SERVER_URL_REPLACE_KEY = "IMAP_DEV_MODE_SERVER_URL_REPLACE";

    private static final String _LOG_TAG = "IAccountContract";

    // --------------------------------------------------------------------------------------
    // define URL & PHOTO
    private static final String _HTTPS_ = "https://";
    /**
     * Plain-http prefix, used only by the resource getter and getRunServerUrlWithoutSSL; the other
     * getters use _HTTPS_.
     */
    private static final String _HTTP_ = "http://";
    /**
     * Production hosts; every getter's default branch also falls back to one of these.
     */
    private static final String _URL_WSFMS_PRODUCTION_ = "wsfms.acme.example";
    private static final String _URL_ACCOUNT_PRODUCTION_ = "accounts.acme.example";
    private static final String _URL_APIAPI_PRODUCTION_ = "apiapi.acme.example";

    private static final String _URL_RES_PRODUCTION_ = "res.acme.example";
    private static final String _URL_RUN_PRODUCTION_ = "run.acme.example";
    private static final String _URL_DL_PRODUCTION_ = "dl.acme.example";


    /**
     * Development hosts, chosen when the selector app reports "Developer".
     */
    private static final String _URL_WSFMS_DEV_ = "wsfms.dev.acme.example";
    private static final String _URL_ACCOUNT_DEV_ = "accounts.dev.acme.example";
    private static final String _URL_APIAPI_DEV_ = "apiapi.dev.acme.example";
    private static final String _URL_RES_DEV_ = "res.dev.acme.example";
    private static final String _URL_RUN_DEV_ = "run.dev.acme.example";

    private static final String _URL_DL_DEV_ = "gm.dev.acme.example";


    /**
     * Sandbox hosts, chosen when the selector app reports "Sandbox".
     */
    private static final String _URL_WSFMS_SANDBOX_ = "wsfms.sandbox.acme.example";
    private static final String _URL_ACCOUNT_SANDBOX_ = "accounts.sandbox.acme.example";
    private static final String _URL_APIAPI_SANDBOX_ = "apiapi.sandbox.acme.example";

    private static final String _URL_RES_SANDBOX_ = "res.sandbox.acme.example";
    private static final String _URL_RUN_SANDBOX_ = "run.sandbox.acme.example";
    private static final String _URL_DL_SANDBOX_ = "gm.sandbox.acme.example";

    private static final String _URL_FIT_PRODUCTION_ = "fit.acme.example";
    private static final String _URL_FIT_DEV_ = "fit.dev.acme.example";
    private static final String _URL_FIT_SANDBOX_ = "fit.sandbox.acme.example";

    private static final String _URL_VIDEO_PRODUCTION_ = "video.acme.example";
    private static final String _URL_VIDEO_DEV_ = "video.dev.acme.example";
    private static final String _URL_VIDEO_SANDBOX_ = "video.sandbox.acme.example";

    private static final String _URL_SHOP_PRODUCTION_ = "shop.acme.example";
    private static final String _URL_SHOP_DEV_ = "shop.dev.acme.example";
    private static final String _URL_SHOP_SANDBOX_ = "shop.sandbox.acme.example";

    private static final String _URL_TRAVEL_PRODUCTION_ = "travel.acme.example";
    private static final String _URL_TRAVEL_DEV_ = "travel.dev.acme.example";
    private static final String _URL_TRAVEL_SANDBOX_ = "travel.sandbox.acme.example";

    /**
     * Format pattern whose %s takes the id passed to getPhotoThumbForMobileServerUrl.
     */
    private static final String _URL_RES_PHOTO_THUMB_ = "profiles/%s/photo.thumb.jpg";
    private static final String _URL_DOWN_PHOTO_ = "/app/get/res/";

    /**
     * Context set from outside; only isSandbox reads it, and isSandbox returns false while it is
     * null.
     */
    public static Context mContext = null;

    /**
     * Cached environment; none means not yet resolved, and once getEnvironment sets another value
     * it is kept for the life of the process.
     */
    private static emSelectEnvironment mSelectEnviornment = emSelectEnvironment.none;

    // --------------------------------------------------------------------------------------

    private IAccountContract() {
    }

    public static final String getWebServiceForMobileServerUrl(Context context) {

        String strServer = _HTTPS_;
        // Fills the cache before the switch; the return value is ignored because the switch reads
        // the field directly.
        IAccountContract.getEnvironment(context);

        switch (mSelectEnviornment) {
            case Production:
                strServer += _URL_WSFMS_PRODUCTION_;
                break;

            case Developer:
                strServer += _URL_WSFMS_DEV_;
                break;

            case Sandbox:
                strServer += _URL_WSFMS_SANDBOX_;
                break;
            // Reached while the field is still none, for example when every call so far passed a
            // null Context.
            default:
                strServer += _URL_WSFMS_PRODUCTION_;
                break;
        }

        return strServer;
    }

    /**
     * Same pattern as above, for the accounts host.
     */
    public static final String getAccountServerUrl(Context context) {

        String strServer = _HTTPS_;
        IAccountContract.getEnvironment(context);

        switch (mSelectEnviornment) {
            case Production:
                strServer += _URL_ACCOUNT_PRODUCTION_;
                break;

            case Developer:
                strServer += _URL_ACCOUNT_DEV_;
                break;

            case Sandbox:
                strServer += _URL_ACCOUNT_SANDBOX_;
                break;
            default:
                strServer += _URL_ACCOUNT_PRODUCTION_;
                break;
        }

        return strServer;
    }

    public static final String getResourceServiceForMobileServerUrl(Context context) {

        String strServer = _HTTP_;

        IAccountContract.getEnvironment(context);

        switch (mSelectEnviornment) {
            case Production:
                strServer += _URL_RES_PRODUCTION_;
                break;

            case Developer:
                strServer += _URL_RES_DEV_;
                break;

            case Sandbox:
                strServer += _URL_RES_SANDBOX_;
                break;
            default:
                strServer += _URL_RES_PRODUCTION_;
                break;
        }
        return strServer;
    }

    /**
     * Builds the thumbnail URL by formatting the id into the pattern and URL-encoding the result
     * twice. For the id "ab c", the path "profiles/ab c/photo.thumb.jpg" becomes
     * "profiles%2Fab+c%2Fphoto.thumb.jpg" after one encoding and
     * "profiles%252Fab%2Bc%252Fphoto.thumb.jpg" after two. That string is appended to the resource
     * base plus "/app/get/res/".
     */
    public static final String getPhotoThumbForMobileServerUrl(String strGID, Context context)
            throws UnsupportedEncodingException {

        // The throws clause exists only because URLEncoder.encode takes a charset name; UTF-8 is
        // always supported, so in practice the exception does not occur.
        String icon_String = URLEncoder.encode(
                URLEncoder.encode(String.format(_URL_RES_PHOTO_THUMB_, strGID), "UTF-8"), "UTF-8");
        return getResourceServiceForMobileServerUrl(context) + _URL_DOWN_PHOTO_ + icon_String;
    }

    /**
     * Same pattern, for the API host.
     */
    public static final String getUltimaServerUrl(Context context) {

        String strServer = _HTTPS_;
        IAccountContract.getEnvironment(context);

        switch (mSelectEnviornment) {
            case Production:
                strServer += _URL_APIAPI_PRODUCTION_;
                break;

            case Developer:
                strServer += _URL_APIAPI_DEV_;
                break;

            case Sandbox:
                strServer += _URL_APIAPI_SANDBOX_;
                break;
            default:
                strServer += _URL_APIAPI_PRODUCTION_;
                break;
        }

        return strServer;
    }

    /**
     * Shop payment-confirm URL; the saleItem query value is 1 for production and for the
     * unresolved default, and 20 for Developer and Sandbox.
     */
    public static final String getBuyUrlNew(Context context) {

        String strServer = _HTTPS_;
        IAccountContract.getEnvironment(context);

        switch (mSelectEnviornment) {
            case Production:
                strServer += _URL_SHOP_PRODUCTION_ + "/purchase/paymentConfirm?saleItem=1";
                break;
            case Developer:
                strServer += _URL_SHOP_DEV_ + "/purchase/paymentConfirm?saleItem=20";
                break;
            case Sandbox:
                strServer += _URL_SHOP_SANDBOX_ + "/purchase/paymentConfirm?saleItem=20";

                break;
            default:
                strServer += _URL_SHOP_PRODUCTION_ + "/purchase/paymentConfirm?saleItem=1";
                break;
        }

        return strServer;
    }

    /**
     * Same shop host as above, without the purchase path.
     */
    public static final String getOnLineShopUrl(Context context) {

        String strServer = _HTTPS_;
        IAccountContract.getEnvironment(context);

        switch (mSelectEnviornment) {
            case Production:
                strServer += _URL_SHOP_PRODUCTION_;
                break;
            case Developer:
                strServer += _URL_SHOP_DEV_;
                break;
            case Sandbox:
                strServer += _URL_SHOP_SANDBOX_;
                break;
            default:
                strServer += _URL_SHOP_PRODUCTION_;
                break;
        }

        return strServer;
    }

    /**
     * Run host over https; the method after it returns the same host over http.
     */
    public static final String getRunServerUrl(Context context) {

        String strServer = _HTTPS_;
        IAccountContract.getEnvironment(context);

        switch (mSelectEnviornment) {
            case Production:
                strServer += _URL_RUN_PRODUCTION_;
                break;

            case Developer:
                strServer += _URL_RUN_DEV_;
                break;

            case Sandbox:
                strServer += _URL_RUN_SANDBOX_;
                break;
            default:
                strServer += _URL_RUN_PRODUCTION_;
                break;
        }

        return strServer;
    }

    public static final String getRunServerUrlWithoutSSL(Context context) {

        String strServer = _HTTP_;
        IAccountContract.getEnvironment(context);

        switch (mSelectEnviornment) {
            case Production:
                strServer += _URL_RUN_PRODUCTION_;
                break;

            case Developer:
                strServer += _URL_RUN_DEV_;
                break;

            case Sandbox:
                strServer += _URL_RUN_SANDBOX_;
                break;
            default:
                strServer += _URL_RUN_PRODUCTION_;
                break;
        }

        return strServer;
    }

    /**
     * Returns the web-service base unchanged, so the version check follows that host's
     * environment.
     */
    public static final String getCheckAppVersionUrl(Context context) {
        return getWebServiceForMobileServerUrl(context);
    }

    // Resolves the environment once, from the environment selector app if installed with this app's signature, else Production
    private static emSelectEnvironment getEnvironment(Context context) {

        // Stays false when the selector app is missing, the cursor is null or empty, or its first
        // cell is null; each of these ends in Production.
        boolean isFoundSelectEnviornment = false;
        // Only the first call that has a non-null Context does any work, so a selector app
        // installed later is not noticed until the process restarts.
        if (mSelectEnviornment == emSelectEnvironment.none) {

            // With a null Context the field stays none and is not cached, so a later call with a
            // Context can still resolve it.
            if (context != null) {
                // The provider is queried only after the install and signature check passes, so an
                // unrelated app using that package name cannot choose the environment.
                if (isSetEnvironmentAppInstall(context)) {

                    Cursor openKey = context
                            .getContentResolver()
                            .query(Uri
                                            .parse("content://com.golife.selectenvironment/tb_GOLiFEforQueryEnvironment"),
                                    null, null, null, null);

                    // query may return null when the provider is unavailable; this branch then
                    // falls through to Production.
                    if (openKey != null) {
                        // getString(0) runs only after getCount() > 0, so reading an empty cursor
                        // is avoided thanks to && short-circuiting.
                        openKey.moveToFirst();
                        if (openKey.getCount() > 0 && openKey.getString(0) != null) {

                            isFoundSelectEnviornment = true;
                            String key = openKey.getString(0);

                            // Case-insensitive match: "developer" or "SANDBOX" are accepted, and
                            // any other text, including an empty string, maps to Production.
                            if (key.equalsIgnoreCase("Developer"))
                                mSelectEnviornment = emSelectEnvironment.Developer;
                            else if (key.equalsIgnoreCase("Sandbox"))
                                mSelectEnviornment = emSelectEnvironment.Sandbox;
                            else
                                mSelectEnviornment = emSelectEnvironment.Production;
                        }
                        // Closed only on this non-null path; a null cursor has nothing to close.
                        openKey.close();
                    }
                }

                // This fallback guarantees the field leaves none whenever a Context was supplied.
                if (!isFoundSelectEnviornment)
                    mSelectEnviornment = emSelectEnvironment.Production;
            }
        }
        return mSelectEnviornment;
    }

    // 檢查是否有安裝開發環境程式
    private static boolean isSetEnvironmentAppInstall(Context context) {
        // getPackageInfo throws NameNotFoundException when the package is absent; the catch below
        // turns that, or any other exception, into false.
        boolean isInstall = false;
        try {
            String packagename = "com.golife.selectenvironment";

            if (context != null) {
                context.getPackageManager().getPackageInfo(packagename,
                        PackageManager.GET_ACTIVITIES);
                // Being installed is not enough: the result is true only if the package's
                // signature matches this app's own.
                isInstall = isSignedWithSameKey(context, packagename);
            }
        } catch (Exception e) {
        }
        return isInstall;
    }

    // 檢查是否有安裝開發環境程式
    public static boolean isSandbox() {
        // Uses the static mContext rather than a parameter and does not cache its result, so each
        // call asks the package manager again; it never changes the cached environment.
        boolean isInstall = false;

        try {
            String packagename = "com.golife.sandbox";

            if (mContext != null) {
                mContext.getPackageManager().getPackageInfo(packagename,
                        PackageManager.GET_ACTIVITIES);
                isInstall = isSignedWithSameKey(mContext, packagename);
            }
        } catch (Exception e) {
        }
        return isInstall;
    }

    /**
     * SIGNATURE_MATCH is returned only when both packages are signed with matching certificates;
     * any other result, including a missing package, gives false.
     */
    private static boolean isSignedWithSameKey(Context context, String packagename) {
        return context.getPackageManager().checkSignatures(context.getPackageName(), packagename)
                == PackageManager.SIGNATURE_MATCH;
    }

    /**
     * none is the "unresolved" marker used by getEnvironment and is never returned once a Context
     * has been seen.
     */
    private static enum emSelectEnvironment {none, Production, Sandbox, Developer};


    /**
     * Reads a key=value file in java.util.Properties format and returns the value for Key, or ""
     * when the key is absent, the file is missing, or reading fails; try-with-resources closes the
     * stream in each case.
     */
    public static String GetIniFileKeyValue(String FilePath, String Key) {

        // A fresh Properties object per call means nothing is cached, so every lookup re-reads the
        // file.
        Properties p = new Properties();

        String strValue = "";
        try (FileInputStream in = new FileInputStream(FilePath)) {
            p.load(in);
            strValue = p.getProperty(Key, "");
        } catch (FileNotFoundException e) {
            strValue = "";
            e.printStackTrace();
        } catch (IOException e) {
            strValue = "";
            e.printStackTrace();
        }

        return strValue;
    }

    /**
     * Status text shared by the code that reports a finished APK download.
     */
    public static final String STATUS_DOWNLOAD_APK_FINISH = "Download APK Finish";

    /**
     * Copied from FileIO_Common_Variable when this class is initialized; since it is final, later
     * changes to that field are not picked up here.
     */
    public static final String apkDdownloadPath = FileIO_Common_Variable.external_storage;


    /**
     * Download outcome; none is the state before a download has finished or failed.
     */
    public enum emDownloadStatus {
        none, finish, fail
    }
    /**
     * Mirror the platform's Activity result codes (RESULT_OK is -1 and RESULT_CANCELED is 0), so
     * callers can compare add-account results without importing Activity.
     */
    public static int ADD_ACCOUNT_ACTION_RESULT_OK = Activity.RESULT_OK;
    public static int ADD_ACCOUNT_ACTION_RESULT_CANCELED = Activity.RESULT_CANCELED;
}
