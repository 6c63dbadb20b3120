/*
 * Parses the Previdenza_Simulatore SOAP reply, whose diffgram carries a single
 * SimulatorePrevidenzaComplementare record rather than a list. The nested classes follow the XML
 * path Envelope, Body, response, result, diffgram, NewDataSet, Table. After the persister fills
 * them, rows unwraps the chain and returns that one record.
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
open class Previdenza_SimulatoreResponse : SOAPParser() {
    /**
     * Absent Body, response, result, diffgram or NewDataSet leaves the field null rather than
     * failing.
     */
    @field:Element(name = "Body", required = false)
    var body: SOAPResponseBody? = null

    @Root(name = "soap:Body", strict = true)
    class SOAPResponseBody() {
        @field:Element(name = "Previdenza_SimulatoreResponse", required = false)
        var response: SOAPResponse? = null
    }

    @Root(name = "Previdenza_SimulatoreResponse", strict = false)
    class SOAPResponse() {
        @field:Element(name = "Previdenza_SimulatoreResult", required = false)
        var result: SOAPResult? = null
    }

    @Root(name = "Previdenza_SimulatoreResult", strict = false)
    class SOAPResult() {
        /**
         * The diffgr prefix is bound through the namespace list on SOAPDiffGram below.
         */
        @field:Element(name = "diffgram", required = false)
        @Namespace(prefix = "diffgr")
        var diffgram: SOAPDiffGram? = null
    }

    @Root(name = "diffgr:diffgram", strict = false)
    @NamespaceList(
        Namespace(prefix = "msdata", reference="urn:schemas-microsoft-com:xml-msdata"),
        Namespace(prefix = "diffgr", reference="urn:schemas-microsoft-com:xml-diffgram-v1")
    )
    class SOAPDiffGram() {
        @field:Element(name = "NewDataSet", required = false)
        var newdataset: SOAPNewDataSet? = null

        @Root(name = "NewDataSet", strict = false)
        class SOAPNewDataSet(@field:Element(name = "Table") var table: SimulatorePrevidenzaComplementare? = null)
    }

    /**
     * Typed as one object instead of a list. It yields null if any enclosing level is missing.
     */
    override val rows: SimulatorePrevidenzaComplementare? get() {
        return this.body?.response?.result?.diffgram?.newdataset?.table
    }
}
