package zentemex.ad.sdk.android;

import android.view.View;

class AdContainerClosure4x6 implements Runnable {
	private AdContainerClosure4 res;
		
	AdContainerClosure4x6(AdContainerClosure4 res) {
		this.res = res;
	}

    public void run() {
		AdContainer.progressBar.setVisibility(View.INVISIBLE);
		AdContainer.actionIcon.setVisibility(View.VISIBLE);
		res.container.iconContainer.setClickable(true);
    }        
}
