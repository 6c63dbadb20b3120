/*
 * Maps one Table row of an XML response onto a Parcelable object through Simple XML field
 * annotations. strict = false makes the parser skip unknown child elements, and required = false
 * leaves a property null when its element is absent. writeToParcel flattens the properties in a
 * fixed order and CREATOR.createFromParcel reads them back in that same order, so the two must
 * always change together.
 */
package it.zennenor.myecomap.android.model

import android.os.Parcel
import android.os.Parcelable

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "Table", strict = false)
class AssistitoGaranzia(
    @field:Element(name = "idPratica", required = false)
    var id: Int? = null,

    @field:Element(name = "Titolare", required = false)
    var titolare: String? = null,

    @field:Element(name = "CodiceFiscale", required = false)
    var codiceFiscale: String? = null,

    @field:Element(name = "Categoria", required = false)
    var categoria: String? = null,

    @field:Element(name = "ModuloAdesionePDF", required = false)
    var pdf: String? = null,

    @field:Element(name = "MeseAdesione", required = false)
    var meseAdesione: String? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The nullable id is preceded by a presence flag: null writes only 0, while id = 7 writes 1
     * then 7. The strings need no flag because Parcel string writes carry null themselves.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        when(id) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeInt(id!!)
            }
        }
        dest.writeString(titolare)
        dest.writeString(codiceFiscale)
        dest.writeString(categoria)
        dest.writeString(pdf)
        dest.writeString(meseAdesione)
    }

    companion object CREATOR : Parcelable.Creator<AssistitoGaranzia> {
        override fun createFromParcel(parcel: Parcel): AssistitoGaranzia {
            return AssistitoGaranzia(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<AssistitoGaranzia?> {
            return arrayOfNulls(size)
        }
    }

}
