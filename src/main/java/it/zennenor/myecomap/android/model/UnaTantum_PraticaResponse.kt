/*
 * Maps the SOAP envelope of an UnaTantum_Pratica reply onto nested Simple XML classes and exposes
 * one GaranziaUnaTantum record through rows. It follows the same Body, response, result, diffgram
 * and NewDataSet chain as the other SOAP replies. Unlike a list reply, it holds a single Table
 * object.
 */
package it.zennenor.myecomap.android.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.NamespaceList
import org.simpleframework.xml.Root

@NamespaceList(value = [Namespace(prefix = "soap", reference = "http://schemas.xmlsoap.org/soap/envelope/"),
    Namespace(prefix = "xsi", reference = "http://www.w3.org/2001/XMLSchema-instance"),
    Namespace(prefix = "xsd", reference = "http://www.w3.org/2001/XMLSchema")])
@Root(name = "soap:Envelope", strict = true)
open class UnaTantum_PraticaResponse : SOAPParser() {

    @field:Element(name = "Body", required = false)
    var body: SOAPResponseBody? = null

    /**
     * Safe calls along the chain give null when Body or any inner level is missing.
     */
    override val rows: GaranziaUnaTantum?
        get() {
            return body?.response?.result?.diffgram?.newdataset?.table
        }

    /**
     * Strict, so elements it does not declare inside Body stop parsing.
     */
    @Root(name = "soap:Body", strict = true)
    class SOAPResponseBody() {

        @field:Element(name = "UnaTantum_PraticaResponse", required = false)
        var response: SOAPResponse? = null
    }

    @Root(name = "UnaTantum_PraticaResponse", strict = false)
    class SOAPResponse() {

        @field:Element(name = "UnaTantum_PraticaResult", required = false)
        var result: SOAPResult? = null
    }

    @Root(name = "UnaTantum_PraticaResult", strict = false)
    class SOAPResult() {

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
         * Table has no required = false, so a NewDataSet without a Table element makes parsing
         * fail instead of yielding null.
         */
        @Root(name = "NewDataSet", strict = false)
        class SOAPNewDataSet(
            @field:Element(name = "Table")
            var table: GaranziaUnaTantum? = null
        )
    }
}
