// Stand-in for the Piano ID SDK's token (not served).
package io.piano.android.id.models

import android.os.Parcel
import android.os.Parcelable

/** The token pair; expiresInTimestamp is in seconds since the epoch. */
class PianoIdToken(
    val accessToken: String,
    val refreshToken: String,
    val expiresInTimestamp: Long,
    val emailConfirmationRequired: Boolean
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(accessToken)
        dest.writeString(refreshToken)
        dest.writeLong(expiresInTimestamp)
        dest.writeInt(if (emailConfirmationRequired) 1 else 0)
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
