/*
 * Maps the SOAP envelope of an ElencoBollettiniRate_idRivenditaCodiceFiscale reply onto nested
 * Simple XML classes. The chain runs Body, response, result, diffgram and NewDataSet, and each
 * repeated Table element there is read as a Rata. The rows override returns that list when every
 * level is present and null otherwise. Each level is optional, so a reply missing any of them
 * parses without error but yields no rows. The envelope is read strictly, and the deeper classes
 * skip unmapped elements.
 */
package it.zennenor.myecomap.android.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.NamespaceList
import org.simpleframework.xml.Root

@Root(name="soap:Envelope", strict=true)
@NamespaceList(Namespace(reference="http://schemas.xmlsoap.org/soap/envelope/", prefix="soap"), Namespace(reference="http://www.w3.org/2001/XMLSchema-instance", prefix="xsi"), Namespace(reference="http://www.w3.org/2001/XMLSchema", prefix="xsd"))
open class ElencoBollettiniRate_idRivenditaCodiceFiscaleResponse : SOAPParser() {
    /**
     * With required=false, an envelope without a Body still parses, and rows then returns null.
     */
    @field:Element(name = "Body", required = false)
    var body: SOAPResponseBody? = null

    override val rows: List<Rata?>?
        get() {
            // The chain is evaluated twice: once for the null check and again for the value
            // returned.
            if (body?.response?.result?.diffgram?.newdataset?.table != null) return body?.response?.result?.diffgram?.newdataset?.table
            return null
        }

    @Root(name="soap:Body", strict=true)
    class SOAPResponseBody {
        @field:Element(name = "ElencoBollettiniRate_idRivenditaCodiceFiscaleResponse", required = false)
        var response: SOAPResponse? = null
    }

    @Root(name="ElencoBollettiniRate_idRivenditaCodiceFiscaleResponse", strict = false)
    class SOAPResponse {
        @field:Element(name = "ElencoBollettiniRate_idRivenditaCodiceFiscaleResult", required = false)
        var result: SOAPResult? = null
    }

    @Root(name="ElencoBollettiniRate_idRivenditaCodiceFiscaleResult", strict = false)
    class SOAPResult {
        /**
         * Binds diffgram to the diffgr prefix, which SOAPDiffGram's NamespaceList maps to the
         * diffgram namespace.
         */
        @Namespace(prefix = "diffgr")
        @field:Element(name = "diffgram", required = false)
        var diffgram: SOAPDiffGram? = null
    }

    @Root(name = "diffgr:diffgram", strict = false)
    @NamespaceList(Namespace(prefix="msdata", reference="urn:schemas-microsoft-com:xml-msdata"),
            Namespace(prefix="diffgr", reference="urn:schemas-microsoft-com:xml-diffgram-v1"))
    class SOAPDiffGram {
        /**
         * An absent NewDataSet leaves newdataset null, which makes rows null.
         */
        @field:Element(name = "NewDataSet", required = false)
        var newdataset: SOAPNewDataSet? = null

        /**
         * inline=true collects Table siblings with no wrapper; the declared element type is
         * nullable Rata, so callers must allow null items.
         */
        @Root(name="NewDataSet", strict = false)
        class SOAPNewDataSet(@field:ElementList(inline = true, name = "Table")
                             var table: List<Rata?>? = null)
    }
}
