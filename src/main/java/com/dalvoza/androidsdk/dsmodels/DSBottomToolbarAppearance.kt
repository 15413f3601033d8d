/*
 * Optional button colors and image visibility of the bottom toolbar.
 */
package com.dalvoza.androidsdk.dsmodels

class DSBottomToolbarAppearance(
    var buttonBackgroundColor: Int? = null,
    var buttonTextColor: Int? = null,
    var bottomToolbarDocuSignImageVisibility: Boolean? = null
)
