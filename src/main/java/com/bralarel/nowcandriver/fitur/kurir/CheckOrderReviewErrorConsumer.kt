/*
 * RxJava error handler that accepts any Throwable and does nothing with it.
 */
package com.bralarel.nowcandriver.fitur.kurir

internal object CheckOrderReviewErrorConsumer :io.reactivex.functions.Consumer<Throwable>{
    override fun accept(t: Throwable) {

    }
}
