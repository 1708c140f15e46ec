/*
 * Shows one stored conversation image full screen. onCreate reads the image name and contact id
 * from the launching intent and closes the activity if either is absent. Otherwise loadImage
 * resolves the cached file path through MediaFiles.MediaCache and has Glide draw it into ivImage,
 * then resumes the postponed enter transition once the load ends, whether it succeeded or failed.
 */
package com.tellavio.instafake.funsta

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.utils.MediaFiles
import java.io.File

class FullScreenImageActivity : BaseAdActivity() {

    private var imageName: String? = null
    /**
     * -1 marks a missing id. Because getLongExtra also defaults to -1, an extra that holds -1 is
     * treated the same as no extra.
     */
    private var contactId = -1L

    private fun loadImage() {
        try {
            // Transition names exist only from API 21, so older devices skip this and get no
            // shared-element animation onto ivImage.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                findViewById<View>(R.id.ivImage).transitionName = "transition_name_conversation_image"
            }
            if (this.imageName != null) {
                val mediaPath = MediaFiles.MediaCache.getImagePath(this.imageName!!, this.contactId.toString(), MediaFiles.MediaCache.ImageType.MEDIA, false)
                // When the cache gives no path, the method returns with ivImage left empty, so
                // neither the image nor the placeholder is shown.
                if (mediaPath != null) {
                    val requestBuilder = Glide.with(applicationContext).load(File(mediaPath)).diskCacheStrategy(DiskCacheStrategy.ALL).apply(RequestOptions().dontAnimate())
                    // The transition starts once the image has loaded or failed to load
                    requestBuilder.listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(e: GlideException?, obj: Any, target: Target<Drawable>,
                                isFirstResource: Boolean): Boolean {
                            this@FullScreenImageActivity.supportStartPostponedEnterTransition()
                            // Returning false in both callbacks leaves Glide to finish the request
                            // normally, so on success Glide still sets the drawable on ivImage
                            // itself.
                            return false
                        }

                        override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>,
                                dataSource: DataSource, isFirstResource: Boolean): Boolean {
                            this@FullScreenImageActivity.supportStartPostponedEnterTransition()
                            return false
                        }
                    })
                    requestBuilder.into(findViewById<View>(R.id.ivImage) as ImageView)
                    return
                }
                return
            }
            (findViewById<View>(R.id.ivImage) as ImageView).setImageResource(R.drawable.conversation_placeholder)
        } catch (ignored: Exception) {
            // Any failure while loading is only logged, and the activity stays open with whatever
            // ivImage already shows.
            ignored.printStackTrace()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen_image)
        val intent = intent
        if (intent != null) {
            if (intent.hasExtra("FULLSCREEN_IMAGE_NAME")) {
                this.imageName = intent.getStringExtra("FULLSCREEN_IMAGE_NAME")
            }
            if (intent.hasExtra("CONTACT_ID")) {
                this.contactId = intent.getLongExtra("CONTACT_ID", -1)
            }
        }
        // Both values are needed to locate the cached file, so if either is missing there is
        // nothing to show and the activity closes at once.
        if (this.imageName == null || this.contactId == -1L) {
            finish()
        } else {
            loadImage()
        }
    }
}
