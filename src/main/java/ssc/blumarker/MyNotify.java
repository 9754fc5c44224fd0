/*
 * Extends the Qt Android activity with public Wi-Fi and barcode helpers whose results reach native
 * code through Activityone's static methods. scanwifinetwork switches Wi-Fi on, registers a
 * WifiScanReceiver and starts a scan. The receiver turns the results into strings, hands them to
 * onScanListReceived and unregisters itself; it shares the fields mng and wifiReceiver with
 * scanwifinetwork. connecttonetwork enables a saved network or builds a new one through
 * getScanResultSecurity and createAPConfiguration. registernotify starts a ZXing scan, and
 * onActivityResult forwards its outcome.
 */
package ssc.blumarker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.List;

import org.qtproject.qt5.android.bindings.QtActivity;

public class MyNotify extends QtActivity
{
   boolean GpsStatus;
   Intent locationSettingsIntent;
   LocationManager locationManager;
   int ssidcount=0;
   /**
    * Set by scanwifinetwork before the receiver is registered, so onReceive finds it assigned.
    */
   WifiManager mng;
   /**
    * The receiver now registered, or null when none is waiting; the receiver clears it after
    * unregistering.
    */
   WifiScanReceiver wifiReceiver;
   /**
    * Rebuilt on every scan broadcast, including empty ones that are not passed on.
    */
   String[] wifis;
   private IntentIntegrator myscanner;


   public int getVersionInfo()
  {
      int retval = -1;
      try {
         retval = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
      }
       catch (PackageManager.NameNotFoundException e) {
      }
	  return retval;
  }

   public boolean wifiState()
   {
       Context mContext=getApplicationContext();
      WifiManager wifiManager = (WifiManager)getSystemService(mContext.WIFI_SERVICE);

      return wifiManager.isWifiEnabled();
   }

   public void changeWifiState(boolean newstate)
   {
      Context mContext=getApplicationContext();
      WifiManager wifiManager = (WifiManager)getSystemService(mContext.WIFI_SERVICE);

	  wifiManager.setWifiEnabled(newstate);
   }


   /**
    * Returns "none" while Wi-Fi is off; otherwise the SSID as WifiInfo reports it, quoted for
    * UTF-8 names.
    */
   public String wifiSSID()
   {
      String ssid="none";
      Context mContext=getApplicationContext();
      WifiManager wifiManager = (WifiManager)getSystemService(mContext.WIFI_SERVICE);
	  WifiInfo info = wifiManager.getConnectionInfo();

	    if (wifiManager.isWifiEnabled()) {
		  ssid=info.getSSID();
    	}

	  return  ssid;
   }

      /**
       * Works asynchronously: the list arrives later through WifiScanReceiver, not as a return
       * value.
       */
      public void scanwifinetwork()
  {
	    locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	    GpsStatus = locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER);

    // Opening the settings screen does not block; the scan below starts at once.
    if(GpsStatus != true)
	{
	   locationSettingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	   startActivity(locationSettingsIntent);
	}

