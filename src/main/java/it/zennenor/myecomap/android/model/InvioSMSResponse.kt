/*
 * Maps a SOAP envelope reply to objects through Simple XML annotations and exposes the single
 * InvioSMSResult boolean through the rows override of SOAPParser. The nested classes mirror the
 * levels Envelope, Body, InvioSMSResponse and InvioSMSResult, and every element is optional, so an
 * absent level leaves null.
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
open class InvioSMSResponse : SOAPParser() {

    @field:Element(name = "Body", required = false)
    var body: SOAPResponseBody? = null

    /**
     * Typed as Any? although the value is Boolean?; any missing level along the safe-call chain
     * yields null.
     */
    override val rows: Any?
        get() = body?.response?.result

    @Root(name = "soap:Body", strict = true)
    class SOAPResponseBody {
        @field:Element(name="InvioSMSResponse", required = false)
        var response: SOAPResponse? = null
    }

    @Root(name = "InvioSMSResponse", strict = false)
    class SOAPResponse {
        @field:Element(name="InvioSMSResult", required = false)
        var result: Boolean? = null
    }

}
