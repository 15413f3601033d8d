package com.dalvoza.androidsdk.ui.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.dalvoza.androidsdk.ui.R
import java.io.Serializable

/** The screen after a signer finishes: the signing-complete message, then done, or go on with the other signers. */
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
        setContentView(R.layout.ds_post_signing_activity)
        findViewById<Button>(R.id.ds_post_signing_done).setOnClickListener { close(Activity.RESULT_OK) }
        // After an in-person signer, the host can go on with the envelope's other signers.
        findViewById<Button>(R.id.ds_post_signing_continue).apply {
            if (intent.getSerializableExtra("CurrentState") == CurrentState.IPS_FINISHED) visibility = View.VISIBLE
            setOnClickListener { close(RESULT_CONTINUE) }
        }
    }

    private fun close(result: Int) {
        setResult(result)
        finish()
    }
}
