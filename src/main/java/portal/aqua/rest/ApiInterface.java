/*
 * Declares the app's HTTP API as a Retrofit service interface. Retrofit builds an implementation
 * at runtime that turns each method into a request against a base URL, and the caller runs each
 * returned Call, either synchronously or with enqueue. Most paths are scoped by an employee-client
 * id placed in a braced path segment. The session and password calls take the Authorization value
 * as an argument and carry fixed JSON, brand and platform headers. Responses are decoded by the
 * configured converter: ResponseBody hands back raw bytes for files, reports and PDFs, and
 * Call<Void> discards the body.
 */
package portal.aqua.rest;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import portal.aqua.benefits.reports.response.YearResponse;
import portal.aqua.claims.history.response.ClaimStatusesResponse;
import portal.aqua.claims.history.response.ClaimantResponse;
import portal.aqua.claims.history.response.HistoryClaimResponse;
import portal.aqua.claims.history.response.TimePeriodsResponse;
import portal.aqua.claims.photo.response.PhotoClaimProcessResponse;
import portal.aqua.claims.receipts.response.ReceiptsResponse;
import portal.aqua.claims.response.CoverageCodeResponse;
import portal.aqua.claims.response.PhotoClaimResponse;
import portal.aqua.claims.response.ServiceProviderResponse;
import portal.aqua.claims.response.SubmitValidationResponse;
import portal.aqua.claims.response.TypeBenefitsResponse;
import portal.aqua.claims.response.TypeClaimSubGroupResponse;
import portal.aqua.entities.AncillaryBenefitInfo;
import portal.aqua.entities.Asset;
import portal.aqua.entities.AuthorizedContact;
import portal.aqua.entities.BankingInformation;
import portal.aqua.entities.BeneficiariesProfile;
import portal.aqua.entities.BeneficiaryEditable;
import portal.aqua.entities.Benefit;
import portal.aqua.entities.BenefitCard;
import portal.aqua.entities.BenefitClass;
import portal.aqua.entities.COB;
import portal.aqua.entities.COBDependent;
import portal.aqua.entities.COBResponse;
import portal.aqua.entities.Claim;
import portal.aqua.entities.ClaimAdjudicateResponse;
import portal.aqua.entities.ClaimEOBBenefitGroup;
import portal.aqua.entities.ClaimEOBPayee;
import portal.aqua.entities.ClaimSubmit;
import portal.aqua.entities.Contact;
import portal.aqua.entities.ContactUs;
import portal.aqua.entities.CoverageLookup;
import portal.aqua.entities.Dependent;
import portal.aqua.entities.Dictionary;
import portal.aqua.entities.Drug;
import portal.aqua.entities.ExtendSessionBody;
import portal.aqua.entities.ForgotPasswordBody;
import portal.aqua.entities.ForgotUsernameBody;
import portal.aqua.entities.GenericListResponse;
import portal.aqua.entities.GenericListResponseWithCode;
import portal.aqua.entities.HSARecord;
import portal.aqua.entities.IdName;
import portal.aqua.entities.Legal;
import portal.aqua.entities.MentalHealthInfo;
import portal.aqua.entities.Menu;
import portal.aqua.entities.Message;
import portal.aqua.entities.MessageDetail;
import portal.aqua.entities.MessagesInfo;
import portal.aqua.entities.NewPasswordBody;
import portal.aqua.entities.NoteMessage;
import portal.aqua.entities.PhotoClaim;
import portal.aqua.entities.PrivacyPolicy;
import portal.aqua.entities.Profile;
import portal.aqua.entities.ProfilePreferences;
import portal.aqua.entities.Proof;
import portal.aqua.entities.PushNotificationToken;
import portal.aqua.entities.ResetPasswordBody;
import portal.aqua.entities.TrustBalance;
import portal.aqua.entities.TrustBalanceDetails;
import portal.aqua.entities.UserBody;
import portal.aqua.entities.UserInfo;
import portal.aqua.entities.WaivedBenefit;
import portal.aqua.entities.WellnessRecord;
import portal.aqua.entities.WorkplaceSavingsInfo;
import portal.aqua.formsbooklets.response.FormsBookletsResponse;
import portal.aqua.login.response.ClientResponse;
import portal.aqua.messages.entities.ActionUrlIndex;
import portal.aqua.profile.bank.response.AssetsResponse;
import portal.aqua.profile.bank.response.BankNameResponse;
import portal.aqua.profile.contact.response.PhoneUsesResponse;
import portal.aqua.profile.dependents.response.DependentsResponse;
import portal.aqua.profile.preferences.response.PasswordResponse;
import portal.aqua.trusteed.annualStatements.response.StatementsResponse;
import portal.aqua.trusteed.pensionEstimates.entities.PensionEstimatesResponse;
import portal.aqua.trusteed.workHistory.response.WorkHistoryRecordResponse;
import portal.aqua.utils.signing.SigningEnvelope;
import portal.aqua.utils.signing.SigningRedirectUrl;
import portal.aqua.utils.signing.SuccessPayload;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public interface ApiInterface {
    // <editor-fold defaultstate="collapsed" desc="Common calls">

    @Headers({"Accept: application/json", "X-PORTAL-BRAND: Grouphealth", "X-PORTAL-PLATFORM: Android", "Content-Type: application/json"})
    @POST("login")
    Call<ResponseBody> getLogin(@Body UserBody userBody, @Query("client_id") String client_id);

    @Headers({"Accept: application/json", "X-PORTAL-BRAND: Grouphealth", "X-PORTAL-PLATFORM: Android", "Content-Type: application/json"})
    @POST("confirm_biometric_login_details")
    Call<ResponseBody> getConfirmBioDetailsLogin(@Header("Authorization") String authCode, @Body UserBody userBody);

    /**
     * Sends the caller's Authorization value together with an ExtendSessionBody and client_id. The
     * reply comes back as an undecoded ResponseBody, so the caller parses it and must close it.
     */
    @Headers({"Accept: application/json", "X-PORTAL-BRAND: Grouphealth", "X-PORTAL-PLATFORM: Android", "Content-Type: application/json"})
    @POST("extend_session")
    Call<ResponseBody> getExtendedSession(@Header("Authorization") String authCode, @Body ExtendSessionBody extendSessionBody, @Query("client_id") String client_id);

    /**
     * Logout reuses ExtendSessionBody as its payload. A non-2xx status does not throw; it shows
     * only through Response.isSuccessful().
     */
    @Headers({"Accept: application/json", "X-PORTAL-BRAND: Grouphealth", "X-PORTAL-PLATFORM: Android", "Content-Type: application/json"})
    @POST("logout")
    Call<ResponseBody> setLogout(@Header("Authorization") String authCode, @Body ExtendSessionBody extendSessionBody);


    /**
     * Takes no path or header parameters, so it can run before any employee-client id is known.
     * The JSON is decoded straight into Dictionary.
     */
    @GET("screenlabels/_dictionary")
    Call<Dictionary> getScreenLabelDictionary();

    /**
     * The employee-client id goes in a request header instead of the path. If id is null, Retrofit
     * drops the header entirely.
     */
    @GET("user/userinfo")
    Call<UserInfo> getUserInfoAPI(@Header("X-MPACS-EMPLOYEE-CLIENT-ID") String id);

    /**
     * Needs no id at all, unlike most calls in this interface, which must have a {eeClId} value.
     */
    @GET("user/clients")
    Call<ClientResponse> getClients();

    /**
     * Carries only the brand header, without the JSON and platform headers of the session calls.
     * This org-level contact data comes from a different path than getContactUs further down,
     * which is scoped to one employee-client id.
     */
    @GET("org/contact_us")
    @Headers({"X-PORTAL-BRAND: Grouphealth"})
    Call<ContactUs> getOrgContactUs();

    /**
     * Has the same single brand header as org/contact_us and takes no parameters, so it can be
     * loaded without any id.
     */
    @GET("org/privacy_policy")
    @Headers({"X-PORTAL-BRAND: Grouphealth"})
    Call<PrivacyPolicy> getPrivacyPolicy();

    /**
     * Uses the short-brand header set, which also pins a fixed app version header. The Java
     * parameter is named eClId, but it binds to the {eeClId} segment through the annotation value,
     * and only that value matters.
     */
    @Headers({"Accept: application/json", "X-PORTAL-SHORT-BRAND: GH", "X-PORTAL-PLATFORM: Android", "X-PORTAL-VERSION: 5.8.0-297", "Content-Type: application/json"})
    @GET("user/{eeClId}/menu")
    Call<Menu> getMenuOption(@Path("eeClId") String eClId);

    /**
     * Sends the edited Menu back. The caller supplies X-PORTAL-PLATFORM-VERSION, which is dropped
     * if null, and X-PORTAL-LOGIN-BIOMETRIC is fixed to N. Choosing between this method and
     * updateMenuOptionBio is the only way the flag value changes.
     */
    @Headers({"Accept: application/json", "X-PORTAL-SHORT-BRAND: GH", "X-PORTAL-PLATFORM: Android", "X-PORTAL-VERSION: 5.8.0-297", "X-PORTAL-LOGIN-BIOMETRIC: N", "Content-Type: application/json"})
    @PUT("user/{eeClId}/menu")
    Call<Menu> updateMenuOption(@Header("X-PORTAL-PLATFORM-VERSION") String platformVersion, @Path("eeClId") String eClId, @Body Menu body);

    /**
     * The same request as updateMenuOption except that X-PORTAL-LOGIN-BIOMETRIC is Y. Any change
     * to the path, the body or the other headers has to be made in both methods.
     */
    @Headers({"Accept: application/json", "X-PORTAL-SHORT-BRAND: GH", "X-PORTAL-PLATFORM: Android", "X-PORTAL-VERSION: 5.8.0-297", "X-PORTAL-LOGIN-BIOMETRIC: Y", "Content-Type: application/json"})
    @PUT("user/{eeClId}/menu")
    Call<Menu> updateMenuOptionBio(@Header("X-PORTAL-PLATFORM-VERSION") String platformVersion, @Path("eeClId") String eClId, @Body Menu body);

    /**
     * The body type is PasswordResponse, but here it is sent as the request JSON. The path sits
     * outside user/{eeClId}, and the request carries only the passed Authorization value to
     * identify the user.
     */
    @Headers({"Accept: application/json", "X-PORTAL-BRAND: Grouphealth", "X-PORTAL-PLATFORM: Android", "Content-Type: application/json"})
    @PUT("change_password")
    Call<ResponseBody> updatePassword(@Header("Authorization") String authCode, @Body PasswordResponse body);

    /**
     * Sends the whole ProfilePreferences object and decodes the server's copy in reply.
     * getProfilePreferences, in the user calls section, reads the same path.
     */
    @PUT("user/{eeClId}/profile/preferences")
    Call<ProfilePreferences> updateProfilePreferences(@Path("eeClId") String eeClId, @Body ProfilePreferences body);

    /**
     * Reads estimates only. The accept-disclaimer path below is a separate request under the same
     * prefix.
     */
    @GET("user/{eeClId}/pension/estimates")
    Call<PensionEstimatesResponse> getPensionEstimates(@Path("eeClId") String eClId);

    /**
     * This is a GET with no body even though the path names an action. The ResponseBody comes back
     * undecoded, so a caller that only checks the status must still close it.
     */
    @GET("user/{eeClId}/pension/estimates/accept-disclaimer")
    Call<ResponseBody> pensionEstimatesAcceptDisclaimer(@Path("eeClId") String eClId);

    /**
     * The id is URL-encoded into one path segment, so an id containing a slash is sent as %2F
     * rather than adding a new segment.
     */
    @GET("user/{eeClId}/profile")
    Call<Profile> getProfile(@Path("eeClId") String eeClId);

    /**
     * Uses the employeeId segment name and returns DependentsResponse. getDependents further down
     * returns the same type from a different path, user/{eeClId}/dependents.
     */
    @GET("user/{employeeId}/profile/dependents")
    Call<DependentsResponse> getProfileDependents(@Path("employeeId") String employeeId);

    /**
     * Needs two path values, the employee id and the dependent's employeefamilyid. If either is
     * null, Retrofit throws before any request is built.
     */
    @GET("user/{employeeId}/profile/dependents/{employeefamilyid}")
    Call<Dependent> getDependent(@Path("employeeId") String employeeId, @Path("employeefamilyid") String empFamilyId);

    /**
     * Returns Call<Void>, so the response body is discarded and only the status shows success. Any
     * data the server assigns to the new dependent has to be read back with getProfileDependents.
     */
    @POST("user/{employeeId}/profile/dependents")
    Call<Void> addDependent(@Path("employeeId") String employeeId, @Body Dependent body);

    /**
     * Replaces one dependent, picked by family id, with a full Dependent body. Like addDependent,
     * it returns nothing to decode.
     */
    @PUT("user/{employeeId}/profile/dependents/{employeefamilyid}")
    Call<Void> updateDependent(@Path("employeeId") String employeeId, @Path("employeefamilyid") String empFamilyId, @Body Dependent body);

    /**
     * Returns the relationship choices for dependents as id/name pairs. Beneficiaries get their
     * own list from beneficiaries/relationship_codes.
     */
    @GET("user/{employeeId}/profile/dependents/relationship_codes")
    Call<GenericListResponse<IdName>> getDependentRelationshipCodes(@Path("employeeId") String employeeId);


    @GET("/versions.json")
    @Streaming
    Call<ResponseBody> getUpdate();

    //--Working Insurance calls...

    // <editor-fold defaultstate="collapsed" desc="Working API">

    @GET("user/{eeClId}/benefit/class")
    Call<GenericListResponse<BenefitClass>> getBenefitClass(@Path("eeClId") String eClId);

    /**
     * getFutureBenefitsCoverage decodes into the same GenericListResponse<Benefit> type, so one
     * parsing path serves both current and future coverage.
     */
    @GET("user/{eeClId}/benefit/coverage")
    Call<GenericListResponse<Benefit>> getBenefitsCoverage(@Path("eeClId") String eClId);

    /**
     * Same element type as current coverage, but read from benefit/future.
     */
    @GET("user/{eeClId}/benefit/future")
    Call<GenericListResponse<Benefit>> getFutureBenefitsCoverage(@Path("eeClId") String eClId);

    /**
     * Waived entries use their own WaivedBenefit element type, not Benefit.
     */
    @GET("user/{eeClId}/benefit/waived")
    Call<GenericListResponse<WaivedBenefit>> getWaivedBenefits(@Path("eeClId") String eClId);

    /**
     * Returns one BenefitCard object, not a list.
     */
    @GET("user/{eeClId}/benefitcard")
    Call<BenefitCard> getBenefitCard(@Path("eeClId") String eClId);

    @FormUrlEncoded
    @POST("user/{eeClId}/benefit/coverage/din_search")
    Call<GenericListResponse<Drug>> getDrugSearch(@Path("eeClId") String eClId, @Field("din") String din);

    /**
     * Sends three form fields, and any null field is omitted entirely. The server then sees a
     * missing key, not an empty value.
     */
    @FormUrlEncoded
    @POST("user/{eeClId}/benefit/coverage/search-rx")
    Call<CoverageLookup> getCoverageSearchRx(@Path("eeClId") String eClId, @Field("benefit_id") String benefit_id, @Field("din") String din, @Field("patient") String patient);

    /**
     * Follows the same form-encoded pattern and returns the same CoverageLookup result as
     * search-rx. This search is keyed by claim_type and service instead of din.
     */
    @FormUrlEncoded
    @POST("user/{eeClId}/benefit/coverage/search")
    Call<CoverageLookup> getCoverageSearch(@Path("eeClId") String eClId, @Field("benefit_id") String benefit_id, @Field("claim_type") String claim_type,
                                           @Field("service") String service, @Field("patient") String patient);

    /**
     * Reads banking details. The PUT below sends a full BankingInformation to the same path.
     */
    @GET("user/{eeClId}/banking")
    Call<BankingInformation> getBankingInfo(@Path("eeClId") String eClId);

    /**
     * Replaces the banking data for the id and decodes the server's resulting BankingInformation.
     */
    @PUT("user/{eeClId}/banking")
    Call<BankingInformation> updateBankingInfo(@Path("eeClId") String eClId, @Body BankingInformation instruction);

    /**
     * Lists beneficiaries as BeneficiaryEditable. The life_beneficiaries and pension calls near
     * the end return the same element type from their own paths.
     */
    @GET("user/{eeClId}/beneficiaries")
    Call<GenericListResponse<BeneficiaryEditable>> getBeneficiaries(@Path("eeClId") String eClId);

    /**
     * The dependents listed under beneficiaries also use BeneficiaryEditable as their element
     * type.
     */
    @GET("user/{eeClId}/beneficiaries/dependents")
    Call<GenericListResponse<BeneficiaryEditable>> getBeneficiariesDependents(@Path("eeClId") String eClId);

    /**
     * Returns a single BeneficiariesProfile object, not a list.
     */
    @GET("user/{eeClId}/beneficiaries/profile")
    Call<BeneficiariesProfile> getBeneficiariesProfile(@Path("eeClId") String eClId);

    /**
     * Returns the relationship choices for beneficiaries, separate from the dependents'
     * relationship_codes list.
     */
    @GET("user/{eeClId}/beneficiaries/relationship_codes")
    Call<GenericListResponse<IdName>> getBeneficiariesRelationships(@Path("eeClId") String eClId);

    /**
     * Explanation-of-benefits data is addressed by claim and cheque together. The benefits, payee,
     * groups and pdf calls all take the same three path values, and no call among them needs input
     * from another.
     */
    @GET("user/{eeClId}/claims/{claimId}/cheque/{chequeId}/benefits")
    Call<GenericListResponse<ClaimEOBBenefitGroup>> getEOBClaimBenefits(@Path("eeClId") String eClId, @Path("claimId") String claimId,
                                                                        @Path("chequeId") String chequeId);

    /**
     * Returns one ClaimEOBPayee for the given claim and cheque pair.
     */
    @GET("user/{eeClId}/claims/{claimId}/cheque/{chequeId}/payee")
    Call<ClaimEOBPayee> getClaimEOBPayee(@Path("eeClId") String eClId, @Path("claimId") String claimId,
                                         @Path("chequeId") String chequeId);

    /**
     * The groups come back as a list of NoteMessage entries.
     */
    @GET("user/{eeClId}/claims/{claimId}/cheque/{chequeId}/groups")
    Call<GenericListResponse<NoteMessage>> getClaimEOBGroups(@Path("eeClId") String eClId, @Path("claimId") String claimId,
                                                             @Path("chequeId") String chequeId);

    @GET("user/{eeClId}/claims/{claimId}/cheque/{chequeId}/pdf")
    Call<ResponseBody> getClaimEOBpdf(@Path("eeClId") String eClId, @Path("claimId") String claimId,
                                      @Path("chequeId") String chequeId);

    /**
     * Returns one HSARecord for the id.
     */
    @GET("user/{eeClId}/hsa")
    Call<HSARecord> getHSA(@Path("eeClId") String eClId);

    /**
     * Returns one Legal object for the id.
     */
    @GET("user/{eeClId}/legal")
    Call<Legal> getLegal(@Path("eeClId") String eClId);

    /**
     * Returns one MentalHealthInfo object for the id.
     */
    @GET("user/{eeClId}/mental_health")
    Call<MentalHealthInfo> getMentalHealthInfo(@Path("eeClId") String eClId);

    /**
     * A single-claim lookup, decoded into HistoryClaimResponse, the same wrapper that the history
     * list and search calls use.
     */
    @GET("user/{eeClId}/claims/{claimId}")
    Call<HistoryClaimResponse> getClaim(@Path("eeClId") String eClId, @Path("claimId") String claimId);

    /**
     * subGroupId is required in the path. The filter query is optional and is omitted when null.
     */
    @GET("user/{eeClId}/claims/sub_group/{subGroupId}")
    Call<CoverageCodeResponse> getClaimCoverageCodes(@Path("eeClId") String eClId, @Path("subGroupId") String subGroupId,
                                                     @Query("filter") String filter);

    /**
     * Unlike its neighbours, this path uses the singular claim/ segment. The cheque comes back
     * undecoded as a ResponseBody.
     */
    @GET("user/{eeClId}/claim/{claimId}/cheque")
    Call<ResponseBody> getCheque(@Path("eeClId") String eClId, @Path("claimId") String claimId);

    @GET("user/{ee_cl_id}/claims/benefit/{benefitId}/patient_list")
    Call<DependentsResponse> getPatients(@Path("ee_cl_id") String eeClId, @Path("benefitId") String benefitId);

    /**
     * Both query values are optional, and a null claim_id or cheque_id is left out. A search can
     * therefore pass either value, both, or neither.
     */
    @GET("user/{eeClId}/claims/search")
    Call<HistoryClaimResponse> getClaimsSearch(@Path("eeClId") String eClId, @Query("claim_id") String claimId,
                                               @Query("cheque_id") String chequeId);

    /**
     * The GET lists providers for one category. The POST to the same path below searches them
     * instead.
     */
    @GET("user/{eeClId}/claims/service_providers/{claimTypeCategoryId}")
    Call<ServiceProviderResponse> getClaimsServiceProviders(@Path("eeClId") String eClId, @Path("claimTypeCategoryId") String claimTypeCategoryId);

    /**
     * Uses the same path as the GET above, but as a POST with form fields. max is a String, so the
     * caller formats the number, and null name, facility or phone fields are left out.
     */
    @FormUrlEncoded
    @POST("user/{eeClId}/claims/service_providers/{claimTypeCategoryId}")
    Call<ServiceProviderResponse> getSearchServicesProvide(@Path("eeClId") String eClId, @Path("claimTypeCategoryId") String claimTypeCategoryId,
                                                           @Field("last_name") String lastName, @Field("first_name") String firstName,
                                                           @Field("facility") String facility, @Field("phone") String phone, @Field("max") String max);

    /**
     * The daily amounts decode into SubmitValidationResponse, a type from the claim response
     * package.
     */
    @GET("user/{eeClId}/claims/amounts")
    Call<SubmitValidationResponse> getDailyAmounts(@Path("eeClId") String eClId);

    // <editor-fold defaultstate="collapsed" desc="Claims">
    @GET("user/{eeClId}/claims/type_benefits")
    Call<TypeBenefitsResponse> getTypesOfBenefits(@Path("eeClId") String eClId);

    @GET("user/{eeClId}/claims/type_benefits?filter=history")
    Call<ClaimStatusesResponse> getClaimTypes(@Path("eeClId") String eClId);

    /**
     * Reuses ClaimStatusesResponse, the same type as getClaimTypes and getClaimStatuses, even
     * though the path is different.
     */
    @GET("user/{eeClId}/claims/history/benefits")
    Call<ClaimStatusesResponse> getClaimHistoryReportFilter(@Path("eeClId") String eClId);

    /**
     * page and perPage are primitive ints, so they are always sent. For example, page 2 and
     * perPage 20 with every string filter null gives ?page=2&perPage=20. Each non-null filter is
     * appended in parameter order.
     */
    @GET("user/{eeClId}/claims")
    Call<HistoryClaimResponse> getClaimHistory(@Path("eeClId") String eClId, @Query("page") int page, @Query("perPage") int perPage, @Query("benefitId") String benefitId, @Query("claimantId") String claimantId,
                                               @Query("claimPaymentStatusGroupId") String claimPaymentStatusGroupId, @Query("startDate") String startDate, @Query("endDate") String endDate);

    /**
     * Takes the same string filters as getClaimHistory but has no page or perPage parameters. Null
     * filters are omitted.
     */
    @GET("user/{eeClId}/claims/documents_required")
    Call<HistoryClaimResponse> getClaimNeedingReceipt(@Path("eeClId") String eClId, @Query("benefitId") String benefitId,
                                                      @Query("claimantId") String claimantId,
                                                      @Query("claimPaymentStatusGroupId") String claimPaymentStatusGroupId,
                                                      @Query("startDate") String startDate, @Query("endDate") String endDate);

    /**
     * Lists the receipts attached to one claim. setReceipt and setReceiptsComplete write to the
     * same path.
     */
    @GET("user/{eeClId}/claims/{claimId}/receipts")
    Call<ReceiptsResponse> getReceipts(@Path("eeClId") String eClId, @Path("claimId") String claimId);

    /**
     * A global value list that is not scoped to any employee-client id.
     */
    @GET("values/claim_statuses")
    Call<ClaimStatusesResponse> getClaimStatuses();

    /**
     * Claimants are fetched with the employeeId segment and decoded into ClaimantResponse.
     */
    @GET("user/{employeeId}/claimants")
    Call<ClaimantResponse> getClaimants(@Path("employeeId") String employeeId);

    /**
     * The filter is optional and is omitted when null.
     */
    @GET("values/time_periods")
    Call<TimePeriodsResponse> getTimePeriods(@Query("filter") String filter);

    /**
     * Posts one Asset per call and decodes the server's Asset in reply, so attaching several
     * receipts takes several calls.
     */
    @POST("user/{eeClId}/claims/{claimId}/receipts")
    Call<Asset> setReceipt(@Path("eeClId") String eClId, @Path("claimId") String claimId, @Body Asset asset);

    @PUT("user/{eeClId}/claims/{claimId}/receipts")
    Call<ReceiptsResponse> setReceiptsComplete(@Path("eeClId") String eClId, @Path("claimId") String claimId);

    /**
     * The body is declared as Object, so the converter serializes whatever runtime type the caller
     * passes. The reply is decoded into ClaimAdjudicateResponse.
     */
    @POST("user/{eeClId}/claims/{claimId}/adjudicate/{claimGroupServiceId}")
    Call<ClaimAdjudicateResponse> claimServiceAutoAdjudicate(@Path("eeClId") String eClId,
                                                             @Path("claimId") String claimId, @Path("claimGroupServiceId") String claimGroupServiceId,
                                                             @Body Object instruction);

    /**
     * Takes the same path values and Object body as the adjudicate call, with /queue appended. It
     * returns Call<Void>, so only the status shows the outcome.
     */
    @POST("user/{eeClId}/claims/{claimId}/adjudicate/{claimGroupServiceId}/queue")
    Call<Void> claimServiceAutoAdjudicateQueue(@Path("eeClId") String eClId,
                                               @Path("claimId") String claimId, @Path("claimGroupServiceId") String claimGroupServiceId,
                                               @Body Object instruction);

    /**
     * Uses the short-brand header set plus a caller-supplied X-PORTAL-PLATFORM-VERSION, which is
     * dropped when null. The created claim is decoded into Claim.
     */
    @Headers({"Accept: application/json", "X-PORTAL-SHORT-BRAND: GH", "X-PORTAL-PLATFORM: Android", "X-PORTAL-VERSION: 5.8.0-297", "Content-Type: application/json"})
    @POST("user/{eeClId}/claims")
    Call<Claim> setClaimSubmission(@Header("X-PORTAL-PLATFORM-VERSION") String platformVersion,
                                   @Path("eeClId") String eeClId,
                                   @Body ClaimSubmit instruction);

    /**
     * sequence is a primitive int, so X-PORTAL-PHOTOCLAIM-SEQUENCE is always sent as its decimal
     * string; for example, 3 becomes "3". Each call carries exactly one PhotoClaim.
     */
    @Headers({"Accept: application/json", "X-PORTAL-SHORT-BRAND: GH", "X-PORTAL-PLATFORM: Android", "X-PORTAL-VERSION: 5.8.0-297", "Content-Type: application/json"})
    @POST("user/{eeClId}/photoclaims")
    Call<PhotoClaim> setPhotoClaim(@Header("X-PORTAL-PLATFORM-VERSION") String platformVersion,
                                   @Path("eeClId") String eeClId,
                                   @Body PhotoClaim instruction,
                                   @Header("X-PORTAL-PHOTOCLAIM-SEQUENCE") int sequence);


    /**
     * Returns the photo claims of one claim without the type=PHOTO filter that
     * getPhotoClaimsForPhoto adds.
     */
    @GET("user/{eeClId}/claims/{claimId}/photoclaims")
    Call<PhotoClaimResponse> getPhotoClaimsForOther(@Path("eeClId") String eeClId,
                                                    @Path("claimId") String claimId);

    /**
     * The body is again a plain Object, serialized by its runtime type. The headers match
     * setPhotoClaim, except that there is no sequence header.
     */
    @Headers({"Accept: application/json", "X-PORTAL-SHORT-BRAND: GH", "X-PORTAL-PLATFORM: Android", "X-PORTAL-VERSION: 5.8.0-297", "Content-Type: application/json"})
    @POST("user/{eeClId}/photoclaims/process")
    Call<PhotoClaimProcessResponse> processPhotoClaims(
            @Header("X-PORTAL-PLATFORM-VERSION") String platformVersion,
            @Path("eeClId") String eeClId, @Body Object instruction);

    /**
     * All four query filters are optional and omitted when null. The result reuses
     * HistoryClaimResponse.
     */
    @GET("user/{eeClId}/photoclaims")
    Call<HistoryClaimResponse> getPhotoClaims(@Path("eeClId") String eeClId,
                                              @Query("benefitId") String benefitId,
                                              @Query("claimPaymentStatusGroupId") String claimPaymentStatusGroupId,
                                              @Query("startDate") String startDate,
                                              @Query("endDate") String endDate);

    /**
     * The file id goes into the path, and the content comes back as a raw body buffered in memory.
     */
    @GET("user/{eeClId}/photoclaims/{id}")
    Call<ResponseBody> getPhotoClaimFiles(@Path("eeClId") String eClId, @Path("id") String fileID);

    /**
     * Lists forms and booklets. getFiles below downloads one of them by id.
     */
    @GET("user/{eeClId}/forms_booklets")
    Call<FormsBookletsResponse> geFormsBooklets(@Path("eeClId") String eClId);

    @GET("user/{eeClId}/forms_booklets/{id}")
    Call<ResponseBody> getFiles(@Path("eeClId") String eClId, @Path("id") String fileID);

    /**
     * The fixed ?type=PHOTO is always sent, and that is the only difference from
     * getPhotoClaimsForOther.
     */
    @GET("user/{eeClId}/claims/{claimId}/photoclaims?type=PHOTO")
    Call<PhotoClaimResponse> getPhotoClaimsForPhoto(@Path("eeClId") String eClId, @Path("claimId") String claimId);

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Trusteed insurance calls">

    @GET("user/{eeClId}/annual_statements")
    Call<StatementsResponse> getAnnualStatementsList(@Path("eeClId") String eClId);

    /**
     * Downloads one statement as a raw body. It pairs with the list call above, which returns
     * StatementsResponse.
     */
    @GET("user/{eeClId}/annual_statements/{statementId}")
    Call<ResponseBody> getAnnualStatement(@Path("eeClId") String eClId, @Path("statementId") String statementId);

    /**
     * Reads contact info. updateContactInfo writes to the same path.
     */
    @GET("user/{eeClId}/contact")
    Call<Contact> getContactInfo(@Path("eeClId") String eClId);

    /**
     * Sends the full Contact object and decodes the server's copy in reply.
     */
    @PUT("user/{eeClId}/contact")
    Call<Contact> updateContactInfo(@Path("eeClId") String eClId, @Body Contact instruction);

    /**
     * Contact details scoped to one employee-client id, separate from the org-level org/contact_us
     * call.
     */
    @GET("user/{eeClId}/contact_us")
    Call<ContactUs> getContactUs(@Path("eeClId") String eClId);

    /**
     * The summary list uses TrustBalance. The stat and vacation lists below use
     * TrustBalanceDetails instead.
     */
    @GET("user/{eeClId}/trusteed_balances")
    Call<GenericListResponse<TrustBalance>> getTrustBalancesList(@Path("eeClId") String eClId);

    /**
     * Returns TrustBalanceDetails entries from the stat sub-path.
     */
    @GET("user/{eeClId}/trusteed_balances/stat")
    Call<GenericListResponse<TrustBalanceDetails>> getTrustBalancesStat(@Path("eeClId") String eClId);

    /**
     * Returns TrustBalanceDetails entries from the vacation sub-path.
     */
    @GET("user/{eeClId}/trusteed_balances/vacation")
    Call<GenericListResponse<TrustBalanceDetails>> getTrustBalancesVacation(@Path("eeClId") String eClId);

    /**
     * The two ints are always sent, and the five strings only when non-null. For example, page 1
     * and perPage 10 with only type set gives ?page=1&perPage=10&type=value.
     */
    @GET("user/{eeClId}/work_history")
    Call<WorkHistoryRecordResponse> getWorkHistory(@Path("eeClId") String eClId, @Query("page") int page, @Query("perPage") int perPage, @Query("startDate") String startDate, @Query("endDate") String endDate, @Query("type") String type, @Query("select") String select);

    /**
     * Returns a single WellnessRecord.
     */
    @GET("user/{eeClId}/wellness")
    Call<WellnessRecord> getWellness(@Path("eeClId") String eClId);

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Messages calls">

    @GET("user/{eeClId}/messages/messages")
    Call<GenericListResponseWithCode<Message>> getMessages(@Path("eeClId") String eClId,  @Query("page") int page,  @Query("perPage") int perPage);

    /**
     * Returns summary info for messages, separate from the paged message list.
     */
    @GET("user/{eeClId}/messages/info")
    Call<MessagesInfo> getMessagesInfo(@Path("eeClId") String eClId);

    /**
     * A PUT with no body, so Retrofit sends an empty request body. The updated MessageDetail comes
     * back in reply.
     */
    @PUT("user/{eeClId}/messages/message/{messageId}/mark_read")
    Call<MessageDetail> putMessageRead(@Path("eeClId") String eClId, @Path("messageId") String messageId);

    /**
     * Mirrors mark_read: the same empty-body PUT and the same MessageDetail reply.
     */
    @PUT("user/{eeClId}/messages/message/{messageId}/mark_unread")
    Call<MessageDetail> putMessageUnread(@Path("eeClId") String eClId, @Path("messageId") String messageId);

    /**
     * A DELETE to a path ending in /delete, with no request body. The reply is decoded as
     * MessageDetail.
     */
    @DELETE("user/{eeClId}/messages/message/{messageId}/delete")
    Call<MessageDetail> deleteMessage(@Path("eeClId") String eClId, @Path("messageId") String messageId);

    /**
     * Returns the full message for one id.
     */
    @GET("user/{eeClId}/messages/message/{messageId}")
    Call<MessageDetail> getMessageDetail(@Path("eeClId") String eClId, @Path("messageId") String messageId);

    /**
     * Three path values select the attachment. The bytes come back raw and are buffered in memory.
     */
    @GET("user/{eeClId}/messages/message/{messageId}/attachment/{id}")
    Call<ResponseBody> getAttachmentFiles(@Path("eeClId") String eClId, @Path("messageId") String messageId,
                                          @Path("id") String fileID);

    /**
     * Returns Call<Void>, so only the HTTP status carries the result.
     */
    @GET("user/{eeClId}/messages/validate_external_messages")
    Call<Void> validateExternalMessages(@Path("eeClId") String eClId);

    /**
     * Returns intercepted messages as MessageDetail entries, the same type the single-message
     * calls use.
     */
    @GET("user/{eeClId}/messages/intercepted_messages")
    Call<GenericListResponse<MessageDetail>> getInterceptedMessages(@Path("eeClId") String eClId);

    /**
     * Posts a PushNotificationToken as JSON. Nothing is decoded from the reply.
     */
    @POST("user/{eeClId}/messages/register_device")
    Call<Void> postPushNotificationToken(@Path("eeClId") String eClId, @Body PushNotificationToken body);

    @POST("user/{eeClId}/messages/message/{messageId}/reply")
    @Multipart
    Call<Void> postMessageReply(@Path("eeClId") String eClId, @Path("messageId") String messageId,
                                @Part("body") RequestBody body, @Part("attachments") MultipartBody allFiles);

    /**
     * Posts the ActionUrlIndex as JSON and ignores the reply body.
     */
    @POST("user/{eeClId}/messages/message/{messageId}/action_history")
    Call<Void> postActionHistory(@Path("eeClId") String eClId, @Path("messageId") String messageId,
                                 @Body ActionUrlIndex index);



    // </editor-fold>

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="User calls">

    @Headers({"Accept: application/json", "X-PORTAL-BRAND: Grouphealth", "X-PORTAL-PLATFORM: Android", "Content-Type: application/json"})
    @POST("forgot_username")
    Call<ResponseBody> forgotUsername(@Body ForgotUsernameBody body, @Query("client_id") String client_id);

    /**
     * Uses the same fixed JSON header set and client_id query as login. The outcome is left in the
     * raw ResponseBody.
     */
    @Headers({"Accept: application/json", "X-PORTAL-BRAND: Grouphealth", "X-PORTAL-PLATFORM: Android", "Content-Type: application/json"})
    @POST("forgot_password")
    Call<ResponseBody> forgotPassword(@Body ForgotPasswordBody body, @Query("client_id") String client_id);

    /**
     * The Java name differs from the path: this posts a ResetPasswordBody to
     * confirm_forgot_password.
     */
    @Headers({"Accept: application/json", "X-PORTAL-BRAND: Grouphealth", "X-PORTAL-PLATFORM: Android", "Content-Type: application/json"})
    @POST("confirm_forgot_password")
    Call<ResponseBody> resetPassword(@Body ResetPasswordBody body, @Query("client_id") String client_id);

    /**
     * Sends NewPasswordBody with client_id and no Authorization header. The reply stays undecoded.
     */
    @Headers({"Accept: application/json", "X-PORTAL-BRAND: Grouphealth", "X-PORTAL-PLATFORM: Android", "Content-Type: application/json"})
    @POST("respond_to_new_password_required_challenge")
    Call<ResponseBody> getRespondToNewPasswordChallenge(@Body NewPasswordBody body, @Query("client_id") String client_id);

    /**
     * Lists authorized contacts. The create, update and delete calls below each return a single
     * AuthorizedContact.
     */
    @GET("user/{eeClId}/profile/authorized_contacts")
    Call<GenericListResponse<AuthorizedContact>> getAuthorizedContacts(@Path("eeClId") String eClId);

    /**
     * Posts a new contact and decodes the server's copy.
     */
    @POST("user/{eeClId}/profile/authorized_contacts")
    Call<AuthorizedContact> createAuthorizedContact(@Path("eeClId") String eClId, @Body AuthorizedContact instruction);

    /**
     * contactId fills the path. Both it and the employee-client id must be non-null.
     */
    @PUT("user/{eeClId}/profile/authorized_contacts/{contactId}")
    Call<AuthorizedContact> updateAuthorizedContact(@Path("eeClId") String eClId, @Path("contactId") String contactID, @Body AuthorizedContact instruction);

    /**
     * A DELETE with no request body, to a path ending in /delete.
     */
    @DELETE("user/{eeClId}/profile/authorized_contacts/{contactId}/delete")
    Call<AuthorizedContact> deleteAuthorizedContact(@Path("eeClId") String eClId, @Path("contactId") String contactID);

    /**
     * Eligibility types come back as id/name pairs. The notification, statement and tax type lists
     * share the same GenericListResponse<IdName> shape.
     */
    @GET("user/{eeClId}/profile/eligibility_types")
    Call<GenericListResponse<IdName>> getProfileEligibilityTypes(@Path("eeClId") String eClId);

    /**
     * Returns notification types as id/name pairs.
     */
    @GET("user/{eeClId}/profile/notification_types")
    Call<GenericListResponse<IdName>> getProfileNotificationTypes(@Path("eeClId") String eClId);

    /**
     * Reads the same path that updateProfilePreferences writes.
     */
    @GET("user/{eeClId}/profile/preferences")
    Call<ProfilePreferences> getProfilePreferences(@Path("eeClId") String eClId);

    /**
     * Returns statement types as id/name pairs.
     */
    @GET("user/{eeClId}/profile/statement_types")
    Call<GenericListResponse<IdName>> getProfileStatementTypes(@Path("eeClId") String eClId);

    /**
     * Returns tax types as id/name pairs.
     */
    @GET("user/{eeClId}/profile/tax_types")
    Call<GenericListResponse<IdName>> getProfileTaxTypes(@Path("eeClId") String eClId);

    // </editor-fold>

    @GET("values/bank/{bankId}")
    Call<BankNameResponse> getBankName(@Path("bankId") String bankId);

    /**
     * Contact types decode into PhoneUsesResponse. No id is needed.
     */
    @GET("values/contact_types")
    Call<PhoneUsesResponse> getPhoneUses();

    /**
     * A global asset dictionary, not scoped to any employee-client id.
     */
    @GET("asset/_dictionary")
    Call<AssetsResponse> getAssets();

    /**
     * Returns the same DependentsResponse type as getProfileDependents, but from
     * user/{eeClId}/dependents.
     */
    @GET("user/{eeClId}/dependents")
    Call<DependentsResponse> getDependents(@Path("eeClId") String eClId);

    /**
     * benefitId is required in the path. The filter query is optional.
     */
    @GET("user/{eeClId}/claims/benefit/{benefitId}/sub_groups")
    Call<TypeClaimSubGroupResponse> getClaimSubGroup(@Path("eeClId") String eClId, @Path("benefitId") String benefitId,
                                                     @Query("filter") String filter);

    /**
     * The years decode into YearResponse, the same type the two plan_maximums lists use.
     */
    @GET("user/{eeClId}/claims/history/years")
    Call<YearResponse> getClaimYears(@Path("eeClId") String eClId);

    /**
     * Unlike getClaimHistory, this sends a year instead of start and end dates and returns a raw
     * ResponseBody. Null filters are omitted.
     */
    @GET("user/{eeClId}/claims/history")
    Call<ResponseBody> getReportsClaimHistory(@Path("eeClId") String eClId, @Query("year") String year,
                                              @Query("benefitId") String benefitId, @Query("claimantId") String claimantId,
                                              @Query("claimPaymentStatusGroupId") String claimPaymentStatusGroupId);

    /**
     * YearResponse is reused here for the plan maximum benefit list.
     */
    @GET("user/{eeClId}/plan_maximums/benefits")
    Call<YearResponse> getPlanMaximumBenefits(@Path("eeClId") String eClId);

    /**
     * YearResponse is reused again for the family member list.
     */
    @GET("user/{eeClId}/plan_maximums/family_members")
    Call<YearResponse> getPlanMaximumFamilyMembers(@Path("eeClId") String eClId);

    /**
     * Returns a raw report body. benefitId and familyId are optional queries.
     */
    @GET("user/{eeClId}/plan_maximums")
    Call<ResponseBody> getReportsPlanMaximumBenefits(@Path("eeClId") String eClId, @Query("benefitId") String benefitId,
                                                     @Query("familyId") String familyId);

    //--------------------Coordination of Benefits Section Starts-------------------------//

    @GET("user/{eeClId}/cob")
    Call<COBResponse> getCoordOfBenefits(@Path("eeClId") String eClId);

    /**
     * Uses the same path as getCoordOfBenefits but decodes into GenericListResponse<COB>. Which
     * method is called decides how the same JSON is parsed.
     */
    @GET("user/{eeClId}/cob")
    Call<GenericListResponse<COB>> getCoordOfBenefitsList(@Path("eeClId") String eClId);

    /**
     * Returns the dependents that can be added, as COBDependent entries.
     */
    @GET("user/{eeClId}/cob/add/dependents")
    Call<GenericListResponse<COBDependent>> getCoordOfBenefitsDependents(@Path("eeClId") String eClId);


    /**
     * Returns the available types as id/name pairs.
     */
    @GET("user/{eeClId}/cob/cob_types")
    Call<GenericListResponse<IdName>> getCoordOfBenefitsCOBTypes(@Path("eeClId") String eClId);

    /**
     * Update uses PUT on cob/update and returns Call<Void>, so only the status shows success.
     */
    @PUT("user/{eeClId}/cob/update")
    Call<Void> updateCoordOfBenefits(@Path("eeClId") String eClId, @Body COB instruction);

    /**
     * Create uses POST on cob/add, also with no decoded reply.
     */
    @POST("user/{eeClId}/cob/add")
    Call<Void> createCoordOfBenefits(@Path("eeClId") String eClId, @Body COB instruction);


    /**
     * Lists proofs. The update, create and delete calls below use separate sub-paths.
     */
    @GET("user/{eeClId}/proofs")
    Call<GenericListResponse<Proof>> getProofs(@Path("eeClId") String eClId);

    /**
     * proofId fills the path, and the server's updated Proof is decoded in reply.
     */
    @PUT("user/{eeClId}/proofs/{proofId}/update")
    Call<Proof> updateProof(@Path("eeClId") String eClId, @Path("proofId") String proofID, @Body Proof instruction);

    /**
     * Posts a new Proof to proofs/add and decodes the server's copy.
     */
    @POST("user/{eeClId}/proofs/add")
    Call<Proof> createProof(@Path("eeClId") String eClId, @Body Proof instruction);

    /**
     * A DELETE that returns Call<Void>, so only the status shows the outcome.
     */
    @DELETE("user/{eeClId}/proofs/{proofId}/delete")
    Call<Void> deleteProof(@Path("eeClId") String eClId, @Path("proofId") String proofID);

    /**
     * Returns proof types as id/name pairs.
     */
    @GET("user/{eeClId}/proofs/proof_types")
    Call<GenericListResponse<IdName>> getProofTypes(@Path("eeClId") String eClId);

    /**
     * The image comes back as a raw body buffered in memory.
     */
    @GET("user/{eeClId}/proofs/{proofId}/image")
    Call<ResponseBody> getProofImage(@Path("eeClId") String eClId, @Path("proofId") String proofID);


    //---------------Beneficiaries Section start----------------------------

    @GET("user/{eeClId}/beneficiaries/life_beneficiaries")
    Call<GenericListResponse<BeneficiaryEditable>> getWorkingBeneficiaries(@Path("eeClId") String eClId);

    /**
     * Replaces one life beneficiary by id and decodes the server's copy.
     */
    @PUT("user/{eeClId}/beneficiaries/life_beneficiaries/{beneficiaryId}")
    Call<BeneficiaryEditable> updateWorkingBeneficiary(@Path("eeClId") String eClId, @Path("beneficiaryId") String beneficiaryId, @Body BeneficiaryEditable instruction);

    /**
     * Posts a new life beneficiary to the list path.
     */
    @POST("user/{eeClId}/beneficiaries/life_beneficiaries")
    Call<BeneficiaryEditable> createWorkingBeneficiary(@Path("eeClId") String eClId, @Body BeneficiaryEditable instruction);

    /**
     * This DELETE path ends in /delete, unlike the pension delete below.
     */
    @DELETE("user/{eeClId}/beneficiaries/life_beneficiaries/{beneficiaryId}/delete")
    Call<BeneficiaryEditable> deleteWorkingBeneficiary(@Path("eeClId") String eClId, @Path("beneficiaryId") String beneficiaryId);

    /**
     * The populate call is a GET that returns nothing to decode.
     */
    @GET("user/{eeClId}/beneficiaries/life_beneficiaries/populate")
    Call<Void> populateWorkingBeneficiariesTable(@Path("eeClId") String eClId);

    /**
     * Sends a SigningRedirectUrl and receives a SigningEnvelope. signingBeneficiaryFinish takes
     * that envelope as its body, so this call must complete before finish is called.
     */
    @POST("user/{eeClId}/beneficiaries/life_beneficiaries/signing/start")
    Call<SigningEnvelope> signingBeneficiaryStart(@Path("eeClId") String eClId, @Body SigningRedirectUrl instruction);

    /**
     * Posts back the envelope from the start call and decodes a SuccessPayload.
     */
    @POST("user/{eeClId}/beneficiaries/life_beneficiaries/signing/finish")
    Call<SuccessPayload> signingBeneficiaryFinish(@Path("eeClId") String eClId, @Body SigningEnvelope instruction);

//            PensionBeneficiaries Section

    @GET("user/{eeClId}/beneficiaries/pension")
    Call<GenericListResponse<BeneficiaryEditable>> getWorkingPensionBeneficiaries(@Path("eeClId") String eClId);

    /**
     * Mirrors the life beneficiary update, but under beneficiaries/pension.
     */
    @PUT("user/{eeClId}/beneficiaries/pension/{beneficiaryId}")
    Call<BeneficiaryEditable> updateWorkingPensionBeneficiary(@Path("eeClId") String eClId, @Path("beneficiaryId") String beneficiaryId, @Body BeneficiaryEditable instruction);

    /**
     * Posts a new pension beneficiary to the list path.
     */
    @POST("user/{eeClId}/beneficiaries/pension")
    Call<BeneficiaryEditable> createWorkingPensionBeneficiary(@Path("eeClId") String eClId, @Body BeneficiaryEditable instruction);

    /**
     * Unlike the life beneficiary delete, this DELETE path has no /delete suffix.
     */
    @DELETE("user/{eeClId}/beneficiaries/pension/{beneficiaryId}")
    Call<BeneficiaryEditable> deleteWorkingPensionBeneficiary(@Path("eeClId") String eClId, @Path("beneficiaryId") String beneficiaryId);

    /**
     * A populate GET for pension beneficiaries, with no reply decoded.
     */
    @GET("user/{eeClId}/beneficiaries/pension/populate")
    Call<Void> populateWorkingPensionBeneficiariesTable(@Path("eeClId") String eClId);

    /**
     * Pension signing follows the same two-step order: the envelope returned here is the body of
     * signingPensionBeneficiaryFinish.
     */
    @POST("user/{eeClId}/beneficiaries/pension/signing/start")
    Call<SigningEnvelope> signingPensionBeneficiaryStart(@Path("eeClId") String eClId, @Body SigningRedirectUrl instruction);

    /**
     * Posts back the pension signing envelope and decodes a SuccessPayload.
     */
    @POST("user/{eeClId}/beneficiaries/pension/signing/finish")
    Call<SuccessPayload> signingPensionBeneficiaryFinish(@Path("eeClId") String eClId, @Body SigningEnvelope instruction);

    /**
     * The path starts with webs/ before user/, so it resolves under a different prefix of the base
     * URL than the other user calls.
     */
    @GET("webs/user/{eeClId}/wp-savings/coverage")
    Call<WorkplaceSavingsInfo> getWorkplaceSavingInfo(@Path("eeClId") String eClId);

    /**
     * Shares the webs/ prefix and returns a single AncillaryBenefitInfo.
     */
    @GET("webs/user/{eeClId}/ancillary-benefit-coverage")
    Call<AncillaryBenefitInfo> getAncillaryBenefitInfo(@Path("eeClId") String eClId);
}
