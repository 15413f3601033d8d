package com.dalvoza.androidsdk.delegates

/** Delegate for the envelopes of the signed-in user. */
class DSEnvelopeDelegate : DSBaseDelegate()
