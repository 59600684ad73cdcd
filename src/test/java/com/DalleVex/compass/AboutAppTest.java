/*
 * Robolectric tests of the About screen, each opening it the way a user does, from the compass
 * screen's info button. They check its text, the delayed reveal of its views, and that both ways
 * back start the compass screen again. openFromInfoButton builds the compass activity and replays
 * the intent it fired. assertOpensMain checks that the About activity finished and launched
 * MainActivity.
 */
package com.DalleVex.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AboutAppTest {

    private AboutApp openFromInfoButton() {
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // A rotation-vector sensor is added first so that MainActivity finds a usable sensor
        // instead of showing its unsupported-device dialog.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.infoButton).performClick();
        // The compass screen finishes itself when it opens About, which is why going back has to
        // start it anew.
        assertTrue(main.isFinishing());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutApp.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AboutApp.class, intent).setup().get();
    }

    private static void assertOpensMain(AboutApp about) {
        assertTrue(about.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void infoOpensAboutWhoseViewsAnimateInAndBackButtonOpensMain() {
        AboutApp about = openFromInfoButton();
        String html = about.getString(R.string.text_chunk);
        // The string resource holds HTML, so the expected text is its rendered form without tags.
        assertEquals(Html.fromHtml(html).toString(), ((TextView) about.findViewById(R.id.textView)).getText().toString());

        View photo = about.findViewById(R.id.photo);
        assertEquals(View.INVISIBLE, photo.getVisibility());
        // The photo turns visible only once 500 ms of main-looper time have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, photo.getVisibility());
        assertEquals(View.VISIBLE, about.findViewById(R.id.about).getVisibility());

        about.findViewById(R.id.backButton).performClick();
        assertOpensMain(about);
    }

    @Test
    public void systemBackOpensMain() {
        AboutApp about = openFromInfoButton();
        about.onBackPressed();
        assertOpensMain(about);
    }
}
