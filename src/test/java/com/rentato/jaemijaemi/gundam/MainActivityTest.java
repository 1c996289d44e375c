/*
 * Checks the main screen's navigation. Each of the six menu buttons starts the list screen with
 * its 1-based category, and home starts the intro and closes the main screen.
 */
package com.rentato.jaemijaemi.gundam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rentato.jaemijaemi.gundam3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void menuButtonsOpenTheirCategoriesAndHomeOpensTheIntro() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        int[] buttons = { R.id.btn_main_menu1, R.id.btn_main_menu2, R.id.btn_main_menu3,
                R.id.btn_main_menu4, R.id.btn_main_menu5, R.id.btn_main_menu6 };
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // Each started intent is taken off the queue right after its click, so every loop pass
            // reads its own button's intent.
            Intent menu = shadowOf(main).getNextStartedActivity();
            assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
            // The default of 0 lies outside 1 to 6, so a missing extra fails instead of matching.
            assertEquals(i + 1, menu.getIntExtra("category", 0));
        }

        main.findViewById(R.id.btn_bot_home).performClick();
        assertEquals(IntroActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
