/*
 * Holds a reassignable list of InstallQueueInfo entries, replaced by assigning tasks.
 */
package com.galtator.openapp.ui.model

import com.galtator.openapp.model.InstallQueueInfo

data class InstallTaskInfo(var tasks: List<InstallQueueInfo>)
