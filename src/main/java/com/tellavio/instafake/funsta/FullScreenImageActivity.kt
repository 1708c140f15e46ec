package com.tellavio.instafake.funsta

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.n.j
import com.bumptech.glide.load.n.q
import com.bumptech.glide.q.j.h
import com.tellavio.instafake.funsta.pro.R
import com.tellavio.instafake.funsta.utils.MediaFiles
import java.io.File

class FullScreenImageActivity : BaseAdActivity() {

    private var imageName: String? = null
    private var contactId = -1L

    private fun loadImage() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // The name must match the one on the shared view of the launching screen,
                // otherwise the shared-element animation does not run.
                findViewById<View>(R.id.ivImage).transitionName = "transition_name_conversation_image"
            }
            if (this.imageName != null) {
                // The cache path is keyed by the contact id as text, e.g. 42 becomes "42".
                val mediaPath = MediaFiles.MediaCache.getImagePath(this.imageName!!, this.contactId.toString(), MediaFiles.MediaCache.ImageType.MEDIA, false)
                if (mediaPath != null) {
                    val requestBuilder = com.bumptech.glide.c_2.e(applicationContext).a(File(mediaPath)).a(j.a).a(com.bumptech.glide.q.f_2().d())
                    // The transition starts once the image has loaded or failed to load
                    requestBuilder.b(object : com.bumptech.glide.q.e_2<Drawable> {
                        override fun a(e: q?, obj: Any, target: h<Drawable>,
                                isFirstResource: Boolean): Boolean {
                            this@FullScreenImageActivity.supportStartPostponedEnterTransition()
                            return false
                        }

                        override fun a(resource: Drawable, model: Any, target: h<Drawable>,
                                dataSource: com.bumptech.glide.load.a_2, isFirstResource: Boolean): Boolean {
                            this@FullScreenImageActivity.supportStartPostponedEnterTransition()
                            return false
                        }
                    })
                    requestBuilder.a(findViewById<View>(R.id.ivImage) as ImageView)
                    return
                }
                return
            }
            (findViewById<View>(R.id.ivImage) as ImageView).setImageResource(R.drawable.conversation_placeholder)
        } catch (ignored: Exception) {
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
        // Both extras are required to locate the cached file; -1 is the default used when no
        // contact id was passed, so a missing id also closes the screen.
        if (this.imageName == null || this.contactId == -1L) {
            finish()
        } else {
            loadImage()
        }
    }
}
