// Stand-in for an unserved ad SDK's banner view, written from its callers (BaseAdActivity only
// finds it and hides it): an empty FrameLayout that shows nothing and loads nothing.
package com.tellavio.instafake.funsta.views.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class Banner(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
