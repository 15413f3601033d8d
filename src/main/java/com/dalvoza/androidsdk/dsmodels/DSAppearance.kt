package com.dalvoza.androidsdk.dsmodels

import android.graphics.Bitmap

/** The look of the signing screens. */
class DSAppearance(
    var toolbarBackgroundColor: Int? = null,
    var toolbarTitleColor: Int? = null,
    var toolbarLogo: Bitmap? = null,
    var bottomToolbarAppearance: DSBottomToolbarAppearance? = null
)
