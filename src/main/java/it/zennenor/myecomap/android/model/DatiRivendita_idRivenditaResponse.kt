/*
 * Maps the SOAP envelope of the DatiRivendita_idRivendita call onto nested classes so Simple XML
 * can extract a single DatiRivendita record. Each level from Body down to NewDataSet is optional.
 * rows follows these levels with safe calls and returns null when any of them is missing.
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
open class DatiRivendita_idRivenditaResponse : SOAPParser() {
  @field:Element(name = "Body", required = false)
  var body: SOAPResponseBody? = null

  @Root(name = "soap:Body", strict = true)
  class SOAPResponseBody {
    @field:Element(name = "DatiRivendita_idRivenditaResponse", required = false)
    var response: SOAPResponse? = null
  }

  @Root(name = "DatiRivendita_idRivenditaResponse", strict = false)
  class SOAPResponse {
    @field:Element(name = "DatiRivendita_idRivenditaResult", required = false)
    var result: SOAPResult? = null
  }

  @Root(name = "DatiRivendita_idRivenditaResult", strict = false)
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
            @field:Element(name = "Table") var table: DatiRivendita? = null)
  }

  /**
   * Narrows rows to a single DatiRivendita. If, for example, the result lacks a diffgram, the
   * chain stops there and null is returned.
   */
  override val rows: DatiRivendita?
    get() {
      return body?.response?.result?.diffgram?.newdataset?.table
    }
}
