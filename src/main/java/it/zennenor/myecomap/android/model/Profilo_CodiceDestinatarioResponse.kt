/*
 * Deserializes the Profilo_CodiceDestinatario SOAP reply, which ends in a single Boolean result,
 * through the levels Envelope, Body, response and result. rows returns that value after parsing.
 */
package it.zennenor.myecomap.android.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.NamespaceList
import org.simpleframework.xml.Root

@Root(name = "soap:Envelope", strict = true)
@NamespaceList(
    Namespace(prefix = "soap", reference = "http://schemas.xmlsoap.org/soap/envelope/"),
    Namespace(prefix = "xsi", reference = "http://www.w3.org/2001/XMLSchema-instance"),
    Namespace(prefix = "xsd", reference = "http://www.w3.org/2001/XMLSchema")
)
open class Profilo_CodiceDestinatarioResponse : SOAPParser() {
    @field:Element(name = "Body", required = false)
    var body: SOAPResponseBody? = null

    @Root(name = "soap:Body", strict = true)
    class SOAPResponseBody() {
        @field:Element(name = "Profilo_CodiceDestinatarioResponse", required = false)
        var response: SOAPResponse? = null
    }

    @Root(name = "Profilo_CodiceDestinatarioResponse", strict = false)
    class SOAPResponse() {
        /**
         * The element is optional, so a reply without it leaves null here instead of failing.
         */
        @field:Element(name = "Profilo_CodiceDestinatarioResult", required = false)
        var result: Boolean? = null
    }

    /**
     * Any missing level yields null. Otherwise it returns the Boolean, typed as Any? to satisfy
     * the overridden member.
     */
    override val rows: Any? get() {
        return this.body?.response?.result
    }
}
