/*
 * Maps a SOAP reply envelope onto nested classes read by Simple XML, and exposes the single Table
 * record as a GaranziaTemporaneaCasoMorte through rows. Here NewDataSet holds one Table element
 * rather than a list, so rows is either one object or null.
 */
package it.zennenor.myecomap.android.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.NamespaceList
import org.simpleframework.xml.Root

@Root(name = "soap:Envelope", strict = true)
@NamespaceList(
        Namespace(prefix = "soap", reference = "http://schemas.xmlsoap.org/soap/envelope/"),
        Namespace(prefix = "xsi", reference = "http://www.w3.org/2001/XMLSchema-instance"),
        Namespace(prefix = "xsd", reference = "http://www.w3.org/2001/XMLSchema")
)
open class TCM_ElencoPraticheResponse : SOAPParser() {

    @Root(name = "soap:Body", strict = true)
    class SOAPResponseBody {
        @field:Element(name = "TCM_ElencoPraticheResponse", required = false)
        var response: SOAPResponse? = null
    }

    @Root(name = "TCM_ElencoPraticheResponse", strict = false)
    class SOAPResponse {
        @field:Element(name = "TCM_ElencoPraticheResult", required = false)
        var result: SOAPResult? = null
    }

    @Root(name = "TCM_ElencoPraticheResult", strict = false)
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
    class SOAPDiffGram(
    ) {
        @field:Element(name = "NewDataSet", required = false)
        var newdataset: SOAPNewDataSet? = null

        /**
         * Table keeps the default required = true, so a NewDataSet with no Table element makes
         * parsing fail instead of leaving table null.
         */
        @Root(name = "NewDataSet", strict = false)
        class SOAPNewDataSet(
                @field:Element(name = "Table")
                var table: GaranziaTemporaneaCasoMorte? = null
        )
    }

    @field:Element(name = "Body", required = false)
    var body: SOAPResponseBody? = null
    /**
     * Any missing level from Body down to NewDataSet yields null. Only a NewDataSet that is
     * present but has no Table raises an error, and that happens during parsing.
     */
    override val rows: GaranziaTemporaneaCasoMorte?
        get() = body?.response?.result?.diffgram?.newdataset?.table
}
