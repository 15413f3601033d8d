/*
 * Shows the signed-in user's accounts in a single-choice list, labelled by name or else by id,
 * with the current account checked. A tap rewrites both the core network config and the stored
 * auth user for the chosen account, then reports onSuccess to the domain's authentication listener
 * with RESULT_OK. If the auth user can't be read, the error goes to the same listener and the
 * screen closes with RESULT_CANCELED.
 */
package com.dalvoza.androidsdk.ui.activities

import android.app.Activity
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.dalvoza.androidsdk.core.DSMCore
import com.dalvoza.androidsdk.core.network.model.DSMNetworkConfig
import com.dalvoza.androidsdk.core.util.DSMUtils
import com.dalvoza.androidsdk.domain.DSMDomain
import com.dalvoza.androidsdk.domain.models.AuthUser
import com.dalvoza.androidsdk.domain.rest.model.Account
import com.dalvoza.androidsdk.domain.util.AuthUtils
import com.dalvoza.androidsdk.dsmodels.DSAccount
import com.dalvoza.androidsdk.exceptions.DSAuthenticationException

/**
 * Lists the accounts of the signed-in user; the one picked becomes the user's account and is
 * reported to the authentication delegate's listener.
 */
class SwitchAccountActivity : DSIActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val authUser = try {
            AuthUtils.getAuthUser()
        } catch (exception: DSAuthenticationException) {
            // Without an auth user there is nothing to switch, so the screen closes before any
            // view is built.
            DSMDomain.getInstance().authenticationListener?.onError(exception)
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }
        // Missing user info gives an empty list, which is a screen with no rows.
        val accounts = AuthUtils.getUserInfo(this)?.accounts ?: emptyList()
        val listView = ListView(this)
        listView.choiceMode = ListView.CHOICE_MODE_SINGLE
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice,
            accounts.map { it.account_name ?: it.account_id })
        // indexOfFirst gives -1 when the current account is not in the list, so no row matches it.
        listView.setItemChecked(accounts.indexOfFirst { it.account_id == authUser.user.accountId }, true)
        listView.setOnItemClickListener { _, _, position, _ -> switchTo(authUser, accounts[position]) }
        setContentView(listView)
    }

    private fun switchTo(authUser: AuthUser, account: Account) {
        // The updated user keeps only the chosen account in its account list.
        val user = authUser.user.copy(accountId = account.account_id,
            accounts = listOf(DSAccount(account.account_name, account.account_id, account.is_default)))
        // The account's base_uri and DSMUtils.REST_API_PATH are joined with no separator added
        // between them.
        val restBaseUrl = "${account.base_uri}${DSMUtils.REST_API_PATH}"
        // The account server URL is kept and only the REST base changes. The config is replaced
        // before the auth user is stored and before the listener is told.
        DSMCore.getInstance().networkConfig = DSMNetworkConfig(
            DSMCore.getInstance().networkConfig.accountServerBaseUrl, restBaseUrl)
        // The existing auth session is reused unchanged, paired with the new user and REST base.
        AuthUtils.setAuthUser(AuthUser(user, authUser.authSession, restBaseUrl))
        DSMDomain.getInstance().authenticationListener?.onSuccess(user)
        setResult(Activity.RESULT_OK)
        finish()
    }
}
