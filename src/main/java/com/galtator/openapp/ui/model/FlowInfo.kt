/*
 * Open base type with no state, extended by flow payloads such as ImageFlowInfo.
 */
package com.galtator.openapp.ui.model

open class FlowInfo
