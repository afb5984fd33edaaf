/*
 * Holds an order-update action string that anything can read but only this object can assign.
 */
package com.bralarel.nowcandriver.util

object Const {
    var STATUS_ORDER_UPDATED = "com.nowcanpapua.client.ORDER_UPDATED"
        private set
}
