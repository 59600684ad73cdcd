/*
 * Runs a compass screen that turns a dial image to the device heading, shows the heading as
 * degrees plus a compass point, and shows the current position as degrees-minutes-seconds with a
 * geocoded address. onResume registers the sensor listeners, the GPS on/off receiver and location
 * updates, and onPause removes all three. The heading comes from the rotation vector sensor when
 * present, otherwise from accelerometer plus magnetometer. Only the first location after start or
 * a refresh is shown, gated by locationSafe. A light or dark theme is kept in shared preferences
 * and applied in onCreate, so switching it restarts the screen.
 */
package com.DalleVex.compass;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.HapticFeedbackConstants;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class MainActivity extends AppCompatActivity implements SensorEventListener, LocationListener {

    /**
     * Heading in degrees from 0 up to 360 after rounding, recomputed on every sensor event.
     */
    private float azimuth;
    /**
     * Start angle for the next RotateAnimation, stored as the negated heading minus the display
     * rotation.
     */
    private float oldAzimuth;
    String cameraId;
    ImageView compass, theme, torch, refresh, info, spinner, mapBackground, mapIcon;
    TextView azimuthText, locationInfo, address, sensorInfo;
    Animation animZoomIn, animZoomOut, animFade, animRotate, animFadeOut;
    LocationManager locationManager;
    CameraManager camManager;
    View activityMain;

    Thread t = new Thread();
    /**
     * Static, so it survives the activity restarts done by the theme and info buttons; true means
     * the next torch tap turns the light on.
     */
    private static boolean isFlashOn = true;
    ImageView dial;

    /**
     * On every provider change it shows in the address line whether GPS is now on or off and
     * requests location again, which falls back to the network provider when GPS is off.
     */
    private BroadcastReceiver mGpsSwitchStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (Objects.requireNonNull(intent.getAction()).matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    locationInfo.setText(" ");
                    address.setText(getString(R.string.gps_enabled));
                    requestLocation();
                } else if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    locationInfo.setText(" ");
                    address.setText(getString(R.string.gps_disabled));
                    requestLocation();
                }
            }
        }
    };

    /**
     * Scratch buffers reused on every sensor event; getOrientation writes azimuth, pitch and roll
     * into the first three slots of orientation, so index 0 is the heading in radians.
     */
    float[] rotationMatrix = new float[9];
    float[] orientation = new float[9];
    /**
     * 1 while the dark theme is in effect, 2 for light; setTheme sets it from the saved
     * preference, and the status bar, theme button and flash code read it.
     */
    private byte themeRange = 1;
    private byte locationSafe = 1;//1 = accept the next location update, 0 = ignore further updates
    /**
     * Latest raw readings kept between events, so a heading can be computed once both sensors have
     * reported at least once.
     */
    private float[] lastAccelerometer = new float[3];
    private float[] lastMagnetometer = new float[3];
    /**
     * isHaveSensor covers the first registration (rotation vector or accelerometer).
     * isHaveMagnetometer covers only the magnetometer, and stop() reads both to choose what to
     * unregister.
     */
    private boolean isHaveSensor = false;
    private boolean isHaveMagnetometer = false;
    private boolean isLastAccelerometerSet = false;
    private boolean isLastMagnetometerSet = false;
    /**
     * Value the theme button writes to preferences; the saved preference, not this field, decides
     * the look after the restart.
     */
    private String themeStatus = "appDark";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findView();
        // setTheme must run after findView, because it tints the views, and before the status bar
        // check below, because it sets themeRange from the saved preference.
        setTheme();
        animZoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
        animZoomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_out);
        animFade = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        animRotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
        animFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);

        // An empty address makes updateSpinner() show the rotating indicator until a location
        // arrives.
        address.setText("");
        updateSpinner();
        // Hides the accuracy text three seconds after creation.
        setSensorInfoDelay();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            // Dark status bar icons only for the light theme, whose background is light.
            if (themeRange == 2) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

        //Location permission
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Requested only when neither fine nor coarse is granted. requestLocation() below
            // may run before the user answers; the resulting SecurityException is caught in the
            // request methods, and onResume requests again once the dialog closes.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 101);
        }

        t.start();
        // Location is requested here and again in onResume; with locationSafe at 1, whichever
        // update arrives first is the one shown.
        requestLocation();


//---------------------------------- Redirect to Maps
        mapIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), MapsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
            }
        });

