package zentemex.ad.sdk.android;

import android.content.Intent;
import android.net.Uri;

class AdContainerClosure4x5 implements Runnable {
	private AdContainerClosure4 res;
	private final String url, type;
	
	AdContainerClosure4x5(AdContainerClosure4 res, String type, String url) {
		this.res = res;
		this.type = type;
		this.url = url;
	}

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
