/*
 * Holds one privacy document row (Nome, Descrizione, Percorso) parsed from a Table element, and
 * can be passed through a Parcel. writeToParcel writes the three strings in a fixed order. CREATOR
 * reads them back in that same order into the constructor.
 */
package it.zennenor.myecomap.android.model

import android.os.Parcel
import android.os.Parcelable
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * None of the three elements sets required=false, so a Table missing Nome, Descrizione or Percorso
 * fails to parse.
 */
@Root(name="Table", strict=false)
class DocumentoPrivacy(@field:Element(name = "Nome")
                       var nome: String? = null,
                       @field:Element(name = "Descrizione")
                       var descrizione: String? = null,
                       @field:Element(name ="Percorso")
                       var percorso: String? = null) : Parcelable {

    override fun describeContents(): Int {
        // Zero tells Android the parcel holds no file descriptors.
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The write order nome, descrizione, percorso must match the read order in
        // createFromParcel, or the fields come back swapped.
        out.writeString(nome)
        out.writeString(descrizione)
        out.writeString(percorso)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DocumentoPrivacy> = object : Parcelable.Creator<DocumentoPrivacy> {
            override fun createFromParcel(parcel: Parcel): DocumentoPrivacy {
                // The readString calls follow the constructor's parameter order, which mirrors
                // writeToParcel.
                return DocumentoPrivacy(parcel.readString(),
                        parcel.readString(),
                        parcel.readString())
            }

            override fun newArray(size: Int): Array<DocumentoPrivacy?> {
                // An array of nulls of the requested size, which the framework fills.
                return arrayOfNulls(size)
            }
        }
    }
}