//---------------------------------- Refresh Compass and location
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reopens the gate so the next location update is shown, then clears both texts so
                // updateSpinner shows the spinner until that update arrives.
                locationSafe = 1;
                refresh.playSoundEffect(android.view.SoundEffectConstants.CLICK);
                refresh.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                address.setText("");
                locationInfo.setText("");
                updateSpinner();
                requestLocation();
            }
        });

//---------------------------------- Torch toggle
        torch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // flash() passes isFlashOn to the torch and then clears it. When it was true the
                // light goes on and the flag becomes false; on the next tap the else branch calls
                // flash() with false, turning the light off, and then sets the flag back to true.
                if (isFlashOn) {
                    flash();
                    torch.startAnimation(animFade);
                    torch.setImageResource(R.drawable.ic_flash_on_black_24dp);
                } else {
                    flash();
                    torch.setImageResource(R.drawable.ic_flash_off_black_24dp);
                    isFlashOn = true;
                    torch.startAnimation(animFade);
                }
            }
        });

//---------------------------------- Change Theme
        theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // themeRange holds the theme in effect now, so a tap flips it: 1 (dark) saves
                // light and 2 (light) saves dark. The saved value is what the new instance reads
                // in onCreate.
                if (themeRange == 1) {
                    themeStatus = "appLight";
                    saveBackground(themeStatus);
                    setThemeDelay();
                    themeRange = 2;
                } else if (themeRange == 2) {
                    themeStatus = "appDark";
                    saveBackground(themeStatus);
                    setThemeDelay();
                    themeRange = 1;
                } else if (themeRange == 0) {
                    themeRange = 1;
                }

                //Refresh Activity
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // Finishing and restarting runs onCreate again, which applies the saved theme to a
                // fresh set of views.
                finish();
                startActivity(intent);
            }
        });

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen is finished, so AboutApp's back handling starts a new MainActivity
                // rather than returning to this one.
                Intent intent = new Intent(getApplicationContext(), AboutApp.class);
                finish();
                startActivity(intent);

            }
        });
    }

    @SuppressLint("WrongViewCast")
    private void findView() {
        // The sensor manager is fetched here with the views because start(), called from onResume,
        // needs it.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        azimuthText = findViewById(R.id.azimuth);
        compass = findViewById(R.id.compass);
        mapIcon = findViewById(R.id.mapIco);
        locationInfo = findViewById(R.id.locationInfo);
        address = findViewById(R.id.Address);
        refresh = findViewById(R.id.refreshBtn);
        torch = findViewById(R.id.torchBtn);
        theme = findViewById(R.id.themeIcon);
        activityMain = findViewById(R.id.mainActivity);
        spinner = findViewById(R.id.spinner);
        info = findViewById(R.id.infoButton);
        mapBackground = findViewById(R.id.map_background);
        sensorInfo = findViewById(R.id.sensorInfo);
        dial = findViewById(R.id.dial);
    }

    private SensorManager sensorManager;
    private Sensor sensorRotationVector, sensorAccelerometer, sensorMagnetometer;

    //============================================================
