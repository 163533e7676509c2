/*
 * Robolectric tests of the LakeDistrictWalks activity. They check the guide page it loads at
 * start, the button that swaps between that page and a map URL built from the first location fix,
 * that no fix is stored when both providers are off, and osGrid against a worked grid example.
 * Before each test the static loc field is cleared and the shadow LocationManager is fetched.
 * sendFix pushes fixes through that shadow to whatever listener the activity registered.
 */
package org.dormevel.lakelandwalks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import java.io.InputStream;
import java.util.Scanner;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LakeDistrictWalksTest {

    private static final String GUIDES = "file:///android_asset/placefindergps.html";

    /**
     * Shadow of the application's LocationManager, used to switch providers off and to simulate
     * fixes.
     */
    private ShadowLocationManager locationManager;

    @Before
    public void clearSharedState() {
        // loc is static and outlives each test's activity.
        ReflectionHelpers.setStaticField(LakeDistrictWalks.class, "loc", null);
        Context context = RuntimeEnvironment.getApplication();
        locationManager = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Idling the main looper runs the queued listener callback, so the fix has been delivered by
     * the time sendFix returns.
     */
    private void sendFix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        locationManager.simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsWithTheGuides() throws Exception {
        LakeDistrictWalks activity = Robolectric.setupActivity(LakeDistrictWalks.class);
        WebView webView = activity.findViewById(R.id.webview);

        assertEquals(GUIDES, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The "\\A" delimiter makes the Scanner return the whole asset as a single token.
        try (InputStream guides = activity.getAssets().open("placefindergps.html")) {
            assertTrue(new Scanner(guides).useDelimiter("\\A").next().contains("Lakeland Walks"));
        }
        assertEquals("OS (Great Britain) Map", ((Button) activity.findViewById(R.id.button1)).getText());
    }

    @Test
    public void buttonSwapsBetweenGuidesAndTheMapOfTheFix() {
        LakeDistrictWalks activity = Robolectric.setupActivity(LakeDistrictWalks.class);
        Button button = activity.findViewById(R.id.button1);
        ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.webview));

        // Before any fix, the click shows a waiting message in place of a map and leaves the
        // button label unchanged.
        button.performClick();
        assertEquals("<html>Location still being determined try again!</html>", webView.getLastLoadData().data);
        assertEquals("OS (Great Britain) Map", button.getText());

        sendFix(54.4, -3.1);
        // The listener removed itself on the first fix, so this zero fix must not replace 54.4,
        // -3.1, as the map URL below confirms.
        sendFix(0, 0); // only the first fix counts
        button.performClick();
        assertEquals("http://www.maps.example/osrouteplanner8.aspx?lat=54.4&lon=-3.1&size=600&grid=y",
                webView.getLastLoadedUrl());
        assertEquals("Lakeland Walks", button.getText());
        // East and North hold the grid coordinates computed from the fix as whole numbers.
        assertEquals(328596, activity.East);
        assertEquals(501076, activity.North);

        button.performClick();
        assertEquals(GUIDES, webView.getLastLoadedUrl());
        assertEquals("OS (Great Britain) Map", button.getText());
    }

    @Test
    public void noFixArrivesWithEveryProviderOff() {
        // With both providers off, no listener is registered, so the simulated fix reaches nothing
        // and loc stays null.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Robolectric.setupActivity(LakeDistrictWalks.class);

        sendFix(54.4, -3.1);
        assertNull(ReflectionHelpers.getStaticField(LakeDistrictWalks.class, "loc"));
    }

    @Test
    public void osGridMatchesTheOrdnanceSurveyWorkedExample() {
        // osGrid is called on a bare instance, outside the activity lifecycle, with degrees,
        // minutes and seconds converted to radians.
        LakeDistrictWalks activity = new LakeDistrictWalks();
        // 52°39'27.2531"N 1°43'4.5177"E is E 651409.903, N 313177.270.
        activity.osGrid(Math.toRadians(52 + 39 / 60.0 + 27.2531 / 3600), Math.toRadians(1 + 43 / 60.0 + 4.5177 / 3600));
        // The fraction is dropped rather than rounded: 651409.903 becomes 651409, not 651410.
        assertEquals(651409, activity.East);
        assertEquals(313177, activity.North);
    }
}
