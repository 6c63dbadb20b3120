/*
 * Maps a SOAP envelope carrying a dashboard dataset onto nested classes for Simple XML, then
 * exposes the Servizio rows through rows. Each nested class matches one element level: Body,
 * Dashboard2020Response, Dashboard2020Result, diffgram and NewDataSet. Each level is optional, so
 * rows follows them with safe calls and yields null as soon as any one is absent.
 */
package it.zennenor.myecomap.android.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.NamespaceList
import org.simpleframework.xml.Root

@Root(name = "soap:Envelope", strict = true)
@NamespaceList(
    Namespace(prefix = "soap", reference = "http://schemas.xmlsoap.org/soap/envelope/"),
    Namespace(prefix = "xsi", reference = "http://www.w3.org/2001/XMLSchema-instance"),
    Namespace(prefix = "xsd", reference = "http://www.w3.org/2001/XMLSchema")
)
open class Dashboard2020Response : SOAPParser() {
  /**
   * strict = true on the envelope root makes an unmatched child element fail the parse, while a
   * missing Body just stays null.
   */
  @field:Element(name = "Body", required = false)
  var body: SOAPResponseBody? = null

  @Root(name = "soap:Body", strict = true)
  class SOAPResponseBody {
    @field:Element(name = "Dashboard2020Response", required = false)
    var response: SOAPResponse? = null
  }

  @Root(name = "Dashboard2020Response", strict = false)
  class SOAPResponse {
    @field:Element(name = "Dashboard2020Result", required = false)
    var result: SOAPResult? = null
  }

  @Root(name = "Dashboard2020Result", strict = false)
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

    @Root(name = "NewDataSet", strict = false)
    class SOAPNewDataSet(
        @field:ElementList(inline = true, name = "Table") var table: List<Servizio>? = null)
  }

  override val rows: List<Servizio>?
    get() {
      return body?.response?.result?.diffgram?.newdataset?.table
    }
}