//SENSOR EVENT
    //============================================================
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

        // Rotation vector path: the fused rotation becomes a matrix and its azimuth (radians, -π
        // to π) becomes degrees. Adding 360 and casting to int before the remainder maps it to
        // 0..359 and drops the fraction, e.g. -30.4 becomes 329.6, then 329.
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {

            SensorManager.getRotationMatrixFromVector(rotationMatrix, sensorEvent.values);
            azimuth = (int) (Math.toDegrees(SensorManager.getOrientation(rotationMatrix, orientation)[0]) + 360) % 360;
        }

        // Fallback path: each event stores the latest reading of its own sensor, and a heading is
        // derived only once both have been seen.
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(sensorEvent.values, 0, lastAccelerometer, 0, sensorEvent.values.length);
            isLastAccelerometerSet = true;

        } else if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(sensorEvent.values, 0, lastMagnetometer, 0, sensorEvent.values.length);
            isLastMagnetometerSet = true;
        }

        if (isLastMagnetometerSet && isLastAccelerometerSet) {

            // Gravity and geomagnetic vectors give the rotation matrix; the inclination matrix is
            // not needed, so null is passed. Same 0–360 mapping as above, but without truncation,
            // so the rounding below gives the nearest degree.
            SensorManager.getRotationMatrix(rotationMatrix, null, lastAccelerometer, lastMagnetometer);
            azimuth = (float) ((Math.toDegrees(SensorManager.getOrientation(rotationMatrix, orientation)[0]) + 360) % 360);

        }

        // Rounds to whole degrees; e.g. 359.6 becomes 360, which the N bucket below still covers.
        azimuth = Math.round(azimuth);
        // The dial turns opposite to the heading, so facing 90° (east) it rotates to -90° and its
        // north stays toward north. The pivot is the image centre, and fillAfter keeps the final
        // angle after the animation ends.
        RotateAnimation animation = new RotateAnimation(oldAzimuth,
                (azimuth * -1), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new AnticipateOvershootInterpolator(1));

        animation.setFillAfter(true);
        // The next event's animation starts from this angle. In the display's natural rotation it
        // equals the end angle just used (heading 90 gives -90); in a rotated display the rotation
        // is added, e.g. heading 90 at ROTATION_90 gives 0.
        oldAzimuth = -Math.round(azimuth - getDisplayRotation());

        compass.startAnimation(animation);
        // Buckets: N from 350 to 10 inclusive, NE above 10 to 80, E above 80 to 100, S above 170
        // to 190 and W above 260 to 280, with SE, SW and NW filling the gaps. The ranges cover
        // every value from 0 to 360, e.g. 275 is W and 300 is NW.
        String direction = "NW";

        if (azimuth >= 350 || azimuth <= 10)
            direction = "N";
        if (azimuth < 350 && azimuth > 280) {
            direction = "NW";
        }
        if (azimuth <= 280 && azimuth > 260) {
            direction = "W";
        }
        if (azimuth <= 260 && azimuth > 190) {
            direction = "SW";
        }
        if (azimuth <= 190 && azimuth > 170) {
            direction = "S";
        }
        if (azimuth <= 170 && azimuth > 100) {
            direction = "SE";
        }
        if (azimuth <= 100 && azimuth > 80) {
            direction = "E";
        }
        if (azimuth <= 80 && azimuth > 10) {
            direction = "NE";
        }
        azimuthText.setText(MessageFormat.format("{0}° {1}", azimuth, direction));
    }

    /**
     * Maps the display's Surface rotation constant to degrees for the start angle in
     * onSensorChanged.
     */
    private float getDisplayRotation() {
        int rotation = ((WindowManager) MainActivity.this.getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0: {
                return 0f;
            }
            case Surface.ROTATION_90: {
                return 90f;
            }
            case Surface.ROTATION_180: {
                return 180f;
            }
            case Surface.ROTATION_270: {
                return 270f;
            }
            default: {
                return getDisplayRotation();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Each accuracy level selects its own string; the view is hidden three seconds after
        // onCreate, but its text is still updated afterwards.
        switch (accuracy) {
            case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                sensorInfo.setText(getString(R.string.accu3));
                break;
            case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                sensorInfo.setText(getString(R.string.accu1));
                break;
            case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                sensorInfo.setText(getString(R.string.accu2));
                break;
            case SensorManager.SENSOR_STATUS_UNRELIABLE:
                sensorInfo.setText(getString(R.string.accu0));
        }
    }
    //============================================================
//SENSOR METHOD
    //============================================================
    public void start() {

        // Prefers the rotation vector sensor. Without it, accelerometer and magnetometer are both
        // needed; if either is missing, the user gets a non-cancelable alert whose button closes
        // the screen.
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) == null) {
            if (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) == null || sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
                noSensorAlert();
            } else {
                sensorAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                sensorMagnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

                // Both sensors report at UI rate to the same onSensorChanged, and their success
                // results become the flags.
                isHaveSensor = sensorManager.registerListener(this, sensorAccelerometer, SensorManager.SENSOR_DELAY_UI);
                isHaveMagnetometer = sensorManager.registerListener(this, sensorMagnetometer, SensorManager.SENSOR_DELAY_UI);
            }
        } else {

            sensorRotationVector = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            isHaveSensor = sensorManager.registerListener(this, sensorRotationVector, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void noSensorAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                .setMessage("Your Device isn't Supported..")
                .setCancelable(false)
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        MainActivity.this.finish();
                    }
                });
        alertDialog.show();
    }

    public void stop() {
        // Both flags are set only on the accelerometer-plus-magnetometer path; on the rotation
        // vector path isHaveMagnetometer stays false, so the else branch handles it.
        if (isHaveSensor && isHaveMagnetometer) {
            sensorManager.unregisterListener(this, sensorMagnetometer);
            sensorManager.unregisterListener(this, sensorAccelerometer);
        } else {
            if (isHaveSensor) {
                sensorManager.unregisterListener(this, sensorRotationVector);

            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sensor listeners, the GPS receiver and location updates are registered in onResume and
        // removed here, so they run only while the screen is in front.
        stop();
        unregisterReceiver(mGpsSwitchStateReceiver);
        locationManager.removeUpdates(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        start();
        registerReceiver(mGpsSwitchStateReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        requestLocation();

    }

    //============================================================
//COORDINATES
    //============================================================
    @Override
    public void onLocationChanged(Location location) {

        // Only the first update after start or refresh is shown. The gate closes at the end
        // whether or not the address lookup worked, while the listener stays registered until
        // onPause.
        if (locationSafe == 1) {
            locationInfo.startAnimation(animFade);
            locationInfo.setText(coordinateFormat(location.getLatitude(), location.getLongitude()));
            try {
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                // The lookup can throw an I/O error or return an empty list, which makes get(0)
                // throw. Either way control jumps to the catch before updateSpinner runs, so only
                // the coordinates change and the spinner is left as it was.
                List<Address> addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                address.startAnimation(animFade);
                address.setText(String.format("%s", addressList.get(0).getAddressLine(0)));
                updateSpinner();
            } catch (Exception e) {
                // No address available; only the coordinates are shown
            }
            locationSafe = 0;
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {
    }

    public String coordinateFormat(double lat, double lon) {
        // Works in whole arc-seconds: the coordinate times 3600 is rounded once, then split into
        // degrees, minutes and seconds. Integer division truncates toward zero and % keeps the
        // sign, so abs makes minutes and seconds positive, and the hemisphere comes from the
        // input's sign. That keeps values between -1 and 0 correct. Example: -33.8688 gives
        // -121928 s, degrees -33, remainder 3128 s, so 52 minutes and 8 seconds, shown as 33°52'8"
        // S.
        int latSeconds = (int) Math.round(lat * 3600);
        int latDegrees = latSeconds / 3600;
        latSeconds = Math.abs(latSeconds % 3600);
        int latMinutes = latSeconds / 60;
        latSeconds %= 60;

        int longSeconds = (int) Math.round(lon * 3600);
        int longDegrees = longSeconds / 3600;
        longSeconds = Math.abs(longSeconds % 3600);
        int longMinutes = longSeconds / 60;
        longSeconds %= 60;
        // The spaces after the latitude letter widen the gap between the latitude and longitude
        // halves of the text.
        String latHemisphere = lat >= 0 ? "N    " : "S    ";
        String lonHemisphere = lon >= 0 ? "E" : "W";
        return Math.abs(latDegrees) + "°" + latMinutes + "'" + latSeconds + "\"" + latHemisphere + " " + Math.abs(longDegrees) + "°" + longMinutes + "'" + longSeconds + "\"" + lonHemisphere;
    }

    @SuppressLint("MissingPermission")
    private void requestLocation() {

        // GPS is preferred and the network provider is used only when GPS is off; with both off,
        // nothing is requested. The manager is looked up again on each call.
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            getGpsLocation();
        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            getNetworkLocation();
        }
    }

    @SuppressLint("MissingPermission")
    public void getGpsLocation() {
        try {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // Updates come at most every 500 ms and only after a 5 m move. They keep arriving
            // until onPause removes them, though onLocationChanged ignores them once the gate
            // closes.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 5, MainActivity.this);
        } catch (SecurityException e) {
            // Without location permission the request throws and is dropped here; onResume
            // requests again after the permission dialog.
            e.getStackTrace();
        }
    }

    @SuppressLint("MissingPermission")
    public void getNetworkLocation() {
        try {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // Same interval and distance limits as the GPS request; without permission the
            // SecurityException is dropped the same way.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 500, 5, MainActivity.this);
        } catch (SecurityException e) {
            e.getStackTrace();
        }
    }


    private void flash() {
        camManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            // The first camera in the list is used for the torch. setTorchMode exists only from
            // API 23, so older devices get a toast and isFlashOn stays unchanged.
            cameraId = camManager.getCameraIdList()[0];

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Sets the torch to isFlashOn, swaps the icon to match, tints it for the current
                // theme and then clears the flag; the click listener sets it back to true after a
                // turn-off.
                camManager.setTorchMode(cameraId, isFlashOn);

                if (isFlashOn) {
                    torch.setImageResource(R.drawable.ic_flash_on_black_24dp);
                } else {
                    torch.setImageResource(R.drawable.ic_flash_off_black_24dp);
                }
                //ImageView coloring
                if (themeRange == 1) {
                    torch.getDrawable().setTint(ContextCompat.getColor(getBaseContext(), R.color.colorDarkIcons));
                } else if (themeRange == 2) {
                    torch.getDrawable().setTint(ContextCompat.getColor(getBaseContext(), R.color.colorLightIcons));
                }
                isFlashOn = false;
            } else {
                Toast.makeText(getApplicationContext(), "Your device is not supported", Toast.LENGTH_SHORT).show();
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void saveBackground(String theme) {
        // Stores the theme name under key appTheme in the private preferences file bg, which
        // setTheme reads. apply updates the in-memory preferences at once, so the restarted
        // activity sees the new value even before the disk write ends.
        SharedPreferences pref = getSharedPreferences("bg", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("appTheme", theme);
        editor.apply();
    }

    private void setTheme() {
        // With nothing saved, the default "empty" matches neither branch, so the layout's own
        // colours stay and themeRange keeps its initial 1.
        String loadTheme = getSharedPreferences("bg", MODE_PRIVATE).getString("appTheme", "empty");

        // Light theme: light background, light-theme tints for the icons and text, and the black
        // dial.
        if (Objects.requireNonNull(loadTheme).equals("appLight")) {
            activityMain.setBackgroundResource(R.color.colorBackgroundLight);
            torch.getDrawable().setTint(ContextCompat.getColor(getBaseContext(), R.color.colorLightIcons));
            refresh.getDrawable().setTint(ContextCompat.getColor(getBaseContext(), R.color.colorLightIcons));
            mapIcon.getDrawable().setTint(ContextCompat.getColor(getBaseContext(), R.color.colorLightIcons));
            theme.getDrawable().setTint(ContextCompat.getColor(getBaseContext(), R.color.colorLightIcons));
            spinner.getDrawable().setTint(ContextCompat.getColor(getBaseContext(), R.color.colorLightIcons));
            azimuthText.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.textColorLight));
            address.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.textColorLight));
            locationInfo.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.textColorLight));
            info.getDrawable().setTint(ContextCompat.getColor(getBaseContext(), R.color.colorLightIcons));
            compass.getDrawable().setTint(ContextCompat.getColor(getBaseContext(), R.color.colorLightIcons));
            mapBackground.setImageResource(R.drawable.map_bg_light);
            dial.setImageResource(R.drawable.dial_black);
            sensorInfo.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.textColorLight));

            themeRange = 2;

        } else if (Objects.requireNonNull(loadTheme).equals("appDark")) {
            activityMain.setBackgroundResource(R.color.colorBackgroundDark);
            mapBackground.setImageResource(R.drawable.map_bg_dark);
            mapBackground.setAlpha(0.2f);
            torch.getDrawable().setTint(ContextCompat.getColor(getBaseContext(), R.color.colorDarkIcons));
            refresh.getDrawable().setTint(ContextCompat.getColor(getBaseContext(), R.color.colorDarkIcons));
            mapIcon.getDrawable().setTint(ContextCompat.getColor(getBaseContext(), R.color.colorDarkIcons));
            theme.getDrawable().setTint(ContextCompat.getColor(getBaseContext(), R.color.colorDarkIcons));
            compass.getDrawable().setTint(ContextCompat.getColor(getBaseContext(), R.color.colorDarkIcons));
            spinner.getDrawable().setTint(ContextCompat.getColor(getBaseContext(), R.color.colorDarkIcons));
            azimuthText.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.textColorDark));
            address.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.textColorDark));
            locationInfo.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.textColorDark));
            info.getDrawable().setTint(ContextCompat.getColor(getBaseContext(), R.color.colorDarkIcons));
            sensorInfo.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.textColorDark));
            dial.setImageResource(R.drawable.dial_white);
            themeRange = 1;

        }
    }

    /**
     * An empty address shows the rotating spinner; any text fades it out and hides it. Callers
     * clear address first to show it.
     */
    public void updateSpinner() {
        if (address.getText().equals("")) {
            spinner.setVisibility(View.VISIBLE);
            spinner.startAnimation(animRotate);
        } else {
            spinner.startAnimation(animFadeOut);
            spinner.setVisibility(View.GONE);
        }
    }

    public void setThemeDelay() {
        // Reapplies the saved theme after 500 ms on a Handler bound to the calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setTheme();
            }
        }, 500);
    }

    public void setSensorInfoDelay() {
        // Hides the accuracy line three seconds after onCreate; onAccuracyChanged may still set
        // its text while it is hidden.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sensorInfo.setVisibility(View.GONE);
            }
        }, 3000);
    }
}
