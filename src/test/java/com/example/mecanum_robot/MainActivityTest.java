package com.example.mecanum_robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Starts the screen as the launcher does: the manifest's launcher entry names the activity. */
    @SuppressWarnings("unchecked")
    private MainActivity launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<MainActivity> activity = (Class<MainActivity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    @Test
    public void launcherStartsTheScreen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = launch();
        for (int id : new int[]{R.id.imageButton3, R.id.btn_a, R.id.bnt_b, R.id.btn_r, R.id.seekBar_v,
                R.id.text_y, R.id.switch_led}) {
            View view = activity.findViewById(id);
            assertTrue(view.isShown());
            assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
        }
    }
}
