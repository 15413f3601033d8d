/*
 * Declares no fields, so a response parsed into it keeps no data.
 */
package com.dalvoza.androidsdk.domain.rest.model

class AccountSettings
