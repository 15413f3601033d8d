package com.dalvoza.androidsdk.ui.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import java.io.Serializable

/** The screen after a signer finishes: done, or go on with the other signers. */
class PostSigningActivity : DSIActivity() {

    enum class CurrentState : Serializable { IPS_FINISHED, SIGNING_FINISHED }

    companion object {
        /** Result: go on with the other signers of the envelope. */
        const val RESULT_CONTINUE = 1

        fun getIntent(context: Context, envelopeId: String, recipientId: String?, isOffline: Boolean, currState: CurrentState?): Intent =
            Intent(context, PostSigningActivity::class.java)
                .putExtra("EnvelopeId", envelopeId)
                .putExtra("RecipientId", recipientId)
                .putExtra("isOffline", isOffline)
                .putExtra("CurrentState", currState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val state = intent.getSerializableExtra("CurrentState") as? CurrentState
        setResult(if (state == CurrentState.IPS_FINISHED) RESULT_CONTINUE else Activity.RESULT_OK)
        finish()
    }
}
