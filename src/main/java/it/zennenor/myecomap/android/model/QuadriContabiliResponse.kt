/*
 * Maps the SOAP reply of the QuadriContabili call onto nested classes for Simple XML, going down
 * through Envelope, Body, QuadriContabiliResponse, QuadriContabiliResult, diffgram and NewDataSet
 * to the repeated Table rows. Every level is optional, so a reply that lacks one still parses.
 * rows walks the chain with safe calls and gives null as soon as any level is missing. Callers
 * read the result through the rows property inherited from SOAPParser.
 */
package it.zennenor.myecomap.android.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.NamespaceList
import org.simpleframework.xml.Root

@NamespaceList(
    Namespace(prefix = "soap", reference = "http://schemas.xmlsoap.org/soap/envelope/"),
    Namespace(prefix = "xsi", reference = "http://www.w3.org/2001/XMLSchema-instance"),
    Namespace(prefix = "xsd", reference = "http://www.w3.org/2001/XMLSchema")
)
/**
 * Strict parsing makes the parse fail on any element here that matches no field, unlike the
 * lenient inner classes.
 */
@Root(name = "soap:Envelope", strict = true)
class QuadriContabiliResponse: SOAPParser() {

    @Root(name = "soap:Body", strict = true)
    class SOAPResponseBody {
        @field:Element(name = "QuadriContabiliResponse", required = false)
        var response: SOAPResponse? = null
    }

    @Root(name = "QuadriContabiliResponse", strict = false)
    class SOAPResponse {

        @field:Element(name = "QuadriContabiliResult", required = false)
        var result: SOAPResult? = null
    }

    @Root(name = "QuadriContabiliResult", strict = false)
    class SOAPResult {

        @field:Element(name = "diffgram", required = false)
        @Namespace(prefix = "diffgr")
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
            var table: List<IndiceSintetico>? = null

        )

    }

    @field:Element(name = "Body", required = false)
    var body: SOAPResponseBody? = null

    /**
     * Narrows the base type from Any? to the list of parsed rows.
     */
    override val rows: List<IndiceSintetico>?

        get() {
            return body?.response?.result?.diffgram?.newdataset?.table
        }

}
