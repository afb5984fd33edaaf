/*
 * Gives a fresh random string on every call, used as a cache-buster ("?hash=") and as a file name.
 */
package com.bralarel.nowcandriver.util

import java.util.UUID

class RandomHash {
    fun getRandomHash(): String = UUID.randomUUID().toString().replace("-", "")
}
