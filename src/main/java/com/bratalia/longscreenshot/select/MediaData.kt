/*
 * Carries one media-store entry between screens as a Parcelable: writeToParcel writes the eleven
 * constructor fields and then the selection flag, and the Parcel constructor reads them back in
 * that same order, so a field added on one side must go in at the same place on the other.
 */
package com.bratalia.longscreenshot.select

import android.os.Parcel
import android.os.Parcelable

/**
 * One image or video of the media store, as the picker lists it.
 */
class MediaData(
    val id: Long,
    val uri: String,
    val path: String,
    val displayName: String?,
    val bucketName: String?,
    val duration: Long,
    private val mimeType: String?,
    val width: Int,
    val height: Int,
    val size: Long,
    val bucketId: Long
) : Parcelable {

    var isSelected = false

    fun mimeType(): String? = mimeType

    constructor(source: Parcel) : this(
        source.readLong(), source.readString()!!, source.readString()!!, source.readString(), source.readString(),
        source.readLong(), source.readString(), source.readInt(), source.readInt(), source.readLong(), source.readLong()
    ) {
        // The selection flag is not a constructor parameter, so it is read last, after the eleven
        // fields, to match its write as the final int.
        isSelected = source.readInt() == 1
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(uri)
        dest.writeString(path)
        dest.writeString(displayName)
        dest.writeString(bucketName)
        dest.writeLong(duration)
        dest.writeString(mimeType)
        dest.writeInt(width)
        dest.writeInt(height)
        dest.writeLong(size)
        dest.writeLong(bucketId)
        dest.writeInt(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<MediaData> {
        override fun createFromParcel(parcel: Parcel): MediaData = MediaData(parcel)

        override fun newArray(size: Int): Array<MediaData?> = arrayOfNulls(size)
    }
}
