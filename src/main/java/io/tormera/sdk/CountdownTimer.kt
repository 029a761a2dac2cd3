package io.tormera.sdk

import android.os.Handler
import android.os.Looper

/** Calls onFinish on the main looper once the time has passed, unless cancelled first. */
class CountdownTimer(private val millis: Long, onFinish: () -> Unit) {
    private val handler = Handler(Looper.getMainLooper())
    private val finish = Runnable(onFinish)

    fun start() {
        handler.postDelayed(finish, millis)
    }

    fun cancel() {
        handler.removeCallbacks(finish)
    }
}
