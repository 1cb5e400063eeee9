package zentemex.ad.sdk.android;

import android.view.View;

class AdContainerClosure4x4 implements Runnable {
	AdContainerClosure4x4(AdContainerClosure4 res) {
	}

	public void run() {
		AdContainer.progressBar.setVisibility(View.VISIBLE);
	}
}
