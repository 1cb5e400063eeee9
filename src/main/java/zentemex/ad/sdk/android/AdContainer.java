/*
 * Builds an Android ad banner view and opens the ad's link when it is tapped. The banner shows
 * either a text ad (left icon, title, description, attribution and an optional right-hand action
 * icon) or a single full-size image. The constructor lays out every child view once; setIconView
 * or setImageView then fills them and makes one of the two groups visible, and setIconLink or
 * setImageLink attach tap handling. A tap runs delayed Handler runnables that show a spinner, then
 * either start an ACTION_VIEW activity or show an AdOverlay, and finally re-enable clicks. Several
 * views and the context are held in static fields, so the static helpers and runnables act on
 * whichever container was constructed last.
 */
package zentemex.ad.sdk.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A view that contains the actual ads, as opposed to decorations around it.
 * It builds the image and text views for an ad and handles actions on them.
 */

public class AdContainer extends RelativeLayout implements AdCallback {
	/**
	 * Owning ad view; the constructor reads its background and text colors to style the children.
	 */
	private final MasAdView adView;
	/**
	 * Set by each constructor call and shared by all instances; OpenLink and the image-link
	 * runnable start activities through it, so it holds the context of the most recently built
	 * container.
	 */
	static Context adContext;
	
	/**
	 * Screen density scale, -1 until the first container is built; dp sizes are multiplied by it,
	 * e.g. 48dp at density 1.5 gives 72 px.
	 */
	private static float density = -1f;
	/**
	 * View given to setView; swapProgressBar makes it visible once loading ends.
	 */
	private View contentView;
	
    private LinearLayout gradientLayout;
    private ImageView gradientLeft;
    private ImageView gradientRight;
	/**
	 * Uptime in milliseconds of the first draw, or -1 before it; getElapsedTime measures from it.
	 */
	private Long startTime = -1L;
	/**
	 * Proxy set through setEventStatus, null while the container is not clickable.
	 */
	protected AdProxy mAdproxy;
	/**
	 * Intent of the last link opened with type "nomal"; OpenLink and the image click runnable
	 * replace it each time.
	 */
	public static Intent intent;
	/**
	 * Spinner created by setView and added later by the loading runnable; swapProgressBar hides
	 * it.
	 */
	ProgressBar indeterminateBar;
	
    private ImageView icon1View;
    /**
     * Static so setActionIconVisibility and the click runnables can reach it without an instance;
     * each constructor call replaces it.
     */
    static ImageView actionIcon;
    private TextView titleText;
    private TextView descriptionText;
    private TextView attributionText;
    /**
     * Full-size image for image ads; it and iconContainer are shown one at a time.
     */
    ImageView mainImage;
    /**
     * Holds every text-ad child; the relative rules inside it refer to the child ids 10 to 13.
     */
    RelativeLayout iconContainer;
		
	private boolean loading;
	/**
	 * Static small spinner in the action icon's spot, shown while a link is being opened; replaced
	 * by each constructor call.
	 */
	static ProgressBar progressBar;
	public static final String IMAGE_PATH = "res/grab.jpg";

	static {
		Log.d("AdContainer", "Activate AdContainer");
	}
	
	/**
	 * Returns -1 until a container has been constructed.
	 */
	static float getDensity() {
		return density;
	}
	
	/*******************
	 * setActionIconVisibility
	 *******************/
	protected static void setActionIconVisibility(int v) {
		// Only VISIBLE and INVISIBLE are applied; GONE or any other value leaves the icon
		// unchanged. A constructor must have run first so the static field is set.
		if (v == View.VISIBLE) {
			actionIcon.setVisibility(View.VISIBLE);
		} else if (v == View.INVISIBLE) {
			actionIcon.setVisibility(View.INVISIBLE);
		}
	}
	
	/*******************
	 * setProgressbarVisibility
	 *******************/
	protected static void setProgressbarVisibility(int v) {
		// Same rule as setActionIconVisibility: only VISIBLE and INVISIBLE change the static
		// progress bar, and a container must have been constructed first.
		if (v == View.VISIBLE) {
			progressBar.setVisibility(View.VISIBLE);
		} else if (v == View.INVISIBLE) {
			progressBar.setVisibility(View.INVISIBLE);
		}
	}
	
