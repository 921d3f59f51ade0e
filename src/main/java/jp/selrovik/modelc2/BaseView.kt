package jp.selrovik.modelc2

/**
 * A screen's view; its presenter registers itself through [setPresenter].
 */
interface BaseView<T> {
    fun setPresenter(presenter: T)
}
