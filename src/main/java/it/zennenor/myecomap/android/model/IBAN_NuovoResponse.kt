/*
 * Reads the IBAN_Nuovo SOAP reply with Simple XML through three nested classes, envelope to Body
 * to response element, and returns the response's result text as the SOAPParser rows value.
 */
package it.zennenor.myecomap.android.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.NamespaceList
import org.simpleframework.xml.Root

/**
 * Reply of IBAN_Nuovo (add an IBAN): the result is "OK" on success.
 */
@Root(name = "soap:Envelope", strict = true)
@NamespaceList(
        Namespace(prefix = "soap", reference = "http://schemas.xmlsoap.org/soap/envelope/"),
        Namespace(prefix = "xsi", reference = "http://www.w3.org/2001/XMLSchema-instance"),
        Namespace(prefix = "xsd", reference = "http://www.w3.org/2001/XMLSchema")
)
open class IBAN_NuovoResponse : SOAPParser() {

    /**
     * Optional at every level: a missing Body, response or result still parses, and rows is then
     * null rather than an exception.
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
        @field:Element(name = "IBAN_NuovoResponse", required = false)
        var response: SOAPResponse? = null
    }

    @Root(name = "IBAN_NuovoResponse", strict = false)
    class SOAPResponse {
        @field:Element(name = "IBAN_NuovoResult", required = false)
        var result: String? = null
    }

}
