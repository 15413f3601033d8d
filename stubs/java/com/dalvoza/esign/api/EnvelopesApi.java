// Stand-in for the e-sign REST client library's envelopes API (not served by any registry).
package com.dalvoza.esign.api;

import com.dalvoza.esign.model.Envelope;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface EnvelopesApi {

    /** One envelope of the account. */
    @GET("v2.1/accounts/{accountId}/envelopes/{envelopeId}")
    Call<Envelope> envelopesGetEnvelope(@Path("accountId") String accountId, @Path("envelopeId") String envelopeId);
}
