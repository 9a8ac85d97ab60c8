/*
 * Holds a video's id, name, path and size, and lets Android write it into a Parcel and rebuild it
 * from one, so it can be passed between components.
 */
package com.elberio

import android.os.Parcel
import android.os.Parcelable

class VideoModel(val id: Long, val name: String, val path: String, val size: Long) : Parcelable {
    /**
     * Reads the fields in the same order writeToParcel writes them. Any change to one order must
     * be matched in the other, or values land in the wrong fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(path)
        parcel.writeLong(size)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VideoModel> {
        override fun createFromParcel(parcel: Parcel): VideoModel {
            return VideoModel(parcel)
        }

        override fun newArray(size: Int): Array<VideoModel?> {
            return arrayOfNulls(size)
        }
    }
}
