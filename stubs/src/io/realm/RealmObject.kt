// Stand-in for Realm Java's io.realm.RealmObject. Realm Java needs native libraries built for
// Android devices, which no JVM here can load; see Realm.kt. Subclasses are plain classes whose
// fields the stand-in stores; an object is managed while `realm` points at the instance holding it.
package io.realm

abstract class RealmObject {
    @Transient
    internal var realm: Realm? = null

    fun deleteFromRealm() {
        val owner = realm ?: throw IllegalStateException(
            "Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()"
        )
        owner.delete(this)
    }
}
