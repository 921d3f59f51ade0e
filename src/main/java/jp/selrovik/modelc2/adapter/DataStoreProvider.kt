/*
 * Creates a Preferences DataStore stored in the file called name in the app's datastore directory.
 */
package jp.selrovik.modelc2.adapter

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.preferencesDataStoreFile

/**
 * DataStoreインスタンスを提供するプロバイダー
 */
object DataStoreProvider {

    /**
     * DataStoreインスタンスを作成
     */
    fun createDataStore(context: Context, name: String): DataStore<Preferences> {
        // Each call makes a new DataStore, and the library allows only one active instance per
        // file, so create it once per name and share it.
        return PreferenceDataStoreFactory.create { context.preferencesDataStoreFile(name) }
    }
}
