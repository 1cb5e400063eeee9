/*
 * Fetches a URL over HttpURLConnection. The constructor appends any query to the URL as GET
 * parameters. connect makes up to max_retry attempts, reads the body of a 2xx response into buffer
 * and notifies the listener; run lets execute call connect on a pool thread. A URL that cannot be
 * parsed leaves endpoint null, and connect then fails at once.
 */
package zentemex.ad.sdk.android;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;

public class AdProxyURLConnector extends AdProxyConnector
{

    public AdProxyURLConnector(String url, String name, String method, AdProxyConnectorListener listener, int timeout, Map headers, String query)
    {
        super(name, method, listener, timeout, headers, query);
        endpoint = null;
        connection = null;
        retry_count = 0;
        try
        {
            Log.d("AdProxyURLConnector", url);
            // For example, base "u" with query "k=v" becomes "u?k=v".
            endpoint = new URL(query == null ? url : url + "?" + query);
            this.url = endpoint;
            return;
        }
        catch(Exception exception)
        {
            endpoint = null;
            lastError = exception;
            Log.e("AdProxyURLConnector", "exception caught in AdProxyURLConnector " + exception.getMessage());
        }
    }

    private void closeConnection()
    {
        if(connection != null)
        {
            connection.disconnect();
            connection = null;
        }
    }

    /**
     * Listener callbacks run on the thread that calls connect, which is a pool thread when the
     * connector was started through execute. Returns true once some attempt got a 2xx response.
     */
    @Override
    public final boolean connect()
    {
        boolean connected = false;
        if(endpoint == null)
        {
            if(adproxyConnectorListener != null)
                adproxyConnectorListener.onAssetFailed(this, new Exception("url was null"));
            return false;
        }
        Log.d("AdProxyURLConnector", "URLConn");
        // This static setting applies to every HttpURLConnection in the process, not only to this
        // one.
        HttpURLConnection.setFollowRedirects(true);
        // With max_retry 3, attempts 0, 1 and 2 run until one succeeds. A non-2xx response throws
        // nothing, so the loop simply tries again.
        for(; retry_count < max_retry && !connected; retry_count++)
        {
            Log.v("AdProxyURLConnector", "attempt " + retry_count + " to connect to url " + endpoint);
            try
            {
                closeConnection();
                connection = (HttpURLConnection)endpoint.openConnection();
                if(connection != null)
                {
                    connection.setRequestProperty("User-Agent", user_agent());
                    connection.setConnectTimeout(timeout);
                    connection.setReadTimeout(timeout);
                    if(headers != null)
                    {
                        // Entries whose key or value is null are skipped; addRequestProperty keeps
                        // any existing value for the same key.
                        for(String key : (Set<String>)headers.keySet())
                        {
                            if(key != null)
                            {
                                String value = (String)headers.get(key);
                                if(value != null)
                                    connection.addRequestProperty(key, value);
                            }
                        }

                    }
                    connection.connect();
                    int responseCode = connection.getResponseCode();
                    if(responseCode >= 200 && responseCode < 300)
                    {
                        // Records the final URL, which can differ from endpoint after a redirect.
                        url = connection.getURL();
                        if(readBody)
                        {
                            // Reads in 4096-byte chunks until end of stream, so the whole body is
                            // held in memory.
                            BufferedInputStream in = new BufferedInputStream(connection.getInputStream(), 4096);
                            byte chunk[] = new byte[4096];
                            ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
                            do
                            {
                                int read = in.read(chunk);
                                if(read == -1)
                                    break;
                                out.write(chunk, 0, read);
                            } while(true);
                            buffer = out.toByteArray();
                        }
                        // An exception thrown by the listener is caught below, so that attempt
                        // counts as failed and the loop may try again and call the listener again.
                        if(adproxyConnectorListener != null)
                            adproxyConnectorListener.onAssetLoaded(this);
                        connected = true;
                    }
                }
                closeConnection();
            }
            catch(Exception exception)
            {
                Log.w("AdProxyURLConnector", "could not open connection to url " + endpoint, exception);
                lastError = exception;
                connected = false;
            }
            finally
            {
                // closeConnection does nothing when the connection is already null, so calling it
                // again here is harmless.
                closeConnection();
            }
        }

        // Failure is reported once, after all attempts. lastError is null when every attempt got a
        // non-2xx response and no exception was thrown.
        if(adproxyConnectorListener != null && !connected)
            adproxyConnectorListener.onAssetFailed(this, lastError);
        return connected;
    }

    @Override
    public final void disconnect()
    {
        closeConnection();
        // With the listener cleared, a later connect makes no callbacks.
        adproxyConnectorListener = null;
    }

    @Override
    public final void run()
    {
        // Catches anything that escapes connect so that the pool thread does not end with an
        // uncaught exception.
        try
        {
            connect();
            return;
        }
        catch(Exception exception)
        {
            if(Log.isLoggable("AdProxyURLConnector", Log.ERROR))
                Log.e("AdProxyURLConnector", "exception caught in AdProxyURLConnector.run(), " + exception.getMessage());
        }
    }

    private HttpURLConnection connection;
    private URL endpoint;
}
