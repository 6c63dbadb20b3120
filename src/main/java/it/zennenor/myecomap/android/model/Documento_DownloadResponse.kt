/*
 * Maps the Documento_Download SOAP reply with Simple XML as nested envelope, Body, response
 * element and result. Unlike the replies that extend SOAPParser, it extends nothing and exposes
 * the text through its own data property.
 */
package it.zennenor.myecomap.android.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.NamespaceList
import org.simpleframework.xml.Root

/**
 * Reply of Documento_Download: the document as Base64 text.
 */
@Root(name = "soap:Envelope", strict = true)
@NamespaceList(
        Namespace(prefix = "soap", reference = "http://schemas.xmlsoap.org/soap/envelope/"),
        Namespace(prefix = "xsi", reference = "http://www.w3.org/2001/XMLSchema-instance"),
        Namespace(prefix = "xsd", reference = "http://www.w3.org/2001/XMLSchema")
)
open class Documento_DownloadResponse {

    /**
     * required = false on every level lets a reply missing any of them still parse; data then
     * comes out null instead of the read failing.
     */
    @field:Element(name = "Body", required = false)
    var body: SOAPResponseBody? = null

    /**
     * The Base64 text of the document; null when any level is missing.
     */
    val data: String?
        get() = body?.response?.result

    @Root(name = "soap:Body", strict = true)
    class SOAPResponseBody {
        @field:Element(name = "Documento_DownloadResponse", required = false)
        var response: SOAPResponse? = null
    }

    @Root(name = "Documento_DownloadResponse", strict = false)
    class SOAPResponse {
        @field:Element(name = "Documento_DownloadResult", required = false)
        var result: String? = null
    }

}
