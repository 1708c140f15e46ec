/*
 * Advances a RotatingDotView's angle and offset every 30 ms and redraws it, until the view's
 * isAnimating flag turns false.
 */
package com.tellavio.instafake.funsta.views

class DotTicker internal constructor(internal val dotView: RotatingDotView) : Runnable {

    override fun run() {
        if (!dotView.isAnimating) return
        dotView.post {
            dotView.animationHandler.postDelayed(this@DotTicker, 30)
            dotView.angle = dotView.angle + 1.5f
            dotView.offset = dotView.offset + 0.4f
            dotView.invalidate()
        }
    }
}