	/*******************
	 * AdContainer
	 *******************/
	public AdContainer(AdProxy proxy, Context context, MasAdView adView) {
		// Builds the whole view tree once: iconContainer with its children first, then mainImage
		// filling the parent. Sizes come from density, so a density of 2 gives 96 px icons, 10 px
		// icon padding and 16 px spinner padding. It ends with no proxy, so the container starts
		// out not clickable.
		super(context);
		adContext = context;
		
		setFocusable(false);
		setFocusableInTouchMode(false);
		removeAllViews();
		
		Log.d("AdContainer", "AdContainer Construct");
		
		startTime = -1L;
		
		this.adView = adView;
		// Id 1 for the container itself.
		setId(1);
		RelativeLayout.LayoutParams iconLayoutParams;

		// Must be read before any of the dp sizes below are computed.
		density = this.getResources().getDisplayMetrics().density;
		this.setBackgroundDrawable(context.getResources().getDrawable(android.R.drawable.list_selector_background));
        int standardSize = (int) (48.0f * density);
        int standardPadding = (int) (5.0f * density);
        int progessPadding = (int) (8.0f * density);
        
        // The right gradient strip is as wide as the screen and as tall as its parent.
        int gradientRightWidth = MasAdManager.getScreenWidth(context);
        
		RelativeLayout.LayoutParams mainImageParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);		
		mainImage = new ImageView(context);
		mainImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

		iconContainer = new RelativeLayout(context);
		iconContainer.removeAllViews();
		iconContainer.setBackgroundColor(adView.getBackgroundColor());

		iconLayoutParams = new RelativeLayout.LayoutParams(standardSize, standardSize);
		
		icon1View = new ImageView(context);
		icon1View.setScaleType(ImageView.ScaleType.FIT_XY);
		icon1View.setPadding(standardPadding, standardPadding, standardPadding, standardPadding);
		// Id 10 is the anchor for the RIGHT_OF rules on the title and description; changing it
		// breaks their placement.
		icon1View.setId(10);
		iconContainer.addView(icon1View, iconLayoutParams);

		// gradient
		Bitmap gradientLeftBitmap = null;
		Bitmap gradientRightBitmap = null; 
		
		// White backgrounds use the white gradient images and any other color uses the black set.
		// A resource that cannot be loaded ends in the catch-all of getImageBitmap(URL), giving a
		// null bitmap and an empty gradient view.
		if (adView.getBackgroundColor() == MasAdView.BACKGROUND_WHITE) {
			gradientLeftBitmap = this.getImageBitmap(this.getClass().getClassLoader().getResource("zentemex/ad/sdk/android/images/gradation_w_alpha_left.png"));
			gradientRightBitmap = this.getImageBitmap(this.getClass().getClassLoader().getResource("zentemex/ad/sdk/android/images/gradation_w_alpha_right.png"));
		}
		else {
			gradientLeftBitmap = this.getImageBitmap(this.getClass().getClassLoader().getResource("zentemex/ad/sdk/android/images/gradation_b_alpha_left.png"));
			gradientRightBitmap = this.getImageBitmap(this.getClass().getClassLoader().getResource("zentemex/ad/sdk/android/images/gradation_b_alpha_right.png"));			
		}
		
		gradientLayout = new LinearLayout(context);
		gradientLayout.removeAllViews();
		gradientLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		gradientLeft = new ImageView(context);
		gradientLeft.setImageBitmap(gradientLeftBitmap);
		gradientLeft.setScaleType(ImageView.ScaleType.FIT_XY);	
		// The left strip matches the 48dp icon square.
		gradientLeft.setLayoutParams(new Gallery.LayoutParams(standardSize, standardSize));
		
		gradientRight = new ImageView(context);
		gradientRight.setImageBitmap(gradientRightBitmap);
		gradientRight.setScaleType(ImageView.ScaleType.FIT_XY);
		gradientRight.setLayoutParams(new Gallery.LayoutParams(gradientRightWidth, LayoutParams.FILL_PARENT));

		gradientLayout.addView(gradientLeft);
		gradientLayout.addView(gradientRight);
		// With no layout rules the gradient sits at the top left over the icon, and being added
		// later it draws above it.
		iconContainer.addView(gradientLayout);
		
