/*
 * Maps a SOAP envelope reply onto nested classes that Simple XML fills, one per level: envelope,
 * body, response, result, diffgram and NewDataSet. The repeated Table rows of the dataset become
 * Rivendita objects, and elencoRivendite walks the chain to hand them back.
 */
package it.zennenor.myecomap.android.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.NamespaceList
import org.simpleframework.xml.Root

@NamespaceList(value = [Namespace(prefix = "soap", reference = "http://schemas.xmlsoap.org/soap/envelope/"), Namespace(prefix = "xsi", reference = "http://www.w3.org/2001/XMLSchema-instance"), Namespace(prefix = "xsd", reference = "http://www.w3.org/2001/XMLSchema")])
@Root(name = "soap:Envelope", strict = true)
open class ElencoRivendite_CodiceFiscaleResponse {

    /**
     * The field's Element name, not the nested class's Root name, is what gets matched against the
     * child tag.
     */
    @field:Element(name = "Body", required = false)
    var body: SOAPResponseBody? = null

    @Root(name = "soap:Body", strict = true)
    class SOAPResponseBody {
        @field:Element(name = "ElencoRivendite_CodiceFiscaleResponse", required = false)
        var response: SOAPResponse? = null
    }

    /**
     * Marked non-strict, so child elements with no mapped field are skipped.
     */
    @Root(name = "ElencoRivendite_CodiceFiscaleResponse", strict = false)
    class SOAPResponse {
        @field:Element(
            name = "ElencoRivendite_CodiceFiscaleResult",
            required = false
        ) var result: SOAPResult? = null
    }

    @Root(name = "ElencoRivendite_CodiceFiscaleResult", strict = false)
    class SOAPResult {
        @property:Namespace(prefix = "diffgr")
        @field:Element(name = "diffgram", required = false)
        var diffgram: SOAPDiffGram? = null
    }

    @NamespaceList(value = [Namespace(prefix = "msdata", reference = "urn:schemas-microsoft-com:xml-msdata"), Namespace(prefix = "diffgr", reference = "urn:schemas-microsoft-com:xml-diffgram-v1")])
    @Root(name = "diffgr:diffgram", strict = false)
    class SOAPDiffGram {
        @field:Element(name = "NewDataSet", required = false)
        var newdataset: SOAPNewDataSet? = null

        @Root(name = "NewDataSet", strict = false)
        class SOAPNewDataSet(
            @field:ElementList(inline = true, name = "Table")
            var table: List<Rivendita>? = null
        )
    }


    /**
     * Returns null as soon as any level is absent, for example a reply with no Body, instead of an
     * empty list.
     */
    val elencoRivendite: List<Rivendita>?
        get() = body?.response?.result?.let {
            ((it).diffgram)?.newdataset?.table
        }

}
