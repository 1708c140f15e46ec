/*
 * Base dialog fragment shared by the app's dialogs. It swallows exceptions from show and dismiss
 * and keeps its instance across configuration changes. It builds a title-less window that has a
 * transparent background and fills the screen. Subclasses set mode and call setFullscreen from
 * their factories before the dialog is shown, because onCreateDialog reads the fullscreen flag
 * when it builds the window.
 */
package com.tellavio.instafake.funsta.dialogs

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

open class BaseDialog : DialogFragment() {
    /**
     * An opaque value set by subclass factories and echoed back to their listeners.
     */
    var mode: Int = 0
    private var fullscreen = true

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            // Any exception thrown while showing is printed and dropped, so the dialog simply does
            // not appear.
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retaining the instance keeps fields such as listeners, which the factories set directly,
        // across configuration changes.
        setRetainInstance(true)
    }

    protected fun setFullscreen(fullscreen: Boolean) {
        this.fullscreen = fullscreen
    }

    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        //set background layout params
        val bgLayout = RelativeLayout(activity)
        bgLayout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val d = Dialog(activity)
        d.requestWindowFeature(Window.FEATURE_NO_TITLE)
        d.setContentView(bgLayout)
        if (d.window != null) {
            // A transparent window background lets the inflated layout decide what is drawn across
            // the full-size window.
            d.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            d.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            if (fullscreen)
                d.window?.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
        }
        return d
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
