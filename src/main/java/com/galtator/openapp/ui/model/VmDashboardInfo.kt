/*
 * Pairs an install task with performance figures as a FlowInfo; both fields can be reassigned.
 */
package com.galtator.openapp.ui.model

data class VmDashboardInfo(
    var installTask: InstallTaskInfo,
    var performance: VmPerformanceInfo
) : FlowInfo()
