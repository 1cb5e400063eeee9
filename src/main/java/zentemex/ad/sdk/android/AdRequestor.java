/*
 * Builds a form-encoded ad request from device and app identifiers, posts it through
 * AdProxyConnectorFactory and turns a non-empty reply into an AdProxy. requestAd gathers values
 * from MasAdManager and MasAdView and picks a user id by priority. It signs the request with an
 * MD5 of the API key plus the current second and appends each pair through extend_request_param.
 * The two permission flags are static and are rewritten on every call before MasAdManager reads
 * them. Nothing is built or sent when INTERNET is denied, and null is returned then, when the
 * connection fails, or when the reply is empty.
 */
package zentemex.ad.sdk.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONException;

final class AdRequestor {
  private static String apiUrl = "https://api.ad.example/webapi";
  /**
   * Filled once per process on the first request that gets past the INTERNET check: "a" when no
   * activity resolves the market search intent, otherwise the empty string. Later requests skip
   * the package query.
   */
  private static String marketCheckResult = null;

  /**
   * Rewritten by each requestAd call that passes the INTERNET check, then handed to
   * MasAdManager.getParams and getDeviceId.
   */
  private static boolean hasNetworkStatePermission;
  private static boolean hasPhoneStatePermission;
  
  /**
   * Returns the MD5 digest of the string's bytes in the platform default charset as lowercase hex:
   * 16 bytes become 32 characters. Null or empty input throws IllegalArgumentException, so callers
   * must pass at least one character.
   */
  private static String md5Hex(String str_enc)   {  
    byte[] enc_byte_data = null;   
    if (str_enc == null || str_enc.length() == 0) { 
      throw new IllegalArgumentException("String to encript cannot be null or" +" zero length");   
    }   
    try {    
      MessageDigest md = MessageDigest.getInstance("MD5");    
      md.update(str_enc.getBytes());    
      enc_byte_data = md.digest();   
    } 
    catch (NoSuchAlgorithmException e) {   
      e.printStackTrace();  
    }   
    return toHex(enc_byte_data);
  }   
  /**
   * Each byte is masked to 0..255 and written as two hex digits. Values below 0x10 get a leading
   * zero, so 0x0A becomes "0a", not "a", and the output is always twice the array length.
   */
  private static String toHex(byte[] a) {   
    StringBuffer hexString = new StringBuffer();   
    for (int i=0; i < a.length; i++) {   
      if ((a[i] & 0xff) < 0x10) { 
        hexString.append("0" + Integer.toHexString((0xFF & a[i])));   
      } 
      else {
        hexString.append(Integer.toHexString(0xFF & a[i]));  
      } 
    }   
    return hexString.toString();   
  }
 
