/*
 * Maps the SOAP envelope answer about assisted people under cover into a list of
 * AssistitoAssistenzaSanitaria rows. The nested Simple XML classes follow the same path as the
 * single-record responses: Body, response, result, diffgram and NewDataSet. The rows property
 * exposes the parsed Table entries through the SOAPParser base type.
 */
package it.zennenor.myecomap.android.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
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
open class AssistitiInCopertura_idRivendita_CodiceFiscaleResponse: SOAPParser() {

    @Root(name = "soap:Body", strict = true)
    class SOAPResponseBody {
        /**
         * Each level is optional, so a missing element leaves a null field rather than stopping
         * the parse.
         */
        @field:Element(name = "AssistitiInCopertura_idRivendita_CodiceFiscaleResponse", required = false)
        var response: SOAPResponse? = null
    }

    @Root(name = "AssistitiInCopertura_idRivendita_CodiceFiscaleResponse", strict = false)
    class SOAPResponse {
        @field:Element(name = "AssistitiInCopertura_idRivendita_CodiceFiscaleResult", required = false)
        var result: SOAPResult? = null
    }

    @Root(name = "AssistitiInCopertura_idRivendita_CodiceFiscaleResult", strict = false)
    class SOAPResult {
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
            @field:ElementList(inline = true, name = "Table")
            var table: List<AssistitoAssistenzaSanitaria>? = null
        )
    }

    @field:Element(name = "Body", required = false)
    var body: SOAPResponseBody? = null

    /**
     * Returns null when any element along the path is absent; otherwise it returns the list of
     * parsed Table rows.
     */
    override val rows: List<AssistitoAssistenzaSanitaria>? get() {
        return body?.response?.result?.diffgram?.newdataset?.table
    }
}
