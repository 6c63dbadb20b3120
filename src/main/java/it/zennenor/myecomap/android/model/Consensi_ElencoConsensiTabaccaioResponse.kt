/*
 * Describes the shape of a SOAP envelope whose result is a diffgram, so Simple XML can turn the
 * response into a list of Consenso rows. The nested classes mirror the nesting Envelope, Body,
 * response element, result element, diffgram, NewDataSet and Table, and rows walks that same
 * chain. Each link is an optional field, so a response missing any level parses with null there,
 * and rows returns null instead of throwing.
 */
package it.zennenor.myecomap.android.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.NamespaceList
import org.simpleframework.xml.Root

/**
 * Classe di parsing per la deserializzazione SOAP di
 * un xml della response della richiesta "Consensi Elenco Consensi Tabaccaio"
 * @see SOAPResponseBody
 * @see SOAPResponse
 * @see SOAPResult
 * @see SOAPDiffGram
 * @see SOAPNewDataSet
 * @see SOAPParser
 */
@NamespaceList(
    value = [
        Namespace(reference = "http://schemas.xmlsoap.org/soap/envelope/", prefix = "soap"),
        Namespace(reference = "http://www.w3.org/2001/XMLSchema-instance", prefix = "xsi"),
        Namespace(reference = "http://www.w3.org/2001/XMLSchema", prefix = "xsd")
    ]
)
/**
 * strict = true makes the parser reject elements or attributes at this level that have no matching
 * field.
 */
@Root(name = "soap:Envelope", strict = true)
open class Consensi_ElencoConsensiTabaccaioResponse : SOAPParser() {

    @field:Element(name = "Body", required = false)
    var body: SOAPResponseBody? = null
    override val rows: List<Consenso>? get() {
        return body?.response?.result?.diffgram?.newdataset?.table
    }

    /**
     * Classe interna utilizzata per il parsing
     * del body di una response [SOAPParser]
     */
    @Root(name = "soap:Body", strict = true)
    class SOAPResponseBody {
        @field:Element(name = "Consensi_ElencoConsensiTabaccaioResponse", required = false)
        var response: SOAPResponse? = null
    }

    @Root(name = "Consensi_ElencoConsensiTabaccaioResponse", strict = false)
    class SOAPResponse {
        @field:Element(name = "Consensi_ElencoConsensiTabaccaioResult", required = false)
        var result: SOAPResult? = null
    }

    @Root(name = "Consensi_ElencoConsensiTabaccaioResult", strict = false)
    class SOAPResult {
        @field:Element(name = "diffgram", required = false)
        @Namespace(prefix = "diffgr")
        var diffgram: SOAPDiffGram? = null
    }

    @Root(name = "diffgr:diffgram", strict = false)
    @NamespaceList(
        value = [Namespace(reference = "urn:schemas-microsoft-com:xml-msdata", prefix = "msdata"),
            Namespace(reference = "urn:schemas-microsoft-com:xml-diffgram-v1", prefix = "diffgr")]
    )
    class SOAPDiffGram {

        @field:Element(name = "NewDataSet", required = false)
        var newdataset: SOAPNewDataSet? = null

        /**
         * The Table elements sit directly under NewDataSet, hence inline = true, and each one
         * becomes a Consenso. Unlike the other fields, this list keeps the default required
         * setting.
         */
        @Root(name = "NewDataSet", strict = false)
        class SOAPNewDataSet(

            @field:ElementList(name = "Table", inline = true)
            var table: List<Consenso>? = null
        )
    }
}