  /**
   * The three colors and container are only forwarded to AdProxy.create, and width is not used.
   * Returns that proxy, or null when INTERNET is denied, the connection reports failure or the
   * body is empty.
   */
  static AdProxy requestAd(AdResponseListener adListener,
                       Context context, int primaryTextColor, int secondaryTextColor, int backgroundColor,
                       AdContainer container, int width) throws JSONException {
    AdProxy adProxy = null;
    if (context.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET) ==
        PackageManager.PERMISSION_DENIED) {
      // Without INTERNET the whole request is skipped and only logged, so the method returns null.
      Log.e("AdRequestor", "INTERNET Permission missing in manifest");
    }
    else {
      hasNetworkStatePermission =
        context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE) !=
        PackageManager.PERMISSION_DENIED;
      hasPhoneStatePermission =
        context.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) !=
        PackageManager.PERMISSION_DENIED;
      
      Log.d("AdRequestor", "Ad Request");
      
      StringBuilder sb = new StringBuilder();

      // 広告IDを取得する
      String aid = MasAdManager.getADID(context);      
      String id = null;
      String id_type = "android";                              

      // ユーザーエージェントを取得                                          
      String useragent = MasAdView.getUserAgent();                            
                
      // ipアドレスを取得する                     
      String ip = "127.0.0.1";
      // Falls back to the loopback literal when no non-loopback address is found. getIpAddress
      // walks the interfaces again on the next line.
      if (MasAdManager.getIpAddress(context) != null) {
        ip = MasAdManager.getIpAddress(context);         
      }                                                            
             
      // 端末のパラメータを取得する                   
      String param = MasAdManager.getParams(context, hasNetworkStatePermission);
      
      // 秒単位の現在時刻の文字列
      long t = System.currentTimeMillis() / 1000L;
      // Seconds since the epoch: 1700000000123 ms gives "1700000000". The same string goes into
      // both time and key, so the two always agree.
      String time_str =  Long.toString(t);
      
      String apikey_str =  MasAdManager.getAPIKEY(context);
      // A null API key concatenates as the text "null" before the time, so md5Hex still gets
      // non-empty input.
      String key_str =  apikey_str + time_str;
      String key_enc =  md5Hex(key_str);

      // ### 優先度 ###
      // android_id > device_id(IMEI) > oid
      if (MasAdManager.getAndroidId(context) != null) {
        // The first non-null source wins. android_id comes first, then the telephony device id
        // when READ_PHONE_STATE is granted, then an MD5 of user agent plus IP.
        id_type = "android_id";
        id = MasAdManager.getAndroidId(context);                                                                                                                                              
      }                                                                                       
      if (id == null && MasAdManager.getDeviceId(context, hasPhoneStatePermission) != null) {
        id_type = "android_did";
        id = MasAdManager.getDeviceId(context, hasPhoneStatePermission);                                                                                                                      
      }
      if (id == null) {
        // A null user agent concatenates as "null" plus the IP, so a hash is always produced here.
        String oid_str = useragent + ip;
        String oid_enc =  md5Hex(oid_str);
        id_type = "android_oid";
        id = oid_enc;                                                 
      }                                                                           
                                                                                  
      // aid goes first and unencoded, so every later pair can begin with "&". A null aid is
      // written as the text "null".
      sb.append("aid").append("=").append(aid); 
      extend_request_param(sb, "uid", id);
      extend_request_param(sb, "type", id_type);
      extend_request_param(sb, "ua", useragent);
      extend_request_param(sb, "ip", ip);
      // param is already a "&key=value" string from getParams. It is URL-encoded again here as one
      // opaque value.
      extend_request_param(sb, "param", param);
      extend_request_param(sb, "time", time_str);
      extend_request_param(sb, "key", key_enc);

      if (marketCheckResult == null) {
        StringBuilder mcr = new StringBuilder();
        List<ResolveInfo> apps;

        // マーケットの検索インテントを処理できるアプリがあるかを確認する
        apps = context.getPackageManager().queryIntentActivities(
            new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:jp.zentemex")), 
            65563);
        // Only a null or empty activity list adds the "a" flag; an app that can handle the intent
        // leaves the string empty.
        if (apps == null || apps.size() == 0)  {
          if (mcr.length() > 0) {
            mcr.append(",");
          }
          mcr.append("a");
        }

        marketCheckResult = mcr.toString();
      }
      Log.d("AdRequestor", sb.toString());

      // リクエストペイロードの生成
      String postParams = sb.toString();
      // The android id is read from MasAdManager's cache. The body is exactly the string logged
      // just above.
      AdProxyConnector adServer = AdProxyConnectorFactory.create(
                   apiUrl,
                   null,
                   MasAdManager.getAndroidId(context),
                   null,
                   3000,
		   null,
                   postParams);

      String response = null;
      Log.d("AdRequestor", "POST params:  " + postParams);
      boolean result = adServer.connect();
      if(result){
        byte [] buf = adServer.getBuffer();
        // The reply bytes are decoded with the platform default charset.
        response = new String(buf);
      }
      Log.d("AdRequestor", "connect_result: " + result + " / " + response);

      if (result) {
        // An empty body counts as no ad and leaves adProxy null.
        if(!response.equals("")){ 
          Log.d("AdRequestor", "Ad response: " + response);
          // The full reply and its tokens split on single spaces are both handed to
          // AdProxy.create.
          adProxy = AdProxy.create(adListener, response,
                                     response.split(" "), primaryTextColor, secondaryTextColor, backgroundColor, container);
        }
      }
    }
    return adProxy;
  }

  /**
   * Null or empty values are skipped, so optional fields are simply absent. Key and value are
   * URL-encoded as UTF-8, turning a space into "+" and "&" into "%26". On an exception the pair is
   * dropped and only logged.
   */
  private static void extend_request_param(StringBuilder sb, String key, String value) {
    if (value != null && value.length() > 0) {
        try {
          sb.append("&").append(URLEncoder.encode(key, "UTF-8")).append("=")
                  .append(URLEncoder.encode(value, "UTF-8"));
          Log.d("AdRequestor", "    " + key + ": " + value);
        }
        catch (Exception e) {
          Log.e("AdRequestor",
                "exception caught in AdRequestor extend_request_param, " + e.getMessage());
        }
      }
  }
  
}
