/*
 * Runs one set of JUnit tests under Robolectric against each of two activity classes. The tests
 * reach each activity only by method name through reflection. They check its effects on the
 * shadowed Wi-Fi manager, the started activities, the toasts and the static records in NativeSide.
 * Before each test, start clears NativeSide and builds a fresh activity, so no test sees another's
 * callbacks. Scan tests idle the main looper after a scan or broadcast, so queued deliveries
 * finish before the asserts read NativeSide or count receivers.
 */
package ssc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiSsid;
import android.os.Looper;
import android.provider.Settings;
import android.util.Pair;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

/** The jobs of both MyNotify activities, called by name as the Qt side calls them through JNI. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class MyNotifyTest
{
    /**
     * The name pattern puts the activity class into each test's display name, so a failure shows
     * which of the two activities produced it.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> activities()
    {
        // Each row is one constructor argument, so the runner builds this class once per row and
        // runs every test against both activities.
        return Arrays.asList(new Object[][] {{ssc.blumarker.MyNotify.class}, {ssc.datamarkerr.MyNotify.class}});
    }

    private final Class<? extends Activity> activityClass;
    private Activity activity;
    private WifiManager wifi;
    private ShadowWifiManager shadowWifi;

    public MyNotifyTest(Class<? extends Activity> activityClass)
    {
        this.activityClass = activityClass;
    }

    @Before
    public void start()
    {
        // NativeSide's lists and counter are static and outlive a test; without this reset, a scan
        // list handed on in one test would break the size checks of the next.
        NativeSide.reset();
        // setup() takes the activity through its creation and resume steps, so it is in the state
        // the host leaves it in before any method is called.
        activity = Robolectric.buildActivity(activityClass).setup().get();
        wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The shadow of this manager is what tests seed with scan results and connection info, and
        // where they read the last enabled network.
        shadowWifi = shadowOf(wifi);
    }

    /**
     * Returns the first public method, inherited ones included, whose name matches, without
     * looking at parameter types, so each name called must not be overloaded; boxed arguments such
     * as false are unboxed by invoke, and the result comes back boxed.
     */
    private Object call(String name, Object... args) throws Exception
    {
        for (Method m : activityClass.getMethods()) {
            if (m.getName().equals(name)) {
                return m.invoke(activity, args);
            }
        }
        // Reached only when no public method has the name, so a renamed method fails the test
        // instead of being skipped.
        throw new NoSuchMethodException(name);
    }

    /**
     * Package-visible and static so QtSideExample can reuse it; the capabilities string is what
     * the security checks below parse.
     */
    static ScanResult network(String ssid, String capabilities)
    {
        ScanResult result = new ScanResult();
        result.setWifiSsid(WifiSsid.fromBytes(ssid.getBytes()));
        result.capabilities = capabilities;
        return result;
    }

    /**
     * The SSID must be passed already quoted, as saved networks store it; returns the id the
     * shadow assigns, which later tests compare with the enabled network.
     */
    private int save(String quotedSsid)
    {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quotedSsid;
        return wifi.addNetwork(config);
    }

    private List<String> savedSsids()
    {
        List<String> ssids = new ArrayList<>();
        for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
            ssids.add(config.SSID);
        }
        return ssids;
    }

    /**
     * Throws rather than returning null so a missing network fails with its name in the message.
     */
    private WifiConfiguration saved(String quotedSsid)
    {
        for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
            if (config.SSID.equals(quotedSsid)) {
                return config;
            }
        }
        throw new AssertionError(quotedSsid + " is not saved");
    }

    /**
     * Counts receivers on the application for the scan-results action; tests use it to see whether
     * the activity is still listening after a scan.
     */
    private int scanReceivers()
    {
        return shadowOf(activity.getApplication())
                .getReceiversForIntent(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)).size();
    }

    @Test
    public void versionIsTheManifestsVersionCode() throws Exception
    {
        // The expected 1 boxes to Integer, so this passes only if getVersionInfo returns an int
        // equal to 1.
        assertEquals(1, call("getVersionInfo"));
    }

    @Test
    public void wifiStateFollowsAChangeMadeOutsideTheApp() throws Exception
    {
        wifi.setWifiEnabled(false);
        assertEquals(false, call("wifiState"));
        wifi.setWifiEnabled(true);
        assertEquals(true, call("wifiState"));
    }

    @Test
    public void changeWifiStateTurnsTheRadioOffAndOn() throws Exception
    {
        call("changeWifiState", false);
        assertFalse(wifi.isWifiEnabled());
        call("changeWifiState", true);
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void ssidIsNoneWhileWifiIsOffAndTheConnectionsWhileOn() throws Exception
    {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowWifi.setConnectionInfo(info);
        // The connection info stays set while Wi-Fi is off, so "none" here shows the state is
        // checked before the info is read.
        wifi.setWifiEnabled(false);
        assertEquals("none", call("wifiSSID"));
        wifi.setWifiEnabled(true);
        // Set as home, it comes back as "home" wrapped in quotes.
        assertEquals("\"home\"", call("wifiSSID"));
    }

    @Test
    public void scanTurnsWifiOnAsksForLocationAndHandsTheResultsOn() throws Exception
    {
        List<ScanResult> results = Arrays.asList(network("home", "[WPA2-PSK-CCMP][ESS]"), network("cafe", "[ESS]"));
        shadowWifi.setScanResults(results);
        wifi.setWifiEnabled(false);
        // With GPS off, the scan is expected to open the location source settings, checked on the
        // next started activity.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        call("scanwifinetwork");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(wifi.isWifiEnabled());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(1, NativeSide.scanLists.size());
        // Expected entries are each result's toString(), in scan order, handed on as one array.
        assertArrayEquals(new String[] {results.get(0).toString(), results.get(1).toString()}, NativeSide.scanLists.get(0));
        // Zero means the receiver was removed once a non-empty list was handed on.
        assertEquals(0, scanReceivers());
    }

    @Test
    public void anEmptyScanHandsNothingOnAndKeepsListening() throws Exception
    {
        shadowWifi.setScanResults(new ArrayList<>());
        call("scanwifinetwork");
        activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(NativeSide.scanLists.isEmpty());
        // An empty result list is not handed on, and the receiver stays registered for the next
        // broadcast.
        assertEquals(1, scanReceivers());
    }

    @Test
    public void aSecondScanBeforeTheResultsLeavesNoReceiverBehind() throws Exception
    {
        shadowWifi.setScanResults(new ArrayList<>());
        call("scanwifinetwork");
        call("scanwifinetwork");
        // Two scans in a row still leave exactly one receiver, not two.
        assertEquals(1, scanReceivers());

        ScanResult home = network("home", "[ESS]");
        // The results are replaced after both scans, so the single broadcast hands on only home.
        shadowWifi.setScanResults(Arrays.asList(home));
        activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, NativeSide.scanLists.size());
        assertArrayEquals(new String[] {home.toString()}, NativeSide.scanLists.get(0));
        assertEquals(0, scanReceivers());
    }

    @Test
    public void forgetRemovesEveryNetworkWithTheQuotedName() throws Exception
    {
        save("\"home\"");
        save("\"work\"");
        // Two saved entries share the name home, so forget must remove both, not just the first
        // match.
        save("\"home\"");

        // The name is passed unquoted, while the saved SSIDs are quoted.
        call("forgetwifinetwork", "home");

        assertEquals(Arrays.asList("\"work\""), savedSsids());
    }

    @Test
    public void connectEnablesASavedNetworkOrAddsAPskNetworkInRange() throws Exception
    {
        int home = save("\"home\"");
        assertEquals(true, call("connecttonetwork", "home", ""));
        // The pair holds the network id and the boolean the shadow recorded from enableNetwork.
        assertEquals(Pair.create(home, true), shadowWifi.getLastEnabledNetwork());

        shadowWifi.setScanResults(Arrays.asList(network("cafe", "[WPA2-PSK-CCMP][ESS]")));
        // cafe is not saved but is in range as PSK, so it is added with the key.
        assertEquals(true, call("connecttonetwork", "cafe", "secret"));
        WifiConfiguration cafe = saved("\"cafe\"");
        // The key is stored wrapped in quotes, as secret becomes "secret".
        assertEquals("\"secret\"", cafe.preSharedKey);
        assertTrue(cafe.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
    }

    @Test
    public void securityPrefersEapOverPskOverWepAndConfiguresWep() throws Exception
    {
        // This network advertises WEP, PSK and EAP yet yields EAP, and the next one yields PSK
        // over WEP, which shows the order of precedence.
        assertEquals("EAP", call("getScanResultSecurity", network("a", "[WEP][WPA-PSK][WPA2-EAP]")));
        assertEquals("PSK", call("getScanResultSecurity", network("b", "[WEP][WPA2-PSK]")));
        assertEquals("WEP", call("getScanResultSecurity", network("c", "[WEP]")));
        assertEquals("OPEN", call("getScanResultSecurity", network("d", "[ESS]")));

        shadowWifi.setScanResults(Arrays.asList(network("old", "[WEP]")));
        assertEquals(true, call("connecttonetwork", "old", "key12"));
        WifiConfiguration old = saved("\"old\"");
        // A WEP key goes quoted into slot 0, with key management NONE and the WEP40 group cipher
        // allowed.
        assertEquals("\"key12\"", old.wepKeys[0]);
        assertTrue(old.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertTrue(old.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP40));
    }

    @Test
    public void connectFailsWithoutAKeyOrForAnEapNetwork() throws Exception
    {
        shadowWifi.setScanResults(Arrays.asList(network("open", "[ESS]"), network("corp", "[WPA2-EAP-CCMP]")));

        // An open network with an empty key and an EAP network even with a key both return false.
        assertEquals(false, call("connecttonetwork", "open", ""));
        assertEquals(false, call("connecttonetwork", "corp", "secret"));
        // Neither failed attempt may leave a saved network behind.
        assertTrue(savedSsids().isEmpty());
    }

    @Test
    public void registernotifyStartsTheScannerAndHandsOnItsCode() throws Exception
    {
        call("registernotify");
        IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", scan.intent.getComponent().getClassName());

        // Feeds a successful result carrying the SCAN_RESULT extra back to the request
        // registernotify started.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4006381333931"));

        assertEquals("4006381333931", ShadowToast.getTextOfLatestToast());
        // The code is shown as a toast and handed to NativeSide exactly once.
        assertEquals(Arrays.asList("4006381333931"), NativeSide.barcodes);
    }

    @Test
    public void aCancelledScanSaysNoResultFound() throws Exception
    {
        call("registernotify");
        IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();

        // A cancelled result with null data must be handled without an extra to read.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);

        // The leading and trailing spaces belong to the expected toast text.
        assertEquals(" No result found ", ShadowToast.getTextOfLatestToast());
        assertEquals(1, NativeSide.barcodesNotScanned);
        assertTrue(NativeSide.barcodes.isEmpty());
    }
}
