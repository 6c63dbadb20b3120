/*
 * Base for parsed SOAP replies; subclasses override rows, which otherwise yields null.
 */
package it.zennenor.myecomap.android.model

open class SOAPParser {

    open val rows: Any?
        get() = null

}
