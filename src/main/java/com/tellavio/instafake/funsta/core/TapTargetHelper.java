/*
 * Shows a one-off highlight overlay around a view with the TapTargetView library, using fixed app
 * styling, and passes the overlay's tap events on to a caller-supplied Listener. Callers get the
 * single shared instance from getInstance. showTarget fills in 60 for the numeric argument and
 * delegates to showTargetWithDuration, which builds a TapTarget, shows it over the activity and
 * wraps the caller's listener. Apart from the singleton, nothing is kept between calls.
 */
package com.tellavio.instafake.funsta.core;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.tellavio.instafake.funsta.pro.R;

public class TapTargetHelper {

    /**
     * Created lazily by getInstance and then kept in this static field; the class holds no other
     * state.
     */
    static private TapTargetHelper instance;

    private TapTargetHelper() {

    }

    /**
     * Synchronized, so two threads calling at the same moment cannot each create an instance; the
     * first call creates it and every later call returns the same one.
     */
    public static synchronized TapTargetHelper getInstance() {
        if (TapTargetHelper.instance == null) {
            TapTargetHelper.instance = new TapTargetHelper();
        }
        return TapTargetHelper.instance;
    }

    /**
     * Each callback receives the highlighted view that was passed to showTarget or
     * showTargetWithDuration, not the overlay view.
     */
    public interface Listener {

        void onTargetClick(View view);

        void onTargetLongClick(View view);

        void onTargetCancel(View view);

        void onOuterCircleClick(View view);
    }

    public void setTintTarget(boolean tint) {

    }

    public void setDrawShadow(boolean shadow) {

    }

    public void setCancelable(boolean able) {

    }

    /**
     * Builds a TapTarget around the given view with fixed colors, text sizes and typeface, applies
     * the three caller flags, and shows it over the activity. The duration argument is set as the
     * target circle radius.
     */
    public void showTargetWithDuration(Activity activity, View target, String title,
                                       String description, boolean cancelable, boolean tintTarget,
                                       boolean transparentTarget, int duration, final Listener listener) {
        try {
            TapTarget tapTarget = TapTarget.forView(target, title, description);
            // Configure the target's colors, text and flags
            tapTarget.outerCircleColor(R.color.insta_gradient4);
            tapTarget.outerCircleAlpha(0.96F);            // Specify the alpha amount for the outer circle
            tapTarget.targetCircleColor(R.color.white);
            tapTarget.titleTextSize(20);
            tapTarget.titleTextColor(R.color.white);
            tapTarget.descriptionTextSize(10);
            tapTarget.descriptionTextColor(R.color.white);
            tapTarget.textColor(R.color.white);
            tapTarget.textTypeface(Typeface.SANS_SERIF);
            tapTarget.dimColor(R.color.black);
            tapTarget.drawShadow(true);
            tapTarget.cancelable(cancelable);
            tapTarget.tintTarget(tintTarget);
            tapTarget.transparentTarget(transparentTarget);
            tapTarget.targetRadius(duration);

            TapTargetView.showFor(activity, tapTarget,
                    new TapTargetView.Listener() {
                        // Forward the target's events to the listener
                        @Override
                        public void onTargetClick(TapTargetView view) {
                            super.onTargetClick(view);
                            // The listener may be null; in that case only the superclass handling
                            // runs.
                            if (listener != null) {
                                listener.onTargetClick(target);
                            }
                        }

                        @Override
                        public void onTargetLongClick(TapTargetView view) {
                            super.onTargetLongClick(view);
                            if (listener != null) {
                                listener.onTargetLongClick(target);
                            }
                        }

                        @Override
                        public void onTargetCancel(TapTargetView view) {
                            super.onTargetCancel(view);
                            if (listener != null) {
                                listener.onTargetCancel(target);
                            }
                        }

                        @Override
                        public void onOuterCircleClick(TapTargetView view) {
                            super.onOuterCircleClick(view);
                            // The overlay is dismissed here before the listener is told, so the
                            // callback runs while it is already closing.
                            view.dismiss(false);
                            if (listener != null) {
                                listener.onOuterCircleClick(target);
                            }
                        }
                    });
        } catch (Exception e) {
            // Any exception while building or showing is printed and swallowed; the caller gets no
            // signal and no listener call for that attempt.
            e.printStackTrace();
        }

    }

    /**
     * Shorthand that passes 60 as the duration, which becomes a target radius of 60.
     */
    public void showTarget(Activity activity, View target, String title, String description,
                           boolean toggle, boolean x, boolean y, final Listener listener) {
        showTargetWithDuration(activity, target, title, description, toggle, x, y, 60, listener);
    }
}
