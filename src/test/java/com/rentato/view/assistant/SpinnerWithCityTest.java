/*
 * Wires two Spinners into SpinnerWithCity and checks two things: choosing a wide area refills the
 * inner spinner with that area's districts, and both selections reach the listener. The spinners
 * sit in an activity's real layout. The main looper is idled after each setSelection so the
 * selection is delivered before the assertions run.
 */
package com.rentato.view.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpinnerWithCityTest {

    @Test
    public void choosingAWideAreaFillsItsDistricts() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Spinner wide = new Spinner(activity), inner = new Spinner(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.addView(wide);
        layout.addView(inner);
        activity.setContentView(layout);

        List<String> heard = new ArrayList<>();
        SpinnerWithCity city = new SpinnerWithCity(wide, inner);
        city.setListener(new SpinnerWithCity.SpinnerWithCityListener() {
            @Override public void onSelectedWideArea(int position) { heard.add("wide " + position); }
            @Override public void onSelectedInnerArea(int position) { heard.add("inner " + position); }
        });
        // Before any choice, 16 wide areas are loaded and the inner spinner already holds 25
        // districts.
        assertEquals(16, wide.getAdapter().getCount());
        assertEquals(25, inner.getAdapter().getCount());

        // Position 3 is the fourth wide area; its 16 districts replace the previous list, and the
        // one sought is at position 8.
        wide.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("부산", wide.getSelectedItem().toString());
        assertEquals(16, inner.getAdapter().getCount());
        assertEquals("해운대구", inner.getAdapter().getItem(8).toString());

        inner.setSelection(8);
        shadowOf(Looper.getMainLooper()).idle();
        // The wide choice may appear anywhere in the log, while the inner choice at 8 must be the
        // last entry heard.
        assertTrue(heard.contains("wide 3"));
        assertEquals("inner 8", heard.get(heard.size() - 1));
    }
}
