/*
 * Four callbacks report whether a MasAdView received, or failed to receive, its first or a
 * refreshed ad.
 */
package zentemex.ad.sdk.android;

public interface AdProxyListener
{

    public abstract void onFailedToReceiveAd(MasAdView masadview);

    public abstract void onFailedToReceiveRefreshedAd(MasAdView masadview);

    public abstract void onReceiveAd(MasAdView masadview);

    public abstract void onReceiveRefreshedAd(MasAdView masadview);
}
