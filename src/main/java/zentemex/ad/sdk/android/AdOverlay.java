/*
 * Dialog that shows an "overlay" ad's link page in a WebView above the app. The back key or a
 * touch outside the page closes it.
 */
package zentemex.ad.sdk.android;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AdOverlay extends Dialog {

    private AdOverlay(Context context, String url) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WebView webView = new WebView(context);
        // Links followed in the page stay in the overlay.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        setContentView(webView);
        setCanceledOnTouchOutside(true);
    }

    public static class Builder {
        private final Context context;
        private final String url;

        public Builder(Context context, String url) {
            this.context = context;
            this.url = url;
        }

        public AdOverlay create() {
            return new AdOverlay(context, url);
        }
    }
}
