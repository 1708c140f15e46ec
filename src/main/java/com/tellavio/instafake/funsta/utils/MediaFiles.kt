/*
 * Manages image files kept in a hidden folder at the root of external storage, split into one
 * subfolder per ImageType and, below that, optional per-item folders such as a conversation's
 * folder id or a highlight's cover story id. The path lookups getTypeDirectory, getImagePath and
 * getImageFile build these folders on demand through getExternalMediaDir and getOrCreateDirectory.
 * They return null when storage is not mounted writable. Most deletions are queued on a shared
 * executor and run in @Synchronized methods on the companion object, so two of them never overlap.
 * Saving goes through SaveImageTask, which writes a JPEG in the background and reports the file
 * name to a weakly held listener on the main thread. Glide shows saved files in views, and the
 * rotate and scale helpers recycle their input whenever they return a new bitmap.
 */
package com.tellavio.instafake.funsta.utils

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.AsyncTask
import android.os.Environment
import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.tellavio.instafake.funsta.core.UserProfileManager
import com.tellavio.instafake.funsta.models.AutoConversationConfig
import com.tellavio.instafake.funsta.models.Highlight
import com.tellavio.instafake.funsta.room.entities.AutoConversationEntity
import com.tellavio.instafake.funsta.room.entities.ContactEntity
import com.tellavio.instafake.funsta.room.entities.ConversationEntity
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Holds no instance state; its members live in the MediaCache companion or in the nested
 * SaveImageTask.
 */
class MediaFiles {

