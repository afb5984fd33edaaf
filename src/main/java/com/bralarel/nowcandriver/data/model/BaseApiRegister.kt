/*
 * Payload-free wrapper of only code and message; being Serializable lets it pass through Java
 * serialization.
 */
package com.bralarel.nowcandriver.data.model

import java.io.Serializable

data class BaseApiRegister(
    var code: Int,
    var message: String
) : Serializable
