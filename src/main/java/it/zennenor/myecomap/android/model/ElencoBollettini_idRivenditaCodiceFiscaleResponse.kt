/*
 * Describes, for Simple XML, the SOAP envelope returned by the
 * ElencoBollettini_idRivenditaCodiceFiscale operation and exposes its dataset rows. Each nested
 * class holds the next level down: Body, response, result, diffgram, NewDataSet, and finally the
 * list of Table rows.
 */
package it.zennenor.myecomap.android.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.NamespaceList
import org.simpleframework.xml.Root

/**
 * The envelope and body are strict, so an unmapped child there is not skipped. From the response
 * inward every level is non-strict and ignores extra elements.
 */
@Root(name = "soap:Envelope", strict = true)
@NamespaceList(
    Namespace(prefix = "soap", reference = "http://schemas.xmlsoap.org/soap/envelope/"),
    Namespace(prefix = "xsi", reference = "http://www.w3.org/2001/XMLSchema-instance"),
    Namespace(prefix = "xsd", reference = "http://www.w3.org/2001/XMLSchema")
)
open class ElencoBollettini_idRivenditaCodiceFiscaleResponse : SOAPParser() {
    @field:Element(name = "Body", required = false)
    var body: SOAPResponseBody? = null

    @Root(name = "soap:Body", strict = true)
    class SOAPResponseBody {
        @field:Element(name = "ElencoBollettini_idRivenditaCodiceFiscaleResponse", required = false)
        var response: SOAPResponse? = null
    }

    @Root(name = "ElencoBollettini_idRivenditaCodiceFiscaleResponse", strict = false)
    class SOAPResponse {
        @field:Element(name = "ElencoBollettini_idRivenditaCodiceFiscaleResult", required = false)
        var result: SOAPResult? = null
    }

    @Root(name = "ElencoBollettini_idRivenditaCodiceFiscaleResult", strict = false)
    class SOAPResult {
        @field:Element(name = "diffgram", required = false)
        @Namespace(prefix = "diffgr")
        var diffgram: SOAPDiffGram? = null
    }

    @NamespaceList(
        Namespace(prefix = "msdata", reference = "urn:schemas-microsoft-com:xml-msdata"),
        Namespace(prefix = "diffgr", reference = "urn:schemas-microsoft-com:xml-diffgram-v1")
    )
    @Root(name = "diffgr:diffgram", strict = false)
    class SOAPDiffGram {
        @field:Element(name = "NewDataSet", required = false)
        var newdataset: SOAPNewDataSet? = null

        /**
         * Table elements repeat directly under NewDataSet with no wrapper, and inline = true
         * gathers them into one list of Bollettino.
         */
        @Root(name = "NewDataSet", strict = false)
        class SOAPNewDataSet(
            @field:ElementList(inline = true, name = "Table") var table: List<Bollettino>? = null
        )
    }

    /**
     * Walks the chain with safe calls and returns null as soon as any level is missing, so a
     * missing body and a missing dataset look the same to callers.
     */
    override val rows: List<Bollettino>? get() {
        return body?.response?.result?.diffgram?.newdataset?.table
    }
}
