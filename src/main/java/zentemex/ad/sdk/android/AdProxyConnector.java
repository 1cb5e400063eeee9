/*
 * Base class for background fetches of ad assets. Subclasses implement connect and disconnect, and
 * execute runs the connector's run method on a shared, lazily created cached thread pool.
 * Listeners receive results through AdProxyConnectorListener and read them with getName, getBuffer
 * and getUrl. Also builds a browser-style User-Agent string once and caches it for all connectors.
 */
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

    /**
     * A non-null query also sets request_header to the form-urlencoded content type. By default
     * the body is read and connect makes up to 3 attempts.
     */
    protected AdProxyConnector(String name, String method, AdProxyConnectorListener listener, int timeout, Map headers, String query)
    {
        lastError = null;
        this.name = name;
        this.method = method;
        adproxyConnectorListener = listener;
        this.timeout = timeout;
        this.headers = headers;
        readBody = true;
        retry_count = 0;
        max_retry = 3;
        if(query != null)
        {
            request_query = query;
            request_header = "application/x-www-form-urlencoded";
            return;
        } else
        {
            request_query = null;
            request_header = null;
            return;
        }
    }

    /**
     * Builds the string lazily and caches it in a static field. For example, release "R", locale
     * ja_JP, model "M" and build id "B" give "R; ja-jp; M Build/B" inside the Mozilla template.
     */
    public static String user_agent()
    {
        if(userAgent == null)
        {
            StringBuffer stringbuffer = new StringBuffer();
            String release = Build.VERSION.RELEASE;
            // An empty release string falls back to "1.0"; an empty model or build id is omitted
            // along with its separator.
            if(release.length() > 0)
                stringbuffer.append(release);
            else
                stringbuffer.append("1.0");
            stringbuffer.append("; ");
            String language = Locale.getDefault().getLanguage();
            if(language != null)
            {
                stringbuffer.append(language.toLowerCase());
                if(Locale.getDefault().getCountry() != null)
                {
                    stringbuffer.append("-");
                    stringbuffer.append(Locale.getDefault().getCountry().toLowerCase());
                }
            } else
            {
                stringbuffer.append("en");
            }
            String model = Build.MODEL;
            if(model.length() > 0)
            {
                stringbuffer.append("; ");
                stringbuffer.append(model);
            }
            String id = Build.ID;
            if(id.length() > 0)
            {
                stringbuffer.append(" Build/");
                stringbuffer.append(id);
            }
            userAgent = String.format("Mozilla/5.0 (Linux; U; Android %s) AppleWebKit/528.5+ (KHTML, like Gecko) Version/3.1.2 Mobile Safari/525.20.1", stringbuffer);
            Log.d("AdProxyConnector", "user-agent :  " + userAgent);
        }
        return userAgent;
    }

    protected final void setRequestHeader(String header)
    {
        request_header = header;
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

    /**
     * The pool is created on first use and shared by all connectors; it has no thread limit.
     */
    public final void execute()
    {
        if(executor == null)
            executor = Executors.newCachedThreadPool();
        executor.execute(this);
    }

    /**
     * Sets how many attempts connect makes; the timeout-taking factory overload sets it to 1.
     */
    public final void setMaxRetry(int maxRetry)
    {
        max_retry = maxRetry;
    }

    private static Executor executor = null;
    private static String userAgent;
    /**
     * The response body; stays null until a successful read.
     */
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
    /**
     * Counts attempts across calls and is never reset after construction, so once the attempts are
     * used up, a later connect makes no attempt and reports failure.
     */
    protected int retry_count;
    protected int max_retry;

}
