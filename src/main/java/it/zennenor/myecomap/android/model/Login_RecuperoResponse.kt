/*
 * Deserializes the SOAP password-recovery reply into a single RecuperoLogin row found inside a
 * DataSet diffgram. The nested classes mirror Envelope, Body, Login_RecuperoResponse,
 * Login_RecuperoResult, diffgram and NewDataSet, ending at one Table element. The class does not
 * extend SOAPParser and offers the row through recuperoPassword.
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
open class Login_RecuperoResponse {

    @field:Element(name = "Body", required = false)
    var body: SOAPResponseBody? = null

    /**
     * Null as soon as Body, the response, the result, the diffgram or NewDataSet is absent.
     */
    val recuperoPassword: RecuperoLogin?
        get() = body?.response?.result?.diffgram?.newdataset?.table

    @Root(name = "soap:Body", strict = true)
    class SOAPResponseBody {
        @field:Element(name = "Login_RecuperoResponse", required = false)
        var response: SOAPResponse? = null
    }

    @Root(name = "Login_RecuperoResponse", strict = false)
    class SOAPResponse {

        @field:Element(name = "Login_RecuperoResult", required = false)
        var result: SOAPResult? = null

    }

    /**
     * strict = false skips any children of the result other than the diffgram.
     */
    @Root(name = "Login_RecuperoResult", strict = false)
    class SOAPResult {

        @field:Element(name = "diffgram", required = false)
        @Namespace(prefix = "diffgr")
        var diffgram: SOAPDiffGram? = null

    }

    @Root(name = "diffgr:diffgram", strict = false)
    @NamespaceList(
        Namespace(prefix = "msdata", reference = "urn:schemas-microsoft-com:xml-msdata"),
        Namespace(prefix = "diffgr", reference = "urn:schemas-microsoft-com:xml-diffgram-v1")
    )
    class SOAPDiffGram {
        @field:Element(name = "NewDataSet", required = false)
        var newdataset: SOAPNewDataSet? = null

        /**
         * All constructor parameters have defaults, so Kotlin also emits a no-argument constructor
         * for this class.
         */
        @Root(name = "NewDataSet", strict = false)
        class SOAPNewDataSet(
            @field:Element(name = "Table")
            var table: RecuperoLogin? = null
        )
    }
}
