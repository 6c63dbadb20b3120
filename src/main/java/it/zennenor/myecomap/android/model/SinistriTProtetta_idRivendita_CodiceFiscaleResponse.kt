/*
 * Maps a SOAP reply envelope onto nested classes that the Simple XML library can read, and exposes
 * the repeated Table records as a list of Sinistro through rows. Parsing fills the chain body,
 * response, result, diffgram, newdataset, table from the outside in. Every link is optional, so
 * rows is null as soon as any level is absent.
 */
package it.zennenor.myecomap.android.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.NamespaceList
import org.simpleframework.xml.Root

@Root(name = "soap:Envelope", strict = true)
@NamespaceList(
    Namespace(prefix = "soap", reference = "http://schemas.xmlsoap.org/soap/envelope/"),
    Namespace(prefix = "xsi", reference = "http://www.w3.org/2001/XMLSchema-instance"),
    Namespace(prefix = "xsd", reference = "http://www.w3.org/2001/XMLSchema")
)
open class SinistriTProtetta_idRivendita_CodiceFiscaleResponse : SOAPParser() {
    @Root(name = "soap:Body", strict = true)

    class SOAPResponseBody {
        @field:Element(name = "SinistriTProtetta_idRivendita_CodiceFiscaleResponse", required = false)
        var response: SOAPResponse? = null
    }

    @field:Element(name = "Body", required = false)
    var body: SOAPResponseBody? = null
    /**
     * Overrides rows from SOAPParser. The safe-call chain turns a missing Body, response, result,
     * diffgram or NewDataSet into null rather than an exception.
     */
    override val rows: List<Sinistro>?
        get() = body?.response?.result?.diffgram?.newdataset?.table

    @Root(name = "SinistriTProtetta_idRivendita_CodiceFiscaleResponse", strict = false)

    class SOAPResponse {
        @field:Element(name = "SinistriTProtetta_idRivendita_CodiceFiscaleResult", required = false)
        var result: SOAPResult? = null
    }

    @Root(name = "SinistriTProtetta_idRivendita_CodiceFiscaleResult", strict = false)

    class SOAPResult {
        @field:Element(name = "diffgram", required = false)
        @property:Namespace(prefix = "diffgr")
        var diffgram: SOAPDiffGram? = null
    }

    /**
     * Declares the msdata and diffgr namespace prefixes on the diffgram element.
     */
    @Root(name = "diffgr:diffgram", strict = false)
    @NamespaceList(
        Namespace(prefix = "msdata", reference = "urn:schemas-microsoft-com:xml-msdata"),
        Namespace(prefix = "diffgr", reference = "urn:schemas-microsoft-com:xml-diffgram-v1")
    )
    class SOAPDiffGram {
        /**
         * The list is inline, so Table elements sit directly under NewDataSet with no wrapper, and
         * each one becomes a Sinistro, matching the Table root name on that class.
         */
        @Root(name = "NewDataSet", strict = false)

        class SOAPNewDataSet (
            @field:ElementList(inline = true, name = "Table")
            var table : List<Sinistro>? = null
        )

        @field:Element(name = "NewDataSet", required = false)
        var newdataset : SOAPNewDataSet? = null
    }
}
