/*
 * When posted, it makes the held view clickable again, ending the lock set by
 * setOnSafeClickListener.
 */
package jp.selrovik.modelc2.adapter

import android.view.View

/**
 * クリック抑止状態を解除するRunnable
 */
class ReenableClickRunnable (private val view: View) : Runnable {
    override fun run() {
        view.isClickable = true
    }
}
