/*
 * Sends taps on URL links in a TextView to a callback. findUrlAt turns the touch point into a text
 * offset and reads the first clickable span there, and onTouchEvent passes that span's URL to
 * onClick when the finger lifts.
 */
package jp.selrovik.modelc2.adapter

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

class UrlLinkMovementMethod(private val onClick: (String) -> Boolean) : LinkMovementMethod() {
    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val urlClicked = findUrlAt(widget, buffer, event)

        // The callback runs only on ACTION_UP over a URLSpan. If it returns false, and for every
        // other event, LinkMovementMethod's default handling runs.
        return if (event.action == MotionEvent.ACTION_UP &&
            urlClicked != null &&
            onClick(urlClicked)
        ) {
            true
        } else {
            super.onTouchEvent(widget, buffer, event)
        }
    }

    companion object {
        /**
         * Returns the URL of the first span at the touch coords if it is a URLSpan, otherwise null
         */
        private fun findUrlAt(view: TextView, spannable: Spannable, event: MotionEvent): String? {
            // Removing padding and adding scroll moves the touch into layout coordinates. For
            // example, x 50 with left padding 10 and scrollX 0 gives 40.
            val touchX = event.x.toInt() - view.totalPaddingLeft + view.scrollX
            val touchY = event.y.toInt() - view.totalPaddingTop + view.scrollY
            val layout = view.layout
            val off = layout.getOffsetForHorizontal(layout.getLineForVertical(touchY), touchX.toFloat())
            val spans = spannable.getSpans(off, off, ClickableSpan::class.java)

            // Only the first span counts, so a ClickableSpan there that is not a URLSpan gives
            // null.
            return (spans.getOrNull(0) as? URLSpan)?.url
        }
    }
}
