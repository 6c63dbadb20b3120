/*
 * Maps the Profilo_AggiornaRivendita SOAP reply down to its Boolean result through the levels
 * Envelope, Body, response and result. rows exposes the flag once parsing has filled the chain.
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
open class Profilo_AggiornaRivenditaResponse : SOAPParser() {
    @field:Element(name = "Body", required = false)
    var body: SOAPResponseBody? = null

    @Root(name = "soap:Body", strict = true)
    class SOAPResponseBody() {
        @field:Element(name = "Profilo_AggiornaRivenditaResponse", required = false)
        var response: SOAPResponse? = null
    }

    @Root(name = "Profilo_AggiornaRivenditaResponse", strict = false)
    class SOAPResponse() {
        /**
         * Null when the result element is absent. Otherwise the parser converts its text to
         * Boolean.
         */
        @field:Element(name = "Profilo_AggiornaRivenditaResult", required = false)
        var result: Boolean? = null
    }

    /**
     * Returns null if Body, response or result is missing. Since the type is Any?, callers must
     * check for a Boolean.
     */
    override val rows: Any? get() {
        return this.body?.response?.result
    }
}
