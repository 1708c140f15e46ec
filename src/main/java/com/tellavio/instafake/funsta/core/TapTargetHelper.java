package com.tellavio.instafake.funsta.core;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.tellavio.instafake.funsta.pro.R;

/**
 * Shows a single highlight overlay on a view and forwards its events to a Listener. One shared
 * instance serves the whole app.
 */
public class TapTargetHelper {

    static private TapTargetHelper instance;

    private TapTargetHelper() {

    }

    /**
     * Synchronized so that two first calls made at once still create only one instance. The
     * instance is never cleared afterwards.
     */
    public static synchronized TapTargetHelper getInstance() {
        if (TapTargetHelper.instance == null) {
            TapTargetHelper.instance = new TapTargetHelper();
        }
        return TapTargetHelper.instance;
    }

    /**
     * Every callback receives the highlighted target view, not the overlay. The listener passed in
     * may be null.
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
     * Any exception while building or showing the overlay is caught and printed, so the caller
     * gets neither an overlay nor an error. The colours and text sizes are fixed; only the four
     * flag and duration arguments vary per call.
     */
    public void showTargetWithDuration(Activity activity, View target, String title,
                                       String description, boolean cancelable, boolean tintTarget,
                                       boolean transparentTarget, int duration, final Listener listener) {
        try {
            TapTarget tapTarget = TapTarget.forView(target, title, description);
            // Configure the target's colors, text and flags
            tapTarget.d(R.color.insta_gradient4);
            tapTarget.outerCircleAlpha(0.96F);            // Specify the alpha amount for the outer circle
            tapTarget.e(R.color.white);
            tapTarget.i(20);
            tapTarget.h(R.color.white);
            tapTarget.b(10);
            tapTarget.a(R.color.white);
            tapTarget.g(R.color.white);
            tapTarget.a(Typeface.SANS_SERIF);
            tapTarget.c(R.color.black);
            tapTarget.b(true);
            tapTarget.a(cancelable);
            tapTarget.c(tintTarget);
            tapTarget.d(transparentTarget);
            tapTarget.f(duration);

            // Each callback runs the superclass behaviour first and forwards only when a listener
            // was given.
            TapTargetView.showFor(activity, tapTarget,
                    new TapTargetView.Listener() {
                        // Forward the target's events to the listener
                        @Override
                        public void c(TapTargetView view) {
                            super.c(view);
                            if (listener != null) {
                                listener.onTargetClick(target);
                            }
                        }

                        @Override
                        public void d(TapTargetView view) {
                            super.d(view);
                            if (listener != null) {
                                listener.onTargetLongClick(target);
                            }
                        }

                        @Override
                        public void b(TapTargetView view) {
                            super.b(view);
                            if (listener != null) {
                                listener.onTargetCancel(target);
                            }
                        }

                        // This is the only callback that calls a method on the overlay view itself
                        // before forwarding.
                        @Override
                        public void a(TapTargetView view) {
                            super.a(view);
                            view.a(false);
                            if (listener != null) {
                                listener.onOuterCircleClick(target);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Delegates with the duration fixed at 60. toggle, x and y are passed in order as cancelable,
     * tintTarget and transparentTarget.
     */
    public void showTarget(Activity activity, View target, String title, String description,
                           boolean toggle, boolean x, boolean y, final Listener listener) {
        showTargetWithDuration(activity, target, title, description, toggle, x, y, 60, listener);
    }
}
