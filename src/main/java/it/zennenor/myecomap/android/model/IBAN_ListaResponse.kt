/*
 * Describes the SOAP envelope returned for an IBAN list call. Simple XML walks it from Body
 * through IBAN_ListaResponse, IBAN_ListaResult and diffgram down to NewDataSet, collecting its
 * Table elements as Iban objects. Every level is optional, and rows chains safe calls so that any
 * missing level yields null instead of throwing.
 */
package it.zennenor.myecomap.android.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.NamespaceList
import org.simpleframework.xml.Root

@NamespaceList(Namespace(reference = "http://schemas.xmlsoap.org/soap/envelope/", prefix = "soap"),
    Namespace(reference = "http://www.w3.org/2001/XMLSchema-instance", prefix = "xsi"),
    Namespace(reference = "http://www.w3.org/2001/XMLSchema", prefix = "xsd"))
@Root(name = "soap:Envelope", strict = true)
open class IBAN_ListaResponse: SOAPParser() {

    /**
     * The envelope and body classes are strict, so an element they do not map fails the parse. The
     * inner classes with strict = false skip such elements.
     */
    @field:Element(name = "Body", required = false)
    var body: SOAPResponseBody? = null

    @Root(name = "soap:Body", strict = true)
    class SOAPResponseBody {
        @field:Element(name = "IBAN_ListaResponse", required = false)
        var response: SOAPResponse? = null
    }

    @Root(name = "IBAN_ListaResponse", strict = false)
    class SOAPResponse {
        @field:Element(name = "IBAN_ListaResult", required = false)
        var result: SOAPResult? = null
    }

    @Root(name = "IBAN_ListaResult", strict = false)
    class SOAPResult {
        /**
         * The diffgr prefix qualifies this element's name, matching the namespace list declared on
         * SOAPDiffGram.
         */
        @field:Element(name = "diffgram", required = false)
        @Namespace(prefix = "diffgr")
        var diffgram: SOAPDiffGram? = null
    }

    @Root(name = "diffgr:diffgram", strict = false)
    @NamespaceList(Namespace(reference = "urn:schemas-microsoft-com:xml-msdata", prefix = "msdata"),
            Namespace(reference = "urn:schemas-microsoft-com:xml-diffgram-v1", prefix = "diffgr"))
    class SOAPDiffGram {
        @field:Element(name ="NewDataSet", required = false)
        var newdataset: SOAPNewDataSet? = null

        @Root(name = "NewDataSet", strict = false)
        class SOAPNewDataSet(
            @field:ElementList(name = "Table", inline = true)
            var table: List<Iban>? = null)
    }

    /**
     * For example, a result with no diffgram returns null, not an empty list.
     */
    override val rows: List<Iban>? get() {
        return this.body?.response?.result?.diffgram?.newdataset?.table
    }
}