		// progress
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(standardSize, standardSize);
		// Right-aligned in the same spot as the action icon, which is added next and so draws
		// above the spinner.
		progressParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		progressBar = new ProgressBar (context);
		progressBar.setPadding(progessPadding, progessPadding, progessPadding, progessPadding);
		// Progress is set to 1 of a maximum of 2; the bar stays invisible until ShowProgress runs.
		progressBar.setMax(2);
		progressBar.incrementProgressBy(1);
		progressBar.setVisibility(View.INVISIBLE);
		iconContainer.addView(progressBar, progressParams);
		
		// actionIcon
		RelativeLayout.LayoutParams actionParams = new RelativeLayout.LayoutParams(standardSize, standardSize);
		actionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		actionIcon = new ImageView(context);
		actionIcon.setScaleType(ImageView.ScaleType.FIT_XY);
		actionIcon.setPadding(standardPadding, standardPadding, standardPadding, standardPadding);
		// Id 13 for the action icon.
		actionIcon.setId(13);
		iconContainer.addView(actionIcon, actionParams);
		
		// titleText
		RelativeLayout.LayoutParams titleTextLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams descriptionTextLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The negative 3dp bottom margin pulls the description, placed BELOW id 11, closer to the
		// title; at density 2 the title gets 10 px above and -6 px below.
		titleTextLayoutParams.setMargins(0, (int)(5.0f * density), 0, -((int)(3.0f * density)));
        titleTextLayoutParams.addRule(RelativeLayout.RIGHT_OF, 10);
        descriptionTextLayoutParams.addRule(RelativeLayout.RIGHT_OF, 10);
        // Depends on titleText carrying id 11, which is set below.
        descriptionTextLayoutParams.addRule(RelativeLayout.BELOW, 11);
        descriptionTextLayoutParams.setMargins(0, 0, 0, -(int)(5.0f * density));
 
        titleText = new TextView(context);
        titleText.setId(11);
        titleText.setTextColor(adView.getPrimaryTextColor());

        descriptionText = new TextView(context);
        descriptionText.setId(12);
        descriptionText.setTextColor(adView.getSecondaryTextColor());
        
  		iconContainer.addView(titleText, titleTextLayoutParams);
		iconContainer.addView(descriptionText, descriptionTextLayoutParams);

        // attributionText
		RelativeLayout.LayoutParams attributionTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Sits under the description (id 12) at the right edge; setIconView later pads its right
		// side so it clears the action icon.
		attributionTextParams.addRule(RelativeLayout.BELOW, 12);
		attributionTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		attributionText = new TextView(context);
		attributionText.setTextSize(10);
		attributionText.setText("Ads by zentemex");
		// Only black and white backgrounds get a gray; any other color keeps the TextView default.
		if (adView.getBackgroundColor() == MasAdView.BACKGROUND_BLACK) {
			attributionText.setTextColor(Color.rgb(0x99, 0x99, 0x99));
		} else if (adView.getBackgroundColor() == MasAdView.BACKGROUND_WHITE) {
			attributionText.setTextColor(Color.rgb(0x66, 0x66, 0x66));
		}
		
		iconContainer.addView(attributionText, attributionTextParams);
		
		// add all view
		addView(iconContainer);
		// Added last so the full-size image draws above iconContainer; setIconView and
		// setImageView toggle which one is visible.
		addView(mainImage, mainImageParams);
		
