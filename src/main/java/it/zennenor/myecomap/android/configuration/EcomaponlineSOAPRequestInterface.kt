/*
 * Retrofit interface: postData POSTs a SOAP request body to OnlineService.asmx under the client's
 * base URL and returns the reply as a String.
 */
package it.zennenor.myecomap.android.configuration

import it.norrezo.android.appengine.library.apiclient.SOAPRequestInterface

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * SOAP request interface of the online service.
 */
interface EcomaponlineSOAPRequestInterface : SOAPRequestInterface {

    @POST("OnlineService.asmx")
    override fun postData(@Body body: RequestBody): Call<String>

}
