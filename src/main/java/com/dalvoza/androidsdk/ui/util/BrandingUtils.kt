/*
 * Copies optional colours and a logo from the app's appearance settings onto the top toolbar, the
 * status bar and a bottom button. Any setting left null keeps the view's current look.
 */
package com.dalvoza.androidsdk.ui.util

import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.dalvoza.androidsdk.dsmodels.DSAppearance

/** Applies an app's [DSAppearance] to the signing screens. */
object BrandingUtils {

    fun applyCustomAppearance(
        appearance: DSAppearance?,
        window: Window,
        toolbar: Toolbar,
        logo: ImageView,
        title: TextView,
        subtitle: TextView
    ) {
        // A null appearance leaves every view untouched.
        appearance ?: return
        appearance.toolbarBackgroundColor?.let {
            toolbar.setBackgroundColor(it)
            // The status bar gets the same colour as the toolbar, so the two look like one block.
            window.statusBarColor = it
        }
        appearance.toolbarTitleColor?.let {
            title.setTextColor(it)
            subtitle.setTextColor(it)
        }
        appearance.toolbarLogo?.let { logo.setImageBitmap(it) }
    }

    fun applyToolBarButtonStyle(appearance: DSAppearance?, button: Button, container: ViewGroup) {
        // With no appearance or no bottom-toolbar style, the method returns before changing
        // anything.
        val style = appearance?.bottomToolbarAppearance ?: return
        // The button background colour is set on the container, not on the button itself.
        style.buttonBackgroundColor?.let { container.setBackgroundColor(it) }
        style.buttonTextColor?.let { button.setTextColor(it) }
    }
}
