/*
 * Maps a SOAP envelope answer, parsed with Simple XML, down to a single
 * GaranziaTabaccheriaProtetta record. The nested classes mirror the XML path Body, response,
 * result, diffgram, NewDataSet, Table. The rows property walks that path for callers that use the
 * SOAPParser base type.
 */
package it.zennenor.myecomap.android.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.NamespaceList
import org.simpleframework.xml.Root

@Root(
    name = "soap:Envelope",
    strict = true
)
@NamespaceList(
    Namespace(
        prefix = "soap",
        reference = "http://schemas.xmlsoap.org/soap/envelope/"
    ),
    Namespace(
        prefix = "xsi",
        reference = "http://www.w3.org/2001/XMLSchema-instance"
    ),
    Namespace(
        prefix = "xsd",
        reference = "http://www.w3.org/2001/XMLSchema"
    )
)
open class AdesioniTabaccheriaProtettaResponse: SOAPParser() {

    @Root(name = "soap:Body", strict = true)
    class SOAPResponseBody {
        /**
         * Every link of the chain is optional, so an envelope that lacks any level parses with
         * that field left null instead of failing.
         */
        @field:Element(name = "AdesioniTabaccheriaProtettaResponse", required = false)
        var response: SOAPResponse? = null
    }

    @Root(name = "AdesioniTabaccheriaProtettaResponse", strict = false)
    class SOAPResponse {
        @field:Element(name = "AdesioniTabaccheriaProtettaResult", required = false)
        var result: SOAPResult? = null
    }

    @Root(name = "AdesioniTabaccheriaProtettaResult", strict = false)
    class SOAPResult {
        /**
         * The diffgram element sits in the diffgr namespace, which SOAPDiffGram declares together
         * with msdata.
         */
        @field:Element(name = "diffgram", required = false)
        @Namespace(prefix = "diffgr")
        var diffgram: SOAPDiffGram? = null
    }

    @Root(name = "diffgr:diffgram", strict = false)
    @NamespaceList(
        Namespace(
            prefix = "msdata",
            reference = "urn:schemas-microsoft-com:xml-msdata"
        ),
        Namespace(
            prefix = "diffgr",
            reference = "urn:schemas-microsoft-com:xml-diffgram-v1"
        )
    )
    class SOAPDiffGram {
        @field:Element(name = "NewDataSet", required = false)
        var newdataset: SOAPNewDataSet? = null

        @Root(name = "NewDataSet", strict = false)
        class SOAPNewDataSet(
            @field:Element(name = "Table")
            var table: GaranziaTabaccheriaProtetta? = null
        )
    }

    @field:Element(name = "Body", required = false)
    var body: SOAPResponseBody? = null

    /**
     * The safe calls yield null as soon as any level along the path is missing.
     */
    override val rows: GaranziaTabaccheriaProtetta? get() {
        return body?.response?.result?.diffgram?.newdataset?.table
    }
}
