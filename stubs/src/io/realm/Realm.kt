// Stand-in for Realm Java (io.realm.Realm). Realm Java needs native libraries built for Android
// devices, which no JVM here can load, so this plain replacement keeps the objects in memory and
// stores them for real as JSON in the file at RealmConfiguration.path: read when an instance
// opens, written when a transaction commits. Encryption is not modelled: the key is checked for
// its length only and files are written in plain text. Only the members the app calls exist.
package io.realm

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import java.io.Closeable
import java.io.File
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.Date

class Realm private constructor(configuration: RealmConfiguration) : Closeable {

    fun interface Transaction {
        fun execute(realm: Realm)
    }

    private val file = File(configuration.path)
    /**
     * Each instance reads the file for itself when it opens. Unlike Realm, it never sees commits
     * made through another open instance.
     */
    private val objects: MutableList<RealmObject> = read(file)
    private var closed = false
    private var inTransaction = false

    init {
        // As Realm does, opening an instance creates its file.
        if (!file.exists()) write(file)
    }

    fun <E : RealmObject> where(clazz: Class<E>): RealmQuery<E> {
        checkOpen()
        return RealmQuery(objects.filter { it.javaClass == clazz }.map { clazz.cast(it) })
    }

    /**
     * Runs the transaction and writes the file when it returns; if it throws, the objects get
     * back the values they had before it and the exception is rethrown.
     */
    fun executeTransaction(transaction: Transaction) {
        checkOpen()
        check(!inTransaction) { "The Realm is already in a write transaction" }
        val before = objects.map { it to copy(it, null) }
        inTransaction = true
        try {
            transaction.execute(this)
            write(file)
        } catch (e: Throwable) {
            objects.clear()
            before.forEach { (obj, saved) -> copyFields(saved, obj); obj.realm = this; objects += obj }
            throw e
        } finally {
            inTransaction = false
        }
    }

    /**
     * The object is stored as a copy; the one passed in stays unmanaged. The app's classes have
     * no @PrimaryKey, so, as in Realm, every call adds a new object.
     */
    fun insertOrUpdate(obj: RealmObject) {
        checkInTransaction()
        objects += copy(obj, this)
    }

    fun <E : RealmObject> copyFromRealm(obj: E): E {
        require(obj.realm === this && !closed) { "Only valid managed objects can be copied from Realm." }
        return copy(obj, null)
    }

    fun <E : RealmObject> copyFromRealm(objects: Iterable<E>): List<E> = objects.map { copyFromRealm(it) }

    fun writeEncryptedCopyTo(destination: File, key: ByteArray) {
        checkOpen()
        require(key.size == 64) { "The provided key must be 64 bytes. Yours was: ${key.size}" }
        check(!destination.exists()) { "File at path '${destination.path}' already exists" }
        write(destination)
    }

    override fun close() {
        closed = true
    }

    internal fun delete(obj: RealmObject) {
        checkInTransaction()
        objects.remove(obj)
        obj.realm = null
    }

    /**
     * There is no thread check: unlike Realm, an instance can be used from any thread.
     */
    private fun checkOpen() =
        check(!closed) { "This Realm instance has already been closed, making it unusable." }

    private fun checkInTransaction() {
        checkOpen()
        check(inTransaction) { "Cannot modify managed objects outside of a write transaction." }
    }

    private fun read(from: File): MutableList<RealmObject> {
        val text = synchronized(fileLock) { if (from.exists()) from.readText() else null }
        val json = JSONObject(text ?: return mutableListOf())
        val result = mutableListOf<RealmObject>()
        for (className in json.keys()) {
            val clazz = Class.forName(className).asSubclass(RealmObject::class.java)
            val rows = json.getJSONArray(className)
            for (i in 0 until rows.length()) {
                val row = rows.getJSONObject(i)
                val obj = newInstance(clazz)
                fieldsOf(clazz).filter { row.has(it.name) }.forEach { it.set(obj, fromJson(row.get(it.name), it.type)) }
                obj.realm = this
                result += obj
            }
        }
        return result
    }

    private fun write(to: File) {
        val json = JSONObject()
        objects.groupBy { it.javaClass }.forEach { (clazz, rows) ->
            json.put(clazz.name, JSONArray(rows.map { obj ->
                JSONObject().apply {
                    fieldsOf(clazz).forEach { f ->
                        val value = f.get(obj)
                        put(f.name, if (value is Date) value.time else value ?: JSONObject.NULL)
                    }
                }
            }))
        }
        // Written beside the file and renamed over it, so a reader never sees half a file.
        synchronized(fileLock) {
            to.parentFile?.mkdirs()
            File(to.path + ".tmp").apply { writeText(json.toString()) }.renameTo(to)
        }
    }

    companion object {
        private val fileLock = Any()
        private var filesDir: File? = null
        private var defaultConfiguration: RealmConfiguration? = null

        @JvmStatic
        fun init(context: Context) {
            filesDir = context.filesDir
            defaultConfiguration = RealmConfiguration.Builder().build()
        }

        @JvmStatic
        fun setDefaultConfiguration(configuration: RealmConfiguration) {
            defaultConfiguration = configuration
        }

        @JvmStatic
        fun getDefaultInstance(): Realm =
            Realm(checkNotNull(defaultConfiguration) { "Call `Realm.init(Context)` before calling this method." })

        @JvmStatic
        fun getInstance(configuration: RealmConfiguration): Realm = Realm(configuration)

        internal fun directory(): File =
            checkNotNull(filesDir) { "Call `Realm.init(Context)` before creating a RealmConfiguration" }
    }
}

/** The stored fields of a RealmObject class: every non-static, non-transient field below RealmObject. */
internal fun fieldsOf(clazz: Class<*>): List<Field> =
    generateSequence(clazz) { it.superclass }
        .takeWhile { it != RealmObject::class.java && it != Any::class.java }
        .flatMap { it.declaredFields.asSequence() }
        .filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) }
        .onEach { it.isAccessible = true }
        .toList()

internal fun fieldValue(obj: RealmObject, fieldName: String): Any? =
    (fieldsOf(obj.javaClass).firstOrNull { it.name == fieldName }
        ?: throw IllegalArgumentException("Invalid query: field '$fieldName' not found in class '${obj.javaClass.simpleName}'."))
        .get(obj)

private fun <E : RealmObject> newInstance(clazz: Class<E>): E =
    clazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()

private fun copyFields(from: RealmObject, to: RealmObject) =
    fieldsOf(from.javaClass).forEach { f -> f.set(to, f.get(from).let { if (it is Date) Date(it.time) else it }) }

private fun <E : RealmObject> copy(obj: E, managedBy: Realm?): E =
    newInstance(obj.javaClass).also { copyFields(obj, it); it.realm = managedBy }

private fun fromJson(value: Any, type: Class<*>): Any? = when {
    value == JSONObject.NULL -> null
    type == Date::class.java -> Date((value as Number).toLong())
    type == Long::class.javaObjectType || type == Long::class.javaPrimitiveType -> (value as Number).toLong()
    type == Int::class.javaObjectType || type == Int::class.javaPrimitiveType -> (value as Number).toInt()
    type == Double::class.javaObjectType || type == Double::class.javaPrimitiveType -> (value as Number).toDouble()
    type == Float::class.javaObjectType || type == Float::class.javaPrimitiveType -> (value as Number).toFloat()
    else -> value
}
