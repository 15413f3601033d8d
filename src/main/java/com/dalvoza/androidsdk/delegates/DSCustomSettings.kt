package com.dalvoza.androidsdk.delegates

/** Settings an app gives the SDK's screens. */
class DSCustomSettings(var displayTemplateRecipientsScreen: Boolean? = null)
