package org.dormevel.lakelandwalks;

import android.app.Activity;
import android.graphics.Paint;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

/**
 * Shows the walk guides and, on request, an OS map of the current location
 * in a {@link android.webkit.WebView WebView}.
 */

public class LakeDistrictWalks extends Activity {

    @SuppressWarnings("unused")
	private static final Paint paint = new Paint();
    /**
     * Static, so the last fix is shared by every instance of this activity. The map/guide state
     * is not, as each instance starts on the guides.
     */
    private static Location loc = null;
    private boolean mapview = false;

    int East;
    int North;

    /**
     * Sets the int fields East and North from the given latitude and longitude using Airy 1830
     * axes and the true origin of the British National Grid. Each result is cut to whole metres by
     * an int cast, so a value of 512345.9 becomes 512345.
     */
    protected void osGrid(Double lat, Double lon) {
        // Convert lat/lon (must be in radians) to easting/northing
        // for the area covered by the OSGB/WGS84 transverse mercator projections.
        Double E0, N0, F0;
        Double lat0, lon0; //true origin
        //easting and northing of true origin, metres
        //scale factor on central meridian
        //latitude true origin, radians, north +ve
        //longitude true origin and central meridian, radians, east +ve
        // Airy 1830 major & minor semi-axes
        Double a = 6377563.396, b = 6356256.910; // Airy 1830
        Double e2, n;
        //square of eccentricity of ellipsoid ((a^2-b^2)/a^2)
        //third flattening = (a-b)/(a+b)
        Double SinLat, CosLat, rho, eta2,M,lamda;
        Double I, II, III, IIIA, IV, V, VI;

        // The National Grid origin is 49°N 2°W, offset by 400000 m east and -100000 m north.
        F0 = 0.9996012717; // scale factor on the central meridian
        lat0 = (49 * Math.PI) / 180;
        //latitude of true origin, in radians north +ve
        lon0 = (-2 * Math.PI) / 180; //longitude of true origin
        N0 = -100000.0; // northing of true origin
        E0 = 400000.0; //easting of true origin
        e2 =  1 - (b * b)/(a * a); //square of eccentricity of ellipsoid
        n = (a - b)/(a + b); // third flattening
        CosLat = Math.cos(lat);
        SinLat = Math.sin(lat);
        // nu and rho are the two radii of curvature, both scaled by F0. eta2 is their ratio minus
        // one.
        Double nu = a * F0/(Math.sqrt(1 - e2 * ((SinLat*SinLat))));
        rho = (a * F0 * (1 - e2))/(Math.pow((1 - e2 * (SinLat * SinLat)), 1.5));
        eta2 = nu/rho-1;
        // Ma to Md are the terms of the meridional arc series in n, measured from lat0.
        Double Ma=(1+n+((5.0/4)*n*n)+((5.0/4)*n*n*n)) * (lat-lat0);
        Double Mb=((3*n)+(3*n*n)+((21.0/8)*n*n*n))*(Math.sin(lat-lat0))*(Math.cos(lat+lat0));
        Double Mc=(((15.0/8)*n*n)+((15.0/8)*n*n*n))*(Math.sin(2*(lat-lat0)))*(Math.cos(2*(lat+lat0)));
        Double Md=((35.0/24)*n*n*n*(Math.sin(3*(lat-lat0)))*(Math.cos(3*(lat+lat0))));
        M = b * F0 * (Ma -Mb +Mc -Md); //meridional arc
        I = M+N0;
        II = (nu/2) * SinLat * CosLat;
        III = ((nu/24) * SinLat  * (CosLat * CosLat * CosLat) * (5 - (Math.tan(lat) * Math.tan(lat)) + (9 * eta2)));
        IIIA = (nu/720) * SinLat * (CosLat * CosLat * CosLat * CosLat * CosLat) * (61 - (58 * (Math.tan(lat)* Math.tan(lat))) + ((Math.tan(lat) * Math.tan(lat)) * (Math.tan(lat) * Math.tan(lat))) );
        IV = nu * CosLat;
        V = (nu/6) * (CosLat * CosLat * CosLat) * (nu/rho -Math.tan(lat) * Math.tan(lat));
        VI = (nu/120) * (CosLat * CosLat * CosLat * CosLat * CosLat) * ( 5 - (18 * (Math.tan(lat) * Math.tan(lat))) + ((Math.tan(lat) * Math.tan(lat)) * (Math.tan(lat) * Math.tan(lat))) + 14 * eta2 - 58 * (Math.tan(lat) * Math.tan(lat)) * eta2 );
        // lamda is the offset from the central meridian. North uses its even powers and East its
        // odd powers.
        lamda = lon - lon0;
        North = (int) (I + (II * (lamda * lamda) + III * (lamda * lamda * lamda * lamda)) + (IIIA * (lamda * lamda * lamda * lamda * lamda * lamda)));
        East = (int) (E0 + (IV * lamda + V * (lamda * lamda * lamda)) + (VI * (lamda * lamda * lamda * lamda * lamda)));
    }


