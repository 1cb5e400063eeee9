/*
 * Static factory overloads that all build an AdProxyURLConnector and fill in defaults: no
 * listener, a 5000 ms timeout, and no headers or query.
 */
package zentemex.ad.sdk.android;

import java.util.Map;

public final class AdProxyConnectorFactory
{

    public AdProxyConnectorFactory()
    {
    }

    public static AdProxyConnector create(String url, String name, String method)
    {
        return create(url, name, method, null);
    }

    public static AdProxyConnector create(String url, String name, String method, AdProxyConnectorListener listener)
    {
        return create(url, name, method, listener, 5000, null, null);
    }

    /**
     * This overload alone limits the connector to a single attempt instead of the default 3.
     */
    public static AdProxyConnector create(String url, String name, String method, AdProxyConnectorListener listener, int timeout)
    {
        AdProxyConnector connector = create(url, name, method, listener, timeout, null, null);
        if(connector != null)
            connector.setMaxRetry(1);
        return connector;
    }

    public static AdProxyConnector create(String url, String name, String method, AdProxyConnectorListener listener, int timeout, Map headers, 
            String query)
    {
        return new AdProxyURLConnector(url, name, method, listener, timeout, headers, query);
    }
}
