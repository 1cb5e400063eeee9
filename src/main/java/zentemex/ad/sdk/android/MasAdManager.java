/*
 * Holds process-wide SDK settings and device facts in static fields and assembles them for ad
 * requests. getAPIKEY and getADID load the API key and ad id lazily from the application's
 * manifest meta-data while a value is still null; in test mode fixed values replace them. The
 * android id and device id are cached after their first non-null read. getParams collects OS
 * version, a screen-size code, orientation, carrier, connection type, locale and the public
 * gender, age and address fields into one "&key=value" string. Every caller in the process shares
 * this static state.
 */
package zentemex.ad.sdk.android;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 広告SDKの設定と端末情報を管理する
 */
public class MasAdManager {

    private static String logTag = "MasAdManager"; //$NON-NLS-1$

    static {
        // Runs once when the class is first loaded, so the version line appears a single time per
        // process.
        Log.i(logTag, "sample_ad_sdk_android version 1.0.0.0"); //$NON-NLS-1$
    }

    /**
     * マニフェストから情報を取得する
     * 
     * @param context
     */
    private static void loadManifest(Context context) {
        // Manifest values only fill fields that are still null, so values given earlier through
        // setAPIKEY or setADID are kept. Any exception, such as an unknown package name, is logged
        // and the remaining steps are skipped, which can leave versionCode at 0.
        try {
            // AndroidManifest.xml のMETA_DATAから以下を取得
            // APKEY, AID
            ApplicationInfo ai = null;
            PackageManager pm = context.getPackageManager();

            ai =
                pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (null != ai) {
                // テストモードの場合は予め設定しているAPKEY/ADIDを使う
                if (MasAdView.getTestMode()) {
                    apiKey = "TEST_APIKEY_PLACEHOLDER";
                    setADID("ATEST_ADID_PLACEHOLDER");
                } else {
                    if (null != ai.metaData) {
                        String tmpApiKey = ai.metaData.getString("apkey");
                        // Only whether a key exists is logged; the key itself is masked.
                        Log.d(logTag, "Manifest APKEY:" + (tmpApiKey != null ? "****" : null));
                        if (null == apiKey && null != tmpApiKey) {
                            setAPIKEY(tmpApiKey);
                        }
                        // setADID drops the first character, so the manifest entry is expected to
                        // carry a leading "A": "A12345" is stored as "12345".
                        String tmpADID = ai.metaData.getString("aid");
                        Log.d(logTag, "Manifest AID:" + tmpADID);
                        if (null == adid && null != tmpADID) {
                            setADID(tmpADID);
                        }
                    }
                }
                packageName = ai.packageName;
                if (Log.isLoggable(logTag, Log.VERBOSE)) {
                    Log
                        .i(logTag, "Application's package name is " + packageName); //$NON-NLS-1$
                }
            }
            // 次に、マニフェストファイルからVersionCode（バージョン番号）を取得する
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            if (null != pi) {
                // Stays 0 until this line runs successfully.
                versionCode = pi.versionCode;
                if (Log.isLoggable(logTag, Log.VERBOSE)) {
                    Log.i(logTag, "Application's version number is " //$NON-NLS-1$
                        + versionCode);
                }
            }
        } catch (Exception e) {
            Log
                .e(
                    logTag,
                    "exception caught in MasAdManager parseManifest, " + e.getMessage()); //$NON-NLS-1$
        }

    }

    // params
    private static String params;

    /**
     * 性別
     */
    public static String gender;

    /**
     * 年齢
     */
    public static String age;

    /**
     * 住所
     */
    public static String address;

    /**
     * パラメータをセットする
     * 
     * @param sb
     * @param key
     * @param value
     */
    private static void appendParam(StringBuilder sb, String key, String value) {
        // Writes key and value without URL-encoding. AdRequestor later encodes the whole result as
        // one value, so these raw "&" and "=" separators exist only inside that value.
        if (value != null && value.length() > 0) {
            try {
                sb.append("&").append(key).append("=").append(value);
            } catch (Exception e) {
                Log
                    .e(
                        logTag,
                        "exception caught in AdRequestor extend_request_param, " + e.getMessage()); //$NON-NLS-1$
            }
        }
    }

    /**
     * クライアントエラーを出力
     * 
     * @param message
     */
    public static void clientError(String message) {
        Log.e(logTag, message);
    }

    /**
     * ADIDを取得する
     * 
     * @param context
     */
    public static String getADID(Context context) {
        // Triggers the manifest load only while adid is null, so a value set by setADID stops any
        // later reload.
        if (null == adid) {
            loadManifest(context);
        }
        // Still null after loading means neither the manifest nor a setter supplied an id. The
        // error is logged and null is returned.
        if (null == adid && Log.isLoggable(logTag, Log.ERROR)) {
            Log.e(logTag, "ADID not defined"); //$NON-NLS-1$
        }
        return adid;
    }

