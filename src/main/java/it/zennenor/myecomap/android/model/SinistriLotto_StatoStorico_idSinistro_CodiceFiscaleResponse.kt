/*
 * Describes the SOAP reply to SinistriLotto_StatoStorico_idSinistro_CodiceFiscale as a chain of
 * nested classes that Simple XML populates: envelope, Body, operation response, Result, diffgram,
 * NewDataSet. The rows of the dataset are read as EventoSinistro objects. The rows override
 * exposes that list to SOAPParser without callers walking the chain.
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
open class SinistriLotto_StatoStorico_idSinistro_CodiceFiscaleResponse : SOAPParser() {

	@field:[Element(name = "Body", required = false)]
	var body: SOAPResponseBody? = null

	@Root(name = "soap:Body", strict = true)
	class SOAPResponseBody {

		@field:[Element(name = "SinistriLotto_StatoStorico_idSinistro_CodiceFiscaleResponse", required = false)]
		var response: SOAPResponse? = null

	}

	@Root(name = "SinistriLotto_StatoStorico_idSinistro_CodiceFiscaleResponse", strict = false)
	class SOAPResponse {

		@field:[Element(name = "SinistriLotto_StatoStorico_idSinistro_CodiceFiscaleResult", required = false)]
		var result: SOAPResult? = null

	}

	@Root(name = "SinistriLotto_StatoStorico_idSinistro_CodiceFiscaleResult", strict = false)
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
				var table: MutableList<EventoSinistro>? = null)
	}

	/**
	 * If the reply has no Body, Result or NewDataSet, the chain stops at the first null and this
	 * returns null.
	 */
	override val rows get() = body?.response?.result?.diffgram?.newdataset?.table
}
