/*
 * TicketMessage holds one messaggi record read by Simple XML, and can be passed between Android
 * components as a Parcelable. The parcel carries no field names, so writeToParcel and
 * createFromParcel must keep the same field order and the same presence flags. Any new property
 * has to be added to both methods at the same position.
 */
package it.zennenor.myecomap.android.model

import android.os.Parcel
import android.os.Parcelable
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Every element is optional, so a missing element leaves its property null.
 */
@Root(name = "messaggi", strict = false)
class TicketMessage (
    @field:Element(name = "id_msg_ticket", required = false) var id:Int? = null,
    @field:Element(name = "id_ticket", required = false) var idTicket:Int? = null,
    @field:Element(name = "ticket_msg_autore", required = false) var autore:Int? = null,
    @field:Element(name = "ticket_msg_data", required = false) var data:String? = null,
    @field:Element(name = "ticket_msg_testo", required = false) var testo:String? = null,
    @field:Element(name = "ticket_msg_letto", required = false) var letto:Boolean? = null,
    @field:Element(name = "ticket_msg_file_1", required = false) var file1:String? = null,
    @field:Element(name = "ticket_msg_file_2", required = false) var file2:String? = null
    ) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Nullable values are written as a presence flag followed by the value
        if (id == null) dest.writeInt(0) else {
            dest.writeInt(1)
            // The !! is needed because a mutable property is not smart-cast after the null check.
            // The same holds for the other nullable fields.
            dest.writeInt(id!!)
        }
        if (idTicket == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(idTicket!!)
        }
        if (autore == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(autore!!)
        }
        dest.writeString(data)
        dest.writeString(testo)
        // A Boolean is stored as a presence flag followed by 1 or 0, since the value goes through
        // writeInt.
        if (letto == null) dest.writeInt(0) else {
            dest.writeInt(1)
            dest.writeInt(if (letto!!) {
                1
            } else {
                0
            })
        }
        dest.writeString(file1)
        dest.writeString(file2)
    }

    companion object CREATOR : Parcelable.Creator<TicketMessage> {
        override fun createFromParcel(parcel: Parcel): TicketMessage {
            // Arguments are evaluated left to right, which matches the write order. For example,
            // letto false arrives as 1 then 0, and 0 != 0 gives false.
            return TicketMessage(
                    if(parcel.readInt() == 0) null else parcel.readInt(),
                    if(parcel.readInt() == 0) null else parcel.readInt(),
                    if(parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    if(parcel.readInt() == 0) null else parcel.readInt() != 0,
                    parcel.readString(),
                    parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<TicketMessage?> {
            return arrayOfNulls(size)
        }
    }

}
