/*
 * Carries the picked items back in a Parcelable so they can travel in an Intent. The outer object
 * writes its list with writeTypedList and reads it back with createTypedArrayList through
 * PickResult.CREATOR, so a null list stays null. Each PickResult flattens itself field by field.
 */
package se.elvivel.android.gallerypick.domain

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import se.elvivel.android.domain.attachments.AttachmentOutgoingQuality

class GalleryPickResults(
        val pickResults: ArrayList<PickResult>?
):
        Parcelable
{
    override fun describeContents():
            Int
    {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(pickResults)
    }

    companion object CREATOR: Parcelable.Creator<GalleryPickResults> {
        override fun createFromParcel(source: Parcel):
                GalleryPickResults
        {
            return GalleryPickResults(
                    source.createTypedArrayList(PickResult.CREATOR)
            )
        }

        override fun newArray(size: Int):
                Array<GalleryPickResults?>
        {
            return arrayOfNulls(size)
        }
    }

    class PickResult(
            val uri: Uri?,
            val name: String?,
            val index: Int,
            val isOriginal: Boolean,
            val quality: AttachmentOutgoingQuality
    ):
            Parcelable
    {
        override fun describeContents():
                Int
        {
            return 0
        }

        // Fields are written in a fixed order that createFromParcel reads back in the same order,
        // so a change here must be matched there; the boolean goes out as 1 or 0 and quality as
        // its int value.
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(uri, 0)
            dest.writeString(name)
            dest.writeInt(index)
            dest.writeInt(if (isOriginal) 1 else 0)
            dest.writeInt(quality.value)
        }

        companion object CREATOR: Parcelable.Creator<PickResult> {
            override fun createFromParcel(source: Parcel):
                    PickResult
            {
                // A null uri written by writeToParcel comes back as Uri.EMPTY, so the uri is never
                // null after a round trip.
                val uri = source.readParcelable<Uri>(Uri::class.java.classLoader)
                    ?: Uri.EMPTY

                return PickResult(
                        uri,
                        source.readString(),
                        source.readInt(),
                        1 == source.readInt(),
                        AttachmentOutgoingQuality.fromValue(source.readInt())
                )
            }

            override fun newArray(size: Int):
                    Array<PickResult?>
            {
                return arrayOfNulls(size)
            }
        }
    }
}
