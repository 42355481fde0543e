/*
 * Wraps any value with a mutable checked flag that starts false.
 */
package com.galtator.openapp.model

data class CheckableModel<T>(val data: T, var checked: Boolean = false)
