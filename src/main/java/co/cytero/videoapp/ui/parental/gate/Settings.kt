/*
 * Holds five on/off options for the parental gate and lets them pass through a Parcel, for example
 * inside an Intent or Bundle. Each flag is written as one byte, 1 or 0, and read back in the same
 * fixed order.
 */
package co.cytero.videoapp.ui.parental.gate

import android.os.Parcel
import android.os.Parcelable

class Settings() : Parcelable {

    /**
     * Must read the flags in exactly the order writeToParcel writes them. Any byte other than 0
     * reads as true.
     */
    constructor(parcel: Parcel) : this() {
        isStartAnim = parcel.readByte() != 0.toByte()
        isFinishAnim = parcel.readByte() != 0.toByte()
        isCloseScreenForSkip = parcel.readByte() != 0.toByte()
        isCloseScreenForCompleted = parcel.readByte() != 0.toByte()
        isCallbackAfterAnim = parcel.readByte() != 0.toByte()
    }

    var isStartAnim = true

    var isFinishAnim = true

    var isCloseScreenForSkip = true

    var isCloseScreenForCompleted = true

    var isCallbackAfterAnim = false

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (isStartAnim) 1 else 0)
        parcel.writeByte(if (isFinishAnim) 1 else 0)
        parcel.writeByte(if (isCloseScreenForSkip) 1 else 0)
        parcel.writeByte(if (isCloseScreenForCompleted) 1 else 0)
        parcel.writeByte(if (isCallbackAfterAnim) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable requires this creator to rebuild instances and arrays from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Settings> {
        override fun createFromParcel(parcel: Parcel): Settings {
            return Settings(parcel)
        }

        override fun newArray(size: Int): Array<Settings?> {
            return arrayOfNulls(size)
        }
    }


}