        // Starts with no proxy, so the container is not clickable until setEventStatus receives
        // one.
        setEventStatus(null);
	}
	
	/***********************
	 * Override
	 ***********************/

    @Override
    protected final void onDraw(Canvas canvas) {
        // While pressed or focused, the canvas is clipped 3 px in from each edge before drawing.
        // The first draw records startTime, which getElapsedTime measures from; later draws keep
        // it.
        if (isPressed() || isFocused()) {
            canvas.clipRect(3, 3, getWidth() - 3, getHeight() - 3);
        }

        super.onDraw(canvas);
        if (startTime == -1) {
            startTime = SystemClock.uptimeMillis();
        }
    }	
		
    /***********************
     * onKeyDown
     ***********************/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key presses mirror into the pressed state, so releasing a key runs the same setPressed
        // path as a touch release, including the AdProxy intent launch.
        setPressed(true);
        return super.onKeyDown(keyCode, event);
    }
    
	/***********************
	 * onKeyUp
	 ***********************/
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        setPressed(false);
        return super.onKeyUp(keyCode, event);
    }
    
	/***********************
	 * dispatchTrackballEvent
	 ***********************/
    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        // Trackball down and up set and clear the pressed state; other actions pass through
        // unchanged.
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
            setPressed(false);
            break;
        case MotionEvent.ACTION_DOWN:
            setPressed(true);
            break;
        }
        return super.dispatchTrackballEvent(event);
    }
                                                                                         
	/***********************
	 * onComplete
	 ***********************/
    @Override
    public void onComplete() {
        // Called as the AdCallback; the ProgressSwapper runnable is posted to this view's queue,
        // so it runs on the UI thread after the current message.
        post(new ProgressSwapper(this));
    }
    
	/***********************
	 * setEventStatus
	 ***********************/
    final void setEventStatus(AdProxy adProxy) {
    	// With a proxy, registers this container on it and makes it focusable and clickable; with
    	// null only clickability is turned off, and focusability is left as it was.
    	mAdproxy = adProxy;
    	
        if (adProxy == null) {
            setClickable(false);
        } else {
            adProxy.setAdContainer(this);
            setFocusable(true);
            setClickable(true);
        }
    }
    
	/***********************
	 * getElapsedTime
	 ***********************/
	public final long getElapsedTime() {
        // Returns 0 before the first draw, when the clock reads earlier than startTime, or after
        // more than 10,000,000 ms (about 2.8 hours). For example, a first draw at 5000 ms and a
        // current time of 7500 ms gives 2500.
        final long t = SystemClock.uptimeMillis() - startTime;
        if (startTime < 0 || t < 0 || t > 10000*1000) return 0;
        else return t;
	}
	
	/***********************
	 * swapProgressBar
	 ***********************/
    protected final void swapProgressBar() {
        // Ends the loading phase begun by setView: the spinner is hidden and the content view
        // shown, each only if present.
        Log.d("AdContainer", "SwapProgress");
        loading = false;

        if (indeterminateBar != null) {
			indeterminateBar.setVisibility(View.INVISIBLE);
		}
		if (contentView != null) {
			contentView.setVisibility(View.VISIBLE);
		}
	}
	
    /***********************
     * fetch
     ***********************/
    public Object fetch(String path) {
		// Returns whatever URL.getContent yields for the path, or null if the path is malformed or
		// reading fails; the caller must cast it, and loadBitmap expects an InputStream.
		Object result = null;
		Log.d("AdContainer", "fetching:"+path);
		try {
			URL url = new URL(path);
			result = url.getContent();
		} catch (MalformedURLException e) {
			Log.e("AdContainer", "MalformedURLException caught in AdContainer.fetch(), " + e.getMessage());
            e.printStackTrace();
			result = null;
		} catch (IOException e) {
			Log.e("AdContainer", "IOException caught in AdContainer.fetch(), " + e.getMessage());
            e.printStackTrace();
			result = null;
		}
		return result;
	}
	
    /***********************
     * getImageBitmap
     ***********************/
	public Bitmap getImageBitmap(String url) {        
        // Opens the URL as an HTTP connection and decodes the response into a bitmap through a 1
        // MiB buffer. Any failure, including a non-HTTP URL failing the cast, is logged and gives
        // null.
        Bitmap bm = null;
        try {
        	URL aURL = new URL(url);
            HttpURLConnection conn= (HttpURLConnection)aURL.openConnection();
            BufferedInputStream bis = new BufferedInputStream(conn.getInputStream(), 1048576);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            options.inDither = true;
            bm = BitmapFactory.decodeStream(bis, null, options);
            bis.close();
        } catch (MalformedURLException e) {
			Log.e("AdContainer", "MalformedURLException caught in AdContainer.getImageBitmap(), " + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
			Log.e("AdContainer", "IOException caught in AdContainer.getImageBitmap(), " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
			Log.e("AdContainer", "exception caught in AdContainer.getImageBitmap(), " + e.getMessage());
            e.printStackTrace();
        }
        return bm;
	}

    /**
     * Used for class loader resources: the connection is cast to JarURLConnection, so a URL of
     * another scheme, or a null URL from a missing resource, ends in the catch-all and returns
     * null.
     */
    public Bitmap getImageBitmap(URL url) {        
        Bitmap bm = null;
        try {
            JarURLConnection conn= (JarURLConnection)url.openConnection();
            BufferedInputStream bis = new BufferedInputStream(conn.getInputStream(), 1048576);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            // Purgeable and dithered decoding, the same options as the other decode paths in this
            // class.
            options.inDither = true;
            bm = BitmapFactory.decodeStream(bis, null, options);
            bis.close();
        } catch (MalformedURLException e) {
			Log.e("AdContainer", "MalformedURLException caught in AdContainer.getImageBitmap(), " + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
			Log.e("AdContainer", "IOException caught in AdContainer.getImageBitmap(), " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
			Log.e("AdContainer", "exception caught in AdContainer.getImageBitmap(), " + e.getMessage());
            e.printStackTrace();
        }
        return bm;
	}

	/**
	 * Requires a constructed container; before that adContext is null and the log call fails.
	 */
	public static Context getAdContext() {
		Log.d("AdContainer", "context:" + adContext.toString());
		return(adContext);
	}
	
	protected final AdProxy getAdProxyInstance() {
		return mAdproxy;
	}

	/*******************
	 * setIconLink
	 *******************/
	public void setIconLink(final String url, final String type) {
		// The touch listener forwards down and up to this container's setPressed, and on up it
		// clicks iconContainer if that view is pressed. It returns false so the touch still
		// reaches the view's own handling.
		iconContainer.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					setPressed(true);
					break;
				case MotionEvent.ACTION_UP:
					if (iconContainer.isPressed()) {
						iconContainer.performClick();
					}
					setPressed(false);
					break;
				}
				return false;
			}
		});

		// type chooses how OpenLink opens the link: "nomal" starts an ACTION_VIEW activity,
		// "overlay" shows an AdOverlay, and anything else opens nothing.
		iconContainer.setOnClickListener(new IconClickListener(this, type, url));
	}

	/*******************
	 * IconClickListener
	 *******************/
	static class IconClickListener implements View.OnClickListener {

		/**
		 * Turns off clicks on iconContainer until HideProgress or RestoreActionIcon turns them
		 * back on. Without a visible action icon: spinner at once, link at 500 ms, spinner hidden
		 * and clicks restored at 1000 ms. With one: the icon shrinks from 1.2 to 0 about its
		 * center over 500 ms and hides, then spinner at 600 ms, link at 1000 ms, icon back at 2000
		 * ms. Each Handler binds to the clicking thread's looper.
		 */
		@Override
		public void onClick(View view) {
			container.iconContainer.setClickable(false);
			if (AdContainer.actionIcon.getVisibility() != View.VISIBLE) {
				android.os.Handler handler = new Handler();
				handler.post(new ShowProgress());
				handler.postDelayed(new OpenLink(this, type, url), 500L);
				handler.postDelayed(new HideProgress(this), 1000L);
			} else {
				Animation animation = new ScaleAnimation(1.2F, 0.0F, 1.2F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
				animation.setDuration(500L);
				AdContainer.actionIcon.startAnimation(animation);
				AdContainer.actionIcon.setVisibility(View.INVISIBLE);
				android.os.Handler handler1 = new Handler();
				handler1.postDelayed(new ShowProgress(), 600L);
				handler1.postDelayed(new OpenLink(this, type, url), 1000L);
				handler1.postDelayed(new RestoreActionIcon(this), 2000L);
				return;
			}
		}

		IconClickListener(AdContainer container, String type, String url) {
			this.container = container;
			this.type = type;
			this.url = url;
		}

		AdContainer container;
		private final String type;
		private final String url;

		/**
		 * Shows the static spinner.
		 */
		static class ShowProgress implements Runnable {
			public void run() {
				AdContainer.progressBar.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Keeps the listener only to reach its container's context for the overlay.
		 */
		static class OpenLink implements Runnable {
			private IconClickListener res;
			private final String url, type;

			OpenLink(IconClickListener res, String type, String url) {
				this.res = res;
				this.type = type;
				this.url = url;
			}

			/**
			 * "nomal" opens the URL through the static adContext and stores the intent in
			 * AdContainer.intent; "overlay" builds an AdOverlay on the container's own context.
			 * Any other type does nothing, though the later runnable still resets the spinner and
			 * clicks.
			 */
			public void run() {
				if (type.equals("nomal")) {
					Uri uriUrl = Uri.parse(url);
					AdContainer.intent = new Intent(Intent.ACTION_VIEW, uriUrl);
					AdContainer.adContext.startActivity(AdContainer.intent);
				} else if (type.equals("overlay")) {
					new AdOverlay.Builder(res.container.getContext(), url).create().show();
				}
			}
		}

		/**
		 * Final step of the path without an action icon: hides the spinner and re-enables clicks.
		 */
		static class HideProgress implements Runnable {
			private IconClickListener res;

			HideProgress(IconClickListener res) {
				this.res = res;
			}

			public void run() {
				AdContainer.progressBar.setVisibility(View.INVISIBLE);
				res.container.iconContainer.setClickable(true);
			}
		}

		/**
		 * Final step of the action-icon path: hides the spinner, shows the action icon again after
		 * its shrink, and re-enables clicks.
		 */
		static class RestoreActionIcon implements Runnable {
			private IconClickListener res;

			RestoreActionIcon(IconClickListener res) {
				this.res = res;
			}

			public void run() {
				AdContainer.progressBar.setVisibility(View.INVISIBLE);
				AdContainer.actionIcon.setVisibility(View.VISIBLE);
				res.container.iconContainer.setClickable(true);
			}
		}
	}
	
	/*******************
	 * 
	 * @param icon1_path
	 * @param icon2_path
	 *******************/
	public void setIconView(String title, String description, String icon1_path, String icon2_path) {
		// Switches to the text ad. An icon path that is null or ends with "NULL" is not fetched.
		// With both icons, the first goes left and the second into the action icon, and the
		// attribution is padded 48dp to clear it. With only one, that icon goes left, the action
		// icon hides, the spinner padding grows to 14dp and the attribution padding drops to 8dp.
		// With neither, the icon views keep their earlier images.
		titleText.setTextSize(12);
		descriptionText.setTextSize(12);

		titleText.setText(title);
		descriptionText.setText(description);
		
		Bitmap icon1Bitmap = null;
		Bitmap icon2Bitmap = null;
		
		Log.d("AdContainer", "icon1_path:" + icon1_path);
		Log.d("AdContainer", "icon2_path:" + icon2_path);
		
		if(icon1_path != null && !icon1_path.endsWith("NULL")) {
			icon1Bitmap = loadBitmap(icon1_path);
		}
		
		if(icon2_path != null && !icon2_path.endsWith("NULL")) {
			icon2Bitmap = loadBitmap(icon2_path);
		}
		
		if (icon1Bitmap != null && icon2Bitmap != null) {	
			icon1View.setImageBitmap(icon1Bitmap);		
			actionIcon.setImageBitmap(icon2Bitmap);

			attributionText.setPadding(0, 0, (int)(density * 48), 0);
		} else if (icon1Bitmap != null && icon2Bitmap == null) {
			icon1View.setImageBitmap(icon1Bitmap);
			actionIcon.setVisibility(View.INVISIBLE);
			
			int bigPadding = (int) (density * 14);			
			// At density 2 this is 28 px of padding inside the 96 px box, leaving a 40 px spinner.
			progressBar.setPadding(bigPadding, bigPadding, bigPadding, bigPadding);
			attributionText.setPadding(0, 0, (int)(density * 8), 0);
		} else if (icon1Bitmap == null && icon2Bitmap != null) {
			icon1View.setImageBitmap(icon2Bitmap);		
			actionIcon.setVisibility(View.INVISIBLE);
			
			int bigPadding = (int) (density * 14);			
			progressBar.setPadding(bigPadding, bigPadding, bigPadding, bigPadding);
			attributionText.setPadding(0, 0, (int)(density * 8), 0);
		}
	
		mainImage.setVisibility(View.INVISIBLE);
		iconContainer.setVisibility(View.VISIBLE);
		invalidate();
	}
	
	/**
	 * Fetches the path through fetch and decodes the returned stream; a null result, a result that
	 * is not a stream, or a decode error all give null.
	 */
	private Bitmap loadBitmap(String filePath) {
        Bitmap bitmap = null;
        try {
            Object content = fetch(filePath);
            if (content != null) {
            	InputStream inputStream = (InputStream) content;
            	final BitmapFactory.Options options = new BitmapFactory.Options();
            	options.inPurgeable = true;
            	options.inDither = true;
            	bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            	inputStream.close();
           }
        } catch (Exception e) {
			Log.e("AdContainer", "exception caught in AdContainer.ImageOperations(), " + e.getMessage());
            e.printStackTrace();
            bitmap = null;
        }
        
        return bitmap;
	}
	
    /**
     * Acts only on a change of state. When the state changes to released and AdProxy.intent is
     * set, that activity is started before the state changes, so every release path (touch, key or
     * trackball) can launch it.
     */
    @Override
    public final void setPressed(boolean b) {
        if (isPressed() != b) {
            if (!b && AdProxy.intent != null) {
                getContext().startActivity(AdProxy.intent);
            }
            super.setPressed(b);
            invalidate();
        }
    }	

    /*******************
     * setView
     *******************/
	public void setView(View v, RelativeLayout.LayoutParams contentViewLayoutParams) {
		// A null view or the current one is ignored. Otherwise a new hidden indeterminate spinner
		// is made with id 2 and the given layout params, and adding it is posted so it happens in
		// a later UI message.
		Log.d("AdContainer", "setView");
		if (v == null || v == contentView) {
			Log.d("AdContainer", "return");
			return;
		}
		contentView = v;
		indeterminateBar = new ProgressBar(getContext());
		indeterminateBar.setIndeterminate(true);
		indeterminateBar.setId(2);
		
		if(contentViewLayoutParams != null) {
			indeterminateBar.setLayoutParams(contentViewLayoutParams);
		}
				
		indeterminateBar.setVisibility(View.INVISIBLE);

		Log.d("AdContainer", "Loading");

		post(new loading(this));
	}
		
	/**
	 * Holds the container weakly so a queued run does not keep a discarded container alive; if the
	 * container has been collected, run does nothing.
	 */
	static class loading implements Runnable {

		public loading(AdContainer adcontainer) {
			android.util.Log.d("AdContainer", "Loading Construct");
			containerRef = new WeakReference<AdContainer>(adcontainer);
		}

		/**
		 * Adds the spinner built in setView; any exception, such as the spinner already having a
		 * parent, is only logged.
		 */
		@Override
		public final void run() {
			android.util.Log.d("AdContainer", "Running Progress");
			try {
				AdContainer adcontainer = containerRef.get();
				if(adcontainer != null)
					adcontainer.addView(adcontainer.indeterminateBar);
				return;
			}
			catch(Exception exception) {
				android.util.Log.e("AdContainer", "exception caught in AdContainer post run(), " + exception.getMessage());
			}
		}

		private WeakReference<AdContainer> containerRef;
	}

	/***********************
	 * setImageView
	 ***********************/
	public void setImageView(String path) {
		// Switches to the image ad: a null bitmap from loadBitmap leaves mainImage empty but still
		// shown, and iconContainer hidden.
		mainImage.setImageBitmap(loadBitmap(path));  
		iconContainer.setVisibility(View.INVISIBLE);
		mainImage.setVisibility(View.VISIBLE);
		invalidate();
	}	
	
	/***********************
	 * setImageLink
	 ***********************/
	public void setImageLink(final String url, final String type) {
		// Same touch forwarding as setIconLink, but for mainImage. The click opens the link in the
		// next queued message and blocks further clicks for 1000 ms.
		mainImage.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					setPressed(true);
					break;
				case MotionEvent.ACTION_UP:
					if (mainImage.isPressed()) {
						mainImage.performClick();
					}
					setPressed(false);
					break;
				}
				return false;
			}
		});
	
		mainImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Click Cancel
				mainImage.setClickable(false);
				Handler handler = new Handler();
				handler.post(new Runnable() {
					public void run() {
						if (type.equals("nomal")) {
			                Uri uriUrl = Uri.parse(url);
			                intent = new Intent(Intent.ACTION_VIEW, uriUrl);
			                adContext.startActivity(intent);
						} else if (type.equals("overlay")) {
							new AdOverlay.Builder(getContext(), url).create().show();
						}
					}
				});

				Handler handle = new Handler();
				handle.postDelayed(new Runnable() {
					public void run() {
						mainImage.setClickable(true);
					}
				}, 1000);

			}
		});
	}
	
