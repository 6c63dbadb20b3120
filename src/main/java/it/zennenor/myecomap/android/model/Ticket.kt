package it.zennenor.myecomap.android.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * A support ticket of the member. idStato: 1 open, 2 waiting, 3 solved, 4 not solvable; nuovo = 1
 * when it has unread messages.
 */
@Parcelize
@Root(name = "ticket", strict = false)
class Ticket(
    @field:Element(name = "id_ticket", required = false)
    var id: Int? = null,

    @field:Element(name = "ticket_id_stato", required = false)
    var idStato: Int? = null,

    @field:Element(name = "nuovo", required = false)
    var nuovo: Int? = null,

    @field:Element(name = "ticket_oggetto", required = false)
    var oggetto: String? = null,

    @field:Element(name = "ticket_data_apertura", required = false)
    var dataApertura: String? = null
) : Parcelable
