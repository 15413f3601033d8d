package com.dalvoza.androidsdk.delegates

/** Base of the SDK's delegates. */
abstract class DSBaseDelegate
