/*
 * A cacheability flag, true by default, with optional error details.
 */
package com.dalvoza.androidsdk.dsmodels

class DSCacheable(var isCacheable: Boolean = true, var errorDetails: String? = null)
