package zentemex.ad.sdk.android;

class AdProxy$ViewContainer
{

    public AdProxy$ViewContainer()
    {
    }
}
