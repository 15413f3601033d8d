/*
 * Retrofit turns each method into an HTTP request whose relative path is resolved against the base
 * URL of the Retrofit instance that creates it, and the returned Call does nothing until it is
 * executed or enqueued. Path parameters fill the braces in each route, and a null query value is
 * left out of the URL. The two OAuth calls take a full URL and their own Authorization header
 * instead of a route.
 */
package com.dalvoza.androidsdk.domain.rest.api

import com.dalvoza.androidsdk.core.network.DSMBaseService
import com.dalvoza.androidsdk.domain.rest.model.AccountSettings
import com.dalvoza.androidsdk.domain.rest.model.AuthToken
import com.dalvoza.androidsdk.domain.rest.model.EnvelopeTemplate
import com.dalvoza.androidsdk.domain.rest.model.RecipientViewRequest
import com.dalvoza.androidsdk.domain.rest.model.SigningUrl
import com.dalvoza.androidsdk.domain.rest.model.UserInfo
import com.dalvoza.androidsdk.domain.rest.model.UserSignaturesResponse
import com.dalvoza.esign.model.ConsumerDisclosure
import com.dalvoza.esign.model.Envelope
import com.dalvoza.esign.model.UserSignature
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/** REST calls of the e-sign API, relative to the account's REST base URL. */
internal interface ESignApi {

    /**
     * include is an EnvelopeFilter's comma list, e.g. "recipients,documents"; when EnvelopeService
     * has no filter it passes null and the parameter is dropped.
     */
    @GET("v2.1/accounts/{accountId}/envelopes/{envelopeId}")
    fun getEnvelope(@Path("accountId") accountId: String, @Path("envelopeId") envelopeId: String,
                    @Query("include") include: String?): Call<Envelope>

    @GET("v2.1/accounts/{accountId}/envelopes/{envelopeId}/recipients/{recipientId}/signature")
    fun getRecipientSignature(@Path("accountId") accountId: String, @Path("envelopeId") envelopeId: String,
                              @Path("recipientId") recipientId: String): Call<UserSignature>

    @GET("v2.1/accounts/{accountId}/envelopes/{envelopeId}/recipients/{recipientId}/consumer_disclosure")
    fun getRecipientConsumerDisclosure(@Path("accountId") accountId: String, @Path("envelopeId") envelopeId: String,
                                       @Path("recipientId") recipientId: String): Call<ConsumerDisclosure>

    /**
     * imageType is a path segment: EnvelopeCustomService passes signature_image or initials_image,
     * with a PNG body.
     */
    @PUT("v2.1/accounts/{accountId}/envelopes/{envelopeId}/recipients/{recipientId}/{imageType}")
    fun setRecipientImage(@Path("accountId") accountId: String, @Path("envelopeId") envelopeId: String,
                          @Path("recipientId") recipientId: String, @Path("imageType") imageType: String,
                          @Body image: RequestBody): Call<ResponseBody>

    /**
     * The body is returned raw and unparsed; EnvelopeDocumentsService also passes the literal
     * "combined" as documentId.
     */
    @GET("v2.1/accounts/{accountId}/envelopes/{envelopeId}/documents/{documentId}")
    fun getEnvelopeDocument(@Path("accountId") accountId: String, @Path("envelopeId") envelopeId: String,
                            @Path("documentId") documentId: String): Call<ResponseBody>

    /**
     * The body is typed Any, so the converter serializes whatever object the caller passes, such
     * as a TemplateEnvelopeRequest.
     */
    @POST("v2.1/accounts/{accountId}/envelopes")
    fun createEnvelope(@Path("accountId") accountId: String, @Body envelope: Any): Call<ResponseBody>

    /**
     * Parsed into EnvelopeTemplate, which declares only templateId and lastModified.
     */
    @GET("v2.1/accounts/{accountId}/templates/{templateId}")
    fun getTemplate(@Path("accountId") accountId: String, @Path("templateId") templateId: String): Call<EnvelopeTemplate>

    @GET("v2.1/accounts/{accountId}/templates/{templateId}/documents/{documentId}")
    fun getTemplateDocument(@Path("accountId") accountId: String, @Path("templateId") templateId: String,
                            @Path("documentId") documentId: String): Call<ResponseBody>

    /**
     * Returns the signing URL for one recipient; SigningService builds the request body.
     */
    @POST("v2.1/accounts/{accountId}/envelopes/{envelopeId}/views/recipient")
    fun createRecipientView(@Path("accountId") accountId: String, @Path("envelopeId") envelopeId: String,
                            @Body request: RecipientViewRequest): Call<SigningUrl>

    /**
     * The response maps to AccountSettings, which declares no fields.
     */
    @GET("v2.1/accounts/{accountId}/settings")
    fun getAccountSettings(@Path("accountId") accountId: String): Call<AccountSettings>

    @GET("v2.1/accounts/{accountId}/consumer_disclosure")
    fun getAccountConsumerDisclosure(@Path("accountId") accountId: String): Call<ConsumerDisclosure>

    /**
     * Lists a user's signatures; each entry's signatureId feeds getUserSignatureImage.
     */
    @GET("v2.1/accounts/{accountId}/users/{userId}/signatures")
    fun getUserSignatures(@Path("accountId") accountId: String, @Path("userId") userId: String): Call<UserSignaturesResponse>

    /**
     * imageType in the path selects which image of the signature comes back, as raw bytes.
     */
    @GET("v2.1/accounts/{accountId}/users/{userId}/signatures/{signatureId}/{imageType}")
    fun getUserSignatureImage(@Path("accountId") accountId: String, @Path("userId") userId: String,
                              @Path("signatureId") signatureId: String, @Path("imageType") imageType: String): Call<ResponseBody>

    /**
     * A form-encoded POST to an absolute URL, so the base URL is not used; authorization carries
     * the Basic header that AuthenticationService builds.
     */
    @FormUrlEncoded
    @POST
    fun getAuthToken(@Url url: String, @Header(DSMBaseService.AUTHENTICATION_HEADER_KEY_AUTHORIZATION) authorization: String,
                     @Field("grant_type") grantType: String, @Field("code") code: String): Call<AuthToken>

    /**
     * Also an absolute URL; the caller passes a Bearer header that holds the access token.
     */
    @GET
    fun getUserInfo(@Url url: String, @Header(DSMBaseService.AUTHENTICATION_HEADER_KEY_AUTHORIZATION) authorization: String): Call<UserInfo>
}
