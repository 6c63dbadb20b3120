/*
 * Maps a SOAP reply envelope onto nested classes read by Simple XML, and exposes its repeated
 * CategorieTicket elements as a list of CategoriaTicket through rows. Data flows from body through
 * response, result and diffgram to newdataset. A missing link at any level leaves rows null.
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
open class TicketCategoriaResponse : SOAPParser() {
    @Root(name = "soap:Body", strict = true)
    class SOAPResponseBody {
        @field:Element(name = "TicketCategoriaResponse", required = false)
        var response: SOAPResponse? = null
    }

    @Root(name = "TicketCategoriaResponse", strict = false)
    class SOAPResponse {
        @field:Element(name = "TicketCategoriaResult", required = false)
        var result: SOAPResult? = null
    }

    @Root(name = "TicketCategoriaResult", strict = false)
    class SOAPResult {
        @field:Element(name = "diffgram", required = false)
        @property:Namespace(prefix = "diffgr")
        var diffgram: SOAPDiffGram? = null
    }

    /**
     * Declares the msdata and diffgr namespace prefixes used on the diffgram element.
     */
    @Root(name = "diffgr:diffgram", strict = false)
    @NamespaceList(
        Namespace(prefix = "msdata", reference = "urn:schemas-microsoft-com:xml-msdata"),
        Namespace(prefix = "diffgr", reference = "urn:schemas-microsoft-com:xml-diffgram-v1")
    )
    class SOAPDiffGram {
        @field:Element(name = "NewDataSet", required = false)
        var newdataset: SOAPNewDataSet? = null

        /**
         * The list is inline, so CategorieTicket elements sit directly under NewDataSet with no
         * wrapper element, and each one becomes a CategoriaTicket.
         */
        @Root(name = "NewDataSet", strict = false)
        class SOAPNewDataSet(
            @field:ElementList(inline = true, name = "CategorieTicket")
            var table: List<CategoriaTicket>? = null
        )
    }

    @field:Element(name = "Body", required = false)
    var body: SOAPResponseBody? = null
    /**
     * Returns the parsed list as it is, overriding rows from SOAPParser. It is null when Body or
     * any inner element is missing.
     */
    override val rows: List<CategoriaTicket>?
        get() = body?.response?.result?.diffgram?.newdataset?.table

}
