/*
 * Reads the Profilo_AggiornaPersonale SOAP reply, whose result is a single Boolean element rather
 * than a diffgram. The classes map Envelope, Body, response and result, and rows returns that
 * flag.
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
open class Profilo_AggiornaPersonaleResponse : SOAPParser() {
    @field:Element(name = "Body", required = false)
    var body: SOAPResponseBody? = null

    @Root(name = "soap:Body", strict = true)
    class SOAPResponseBody() {
        @field:Element(name = "Profilo_AggiornaPersonaleResponse", required = false)
        var response: SOAPResponse? = null
    }

    @Root(name = "Profilo_AggiornaPersonaleResponse", strict = false)
    class SOAPResponse() {
        /**
         * The element text is converted to Boolean by the parser. A missing element leaves the
         * field null.
         */
        @field:Element(name = "Profilo_AggiornaPersonaleResult", required = false)
        var result: Boolean? = null
    }

    /**
     * Declared as Any?, so callers receive a Boolean or null and must cast it themselves.
     */
    override val rows: Any? get() {
        return this.body?.response?.result
    }
}
