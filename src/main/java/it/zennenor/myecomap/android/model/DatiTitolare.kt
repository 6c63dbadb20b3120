/*
 * Holds one Table row of owner data read by Simple XML, made of fifteen optional strings plus an
 * optional integer, and carries it between Android components as a Parcelable. Parceling is
 * positional. writeToParcel emits the fifteen strings in constructor order, then the integer
 * behind a presence flag, and createFromParcel reads them back in exactly that order. Any change
 * to the field list must be mirrored in both methods at the same position.
 */
package it.zennenor.myecomap.android.model

import android.os.Parcel
import android.os.Parcelable
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "Table", strict = false)
class DatiTitolare(
 @field:Element(name = "Nome_x0020_Titolare", required = false)
 var nome          : String? = null,
 @field:Element(name = "Rag.Sociale", required = false)
 var ragioneSociale : String? = null,
 @field:Element(name = "Data_di_Nascita", required = false)
 var dataNascita        : String? = null,
 @field:Element(name = "Comune_di_Nascita", required = false)
 var comuneNascita      : String? = null,
 @field:Element(name = "Provincia_x0020_di_x0020_Nascita", required = false)
 var provinciaNascita   : String? = null,
 @field:Element(name = "Indirizzo_Residenza", required = false)
 var indirizzoResidenza  : String? = null,
 @field:Element(name = "Comune_Residenza", required = false)
 var comuneResidenza    : String? = null,
 @field:Element(name = "Provincia_Residenza", required = false)
 var provinciaResidenza : String? = null,
 @field:Element(name = "CAP_Residenza", required = false)
 var capResidenza       : String? = null,
 @field:Element(name = "Telefono", required = false)
 var telefono      : String? = null,
 @field:Element(name = "FAX", required = false)
 var fax              : String? = null,
 @field:Element(name = "Cellulare", required = false)
 var cellulare         : String? = null,
 @field:Element(name = "Email", required = false)
 var email             : String? = null,
 @field:Element(name = "PEC", required = false)
 var pec : String? = null,
 @field:Element(name = "CodiceDestinatario", required = false)
 var codiceDestinatario : String? = null,
  @field:Element(name = "ZennenorPlus", required = false)
  var zennenorPlus : Int? = null) : Parcelable {

  override fun describeContents() = 0

  // Strings go through writeString, which accepts null, so no flag is needed for them.
  override fun writeToParcel(out: Parcel, flags: Int) {
    out.apply {
      writeString(nome)
      writeString(ragioneSociale)
      writeString(dataNascita)
      writeString(comuneNascita)
      writeString(provinciaNascita)
      writeString(indirizzoResidenza)
      writeString(comuneResidenza)
      writeString(provinciaResidenza)
      writeString(capResidenza)
      writeString(telefono)
      writeString(fax)
      writeString(cellulare)
      writeString(email)
      writeString(pec)
      writeString(codiceDestinatario)
      // presence flag, followed by the value only when present
      val plus = zennenorPlus
      if (plus == null) {
        writeInt(0)
      } else {
        writeInt(1)
        writeInt(plus)
      }
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<DatiTitolare> = object : Parcelable.Creator<DatiTitolare> {

      override fun createFromParcel(`in`: Parcel)        = DatiTitolare(
              `in`.readString(),
              `in`.readString(),
              `in`.readString(),
              `in`.readString(),
              `in`.readString(),
              `in`.readString(),
              `in`.readString(),
              `in`.readString(),
              `in`.readString(),
              `in`.readString(),
              `in`.readString(),
              `in`.readString(),
              `in`.readString(),
              `in`.readString(),
              `in`.readString(),
              `in`.readInt().let { if (it == 0) null else `in`.readInt()}
      )
      override fun newArray(size: Int) = arrayOfNulls<DatiTitolare>(size)
    }
  }
}
