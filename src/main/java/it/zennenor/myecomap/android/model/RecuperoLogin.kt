/*
 * Holds one login recovery row that Simple XML reads from a Table element, with two optional
 * integers and four optional strings, and makes it a Parcelable. The two integers go through the
 * parcel behind a presence flag, because writeInt cannot carry null, while the strings are written
 * directly. Reading must follow exactly the order of writing.
 */
package it.zennenor.myecomap.android.model

import android.os.Parcel
import android.os.Parcelable
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Modello dei dati del Recupero Login.<br>
 * La seguente struttura è utilizzata
 * per la conversione da e verso oggetto
 * a XML tramite librerie <b>simpleXML</b>
 */
@Root(name = "Table", strict = false)
class RecuperoLogin(

    @field:Element(name = "idSocio", required = false)
    var idSocio: Int? = null,

    @field:Element(name = "TipoSocio", required = false)
    var tipoSocio: Int? = null,

    @field:Element(name = "SospesoFinoAl", required = false)
    var sospesoFino: String? = null,

    @field:Element(name = "Cellulare", required = false)
    var cellulare: String? = null,

    @field:Element(name = "Email", required = false)
    var email: String? = null,

    @field:Element(name = "Password", required = false)
    var password: String? = null

) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Per gli interi nullable: 0 se assente, altrimenti 1 seguito dal valore
        if (idSocio == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(idSocio!!)
        }
        if (tipoSocio == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(tipoSocio!!)
        }
        parcel.writeString(sospesoFino)
        parcel.writeString(cellulare)
        parcel.writeString(email)
        parcel.writeString(password)
    }

    companion object CREATOR : Parcelable.Creator<RecuperoLogin> {
        override fun createFromParcel(parcel: Parcel): RecuperoLogin {
            // Kotlin evaluates the arguments left to right, so each flag is read just before its
            // value. Only a non-zero flag consumes the next int, which keeps the strings after it
            // aligned.
            return RecuperoLogin(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<RecuperoLogin?> {
            return arrayOfNulls(size)
        }
    }

}
