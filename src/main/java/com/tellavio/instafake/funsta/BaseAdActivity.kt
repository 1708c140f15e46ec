/*
 * Hides the ad banner and its divider whenever a subclass sets its content view from a layout
 * resource. The companion counter is shared by every subclass instance and counts onCreate calls.
 */
package com.tellavio.instafake.funsta

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.views.ads.Banner
import java.util.concurrent.atomic.AtomicInteger

@Suppress("MemberVisibilityCanBePrivate")
abstract class BaseAdActivity : BaseActivity() {
    companion object Holder {
        private val createCount = AtomicInteger()
    }

    private var banner: Banner? = null
    private var divider: View? = null

    protected fun setAdsVisible(visible: Boolean) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        createCount.incrementAndGet()
    }

    override fun onPause() { super.onPause() }
    override fun onResume() { super.onResume() }

    /**
     * Only the resource-id overload is overridden, so layouts set another way keep their ad views
     * visible. A layout without these ids leaves the fields null, and the ?. calls below then do
     * nothing.
     */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        try {
            divider = findViewById<View>(R.id.addDivider)
            banner = findViewById<Banner>(R.id.startAppBanner)
            val container: RelativeLayout? = findViewById<RelativeLayout>(R.id.rlAdContainer)
            banner?.visibility = View.GONE
            divider?.visibility = View.GONE
        } catch (e: Exception) { e.printStackTrace() }
    }
}
