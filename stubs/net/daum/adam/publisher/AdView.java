/*
 * Stand-in for the ad service's banner view, with the members the project calls. There is no ad
 * server here, so each request, made when the banner is resumed, reports failure to its listener.
 */
package net.daum.adam.publisher;

import android.content.Context;
import android.view.View;

import net.daum.adam.publisher.impl.AdError;

public class AdView extends View {
    public enum AnimationType { FLIP_HORIZONTAL }

    public interface OnAdFailedListener {
        void OnAdFailed(AdError error, String message);
    }

    private OnAdFailedListener onAdFailedListener;

    public AdView(Context context) {
        super(context);
    }

    public void setClientId(String clientId) {
    }

    public void setOnAdFailedListener(OnAdFailedListener listener) {
        onAdFailedListener = listener;
    }

    public void setAnimationType(AnimationType type) {
    }

    public void setRequestInterval(int seconds) {
    }

    public void pause() {
    }

    public void resume() {
        if (onAdFailedListener != null) onAdFailedListener.OnAdFailed(AdError.NO_AD, "no ad server");
    }

    public void destroy() {
    }
}
