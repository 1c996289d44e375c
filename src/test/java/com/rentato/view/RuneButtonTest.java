/*
 * Draws RuneButton and RuneImageButton into a 100x60 bitmap and samples pixels to check the
 * result. The image must be centred and the title must cross the middle row. A tint must appear
 * while the button is pressed and go away on release or cancel. A second test checks that the
 * title still draws when there is no bitmap image, either because the background is a plain colour
 * or because no src is set.
 */
package com.rentato.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.rentato.jaemijaemi.gundam3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RuneButtonTest {
    /**
     * The solid colour of the test image, expected at any pixel inside it.
     */
    private static final int IMAGE = Color.parseColor("#3a4a6b"); // btn_top_sub1.png

    private static Bitmap draw(View button) {
        // Exact 100x60 measure specs plus the matching layout fix the size, so the sampled
        // coordinates mean the same on every draw.
        button.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        button.layout(0, 0, 100, 60);
        Bitmap bitmap = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Only the middle row y=30, where centred text crosses, is scanned, and any pure black pixel
     * counts as text.
     */
    private static boolean hasTextPixels(Bitmap bitmap) {
        for (int x = 0; x < 100; x++) {
            if (bitmap.getPixel(x, 30) == Color.BLACK) return true;
        }
        return false;
    }

    @Test
    public void drawsItsImageAndTextCentredAndTintsWhilePressed() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        View[] buttons = {
                new RuneButton(activity, Robolectric.buildAttributeSet().addAttribute(android.R.attr.background, "@drawable/btn_top_sub1")
                        .addAttribute(android.R.attr.text, "@string/app_name").build()),
                new RuneImageButton(activity, Robolectric.buildAttributeSet().addAttribute(android.R.attr.src, "@drawable/btn_top_sub1")
                        .addAttribute(android.R.attr.text, "@string/app_name").build()) };
        for (View button : buttons) {
            Bitmap idle = draw(button);
            assertEquals(0, Color.alpha(idle.getPixel(10, 3))); // outside the centred 64x48 image
            // A 64x48 image centred in 100x60 spans x 18 to 81 and y 6 to 53, so (20, 8) lies
            // inside it.
            assertEquals(IMAGE, idle.getPixel(20, 8));
            assertTrue(hasTextPixels(idle));

            // A down event inside the bounds puts the button into its pressed state without any
            // click.
            button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 30, 0));
            int pressed = draw(button).getPixel(20, 8);
            // Pressed channels scale by 0x99/255 for red and 0xaa/255 plus one for blue, within 1:
            // red 0x3a = 58 gives 58*153/255 = 34, and blue 0x6b = 107 gives 107*170/255 + 1 = 72.
            assertEquals(Color.red(IMAGE) * 0x99 / 255, Color.red(pressed), 1);
            assertEquals(Color.blue(IMAGE) * 0xaa / 255 + 1, Color.blue(pressed), 1);

            button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 30, 0));
            assertEquals(IMAGE, draw(button).getPixel(20, 8));

            // a scrolling parent takes the gesture over
            button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 30, 0));
            // A cancel must drop the tint exactly as an up event does.
            button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 50, 30, 0));
            assertEquals(IMAGE, draw(button).getPixel(20, 8));
        }
    }

    @Test
    public void theTitleShowsWithoutABitmapImage() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // A plain colour background and a button without src leave no bitmap to draw, yet the
        // title must still appear.
        View[] buttons = {
                new RuneButton(activity, Robolectric.buildAttributeSet().addAttribute(android.R.attr.background, "#ffffffff")
                        .addAttribute(android.R.attr.text, "@string/app_name").build()),
                new RuneImageButton(activity, Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "@string/app_name").build()) };
        for (View button : buttons) {
            assertTrue(hasTextPixels(draw(button)));
        }
    }
}
