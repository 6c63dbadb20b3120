/*
 * Binds the SOAP reply of SinistriLotto_idRivendita_CodiceFiscale to nested Simple XML classes,
 * one per level from the envelope down to NewDataSet. Each Table element in that dataset is read
 * into a Sinistro. The rows override then hands SOAPParser the resulting list.
 */
package it.zennenor.myecomap.android.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.NamespaceList
import org.simpleframework.xml.Root

@Root(name = "soap:Envelope", strict = true)
@NamespaceList(
		Namespace(reference = "http://schemas.xmlsoap.org/soap/envelope/", prefix = "soap"),
		Namespace(reference = "http://www.w3.org/2001/XMLSchema-instance", prefix = "xsi"),
		Namespace(reference = "http://www.w3.org/2001/XMLSchema", prefix = "xsd"))
open class SinistriLotto_idRivendita_CodiceFiscaleResponse : SOAPParser() {

	@field:[Element(name = "Body", required = false)]
	var body: SOAPResponseBody? = null

	/**
	 * Body and envelope are declared strict = true, so during reading an element at these levels
	 * that matches no property is rejected rather than skipped, unlike the strict = false levels
	 * below.
	 */
	@Root(name = "soap:Body", strict = true)
	class SOAPResponseBody {

		@field:[Element(name = "SinistriLotto_idRivendita_CodiceFiscaleResponse", required = false)]
		var response: SOAPResponse? = null

	}

	@Root(name = "SinistriLotto_idRivendita_CodiceFiscaleResponse", strict = false)
	class SOAPResponse {

		@field:[Element(name = "SinistriLotto_idRivendita_CodiceFiscaleResult", required = false)]
		var result: SOAPResult? = null

	}

	@Root(name = "SinistriLotto_idRivendita_CodiceFiscaleResult", strict = false)
	class SOAPResult {

		@field:[Element(name = "diffgram", required = false)]
		@property:Namespace(prefix = "diffgr")
		var diffgram: SOAPDiffGram? = null

	}

	@Root(name = "diffgr:diffgram", strict = false)
	@NamespaceList(
			Namespace(reference = "urn:schemas-microsoft-com:xml-msdata", prefix = "msdata"),
			Namespace(reference = "urn:schemas-microsoft-com:xml-diffgram-v1", prefix = "diffgr"))
	class SOAPDiffGram {

		@field:[Element(name = "NewDataSet", required = false)]
		var newdataset: SOAPNewDataSet? = null

		@Root(name = "NewDataSet", strict = false)
		class SOAPNewDataSet(
				@field:[ElementList(name = "Table", inline = true)]
				var table: MutableList<Sinistro>? = null)
	}

	/**
	 * Null when any level is absent; otherwise the Sinistro rows in document order.
	 */
	override val rows get() = body?.response?.result?.diffgram?.newdataset?.table
}