    /**
     * APIKEYを取得する
     * 
     * @param context
     */
    public static String getAPIKEY(Context context) {
        // Same lazy pattern as getADID; one loadManifest call fills both fields when they are
        // null.
        if (null == apiKey) {
            loadManifest(context);
        }
        if (null == apiKey && Log.isLoggable(logTag, Log.ERROR)) {
            Log.e(logTag, "APKEY not defined"); //$NON-NLS-1$
        }
        return apiKey;
    }

    /**
     * 住所を取得する
     */
    public static String getAddress() {
        // address, age and gender are public fields set by the host app. getParams sends them as
        // K006, K003 and K001 only when non-empty.
        return address;
    }

    /**
     * 年齢を取得する
     */
    public static String getAge() {
        return age;
    }

    /**
     * android_idを取得する
     */
    public static String getAndroidId(Context context) {
        // Only a non-null result is cached, so a null reading is retried on the next call.
        if (androidId == null) {
            ContentResolver cr = context.getContentResolver();
            androidId = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
        }
        return androidId;
    }

    /**
     * device_idを取得する
     */
    public static String getDeviceId(Context context, boolean hasPhoneStatePermission) {
        // Without READ_PHONE_STATE the TelephonyManager is never asked, and whatever was cached is
        // returned: null if nothing was ever read.
        if (deviceId == null && hasPhoneStatePermission) {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
        }
        return deviceId;
    }

    /**
     * ディスプレイサイズを取得する
     * 
     * @param context
     */
    public static String getDisplay(Context context) {
        String s = null;
        try {
            int reqType = 0;
            // Maps the screen size, taken in portrait terms, to a code from 1 to 9 for a fixed set
            // of sizes, and 0 for anything else. In landscape the measured values are swapped
            // back: an 800x480 landscape screen is treated as 480 wide by 800 high and yields 5.
            int orientation =
                context.getResources().getConfiguration().orientation;
            int w, h;
            if (Configuration.ORIENTATION_PORTRAIT == orientation) {
                w = getScreenWidth(context);
                h = getScreenHeight(context);
            } else {
                h = getScreenWidth(context);
                w = getScreenHeight(context);
            }
            switch (w) {
            case 240:
                if (h == 320) {
                    reqType = 1;
                } else if (h == 400) {
                    reqType = 2;
                }
                break;
            case 320:
                if (h == 480) {
                    reqType = 3;
                }
                break;
            case 360:
                if (h == 640) {
                    reqType = 4;
                }
                break;
            case 480:
                if (h == 800) {
                    reqType = 5;
                } else if (h == 854) {
                    reqType = 6;
                } else if (h == 864) {
                    reqType = 7;
                } else if (h == 960) {
                    reqType = 8;
                } else if (h == 1024) {
                    reqType = 9;
                }
                break;
            default:
                break;
            }
            // An unmatched size gives "0"; s stays null only when an exception was thrown.
            s = Integer.toString(reqType);
        } catch (Exception e) {
            Log
                .e(
                    logTag,
                    "exception caught in MasAdManager getDisplay, " + e.getMessage()); //$NON-NLS-1$
        }
        return s;
    }

    /**
     * 性別を取得する
     */
    public static String getGender() {
        return gender;
    }

