package com.dalvoza.androidsdk.listeners

/** Events of a captive (embedded) signing session; the same as those of online signing. */
interface DSCaptiveSigningListener : DSOnlineSigningListener
