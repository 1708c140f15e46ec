// Stand-in for the unserved in-app image picker library, written from its callers (BaseActivity):
// ImagePicker.with(activity) gives a builder whose start(requestCode) opens the system's image pick
// for that request code; getFile/getFilePath read the result Intent, copy the picked image into a
// file (the builder's saveDir, else the app's cache dir) after applying the builder's options
// (square crop, maximum size, compression target) and return that file.
package com.github.dhaval2404.imagepicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

object ImagePicker {

    /** Options of the last started pick; the result arrives later in onActivityResult. */
    private class Options(
        val context: Context,
        val saveDir: File?,
        val cropSquare: Boolean,
        val maxWidth: Int,
        val maxHeight: Int,
        val maxSizeKb: Int
    )

    @Volatile
    private var lastOptions: Options? = null

    fun with(activity: Activity): Builder = Builder(activity)

    class Builder(private val activity: Activity) {
        private var mimeTypes: Array<String> = emptyArray()
        private var saveDir: File? = null
        private var cropSquare = false
        private var maxWidth = 0
        private var maxHeight = 0
        private var maxSizeKb = 0

        fun galleryMimeTypes(mimeTypes: Array<String>): Builder {
            this.mimeTypes = mimeTypes
            return this
        }

        /** Largest size of the result in KB (0 = no limit). */
        fun compress(maxSize: Int): Builder {
            maxSizeKb = maxSize
            return this
        }

        fun maxResultSize(width: Int, height: Int): Builder {
            maxWidth = width
            maxHeight = height
            return this
        }

        /** Crops the result to a centred square. */
        fun cropSquare(): Builder {
            cropSquare = true
            return this
        }

        /** Free crop: the whole image is kept. */
        fun crop(): Builder {
            cropSquare = false
            return this
        }

        fun saveDir(file: File): Builder {
            saveDir = file
            return this
        }

        /** Opens the system image pick; throws ActivityNotFoundException when nothing can pick. */
        fun start(requestCode: Int) {
            lastOptions = Options(
                activity.applicationContext, saveDir, cropSquare, maxWidth, maxHeight, maxSizeKb
            )
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "image/*"
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            if (mimeTypes.isNotEmpty()) intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /** The picked image copied into a file, or null when the result holds none. */
    fun getFile(data: Intent?): File? {
        val uri: Uri = data?.data ?: return null
        val options = lastOptions ?: return null
        val context = options.context
        return try {
            val dir = options.saveDir ?: context.cacheDir
            if (!dir.exists()) dir.mkdirs()
            val name = "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(Date()) + ".jpg"
            val file = File(dir, name)
            val bitmap = decode(context, uri, options)
            if (bitmap != null) {
                FileOutputStream(file).use { it.write(encode(process(bitmap, options), options.maxSizeKb)) }
            } else {
                // Not decodable as a bitmap: the content is copied unchanged.
                val input = context.contentResolver.openInputStream(uri) ?: return null
                input.use { inp -> FileOutputStream(file).use { inp.copyTo(it) } }
            }
            file
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun getFilePath(data: Intent?): String? = getFile(data)?.absolutePath

    private fun decode(context: Context, uri: Uri, options: Options): Bitmap? {
        val bounds = BitmapFactory.Options()
        bounds.inJustDecodeBounds = true
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sample = 1
        if (options.maxWidth > 0 && options.maxHeight > 0) {
            while (bounds.outWidth / (sample * 2) >= options.maxWidth &&
                bounds.outHeight / (sample * 2) >= options.maxHeight
            ) sample *= 2
        }
        val decodeOptions = BitmapFactory.Options()
        decodeOptions.inSampleSize = sample
        return context.contentResolver.openInputStream(uri)?.use {
            BitmapFactory.decodeStream(it, null, decodeOptions)
        }
    }

    private fun process(source: Bitmap, options: Options): Bitmap {
        var bitmap = source
        if (options.cropSquare) {
            val side = min(bitmap.width, bitmap.height)
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.width - side) / 2, (bitmap.height - side) / 2, side, side)
        }
        if (options.maxWidth > 0 && options.maxHeight > 0 &&
            (bitmap.width > options.maxWidth || bitmap.height > options.maxHeight)
        ) {
            val scale = min(options.maxWidth.toFloat() / bitmap.width, options.maxHeight.toFloat() / bitmap.height)
            bitmap = Bitmap.createScaledBitmap(
                bitmap, max(1, (bitmap.width * scale).toInt()), max(1, (bitmap.height * scale).toInt()), true
            )
        }
        return bitmap
    }

    /** JPEG bytes, lowering the quality until they fit maxSizeKb (0 = best quality). */
    private fun encode(bitmap: Bitmap, maxSizeKb: Int): ByteArray {
        var quality = 100
        while (true) {
            val out = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
            if (maxSizeKb <= 0 || out.size() <= maxSizeKb * 1024 || quality <= 10) return out.toByteArray()
            quality -= 10
        }
    }
}
