/*
 * Robolectric tests of the compass screen that drive sensors, location fixes, geocoding, the torch
 * and the theme switch through Robolectric's shadows, then check the views MainActivity updates.
 * Each test adds the sensors it needs before starting the activity, since with none the activity
 * shows an unsupported-device dialog instead. Location fixes go through deliver, which idles the
 * main looper so the activity has reacted before the asserts run. Geocoding goes through the
 * AnyGeocoder shadow, whose shared address list each test fills and which is emptied before every
 * test.
 */
package com.DalleVex.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The Config line puts AnyGeocoder behind every Geocoder the activity creates during these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.AnyGeocoder.class)
public class MainActivityTest {

    /** Stands for the geocoding service: every Geocoder answers these addresses. */
    @Implements(Geocoder.class)
    public static class AnyGeocoder {
        /**
         * The list is static because Robolectric creates the shadow instances itself, so tests can
         * reach the answer only through this shared list.
         */
        static List<Address> addresses = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The coordinates and maxResults are ignored, so every lookup gets the same list, and
            // an empty list means a place with no known address.
            return addresses;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
    private final ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));

    @Before
    public void clearAddresses() {
        // The list is static, so without this a test's addresses would carry over into the next
        // test.
        AnyGeocoder.addresses.clear();
    }

    private Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors.addSensor(sensor);
        return sensor;
    }

    /**
     * setup runs the activity through create, start and resume, so listeners are registered and
     * the permission request has been made before the test looks.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Location fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * simulateLocation hands the fix to the registered listeners, and idling the main looper then
     * runs any work the activity posted in response before the test reads the views.
     */
    private void deliver(Location location) {
        gps.simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Address address(String line) {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, line);
        return address;
    }

    @Test
    public void startShowsSpinnerAsksForLocationAndHidesAccuracyAfterThreeSeconds() {
        addSensor(Sensor.TYPE_ROTATION_VECTOR);
        // Uptime is taken before the activity is built so that the wait below is measured from
        // creation. If building took 40 ms, the first idle runs 2860 ms and ends 100 ms before the
        // three-second mark, and the next 200 ms crosses it.
        long created = SystemClock.uptimeMillis();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.spinner).getVisibility());
        assertEquals("", text(activity, R.id.Address));
        var request = shadowOf(activity).getLastRequestedPermission();
        // The permission request is made right at start, for coarse then fine location, with
        // request code 101.
        assertEquals(101, request.requestCode);
        assertEquals(List.of(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), List.of(request.requestedPermissions));

        View sensorInfo = activity.findViewById(R.id.sensorInfo);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 2900 - SystemClock.uptimeMillis()));
        assertEquals(View.VISIBLE, sensorInfo.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, sensorInfo.getVisibility());
    }

    @Test
    public void rotationVectorTurnsDialAndListensOnlyWhileResumed() {
        Sensor rotation = addSensor(Sensor.TYPE_ROTATION_VECTOR);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(sensors.hasListener(activity, rotation));

        // A turn of 84.5° about the z axis: the phone's top points to 275.5°, shown as 275.
        double half = Math.toRadians(84.5) / 2;
        // A rotation vector carries sin(θ/2) times the axis followed by cos(θ/2), so with the axis
        // along z only the third and fourth entries are non-zero.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation,
                new float[]{0, 0, (float) Math.sin(half), (float) Math.cos(half)}).build());
        assertEquals("275° W", text(activity, R.id.azimuth));
        // The dial's rotation animation keeps its end state, so the dial stays at the new heading
        // between sensor events.
        assertTrue(activity.findViewById(R.id.compass).getAnimation().getFillAfter());

        controller.pause();
        assertFalse(sensors.hasListener(activity, rotation));

        // Resuming requests location updates again; pausing removes them and the GPS receiver.
        controller.resume();
        assertTrue(gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(activity));
        Intent providersChanged = new Intent(LocationManager.PROVIDERS_CHANGED_ACTION);
        // Exactly one providers-changed receiver is registered while resumed, and none is left
        // after the pause below.
        assertEquals(1, shadowOf(app).getReceiversForIntent(providersChanged).size());
        controller.pause();
        assertTrue(gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        assertTrue(shadowOf(app).getReceiversForIntent(providersChanged).isEmpty());
    }

    @Test
    public void accelerometerAndMagnetometerStandInForRotationVector() {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        // Gravity along +z alone means the phone lies flat and face up, so the heading comes only
        // from the field's x and y parts.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.81f}).build());
        // Magnetic north along the phone's -x axis: its top points east.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[]{-20, 0, -40}).build());
        assertEquals("90° E", text(activity, R.id.azimuth));

        controller.pause();
        assertFalse(sensors.hasListener(activity, accelerometer));
        assertFalse(sensors.hasListener(activity, magnetometer));
    }

    @Test
    public void withoutSensorsTheDialogCloseFinishes() {
        MainActivity activity = start();
        // With no sensors added, the activity shows an alert as it starts, and getLatestDialog
        // picks it up.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Your Device isn't Supported..", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets any work the click posted run before the finishing check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void accuracyChangesShowTheirText() {
        Sensor rotation = addSensor(Sensor.TYPE_ROTATION_VECTOR);
        MainActivity activity = start();
        int[] statuses = {SensorManager.SENSOR_STATUS_UNRELIABLE, SensorManager.SENSOR_STATUS_ACCURACY_LOW,
                SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM, SensorManager.SENSOR_STATUS_ACCURACY_HIGH};
        // The two arrays are paired by index, so each accuracy status must put the matching string
        // into sensorInfo.
        int[] texts = {R.string.accu0, R.string.accu1, R.string.accu2, R.string.accu3};
        for (int i = 0; i < 4; i++) {
            activity.onAccuracyChanged(rotation, statuses[i]);
            assertEquals(app.getString(texts[i]), text(activity, R.id.sensorInfo));
        }
    }

    @Test
    public void firstFixShowsCoordinatesAndAddressThenRefreshTakesTheNext() {
        addSensor(Sensor.TYPE_ROTATION_VECTOR);
        // Fine location is granted so that the activity registers for updates and the delivered
        // fixes reach it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AnyGeocoder.addresses.add(address("Champ de Mars, Paris"));
        MainActivity activity = start();

        deliver(fix(48.8584, 2.2945));
        // 48.8584° gives 48° and 0.8584×60 = 51.504′, then 0.504×60 = 30.24″, shown as 30. 2.2945°
        // gives 17.67′ and 40.2″, shown as 2°17'40"E, and five spaces join the two parts.
        assertEquals("48°51'30\"N     2°17'40\"E", text(activity, R.id.locationInfo));
        assertEquals("Champ de Mars, Paris", text(activity, R.id.Address));
        assertEquals(View.GONE, activity.findViewById(R.id.spinner).getVisibility());

        AnyGeocoder.addresses.set(0, address("Sydney Opera House"));
        deliver(fix(-33.8568, 151.2153));
        // The geocoder now answers Sydney, yet the label keeps Paris, because once an address is
        // shown, later fixes do not replace it.
        assertEquals("Champ de Mars, Paris", text(activity, R.id.Address));

        // Refresh clears both labels and shows the spinner, so the next fix is looked up again.
        activity.findViewById(R.id.refreshBtn).performClick();
        assertEquals("", text(activity, R.id.Address));
        assertEquals("", text(activity, R.id.locationInfo));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.spinner).getVisibility());
        deliver(fix(-33.8568, 151.2153));
        assertEquals("Sydney Opera House", text(activity, R.id.Address));
    }

    @Test
    public void fixWithoutAddressShowsOnlyCoordinates() {
        addSensor(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = start();

        deliver(fix(48.8584, 2.2945));
        assertEquals("48°51'30\"N     2°17'40\"E", text(activity, R.id.locationInfo));
        assertEquals("", text(activity, R.id.Address));
        // Without an address the spinner stays visible, so coordinates alone do not end the wait.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.spinner).getVisibility());
    }

    @Test
    public void coordinateFormatTakesHemisphereFromTheSign() {
        // Calling get without setup leaves the activity uncreated, which shows that
        // coordinateFormat needs no views or lifecycle.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        assertEquals("48°51'30\"N     2°17'40\"E", activity.coordinateFormat(48.8584, 2.2945));
        // -33.8688 gives 33° and 0.8688×60 = 52.128′, then 0.128×60 = 7.68″, shown as 8. The sign
        // picks S and W, and the numbers use the absolute value.
        assertEquals("33°52'8\"S     70°40'9\"W", activity.coordinateFormat(-33.8688, -70.6693));
        // -0.5 has no whole degrees, so the S and W here can only come from the sign of the full
        // value.
        assertEquals("0°30'0\"S     0°30'0\"W", activity.coordinateFormat(-0.5, -0.5));
    }

    @Test
    public void gpsSwitchShowsItsStateAndRequestsUpdatesAgain() {
        addSensor(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = start();

        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The looper is idled after the switch so that the activity's reaction to the provider
        // change has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.gps_disabled), text(activity, R.id.Address));
        assertTrue(gps.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).contains(activity));

        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.gps_enabled), text(activity, R.id.Address));
        // Re-enabling GPS leaves a single space in the coordinates label, not the empty string
        // that refresh leaves.
        assertEquals(" ", text(activity, R.id.locationInfo));
    }

    @Test
    public void torchButtonSwitchesTorchAndIcon() {
        addSensor(Sensor.TYPE_ROTATION_VECTOR);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // Camera id 0 is registered so that the torch code has a camera to switch.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        MainActivity activity = start();
        ImageView torch = activity.findViewById(R.id.torchBtn);

        torch.performClick();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        // getCreatedFromResId tells which drawable resource the icon was last set from.
        assertEquals(R.drawable.ic_flash_on_black_24dp, shadowOf(torch.getDrawable()).getCreatedFromResId());
        torch.performClick();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertEquals(R.drawable.ic_flash_off_black_24dp, shadowOf(torch.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void themeButtonSavesThemeAndReopensInIt() {
        addSensor(Sensor.TYPE_ROTATION_VECTOR);
        MainActivity activity = start();

        activity.findViewById(R.id.themeIcon).performClick();
        // The theme is kept in the private preferences file bg under appTheme, and the first
        // click, from the starting theme, stores appLight.
        assertEquals("appLight", app.getSharedPreferences("bg", Context.MODE_PRIVATE).getString("appTheme", null));
        // The activity finishes and starts itself again, so the new theme shows only in the next
        // instance, built from that intent.
        assertTrue(activity.isFinishing());
        Intent reopen = shadowOf(activity).getNextStartedActivity();
        MainActivity light = Robolectric.buildActivity(MainActivity.class, reopen).setup().get();
        assertEquals(app.getColor(R.color.textColorLight), ((TextView) light.findViewById(R.id.azimuth)).getCurrentTextColor());
        assertEquals(R.drawable.dial_black, shadowOf(((ImageView) light.findViewById(R.id.dial)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.map_bg_light, shadowOf(((ImageView) light.findViewById(R.id.map_background)).getDrawable()).getCreatedFromResId());

        light.findViewById(R.id.themeIcon).performClick();
        assertEquals("appDark", app.getSharedPreferences("bg", Context.MODE_PRIVATE).getString("appTheme", null));
        // A second click stores appDark again, so the button toggles between the two values.
        MainActivity dark = Robolectric.buildActivity(MainActivity.class, shadowOf(light).getNextStartedActivity()).setup().get();
        assertEquals(app.getColor(R.color.textColorDark), ((TextView) dark.findViewById(R.id.azimuth)).getCurrentTextColor());
        assertEquals(R.drawable.dial_white, shadowOf(((ImageView) dark.findViewById(R.id.dial)).getDrawable()).getCreatedFromResId());
    }
}
