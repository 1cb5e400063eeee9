/*
 * Declares a single no-argument callback that reports an operation has completed.
 */
package zentemex.ad.sdk.android;

public interface AdCallback
{

    public abstract void onComplete();
}
