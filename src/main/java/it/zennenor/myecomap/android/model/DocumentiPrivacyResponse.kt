/*
 * Maps the SOAP envelope of a DocumentiPrivacy reply onto nested Simple XML classes down to a
 * NewDataSet whose repeated Table elements become DocumentoPrivacy items. The rows override walks
 * Body, response, result, diffgram and NewDataSet with safe calls and returns the parsed list, or
 * null when any level is missing. The envelope is read strictly, and the inner levels ignore
 * elements they do not map.
 */
package it.zennenor.myecomap.android.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.NamespaceList
import org.simpleframework.xml.Root

@Root(name="soap:Envelope", strict=true)
@NamespaceList(Namespace(reference="http://schemas.xmlsoap.org/soap/envelope/",prefix="soap"), Namespace(reference="http://www.w3.org/2001/XMLSchema-instance",prefix="xsi"), Namespace(reference="http://www.w3.org/2001/XMLSchema",prefix="xsd"))
open class DocumentiPrivacyResponse : SOAPParser() {
    @field:Element(name="Body", required=false)
    var body: SOAPResponseBody? = null

    /**
     * The return type narrows the base rows type to a list of DocumentoPrivacy.
     */
    override val rows: List<DocumentoPrivacy>?
        get() {
            // run returns the list from the getter as soon as the whole chain is non-null; any
            // null link reaches the null return.
            body?.response?.result?.diffgram?.newdataset?.table?.run { return this }
            return null
        }

    @Root(name="soap:Body", strict=true)
    class SOAPResponseBody {
        @field:Element(name="DocumentiPrivacyResponse", required=false)
        var response: SOAPResponse? = null
    }

    @Root(name="DocumentiPrivacyResponse", strict=false)
    class SOAPResponse {
        @field:Element(name="DocumentiPrivacyResult", required=false)
        var result: SOAPResult? = null
    }

    @Root(name="DocumentiPrivacyResult", strict=false)
    class SOAPResult {
        @Namespace(prefix="diffgr")
        @field:Element(name="diffgram", required=false)
        var diffgram: SOAPDiffGram? = null
    }

    @Root(name="diffgr:diffgram", strict=false)
    @NamespaceList(Namespace(reference="urn:schemas-microsoft-com:xml-msdata",prefix="msdata"), Namespace(reference="urn:schemas-microsoft-com:xml-diffgram-v1",prefix="diffgr"))
    class SOAPDiffGram {
        @field:Element(name="NewDataSet", required=false)
        var newdataset: SOAPNewDataSet? = null

        @Root(name ="NewDataSet", strict=false)
        class SOAPNewDataSet(@field:ElementList(inline = true,name="Table")
                                 var table: List<DocumentoPrivacy>? = null)
    }
}
