/*
 * Tells a full signature from initials, as DSDrawListener reports drawings.
 */
package com.dalvoza.androidsdk.dsmodels

enum class DSSignatureType { SIGNATURE, INITIALS }
