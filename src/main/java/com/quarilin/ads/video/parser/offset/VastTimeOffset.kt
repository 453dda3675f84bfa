/*
 * Holds a VAST time offset as an optional unit and a float amount, parceled as the unit's ordinal
 * (-1 for none) followed by the float.
 */
package com.quarilin.ads.video.parser.offset

import android.os.Parcel
import android.os.Parcelable

open class VastTimeOffset(
    val unit: OffsetUnit?,
    val offset: Float,
) : Parcelable {

    enum class OffsetUnit {
        MILLISECONDS,
        PERCENTS,
        POSITION,
    }

    final override fun describeContents(): Int = 0

    /**
     * The field order here must match the reading constructor below.
     */
    final override fun writeToParcel(parcel: Parcel, flags: Int) {
        // -1 marks a missing unit
        val unitValue = unit?.ordinal ?: -1
        parcel.writeInt(unitValue)
        parcel.writeFloat(offset)
    }

    /**
     * Reordering OffsetUnit entries changes how stored ordinals decode, and an out-of-range
     * ordinal throws.
     */
    protected constructor(parcel: Parcel) : this(
        unit = when (val unitValue = parcel.readInt()) {
            -1 -> null
            else -> OffsetUnit.entries[unitValue]
        },
        offset = parcel.readFloat()
    )

    companion object {
        // Android finds CREATOR as a static field by name, and @JvmField exposes it as one.
        @JvmField
        val CREATOR: Parcelable.Creator<VastTimeOffset> = object : Parcelable.Creator<VastTimeOffset> {

            override fun createFromParcel(source: Parcel): VastTimeOffset {
                return VastTimeOffset(parcel = source)
            }

            override fun newArray(size: Int): Array<VastTimeOffset?> {
                return arrayOfNulls(size = size)
            }
        }
    }
}
