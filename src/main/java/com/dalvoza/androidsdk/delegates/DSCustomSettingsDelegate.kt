/*
 * Holds the app's optional custom settings; null until the app sets them.
 */
package com.dalvoza.androidsdk.delegates

class DSCustomSettingsDelegate : DSBaseDelegate() {
    var customSettings: DSCustomSettings? = null
}
