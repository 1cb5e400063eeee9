/*
 * Shows a banner that reads ad settings from a server, downloads the image they name, and draws it
 * scaled to fit and centred, or a pulsing "Image Loading" screen while no image is cached and no
 * error is flagged. load(Activity, id, class) must be called first; it stores the activity, id and
 * target class, then starts a background task that fills the setting fields and the bitmap cache.
 * A 100 ms timer redraws the view while it is attached. Clicks either retry after a failure or,
 * once settings are read, start the target activity or open the link URL, depending on type. The
 * bitmap map is reached only through synchronized getImage and setImage.
 */
package galredex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Timer;

public class cmDougaBanner extends SurfaceView implements SurfaceHolder.Callback, View.OnClickListener {

	/**
	 * Set by the task when settings or the image can't be fetched; retry clears it and reloads,
	 * and while it is set with no image onDraw draws nothing.
	 */
	private boolean m_error = false;
	/**
	 * Becomes true once settings are parsed, so later tasks skip the settings request and fetch
	 * only the image.
	 */
	private boolean m_init = false;
	private Activity m_act = null;
	private String cmDougaId = null;
	private Class m_class = null;
	
	private String m_adURL = ""; 
	
	private String	type  = null;
	private String	ad_s= null;
	private String	image_url= null;
	private String	movie_url= null;
	private String	link_url= null;
	/**
	 * Stays true unless the server sends exactly close=false.
	 */
	private boolean	m_close= true;
	private String	pv_url= null;
	private String	prg_code= null;
	private String	sit_code= null;
	private String	dialog_title= null;

	/**
	 * Handler required for ad update
	 */
	private Timer timer = null;
	private Handler handler = new Handler();
	
	//bitmap list
    private HashMap<String, Bitmap> m_bitmaps = new HashMap<String, Bitmap>();
	
    int m_cnt = 0;
    /**
     * Cycles 0 to 19, advanced once per loading-screen draw; drives the pulse alpha and the dot
     * count.
     */
    private int m_progress = 0;
    
    
	/**
	 * get image thread safe
	 */
	synchronized private Bitmap getImage(String url){
		// Returns null both for an uncached URL and for one whose decode stored a null.
		if (m_bitmaps.containsKey(url)) {
			return m_bitmaps.get(url);
		}
		return null;
	}

	/**
	 * set image thread safe
	 */
	synchronized private void setImage(String url, Bitmap image){
		m_bitmaps.put(url, image);
	}

	
	public cmDougaBanner(Context context) {
		super(context);
		initView();
	}

	public cmDougaBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public cmDougaBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	
	private void initView(){
		getHolder().addCallback(this);
		// SurfaceView skips onDraw unless this flag is cleared.
		setWillNotDraw(false);
		setFocusable(true);
		requestFocus();
	    setOnClickListener(this);
	}

	/**
	 * Redraws every 100 ms while the view is on the screen.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The daemon timer does not keep the process alive; a new timer is made on each attach.
		timer = new java.util.Timer(true);
		timer.schedule(
				new java.util.TimerTask() {
					@Override
					public void run() {
						// The timer thread may not touch the view, so invalidate is posted to the
						// handler's thread.
						handler.post(new Runnable() {
							public void run() {
								invalidate();
							}
						});
					}
				}, 0, 100);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		timer.cancel();
	}
	
	
	public void load(Activity in_act, String in_id, Class in_class){
		
		m_act	 	= in_act;
		m_class		= in_class;
		cmDougaId	= in_id;
		
		load();
	}
	
	private void load(){
		// With no class or no id, no task starts and m_error stays false, so the loading screen
		// keeps drawing and retry does nothing.
		if (m_class == null){
			//TODO:クラスのセットがない場合には遷移できない
		}else if (cmDougaId == null){
			//TODO:ＩＤが取れなかった
		}else{
			cmDougaBannerDownloadTask task = new cmDougaBannerDownloadTask(this);
			task.execute();
		}
	}

	/**
	 * Reloads only after a failure; clearing the flag first brings the loading screen back while
	 * the new task runs.
	 */
	private void retry(){
		if( m_error ){
			m_error = false;
			load();
		}
	}

	
	/**
	 * Runs the network reads off the UI thread and writes results straight into the banner's
	 * fields; the returned value is always 0.
	 */
	private class cmDougaBannerDownloadTask extends AsyncTask<String, Void, Integer> {
		private cmDougaBanner m_cmDougaBanner;

