/*
 * Parses the SOAP reply of SinistriTProtetta_StatoStorico_idSinistro_CodiceFiscale through nested
 * Simple XML classes, from envelope and Body through the operation response and Result down to a
 * diffgram and its NewDataSet. Each Table element of the dataset is read as an EventoSinistro. The
 * rows override lets SOAPParser reach that list without walking the levels itself.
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
open class SinistriTProtetta_StatoStorico_idSinistro_CodiceFiscaleResponse : SOAPParser() {

	@field:[Element(name = "Body", required = false)]
	var body: SOAPResponseBody? = null

	@Root(name = "soap:Body", strict = true)
	class SOAPResponseBody {

		@field:[Element(name = "SinistriTProtetta_StatoStorico_idSinistro_CodiceFiscaleResponse", required = false)]
		var response: SOAPResponse? = null

	}

	@Root(name = "SinistriTProtetta_StatoStorico_idSinistro_CodiceFiscaleResponse", strict = false)
	class SOAPResponse {

		@field:[Element(name = "SinistriTProtetta_StatoStorico_idSinistro_CodiceFiscaleResult", required = false)]
		var result: SOAPResult? = null

	}

	@Root(name = "SinistriTProtetta_StatoStorico_idSinistro_CodiceFiscaleResult", strict = false)
	class SOAPResult {

		@field:[Element(name = "diffgram", required = false)]
		@property:Namespace(prefix = "diffgr")
		var diffgram: SOAPDiffGram? = null

	}

	/**
	 * Declares the msdata and diffgr namespace prefixes used by the diffgram part of the reply.
	 */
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
	 * Stops at the first missing level and returns null; otherwise the list of EventoSinistro
	 * rows.
	 */
	override val rows get() = body?.response?.result?.diffgram?.newdataset?.table
}
