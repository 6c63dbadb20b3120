/*
 * Deserializes the Previdenza_ElencoPratiche SOAP reply into a chain of nested classes that ends
 * in a list of AssistitoGaranzia. The Simple XML annotations mirror the path Envelope, Body,
 * response, result, diffgram, NewDataSet and Table, one class per level. Once the persister has
 * filled the tree, rows returns the Table entries and hides the nesting from callers.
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
open class Previdenza_ElencoPraticheResponse : SOAPParser() {
    /**
     * Optional here and at each level below, so a partial reply still parses and simply leaves the
     * deeper fields null.
     */
    @field:Element(name = "Body", required = false)
    var body: SOAPResponseBody? = null

    @Root(name = "soap:Body", strict = true)
    class SOAPResponseBody() {
        @field:Element(name = "Previdenza_ElencoPraticheResponse", required = false)
        var response: SOAPResponse? = null
    }

    @Root(name = "Previdenza_ElencoPraticheResponse", strict = false)
    class SOAPResponse() {
        @field:Element(name = "Previdenza_ElencoPraticheResult", required = false)
        var result: SOAPResult? = null
    }

    @Root(name = "Previdenza_ElencoPraticheResult", strict = false)
    class SOAPResult() {
        /**
         * Only a prefix is given on this field; it is resolved against the diffgr namespace
         * declared on SOAPDiffGram.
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
        class SOAPNewDataSet(@field:ElementList(inline = true, name = "Table") var table: List<AssistitoGaranzia>? = null)
    }

    /**
     * Returns null when any level from Body down to NewDataSet is missing, so callers must tell
     * null apart from an empty list.
     */
    override val rows: List<AssistitoGaranzia>? get() {
        return this.body?.response?.result?.diffgram?.newdataset?.table
    }
}