    /**
     * IPアドレスを取得する
     * 
     * @param context
     */
    public static String getIpAddress(Context context) {
        // Returns the host address of the first non-loopback address found while walking the
        // interfaces in enumeration order, whether IPv4 or IPv6. A null enumeration raises
        // NullPointerException, which the general handler catches, so the result is null then, as
        // when nothing matches.
        try {
            for (Enumeration<NetworkInterface> interfaceEnumeration =
                NetworkInterface.getNetworkInterfaces(); interfaceEnumeration
                .hasMoreElements();) {
                NetworkInterface intF = interfaceEnumeration.nextElement();
                for (Enumeration<InetAddress> enumIpAddr =
                    intF.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Log
                .e(
                    logTag,
                    "SocketException caught in MasAdManager getIpAddress, " + ex.getMessage()); //$NON-NLS-1$
        } catch (Exception e) {
            Log
                .e(
                    logTag,
                    "exception caught in MasAdManager getIpAddress, " + e.getMessage()); //$NON-NLS-1$
        }
        return null;
    }

    /**
     * OSのバージョンを取得する
     */
    private static String getOsVer() {
        // Keeps the text before the first "-": "4.0.3-abc" gives "4.0.3". A release string without
        // "-" is returned whole.
        String version = Build.VERSION.RELEASE;
        String[] s = version.split("-", 0); //$NON-NLS-1$
        return s[0];
    }

    /**
     * パラメータを取得する
     * 
     * @param context
     * @param hasNetworkStatePermission
     */
    public static String getParams(Context context, boolean hasNetworkStatePermission) {
        // Spaces are removed from the carrier name: "My Carrier" becomes "MyCarrier".
        String nv04 =
            ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName().replace(
                " ", "");

        ConnectivityManager cm =
            (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isWifi = false;
        boolean isMobile = false;
        // Without ACCESS_NETWORK_STATE both flags stay false and nv05 is omitted. If
        // getNetworkInfo returns null for a missing radio, the exception is caught and that flag
        // stays false.
        if (hasNetworkStatePermission) {
            try {
                isWifi =
                    cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
            } catch (Exception ex) {
                Log
                    .w(
                        logTag,
                        "no supported device.isWifi"); //$NON-NLS-1$
            }
            try {
                isMobile =
                    cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
            } catch (Exception ex) {
                Log
                    .w(
                        logTag,
                        "no supported device.isMobile"); //$NON-NLS-1$
            }
        }

        String nv01 = getOsVer();
        String nv02 = getDisplay(context);
        String nv03 =
            Integer.toString(context.getResources().getConfiguration().orientation);

        String nv05 = null;
        // Mobile wins when both are active: "1" for mobile, "2" for Wi-Fi, otherwise nothing is
        // sent.
        if (isMobile) {
            nv05 = "1";
        } else if (isWifi) {
            nv05 = "2";
        }

        String nv06 = context.getResources().getConfiguration().locale.getLanguage();
        String nv07 = context.getResources().getConfiguration().locale.getCountry();

        String k001 = getGender();
        String k003 = getAge();
        String k006 = getAddress();

        StringBuilder sb = new StringBuilder();
        appendParam(sb, "nv01", nv01); //$NON-NLS-1$
        appendParam(sb, "nv02", nv02); //$NON-NLS-1$
        appendParam(sb, "nv03", nv03); //$NON-NLS-1$
        appendParam(sb, "nv04", nv04); //$NON-NLS-1$
        appendParam(sb, "nv05", nv05); //$NON-NLS-1$
        appendParam(sb, "nv06", nv06); //$NON-NLS-1$
        appendParam(sb, "nv07", nv07); //$NON-NLS-1$
        // Null or empty profile fields are skipped by appendParam.
        appendParam(sb, "K001", k001); //$NON-NLS-1$
        appendParam(sb, "K003", k003); //$NON-NLS-1$
        appendParam(sb, "K006", k006); //$NON-NLS-1$
        // nv03 is an integer and always present, so the result is never empty and always begins
        // with "&", for example "&nv01=4.0.3&nv02=5&nv03=1".
        params = sb.toString();
        return params;
    }

    /**
     * スクリーンの高さを取得する
     * 
     * @param context
     */
    public static int getScreenHeight(Context context) {
        WindowManager windowManager =
            (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Returns 0 when there is no default display. The value follows the current orientation,
        // and getDisplay relies on that when it swaps axes.
        return display != null ? display.getHeight() : 0;
    }

    /**
     * スクリーンの幅を取得する
     * 
     * @param context
     */
    public static int getScreenWidth(Context context) {
        WindowManager windowManager =
            (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        return display != null ? display.getWidth() : 0;
    }

    /**
     * ADIDをセットする
     * 
     * @param id
     */
    public static void setADID(String id) {
        // A missing leading "A" is only logged; the first character is removed anyway, so "12345"
        // would become "2345". An empty id makes substring throw.
        if (!id.startsWith("A")) { //$NON-NLS-1$
            Log
                .e(
                    logTag,
                    "ADID\u304c\u4e0d\u6b63\u306b\u30bb\u30c3\u30c8\u3055\u308c\u3066\u3044\u307e\u3059\u3002"); //$NON-NLS-1$
        }
        adid = id.substring(1, id.length());//先頭の文字を削除する
    }

    /**
     * APIKEYをセットする
     * 
     * @param key
     */
    public static void setAPIKEY(String key) {
        // A key set before the first getAPIKEY call outlives the manifest lookup, since
        // loadManifest only fills a null apiKey; test mode is the exception.
        apiKey = key;
    }

    /**
     * Stored without the leading character that setADID strips.
     */
    private static String adid = null;

    private static String apiKey = null;

    private static String androidId = null;

    private static String deviceId = null;

    private static String packageName;

    private static int versionCode;

}
