/*
 * Abstract ad-event listener that carries the four AdProxyListener callbacks plus a mutable string
 * tag. AdUtil casts a view's listener to this type and calls the first-load or refreshed variant.
 * Subclasses supply the callbacks, while the tag is only stored and returned.
 */
package zentemex.ad.sdk.android;

/**
 * MasAdの広告取得イベントをListenerに登録する専用のプロキシクラスです。
 */
public abstract class MasAdProxyListener implements AdProxyListener {

  /**
   * タグ
   */
  private String tag;

  /**
   * コンストラクタ
   * @param tag
   */
  public MasAdProxyListener(String tag) {
    this.tag = tag;
  }

  public String getTag() {
    return tag;
  }

  /**
   * 広告ロードが失敗した場合に呼び出されます。
   * 
   * @param masAdView
   */
  @Override
  public abstract void onFailedToReceiveAd(MasAdView masAdView);

  /**
   * 広告リフレッシュが失敗した場合に呼び出されます。
   * 
   * @param masAdView
   */
  @Override
  public abstract void onFailedToReceiveRefreshedAd(MasAdView masAdView);

  /**
   * 広告ロードが成功した場合に呼び出されます。
   * 
   * @param masAdView
   */
  @Override
  public abstract void onReceiveAd(MasAdView masAdView);

  /**
   * 広告リフレッシュが成功した場合に呼び出されます。
   * 
   * @param masAdView
   */
  @Override
  public abstract void onReceiveRefreshedAd(MasAdView masAdView);

  /**
   * @param tag
   */
  public void setTag(String tag) {
    this.tag = tag;
  }

}
