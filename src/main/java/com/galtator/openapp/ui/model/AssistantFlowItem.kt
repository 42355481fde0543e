/*
 * Pairs an integer flow type, named by the companion constants, with optional FlowInfo data.
 */
package com.galtator.openapp.ui.model

data class AssistantFlowItem(val flowType: Int, val data: FlowInfo? = null) {
    companion object {
        const val SHORTCUTS = 2
        const val VM_DASHBOARD = 3
        const val IMAGE = 4
    }
}
