/*
 * Builds the activity class named by the system property, the way the host starts it. It seeds two
 * scan results, then calls a fixed sequence of the activity's methods by name and prints each call
 * with its result. Its output shows what the activity returns, next to NativeSide's printed lines.
 * Wi-Fi is turned off before the scan, so the wifiState printed after it shows whether the scan
 * turned Wi-Fi back on. It asserts nothing and fails only if a lookup or call throws.
 */
package ssc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import java.lang.reflect.Method;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the activity that -Dactivity names (default ssc.blumarker.MyNotify) as the host does, then
 * calls its methods by name as the Qt side does through JNI, and prints each result.
 */
@RunWith(RobolectricTestRunner.class)
public class QtSideExample
{
    private Activity activity;

    /**
     * Picks the first public method with the name, like the test helper, and prints before
     * returning, so a void method logs as null.
     */
    private Object call(String name, Object... args) throws Exception
    {
        for (Method m : activity.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                Object result = m.invoke(activity, args);
                System.out.println(name + Arrays.toString(args) + " -> " + result);
                return result;
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void run() throws Exception
    {
        // An unknown name throws ClassNotFoundException, and asSubclass throws ClassCastException
        // if the class is not an Activity.
        Class<?> activityClass = Class.forName(System.getProperty("activity", "ssc.blumarker.MyNotify"));
        activity = Robolectric.buildActivity(activityClass.asSubclass(Activity.class)).setup().get();
        System.out.println("started " + activityClass.getName());
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The results are seeded before the scan so it has something to hand on.
        shadowOf(wifi).setScanResults(Arrays.asList(MyNotifyTest.network("home", "[WPA2-PSK-CCMP][ESS]"), MyNotifyTest.network("cafe", "[ESS]")));

        call("getVersionInfo");
        call("wifiState");
        call("changeWifiState", false);
        call("wifiState");
        call("wifiSSID");
        call("scanwifinetwork");
        // Runs what the scan queued on the main looper, so the handed-on list prints before the
        // next call.
        shadowOf(Looper.getMainLooper()).idle();
        call("wifiState");
        call("connecttonetwork", "home", "secret");
        call("connecttonetwork", "cafe", "");
        call("forgetwifinetwork", "home");
        call("registernotify");
        IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        // Sends a successful scan result back so the toast and the barcode hand-off both print.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4006381333931"));
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }
}
