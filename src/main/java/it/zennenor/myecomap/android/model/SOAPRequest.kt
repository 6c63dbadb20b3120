/*
 * Builds the outgoing SOAP envelope that Simple XML serialises. It has the xsi, xsd and soap
 * namespace declarations as fixed attributes and a body holding one Notizie element with the four
 * constructor values. The constructor arguments are passed down unchanged, first into
 * SOAPRequestBody and then into GetNotizie, so each object is complete once it is constructed.
 */
package it.zennenor.myecomap.android.model

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Struttura della Request SOAP
 */
@Root(name = "soap:Envelope", strict = false)
class SOAPRequest internal constructor(zennenor: Boolean, myZennenor: Boolean, qta: Int, idNotizia: Int) {

    @Attribute(name = "xmlns:xsi")
    private val xsi = "http://www.w3.org/2001/XMLSchema-instance"

    @Attribute(name = "xmlns:xsd")
    private val xsd = "http://www.w3.org/2001/XMLSchema"

    @Attribute(name = "xmlns:soap")
    private val soap = "http://schemas.xmlsoap.org/soap/envelope/"

    @Element(name = "soap:Body")
    var rootElement: SOAPRequestBody

    @Root
    class SOAPRequestBody internal constructor(zennenor: Boolean, myZennenor: Boolean, qta: Int, idNotizia: Int) {
        @Element(name = "Notizie")
        var getNotizie: GetNotizie

        @Root
        class GetNotizie internal constructor(
            @field:Element(name = "Zennenor")
            private val zennenor: Boolean, @field:Element(name = "MyZennenor")
            private val myZennenor: Boolean, @field:Element(name = "Qta")
            private val qta: Int, @field:Element(name = "idNotizia")
            private val idNotizia: Int
        )

        /**
         * Costruttore SOAPRequestBody
         * @param qta        - Numero Notizie
         */
        init {
            getNotizie = GetNotizie(zennenor, myZennenor, qta, idNotizia)
        }
    }

    /**
     * rootElement has no initializer, so this init block must assign it. It runs after the
     * namespace attributes are set.
     */
    init {
        rootElement = SOAPRequestBody(zennenor, myZennenor, qta, idNotizia)
    }
}
