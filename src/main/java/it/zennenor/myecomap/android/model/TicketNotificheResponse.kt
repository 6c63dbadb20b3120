/*
 * Maps the TicketNotifiche SOAP reply with Simple XML through nested envelope, Body and response
 * classes. The innermost result is converted to an Int by the reader and exposed as count; this
 * class extends nothing.
 */
package it.zennenor.myecomap.android.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.NamespaceList
import org.simpleframework.xml.Root

/**
 * Reply of TicketNotifiche: how many tickets have unread messages.
 */
@Root(name = "soap:Envelope", strict = true)
@NamespaceList(
        Namespace(prefix = "soap", reference = "http://schemas.xmlsoap.org/soap/envelope/"),
        Namespace(prefix = "xsi", reference = "http://www.w3.org/2001/XMLSchema-instance"),
        Namespace(prefix = "xsd", reference = "http://www.w3.org/2001/XMLSchema")
)
open class TicketNotificheResponse {

    @field:Element(name = "Body", required = false)
    var body: SOAPResponseBody? = null

    /**
     * The number of unread tickets; null when any level is missing.
     */
    val count: Int?
        get() = body?.response?.result

    @Root(name = "soap:Body", strict = true)
    class SOAPResponseBody {
        @field:Element(name = "TicketNotificheResponse", required = false)
        var response: SOAPResponse? = null
    }

    @Root(name = "TicketNotificheResponse", strict = false)
    class SOAPResponse {
        /**
         * Read as Int, so the result text must be a whole number; absent, it stays null.
         */
        @field:Element(name = "TicketNotificheResult", required = false)
        var result: Int? = null
    }

}
