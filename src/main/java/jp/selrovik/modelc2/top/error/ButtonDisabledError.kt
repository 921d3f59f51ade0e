package jp.selrovik.modelc2.top.error

/**
 * An authentication was asked for before the top screen enabled its buttons.
 */
object ButtonDisabledError : Exception("Please wait until the screen is ready.")
