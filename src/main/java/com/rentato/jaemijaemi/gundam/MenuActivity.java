/*
 * Shows a list of board posts for one of six categories, with a banner ad above it. onCreate reads
 * the starting category, and initScreen sets up the ad and wraps the ListView in a
 * ListViewWithWebApi. It then calls moveCategory, which highlights the selected top button and
 * calls selectPost(true) to reset paging and request posts. The field idxCategory drives every
 * load. The top buttons and the bottom arrows change it within 1 to 6, and each change reloads the
 * list. Scrolling to the bottom requests again without a reset, so the new rows are appended;
 * tapping a row opens DetailActivity with that row's post_idx.
 */
package com.rentato.jaemijaemi.gundam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentato.jaemijaemi.gundam3.R;
import com.rentato.util.Rune;
import com.rentato.util.WebApi;
import com.rentato.view.assistant.ListViewWithWebApi;

import net.daum.adam.publisher.AdView;
import net.daum.adam.publisher.impl.AdError;

public class MenuActivity extends Activity {

    // Variables
    protected int idxCategory;

    // Views
    protected FrameLayout layoutMain;
    /**
     * Stays null until initScreen runs; selectPost checks for null and builds the screen first if
     * needed.
     */
    protected ListViewWithWebApi listViewWithWebApi;

    // class
    protected AdView adView = null;

    // LifeCycle ----------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_list);

        try {
            // Uses category 1 when the extra is absent, and the catch applies the same default if
            // reading the intent throws.
            idxCategory = getIntent().getIntExtra("category", 1);
        } catch (Exception e) {
            // Intent Error
            idxCategory = 1;
        }

