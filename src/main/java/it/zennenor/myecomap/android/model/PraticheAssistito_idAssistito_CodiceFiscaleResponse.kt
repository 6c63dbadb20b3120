/*
 * Maps the SOAP envelope returned for PraticheAssistito_idAssistito_CodiceFiscale onto nested
 * Simple XML classes and exposes its records as a list of Pratica. The data path is Envelope,
 * Body, response element, result element, diffgram, NewDataSet, then each Table element.
 * Deserialization fills the chain from the top down, and rows only reads it, so rows means nothing
 * until the parser has populated the object.
 */
package it.zennenor.myecomap.android.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.NamespaceList
import org.simpleframework.xml.Root

/**
 * Envelope and Body are strict, so an element at those levels with no matching field can fail a
 * strict parse. Every class below is non-strict and skips children it does not map.
 */
@Root(name = "soap:Envelope", strict = true)
@NamespaceList(
    Namespace(prefix = "soap", reference = "http://schemas.xmlsoap.org/soap/envelope/"),
    Namespace(prefix = "xsi", reference = "http://www.w3.org/2001/XMLSchema-instance"),
    Namespace(prefix = "xsd", reference = "http://www.w3.org/2001/XMLSchema")
)
open class PraticheAssistito_idAssistito_CodiceFiscaleResponse : SOAPParser() {
    /**
     * Every level is optional: a missing element leaves its field null instead of aborting the
     * parse.
     */
    @field:Element(name = "Body", required = false)
    var body: SOAPResponseBody? = null

    @Root(name = "soap:Body", strict = true)
    class SOAPResponseBody() {
        @field:Element(name = "PraticheAssistito_idAssistito_CodiceFiscaleResponse", required = false)
        var response: SOAPResponse? = null
    }

    @Root(name = "PraticheAssistito_idAssistito_CodiceFiscaleResponse", strict = false)
    class SOAPResponse() {
        @field:Element(name = "PraticheAssistito_idAssistito_CodiceFiscaleResult", required = false)
        var result: SOAPResult? = null
    }

    @Root(name = "PraticheAssistito_idAssistito_CodiceFiscaleResult", strict = false)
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
        class SOAPNewDataSet(@field:ElementList(inline = true, name = "Table") var table: List<Pratica>? = null)
    }

    /**
     * Safe calls stop at the first null level. For example, a result with no diffgram returns
     * null, which is the same value returned when Body itself is absent.
     */
    override val rows: List<Pratica>? get() {
        return this.body?.response?.result?.diffgram?.newdataset?.table
    }
}
