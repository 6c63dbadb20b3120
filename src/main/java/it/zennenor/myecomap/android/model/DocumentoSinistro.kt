/*
 * Holds one Table row of type, date and PDF as strings. It can also be passed through a Parcel.
 * Each XML element is optional, so a missing one leaves its field null rather than failing the
 * parse. Parcel writing and CREATOR reading use the same three-field order.
 */
package it.zennenor.myecomap.android.model

import android.os.Parcel
import android.os.Parcelable
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Definisce la classe che contiene le proprietà di ciascun documento.
 */
@Root(name="Table", strict=false)
class DocumentoSinistro(@field:Element(name = "Tipo", required = false)
                        var tipo: String? = null,
                        @field:Element(name ="Data", required = false)
                        var data: String? = null,
                        @field:Element(name ="PDF", required = false)
                        var pdf: String? = null) : Parcelable {

    override fun describeContents(): Int {
        // No file descriptors are written, so the flags are zero.
        return 0
    }

    /**
     * flags is ignored; only the three strings are written.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // The order tipo, data, pdf is the contract that createFromParcel relies on.
        out.writeString(tipo)
        out.writeString(data)
        out.writeString(pdf)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DocumentoSinistro> = object : Parcelable.Creator<DocumentoSinistro> {
            override fun createFromParcel(parcel: Parcel): DocumentoSinistro {
                // Reads back tipo, data and pdf in the order writeToParcel wrote them; a null
                // string comes back as null.
                return DocumentoSinistro(parcel.readString(),
                        parcel.readString(),
                        parcel.readString())
            }

            override fun newArray(size: Int): Array<DocumentoSinistro?> {
                // The size comes from the framework; the slots start null.
                return arrayOfNulls(size)
            }
        }
    }
}
