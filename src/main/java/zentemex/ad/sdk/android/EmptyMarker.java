/*
 * Package-private class with no fields or behavior.
 */
package zentemex.ad.sdk.android;

class EmptyMarker
{

    EmptyMarker()
    {
    }
}