        // initScreen also starts the first load, through moveCategory.
        initScreen();
    }

    protected void initScreen() {
        // The ad is set up before the list, and initAd swallows its own failures, so a broken ad
        // setup does not stop the list from loading.
        initAd();

        ListView listView = (ListView)findViewById(R.id.listItems);
        // Two footer views are inflated without a parent and handed to ListViewWithWebApi, one for
        // the empty list and one for the loading state.
        View listViewEmpty = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.list_footer_empty, null, false);
        View listViewFooter = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.list_footer_loading, null, false);

        listViewWithWebApi = new ListViewWithWebApi(listView, new CustomAdapter(this, R.layout.list_row_thumbnail), listViewEmpty, listViewFooter);
        listViewWithWebApi.setListener(new ListViewWithWebApi.ListViewWithTaskDataListener() {

            @Override
            public void onItemClick(WebApi.TaskData taskData, int position) {
                try {
                    // The position indexes into the loaded taskData.items. Any exception here,
                    // such as a position outside the list, is only logged and nothing is opened.
                    String post_idx = taskData.items.get(position).get("post_idx");

                    Intent detail = new Intent(getApplicationContext(), DetailActivity.class);
                    detail.putExtra("post_idx", post_idx);
                    startActivity(detail);
                } catch (Exception e) {
                    Log.i("rune", "MenuActivity.java | onItemClick | intent error");
                }
            }

            @Override
            public void onScrollToBottom() {
                // This path goes through selectPost(), which shows the progress dialog and then
                // loads without resetting paging.
                selectPost();
            }

        });

        // Highlights the current category's button and sends the first request.
        moveCategory();
    }

    protected void initAd() {
        try {
            // An empty ad unit string skips the ad completely, so adView stays null and the
            // lifecycle methods below do nothing.
            String bannerAdUnitID = getString(R.string.banner_ad_uint_id);
            if (!TextUtils.isEmpty(bannerAdUnitID)) {
                // Create the adView.
                adView = new AdView(this);

                adView.setClientId(bannerAdUnitID);
                adView.setOnAdFailedListener(new AdView.OnAdFailedListener() {
                    @Override
                    public void OnAdFailed(AdError adError, String errorMsg) {
                        // GONE removes the failed banner from the layout, so it takes up no space.
                        if (adView != null) {
                            // 광고를 가져오는데 실패하였을 경우,
                            adView.setVisibility(View.GONE);
                        }
                    }
                });
                adView.setAnimationType(AdView.AnimationType.FLIP_HORIZONTAL);
                adView.setRequestInterval(12);
                adView.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                ((LinearLayout)findViewById(R.id.layoutAD)).addView(adView, layoutParams);
            }
        } catch (Exception e) {
            // Error
        }
    }

    @Override
    public void onPause() {
        // The ad is paused before super.onPause and resumed after super.onResume, and onDestroy
        // releases it, so the ad follows the activity's lifecycle.
        if(adView != null) {
            // 애드를 중지한다.
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(adView != null) {
            // 애드를 다시 가동시킨다.
            adView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }



    // Common Menu --------------------------------------------------------------------------------
    public void topSubClick(View v) {
        // Each branch acts only when the tapped category differs from the current one, so tapping
        // the selected button does not reload the list.
        if (v.getId() == R.id.btn_top_sub1) {
            if (idxCategory != 1) {
                idxCategory = 1;
                moveCategory();
            }
        } else if (v.getId() == R.id.btn_top_sub2) {
            if (idxCategory != 2) {
                idxCategory = 2;
                moveCategory();
            }
        } else if (v.getId() == R.id.btn_top_sub3) {
            if (idxCategory != 3) {
                idxCategory = 3;
                moveCategory();
            }
        } else if (v.getId() == R.id.btn_top_sub4) {
            if (idxCategory != 4) {
                idxCategory = 4;
                moveCategory();
            }
        } else if (v.getId() == R.id.btn_top_sub5) {
            if (idxCategory != 5) {
                idxCategory = 5;
                moveCategory();
            }
        } else if (v.getId() == R.id.btn_top_sub6) {
            if (idxCategory != 6) {
                idxCategory = 6;
                moveCategory();
            }
        }
    }

    /**
     * Sets button N to its "over" image and every other button to its normal image, then reloads
     * from page 1. For example, idxCategory 3 gives top_sub_03_over on button 3. A value outside 1
     * to 6, such as an intent extra of 7, matches no branch, so no button changes and nothing
     * loads.
     */
    protected void moveCategory() {
        if (this.idxCategory == 1) {
            ((ImageButton) findViewById(R.id.btn_top_sub1)).setImageResource(R.drawable.top_sub_01_over);
            ((ImageButton) findViewById(R.id.btn_top_sub2)).setImageResource(R.drawable.btn_top_sub2);
            ((ImageButton) findViewById(R.id.btn_top_sub3)).setImageResource(R.drawable.btn_top_sub3);
            ((ImageButton) findViewById(R.id.btn_top_sub4)).setImageResource(R.drawable.btn_top_sub4);
            ((ImageButton) findViewById(R.id.btn_top_sub5)).setImageResource(R.drawable.btn_top_sub5);
            ((ImageButton) findViewById(R.id.btn_top_sub6)).setImageResource(R.drawable.btn_top_sub6);

            selectPost(true);
        } else if (this.idxCategory == 2) {
            ((ImageButton) findViewById(R.id.btn_top_sub1)).setImageResource(R.drawable.btn_top_sub1);
            ((ImageButton) findViewById(R.id.btn_top_sub2)).setImageResource(R.drawable.top_sub_02_over);
            ((ImageButton) findViewById(R.id.btn_top_sub3)).setImageResource(R.drawable.btn_top_sub3);
            ((ImageButton) findViewById(R.id.btn_top_sub4)).setImageResource(R.drawable.btn_top_sub4);
            ((ImageButton) findViewById(R.id.btn_top_sub5)).setImageResource(R.drawable.btn_top_sub5);
            ((ImageButton) findViewById(R.id.btn_top_sub6)).setImageResource(R.drawable.btn_top_sub6);

            selectPost(true);
        } else if (this.idxCategory == 3) {
            ((ImageButton) findViewById(R.id.btn_top_sub1)).setImageResource(R.drawable.btn_top_sub1);
            ((ImageButton) findViewById(R.id.btn_top_sub2)).setImageResource(R.drawable.btn_top_sub2);
            ((ImageButton) findViewById(R.id.btn_top_sub3)).setImageResource(R.drawable.top_sub_03_over);
            ((ImageButton) findViewById(R.id.btn_top_sub4)).setImageResource(R.drawable.btn_top_sub4);
            ((ImageButton) findViewById(R.id.btn_top_sub5)).setImageResource(R.drawable.btn_top_sub5);
            ((ImageButton) findViewById(R.id.btn_top_sub6)).setImageResource(R.drawable.btn_top_sub6);

            selectPost(true);
        } else if (this.idxCategory == 4) {
            ((ImageButton) findViewById(R.id.btn_top_sub1)).setImageResource(R.drawable.btn_top_sub1);
            ((ImageButton) findViewById(R.id.btn_top_sub2)).setImageResource(R.drawable.btn_top_sub2);
            ((ImageButton) findViewById(R.id.btn_top_sub3)).setImageResource(R.drawable.btn_top_sub3);
            ((ImageButton) findViewById(R.id.btn_top_sub4)).setImageResource(R.drawable.top_sub_04_over);
            ((ImageButton) findViewById(R.id.btn_top_sub5)).setImageResource(R.drawable.btn_top_sub5);
            ((ImageButton) findViewById(R.id.btn_top_sub6)).setImageResource(R.drawable.btn_top_sub6);

            selectPost(true);
        } else if (this.idxCategory == 5) {
            ((ImageButton) findViewById(R.id.btn_top_sub1)).setImageResource(R.drawable.btn_top_sub1);
            ((ImageButton) findViewById(R.id.btn_top_sub2)).setImageResource(R.drawable.btn_top_sub2);
            ((ImageButton) findViewById(R.id.btn_top_sub3)).setImageResource(R.drawable.btn_top_sub3);
            ((ImageButton) findViewById(R.id.btn_top_sub4)).setImageResource(R.drawable.btn_top_sub4);
            ((ImageButton) findViewById(R.id.btn_top_sub5)).setImageResource(R.drawable.top_sub_05_over);
            ((ImageButton) findViewById(R.id.btn_top_sub6)).setImageResource(R.drawable.btn_top_sub6);

            selectPost(true);
        } else if (this.idxCategory == 6) {
            ((ImageButton) findViewById(R.id.btn_top_sub1)).setImageResource(R.drawable.btn_top_sub1);
            ((ImageButton) findViewById(R.id.btn_top_sub2)).setImageResource(R.drawable.btn_top_sub2);
            ((ImageButton) findViewById(R.id.btn_top_sub3)).setImageResource(R.drawable.btn_top_sub3);
            ((ImageButton) findViewById(R.id.btn_top_sub4)).setImageResource(R.drawable.btn_top_sub4);
            ((ImageButton) findViewById(R.id.btn_top_sub5)).setImageResource(R.drawable.btn_top_sub5);
            ((ImageButton) findViewById(R.id.btn_top_sub6)).setImageResource(R.drawable.top_sub_06_over);

            selectPost(true);
        }
    }

    public void botMenuClick(View v) {
        if (v.getId() == R.id.btn_bot_home) {
            // The home button closes this screen.
            finish();
        } else if (v.getId() == R.id.btn_bot_left) {
            // The arrows keep the category within 1 to 6. At category 1 the left arrow does
            // nothing, and at 6 the right arrow does nothing.
            if (this.idxCategory > 1) {
                --this.idxCategory;
                moveCategory();
            }
        } else if (v.getId() == R.id.btn_bot_right) {
            if (this.idxCategory < 6) {
                ++this.idxCategory;
                moveCategory();
            }
        }
    }



    // Select Post --------------------------------------------------------------------------------
    protected void selectPost() {
        // The dialog is shown only on this path, but both response callbacks hide it.
        Rune.showProgressDialog(this);
        selectPost(false);
    }

    protected void selectPost(boolean isReset) {
        // With no list yet, initScreen builds it and its moveCategory call performs the reset
        // load, so this call sends no request of its own.
        if (this.listViewWithWebApi == null) {
            initScreen();
        } else {
            if (isReset) {
                // A reset starts again at page 1 with 30 rows per page and clears the stored
                // total.
                this.listViewWithWebApi.page = 1;
                this.listViewWithWebApi.length = 30;
                this.listViewWithWebApi.totalCount = 0;
            }

            WebApi webApi = new WebApi();
            webApi.setWebApiListener(new WebApi.WebApiListener() {

                @Override
                public void onErrorWebApi(WebApi.TaskData taskData) {
                    // A failed request hides the dialog, shows a toast and closes the activity.
                    Rune.hideProgressDialog();
                    Toast.makeText(MenuActivity.this, "서버가 응답하지 않습니다. 나중에 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onCompleteWebApi(WebApi.TaskData taskData) {
                    Rune.hideProgressDialog();
                    // An error code shows the toast and finishes, and the data is not handled.
                    if (taskData.checkErrorByCode()) {
                        Rune.hideProgressDialog();
                        Toast.makeText(MenuActivity.this, "서버가 응답하지 않습니다. 나중에 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }

                    // Only responses tagged "select.post" are applied, which matches the name
                    // given to the TaskData below.
                    if (TextUtils.equals(taskData.sequenceName, "select.post")) {
                        // isReset is captured from the enclosing call. A category change therefore
                        // replaces the old rows, and a bottom-scroll load appends rows only when
                        // the list already holds data.
                        if (!isReset && listViewWithWebApi.isSetData()) {
                            /* 데이터를 추가 */
                            listViewWithWebApi.addMoreData(taskData);
                        } else {
                            /* 데이터를 새로 불러옴 */
                            listViewWithWebApi.setData(taskData);
                        }
                    }
                }

            });

            // The request is sent by POST and the response is read as JSON.
            WebApi.TaskData taskData = new WebApi.TaskData("select.post", "http://board.example/api/post.php", "POST", "JSON");
            taskData.addParam("api_action", "select.post");
            // Page and length come from ListViewWithWebApi's fields, so whatever paging state that
            // object holds is what gets requested.
            taskData.addParam("page", "" + this.listViewWithWebApi.page);
            taskData.addParam("length", "" + this.listViewWithWebApi.length);
            // The two keys pair up with the comma-separated values in where_val. For example, a
            // board_idx of "7" and category 2 give where_val "7,2".
            taskData.addParam("where_key", "board_idx,category");
            taskData.addParam("orderby", "timestamp");
            String board_idx = getString(R.string.board_idx);
            // An empty board_idx resource shows an error toast and closes the activity, and no
            // request is sent.
            if (TextUtils.isEmpty(board_idx)) {
                Toast.makeText(this, "오류가 발생하였습니다. 대상 게시판이 존재하지 않습니다.", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                taskData.addParam("where_val", board_idx + "," + this.idxCategory);
                // This is reached only with a non-empty board id; the task is handed to webApi
                // here.
                webApi.addTaskData(taskData);
            }
        }
    }



    // CustomAdapter ------------------------------------------------------------------------------
    protected class CustomAdapter extends ListViewWithWebApi.ListAdapterWithTaskData {

        /**
         * The constructor is private, so only this activity can create the adapter; initScreen
         * creates it with the thumbnail row layout.
         */
        private CustomAdapter(Context context, int listRowID) {
            super(context, listRowID);
        }

        @Override
        protected void setListRowData(View row, int position, WebApi.TaskData taskData) {
            // layRow
            LinearLayout layRow = (LinearLayout) row.findViewById(R.id.listRowLay);
            // Rows alternate background colours: even positions such as 0 and 2 get #edece5, and
            // odd positions get #f5f5f1.
            if (position % 2 == 0) {
                layRow.setBackgroundColor(Color.parseColor("#edece5"));
            } else {
                layRow.setBackgroundColor(Color.parseColor("#f5f5f1"));
            }

            // imgRow
            ImageView imgRow = (ImageView) row.findViewById(R.id.listRowImage);

            // Concatenating with "" turns a null value into the text "null". The emptiness check
            // below therefore skips only values that are present but empty.
            String tmpStr = "" + taskData.items.get(position).get("thumbnail");

            if (!TextUtils.isEmpty(tmpStr)) {
                try {
                    // Removes all whitespace from the URL before loading, so "a b.jpg" becomes
                    // "ab.jpg". Any exception from loading the image is ignored, and the row still
                    // shows its text.
                    tmpStr = tmpStr.replaceAll("\\s+", "");
                    imageLoader.DisplayImage(tmpStr, imgRow);
                } catch (Exception e) {
                    // Error
                }
            }

            // txtTitle
            TextView txtTitle = (TextView) row.findViewById(R.id.listRowTitle);
            txtTitle.setText(taskData.items.get(position).get("title"));

            // txtDesc
            TextView txtDesc = (TextView) row.findViewById(R.id.listRowDesc);

            tmpStr = "" + taskData.items.get(position).get("description");
            // Turns <br>, <br/>, <br > and <br /> into newlines, so "a<br/>b" becomes two lines.
            tmpStr = tmpStr.replaceAll("<br( )?(/)?>", "\n");
            // Strips tags whose names are letters only, with at most one attribute. "<b>x</b>"
            // becomes "x", and "<a href=\"u\">" is removed because [^>]* takes the rest of the
            // tag. "<h1>" stays, because a digit cannot follow the letters.
            tmpStr = tmpStr.replaceAll("<(/)?([a-zA-Z]*)(\\s[a-zA-Z]*=[^>]*)?(\\s)*(/)?>", "");
            // &amp; is decoded first, so "&amp;lt;" ends up as "<".
            tmpStr = tmpStr.replaceAll("&amp;", "&");
            // Entities are decoded only after tags are stripped, so "&lt;b&gt;" ends up as a
            // visible "<b>" and is not removed.
            tmpStr = tmpStr.replaceAll("&lt;", "<");
            tmpStr = tmpStr.replaceAll("&gt;", ">");
            tmpStr = tmpStr.replaceAll("&nbsp;", " ");
            // Collapses runs of two or more newlines into one, for example those left by
            // consecutive <br> tags.
            tmpStr = tmpStr.replaceAll("\n{2,}", "\n");
            txtDesc.setText(tmpStr);
        }

    }

}
