/*
 * Both calls are multipart. A JSON part carries the envelope or recipients, and each
 * MultipartBody.Part list adds parts whose headers the caller sets, such as a Content-Disposition
 * with a documentId. headers are added per call through HeaderMap, and an empty map adds none.
 */
package com.dalvoza.androidsdk.domain.rest.api

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path

/** Sends envelopes signed offline, with their documents and tab images, as multipart requests. */
internal interface EnvelopeSyncApi {

    /**
     * tabImages may be an empty list, which is what EnvelopeCreateService passes.
     */
    @Multipart
    @POST("v2.1/accounts/{accountId}/envelopes")
    fun createEnvelopeWithSignInitialImage(
        @HeaderMap headers: Map<String, String>,
        @Path("accountId") accountId: String,
        @Part("envelope") envelope: RequestBody,
        @Part documents: List<MultipartBody.Part>,
        @Part tabImages: List<MultipartBody.Part>
    ): Call<ResponseBody>

    /**
     * Updates the recipients of an existing envelope; this call has no documents part.
     */
    @Multipart
    @PUT("v2.1/accounts/{accountId}/envelopes/{envelopeId}/recipients")
    fun updateEnvelopeWithRecipientAndTabs(
        @HeaderMap headers: Map<String, String>,
        @Path("accountId") accountId: String,
        @Path("envelopeId") envelopeId: String,
        @Part("recipients") recipients: RequestBody,
        @Part tabImages: List<MultipartBody.Part>
    ): Call<ResponseBody>
}
