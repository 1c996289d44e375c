/*
 * Full-screen splash that shows a banner ad and then opens MainActivity. initScreen hides the
 * system bars, sets up the banner, then sends a handler message through Rune with
 * GlobalVar.INTRO_TIME (5000) and registers a listener whose callback calls goMain. goMain starts
 * MainActivity and then finishes this activity in every case, so the splash does not stay behind
 * it.
 */
package com.rentato.jaemijaemi.gundam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rentato.jaemijaemi.conf.GlobalVar;
import com.rentato.jaemijaemi.gundam3.R;
import com.rentato.util.Rune;

import net.daum.adam.publisher.AdView;
import net.daum.adam.publisher.impl.AdError;

public class IntroActivity extends Activity {
    /**
     * Root layout whose system UI flags control the status and navigation bars; it is checked for
     * null before each use.
     */
    protected FrameLayout layoutMain;

    protected AdView adView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        initScreen();
    }

    protected void initScreen() {
        layoutMain = (FrameLayout) findViewById(R.id.layoutMain);

        // Called after layoutMain is looked up, because hideSystemUI does nothing while the layout
        // is null.
        hideSystemUI();

        //Ad
        initAd();

        //intro 시간 지연 처리 후 Main으로 이동.
        Rune.sendHandlerMessage(1, GlobalVar.INTRO_TIME);
        // The callback ignores the message it receives and always calls goMain.
        Rune.setOnHandlerListener(new Rune.HandlerListener() {
            @Override
            public void onHandleMessage(Message msg) {
                goMain();
            }
        });
    }

    protected void initAd() {
        //Ad
        try {
            String banner_ad_uint_id = getString(R.string.banner_ad_uint_id);
            // With an empty unit id no banner is created and adView stays null.
            if (TextUtils.isEmpty(banner_ad_uint_id) == false) {
                adView = new AdView(this);
                adView.setClientId(banner_ad_uint_id);
                // On a failed ad load the banner is set to GONE, so it takes no layout space.
                adView.setOnAdFailedListener(new AdView.OnAdFailedListener() {
                    @Override
                    public void OnAdFailed(AdError adError, String mesage) {
                        if (adView != null) {
                            adView.setVisibility(View.GONE);
                        }
                    }
                });

                adView.setAnimationType(AdView.AnimationType.FLIP_HORIZONTAL);
                adView.setRequestInterval(12); // refresh 12 seconds
                adView.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ((LinearLayout) findViewById(R.id.layoutAD)).addView(adView, layoutParams);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Banner pause comes before super.onPause, and resume comes after super.onResume, so the ad
     * runs only while the activity is active.
     */
    @Override
    public void onPause() {
        //Ad
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        //Ad
        if (adView != null)
            adView.resume();
    }

    @Override
    public void onDestroy() {
        //Ad
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }



    protected void goMain() {
        // finish runs even when starting MainActivity throws, so after the error toast the splash
        // still closes.
        try {
            Intent main = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(main);
        } catch (Exception e) {
            Toast.makeText(IntroActivity.this, "일시적인 오류가 발생하였습니다. 잠시 후 다시 실행해 주세요.", Toast.LENGTH_SHORT).show();
        }

        finish();
    }



    private void hideSystemUI() {
        //네비게이션바가 자동으로 가리게 보기
        if (layoutMain != null) {
            // IMMERSIVE hides both bars, and a swipe brings them back.
            layoutMain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    private void showSystemUI() {
        //naviagtionbar 보이게 하기
        if (layoutMain != null) {
            layoutMain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    //immersive sticky - 사용자 입력 시 statusbar와 naviagtionbar가 보이게 하고 그 상태를 유지 하기 위한 구문
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applied on every focus gain with IMMERSIVE_STICKY, so bars revealed by a swipe hide
        // again on their own.
        if (hasFocus) {
            if (layoutMain != null) {
                layoutMain.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }

}