/*************************************
 * アニメーション系メソッド
 *************************************/

	/***********************
	 * fadeIn
	 ***********************/
	public void fadeIn(int duration) {
		// Makes the view visible first so the 0-to-1 alpha fade can be seen; fill-after keeps full
		// opacity after the end.
		this.setVisibility(VISIBLE);
		AlphaAnimation anim = new AlphaAnimation(0f, 1f);
		anim.setDuration(duration);
		anim.startNow();
		anim.setFillAfter(true);
		anim.setInterpolator(new AccelerateInterpolator());
		this.startAnimation(anim);
	}

	/***********************
	 * fadeOut
	 ***********************/
	public void fadeOut(int duration) {
		// Leaves visibility as it is; fill-after holds the transparent end state, so the view
		// still takes its layout space.
		AlphaAnimation anim = new AlphaAnimation(1f, 0f);
		anim.setDuration(duration);
		anim.startNow();
		anim.setFillAfter(true);
		anim.setInterpolator(new AccelerateInterpolator());
		this.startAnimation(anim);
	}

	/***********************
	 * slideUpIn
	 ***********************/
	public void slideUpIn(int duration) {
		// Moves in from one own height below while fading in; a 50 px tall container starts 50 px
		// lower and ends at 0, both over duration ms.
		AnimationSet as = new AnimationSet(true);
		TranslateAnimation slideUpIn = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, +1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);

		slideUpIn.setDuration(duration);
		slideUpIn.startNow();
		slideUpIn.setFillAfter(true);
		slideUpIn.setInterpolator(new AccelerateInterpolator());
		as.addAnimation(slideUpIn);

		AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
		fadeIn.setDuration(duration);
		fadeIn.startNow();
		fadeIn.setFillAfter(true);
		fadeIn.setInterpolator(new AccelerateInterpolator());
		as.addAnimation(fadeIn);

		this.startAnimation(as);
	}

	/***********************
	 * slideUpOut
	 ***********************/
	public void slideUpOut(int duration) {
		// Moves up by one own height while fading out, and fill-after holds it there at the end.
		AnimationSet as = new AnimationSet(true);
		TranslateAnimation slideUpOut = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f);

		slideUpOut.setDuration(duration);
		slideUpOut.startNow();
		slideUpOut.setFillAfter(true);
		slideUpOut.setInterpolator(new AccelerateInterpolator());
		as.addAnimation(slideUpOut);

		AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
		fadeOut.setDuration(duration);
		fadeOut.startNow();
		fadeOut.setFillAfter(true);
		fadeOut.setInterpolator(new AccelerateInterpolator());
		as.addAnimation(fadeOut);

		this.startAnimation(as);
	}

	/***********************
	 * slideDownIn
	 ***********************/
	public void slideDownIn(int duration) {
		// Mirror of slideUpIn: enters from one own height above while fading in.
		AnimationSet as = new AnimationSet(true);
		TranslateAnimation slideDownIn = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);

		slideDownIn.setDuration(duration);
		slideDownIn.startNow();
		slideDownIn.setFillAfter(true);
		slideDownIn.setInterpolator(new AccelerateInterpolator());
		as.addAnimation(slideDownIn);

		AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
		fadeIn.setDuration(duration);
		fadeIn.startNow();
		fadeIn.setFillAfter(true);
		fadeIn.setInterpolator(new AccelerateInterpolator());
		as.addAnimation(fadeIn);

		this.startAnimation(as);
	}

	/***********************
	 * slideDownOut
	 ***********************/
	public void slideDownOut(int duration) {
		// Mirror of slideUpOut: moves down one own height while fading out.
		AnimationSet as = new AnimationSet(true);
		TranslateAnimation slideDownOut = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, +1.0f);

		slideDownOut.setDuration(duration);
		slideDownOut.startNow();
		slideDownOut.setFillAfter(true);
		slideDownOut.setInterpolator(new AccelerateInterpolator());
		as.addAnimation(slideDownOut);

		AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
		fadeOut.setDuration(duration);
		fadeOut.startNow();
		fadeOut.setFillAfter(true);
		fadeOut.setInterpolator(new AccelerateInterpolator());
		as.addAnimation(fadeOut);

		this.startAnimation(as);
	}


}
