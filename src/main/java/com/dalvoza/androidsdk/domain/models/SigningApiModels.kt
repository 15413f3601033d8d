package com.dalvoza.androidsdk.domain.models

import android.location.Location

/** Messages of the signing page's script interface, parsed from its JSON. */
data class SigningApiAdoptSignatureTabDetails(val type: String?)

data class SigningApiCanFinishChanged(val canFinish: Boolean)

data class SigningApiConsumerDisclosure(val senderCompany: String?, val esignAgreement: String?)

data class SigningApiDeclineOptions(val reasons: List<String>? = null, val withdrawConsent: Boolean? = null)

data class SigningApiDeclineRequest(val reason: String?, val withdrawConsent: Boolean)

data class SigningApiError(val value: String?)

data class SigningApiFinish(val finished: Boolean)

data class SigningApiGeoLocation(val location: Location)

data class SigningApiSigningError(val errorMessage: String?, val title: String?, val reload: Boolean, val redirectUrl: String?)
