/*
 * Parses the SOAP reply of the Novennale_PraticaResponse call into a single GaranziaNovennale
 * record, exposed as rows. Its holder classes follow the same path as the list-based replies:
 * Body, response, result, diffgram, then NewDataSet. Here, though, NewDataSet maps one Table
 * element instead of a repeated list.
 */
package it.zennenor.myecomap.android.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.NamespaceList
import org.simpleframework.xml.Root

@Root(name = "soap:Envelope", strict = true)
@NamespaceList(
    Namespace(reference = "http://schemas.xmlsoap.org/soap/envelope/", prefix = "soap"),
    Namespace(reference = "http://www.w3.org/2001/XMLSchema-instance", prefix = "xsi"),
    Namespace(reference = "http://www.w3.org/2001/XMLSchema", prefix = "xsd")
)
open class Novennale_PraticaResponse : SOAPParser() {
    /**
     * Gives one record, not a list, and is null if any enclosing level is missing.
     */
    override val rows: GaranziaNovennale?
        get() = body?.response?.result?.diffgram?.newdataset?.table

    @field:Element(name = "Body", required = false)
    var body: SOAPResponseBody? = null

    @Root(name = "soap:Body", strict = true)
    class SOAPResponseBody {
        @field:Element(name = "Novennale_PraticaResponse", required = false)
        var response: SOAPResponse? = null
    }

    @Root(name = "Novennale_PraticaResponse", strict = false)
    class SOAPResponse {
        @field:Element(name = "Novennale_PraticaResult", required = false)
        var result: SOAPResult? = null
    }

    @Root(name = "Novennale_PraticaResult", strict = false)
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
            @field:Element(name = "Table")
            var table: GaranziaNovennale? = null
        )
    }
}
