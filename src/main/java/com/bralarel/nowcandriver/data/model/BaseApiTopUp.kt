/*
 * Wraps a code and message around a top_up payload whose type T each use site chooses.
 */
package com.bralarel.nowcandriver.data.model

data class BaseApiTopUp<T>(
    var code: Int,
    var message: String,
    var top_up: T
)
