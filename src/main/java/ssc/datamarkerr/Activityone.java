/*
 * Declares static native callbacks that carry Wi-Fi scan lists and barcode outcomes from Java to
 * native code.
 */
package ssc.datamarkerr;

public class Activityone
{
    //declaring function prototypes
 public native static  void onScanListReceived(String[]  param);
 public native static void onBarcodeScanned(String  param);
 public native static void onBarcodeNotScanned();
 public native static void onListofScanReceived(String[]  param);


}
