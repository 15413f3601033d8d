/*
 * Pairs an envelope with a mutable flag that marks it as failed.
 */
package com.dalvoza.androidsdk.domain.models

import com.dalvoza.androidsdk.dsmodels.DSEnvelope

class EnvelopePair(val envelope: DSEnvelope, var isError: Boolean)
