/*
 * Reads TipoSocio and AccessoAmministratore from a Table element and passes them between Android
 * components as a Parcelable. Reading and writing must keep the same order: the string, then a
 * presence marker, then the flag.
 */
package it.zennenor.myecomap.android.model

import android.os.Parcel
import android.os.Parcelable

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Both elements are required by default, so a Table missing either one fails to parse.
 */
@Root(name = "Table", strict = false)
class UtenteTable(

    @field:Element(name = "TipoSocio")
    var tipoSocio: String? = null,

    @field:Element(name = "AccessoAmministratore")
    var amministratore: Boolean? = null

) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tipoSocio)
        // A leading 0/1 marks whether the nullable flag is present
        val amministratore = this.amministratore
        if (amministratore == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (amministratore) 1 else 0)
        }
    }

    /**
     * For example, null writes 0 and reads back as null, while true writes 1 and 1 and reads back
     * as true.
     */
    companion object CREATOR : Parcelable.Creator<UtenteTable> {

        override fun createFromParcel(parcel: Parcel) = UtenteTable(
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt() != 0
        )

        override fun newArray(size: Int) = arrayOfNulls<UtenteTable?>(size)
    }
}
