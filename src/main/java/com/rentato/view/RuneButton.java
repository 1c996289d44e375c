package com.rentato.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/*******************************************************************
 * 그림과 텍스트를 중앙 배치하고 터치시 색상이 변경되는 버튼 뷰
 *******************************************************************/

public class RuneButton extends Button {
	Context context;
	boolean chkBtnDown; // 이미지버튼이 눌려졌는지 파악하기위한 변수
	Paint paint; // Paint Global Instance, Could be multiple instance
	ColorFilter cFilter;
	final String DEFAULT_TEXT_COLOR = "#ff000000";
	final float DEFAULT_TEXT_SCALE_X = 1f;
	final float DEFAULT_TEXT_SIZE = 18f;
	final String FILTER_COLOR = "#ff9999aa";
	String titleText;
	final String xmlns = "http://schemas.android.com/apk/res/android";

	Bitmap btnImage;

	// 동적으로 생성시 사용하는 생성자

	public RuneButton(Context context) {
		super(context);
		this.context = context;
		init();
	}

	// xml에서 직접 등록할때 사용하는 생성자

	public RuneButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// 배경이미지, 텍스트 가져오기
		try {
			// 이미지 가져오기
			int bgResId = attrs.getAttributeResourceValue(xmlns, "background",
					-1);
			// Any failure here, such as a missing or non-bitmap background, is swallowed by the
			// catch below, so the button is left with no image; the title is read on its own.
			BitmapDrawable dImage = (BitmapDrawable) getResources().getDrawable(
					bgResId);
			Bitmap bImage = dImage.getBitmap();
			setImage(bImage);
		} catch (Exception e) {
		}
		try {
			// 텍스트 가져오기
			int btnText = attrs.getAttributeResourceValue(xmlns, "text", -1);
			titleText = getResources().getString(btnText);
		} catch (Exception e) {
		}
		// Runs after the attributes are read because it sets a transparent background, so the XML
		// background appears only through btnImage in onDraw.
		init();
	}

	public void init() {
		paint = new Paint(); // Create Paint Instance
		// text setting begin
		paint.setColor(Color.parseColor(DEFAULT_TEXT_COLOR));
		paint.setAntiAlias(true); // Enable AntiAlias
		paint.setTextScaleX(DEFAULT_TEXT_SCALE_X);
		paint.setTextSize(DEFAULT_TEXT_SIZE);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		// text setting end
		setBackgroundColor(Color.TRANSPARENT);
		// Multiplies red and green by 0x99/0xff (about 0.6) and blue by 0xaa/0xff (about 0.67),
		// then adds 1 to blue, giving a darker tint while pressed.
		cFilter = new LightingColorFilter(Color.parseColor(FILTER_COLOR), 1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The super call keeps click handling working. Returning true claims the whole gesture so
		// the UP event arrives here.
		super.onTouchEvent(event);
		int Action = event.getAction();
		if (Action == MotionEvent.ACTION_DOWN) {
			chkBtnDown = true;
		} else if (Action == MotionEvent.ACTION_UP || Action == MotionEvent.ACTION_CANCEL) {
			chkBtnDown = false;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (chkBtnDown) {
			paint.setColorFilter(cFilter);
		} else {
			paint.setColorFilter(null);
		}
		int cWidth = getWidth();
		int cHeight = getHeight();

		// 이미지를 중앙에 배치
		if (btnImage != null) {
			int bWidth = btnImage.getWidth();
			int bHeight = btnImage.getHeight();

			// A 100 px view with a 60 px bitmap gives posX 20. A larger bitmap gives a negative
			// offset and is cut evenly on both sides.
			int posX = (cWidth - bWidth) / 2;
			int posY = (cHeight - bHeight) / 2;
			canvas.drawBitmap(btnImage, posX, posY, paint);
		}
		// 텍스트를 중앙 정렬
		if (titleText != null) {
			Rect bounds = new Rect();
			paint.getTextBounds(titleText, 0, titleText.length(), bounds);
			float textWidth = ((float) cWidth - bounds.width()) / 2f;
			// drawText takes the baseline. With height 48 and a text height of 14: (44 + 14) / 2 -
			// 1 = 28.
			float textHeight = ((float) (cHeight - 4) + bounds.height()) / 2f - 1f;
			canvas.drawText(titleText, textWidth, textHeight, paint);
		}
	}

	public void setImage(Bitmap bImage) {
		btnImage = bImage;
	}

}
