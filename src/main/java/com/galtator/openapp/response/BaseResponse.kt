/*
 * Generic response envelope: an Int code, a nullable message and nullable data of type T.
 */
package com.galtator.openapp.response

open class BaseResponse<T> {
    val code: Int = 0
    var data: T? = null
    val message: String? = null

}
