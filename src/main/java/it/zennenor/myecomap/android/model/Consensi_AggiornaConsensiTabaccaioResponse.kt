package it.zennenor.myecomap.android.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.NamespaceList
import org.simpleframework.xml.Root

/**
 * Classe di parsing per la deserializzazione SOAP di
 * un xml della response della richiesta "Consensi Aggiorna Consensi Tabaccaio"
 * @see SOAPResponseBody
 * @see SOAPParser
 */
@NamespaceList(value = [
    Namespace(reference = "http://schemas.xmlsoap.org/soap/envelope/", prefix = "soap"),
    Namespace(reference = "http://www.w3.org/2001/XMLSchema-instance", prefix = "xsi"),
    Namespace(reference = "http://www.w3.org/2001/XMLSchema", prefix = "xsd")
])
/**
 * The envelope and the Body are parsed strictly, so an unexpected child fails the parse. The
 * response element below them is lenient.
 */
@Root(name = "soap:Envelope", strict = true)
open class Consensi_AggiornaConsensiTabaccaioResponse: SOAPParser() {

    @field:Element(name = "Body", required = false)
    var body: SOAPResponseBody? = null

    /**
     * Classe interna utilizzata per il parsing
     * del body di una response [SOAPParser]
     */
    @Root(name = "soap:Body", strict = true)
    class SOAPResponseBody {
        @field:Element(name = "Consensi_AggiornaConsensiTabaccaioResponse", required = false)
        var response: SOAPResponse? = null
    }

    @Root(name = "Consensi_AggiornaConsensiTabaccaioResponse", strict = false)
    class SOAPResponse {
        @field:Element(name = "Consensi_AggiornaConsensiTabaccaioResult", required = false)
        var result: Boolean? = null
    }

    /**
     * Getter
     * Ritorna il boolean con l'esito delle operazioni sul backend recuperato dal parsing del xml.
     * @return l'esito del web service.
     */
    override val rows: Any? get() {
        // Null means the Body, the response element or its result was missing. This is not the
        // same as a false outcome.
        return body?.response?.result
    }
}
