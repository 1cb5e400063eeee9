package zentemex.ad.sdk.android;

import android.view.View;

class AdContainerClosure4x1 implements Runnable {
	AdContainerClosure4x1(AdContainerClosure4 res) {
	}
	public void run() {
		AdContainer.progressBar.setVisibility(View.VISIBLE);
	}
}
