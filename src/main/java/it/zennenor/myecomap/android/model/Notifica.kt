/*
 * Holds one notification row read from a Table XML element and makes it Parcelable so it can
 * travel inside Android Intents or Bundles. writeToParcel and CREATOR must keep the same field
 * order and the same null encoding, because a Parcel carries only values and no field names.
 */
package it.zennenor.myecomap.android.model

import android.os.Parcel
import android.os.Parcelable
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Each element lacks required = false, so a Table missing any of these six children fails to
 * parse.
 */
@Root(name="Table", strict=false)
class Notifica(
      @field:Element(name="idNotifica")
      var idNotifica: Int? = null,
      @field:Element(name="Data")
      var data: String? = null,
      @field:Element(name="Titolo")
      var titolo: String? = null,
      @field:Element(name="Testo")
      var testo: String? = null,
      @field:Element(name="Priorita")
      var priorita: Int? = null,
      @field:Element(name="DataLettura")
      var dataLettura: String? = null
) : Parcelable {

      override fun describeContents(): Int {
            return 0
      }

      override fun writeToParcel(out: Parcel, flags: Int) {
            out.apply {
                  // A nullable Int is written as a flag and then the value: idNotifica 5 writes 1
                  // then 5, and null writes only 0.
                  idNotifica?.let { writeInt(1); writeInt(it) } ?: writeInt(0)
                  // A null String can be written and read back as null, so no flag is needed.
                  writeString(data)
                  writeString(titolo)
                  writeString(testo)
                  priorita?.let { writeInt(1); writeInt(it) } ?: writeInt(0)
                  writeString(dataLettura)
            }
      }

      companion object {

            @JvmField val CREATOR: Parcelable.Creator<Notifica> = object: Parcelable.Creator<Notifica> {
                  // Named arguments are evaluated in source order, so this list must match the
                  // write order; reading the flag first decides whether a second Int follows.
                  override fun createFromParcel(parcel: Parcel): Notifica =
                        Notifica(
                              idNotifica = if (parcel.readInt() == 0) null else parcel.readInt(),
                              data = parcel.readString(),
                              titolo = parcel.readString(),
                              testo = parcel.readString(),
                              priorita = if (parcel.readInt() == 0) null else parcel.readInt(),
                              dataLettura = parcel.readString()
                        )

                  // Returns a null-filled array of the requested size, as Parcelable.Creator
                  // requires.
                  override fun newArray(size: Int): Array<Notifica?> = arrayOfNulls(size)
            }
      }
}
