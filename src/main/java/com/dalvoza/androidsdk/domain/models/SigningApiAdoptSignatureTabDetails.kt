package com.dalvoza.androidsdk.domain.models

/** Messages of the signing page's script interface, parsed from its JSON. */
data class SigningApiAdoptSignatureTabDetails(val type: String?)
