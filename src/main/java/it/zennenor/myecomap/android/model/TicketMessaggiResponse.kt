/*
 * Maps the SOAP envelope of a TicketMessaggi reply onto nested Simple XML classes and exposes the
 * message list through rows. Parsing fills body, then response, result, diffgram and NewDataSet in
 * turn. rows follows that chain with safe calls, so a missing level gives null instead of an
 * exception.
 */
package it.zennenor.myecomap.android.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.NamespaceList
import org.simpleframework.xml.Root

@NamespaceList(value = [Namespace(prefix = "soap", reference = "http://schemas.xmlsoap.org/soap/envelope/"),
    Namespace(prefix = "xsi", reference = "http://www.w3.org/2001/XMLSchema-instance"),
    Namespace(prefix = "xsd", reference = "http://www.w3.org/2001/XMLSchema")])
@Root(name = "soap:Envelope", strict = true)
open class TicketMessaggiResponse : SOAPParser() {

    @field:Element(name = "Body", required = false)
    var body: SOAPResponseBody? = null

    /**
     * Null when any link is absent, so callers must handle both a null list and an empty one.
     */
    override val rows: List<TicketMessage>?
        get() {
            return body?.response?.result?.diffgram?.newdataset?.table
        }

    /**
     * Unlike the inner levels, Body and the envelope are strict, so elements they do not declare
     * make parsing fail.
     */
    @Root(name = "soap:Body", strict = true)
    class SOAPResponseBody() {

        @field:Element(name = "TicketMessaggiResponse", required = false)
        var response: SOAPResponse? = null
    }

    @Root(name = "TicketMessaggiResponse", strict = false)
    class SOAPResponse() {

        @field:Element(name = "TicketMessaggiResult", required = false)
        var result: SOAPResult? = null
    }

    @Root(name = "TicketMessaggiResult", strict = false)
    class SOAPResult() {

        /**
         * The diffgr prefix binds this field to the diffgram namespace declared on SOAPDiffGram.
         */
        @field:Element(name = "diffgram", required = false)
        @property:Namespace(prefix = "diffgr")
        var diffgram: SOAPDiffGram? = null
    }

    @Root(name = "diffgr:diffgram", strict = false)
    @NamespaceList(value = [Namespace(prefix = "msdata", reference = "urn:schemas-microsoft-com:xml-msdata"),
        Namespace(prefix = "diffgr", reference = "urn:schemas-microsoft-com:xml-diffgram-v1")])
    class SOAPDiffGram() {

        @field:Element(name = "NewDataSet", required = false)
        var newdataset: SOAPNewDataSet? = null

        /**
         * The inline list reads repeated entries placed directly under NewDataSet, with no wrapper
         * element around them.
         */
        @Root(name = "NewDataSet", strict = false)
        class SOAPNewDataSet(

            @field:ElementList(inline = true, name = "messaggi")
            var table: List<TicketMessage>? = null
        )
    }
}
