/*
 * Presents a non-fullscreen dialog with two social-profile rows. Tapping either row opens that
 * profile's web page, records a follow event for the matching platform, and closes the dialog.
 * create() calls the private show(mode), which only stores the mode and turns off fullscreen; the
 * caller still has to display the dialog itself.
 */
package com.tellavio.instafake.funsta.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.tellavio.instafake.funsta.core.AnalyticsTracker
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.utils.FormatUtils

class FollowUsDialog : BaseDialog(), View.OnClickListener {
  private fun show(mode: Int) {
    this.mode = mode
    setFullscreen(false)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View? {
    val rootView: View = inflater.inflate(R.layout.dialog_follow_us, container, false)
    return rootView
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    bindClicks()
  }

  private fun bindClicks() {
      requireView().findViewById<RelativeLayout>(R.id.rlInstagram).setOnClickListener(this)
      requireView().findViewById<RelativeLayout>(R.id.rlTwitter).setOnClickListener(this)
  }

  override fun onClick(v: View) {
    when (v.id) {
      R.id.rlInstagram -> {
        // Opening the page and logging the event share one try, so if opening fails the event is
        // not sent; dismiss runs in every case.
        try {
          FormatUtils.openUrl(activity, "https://www.instagram.com/examplestudio/")
          AnalyticsTracker.getInstance().sendFollowAnalytics(AnalyticsTracker.SocialMediaPlatform.INSTAGRAM)
        } catch (e:Exception) {
          e.printStackTrace()
        }
        dismiss()
      }
      R.id.rlTwitter -> {
        try {
          FormatUtils.openUrl(activity, "https://twitter.com/ExampleStudio")
          AnalyticsTracker.getInstance().sendFollowAnalytics(AnalyticsTracker.SocialMediaPlatform.TWITTER)
        } catch (e:Exception) {
          e.printStackTrace()
        }
        dismiss()
      }
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  companion object {
    fun create(mode: Int): FollowUsDialog {
      val dialog = FollowUsDialog()
      dialog.show(mode)
      return dialog
    }
  }
}
