package zentemex.ad.sdk.android;

import java.util.Map;

public final class AdProxyConnectorFactory
{

    public AdProxyConnectorFactory()
    {
    }

    public static AdProxyConnector create(String s, String s1, String s2)
    {
        return create(s, s1, s2, null);
    }

    public static AdProxyConnector create(String s, String s1, String s2, AdProxyConnectorListener adproxyconnectorlistener)
    {
        return create(s, s1, s2, adproxyconnectorlistener, 5000, null, null);
    }

    public static AdProxyConnector create(String s, String s1, String s2, AdProxyConnectorListener adproxyconnectorlistener, int i)
    {
        AdProxyConnector adproxyconnector = create(s, s1, s2, adproxyconnectorlistener, i, null, null);
        if(adproxyconnector != null)
            adproxyconnector.setMaxRetry(1);
        return adproxyconnector;
    }

    public static AdProxyConnector create(String s, String s1, String s2, AdProxyConnectorListener adproxyconnectorlistener, int i, Map map, 
            String s3)
    {
        return new AdProxyURLConnector(s, s1, s2, adproxyconnectorlistener, i, map, s3);
    }
}
