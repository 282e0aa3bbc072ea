/*
 * Holds a top and a bottom integer as an observable bean that can travel in a Parcel, with the two
 * values written and read back in the same fixed order.
 */
package com.bratalia.longscreenshot.bean

import android.os.Parcel
import android.os.Parcelable
import com.bratalia.longscreenshot.base.BaseObservableBean

class StitchBitmapData(
    var top: Int = 0,
    var bottom: Int = 0
) : BaseObservableBean(),Parcelable {
    /**
     * Reads top and then bottom, the same order writeToParcel writes them; swapping either side
     * would swap the two values.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readInt()
    ){}
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(top)
        dest.writeInt(bottom)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StitchBitmapData> {
        override fun createFromParcel(parcel: Parcel): StitchBitmapData {
            return StitchBitmapData(parcel)
        }

        override fun newArray(size: Int): Array<StitchBitmapData?> {
            return arrayOfNulls(size)
        }
    }
}