    companion object MediaCache {

        /**
         * Core size 1, up to 3 threads, 60-second keep-alive. ThreadPoolExecutor only adds threads
         * beyond the core when its queue is full, and this LinkedBlockingDeque is unbounded. In
         * practice, queued tasks therefore run one after another on a single thread, in submission
         * order.
         */
        private var executor = ThreadPoolExecutor(1, 3, 60, TimeUnit.SECONDS, LinkedBlockingDeque<Runnable>())

        /**
         * Rebuilds the pool with the same settings if it has been shut down, so submissions made
         * through this method are not rejected after a shutdown.
         */
        private fun getExecutor(): ThreadPoolExecutor {
            if (executor.isShutdown) {
                executor = ThreadPoolExecutor(1, 3, 60, TimeUnit.SECONDS, LinkedBlockingDeque())
            }
            return executor
        }

        /**
         * Deletes, for each entity, the file named by its body inside MEDIA/<folderId>. Entities
         * with empty bodies and files that are missing are skipped. Any exception ends the loop
         * and is only logged. Example: folderId 42 and body "a.jpg" remove <base>/Media/42/a.jpg.
         */
        @Synchronized
        private fun removeAutoConversationFiles(list: List<AutoConversationEntity>, folderId: Long) {
            try {
                val mediaStorageDir = getTypeDirectory(ImageType.MEDIA) ?: return
                val parentDir = getOrCreateDirectory(mediaStorageDir, java.lang.Long.toString(folderId)) ?: return
                val it = list.iterator()
                while (it.hasNext()) {
                    val entity = it.next() as ConversationEntity
                    if (!TextUtils.isEmpty(entity.body)) {
                        val file = File(parentDir, entity.body)
                        if (file.exists()) {
                            file.delete()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Deletes the file named by each non-empty ConversationEntity body in MEDIA/<folderId>.
         * Called on the executor by deleteConversationsAsync; an exception stops the remaining
         * deletions.
         */
        @Synchronized
        private fun removeConversationFiles(list: List<ConversationEntity>, folderId: Long) {
            try {
                val mediaStorageDir = getTypeDirectory(ImageType.MEDIA) ?: return
                val parentDir = getOrCreateDirectory(mediaStorageDir, java.lang.Long.toString(folderId)) ?: return
                for (entity in list) {
                    if (!TextUtils.isEmpty(entity.body)) {
                        val file = File(parentDir, entity.body)
                        if (file.exists()) {
                            file.delete()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * With externalOnly the whole base folder is cleared, which covers every ImageType folder.
         * Otherwise only the MEDIA, PROFILE and STATUS folders are cleared, leaving EXPORTED, TMP,
         * POST, VIDEO_THUMB and HIGHLIGHT in place. getTypeDirectory creates a missing folder just
         * before it is deleted.
         */
        @Synchronized
        private fun clearCacheDirectories(externalOnly: Boolean) {
            if (externalOnly) {
                val externalDir = getExternalMediaDir()
                if (externalDir != null) {
                    deleteRecursively(externalDir)
                }
            } else {
                val mediaDir = getTypeDirectory(ImageType.MEDIA)
                if (mediaDir != null) {
                    deleteRecursively(mediaDir)
                }
                val profileDir = getTypeDirectory(ImageType.PROFILE)
                if (profileDir != null) {
                    deleteRecursively(profileDir)
                }
                val statusDir = getTypeDirectory(ImageType.STATUS)
                if (statusDir != null) {
                    deleteRecursively(statusDir)
                }
            }
        }

        // Files named after the current user's id are kept.
        private fun deleteRecursively(directory: File?) {
            // Subfolders are handled first by the recursive call, so a folder can be removed once
            // it has been emptied.
            if (directory == null) return
            try {
                val userId = UserProfileManager.getInstance().getUserId()
                for (file in directory.listFiles()) {
                    if (file.isDirectory()) {
                        deleteRecursively(file)
                    } else if (file.name != userId) {
                        file.delete()
                    }
                }
                // File.delete on a folder only succeeds when the folder is empty. A folder still
                // holding a user-id-named file, or anything that failed to delete, therefore stays
                // on disk, and so do its parents.
                directory.delete()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Takes each file name from the config's advancedEntity body and skips configs whose
         * advancedEntity is null or whose body is empty. Files live in MEDIA/<folderId> and are
         * deleted one by one; any exception ends the loop.
         */
        @Synchronized
        private fun removeModelConversationFiles(list: List<AutoConversationConfig>, folderId: Long) {
            try {
                val mediaStorageDir = getTypeDirectory(ImageType.MEDIA) ?: return
                val parentDir = getOrCreateDirectory(mediaStorageDir, java.lang.Long.toString(folderId)) ?: return
                for (config in list) {
                    val advancedEntity = config.advancedEntity
                    if (!TextUtils.isEmpty(advancedEntity?.body)) {
                        val file = File(parentDir, advancedEntity?.body)
                        if (file.exists()) {
                            file.delete()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Resolves each entry's imageUrl as a file name under HIGHLIGHT/<coverStoryId> and
         * force-deletes it. Nothing happens when the highlight, its entity, the cover story id or
         * the entry list is null.
         */
        @Synchronized
        private fun deleteHighlightFiles(highlight: Highlight?) {
            if (highlight != null) {
                try {
                    val highlightEntity = highlight.entity
                    if (highlightEntity != null) {
                        val coverStoryId = highlightEntity.coverStoryId
                        if (coverStoryId != null) {
                            val folderName = coverStoryId.toString()
                            val entries = highlight.entries
                            if (entries != null) {
                                for (entry in entries) {
                                    // Each entry has its own try, so one failed deletion does not
                                    // stop the rest. getImagePath is called with createIfMissing
                                    // false, so an entry whose file is absent gives null and is
                                    // skipped rather than created.
                                    try {
                                        val imagePath = getImagePath(entry.imageUrl, folderName, ImageType.HIGHLIGHT, false)
                                        if (imagePath != null) {
                                            org.apache.commons.io.FileUtils.forceDelete(File(imagePath))
                                        }
                                    } catch (ignored: Exception) {
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Empties and removes MEDIA/<contactId>, then deletes the PROFILE file named by the
         * contact's statusText. getOrCreateDirectory makes the contact folder first if it is
         * missing, so in that case it is created and removed again.
         */
        @Synchronized
        private fun deleteContactFiles(contactEntity: ContactEntity?) {
            try {
                var mediaStorageDir = getTypeDirectory(ImageType.MEDIA)
                if (mediaStorageDir != null) {
                    mediaStorageDir = getOrCreateDirectory(mediaStorageDir, contactEntity?.contactId.toString())
                }
                if (mediaStorageDir != null) {
                    // Only the folder's direct children are deleted. A nested folder that is not
                    // empty stays, and the folder delete below then fails as well.
                    for (file in mediaStorageDir.listFiles()) {
                        file.delete()
                    }
                    mediaStorageDir.delete()
                }
                // statusText is used as a file name in the PROFILE folder; an empty value means no
                // profile file is touched.
                if (!TextUtils.isEmpty(contactEntity?.statusText)) {
                    val profileDir = getTypeDirectory(ImageType.PROFILE)
                    if (profileDir != null) {
                        File(profileDir, contactEntity?.statusText).delete()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Clears the type folder, or its subDir child when subDir is non-empty, through
         * deleteRecursively, so files named after the current user id survive. Example: subDir "7"
         * with ImageType.POST targets <base>/Post/7.
         */
        @Synchronized
        fun deleteImageDirectory(subDir: String?, imageType: ImageType) {
            try {
                var typeDirectory = getTypeDirectory(imageType)
                if (typeDirectory != null && !TextUtils.isEmpty(subDir)) {
                    typeDirectory = getOrCreateDirectory(typeDirectory, subDir)
                }
                if (typeDirectory != null) {
                    deleteRecursively(typeDirectory)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Queues deleteImageDirectory on the executor and returns at once; a rejected submission
         * is only logged.
         */
        fun deleteImageDirectoryAsync(subDir: String?, imageType: ImageType) {
            try {
                getExecutor().execute { deleteImageDirectory(subDir, imageType) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * A null name is ignored; otherwise the file is looked up directly in the type folder,
         * with no subfolder.
         */
        fun deleteImage(imageName: String?, imageType: ImageType) {
            if (imageName != null) {
                deleteFile(imageName, null, imageType)
            }
        }

        /**
         * Deletes <type folder>/<fileDir>/<fileName>, or <type folder>/<fileName> when fileDir is
         * null; an empty file name does nothing. Unlike getImagePath, this method does not create
         * the subfolder.
         */
        fun deleteFile(fileName: String?, fileDir: String?, imageType: ImageType) {
            try {
                if (!TextUtils.isEmpty(fileName)) {
                    var typeDirectory = getTypeDirectory(imageType)
                    if (fileDir != null) {
                        typeDirectory = File(typeDirectory, fileDir)
                    }
                    val file = File(typeDirectory, fileName)
                    if (file.exists()) {
                        file.delete()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Returns the absolute path of <type folder>[/<fileDir>]/<imageName>. It returns that path
         * when the file exists, or after creating the file empty when createIfMissing is true, and
         * null otherwise. The type folder and a non-empty fileDir are created along the way. Any
         * Throwable, including a failed createNewFile, yields null.
         */
        fun getImagePath(imageName: String?, fileDir: String?, imageType: ImageType, createIfMissing: Boolean): String? {
            return try {
                if (TextUtils.isEmpty(imageName)) {
                    return null
                }
                var typeDirectory = getTypeDirectory(imageType)
                if (typeDirectory == null) {
                    return null
                }

                if (!TextUtils.isEmpty(fileDir)) {
                    typeDirectory = getOrCreateDirectory(typeDirectory, fileDir)
                    if (typeDirectory == null) {
                        return null
                    }
                }

                val file = File(typeDirectory, imageName)
                if (file.exists()) {
                    return file.absolutePath
                } else if (createIfMissing) {
                    // createNewFile returns false without error if the file appeared in the
                    // meantime, and the path is returned either way.
                    file.createNewFile()
                    return file.absolutePath
                }
                null
            } catch (e: Throwable) {
                null
            }
        }

        /**
         * Null highlights are dropped before queuing. The highlight's entity and entries are read
         * when the task runs, not at this call.
         */
        fun deleteHighlightAsync(highlight: Highlight?) {
            if (highlight == null) {
                return
            }
            try {
                getExecutor().execute { deleteHighlightFiles(highlight) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Despite the name, returns a folder: the type folder, or its folderName child created if
         * missing. It gives null when storage is not writable or anything throws.
         */
        fun getImageFile(folderName: String?, imageType: ImageType): File? {
            return try {
                val typeDirectory = getTypeDirectory(imageType)
                if (typeDirectory != null) {
                    return if (!TextUtils.isEmpty(folderName)) {
                        getOrCreateDirectory(typeDirectory, folderName)
                    } else {
                        typeDirectory
                    }
                }
                null
            } catch (e: Throwable) {
                null
            }
        }

        /**
         * Rotates by rotationDegrees modulo 360, and a result of 0 returns the input untouched.
         * Example: 450 gives 90, while -90 stays -90 and turns the other way. When a new bitmap is
         * produced the input is recycled, so callers must not use the bitmap they passed in; on
         * failure the input is returned as is.
         */
        fun rotateBitmap(bitmap: Bitmap?, rotationDegrees: Int): Bitmap? {
            if (bitmap == null) {
                return null
            }
            val rotation = rotationDegrees % 360
            if (rotation == 0) {
                return bitmap
            }
            return try {
                val matrix = Matrix()
                matrix.postRotate(rotation.toFloat())
                // filter true smooths the rotated pixels; width and height swap for 90 and 270
                // degrees.
                val createBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                if (createBitmap == null) {
                    bitmap
                } else if (createBitmap == bitmap) {
                    bitmap
                } else {
                    bitmap.recycle()
                    createBitmap
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                bitmap
            }
        }

        /**
         * Saves under a random name into the type folder, or into its imageName subfolder, because
         * the file name passed on is null.
         */
        fun saveImage(bitmapData: Bitmap?, imageName: String?, imageType: ImageType, onImageSavedListener: SaveImageTask.OnImageSavedListener) {
            saveImage(bitmapData, imageName, null, imageType, onImageSavedListener)
        }

        /**
         * A null bitmap is ignored and the listener is never called. Otherwise the JPEG is written
         * with quality 50 in the background by SaveImageTask.
         */
        fun saveImage(bitmapData: Bitmap?, imageName: String?, fileName: String?, imageType: ImageType, onImageSavedListener: SaveImageTask.OnImageSavedListener?) {
            if (bitmapData != null) {
                startSaveImage(bitmapData, imageName, fileName, imageType, 50, onImageSavedListener)
            }
        }

        private fun startSaveImage(bitmapData: Bitmap, imageName: String?, fileName: String?, imageType: ImageType, compressQuality: Int, onImageSavedListener: SaveImageTask.OnImageSavedListener?) {
            // A null or empty fileName becomes a random UUID plus ".jpg", so unnamed saves get
            // distinct names.
            val savedFileName = if (TextUtils.isEmpty(fileName)) UUID.randomUUID().toString() + ".jpg" else fileName!!
            // AsyncTask.execute must be called from the main thread; the empty vararg array only
            // satisfies the Void parameter type.
            SaveImageTask(bitmapData, savedFileName, imageName, imageType, compressQuality, onImageSavedListener).execute(*arrayOfNulls<Void>(0))
        }

        /**
         * The path comes from getImagePath with folderName as the file name and fileName as its
         * subfolder, so an empty folderName shows only the placeholder. An existing file is loaded
         * by Glide, with centerCrop and the placeholder applied when asked. A missing file shows
         * the placeholder, and a placeholderRes of 0 leaves the view unchanged.
         */
        fun loadImage(folderName: String?, fileName: String?, imageType: ImageType, placeholderRes: Int, imageView: ImageView?, centerCrop: Boolean, cacheToMemory: Boolean = true) {
            if (imageView == null) {
                return
            }
            try {
                if (!TextUtils.isEmpty(folderName)) {
                    val imagePath = getImagePath(folderName, fileName, imageType, false)
                    if (!TextUtils.isEmpty(imagePath)) {
                        var options = RequestOptions().skipMemoryCache(!cacheToMemory)
                        if (centerCrop) {
                            options = options.centerCrop()
                        }
                        if (placeholderRes != 0) {
                            options = options.placeholder(placeholderRes)
                        }
                        // DiskCacheStrategy.ALL keeps both the source data and the transformed
                        // result in Glide's disk cache, and skipMemoryCache is set when
                        // cacheToMemory is false.
                        Glide.with(imageView.context).load(File(imagePath!!)).diskCacheStrategy(DiskCacheStrategy.ALL).apply(options).into(imageView)
                        return
                    } else if (placeholderRes != 0) {
                        imageView.setImageResource(placeholderRes)
                        return
                    } else {
                        return
                    }
                }
                if (placeholderRes != 0) {
                    imageView.setImageResource(placeholderRes)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Uses the same lookup and fallbacks as loadImage, but Glide caches only the source data
         * on disk. When centerCrop is set, the image is first sized to 150 by 150 pixels and then
         * cropped.
         */
        fun loadThumbnail(folderName: String?, fileName: String?, imageType: ImageType, placeholderRes: Int, imageView: ImageView?, centerCrop: Boolean, cacheToMemory: Boolean = true) {
            if (imageView == null) {
                return
            }
            try {
                if (!TextUtils.isEmpty(folderName)) {
                    val imagePath = getImagePath(folderName, fileName, imageType, false)
                    if (!TextUtils.isEmpty(imagePath)) {
                        var options = RequestOptions().skipMemoryCache(!cacheToMemory)
                        if (centerCrop) {
                            options = options.override(150, 150)
                            options = options.centerCrop()
                        }
                        if (placeholderRes != 0) {
                            options = options.placeholder(placeholderRes)
                        }
                        Glide.with(imageView.context).load(File(imagePath!!)).diskCacheStrategy(DiskCacheStrategy.DATA).apply(options).into(imageView)
                        return
                    } else if (placeholderRes != 0) {
                        imageView.setImageResource(placeholderRes)
                        return
                    } else {
                        return
                    }
                }
                if (placeholderRes != 0) {
                    imageView.setImageResource(placeholderRes)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Builds parentDir/folderName and calls mkdir, which makes only that last level. The File
         * is returned whether or not mkdir succeeded, so callers may get a path that is not a
         * folder.
         */
        private fun getOrCreateDirectory(parentDir: File?, folderName: String?): File {
            val file = File(parentDir, folderName)
            if (!file.isDirectory()) {
                file.mkdir()
            }
            return file
        }

        /**
         * Queues removeModelConversationFiles on the current executor field.
         */
        fun deleteModelConversations(conversationEntities: List<AutoConversationConfig>, folderId: Long) {
            try {
                executor.execute { removeModelConversationFiles(conversationEntities, folderId) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Only storage mounted for reading and writing counts as available.
        private fun isExternalStorageWritable(): Boolean {
            val state = Environment.getExternalStorageState()
            return Environment.MEDIA_MOUNTED == state
        }

        /**
         * Copies each source path to its destination on the executor. One try surrounds the whole
         * loop, so the first copy that throws stops the remaining ones. The map is read when the
         * task runs, so later changes to it are seen.
         */
        fun copyFiles(srcDestMap: HashMap<String, String>) {
            executor.execute {
                try {
                    for ((key, value) in srcDestMap.entries) {
                        if (key != null && value != null) {
                            org.apache.commons.io.FileUtils.copyFile(File(key), File(value))
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Decodes the content Uri in two passes. The first only reads the image size, which
         * calculateInSampleSize turns into a power-of-two reduction, and the second decodes the
         * reduced bitmap. Errors, including a null descriptor, are caught and give null even
         * though IOException is declared.
         */
        @Throws(IOException::class)
        fun loadBitmapFromUri(activity: Activity, uri: Uri, width: Int, height: Int): Bitmap? {
            return try {
                val parcelFileDescriptor = activity.contentResolver.openFileDescriptor(uri, "r")
                val fileDescriptor = parcelFileDescriptor?.fileDescriptor
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options)
                options.inSampleSize = calculateInSampleSize(options, width, height)
                options.inJustDecodeBounds = false
                val decodeFileDescriptor = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options)
                parcelFileDescriptor!!.close()
                decodeFileDescriptor
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }
        }

        /**
         * Queues removeConversationFiles; the list is read when the task runs.
         */
        fun deleteConversationsAsync(conversationEntities: List<ConversationEntity>, folderId: Long) {
            try {
                getExecutor().execute { removeConversationFiles(conversationEntities, folderId) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Deletes a single file by absolute path; folders and missing paths are left alone.
         */
        fun deleteFileAt(filePath: String) {
            try {
                if (!TextUtils.isEmpty(filePath)) {
                    val file = File(filePath)
                    if (file.exists() && !file.isDirectory()) {
                        file.delete()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Queues clearCacheDirectories, so callers return before anything is deleted.
         */
        fun clearAll(externalOnly: Boolean) {
            try {
                getExecutor().execute { clearCacheDirectories(externalOnly) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Null contacts are dropped before anything is queued.
         */
        fun deleteContact(contactEntity: ContactEntity?) {
            if (contactEntity == null) {
                return
            }
            try {
                getExecutor().execute { deleteContactFiles(contactEntity) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Returns <base>/<label>, creating it if needed; for example, ImageType.TMP gives
         * <base>/_tmp. Returns null only when external storage is not mounted writable.
         */
        fun getTypeDirectory(imageType: ImageType): File? {
            val externalDir = getExternalMediaDir()
            return externalDir?.let { getOrCreateDirectory(it, imageType.label) }
        }

        /**
         * Queues removeAutoConversationFiles on the executor.
         */
        fun deleteAutoConversations(conversationEntities: List<AutoConversationEntity>, folderId: Long) {
            try {
                getExecutor().execute { removeAutoConversationFiles(conversationEntities, folderId) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Same two-pass decode as loadBitmapFromUri but from a file path; a missing or undecodable
         * file gives null from BitmapFactory.
         */
        fun decodeSampledBitmap(filePath: String, width: Int, height: Int): Bitmap? {
            return try {
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(filePath, options)
                options.inSampleSize = calculateInSampleSize(options, width, height)
                options.inJustDecodeBounds = false
                BitmapFactory.decodeFile(filePath, options)
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }
        }

        /**
         * A .nomedia file tells the Android media scanner to skip the folder, keeping these images
         * out of gallery apps. Creation errors are only logged.
         */
        private fun createNoMediaFile(directory: File?) {
            if (directory != null) {
                try {
                    File(directory, ".nomedia").createNewFile()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Fits the bitmap within maxDimension on its longer side, keeping the aspect ratio; if
         * both sides are below maxDimension it is returned unchanged. Examples with max 1000:
         * 2000x1000 becomes 1000x500, 800x1600 becomes 500x1000, 1200x1200 becomes 1000x1000, and
         * 1000x600 keeps its size.
         */
        fun scaleBitmap(bitmap: Bitmap?, maxDimension: Int): Bitmap? {
            if (bitmap == null) {
                return null
            }
            val width = bitmap.width
            val height = bitmap.height
            if (width < maxDimension && height < maxDimension) {
                return bitmap
            }
            val calculatedHeight: Int
            val calculatedWidth: Int
            if (width > height) {
                if (width > maxDimension) {
                    calculatedHeight = (maxDimension * (height.toFloat() / width.toFloat())).toInt()
                    calculatedWidth = maxDimension
                } else {
                    calculatedWidth = width
                    calculatedHeight = height
                }
            } else if (width >= height) {
                calculatedWidth = maxDimension
                calculatedHeight = maxDimension
            } else {
                calculatedHeight = maxDimension
                calculatedWidth = (maxDimension * (width.toFloat() / height.toFloat())).toInt()
            }
            var scaledBitmap: Bitmap? = bitmap
            try {
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, calculatedWidth, calculatedHeight, false)
            } catch (e: Throwable) {
                e.printStackTrace()
            } finally {
                // The input is recycled only when a distinct bitmap came back; if scaling threw,
                // scaledBitmap still holds the input, which is returned.
                if (scaledBitmap != null && scaledBitmap != bitmap) {
                    bitmap.recycle()
                }
            }
            return scaledBitmap
        }

        /**
         * Reads the EXIF Orientation tag and rotates clockwise to match it: 6 gives 90 degrees, 3
         * gives 180 and 8 gives 270. Other values, including the default 1, leave the matrix as
         * identity. The input is recycled when a new bitmap is made, and returned untouched if
         * reading EXIF or creating the bitmap fails.
         */
        fun rotateBitmapByExif(bitmap: Bitmap?, imagePath: String): Bitmap? {
            var inputBitmap = bitmap
            if (inputBitmap == null) {
                return inputBitmap
            }
            try {
                val attributeInt = ExifInterface(imagePath).getAttributeInt("Orientation", 1)
                val matrix = Matrix()
                if (attributeInt == 6) {
                    matrix.postRotate(90.0f)
                } else if (attributeInt == 3) {
                    matrix.postRotate(180.0f)
                } else if (attributeInt == 8) {
                    matrix.postRotate(270.0f)
                }
                val createBitmap = Bitmap.createBitmap(inputBitmap, 0, 0, inputBitmap.width, inputBitmap.height, matrix, true)
                // With an identity matrix createBitmap may return the input itself, which must not
                // be recycled.
                if (createBitmap != inputBitmap) {
                    recycleBitmap(inputBitmap)
                }
                inputBitmap = createBitmap
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            return inputBitmap
        }

        /**
         * Recycle errors are logged rather than thrown.
         */
        private fun recycleBitmap(bitmap: Bitmap?) {
            if (bitmap != null) {
                try {
                    bitmap.recycle()
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Returns the hidden base folder at the root of external storage, or null unless storage
         * is mounted writable. The folder and its .nomedia marker are made only when the folder
         * does not yet exist.
         */
        private fun getExternalMediaDir(): File? {
            if (!isExternalStorageWritable()) {
                return null
            }

            val mediaStorageDir = File(Environment.getExternalStorageDirectory(), ".InstaMock")
            if (!mediaStorageDir.isDirectory) {
                mediaStorageDir.mkdir()
                createNoMediaFile(mediaStorageDir)
            }
            return mediaStorageDir
        }

        /**
         * Doubles the sample size while halving it once more would still leave both sides at or
         * above the request. Example: a 4000x3000 image with a request of 1000x750 has halves of
         * 2000 and 1500. The size goes to 2, then 4, and stops because 500 is below 1000, giving 4
         * and a 1000x750 decode. An image already within the request gives 1.
         */
        private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
            val height = options.outHeight
            val width = options.outWidth
            var inSampleSize = 1
            if (height > reqHeight || width > reqWidth) {
                val halfHeight = height / 2
                val halfWidth = width / 2
                while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                    inSampleSize *= 2
                }
            }
            return inSampleSize
        }

        /**
         * label is the folder name under the base folder, so renaming a label orphans files saved
         * under the old name.
         */
        enum class ImageType(val label: String) {
            PROFILE("Profile"),
            MEDIA("Media"),
            EXPORTED("Exported"),
            STATUS("Status"),
            TMP("_tmp"),
            POST("Post"),
            VIDEO_THUMB("VideoThumb"),
            HIGHLIGHT("Highlight")
        }
    }

    /**
     * Writes bitmapData as a JPEG to <type folder>[/<imageName>]/<fileName> on AsyncTask's
     * background thread, then reports on the main thread. The bitmap is compressed as given and is
     * not recycled here.
     */
    class SaveImageTask(bitmapData: Bitmap, fileName: String, imageName: String?, imageType: ImageType, compressQuality: Int, onImageSavedListener: OnImageSavedListener?) : AsyncTask<Void, Void, Boolean>() {
        private val fileName: String = fileName
        private val imageName: String? = imageName
        private val imageType: ImageType = imageType
        private val bitmapData: Bitmap = bitmapData
        private val compressQuality: Int = compressQuality
        /**
         * Held weakly so that a pending save does not keep its listener alive; if the listener has
         * been collected, the result is dropped.
         */
        private val listener: WeakReference<OnImageSavedListener>? = onImageSavedListener?.let { WeakReference<OnImageSavedListener>(it) }

        override fun doInBackground(vararg params: Void?): Boolean {
            // Returns false without writing when storage is not writable.
            val typeDirectory = getTypeDirectory(imageType) ?: return false
            // imageName here names a subfolder, not the file; an empty one writes straight into
            // the type folder. FileOutputStream truncates an existing file of the same name.
            val parentDir = if (!TextUtils.isEmpty(imageName)) getOrCreateDirectory(typeDirectory, imageName) else typeDirectory
            val imageFile = File(parentDir, fileName)
            var fileOutputStream: FileOutputStream? = null
            try {
                imageFile.createNewFile()
                fileOutputStream = FileOutputStream(imageFile)
                bitmapData.compress(Bitmap.CompressFormat.JPEG, compressQuality, fileOutputStream)
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            } finally {
                // The stream is flushed and closed after success or failure alike, and close
                // errors are logged without changing the result.
                try {
                    fileOutputStream?.flush()
                    fileOutputStream?.close()
                } catch (e2: Exception) {
                    e2.printStackTrace()
                }
            }
            return true
        }

        /**
         * Passes the bare file name, not its full path, on success and null on failure. Callers
         * rebuild the path from the same imageType and imageName, for example through
         * getImagePath.
         */
        override fun onPostExecute(success: Boolean?) {
            super.onPostExecute(success as Boolean?)
            listener?.get()?.onImageSaved(if (success == true) fileName else null)
        }

        /**
         * Receives the saved file name, or null when the save failed.
         */
        interface OnImageSavedListener {
            fun onImageSaved(imagePath: String?)
        }
    }
}
