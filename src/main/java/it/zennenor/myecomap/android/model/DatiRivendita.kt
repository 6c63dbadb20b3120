/*
 * Holds one Table row of reseller data read by Simple XML and carries it between Android
 * components as a Parcelable. Every field is an optional string, so a missing element leaves null.
 * writeToParcel and CREATOR.createFromParcel must handle the nine fields in the same order,
 * because a Parcel is read back by position.
 */
package it.zennenor.myecomap.android.model

import android.os.Parcel
import android.os.Parcelable
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "Table", strict = false)
class DatiRivendita(
        @field:Element(name = "Ricevitoria", required = false)
        var ricevitoria: String? = null,
        @field:Element(name = "Rivendita", required = false)
        var rivendita: String? = null,
        @field:Element(name = "Comune", required = false)
        var comune: String? = null,
        @field:Element(name = "Indirizzo", required = false)
        var indirizzo: String? = null,
        @field:Element(name = "CAP", required = false)
        var cap: String? = null,
        @field:Element(name = "Telefono1", required = false)
        var telefono1: String? = null,
        @field:Element(name = "Telefono2", required = false)
        var telefono2: String? = null,
        @field:Element(name = "FAX", required = false)
        var fax: String? = null,
        @field:Element(name = "PECRivendita", required = false)
        var pec: String? = null) : Parcelable {

  override fun describeContents() = 0

  /**
   * Writes the nine strings in constructor order. writeString accepts null, so absent fields
   * round-trip as null. A new field must be added here and in createFromParcel at the same
   * position.
   */
  override fun writeToParcel(out: Parcel, flags: Int) {
    out.apply {
      writeString(ricevitoria)
      writeString(rivendita)
      writeString(comune)
      writeString(indirizzo)
      writeString(cap)
      writeString(telefono1)
      writeString(telefono2)
      writeString(fax)
      writeString(pec)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<DatiRivendita> = object : Parcelable.Creator<DatiRivendita> {

      // Arguments are positional, so the nth readString fills the nth constructor parameter; for
      // example, the fifth value read lands in cap, matching the fifth write.
      override fun createFromParcel(`in`: Parcel) = DatiRivendita(
          `in`.readString(),
          `in`.readString(),
          `in`.readString(),
          `in`.readString(),
          `in`.readString(),
          `in`.readString(),
          `in`.readString(),
          `in`.readString(),
          `in`.readString()
      )

      // Lets the framework build typed arrays, with every slot starting as null.
      override fun newArray(size: Int) = arrayOfNulls<DatiRivendita>(size)
    }
  }
}
