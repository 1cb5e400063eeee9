package zentemex.ad.sdk.android;

import android.os.Build;
import android.util.Log;

import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class AdProxyConnector
    implements Runnable
{

    protected AdProxyConnector(String s, String s1, AdProxyConnectorListener adproxyconnectorlistener, int i, Map map, String s2)
    {
        lastError = null;
        name = s;
        method = s1;
        adproxyConnectorListener = adproxyconnectorlistener;
        timeout = i;
        headers = map;
        readBody = true;
        retry_count = 0;
        max_retry = 3;
        if(s2 != null)
        {
            request_query = s2;
            request_header = "application/x-www-form-urlencoded";
            return;
        } else
        {
            request_query = null;
            request_header = null;
            return;
        }
    }

    public static String user_agent()
    {
        if(userAgent == null)
        {
            StringBuffer stringbuffer = new StringBuffer();
            String s = Build.VERSION.RELEASE;
            if(s.length() > 0)
                stringbuffer.append(s);
            else
                stringbuffer.append("1.0");
            stringbuffer.append("; ");
            String s1 = Locale.getDefault().getLanguage();
            if(s1 != null)
            {
                stringbuffer.append(s1.toLowerCase());
                if(Locale.getDefault().getCountry() != null)
                {
                    stringbuffer.append("-");
                    stringbuffer.append(Locale.getDefault().getCountry().toLowerCase());
                }
            } else
            {
                stringbuffer.append("en");
            }
            String s2 = Build.MODEL;
            if(s2.length() > 0)
            {
                stringbuffer.append("; ");
                stringbuffer.append(s2);
            }
            String s3 = Build.ID;
            if(s3.length() > 0)
            {
                stringbuffer.append(" Build/");
                stringbuffer.append(s3);
            }
            userAgent = String.format("Mozilla/5.0 (Linux; U; Android %s) AppleWebKit/528.5+ (KHTML, like Gecko) Version/3.1.2 Mobile Safari/525.20.1", new Object[] {
                stringbuffer
            });
            Log.d("AdProxyConnector", (new StringBuilder("user-agent :  ")).append(userAgent).toString());
        }
        return userAgent;
    }

    protected final void setRequestHeader(String s)
    {
        request_header = s;
    }

    public abstract boolean connect();

    public byte[] getBuffer()
    {
        return buffer;
    }

    public abstract void disconnect();

    public final String getName()
    {
        return name;
    }

    public final URL getUrl()
    {
        return url;
    }

    public final void execute()
    {
        if(executor == null)
            executor = Executors.newCachedThreadPool();
        executor.execute(this);
    }

    public final void setMaxRetry(int i)
    {
        max_retry = i;
    }

    private static Executor executor = null;
    private static String userAgent;
    protected byte buffer[];
    protected AdProxyConnectorListener adproxyConnectorListener;
    protected Map headers;
    protected Exception lastError;
    protected String method;
    private String name;
    protected boolean readBody;
    protected String request_header;
    protected String request_query;
    protected int timeout;
    protected URL url;
    protected int retry_count;
    protected int max_retry;

}
