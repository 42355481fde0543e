/*
 * Wraps a nullable, mutable list of app shortcuts as a FlowInfo.
 */
package com.galtator.openapp.ui.model

data class ShortcutFlowInfo(
    val shortcuts: MutableList<AppShortcutInfo>?
) : FlowInfo()
