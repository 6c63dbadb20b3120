/*
 * Parses the SOAP reply of the NotizieResponse call into a list of Notizia, exposed as rows.
 * Nested holders mirror the XML levels from Body through NotizieResult and the diffgram down to
 * NewDataSet, whose Table children are collected into the list. rows walks that chain with safe
 * calls.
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
open class NotizieResponse : SOAPParser() {
    /**
     * Returns null whenever Body, the response, its result, the diffgram or NewDataSet is missing,
     * since all of those elements are marked required = false.
     */
    override val rows: List<Notizia>?
        get() = body?.response?.result?.diffgram?.newdataset?.table

    @field:Element(name = "Body", required = false)
    var body: SOAPResponseBody? = null

    @Root(name = "soap:Body", strict = true)
    class SOAPResponseBody {
        @field:Element(name = "NotizieResponse", required = false)
        var response: SOAPResponse? = null
    }

    @Root(name = "NotizieResponse", strict = false)
    class SOAPResponse {
        @field:Element(name = "NotizieResult", required = false)
        var result: SOAPResult? = null
    }

    @Root(name = "NotizieResult", strict = false)
    class SOAPResult {
        /**
         * The diffgram element is matched through the diffgr prefix, which SOAPDiffGram declares
         * in its namespace list.
         */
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

        /**
         * inline = true collects each Table element placed directly inside NewDataSet, with no
         * wrapping list element around them.
         */
        @Root(name = "NewDataSet", strict = false)
        class SOAPNewDataSet(
            @field:ElementList(inline = true, name = "Table")
            var table: List<Notizia>? = null
        )
    }
}
