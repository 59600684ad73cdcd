/*
 * Shows an about screen: onCreate inflates the layout, looks up its views, loads the animations
 * and schedules them, then wires the back button and fills the description from a formatted string
 * resource. findViews and setAnimationResources must run before startAllAnimation, because its
 * delayed task reads the fields they fill. Both ways back finish this screen and start a new
 * MainActivity.
 */
package com.DalleVex.compass;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class AboutApp extends AppCompatActivity {

    ImageButton backButton;
    TextView description;
    /**
     * Filled from anim resources by setAnimationResources before startAllAnimation posts its task.
     */
    Animation moveRight, moveLeft, moveUp, fadeIn, zoomIn;
    View firstLine, secondLine;
    TextView about;
    ImageView photo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_me);

        findViews();
        setAnimationResources();
        startAllAnimation();

        // The light status bar flag exists only from API 23, so the whole block is gated on M: the
        // layout extends under the system bars and the status bar icons turn dark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // Finishing before starting keeps this screen off the back stack, and a new
                // MainActivity instance is started rather than an old one resumed.
                finish();
                startActivity(intent);
            }
        });
        // Html.fromHtml turns the resource's markup into styled text, so tags in the string render
        // instead of showing literally.
        description.setText(Html.fromHtml(getString(R.string.text_chunk)));
    }

    private void setAnimationResources() {
        fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        moveRight = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_right);
        moveLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_left);
        moveUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_up);
        zoomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
    }

    private void findViews() {
        backButton = findViewById(R.id.backButton);
        description = findViewById(R.id.textView);
        about = findViewById(R.id.about);
        firstLine = findViewById(R.id.firstLine);
        secondLine = findViewById(R.id.secondLine);
        photo = findViewById(R.id.photo);
    }

    @Override
    public void onBackPressed() {
        // Same as the back button: the system back action is replaced by finishing here and
        // starting MainActivity.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        finish();
        startActivity(intent);
    }

    public void startAllAnimation() {
        // After 500 ms on a Handler bound to the calling (main) thread, each of the four views
        // starts its own animation and is set VISIBLE in the same step, so views that start hidden
        // appear as they animate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                about.startAnimation(fadeIn);
                about.setVisibility(View.VISIBLE);
                firstLine.startAnimation(moveRight);
                firstLine.setVisibility(View.VISIBLE);
                secondLine.startAnimation(moveLeft);
                secondLine.setVisibility(View.VISIBLE);
                photo.startAnimation(zoomIn);
                photo.setVisibility(View.VISIBLE);
            }
        }, 500);
    }
}
