/*
 * Models one news row read from a Table element, and lets it be passed between Android components
 * as a Parcelable. writeToParcel and CREATOR must handle the fields in the same order, and the
 * nullable id is framed by a presence flag.
 */
package it.zennenor.myecomap.android.model

import android.os.Parcel
import android.os.Parcelable
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Each element keeps the default required setting, so a Table entry that lacks any of these six
 * children fails to parse.
 */
@Root(name = "Table", strict = false)
class Notizia(
    @field:Element(name = "idNotizia")
    var idNotizia: Int? = null,

    @field:Element(name = "Titolo")
    var titolo: String? = null,

    @field:Element(name = "Sottotitolo")
    var sottotitolo: String? = null,

    @field:Element(name = "Descrizione")
    var descrizione: String? = null,

    @field:Element(name = "DataNotizia")
    var dataNotizia: String? = null,

    @field:Element(name = "Immagine")
    var immagine: String? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A leading 0/1 flag marks whether the nullable id follows
        if (idNotizia == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(idNotizia!!)
        }
        parcel.writeString(titolo)
        parcel.writeString(sottotitolo)
        parcel.writeString(descrizione)
        parcel.writeString(dataNotizia)
        parcel.writeString(immagine)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Notizia> {
            override fun createFromParcel(parcel: Parcel): Notizia {
                // Kotlin evaluates arguments left to right, so the flag is read before the id; a
                // flag of 0 leaves the id unread and moves straight on to titolo.
                return Notizia(
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<Notizia?> {
                return arrayOfNulls(size)
            }
        }
    }
}
