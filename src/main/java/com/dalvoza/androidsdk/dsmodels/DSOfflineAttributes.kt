/*
 * Device, GPS and hash data of an offline signing; only accountESignId can change after
 * construction.
 */
package com.dalvoza.androidsdk.dsmodels

class DSOfflineAttributes(
    val gpsLatitude: Double? = null,
    val gpsLongitude: Double? = null,
    val deviceModel: String? = null,
    val deviceName: String? = null,
    var accountESignId: String? = null,
    val offlineSigningHash: String? = null
)
