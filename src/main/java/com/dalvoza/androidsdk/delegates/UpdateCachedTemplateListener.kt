/*
 * Receives the result of a template fetch and uses the template's last modified date to ask
 * DSTemplateDelegate to update the cached copy. A fetch failure or a missing date goes to the
 * supplied DSUpdateCachedTemplateListener. Both callbacks close the monitoring measurement
 * identified by performanceId.
 */
package com.dalvoza.androidsdk.delegates

import com.dalvoza.androidsdk.core.DSMCore
import com.dalvoza.androidsdk.core.exceptions.DSMCoreException
import com.dalvoza.androidsdk.core.exceptions.DSMException
import com.dalvoza.androidsdk.dsmodels.DSTemplateDefinition
import com.dalvoza.androidsdk.exceptions.DSTemplateException
import com.dalvoza.androidsdk.listeners.DSTemplateListener
import com.dalvoza.androidsdk.listeners.DSUpdateCachedTemplateListener

/**
 * Class {@link UpdateCachedTemplateListener} implements DSTemplateListener interface
 * 1- Inherits from DSTemplateListener interface
 * On completion it updates the cached template using the fetched last modified date.
 */
internal class UpdateCachedTemplateListener(
    private val updateCachedTemplateListener: DSUpdateCachedTemplateListener,
    private val performanceId: Long?,
    private val delegate: DSTemplateDelegate,
    private val templateId: String
) : DSTemplateListener {
    @Throws(DSMException::class)
    override fun onComplete(template: DSTemplateDefinition) {
        val fetchedDate = template.lastModified
        // Without a last modified date, the caller gets an error and getCachedTemplateAndUpdate is
        // never called.
        if (fetchedDate == null) {
            updateCachedTemplateListener.onError(DSTemplateException("Template last modified date is null"))
        } else {
            delegate.getCachedTemplateAndUpdate(
                templateId,
                fetchedDate,
                updateCachedTemplateListener
            )
        }
        // Runs after either branch. If the monitoring agent is null, nothing is posted.
        DSMCore.getInstance().monitoringAgent?.postProcess(performanceId)
    }

    @Throws(DSMCoreException::class)
    override fun onError(exception: DSTemplateException) {
        // Here the measurement is closed before the error is forwarded, unlike onComplete, which
        // closes it after its work.
        DSMCore.getInstance().monitoringAgent?.postProcess(performanceId)
        updateCachedTemplateListener.onError(exception)
    }
}
