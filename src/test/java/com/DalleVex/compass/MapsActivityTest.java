/*
 * Robolectric test that follows the map icon from the compass screen into MapsActivity and checks
 * what it drew on the map. The setup grants fine location, adds a rotation-vector sensor so
 * MainActivity starts normally, and stores a GPS last known location. The test then replays the
 * started intent and reads back the map that the fragment handed to the activity.
 */
package com.DalleVex.compass;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    @Test
    public void mapIconOpensMapWithMarkerAndCameraAtKnownLocation() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-0.18);
        location.setLongitude(-78.47);
        // The location is stored under GPS so that MapsActivity finds it on its first lookup,
        // without falling back to the network provider.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mapIco).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), intent.getComponent().getClassName());

        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        SupportMapFragment fragment = (SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map);
        GoogleMap[] shown = new GoogleMap[1];
        // getMapAsync calls back at once with the fragment's single map, the same object
        // MapsActivity drew on, and the one-element array lets the lambda hand it out.
        fragment.getMapAsync(map -> shown[0] = map);
        assertEquals(1, shown[0].markers.size());
        LatLng marker = shown[0].markers.get(0).getPosition();
        assertEquals(-0.18, marker.latitude, 1e-9);
        assertEquals(-78.47, marker.longitude, 1e-9);
        // LatLng defines no equals, so this passes only if the camera target is the very object
        // used for the marker.
        assertEquals(marker, shown[0].cameraTarget);
    }
}
