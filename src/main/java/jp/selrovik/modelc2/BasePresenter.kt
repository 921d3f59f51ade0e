package jp.selrovik.modelc2

/**
 * A screen's presenter; its view calls [start] once it is shown.
 */
interface BasePresenter {
    fun start()
}
