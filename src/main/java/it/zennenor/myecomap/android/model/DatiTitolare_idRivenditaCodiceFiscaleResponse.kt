/*
 * Maps the SOAP envelope of a DatiTitolare_idRivenditaCodiceFiscale reply onto nested Simple XML
 * classes, with one class per level: Body, response, result, diffgram, NewDataSet and finally a
 * single Table read as DatiTitolare. The datiTitolare getter walks that chain with safe calls and
 * yields the Table, or null when any level is absent. The rows override in SOAPParser hands back
 * that same object.
 */
package it.zennenor.myecomap.android.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.NamespaceList
import org.simpleframework.xml.Root

/**
 * With strict=true, a direct envelope child not mapped here makes the read fail, while the inner
 * strict=false levels skip unknown elements.
 */
@Root(name="soap:Envelope", strict=true)
@NamespaceList(Namespace(reference="http://schemas.xmlsoap.org/soap/envelope/", prefix="soap"), Namespace(reference="http://www.w3.org/2001/XMLSchema-instance", prefix="xsi"), Namespace(reference="http://www.w3.org/2001/XMLSchema", prefix="xsd"))
open class DatiTitolare_idRivenditaCodiceFiscaleResponse : SOAPParser() {
    @field:Element(name="Body", required=false)
    var body: SOAPResponseBody? = null

    val datiTitolare: DatiTitolare? get() {
        // A missing Body, response, result, diffgram or NewDataSet breaks the chain and falls
        // through to the null return below.
        body?.response?.result?.diffgram?.newdataset?.table?.run { return this }
        return null
    }

    /** The same DatiTitolare, so that CommonViewModel.getRows posts it (EditPersonalDataFragment). */
    override val rows: Any? get() = datiTitolare

    @Root(name="soap:Body", strict=true)
    class SOAPResponseBody {
        @field:Element(name="DatiTitolare_idRivenditaCodiceFiscaleResponse", required=false)
        var response: SOAPResponse? = null
    }

    @Root(name="DatiTitolare_idRivenditaCodiceFiscaleResponse", strict=false)
    class SOAPResponse {
        @field:Element(name="DatiTitolare_idRivenditaCodiceFiscaleResult", required=false)
        var result: SOAPResult? = null
    }

    @Root(name="DatiTitolare_idRivenditaCodiceFiscaleResult", strict=false)
    class SOAPResult {
        /**
         * The diffgram element lives in the diffgr namespace, which SOAPDiffGram declares below
         * with the msdata namespace.
         */
        @Namespace(prefix="diffgr")
        @field:Element(name="diffgram", required=false)
        var diffgram: SOAPDiffGram? = null
    }

    @Root(name="diffgr:diffgram", strict=false)
    @NamespaceList(Namespace(reference="urn:schemas-microsoft-com:xml-msdata", prefix="msdata"), Namespace(reference="urn:schemas-microsoft-com:xml-diffgram-v1", prefix="diffgr"))
    class SOAPDiffGram {
        /**
         * Table inside NewDataSet has no required=false, so a NewDataSet with no Table fails
         * parsing instead of giving a null table.
         */
        @field:Element(name="NewDataSet", required=false)
        var newdataset: SOAPNewDataSet? = null
        
        @Root(name="NewDataSet", strict=false)
        class SOAPNewDataSet(@field:Element(name="Table")
                             var table: DatiTitolare? = null)
    }
}
