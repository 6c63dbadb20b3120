/*
 * Turns the Previdenza_VersamentiDaPratica SOAP reply into a list of Versamento records. Each
 * nested class maps one level of the path Envelope, Body, response, result, diffgram, NewDataSet,
 * Table, and each level is optional. The persister fills the tree first, and rows then reaches
 * into it to hand back the Table rows.
 */
package it.zennenor.myecomap.android.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.NamespaceList
import org.simpleframework.xml.Root

/**
 * Strict envelope: unmapped elements directly under Envelope or Body can fail a strict parse,
 * while deeper levels ignore them.
 */
@Root(name = "soap:Envelope", strict = true)
@NamespaceList(
    Namespace(prefix = "soap", reference = "http://schemas.xmlsoap.org/soap/envelope/"),
    Namespace(prefix = "xsi", reference = "http://www.w3.org/2001/XMLSchema-instance"),
    Namespace(prefix = "xsd", reference = "http://www.w3.org/2001/XMLSchema")
)
open class Previdenza_VersamentiDaPraticaResponse : SOAPParser() {
    /**
     * Left null when the reply has no Body element.
     */
    @field:Element(name = "Body", required = false)
    var body: SOAPResponseBody? = null

    @Root(name = "soap:Body", strict = true)
    class SOAPResponseBody() {
        @field:Element(name = "Previdenza_VersamentiDaPraticaResponse", required = false)
        var response: SOAPResponse? = null
    }

    @Root(name = "Previdenza_VersamentiDaPraticaResponse", strict = false)
    class SOAPResponse() {
        @field:Element(name = "Previdenza_VersamentiDaPraticaResult", required = false)
        var result: SOAPResult? = null
    }

    @Root(name = "Previdenza_VersamentiDaPraticaResult", strict = false)
    class SOAPResult() {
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
        class SOAPNewDataSet(@field:ElementList(inline = true, name = "Table") var table: List<Versamento>? = null)
    }

    /**
     * Any missing level short-circuits to null. For example, a NewDataSet with no table list
     * yields null, the same as an empty Body.
     */
    override val rows: List<Versamento>? get() {
        return this.body?.response?.result?.diffgram?.newdataset?.table
    }
}