		public cmDougaBannerDownloadTask(cmDougaBanner in_cmDougaBanner) {

			m_cmDougaBanner = in_cmDougaBanner;
		}


		@Override
		protected Integer doInBackground(String... paths) {

			//ad info 取得
			if(!m_cmDougaBanner.m_init){
				
				//ad info 
				m_cmDougaBanner.m_adURL = 
					"http://promo-server.example/ad.php?ad_f=" + m_cmDougaBanner.cmDougaId + "&f=1&pv=1";
				
				try {
					//Set up connection
					URL url = new URL(m_cmDougaBanner.m_adURL);
					URLConnection uc = url.openConnection();

					//Set User-Agent
                    uc.setRequestProperty("USER-AGENT", "Android/cmDougaSDK/1.0/"+Build.MODEL);
                    
					//connect server
					uc.connect();

					//Reading Ad information
					BufferedReader in = new BufferedReader(new InputStreamReader(uc.getInputStream()));
					String line;
					String[] data;
					while( (line = in.readLine()) != null ){
						//１行取得、不要な文字列を除去
						line = line.replaceAll(" ", "");
						// Spaces and tabs are stripped before splitting, so values cannot hold
						// spaces and dialog_title encodes them instead.
						line = line.replaceAll("\t", "");
						line = line.replaceAll("\n", "");
						
						//データ分割
						data = line.split("=", 2);
						// The limit of 2 keeps any "=" inside the value, so "link_url=a?b=1"
						// yields "a?b=1"; unknown keys are ignored.
						if( data[0].equals("ad_s") ){
							m_cmDougaBanner.ad_s = data[1];
						}else if( data[0].equals("type") ){
							m_cmDougaBanner.type = data[1];
						}else if( data[0].equals("image_url") ){
							m_cmDougaBanner.image_url = data[1];
						}else if( data[0].equals("movie_url") ){
							m_cmDougaBanner.movie_url = data[1];
						}else if( data[0].equals("link_url") ){
							m_cmDougaBanner.link_url = data[1];
						}else if( data[0].equals("close") ){
    						m_cmDougaBanner.m_close = !data[1].equals("false");
						}else if( data[0].equals("pv_url") ){
							m_cmDougaBanner.pv_url = data[1];
						}else if( data[0].equals("prg_code") ){
							m_cmDougaBanner.prg_code = data[1];
						}else if( data[0].equals("sit_code") ){
							m_cmDougaBanner.sit_code = data[1];
						}else if( data[0].equals("dialog_title") ){
							String moji = data[1];
							// A literal backslash-s becomes a space, so "Watch\snow" becomes
							// "Watch now"; the next line turns any remaining whitespace character
							// into a space.
							moji = moji.replaceAll("\\\\s", "\\ ");
							moji = moji.replaceAll("\\s", " ");
							m_cmDougaBanner.dialog_title = moji;
						}
					}//while
					//良くも悪くも終了
					in.close();
					
					//m_init on
					m_cmDougaBanner.m_init = true;
				} catch (Exception e) {
					// Any failure returns before the image step with m_init still false, so the
					// next retry requests the settings again.
					m_cmDougaBanner.m_error = true;
					return 0;
				}
			}//init
		
			//既にダウンロード済み
    		Bitmap image = m_cmDougaBanner.getImage(image_url);
    		if ( image == null ) {
        		//ダウンロード開始
    			try{
        			URL url = new URL(image_url);
        			InputStream is = url.openStream();
        			// decodeStream yields null for undecodable data; that null is still cached, so
        			// the next task downloads again.
        			image = BitmapFactory.decodeStream(is);
        			is.close();
    				m_cmDougaBanner.setImage(image_url, image);
    			}catch (Exception e) {
    			}
    		}
    		// Flagging the error stops the loading screen and makes the next click retry.
    		if ( image == null ) {
    			m_cmDougaBanner.m_error = true;
    		}
			return 0;
		}
		

		
		@Override
		protected void onPostExecute(Integer in_result) {

		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		
		Bitmap imageThumbnail = getImage(image_url);
		if ( imageThumbnail != null ) {
			//ADサムネイルの表示
			Rect src = new Rect(0, 0, imageThumbnail.getWidth(), imageThumbnail.getHeight());
			// Fits to width keeping aspect: a 600x150 image in a 320x100 clip gets height
			// 150*320/600=80, then is offset 10 down to centre.
			Rect dest = new Rect(0, 0, canvas.getClipBounds().width(), 
					imageThumbnail.getHeight()*canvas.getClipBounds().width()/imageThumbnail.getWidth());
			// If the width fit is too tall it fits to height: a 300x300 image in 320x100 becomes
			// 100x100, offset 110 right.
			if( canvas.getClipBounds().height() < dest.bottom ){
				//縦幅を合わせた方がいい
				dest.set(0, 0,
						imageThumbnail.getWidth()*canvas.getClipBounds().height()/imageThumbnail.getHeight(), 
						canvas.getClipBounds().height());
			}
			dest.offset((canvas.getClipBounds().width()-dest.width())/2, (canvas.getClipBounds().height()-dest.height())/2);
			canvas.drawBitmap(imageThumbnail, src, dest, paint);
		}
		else if ( !m_error ){
			//読み込み時には背景を表示
			Rect dest = new Rect(0, 0, canvas.getClipBounds().width(), canvas.getClipBounds().width()*225/300);
			if( canvas.getClipBounds().height() < dest.bottom ){
				//縦幅を合わせた方がいい
				dest.set(0, 0, canvas.getClipBounds().height()*300/225, canvas.getClipBounds().height());
			}
			dest.offset((canvas.getClipBounds().width()-dest.width())/2, (canvas.getClipBounds().height()-dest.height())/2);
			
       		paint.setStyle(Paint.Style.FILL);
       		// Alpha rises from 100 to 170 over steps 0 to 10, then falls back to 107 at step 19,
       		// one pulse per 20 redraws.
       		if( m_progress <= 10 ){
       			paint.setARGB(100 + m_progress*7, 0, 0, 0);
       		}else{
       			paint.setARGB(100 + (20-m_progress)*7, 0, 0, 0);
       		}
       		canvas.drawColor(paint.getColor());

    		//読み込み画面
       		paint.setAntiAlias(true);
       		paint.setTextSize(12);
   			paint.setARGB(255, 255, 255, 255);
   			String moji = "Image Loading";
   			String dot = "";
   			// Zero to four dots, from m_progress modulo 5.
   			for(int i=0; i<m_progress%5; i++){
   				dot += ".";
   			}
   			m_progress++;
   			if(m_progress == 20){
   				m_progress = 0;
   			}
   			// The x position centres the text without its dots, so the dots grow to the right.
   			canvas.drawText( moji+dot, 
            		(canvas.getClipBounds().width() - paint.measureText(moji))/2, 
            		( canvas.getClipBounds().height() + paint.getFontMetrics().ascent-paint.getFontMetrics().descent)/2 + paint.getTextSize(),
            		paint);
		}
		
	}

	
	@Override
    public void onClick(View v)
    {
		// After a failure a click retries the load instead of navigating.
		if( m_error ){
			retry();
		}
		else if ( m_init ) {
   			// Type codes select the action: one starts the target activity with the id, a type
   			// extra of 8 and the movie URL; the other opens link_url with ACTION_VIEW; other codes
   			// do nothing.
   			if( type.equalsIgnoreCase("AM01") ){
				Intent myIntent = new Intent(m_act, m_class);
				myIntent.putExtra("id", cmDougaId);
				myIntent.putExtra("type", 8);
				myIntent.putExtra("src", movie_url);
				m_act.startActivity(myIntent);
   			}
   			if( type.equalsIgnoreCase("AS01") ){
				Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
				getContext().startActivity(in);
   			}
		}
    }

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,	int height) {
		// A size change or, below, a new surface retries a failed load.
		retry();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		retry();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		
	}

}
