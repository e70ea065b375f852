// Stand-in for the ad service's listener (an ad service is not rebuilt): no ad ever closes.
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdClosed()
    {
    }
}
