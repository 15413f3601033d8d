package com.dalvoza.androidsdk.core.performance

import android.content.Context

import com.dalvoza.androidsdk.core.DSMCore
import com.dalvoza.androidsdk.core.exceptions.DSMCoreException
import com.dalvoza.androidsdk.core.util.DSISharedPreferences

/**
 * Times method calls and reports their start and end times to the telemetry delegate.
 */
class DSMMonitoringAgent {

    private val performanceMap = HashMap<Long, Performance>()
    private var lastId = 0L

    @Throws(DSMCoreException::class)
    fun preProcess(className: String?, methodName: String?): Long? {
        val context = DSMCore.getInstance().context
        val sp = DSISharedPreferences(context)
        val enablePerformance = sp.enablePerformanceMonitoring

        if (enablePerformance) {
            val performance = Performance()
            performance.startTime = System.currentTimeMillis()
            performance.className = className
            performance.methodName = methodName

            // Each timed call gets its own id, so calls started in the same millisecond (nested or
            // recursive ones) keep their own entries.
            val id = ++lastId
            performanceMap[id] = performance
            return id
        }
        // Null when monitoring is off; postProcess ignores a null id.
        return null
    }

    @Throws(DSMCoreException::class)
    fun postProcess(performanceId: Long?) {
        val context = DSMCore.getInstance().context
        val sp = DSISharedPreferences(context)
        val enablePerformance = sp.enablePerformanceMonitoring

        // Nothing is reported if monitoring was turned off after preProcess. A reported entry is
        // removed; the others stay until clear() runs.
        if (enablePerformance && performanceId != null && performanceMap.containsKey(
                performanceId
            )
        ) {
            val performance = performanceMap.remove(performanceId)
            performance?.let {
                it.endTime = System.currentTimeMillis()
                val method: String = it.className + "." + it.methodName
                DSMCore.getInstance().telemetryDelegate.cachePerformanceMetricsEvent(
                    method,
                    it.startTime,
                    it.endTime
                )
            }
        }
    }

    fun clear() {
        performanceMap.clear()
    }

    class Performance {
        var startTime: Long = 0
        var endTime: Long = 0
        var className: String? = null
        var methodName: String? = null
    }
}
