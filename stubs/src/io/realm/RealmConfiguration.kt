// Stand-in for Realm Java's io.realm.RealmConfiguration. Realm Java needs native libraries built
// for Android devices, which no JVM here can load; see Realm.kt. The file lives in the directory
// Realm.init(context) gave (context.filesDir), under the configured name. The key and schema
// version are checked as Realm checks them, then not used: the stand-in neither encrypts nor
// keeps a schema.
package io.realm

import java.io.File

class RealmConfiguration private constructor(val path: String) {

    class Builder {
        private val directory: File = Realm.directory()
        private var name = "default.realm"

        fun name(filename: String): Builder = apply {
            require(filename.isNotEmpty()) { "A non-empty filename must be provided" }
            name = filename
        }

        fun encryptionKey(key: ByteArray): Builder = apply {
            require(key.size == 64) { "The provided key must be 64 bytes. Yours was: ${key.size}" }
        }

        fun schemaVersion(schemaVersion: Long): Builder = apply {
            require(schemaVersion >= 0) { "Realm schema version numbers must be 0 (zero) or higher. Yours was: $schemaVersion" }
        }

        /** No schema is kept, so no migration is ever needed and nothing is deleted. */
        fun deleteRealmIfMigrationNeeded(): Builder = this

        fun build(): RealmConfiguration = RealmConfiguration(File(directory, name).absolutePath)
    }
}
