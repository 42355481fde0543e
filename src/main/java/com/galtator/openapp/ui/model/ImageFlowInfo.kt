/*
 * Flow payload pairing an optional image URI with an optional route URI.
 */
package com.galtator.openapp.ui.model

data class ImageFlowInfo(
    val imageUri: String? = null,
    val routeUri: String? = null
) : FlowInfo()
