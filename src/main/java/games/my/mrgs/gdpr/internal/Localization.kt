/*
 * Makes a localization Parcelable by writing it to the parcel as one JSON string and rebuilding it
 * from that string.
 */
package games.my.mrgs.gdpr.internal

import android.os.Parcel
import android.os.Parcelable
import games.my.mrgs.gdpr.MRGSGDPRLocalization
import org.json.JSONObject

/**
 * Travels to the dialog as its json.
 */
class Localization(json: JSONObject) : MRGSGDPRLocalization(json), Parcelable {

    /**
     * Only the text of toJson goes into the parcel, so createFromParcel must read back exactly one
     * string.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(toJson().toString())
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Localization> {
        /**
         * checkNotNull throws IllegalStateException if the parcel holds a null string instead of
         * JSON.
         */
        override fun createFromParcel(parcel: Parcel): Localization = Localization(JSONObject(checkNotNull(parcel.readString())))

        override fun newArray(size: Int): Array<Localization?> = arrayOfNulls(size)
    }
}
