/*
 * Shows the images of one post, one at a time, under a banner ad strip. onCreate reads the
 * post_idx extra, and initScreen sets up the ad, the image view and the loader before
 * selectPostImage queries the server API with that index. The response's items list is kept in
 * imageItems, and idxImage is the cursor that the left and right buttons in botMenuClick move over
 * it. Leaving by Back or by the home button goes through doFinish, which requests a full-screen ad
 * before closing.
 */
package com.rentato.jaemijaemi.gundam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fedorvlasov.lazylist.ImageLoader;
import com.rentato.jaemijaemi.conf.GlobalVar;
import com.rentato.jaemijaemi.gundam3.R;
import com.rentato.util.Rune;
import com.rentato.util.WebApi;

import java.util.ArrayList;
import java.util.HashMap;

import net.daum.adam.publisher.AdInterstitial;
import net.daum.adam.publisher.AdView;
import net.daum.adam.publisher.impl.AdError;

public class DetailActivity extends Activity {

    /**
     * Created in initScreen before the request is sent, so the response callback and the buttons
     * can display through it.
     */
    protected ImageLoader imageLoader = null;
    /**
     * Index into imageItems of the image on screen; reset to 0 on each load and kept in range by
     * botMenuClick.
     */
    protected int idxImage;
    protected ImageView imgDetail;
    /**
     * Rows from the "items" array of the response; each map is read by its "image" key for the
     * URL. Stays null until a response arrives.
     */
    protected ArrayList<HashMap<String, String>> imageItems = null;
    /**
     * Post index sent as where_val in the image query; set from the launching Intent.
     */
    protected String post_idx = "";


    /**
     * Banner ad, created only when the banner unit id string is non-empty, so every use checks it
     * for null.
     */
    protected AdView adView = null;
    protected AdInterstitial interstitial = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        //post_idx 가져오기.
        try {
            // An absent extra gives null from getStringExtra rather than an exception; the catch
            // shows a message and closes the screen.
            Intent intent = getIntent();
            post_idx = intent.getStringExtra("post_idx");
        } catch (Exception e) {
            Toast.makeText(this, "일시적인 오류가 발생하였습니다. 잠시 후 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
            finish();
        }

        // Runs after the extra is read, because selectPostImage sends post_idx to the server.
        initScreen();
    }

    //화면 초기화.
    protected void initScreen() {

        //광고 초기화.
        initAd();

        idxImage = 0;
        imgDetail = (ImageView) findViewById(R.id.imgDetail);
        // initAd has already run; the loader must exist before selectPostImage, whose callback
        // displays through it.
        imageLoader = new ImageLoader(this);
        imageLoader.REQUIRED_SIZE = 800; // 가로, 세로 크기 800까지

        selectPostImage();
    }