      Context mContext=getApplicationContext();
      mng = (WifiManager)getSystemService(mContext.WIFI_SERVICE);
      if(!mng.isWifiEnabled())
	  {
            mng.setWifiEnabled(true);
	  }
         // A receiver still waiting from an earlier call is replaced; the new one unregisters
         // itself only after a non-empty scan.
         if(wifiReceiver != null) unregisterReceiver(wifiReceiver);
         wifiReceiver = new WifiScanReceiver();
        // Registering before startScan means the results broadcast cannot arrive before a receiver
        // is listening.
        registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		mng.startScan();
  }


   /**
    * Removes every saved configuration whose stored SSID is the argument in quotes, e.g. Home
    * matches "Home"; each removal is saved at once.
    */
   public void forgetwifinetwork(String ssid)
  {      Context mContext=getApplicationContext();
		WifiManager mng1 = (WifiManager)getSystemService(mContext.WIFI_SERVICE);
		mng1.saveConfiguration();
		List<WifiConfiguration> list = mng1.getConfiguredNetworks();
		if(list == null) return; // Wi-Fi is off: no list to search
		for( WifiConfiguration i : list)
		{
		if(i.SSID.equals("\"" + ssid + "\""))
		{
		   mng1.removeNetwork(i.networkId);
		   mng1.saveConfiguration();
		}
        }
  }


      /**
       * Returns true once a saved network is enabled or a new configuration is added and saved;
       * false when no saved list exists, no key is given, or adding or saving fails.
       */
      public boolean connecttonetwork(String netSSID, String networkkey)
  {
      boolean check;

      Context mContext=getApplicationContext();
      WifiManager mng1 = (WifiManager)getSystemService(mContext.WIFI_SERVICE);

      if(!mng1.isWifiEnabled())
	  {
            mng1.setWifiEnabled(true);
	  }


	 List<WifiConfiguration> list = mng1.getConfiguredNetworks();
	 if(list == null) return false; // the radio just switched on is not ready yet
	 // Saved SSIDs are stored quoted, so Office is matched as "Office"; the first match is enabled
	 // with the others disabled, and true returns without waiting for the link.
	 for(WifiConfiguration i : list) {
		if(i.SSID.equals("\"" + netSSID + "\""))
		{
		  mng1.disconnect();
		  mng1.enableNetwork(i.networkId, true);
		  mng1.reconnect();
		  return true;
		 }
	  }	//end of for loop

	  // An unsaved network is only added when a key is given.
	  if(networkkey.isEmpty())
		{
            return false;
		}

      // Results come from the last completed scan and hold SSIDs unquoted, hence the plain
      // comparison below.
      List<ScanResult> scanResults = mng1.getScanResults();

      check=true;
      for(ScanResult ap: scanResults)
	  {
            if (ap.SSID.equals(netSSID))
			{
                String security = getScanResultSecurity(ap);
				WifiConfiguration wfc = createAPConfiguration(netSSID, networkkey, security);
                check = true;
                int networkid = mng1.addNetwork(wfc);
                mng1.enableNetwork(networkid, true);
				mng1.setWifiEnabled(true);
                check = mng1.saveConfiguration();
				// addNetwork returns -1 on failure; that or a failed save makes the method return
				// false.
				if(networkid == -1 || !check )
				{
                   return false;
				}
                break;
            }
        }   //end of for loop
    return true;
   }

   /**
    * Wraps SSID and key in double quotes; OPEN uses no key management, WEP puts the key in slot 0
    * with WEP40, PSK allows WPA and RSN with TKIP and CCMP, and any other mode, such as EAP,
    * yields null.
    */
   private WifiConfiguration createAPConfiguration(String netSSID, String networkkey, String security) {
      WifiConfiguration conf = new WifiConfiguration();
      conf.SSID = "\"" + netSSID + "\"";
      if(security.equalsIgnoreCase("OPEN"))
			{
				  conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			}
		else if(security.equalsIgnoreCase("WEP"))
		{
				 conf.wepKeys[0] = "\"" + networkkey + "\"";
				 conf.wepTxKeyIndex = 0;
				 conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				 conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);

		}
		else if(security.equalsIgnoreCase("PSK"))
		{
			conf.preSharedKey = "\"" + networkkey + "\"";
         //wpawpa2 encrpytion
				conf.hiddenSSID = true;
				conf.status = WifiConfiguration.Status.ENABLED;
				conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
				conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
				conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
				conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
				conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
				conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		}
		else {
		   return null;
		}

        return conf;
    }

   /**
    * Checks the modes from last to first, so EAP outranks PSK and PSK outranks WEP;
    * "[WPA2-PSK-CCMP][ESS]" gives PSK and "[ESS]" gives OPEN.
    */
   public String getScanResultSecurity(ScanResult scanResult)
   {

    final String cap = scanResult.capabilities;
    final String[] securityModes = { "WEP", "PSK", "EAP" };

    for (int i = securityModes.length - 1; i >= 0; i--)
	{
        if (cap.contains(securityModes[i]))
		{
            return securityModes[i];
        }
    }	 //end of for loop

    return "OPEN";
 }  //end of get scan result security

      /**
       * Launches the ZXing scanner in any orientation for all barcode formats; the result returns
       * through onActivityResult.
       */
      public void registernotify()
	{
	   myscanner = new IntentIntegrator(this);
       myscanner.setOrientationLocked(false);
       myscanner.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
       myscanner.initiateScan();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{

      // parseActivityResult yields null for request codes that are not the scanner's, which sends
      // those results to the superclass.
      IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
      if (scanningResult != null)
	  { //result belongs to the barcode scanner
        if(scanningResult.getContents() == null)
		{
            Toast.makeText(this, " No result found ", Toast.LENGTH_LONG).show() ;
            //notify the native side
            Activityone.onBarcodeNotScanned();
		}
        else
	   {
        // An exception from the toast or the native call is printed and shown as a toast instead
        // of propagating.
        try
          {
        Toast.makeText(this, scanningResult.getContents(), Toast.LENGTH_LONG).show() ;
      Activityone.onBarcodeScanned(scanningResult.getContents());
      }
      catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show() ;
        }

	  }   //end of else
     }   //end of if scanning result != null
    else  //other requst codes
	  {
         super.onActivityResult(requestCode, resultCode, intent);
      }
  }   //end of onactivity result


   /**
    * Inner class, so it reads and writes the activity's mng, wifis and wifiReceiver fields.
    */
   class WifiScanReceiver extends BroadcastReceiver
 {
     @Override
     public void onReceive(Context c, Intent intent)
	 {
       // List available networks
    List<ScanResult> wifiScanList = mng.getScanResults();
	// Each entry is the full ScanResult.toString text, not just the SSID.
	wifis = new String[wifiScanList.size()];
               for(int i = 0; i < wifiScanList.size(); i++)
              {
                 wifis[i] = wifiScanList.get(i).toString();
              }

    // An empty list leaves the receiver registered, so a later broadcast with results is still
    // delivered.
    if (wifiScanList.size() > 0)
		{

	    Activityone.onScanListReceived(wifis); //pass the scan list to the native side
        unregisterReceiver(this);
        // Clearing the field stops the next scanwifinetwork from unregistering this receiver
        // again, which would throw IllegalArgumentException.
        wifiReceiver = null;
	    }
      }   //end of onreceive
   }

}
