/*
 * Carries the options for showing the agreement page between Android components as a Parcelable.
 * The parcel constructor must read fields in exactly the order writeToParcel writes them, or
 * values shift into the wrong fields.
 */
package games.my.mrgs.gdpr.internal

import android.os.Parcel
import android.os.Parcelable

class ShowOptions(
    val projectId: String,
    val fileName: String,
    val publisher: String,
    val backgroundColor: Int,
    val isExternalLinksInWebViewAllowed: Boolean,
    val localization: Localization? = null,
) : Parcelable {

    /**
     * checkNotNull throws IllegalStateException if any of the three strings comes back null.
     */
    constructor(parcel: Parcel) : this(
        checkNotNull(parcel.readString()),
        checkNotNull(parcel.readString()),
        checkNotNull(parcel.readString()),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readParcelable(Localization::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(projectId)
        parcel.writeString(fileName)
        parcel.writeString(publisher)
        parcel.writeInt(backgroundColor)
        // The Boolean is stored as byte 1 or 0, and any non-zero byte reads back as true.
        parcel.writeByte(if (isExternalLinksInWebViewAllowed) 1 else 0)
        // A null localization is written as a null marker and read back as null.
        parcel.writeParcelable(localization, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ShowOptions> {
        override fun createFromParcel(parcel: Parcel): ShowOptions {
            return ShowOptions(parcel)
        }

        override fun newArray(size: Int): Array<ShowOptions?> {
            return arrayOfNulls(size)
        }
    }


}
