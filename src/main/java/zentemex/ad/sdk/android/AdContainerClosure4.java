package zentemex.ad.sdk.android;

import android.os.Handler;
import android.view.View;
import android.view.animation.ScaleAnimation;

class AdContainerClosure4 implements android.view.View.OnClickListener
{

    @Override
    public void onClick(View view)
    {
        container.iconContainer.setClickable(false);
        if(AdContainer.actionIcon.getVisibility() != 0)
        {
            android.os.Handler handler = new Handler();
            handler.post(new AdContainerClosure4x1(this));
            handler.postDelayed(new AdContainerClosure4x2(this, title, subtitle), 500L);
            handler.postDelayed(new AdContainerClosure4x3(this), 1000L);
        } else
        {
            android.view.animation.Animation animation = new ScaleAnimation(1.2F, 0.0F, 1.2F, 0.0F, 1, 0.5F, 1, 0.5F);
            animation.setDuration(500L);
            AdContainer.actionIcon.startAnimation(animation);
            AdContainer.actionIcon.setVisibility(4);
            android.os.Handler handler1 = new Handler();
            handler1.postDelayed(new AdContainerClosure4x4(this), 600L);
            handler1.postDelayed(new AdContainerClosure4x5(this, title, subtitle), 1000L);
            handler1.postDelayed(new AdContainerClosure4x6(this), 2000L);
            return;
        }
    }

    AdContainerClosure4(AdContainer adContainer1, String s, String s1)
    {
        container = adContainer1;
        title = s;
        subtitle = s1;
    }

    AdContainer container;
    private final String title;
    private final String subtitle;
}
