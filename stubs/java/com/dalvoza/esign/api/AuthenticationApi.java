// Stand-in for the e-sign REST client library's authentication API (not served by any registry).
package com.dalvoza.esign.api;

import com.dalvoza.esign.model.LoginInformation;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AuthenticationApi {

    /** The accounts of the user named by the request's credentials header. */
    @GET("v2.1/login_information")
    Call<LoginInformation> loginInformationGetLoginInformation(
            @Query("api_password") Boolean apiPassword,
            @Query("embed_account_id_guid") Boolean embedAccountIdGuid,
            @Query("include_account_id_guid") Boolean includeAccountIdGuid,
            @Query("login_settings") String loginSettings);
}
