/*
 * Home menu screen with a banner ad strip, six category buttons and a bottom home button.
 * mainMenuClick maps btn_main_menu1 through btn_main_menu6 to MenuActivity with an int "category"
 * extra of 1 through 6. botMenuClick closes the screen, and for the home button it first opens
 * IntroActivity. The banner is built in initAd and follows this activity's pause, resume and
 * destroy callbacks.
 */
package com.rentato.jaemijaemi.gundam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rentato.jaemijaemi.gundam3.R;

import net.daum.adam.publisher.AdView;
import net.daum.adam.publisher.impl.AdError;

public class MainActivity extends Activity {

    /**
     * Created only when the banner unit id is non-empty, so every lifecycle method checks it for
     * null.
     */
    protected AdView adView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initScreen();
    }


    /**
     * The ad banner is the only thing set up here.
     */
    protected void initScreen() {
        //Ad
        initAd();
    }

    protected void initAd() {
        //Ad
        try {
            String banner_ad_uint_id = getString(R.string.banner_ad_uint_id);
            // An empty unit id skips the banner and leaves adView null.
            if (TextUtils.isEmpty(banner_ad_uint_id) == false) {
                adView = new AdView(this);
                adView.setClientId(banner_ad_uint_id);
                // A failed ad load sets the banner to GONE, so the ad row collapses.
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
     * Banner pause comes before the framework pause; onResume resumes it after super.onResume.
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

    /**
     * Releases the banner before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        //Ad
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }


    //////////////////////////
    // 메인메뉴 클릭
    //////////////////////////
    public void mainMenuClick(View view) {
        // The branches differ only in the category value; btn_main_menu3, for example, sends 3. A
        // view id that matches no branch does nothing.
        if (view.getId() == R.id.btn_main_menu1) {
            // A failed launch is caught per button and reported with a toast, and this screen
            // stays open.
            try {
                Intent menu = new Intent(getApplicationContext(), MenuActivity.class);
                menu.putExtra("category", 1);
                startActivity(menu);
            } catch (Exception e) {
                Toast.makeText(this, "해당 메뉴로 이동할 수 없습니다.", Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.btn_main_menu2) {
            try {
                Intent menu = new Intent(getApplicationContext(), MenuActivity.class);
                menu.putExtra("category", 2);
                startActivity(menu);
            } catch (Exception e) {
                Toast.makeText(this, "해당 메뉴로 이동할 수 없습니다.", Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.btn_main_menu3) {
            try {
                Intent menu = new Intent(getApplicationContext(), MenuActivity.class);
                menu.putExtra("category", 3);
                startActivity(menu);
            } catch (Exception e) {
                Toast.makeText(this, "해당 메뉴로 이동할 수 없습니다.", Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.btn_main_menu4) {
            try {
                Intent menu = new Intent(getApplicationContext(), MenuActivity.class);
                menu.putExtra("category", 4);
                startActivity(menu);
            } catch (Exception e) {
                Toast.makeText(this, "해당 메뉴로 이동할 수 없습니다.", Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.btn_main_menu5) {
            try {
                Intent menu = new Intent(getApplicationContext(), MenuActivity.class);
                menu.putExtra("category", 5);
                startActivity(menu);
            } catch (Exception e) {
                Toast.makeText(this, "해당 메뉴로 이동할 수 없습니다.", Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.btn_main_menu6) {
            try {
                Intent menu = new Intent(getApplicationContext(), MenuActivity.class);
                menu.putExtra("category", 6);
                startActivity(menu);
            } catch (Exception e) {
                Toast.makeText(this, "해당 메뉴로 이동할 수 없습니다.", Toast.LENGTH_SHORT).show();
            }
        }
    }


    ///////////////////////////////
    // 메뉴 선택
    ///////////////////////////////
    public void botMenuClick(View view) {
        try {
            // Only the home button starts IntroActivity, which replays the splash and then opens a
            // new MainActivity.
            if (view.getId() == R.id.btn_bot_home) {
                Intent intro = new Intent(getApplicationContext(), IntroActivity.class);
                startActivity(intro);
            }
        } catch (Exception e) {
            Toast.makeText(this, "일시적인 오류가 발생하였습니다. 잠시 후 다시 실행해 주세요.", Toast.LENGTH_SHORT).show();
        }

        // finish runs for every view passed in, whether or not an activity was started, so this
        // screen always closes.
        finish();
    }
}
