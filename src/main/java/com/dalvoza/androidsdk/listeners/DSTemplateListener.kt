/*
 * Outcome of retrieving a template: its full definition, or a template exception.
 */
package com.dalvoza.androidsdk.listeners

import com.dalvoza.androidsdk.dsmodels.DSTemplateDefinition
import com.dalvoza.androidsdk.exceptions.DSTemplateException

interface DSTemplateListener {
    fun onComplete(template: DSTemplateDefinition)
    fun onError(exception: DSTemplateException)
}
