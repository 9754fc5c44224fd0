// Stand-in for the app's Qt native side, which implements Activityone's native methods.
// The ShadowActivityone shadows hand each call here: it keeps what it received, so tests can read
// it, and prints one line per call, so a run shows what reached the native side.
package ssc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NativeSide
{
    public static final List<String[]> scanLists = new ArrayList<>();
    public static final List<String> barcodes = new ArrayList<>();
    public static int barcodesNotScanned;

    public static void onScanListReceived(String[] param)
    {
        System.out.println("native side: onScanListReceived " + Arrays.toString(param));
        scanLists.add(param);
    }

    public static void onBarcodeScanned(String param)
    {
        System.out.println("native side: onBarcodeScanned " + param);
        barcodes.add(param);
    }

    public static void onBarcodeNotScanned()
    {
        System.out.println("native side: onBarcodeNotScanned");
        barcodesNotScanned++;
    }

    public static void reset()
    {
        scanLists.clear();
        barcodes.clear();
        barcodesNotScanned = 0;
    }
}
