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

    public AdProxyURLConnector(String s, String s1, String s2, AdProxyConnectorListener adproxyconnectorlistener, int i, Map map, String s3)
    {
        super(s1, s2, adproxyconnectorlistener, i, map, s3);
        endpoint = null;
        connection = null;
        retry_count = 0;
        try
        {
            Log.d("AdProxyURLConnector", s);
            endpoint = new URL(s3 == null ? s : (new StringBuilder(String.valueOf(s))).append("?").append(s3).toString());
            url = endpoint;
            return;
        }
        catch(Exception exception)
        {
            endpoint = null;
            lastError = exception;
            Log.e("AdProxyURLConnector", (new StringBuilder("exception caught in AdProxyURLConnector ")).append(exception.getMessage()).toString());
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

    @Override
    public final boolean connect()
    {
        boolean flag = false;
        if(endpoint == null)
        {
            if(adproxyConnectorListener != null)
                adproxyConnectorListener.onAssetFailed(this, new Exception("url was null"));
            return false;
        }
        Log.d("AdProxyURLConnector", "URLConn");
        HttpURLConnection.setFollowRedirects(true);
        for(; retry_count < max_retry && !flag; retry_count = retry_count + 1)
        {
            Log.v("AdProxyURLConnector", (new StringBuilder("attempt ")).append(retry_count).append(" to connect to url ").append(endpoint).toString());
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
                        for(String s : (Set<String>)headers.keySet())
                        {
                            if(s != null)
                            {
                                String s1 = (String)headers.get(s);
                                if(s1 != null)
                                    connection.addRequestProperty(s, s1);
                            }
                        }

                    }
                    connection.connect();
                    int i = connection.getResponseCode();
                    if(i >= 200 && i < 300)
                    {
                        url = connection.getURL();
                        if(readBody)
                        {
                            BufferedInputStream bufferedinputstream = new BufferedInputStream(connection.getInputStream(), 4096);
                            byte abyte0[] = new byte[4096];
                            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream(4096);
                            do
                            {
                                int j = bufferedinputstream.read(abyte0);
                                if(j == -1)
                                    break;
                                bytearrayoutputstream.write(abyte0, 0, j);
                            } while(true);
                            buffer = bytearrayoutputstream.toByteArray();
                        }
                        if(adproxyConnectorListener != null)
                            adproxyConnectorListener.onAssetLoaded(this);
                        flag = true;
                    }
                }
                closeConnection();
            }
            catch(Exception exception)
            {
                Log.w("AdProxyURLConnector", (new StringBuilder("could not open connection to url ")).append(endpoint).toString(), exception);
                lastError = exception;
                flag = false;
            }
            finally
            {
                closeConnection();
            }
        }

        if(adproxyConnectorListener != null && !flag)
            adproxyConnectorListener.onAssetFailed(this, lastError);
        return flag;
    }

    @Override
    public final void disconnect()
    {
        closeConnection();
        adproxyConnectorListener = null;
    }

    @Override
    public final void run()
    {
        try
        {
            connect();
            return;
        }
        catch(Exception exception)
        {
            if(Log.isLoggable("AdProxyURLConnector", 6))
                Log.e("AdProxyURLConnector", (new StringBuilder("exception caught in AdProxyURLConnector.run(), ")).append(exception.getMessage()).toString());
        }
    }

    private HttpURLConnection connection;
    private URL endpoint;
}
