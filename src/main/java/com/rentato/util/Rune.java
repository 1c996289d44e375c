package com.rentato.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Screen helpers shared by the activities: one progress dialog at a time, and delayed messages on
 * the main thread. The listener is read when a message arrives, so it may be set after sending.
 */
public class Rune {
	protected static ProgressDialog progressDialog;
	protected static HandlerListener handlerListener;

	public interface HandlerListener {
		public void onHandleMessage(Message msg);
	}

	public static void setOnHandlerListener(HandlerListener listener) {
		handlerListener = listener;
	}

	public static void sendHandlerMessage(int what, int delayMillis) {
		new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (handlerListener != null) handlerListener.onHandleMessage(msg);
			}
		}.sendEmptyMessageDelayed(what, delayMillis);
	}

	public static void showProgressDialog(Context context) {
		hideProgressDialog();
		progressDialog = ProgressDialog.show(context, null, "잠시만 기다려 주세요.", true);
	}

	/**
	 * A dialog whose screen is already gone may throw on dismiss; it is dropped all the same.
	 */
	public static void hideProgressDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
		} catch (Exception e) {
		}
		progressDialog = null;
	}
}
