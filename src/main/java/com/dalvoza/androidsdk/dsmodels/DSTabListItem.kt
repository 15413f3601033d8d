/*
 * isSelected and templateTabId are aliases over selected and tabId, not separate state.
 */
package com.dalvoza.androidsdk.dsmodels

/** An item of a list tab. */
class DSTabListItem(var tabId: String, var text: String, var value: String, var selected: Boolean) {
    @set:JvmName("setIsSelected")
    var isSelected: Boolean
        get() = selected
        set(value) { selected = value }

    val templateTabId: String get() = tabId
}
