/*
 * Shows a full-screen movie ad or a tappable image ad inside a host Activity, which hands its own
 * onCreate, key, menu and result callbacks to a cmDouga instance. The static start method launches
 * a new Activity with the ad id and a bit-flag type in the Intent. onCreate then reads the type
 * back from that Intent and fetches ad settings on a worker thread as key=value lines, and builds
 * either a video view or an image banner. A popup type first relaunches itself as a thumbnail, and
 * a thumbnail tap that returns RESULT_PLAY makes the parent start a movie. The fields m_error and
 * m_close live in the outer instance and are shared by the settings parser and both inner views.
 */
package galredex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 動画像広告の表示、動作を管理するライブラリ
 *
 * <p>
 * このライブラリはActivityに後付けの動画像・画像広告表示を行うライブラリです。
 * </p>
 */
public class cmDouga implements OnClickListener
  {
    //******************************************************************
    // フラグ
    //******************************************************************

    /**
     * 横画面表示
     *
     * <p>
     * 横画面で表示するフラグです。
     * </p>
     */
    public static final int ORIENTATION_LANDSCAPE = (1 << 4);

    /**
     * 縦画面表示
     *
     * <p>
     * 縦画面で表示するフラグです。
     * </p>
     */
    public static final int ORIENTATION_PORTRAIT = (1 << 5);

    // 画面向きフラグのマスク
    private static final int ORIENTATION_MASK = 0xF0;

    /**
     * 動画像広告
     *
     * <p>
     * 動画像広告のフラグです。
     * </p>
     */
    public static final int TYPE_MOVIE = (1 << 0);

    /**
     * ポップアップ広告表示
     *
     * <p>
     * ポップアップ形式の広告表示のフラグです。
     * </p>
     */
    public static final int TYPE_POPUP = (1 << 1);
    /**
     * Internal flag that is never passed in by callers: a popup relaunches itself with this bit,
     * and start also uses it as the request code for that launch.
     */
    private static final int TYPE_THUMBNAIL = (1 << 2);

    // 広告タイプフラグのマスク
    private static final int TYPE_MASK = 0x0F;

    //******************************************************************
    // 起動済みタスクID
    //******************************************************************
    private static int taskId_movie = 0;
    /**
     * These static task ids back the in_once guard in start. Each id holds the task of the last
     * guarded launch of its type, so the guard lasts as long as the process does.
     */
    private static int taskId_thumbnail = 0;
    private static int taskId_popup = 0;

    //******************************************************************
    // 遷移する画面の状態
    //******************************************************************
    private Activity m_act;
    private LinearLayout m_layout;

    /**
     * Only one of these two views is created per instance: the movie view for TYPE_MOVIE or bit 8,
     * and the banner for TYPE_THUMBNAIL.
     */
    private cmDougaView m_view_movie;
    private cmDougaBanner m_view_banner;
    //******************************************************************
    // cmDougaの状態
    //******************************************************************
    private String cmDougaId = "";
    /**
     * Built in getEnable from cmDougaId. Only thumbnail requests carry pv=1; every other request
     * carries pv=0.
     */
    private String m_adURL = "";

    /**
     * Stays null unless the server sends a type line, and getEnable then treats the ad as invalid.
     */
    private String type = null;
    private String ad_s = "";
    private String image_url = "";
    /**
     * The portrait or landscape thumbnail URL is picked in onCreate from the orientation that is
     * current at that moment.
     */
    private String thumb_url_port = "";
    private String thumb_url_land = "";
    /**
     * Comes from the server response, or from the "src" extra when type bit 8 is set. play appends
     * a ua query parameter before handing it to the player.
     */
    private String movie_url = "";
    private String link_url = "";
    /**
     * Any close value other than "false" keeps this true. It controls whether Back and the Close
     * menu item work, and whether a failed image download finishes the Activity or shows the error
     * screen.
     */
    private boolean m_close = true;
    private String pv_url = "";
    private String prg_code = "";
    private String sit_code = "";
    private String dialog_title = "[PR] by ExampleCorp";

    /**
     * Shared by getEnable and by both inner views. Each view's error() sets it, and retry() clears
     * it.
     */
    private boolean m_error = false;

    //******************************************************************
    // cmDougaIdを渡すためのIntentとstart
    //******************************************************************

    /**
     * 指定したActivityを起動します。
     *
     * <p>
     * 新規Activityを起動して、Activity.onCreateの処理をcmDougaに委譲します。
     * </p>
     *
     * @param   in_act 親となるActivity
     * @param   in_id cmDougaの広告ID
     * @param   in_type Activity起動タイプ
     * @param   in_class 新しく起動するActivityのクラス
     * @param   in_once 起動時に既に起動済みの場合起動しないフラグ
     */
    static public void start(Activity in_act, String in_id, int in_type, Class in_class, boolean in_once)
      {
        // The type flags are checked in a fixed order, movie, then thumbnail, then popup, so a
        // value with more than one bit set launches only the first match. A type with none of
        // these bits launches nothing.
        if (isTYPE(in_type, TYPE_MOVIE))
          {
            if (in_once)
              {
                // When in_once is true, the launch is skipped if this task already launched this
                // type. The task id is recorded before launching, so later guarded calls from the
                // same task are skipped. With in_once false, the call neither checks nor records
                // the id.
                if (taskId_movie == in_act.getTaskId())
                    return; // 既に起動済み
                taskId_movie = in_act.getTaskId();
              }

            // 新規Activityを起動
            Intent myIntent = new Intent(in_act, in_class);
            myIntent.putExtra("id", in_id);
            myIntent.putExtra("type", in_type);
            // The request code equals the type flag, so the parent's onActivityResult sees 1, 4 or
            // 2.
            in_act.startActivityForResult(myIntent, TYPE_MOVIE);
          }
        else if (isTYPE(in_type, TYPE_THUMBNAIL))
          {
            if (in_once)
              {
                if (taskId_thumbnail == in_act.getTaskId())
                    return; // 既に起動済み
                taskId_thumbnail = in_act.getTaskId();
              }

            // 新規Activityを起動
            Intent myIntent = new Intent(in_act, in_class);
            myIntent.putExtra("id", in_id);
            myIntent.putExtra("type", in_type);
            in_act.startActivityForResult(myIntent, TYPE_THUMBNAIL);
          }
        else if (isTYPE(in_type, TYPE_POPUP))
          {
            if (in_once)
              {
                if (taskId_popup == in_act.getTaskId())
                    return; // 既に起動済み
                taskId_popup = in_act.getTaskId();
              }

            // 新規Activityを起動
            Intent myIntent = new Intent(in_act, in_class);
            myIntent.putExtra("id", in_id);
            myIntent.putExtra("type", in_type);
            in_act.startActivityForResult(myIntent, TYPE_POPUP);
          }
      }

    //******************************************************************
    // TYPE
    //******************************************************************

    /**
     * Activityのタイプを解析します。
     *
     * <p>
     * Activityのタイプを解析します。
     * </p>
     *
     * @param   in_type1 タイプ
     * @param   in_type2 チェックするタイプ
     * @return 指定されたタイプがあるかを判断します。
     */
    static private boolean isTYPE(int in_type1, int in_type2)
      {
        // True when any bit of in_type2 is set in in_type1. For example, type 36
        // (PORTRAIT|THUMBNAIL) with TYPE_THUMBNAIL gives 36 & 4 = 4, which is true.
        return (in_type1 & in_type2) > 0;
      }

    /**
     * Activityのタイプを解析します。
     *
     * <p>
     * Activityのタイプを解析します。
     * </p>
     *
     * @param   in_checkParam チェックするタイプ
     * @return 指定されたタイプがあるかを判断します。
     */
    private boolean isTYPE(int in_checkParam)
      {
        // Reads the host Activity's own launch Intent, so m_act must already be set. A missing
        // extra gives 0, which makes every check false.
        return (m_act.getIntent().getIntExtra("type", 0) & in_checkParam) > 0;
      }

    /**
     * Activityのフラグを取得します。
     *
     * <p>
     * Activityに指定されたフラグを取得します。
     * </p>
     *
     * @return タイプを返します
     */
    private int getTYPE()
      {
        return m_act.getIntent().getIntExtra("type", 0);
      }

    //******************************************************************
    // Enable
    //******************************************************************

    /**
     * 広告の有効判定を行います。
     *
     * <p>
     * cmDouga広告が正常に表示できるか判断します。
     * </p>
     *
     * @return 有効可否(成功でtrue, 失敗でfalse)を返します。
     */
    private boolean getEnable()
      {
        // Bit 8 belongs to none of the named flags. With it set, no server fetch happens and the
        // "src" extra serves as both the movie URL and the window title.
        if (isTYPE(8))
          {
            // 動画URLをIntentから直接受け取ります
            movie_url = m_act.getIntent().getStringExtra("src");
            dialog_title = movie_url;
            return true;
          }

        if (isTYPE(TYPE_THUMBNAIL))
          {
            m_adURL = "http://ad.adserver.example/ad.php?ad_f=" + cmDougaId + "&f=1&pv=1";
          }
        else
          {
            m_adURL = "http://ad.adserver.example/ad.php?ad_f=" + cmDougaId + "&f=1&pv=0";
          }

        try
          {

            // m_adURLからHTTPで広告情報を取得
            URL url = new URL(m_adURL);
            URLConnection uc = url.openConnection();

            // The user-agent header carries the device model from Build.MODEL.
            uc.setRequestProperty("USER-AGENT", "Android/cmDougaSDK/1.0/" + Build.MODEL);
            uc.connect();

            BufferedReader in = new BufferedReader(new InputStreamReader(uc.getInputStream()));

            String str, m_data[] = new String[2];
            // Each response line is read as key=value. Unknown keys are ignored, and a key that
            // repeats keeps its last value.
            while ((str = in.readLine()) != null)
              {
                // スペース、タブ、改行を削除
                str = str.replaceAll(" ", "");
                str = str.replaceAll("\t", "");
                str = str.replaceAll("\n", "");
                // The split limit of 2 keeps any later '=' inside the value, so "link_url=a=b"
                // stores "a=b". A line with no '=' splits into a single element, so a known key
                // without a value throws here, and the catch below marks the ad invalid.
                m_data = str.split("=", 2);

                if (m_data[0].equals("ad_s"))
                  {
                    ad_s = m_data[1];
                  }
                else if (m_data[0].equals("type"))
                  {
                    type = m_data[1];
                  }
                else if (m_data[0].equals("image_url"))
                  {
                    image_url = m_data[1];
                  }
                else if (m_data[0].equals("thumb_url_port"))
                  {
                    thumb_url_port = m_data[1];
                  }
                else if (m_data[0].equals("thumb_url_land"))
                  {
                    thumb_url_land = m_data[1];
                  }
                else if (m_data[0].equals("movie_url"))
                  {
                    movie_url = m_data[1];
                  }
                else if (m_data[0].equals("link_url"))
                  {
                    link_url = m_data[1];
                  }
                else if (m_data[0].equals("close"))
                  {
                    // 'false'以外はtrueとします
                    m_close = !m_data[1].equals("false");
                  }
                else if (m_data[0].equals("pv_url"))
                  {
                    pv_url = m_data[1];
                  }
                else if (m_data[0].equals("prg_code"))
                  {
                    prg_code = m_data[1];
                  }
                else if (m_data[0].equals("sit_code"))
                  {
                    sit_code = m_data[1];
                  }
                else if (m_data[0].equals("dialog_title"))
                  {
                    // \s を空白に置き換える
                    dialog_title = m_data[1];
                    // Since all spaces were stripped above, a literal backslash-s in the title
                    // stands for a space. "Hello\sWorld" becomes "Hello World", and the second
                    // replace turns any remaining whitespace character into a plain space.
                    dialog_title = dialog_title.replaceAll("\\\\s", "\\ ");
                    dialog_title = dialog_title.replaceAll("\\s", " ");
                  }
              }
            in.close();
          }
        catch (Exception e)
          {
            // エラー処理
            m_error = true;
            // Any failure in the connection, reading or parsing sets the shared error flag and
            // makes the ad invalid.
            return false;
          }

        // タイプが返されなかった場合は無効
        if (type == null)
          {
            return false;
          }

        // Only these pairs of server type and launch flag are accepted: AM01, AM02 or AM03 with a
        // movie launch, and AM03 or AS03 with a thumbnail launch. A popup launch never gets here,
        // because onCreate relaunches it first.
        if (((type.equals("AM01") && isTYPE(TYPE_MOVIE)) ||
             (type.equals("AM02") && isTYPE(TYPE_MOVIE)) ||
             (type.equals("AM03") && isTYPE(TYPE_MOVIE)) ||
             (type.equals("AM03") && isTYPE(TYPE_THUMBNAIL)) ||
             (type.equals("AS03") && isTYPE(TYPE_THUMBNAIL))))
          {
            return true;
          }
        else
          {
            return false;
          }
      }

    //******************************************************************
    // Activityの管理
    //******************************************************************
    private static final int ID_MENU_CLOSE = Menu.FIRST;;

    /**
     * These custom result codes pass from the ad Activity back to its parent. RESULT_PLAY asks the
     * parent to start the movie, and RESULT_CLOSE marks a normal close.
     */
    private static final int RESULT_CLOSE = Activity.RESULT_FIRST_USER + 0;

    private static final int RESULT_PLAY = Activity.RESULT_FIRST_USER + 1;

    private static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 2;

    /**
     * cmDougaのActivityコンストラクタ
     *
     * <p>
     * cmDougaのActivityを組み立てます。<br>
     * 不正なパラメータの場合、自立的にActivityをフィニッシュします。
     * </p>
     *
     * @param   in_act this (cmDougaを呼び出すactivity)
     * @param   savedInstanceState 呼び出したActivityのonCreate()の引数そのまま
     */
    public void onCreate(Activity in_act, Bundle savedInstanceState)
      {
        // m_act must be assigned first, because every isTYPE and getTYPE call below reads its
        // Intent.
        m_act = in_act;

        // cmDougaId
        cmDougaId = m_act.getIntent().getStringExtra("id");

        // ポップアップの場合はサムネイルとして起動し直す
        if (isTYPE(TYPE_POPUP))
          {
            // The type bits are cleared and THUMBNAIL is set, while the orientation bits are kept.
            // For example, 34 (PORTRAIT|POPUP) gives (34 & ~15) | 4 = 36. The popup Activity
            // itself stays open until onActivityResult finishes it.
            start(in_act, cmDougaId, getTYPE() & ~TYPE_MASK | TYPE_THUMBNAIL, in_act.getClass(), false);
          }
        else
          {
            // 広告情報の取得は通信なのでメインスレッド以外で行い、終わるまで待ちます
            final boolean[] enable = new boolean[1];
            // The settings fetch runs on a separate thread, but join makes onCreate wait for it,
            // so every field that getEnable fills is set before the layout code reads it. The
            // one-element array lets the anonymous thread hand back its result.
            Thread fetch = new Thread()
              {
                public void run()
                  {
                    enable[0] = getEnable();
                  }
              };
            fetch.start();
            try
              {
                fetch.join();
              }
            catch (InterruptedException e)
              {
                Thread.currentThread().interrupt();
              }

            if (!enable[0])
              {
                // 広告が無効なら終了させる
                m_act.finish();
              }

            // The screen size is used only to fit a 4:3 box for the movie view.
            DisplayMetrics m_metrics = new DisplayMetrics();
            m_act.getWindowManager().getDefaultDisplay().getMetrics(m_metrics);

            // Window設定
            m_act.setTitle(dialog_title);

            if (isTYPE(TYPE_MOVIE) || isTYPE(8))
              {
                // 横画面・フルスクリーンで表示させる処理
                m_act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                // タイトルバーとステータスバーを消す
                m_act.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // The no-title feature is requested before setContentView below, as Android
                // requires for window features.
                m_act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                // 動画ビューを作成
                m_view_movie = new cmDougaView(m_act);
                m_view_movie.initialize();

                LinearLayout.LayoutParams l;
                // The view fits the largest 4:3 box on the screen. On a 1920x1080 screen, 5760 >=
                // 4320, so the box is 1440x1080. On an 800x1280 screen the test fails, and the box
                // is 800x600.
                if (m_metrics.widthPixels * 3 >= m_metrics.heightPixels * 4)
                  {
                    l = new LinearLayout.LayoutParams(m_metrics.heightPixels * 4 / 3, m_metrics.heightPixels);
                    m_view_movie.setLayoutParams(l);
                  }
                else
                  {
                    l = new LinearLayout.LayoutParams(m_metrics.widthPixels, m_metrics.widthPixels * 3 / 4);
                    m_view_movie.setLayoutParams(l);
                  }

                // black background
                m_layout = new LinearLayout(m_act);
                // The centered view on a black layout gives black bars around the 4:3 picture.
                m_layout.setGravity(Gravity.CENTER);
                m_layout.setBackgroundColor(Color.BLACK);
                m_layout.addView(m_view_movie);
                m_act.setContentView(m_layout);

              }
            else if (isTYPE(TYPE_THUMBNAIL))
              {
                // 横縦画面指定
                if (isTYPE(ORIENTATION_LANDSCAPE))
                  {
                    m_act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                  }
                // If both orientation bits are set, portrait wins because it is applied last.
                if (isTYPE(ORIENTATION_PORTRAIT))
                  {
                    m_act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                  }

                // 表示画像のダウンロード開始
                if (m_act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                  {
                    m_view_banner = new cmDougaBanner(m_act, thumb_url_port);
                  }
                else
                  {
                    m_view_banner = new cmDougaBanner(m_act, thumb_url_land);
                  }
                // A tap on the banner goes to onClick in the outer class.
                m_view_banner.setOnClickListener(this);
                m_act.setContentView(m_view_banner);
              }
            else
              {
                // Reached when the type has none of the movie, bit 8 or thumbnail bits.
                m_act.finish();
              }
          }
      }

    /**
     * cmDouga用のonKeyDown()組み込み
     *
     * <p>
     * cmDougaの画面を閉じます。<br>
     *
     * @param   in_keyCode 押されたキーコード
     * @param   in_event 押されたキーの情報
     * @return true = キーイベントの全部処理/false = キーイベントの一部処理
     */
    public boolean onKeyDown(int in_keyCode, KeyEvent in_event)
      {
        // Only Back is handled, and only when the ad allows closing. The method always returns
        // false, so the host still runs its own key handling.
        if (m_close && in_event.getAction() == KeyEvent.ACTION_DOWN)
          {
            switch (in_keyCode)
              {
                case KeyEvent.KEYCODE_BACK:
                  {
                    // Activityの終了
                    m_act.setResult(RESULT_CLOSE);
                    m_act.finish();
                    break;
                  }
              }
          }

        return false;
      }

    /**
     * cmDouga用のonPrepareOptionsMenu()組み込み
     *
     * <p>
     * メニューを再構築します。<br>
     * cmDougaで利用するメニュー項目を追加します。
     * </p>
     *
     * @param   in_menu 表示させるメニュー
     */
    public void onPrepareOptionsMenu(Menu in_menu)
      {
        MenuItem item = null;

        //閉じるの項目を作成
        item = in_menu.findItem(ID_MENU_CLOSE);
        // The Close item is added only the first time, since this method runs every time the menu
        // is prepared.
        if (item == null)
          {
            in_menu.add(0, ID_MENU_CLOSE, 0, "Close");
          }

        //存在する場合
        item = in_menu.findItem(ID_MENU_CLOSE);
        if (item != null)
          {
            // The item is hidden while the ad forbids closing.
            item.setVisible(m_close);
          }
      }

    /**
     * cmDouga用のonOptionsItemSelected()組み込み
     *
     * <p>
     * cmDouga用のメニュー組み込みです。<br>
     * cmDouga用のメニュー項目をチェックし、自立的にメニューアイテムの処理を行います。
     * </p>
     *
     * @param   in_act メニューを呼び出したActivity
     * @param   in_menuItem 選択されたメニュー項目
     */
    public void onOptionsItemSelected(Activity in_act, MenuItem in_menuItem)
      {
        switch (in_menuItem.getItemId())
          {
            case ID_MENU_CLOSE:
              {
                // No result is set here, so the parent gets whatever result was set earlier, or
                // the platform default of cancelled.
                in_act.finish();
                break;
              }
          }
      }

    // バナー用リスナー
    public void onClick(View view)
      {
        // The tap is ignored only when closing is forbidden and an error has occurred.
        if (m_close || !m_error)
          {
            if (isTYPE(TYPE_THUMBNAIL))
              {
                // AM03 returns RESULT_PLAY, and the parent's onActivityResult then launches the
                // movie for the same id.
                if (type.equals("AM03"))
                  {
                    m_act.setResult(RESULT_PLAY);
                  }
                if (type.equals("AS03"))
                  {
                    // AS03 opens link_url with the system viewer and reports a normal close.
                    Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
                    m_act.startActivity(in);
                    m_act.setResult(RESULT_CLOSE);
                  }
              }
            m_act.finish();
          }
      }

    /**
     * cmDouga用のonActivityResult()組み込み
     *
     * <p>
     * cmDougaから呼び出されたアプリの終了時の動作をonActivityResult()で指定します。
     * </p>
     *
     * @param   in_act 呼び出し元のActivity
     * @param   in_resultCode アプリの終了時のstatus
     * @param   in_data 呼び出すcmDougaの種類(現在使われていない)
     */
    public void onActivityResult(Activity in_act, int in_resultCode, Intent in_data)
      {
        if (in_resultCode == RESULT_PLAY)
          {
            // The movie is launched with plain TYPE_MOVIE, without orientation bits or the once
            // guard, and with the id taken from the parent's own Intent.
            start(in_act, in_act.getIntent().getStringExtra("id"), TYPE_MOVIE, in_act.getClass(), false);
          }

        // 終了時の動作記述
        if (isTYPE(TYPE_POPUP))
          {
            // A popup exists only to host the relaunched thumbnail, so it finishes once any result
            // comes back.
            in_act.finish();
          }
      }

    //******************************************************************
    // サムネイル画像の表示、ダウンロード処理
    //******************************************************************
    private class cmDougaBanner extends SurfaceView implements SurfaceHolder.Callback
      {

        private String m_url;
        private Timer timer;
        private android.os.Handler handler;

        /**
         * This cache is keyed by URL. Since m_url never changes, a retry after a successful
         * download draws from the cache without a new request.
         */
        private java.util.HashMap<String, Bitmap> m_bitmaps;

        public cmDougaBanner(Context in_context)
          {
            super(in_context);
            m_url = new String("");
            timer = null;
            handler = new android.os.Handler();
            m_bitmaps = new java.util.HashMap<String, Bitmap>();
            // m_progress is declared further down the class but is still initialized by every
            // constructor.
            m_progress = 0;

            initView();
          }

        public cmDougaBanner(Context in_context, AttributeSet in_attr)
          {
            super(in_context, in_attr);
            m_url = new String("");
            timer = null;
            handler = new android.os.Handler();
            m_bitmaps = new java.util.HashMap<String, Bitmap>();
            m_progress = 0;

            initView();
          }

        public cmDougaBanner(Context context, AttributeSet in_attr, int defStyle)
          {
            super(context, in_attr, defStyle);
            m_url = new String("");
            timer = null;
            handler = new android.os.Handler();
            m_bitmaps = new java.util.HashMap<String, Bitmap>();
            m_progress = 0;

            initView();
          }

        public cmDougaBanner(Context in_context, String in_url)
          {
            super(in_context);
            m_url = in_url;
            timer = null;
            handler = new android.os.Handler();
            m_bitmaps = new java.util.HashMap<String, Bitmap>();
            m_progress = 0;

            initView();
          }

        // 画像のセット、及びゲッタ
        synchronized private Bitmap getImage(String in_key)
          {
            // These accessors are synchronized because the download task writes the cache on a
            // worker thread while onDraw reads it on the UI thread.
            if (m_bitmaps.containsKey(in_key))
              {
                return m_bitmaps.get(in_key);
              }
            else
              {
                return null;
              }
          }

        synchronized private void setImage(String in_key, Bitmap in_image)
          {
            m_bitmaps.put(in_key, in_image);
          }

        private void initView()
          {
            // コールバック登録、画像のダウンロード開始、フォーカス設定
            getHolder().addCallback(this);
            // The download starts as soon as the view is built. Its result arrives through
            // downloadFinish or downloadError.
            downloadImage(m_url);
            setWillNotDraw(false);
            setFocusable(true);
            requestFocus();

            // 指定時間でループしてonDraw()を呼ぶ
            timer = new java.util.Timer(true);
            // A daemon timer redraws every 100 ms. It posts through the handler made in the
            // constructor, so invalidate runs on that handler's thread and not on the timer
            // thread.
            timer.schedule(new TimerTask()
            {
              public void run()
                {
                  handler.post(new Runnable()
                    {
                      public void run()
                        {
                          invalidate();
                        }
                    });
                }
            }, 0, 100);
          }

        protected void onDetachedFromWindow()
          {
            super.onDetachedFromWindow();
            // Cancelling stops the redraw loop once the view leaves the window.
            timer.cancel();
          }

        private void error()
          {
            // The guard makes repeated errors redraw only once.
            if (!m_error)
              {
                m_error = true;
                invalidate();
              }
          }

        private void retry()
          {
            // When the surface is created or changed after an error, the flag is cleared and the
            // image is requested again.
            if (m_error)
              {
                m_error = false;
                downloadImage(m_url);
                invalidate();
              }
          }

        private int m_progress;

        protected void onDraw(Canvas in_canvas)
          {
            super.onDraw(in_canvas);

            Paint paint = new Paint();
            Bitmap imageWall = getImage(m_url);
            if (imageWall == null)
              {
                // nullの場合
                paint.setStyle(Style.FILL);
                // While the image is missing, the background pulses between gray levels over a
                // 20-frame cycle. Frame 0 gives 50, frame 10 gives 10*7+50 = 120, and frame 19
                // gives (20-19)*7+50 = 57.
                if (m_progress <= 10)
                  {
                    in_canvas.drawColor(Color.argb(255, m_progress * 7 + 50, m_progress * 7 + 50, m_progress * 7 + 50));
                  }
                else
                  {
                    in_canvas.drawColor(Color.argb(255, (20 - m_progress) * 7 + 50,
                                                   (20 - m_progress) * 7 + 50,
                                                   (20 - m_progress) * 7 + 50));
                  }
                paint.setAntiAlias(true);
                paint.setTextSize(20);
                paint.setARGB(255, 255, 255, 255);

                String moji = "Image Loading";
                String dot = "";
                // The label gets 0 to 4 dots, following m_progress % 5.
                for (int loop = 0; loop < (m_progress % 5); loop++)
                  {
                    dot += ".";
                  }
                m_progress++;
                if (m_progress == 20)
                  {
                    m_progress = 0;
                  }

                // The x position is measured without the dots, so the label's start stays fixed as
                // dots are added. Because the font ascent is negative, the y formula roughly
                // centers the text vertically.
                in_canvas.drawText(moji + dot, (in_canvas.getClipBounds().width() - paint.measureText(moji)) / 2,
                                   ((in_canvas.getClipBounds().height()
                                   + paint.getFontMetrics().ascent - paint.getFontMetrics().descent)
                                   / 2) + paint.getTextSize(), paint);
              }
            else
              {
                // 画像の用意
                Rect src = new Rect(0, 0, in_canvas.getClipBounds().width(), in_canvas.getClipBounds().height());
                // The centered part of the bitmap that matches the canvas aspect ratio is cropped
                // out. For a 640x480 bitmap on a 480x800 canvas, the full width would need a
                // height of 1066, which exceeds 480. The crop is therefore 288x480, shifted right
                // by 176.
                Rect dest = new Rect(0, 0,
                                     imageWall.getWidth(),
                                     in_canvas.getClipBounds().height() * imageWall.getWidth() / in_canvas.getClipBounds().width()
                                    );
                if (imageWall.getHeight() < dest.bottom)
                  {
                    dest.set(0, 0,
                             in_canvas.getClipBounds().width() * imageWall.getHeight() / in_canvas.getClipBounds().height(),
                             imageWall.getHeight());
                  }
                int offset_x = (imageWall.getWidth() - dest.width()) / 2;
                int offset_y = (imageWall.getHeight() - dest.height()) / 2;
                dest.offset(offset_x, offset_y);

                // Here dest is the bitmap's crop rectangle and src is the whole canvas, in the
                // order drawBitmap expects for source and then destination.
                in_canvas.drawBitmap(imageWall, dest, src, paint);
              }

            // The error screen is drawn last, so it covers both the loading animation and the
            // image.
            if (m_error)
              {
                in_canvas.drawColor(Color.argb(255, 1, 29, 101));

                paint.setStyle(Style.FILL);
                paint.setARGB(255, 255, 255, 255);
                paint.setAntiAlias(true);
                paint.setTextSize(20);

                String moji = "Connect the network, please.";
                // The centering width includes two extra dots.
                in_canvas.drawText(moji, (in_canvas.getClipBounds().width() - paint.measureText(moji + "..")) / 2,
                                   ((in_canvas.getClipBounds().height()
                                   + paint.getFontMetrics().ascent - paint.getFontMetrics().descent)
                                   / 2) + paint.getTextSize(), paint);
              }
          }

        //****************************************************************
        // Download処理
        //****************************************************************
        public void downloadImage(String in_url)
          {
            // An AsyncTask can run only once, so every download, retries included, needs a new
            // task.
            cmDougaDownloadTask task = new cmDougaDownloadTask(this);
            task.execute(new String[]
                {
                  in_url
                });
          }

        public void downloadFinish()
          {
            invalidate();
          }

        public void downloadError()
          {
            // When closing is allowed, a failed image simply closes the ad. Otherwise the error
            // screen stays up until a surface event retries.
            if (cmDouga.this.m_close)
              {
                cmDouga.this.m_act.finish();
              }
            else
              {
                error();
              }
          }

        //****************************************************************
        // SurfaceHolder.Callback
        //****************************************************************
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
          {
            // Both surface events can retry. retry does nothing unless an error is set.
            retry();
          }

        public void surfaceCreated(SurfaceHolder holder)
          {
            retry();
          }

        public void surfaceDestroyed(SurfaceHolder holder)
          {
          }
      }

    //******************************************************************
    // Downloadを管理する内部クラス
    //******************************************************************
    private class cmDougaDownloadTask extends AsyncTask<String, Void, Bitmap>
      {
        private cmDougaBanner imageView;

        public cmDougaDownloadTask(cmDougaBanner imageView)
          {
            this.imageView = imageView;
          }

        //バックグランド処理
        protected Bitmap doInBackground(String... urls)
          {
            // キャッシュから探す
            Bitmap image = imageView.getImage(urls[0]);
            // A cached bitmap skips the network. A decode that yields null is cached as null,
            // which still counts as missing.
            if (image == null)
              {
                try
                  {
                    URL url = new URL(urls[0]);
                    InputStream is = url.openStream();
                    image = BitmapFactory.decodeStream(is);
                    is.close();
                    imageView.setImage(urls[0], image);
                  }
                catch (Exception e)
                  {
                    image = null;
                  }
              }
            return image;
          }

        //バックグランド処理終了後のUI処理
        protected void onPostExecute(Bitmap image)
          {
            // This runs on the UI thread, where a null bitmap is reported as a download error.
            if (image == null)
              {
                imageView.downloadError();
              }
            else
              {
                imageView.downloadFinish();
              }
          }
      }

    //******************************************************************
    // 動画再生を管理する内部クラス
    //******************************************************************
    private class cmDougaView extends SurfaceView implements SurfaceHolder.Callback,
                                                             MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener
      {
        private Timer timer;
        private android.os.Handler handler;
        private MediaPlayer mp;
        private boolean m_loading;
        int counter;

        public cmDougaView(Context in_context)
          {
            super(in_context);

            timer = null;
            handler = new android.os.Handler();
            // Each view owns its own player, which is released when the view is detached.
            mp = new MediaPlayer();
            m_loading = false;
            counter = 0;
            m_progress = 0;
          }

        public cmDougaView(Context in_context, AttributeSet in_attr)
          {
            super(in_context, in_attr);

            timer = null;
            handler = new android.os.Handler();
            mp = new MediaPlayer();
            m_loading = false;
            counter = 0;
            m_progress = 0;
          }

        public cmDougaView(Context in_context, AttributeSet in_attr, int defStyle)
          {
            super(in_context, in_attr, defStyle);

            timer = null;
            handler = new android.os.Handler();
            mp = new MediaPlayer();
            m_loading = false;
            counter = 0;
            m_progress = 0;
          }

        //****************************************************************
        // 初期化
        //****************************************************************
        public void initialize()
          {
            try
              {
                // サーフェスとリスナーの設定
                getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                // Registering the callback makes surface creation and change start playback
                // through play.
                getHolder().addCallback(this);
                mp.setOnPreparedListener(this);
                mp.setOnCompletionListener(this);

                // 指定時間でループしてonDraw()を呼ぶ
                timer = new java.util.Timer(true);
                // The same 100 ms redraw loop as the banner drives the loading animation.
                timer.schedule(new TimerTask()
                {
                  public void run()
                    {
                      handler.post(new Runnable()
                        {
                          public void run()
                            {
                              invalidate();
                            }
                        });
                    }
                }, 0, 100);

                setWillNotDraw(false);
                setFocusable(true);
                requestFocus();
              }
            catch (Exception e)
              {
                error();
              }
          }

        //****************************************************************
        // 終了処理: 画面から外れたら更新を止め、プレイヤーを解放します
        //****************************************************************
        protected void onDetachedFromWindow()
          {
            super.onDetachedFromWindow();
            // The check covers the case where initialize never ran or failed before creating the
            // timer.
            if (timer != null)
              {
                timer.cancel();
              }
            mp.release();
          }

        //****************************************************************
        // エラー処理、表示更新
        //****************************************************************
        private void error()
          {
            if (!m_error)
              {
                m_error = true;
                m_loading = false;
                invalidate();
              }
          }

        private void retry()
          {
            // This clears a previous error so play can try again.
            if (m_error)
              {
                m_loading = false;
                m_error = false;
              }
          }

        private void play()
          {
            retry();

            // Both surfaceCreated and surfaceChanged call play, and m_loading ensures only the
            // first call prepares the player. stop and error clear the flag again.
            if (!m_loading)
              {
                m_loading = true;

                //************************************************************
                // 動画の再生
                //************************************************************
                try
                  {
                    mp.reset();

                    // The device model is appended as a ua parameter, URL-encoded as UTF-8, using
                    // '&' when the URL already has a query and '?' otherwise. A model "AB 1"
                    // becomes ua=AB+1.
                    if (movie_url.indexOf("?") != -1)
                      {
                        // すでにクエリパラメータがある場合
                        mp.setDataSource(movie_url + "&ua=" + URLEncoder.encode(android.os.Build.MODEL, "UTF-8"));
                      }
                    else
                      {
                        mp.setDataSource(movie_url + "?ua=" + URLEncoder.encode(android.os.Build.MODEL, "UTF-8"));
                      }
                    mp.setDisplay(getHolder());
                    // Preparation is asynchronous, and playback starts in onPrepared.
                    mp.prepareAsync();

                  }
                catch (IOException e)
                  {
                    error();
                  }
              }
          }

        //****************************************************************
        // 停止処理
        //****************************************************************
        private void stop()
          {
            try
              {
                // This runs when the surface is destroyed. Resetting and clearing m_loading lets a
                // new surface start playback from the beginning.
                mp.stop();
                mp.reset();
                m_loading = false;
              }
            catch (Exception e)
              {
                error();
              }
          }

        //****************************************************************
        // onDraw
        //****************************************************************
        private int m_progress = 0;

        public void onDraw(Canvas in_canvas)
          {
            // The loading animation shows until the player is both playing and past position 0.
            if ((mp.getCurrentPosition() <= 0) || !mp.isPlaying())
              {
                in_canvas.drawColor(Color.BLACK);

                Paint paint = new Paint();
                paint.setStyle(Style.FILL);
                paint.setARGB(255, 255, 255, 255);
                paint.setAntiAlias(true);
                paint.setTextSize(20);

                if (m_progress <= 8)
                  {
                    // The text alpha cycles over 18 frames. It rises from 90 at frame 0 to 250 at
                    // frame 8, then falls to 230 at frame 9, 90 at frame 16 and 70 at frame 17.
                    paint.setARGB(m_progress * 20 + 90, 255, 255, 255);
                  }
                else
                  {
                    paint.setARGB((16 - m_progress) * 20 + 90, 255, 255, 255);
                  }
                String moji = "Movie Loading";
                String dot = "";
                // The label gets 0 to 8 dots, following m_progress % 9.
                for (int loop = 0; loop < (m_progress % 9); loop++)
                  {
                    dot += ".";
                  }

                // The x position uses the label plus one extra character, so the start of the text
                // does not move as dots are added.
                in_canvas.drawText(moji + dot, (in_canvas.getClipBounds().width()
                                   - paint.measureText(moji + 3)) / 2,
                                   ((in_canvas.getClipBounds().height()
                                   + paint.getFontMetrics().ascent - paint.getFontMetrics().descent)
                                   / 2) + paint.getTextSize(), paint);

                m_progress++;
                if (m_progress > 17)
                  {
                    m_progress = 0;
                  }
              }

            // The error screen is drawn after the loading frame, so it covers it completely.
            if (m_error)
              {
                in_canvas.drawColor(Color.argb(255, 1, 29, 101));
                Paint paint = new Paint();
                paint.setStyle(Style.FILL);
                paint.setARGB(255, 255, 255, 255);
                paint.setAntiAlias(true);
                paint.setTextSize(20);

                String moji = "Connect the network, please.";
                in_canvas.drawText(moji, (in_canvas.getClipBounds().width() - paint.measureText(moji)) / 2,
                                   ((in_canvas.getClipBounds().height()
                                   + paint.getFontMetrics().ascent - paint.getFontMetrics().descent)
                                   / 2) + paint.getTextSize(), paint);
              }
          }

        //****************************************************************
        // SurfaceHolder.Callback
        //****************************************************************
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
          {
            play();
          }

        public void surfaceCreated(SurfaceHolder holder)
          {
            play();
          }

        public void surfaceDestroyed(SurfaceHolder holder)
          {
            // Losing the surface stops and resets the player, and a new surface prepares it again
            // from the start.
            stop();
          }

        //****************************************************************
        // OnPreparedListener
        //****************************************************************
        public void onPrepared(MediaPlayer mediaplayer)
          {
            try
              {
                // 準備が出来たので再生開始
                if (getHolder().getSurface().isValid())
                  {
                    // Playback starts only if the surface is still valid, since it may have been
                    // destroyed while the player was preparing.
                    mp.start();
                  }
              }
            catch (Exception e)
              {
                error();
              }
          }

        //****************************************************************
        // OnCompletionListener
        //****************************************************************
        public void onCompletion(MediaPlayer mediaplayer)
          {
            // The Activity finishes when the movie ends, without setting a result.
            m_act.finish();
          }
      }
  }
