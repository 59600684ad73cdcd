/*
 * Shows a map and, when the device has a last known location, puts a marker and the camera on it.
 * onCreate inflates the layout, finds the map fragment and passes itself to getMapAsync. The
 * fragment then calls onMapReady with the map, which reads a location from LocationManager and
 * draws on that map. Nothing is kept in fields, so each onMapReady call reads the location again.
 */
package com.DalleVex.compass;

import android.annotation.SuppressLint;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Map screen, opened from the compass screen's map icon. It shows the last known location with a
 * marker, or the map alone when no location is known.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        // The cast needs the layout to declare a SupportMapFragment with id map; otherwise
        // findFragmentById returns null and the next line throws.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // getLastKnownLocation throws SecurityException when location permission is missing, and
        // the catch below then leaves the map without a marker or camera move.
        try {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // GPS is tried first, and the network provider is read only when GPS has no stored
            // fix.
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                LatLng here = new LatLng(location.getLatitude(), location.getLongitude());
                googleMap.addMarker(new MarkerOptions().position(here));
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(here));
            }
        } catch (SecurityException e) {
            // Without location permission the map shows without a marker.
            e.getStackTrace();
        }
    }
}
