/*
 * Wraps a nullable list of ImageFlowInfo entries as one payload.
 */
package com.galtator.openapp.response

import com.galtator.openapp.ui.model.ImageFlowInfo

data class AssistantData(
    val images: List<ImageFlowInfo>?
)
