/*
 * Parses a SOAP envelope whose body wraps a diffgram dataset into a list of Notifica rows, exposed
 * through the overridden rows property. Each nested holder class maps one XML level: Body, the
 * Notifiche_CodiceFiscaleResponse element, its result, the diffgram, then NewDataSet with its
 * repeated Table entries. The parser fills these holders from the top down, and rows reads them
 * back by walking the same chain.
 */
package it.zennenor.myecomap.android.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.NamespaceList
import org.simpleframework.xml.Root

@Root(name = "soap:Envelope", strict = true)
@NamespaceList(
    Namespace(reference = "http://schemas.xmlsoap.org/soap/envelope/", prefix = "soap"),
    Namespace(reference = "http://www.w3.org/2001/XMLSchema-instance", prefix = "xsi"),
    Namespace(reference = "http://www.w3.org/2001/XMLSchema", prefix = "xsd")
)
open class Notifiche_CodiceFiscaleResponse : SOAPParser() {
    /**
     * Every level is optional, so a missing Body, response, result, diffgram or dataset makes the
     * safe-call chain return null instead of throwing.
     */
    override val rows: List<Notifica>?
        get() = body?.response?.result?.diffgram?.newdataset?.table

    @field:Element(name = "Body", required = false)
    var body: SOAPResponseBody? = null

    @Root(name = "soap:Body", strict = true)
    class SOAPResponseBody {
        @field:Element(name = "Notifiche_CodiceFiscaleResponse", required = false)
        var response: SOAPResponse? = null
    }

    /**
     * The inner holders use strict = false, so the parser skips any child elements they do not map
     * instead of failing.
     */
    @Root(name = "Notifiche_CodiceFiscaleResponse", strict = false)
    class SOAPResponse {
        @field:Element(name = "Notifiche_CodiceFiscaleResult", required = false)
        var result: SOAPResult? = null
    }

    @Root(name = "Notifiche_CodiceFiscaleResult", strict = false)
    class SOAPResult {
        @field:Element(name = "diffgram", required = false)
        @property:Namespace(prefix = "diffgr")
        var diffgram: SOAPDiffGram? = null
    }

    @Root(name = "diffgr:diffgram", strict = false)
    @NamespaceList(
        Namespace(prefix = "msdata", reference = "urn:schemas-microsoft-com:xml-msdata"),
        Namespace(prefix = "diffgr", reference = "urn:schemas-microsoft-com:xml-diffgram-v1")
    )
    class SOAPDiffGram {
        @field:Element(name = "NewDataSet", required = false)
        var newdataset: SOAPNewDataSet? = null

        @Root(name = "NewDataSet", strict = false)
        class SOAPNewDataSet(
            @field:ElementList(inline = true, name = "Table")
            var table: List<Notifica>? = null
        )
    }
}
