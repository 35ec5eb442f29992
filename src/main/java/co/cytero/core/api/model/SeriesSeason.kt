/*
 * Holds a season's description, poster and title, which can travel by Java serialization or by
 * Android Parcel. On the Parcel path, writeToParcel writes the three strings, the Parcel
 * constructor reads them back in the same order, and CREATOR rebuilds instances.
 */
package co.cytero.core.api.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class SeriesSeason(@SerializedName("description")
                   var description: String?,
                   @SerializedName("poster")
                   var poster: String?,
                   @SerializedName("title")
                   var title: String?
) : Serializable, Parcelable {

    /**
     * Reads must stay in description, poster, title order to match writeToParcel, or the field
     * values come back swapped.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(description)
        parcel.writeString(poster)
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SeriesSeason> {
        override fun createFromParcel(parcel: Parcel): SeriesSeason {
            return SeriesSeason(parcel)
        }

        override fun newArray(size: Int): Array<SeriesSeason?> {
            return arrayOfNulls(size)
        }
    }
}
