package jp.selrovik.modelc2.adapter

import io.realm.Realm
import io.realm.RealmConfiguration
import java.io.File

/**
 * Realm暗号化の実装ヘルパークラス
 * Realm設定の作成を担当
 */
class RealmEncryptionHelper {

    companion object {

        /**
         * 暗号化済みファイルを使用する Realm 設定を作成する
         * 古いファイルが存在する場合は移行処理を行う
         * @param unencryptedConfig 既存の非暗号化設定
         * @param encryptionKey 暗号化キー
         * @return 暗号化済み Realm データベースファイルを使用する Realm 設定（移行に失敗した場合は既存の非暗号化設定）
         */
        fun migrateToEncrypted(unencryptedConfig: RealmConfiguration, encryptionKey: String): RealmConfiguration{
            // The encrypted file sits in the same directory, with the file name modelc.realm
            // replaced by modelc2.realm.
            val unencryptedFile = File(unencryptedConfig.path)
            val encryptedFile = File(
                unencryptedConfig.path.removeSuffix("modelc.realm") + "modelc2.realm"
            )
            var unencryptedRealm : Realm? = null
            // Copying runs only when the old file exists and no encrypted file exists yet, so this
            // step never overwrites an earlier copy.
            if(unencryptedFile.exists()){
                if(!encryptedFile.exists()){
                    try {
                        unencryptedRealm = Realm.getInstance(unencryptedConfig)
                        unencryptedRealm?.writeEncryptedCopyTo(encryptedFile, encryptionKey.toByteArray())
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // A failed copy keeps the old file in use and drops any partial copy, so
                        // the next start tries again.
                        encryptedFile.delete()
                        return unencryptedConfig
                    } finally {
                        unencryptedRealm?.close()
                    }
                    unencryptedFile.delete()
                }
            }
            // Otherwise the returned configuration points at modelc2.realm with the key, whether or
            // not any copy took place.
            return RealmConfiguration.Builder()
                .schemaVersion(20201228192500)
                .name("modelc2.realm")
                .encryptionKey(encryptionKey.toByteArray())
                .deleteRealmIfMigrationNeeded()
                .build()
        }

    }
}
