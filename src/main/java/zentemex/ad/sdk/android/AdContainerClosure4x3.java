package zentemex.ad.sdk.android;

import android.view.View;

class AdContainerClosure4x3 implements Runnable {
	private AdContainerClosure4 res;
		
	AdContainerClosure4x3(AdContainerClosure4 res) {
		this.res = res;
	}

    public void run() {
		AdContainer.progressBar.setVisibility(View.INVISIBLE);
		res.container.iconContainer.setClickable(true);
    }        
}
