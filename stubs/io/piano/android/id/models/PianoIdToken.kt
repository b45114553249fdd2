// Stand-in for the Piano ID SDK's token (not served).
package io.piano.android.id.models

import android.os.Parcel
import android.os.Parcelable

/** c access token, d refresh token, f expiry in seconds since the epoch, g e-mail confirmation required. */
class PianoIdToken(val c: String, val d: String, val f: Long, val g: Boolean) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(c)
        dest.writeString(d)
        dest.writeLong(f)
        dest.writeInt(if (g) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PianoIdToken> {
            override fun createFromParcel(source: Parcel) =
                PianoIdToken(source.readString()!!, source.readString()!!, source.readLong(), source.readInt() != 0)

            override fun newArray(size: Int) = arrayOfNulls<PianoIdToken>(size)
        }
    }
}
