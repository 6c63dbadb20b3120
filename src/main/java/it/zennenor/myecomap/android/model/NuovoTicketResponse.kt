/*
 * Reads the NuovoTicket SOAP reply with Simple XML through nested envelope, Body and response
 * classes. The innermost result text comes back through the SOAPParser rows property without
 * conversion, so callers receive a String or null.
 */
package it.zennenor.myecomap.android.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.NamespaceList
import org.simpleframework.xml.Root

/**
 * Reply of NuovoTicket (open a ticket with its first message): the new ticket's id, empty or
 * missing when nothing was stored.
 */
@Root(name = "soap:Envelope", strict = true)
@NamespaceList(
        Namespace(prefix = "soap", reference = "http://schemas.xmlsoap.org/soap/envelope/"),
        Namespace(prefix = "xsi", reference = "http://www.w3.org/2001/XMLSchema-instance"),
        Namespace(prefix = "xsd", reference = "http://www.w3.org/2001/XMLSchema")
)
open class NuovoTicketResponse : SOAPParser() {

    /**
     * No level is required: a reply without Body, response or result still parses, and rows then
     * yields null, which callers treat like an empty id.
     */
    @field:Element(name = "Body", required = false)
    var body: SOAPResponseBody? = null

    /**
     * The method's result text; null when Body, the response element or the result is missing.
     */
    override val rows: Any?
        get() = body?.response?.result

    @Root(name = "soap:Body", strict = true)
    class SOAPResponseBody {
        @field:Element(name = "NuovoTicketResponse", required = false)
        var response: SOAPResponse? = null
    }

    @Root(name = "NuovoTicketResponse", strict = false)
    class SOAPResponse {
        @field:Element(name = "NuovoTicketResult", required = false)
        var result: String? = null
    }

}
