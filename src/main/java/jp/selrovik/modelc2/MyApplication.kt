/*
 * Sets up process-wide state once when the app starts. onCreate stores the application context in
 * a static field and initialises Realm. It builds a configuration for the modelc.realm file,
 * passes it with a key to RealmEncryptionHelper, and makes the returned configuration the Realm
 * default. It then registers this object as a process lifecycle observer and finally starts Koin
 * with three modules.
 */
package jp.selrovik.modelc2

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ProcessLifecycleOwner
import io.realm.Realm
import io.realm.RealmConfiguration
import jp.selrovik.modelc2.adapter.RealmEncryptionHelper
import jp.selrovik.modelc2.di.AppModule
import jp.selrovik.modelc2.di.CommonModule
import jp.selrovik.modelc2.di.ScreenModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class MyApplication : Application(), DefaultLifecycleObserver {

    companion object {
        @SuppressLint("StaticFieldLeak")
        var context: Context? = null
            /**
             * Only onCreate assigns this field, so any code reading it before the application is
             * created gets null.
             */
            private set

        var selectedId: String = ""

        var selecting: Boolean = false
    }

    override fun onCreate() {
        super<Application>.onCreate()

        // アプリケーションコンテキストを静的変数に保存
        context = this

        // 初期化Realm
        Realm.init(this)

        // Realmの設定
        val config = RealmConfiguration.Builder()
            .name("modelc.realm")
            .deleteRealmIfMigrationNeeded()
            .build()

        // マイグレーションの実行
        val encryptionKey = "aJAVbCaVKJHgYkzK7EMpRyLRzcJQgLMFWcsJhbwANbmdjkjHBJXUpNXFuM4RYsbp"
        val encryptedConfig = RealmEncryptionHelper.migrateToEncrypted(config, encryptionKey)

        // Realmのデフォルト設定
        Realm.setDefaultConfiguration(encryptedConfig)

        //установка слушателя жизненных циклов
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        // Koin starts after the context and the default Realm configuration are set, so objects
        // built through these modules find both ready.
        startKoin {
            androidContext(this@MyApplication)
            modules(CommonModule.getModule(), AppModule.getModule(), ScreenModule.getModule())
        }
    }
}
