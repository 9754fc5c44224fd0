// Stand-in for the app's Qt native side: a Robolectric shadow of Activityone's native callbacks,
// registered in robolectric.properties, that hands each call to ssc.NativeSide.
package ssc.datamarkerr;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import ssc.NativeSide;

@Implements(Activityone.class)
public class ShadowActivityone
{
    @Implementation
    protected static void onScanListReceived(String[] param)
    {
        NativeSide.onScanListReceived(param);
    }

    @Implementation
    protected static void onBarcodeScanned(String param)
    {
        NativeSide.onBarcodeScanned(param);
    }

    @Implementation
    protected static void onBarcodeNotScanned()
    {
        NativeSide.onBarcodeNotScanned();
    }
}
