/*
 * Describes one picked or cached image: its name, caption, subdirectory, media and image types,
 * wallpaper flag, size and picker type. Every field is mutable and defaults to null, except
 * imageType, which defaults to MEDIA. @JvmOverloads gives Java callers constructors that leave out
 * trailing arguments. Equality, hashing and the string form are written by hand over the same nine
 * fields, so a field added to the constructor must be added to all three.
 */
package com.tellavio.instafake.funsta.models

import com.tellavio.instafake.funsta.utility_activities.MediaPickerActivity
import com.tellavio.instafake.funsta.utils.MediaFiles

class MediaData @JvmOverloads constructor(var imageName: String? = null,
                                          var imageCaption: String? = null,
                                          var subDir: String? = null,
                                          var mediaType: MediaPickerActivity.MediaType? = null,
                                          var imageType: MediaFiles.MediaCache.ImageType = MediaFiles.MediaCache.ImageType.MEDIA,
                                          var isWallpaper: Boolean? = null,
                                          var imageWidth: Int? = null,
                                          var imageHeight: Int? = null,
                                          var pickerType: PickerType? = null) {

    override fun equals(o: Any?): Boolean {
        // Two instances are equal only when all nine fields match; == on the nullable fields
        // treats two nulls as equal.
        if (this === o) return true
        if (o !is MediaData) return false
        val mediaData = o as MediaData?
        return imageName == mediaData!!.imageName &&
                imageCaption == mediaData.imageCaption &&
                subDir == mediaData.subDir &&
                mediaType == mediaData.mediaType &&
                imageType == mediaData.imageType &&
                isWallpaper == mediaData.isWallpaper &&
                imageWidth == mediaData.imageWidth &&
                imageHeight == mediaData.imageHeight &&
                pickerType == mediaData.pickerType
    }

    override fun hashCode(): Int {
        // Null fields add 0, which keeps the hash consistent with equals; for imageName "a" and
        // imageCaption "b" the first two steps give 97, then 31 * 97 + 98 = 3105.
        var result = if (imageName != null) imageName!!.hashCode() else 0
        result = 31 * result + if (imageCaption != null) imageCaption!!.hashCode() else 0
        result = 31 * result + if (subDir != null) subDir!!.hashCode() else 0
        result = 31 * result + if (mediaType != null) mediaType!!.hashCode() else 0
        result = 31 * result + imageType.hashCode()
        result = 31 * result + if (isWallpaper != null) isWallpaper!!.hashCode() else 0
        result = 31 * result + if (imageWidth != null) imageWidth!!.hashCode() else 0
        result = 31 * result + if (imageHeight != null) imageHeight!!.hashCode() else 0
        result = 31 * result + if (pickerType != null) pickerType!!.hashCode() else 0
        return result
    }

    override fun toString(): String {
        return "MediaData(" +
                "imageName=" + imageName +
                ", imageCaption=" + imageCaption +
                ", subDir=" + subDir +
                ", mediaType=" + mediaType +
                ", imageType=" + imageType +
                ", isWallpaper=" + isWallpaper +
                ", imageWidth=" + imageWidth +
                ", imageHeight=" + imageHeight +
                ", pickerType=" + pickerType +
                ")"
    }

    /**
     * Chooses which sources the picker offers: camera only, gallery only, or both.
     */
    enum class PickerType {
        CAMERA_ONLY, GALLERY_ONLY, CAMERA_GALLERY
    }

}