    /**
     * Initialization of the Activity after it is first created.  Must at least call the superclass constructor,
     *  set the content view and component state from a restored state if there is one.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.main);

        // The request starts at creation so that a fix may be ready by the time locate is first
        // called.
        getLocation();

        WebView myWebView = (WebView) findViewById(R.id.webview);

        // Webview ie not allow JSscript to be used by default
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);

        // load the walk guides from assets
        try {
            myWebView.loadUrl("file:///android_asset/placefindergps.html");
        } catch (Exception e) {
            myWebView.loadData("<html>Cannot load guides - Error</html>", "text/html", "utf-8");
        }
    }

    public void getLocation() {
        MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {

            @Override
            public void gotLocation(Location location) {
                // The callback only stores the fix, and locate reads it later.
                loc = location;
            }
        };
        MyLocation myLocation = new MyLocation();
        myLocation.getLocation(this, locationResult);
    }

    public void locate (View view) {

        WebView myWebView = (WebView) findViewById(R.id.webview);

        // With no fix yet, mapview is left unchanged, so the next press tries the map again.
        if (loc == null) {
            myWebView.loadData("<html>Location still being determined try again!</html>", "text/html", "utf-8");
        } else {
            System.out.println ("Lat "+String.valueOf(loc.getLatitude())+
                    " Lon "+String.valueOf(loc.getLongitude()));

            if (!mapview) {

                int osver = Build.VERSION.SDK_INT;
                System.out.println("OS version "+osver);

                // The flag is set before loading, so even after a failed or refused load the next
                // press returns to the guides.
                mapview = true;

                // OS grid reference for the current location
                osGrid(Math.toRadians(loc.getLatitude()),Math.toRadians(loc.getLongitude()));
                try {
                    // Below API level 10, only a message is shown instead of the map.
                    if (osver >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                        myWebView.loadUrl("http://www.maps.example"
                                + "/osrouteplanner8.aspx?lat="+
                                loc.getLatitude()+
                                "&lon="+
                                loc.getLongitude()+
                        "&size=600&grid=y");
                    } else {
                        myWebView.loadData("<html>This version of Anrdoid is not supported</html>", "text/html", "utf-8");
                    }
                } catch (Exception e) {
                    myWebView.loadData("<html>Cannot load map - connection to Internet lost</html>", "text/html", "utf-8");
                }

                // change button label
                final Button button = (Button) findViewById(R.id.button1);
                if (button != null) button.setText("Lakeland Walks");

            } else {
                try {
                    // change button label
                    final Button button = (Button) findViewById(R.id.button1);
                    if (button != null) button.setText("OS (Great Britain) Map");

                    // The flag is cleared before loading, so a failed load still leaves the state
                    // on the guides.
                    mapview = false;

                    myWebView.loadUrl("file:///android_asset/placefindergps.html");

                } catch (Exception e) {
                    myWebView.loadData("<html>Cannot load guides - Error</html>", "text/html", "utf-8");
                }
            }
        }
    }
}
