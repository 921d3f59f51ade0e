/*
 * Passes values between navigation destinations through the SavedStateHandle of back stack
 * entries: setResult writes into the previous entry, and getResultOnce reads from the current one.
 */
package jp.selrovik.modelc2.adapter

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController

fun <T> Fragment.getResultOnce(lifecycleOwner: LifecycleOwner, key: String, onChanged: (T) -> Unit) {
    this.findNavController().currentBackStackEntry?.savedStateHandle?.getLiveData<T>(key)?.observe(lifecycleOwner, Observer<T> {
        onChanged(it)
        // Removing the key after delivery clears the value from the handle, so it is not read
        // again later.
        this@getResultOnce.findNavController().currentBackStackEntry?.savedStateHandle?.remove<T>(key)
    })
}

fun <T> Fragment.setResult(key: String, value: T) {
    this.findNavController().previousBackStackEntry?.savedStateHandle?.set(key, value)
}
