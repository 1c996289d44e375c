/*
 * Starts the app the way the launcher would: it asks the package manager for the launch intent and
 * builds whichever activity that intent names, so any change to the manifest's launcher entry is
 * exercised. The first screen is expected to run fullscreen and hold one hidden child in its ad
 * area. After GlobalVar.INTRO_TIME passes on the main looper's clock, it should start MainActivity
 * and finish.
 */
package com.rentato.jaemijaemi.gundam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.rentato.jaemijaemi.conf.GlobalVar;
import com.rentato.jaemijaemi.gundam3.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: the launcher entry of the manifest, run as the launcher runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherOpensIntroThenHome() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class is known only by name at runtime, hence the unchecked cast that the method's
        // annotation allows.
        Class<? extends Activity> entry = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity intro = Robolectric.buildActivity(entry, launch).setup().get();

        View layoutMain = intro.findViewById(R.id.layoutMain);
        // Fullscreen is read from the system-UI flags of the root layout.
        assertTrue((layoutMain.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        ViewGroup layoutAD = intro.findViewById(R.id.layoutAD);
        assertEquals(1, layoutAD.getChildCount());
        assertEquals(View.GONE, layoutAD.getChildAt(0).getVisibility());

        // Halfway through the intro time nothing may have started yet; the second half completes
        // the delay, and only then must the main screen start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GlobalVar.INTRO_TIME / 2));
        assertNull(shadowOf(intro).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GlobalVar.INTRO_TIME / 2));
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
        // Prints which entry class started the app, for the test log.
        System.out.println("started: " + entry.getSimpleName() + " -> MainActivity");
    }
}
