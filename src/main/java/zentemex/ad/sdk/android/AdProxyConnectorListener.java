/*
 * Receives a connector's outcome: loaded data, or failure with its cause.
 */
package zentemex.ad.sdk.android;

public interface AdProxyConnectorListener
{

    public abstract void onAssetLoaded(AdProxyConnector adproxyconnector);

    public abstract void onAssetFailed(AdProxyConnector adproxyconnector, Exception exception);
}
