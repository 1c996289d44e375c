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
import android.widget.ImageButton;

/**
 * Same drawing as RuneButton, but the image comes from the android:src attribute instead of the
 * background.
 */
public class RuneImageButton extends ImageButton {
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

	public RuneImageButton(Context context) {
		super(context);
		this.context = context;
		init();
	}

	// xml에서 직접 등록할때 사용하는 생성자

	public RuneImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// 이미지, 텍스트 가져오기
		try {
			// 이미지 가져오기
			int bgResId = attrs.getAttributeResourceValue(xmlns, "src", -1);
			// A missing or non-bitmap src throws and leaves no image; the text is read on its own.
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
		// Called after the attributes because it clears the background, so only btnImage is drawn.
		init();
	}

	public void init() {
		paint = new Paint(); // Create Paint Instance of ImageButton
		// text setting begin
		paint.setColor(Color.parseColor(DEFAULT_TEXT_COLOR));
		paint.setAntiAlias(true); // Enable AntiAlias
		paint.setTextScaleX(DEFAULT_TEXT_SCALE_X);
		paint.setTextSize(DEFAULT_TEXT_SIZE);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		// text setting end
		setBackgroundColor(Color.TRANSPARENT);
		cFilter = new LightingColorFilter(Color.parseColor(FILTER_COLOR), 1);
	}

	/**
	 * Only DOWN, UP and CANCEL change the pressed flag. MOVE and other actions keep it and only
	 * trigger a redraw.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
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

			// This centring can go negative when the bitmap is larger than the view.
			int posX = (cWidth - bWidth) / 2;
			int posY = (cHeight - bHeight) / 2;
			canvas.drawBitmap(btnImage, posX, posY, paint);
		}
		// 텍스트를 중앙 정렬
		if (titleText != null) {
			Rect bounds = new Rect();
			paint.getTextBounds(titleText, 0, titleText.length(), bounds);
			float textWidth = ((float) cWidth - bounds.width()) / 2f;
			// y is the text baseline. For height 48 and text height 14 it is 28.
			float textHeight = ((float) (cHeight - 4) + bounds.height()) / 2f - 1f;
			canvas.drawText(titleText, textWidth, textHeight, paint);
		}
	}

	public void setImage(Bitmap bImage) {
		btnImage = bImage;
	}

}
