/*
 * Wraps one Android Location, which must be non-null.
 */
package com.dalvoza.androidsdk.domain.models

import android.location.Location

data class SigningApiGeoLocation(val location: Location)
