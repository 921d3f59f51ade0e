/*
 * Wraps a click listener so that each tap makes the view unclickable for one second before the
 * listener runs.
 */
package jp.selrovik.modelc2.adapter

import android.view.View

/**
 * 任意のViewに付けられる、連続タップ多重起動抑止付きOnClickListener
 */
fun View.setOnSafeClickListener(listener: View.OnClickListener) {
    this.setOnClickListener(object : View.OnClickListener {
        override fun onClick(view: View) {
            view.apply {
                isClickable = false
                // Taps within the next 1000 ms are ignored until ReenableClickRunnable makes the
                // view clickable again.
                postDelayed(ReenableClickRunnable(view), 1000)
            }
            listener.onClick(view)
        }
    })
}
