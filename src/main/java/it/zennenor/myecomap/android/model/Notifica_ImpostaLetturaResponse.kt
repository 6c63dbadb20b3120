/*
 * Deserializes the SOAP reply to a set-as-read request and exposes its boolean result through the
 * rows override of SOAPParser. The nested classes mirror Envelope, Body,
 * Notifica_ImpostaLetturaResponse and Notifica_ImpostaLetturaResult, and each element is optional.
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
open class Notifica_ImpostaLetturaResponse : SOAPParser() {

    @field:Element(name = "Body", required = false)
    var body: SOAPResponseBody? = null

    /**
     * Null when Body, the response or the result element is missing, so null differs from an
     * explicit false.
     */
    override val rows: Boolean?
        get() = body?.response?.result

    @Root(name = "soap:Body", strict = true)
    class SOAPResponseBody {
        @field:Element(name = "Notifica_ImpostaLetturaResponse", required = false)
        var response: SOAPResponse? = null
    }

    @Root(name = "Notifica_ImpostaLetturaResponse", strict = false)
    class SOAPResponse {
        @field:Element(name = "Notifica_ImpostaLetturaResult", required = false)
        var result: Boolean? = null
    }
}