    protected void initAd() {
        //Ad
        try {
            String banner_ad_uint_id = getString(R.string.banner_ad_uint_id);
            // An empty unit id leaves adView null and skips the banner entirely.
            if (TextUtils.isEmpty(banner_ad_uint_id) == false) {
                adView = new AdView(this);
                adView.setClientId(banner_ad_uint_id);
                // When an ad fails to load, the banner is set to GONE, so the ad row takes no
                // space instead of staying blank.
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
     * Builds and loads an interstitial only when its unit id is non-empty. Any exception from the
     * ad SDK is swallowed, so doFinish still reaches finish.
     */
    protected void showFullScreenAd() {
        //Ad
        String full_screen_ad_uint_id = getString(R.string.full_screen_ad_uint_id);
        try {
            if (TextUtils.isEmpty(full_screen_ad_uint_id) == false) {
                interstitial = new AdInterstitial(this);
                interstitial.setClientId(full_screen_ad_uint_id);
                interstitial.loadAd();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Pauses the banner before the framework pause. onResume is the mirror image and resumes the
     * banner after super.onResume.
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

    /**
     * Back goes through doFinish, so it gets the same full-screen ad as the home button.
     */
    @Override
    public void onBackPressed() {
        doFinish();
    }

    protected void doFinish() {
        showFullScreenAd();
        finish();
    }


    ///////////////////////////////
    // 메뉴 선택
    ///////////////////////////////
    public void botMenuClick(View view) {
        if (view.getId() == R.id.btn_bot_home) {
            doFinish();
        } else if (view.getId() == R.id.btn_bot_left) {
            // Left stops at index 0. For example, at idxImage 1 it moves to 0 and shows that
            // image; at 0 it only shows the first-image notice.
            if (idxImage < 1) {
                Toast.makeText(this, "첫번째 이미지 입니다.", Toast.LENGTH_SHORT).show();
            } else {
                idxImage--;
                if (imageItems != null && idxImage < imageItems.size()) {
                    imageLoader.DisplayImage(imageItems.get(idxImage).get("image"), imgDetail);
                }
            }
        } else if (view.getId() == R.id.btn_bot_right) {
            // Right stops at the last index, size - 1. With 3 images, idxImage 2 > 1 shows the
            // last-image notice, while 1 moves to 2. A null list also counts as the end, and so
            // does an empty one, since 0 > -2.
            if (imageItems == null || idxImage > imageItems.size() - 2) {
                Toast.makeText(this, "마지막 이미지 입니다.", Toast.LENGTH_SHORT).show();
            } else {
                idxImage++;
                if (imageItems != null && idxImage < imageItems.size()) {
                    imageLoader.DisplayImage(imageItems.get(idxImage).get("image"), imgDetail);
                }
            }
        }
    }








    ///////////////////
    // 서버 연동
    ///////////////////

    // 게시물 이미지 조회
    protected void selectPostImage() {

        //API 콜백 함수
        WebApi webApi = new WebApi();
        // The listener is attached before addTaskData queues the request.
        webApi.setWebApiListener(new WebApi.WebApiListener() {
            @Override
            public void onErrorWebApi(WebApi.TaskData taskData) {  //웹API에서 오류 발생 시 작업

                // Both callbacks first close the progress dialog that was opened just before the
                // request.
                Rune.hideProgressDialog();

                Toast.makeText(DetailActivity.this, "서버가 응답하지 않습니다. 나중에 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onCompleteWebApi(WebApi.TaskData taskData) {      //웹 API 성공 시 작업


                //progressDialog 세워놨던 것 해제
                Rune.hideProgressDialog();

                //웹API 오류 발생 시 처리하는구간 == 시작 ==
                boolean isError = taskData.checkErrorByCode();
                //웹 API 에러 발생시
                if (isError) {
                    Rune.hideProgressDialog();

                    Toast.makeText(DetailActivity.this, "서버가 응답하지 않습니다. 나중에 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                //웹API 오류 발생 시 처리하는구간 == 끝 ==

                String count = taskData.getString("count");
                // Only a count of exactly "0" ends the screen here. Any other value, including
                // null from a missing count, falls through to the items list.
                if (TextUtils.equals(count, "0")) {
                    //데이터가 없을 경우 메시지 표시 후 이전 페이지로 이동.

                    Toast.makeText(DetailActivity.this, "서버가 응답하지 않습니다. 나중에 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }

                //현재 화면의 imageItems 값에 List값을 넣어줌.
                // The list comes straight from the response and may be null, so each use below
                // checks it.
                imageItems = taskData.getArrayList("items");

                //데이터가 있을경우 이미지 표시.
                idxImage = 0;
                // Shows the first image. An empty or null list leaves the view blank with idxImage
                // at 0.
                if (imageItems != null && idxImage < imageItems.size()) {
                    imageLoader.DisplayImage(imageItems.get(idxImage).get("image"), imgDetail);
                }
            }
        });



        //GET 방식으로 API 호출
        WebApi.TaskData taskData = new WebApi.TaskData("1", GlobalVar.APTAP_API_PATH, "GET", "JSON");
        // Asks for the select.post.image action, filtered where post_idx equals the value taken
        // from the Intent.
        taskData.addParam("api_action", "select.post.image");
        taskData.addParam("where_key", "post_idx");
        taskData.addParam("where_val", post_idx);


        //API 요청 시작
        Rune.showProgressDialog(this);
        // The progress dialog is shown before the task is queued, and every callback path closes
        // it.
        webApi.addTaskData(taskData);
    }
}
