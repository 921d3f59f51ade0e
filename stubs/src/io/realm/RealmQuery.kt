// Stand-in for Realm Java's io.realm.RealmQuery, RealmResults and Sort. Realm Java needs native
// libraries built for Android devices, which no JVM here can load; see Realm.kt. A query works on
// the objects its Realm held when where() was called.
package io.realm

enum class Sort { ASCENDING, DESCENDING }

class RealmQuery<E : RealmObject> internal constructor(private var rows: List<E>) {

    /**
     * An unknown field throws only when a row exists; Realm always throws.
     */
    fun equalTo(fieldName: String, value: String?): RealmQuery<E> =
        apply { rows = rows.filter { fieldValue(it, fieldName) == value } }

    /** Nulls sort first, as in Realm; ties keep their stored order. */
    fun sort(fieldName: String, sortOrder: Sort): RealmQuery<E> = apply {
        val ascending = Comparator<E> { a, b ->
            @Suppress("UNCHECKED_CAST")
            compareValues(fieldValue(a, fieldName) as Comparable<Any>?, fieldValue(b, fieldName) as Comparable<Any>?)
        }
        rows = rows.sortedWith(if (sortOrder == Sort.ASCENDING) ascending else ascending.reversed())
    }

    fun findAll(): RealmResults<E> = RealmResults(rows)

    fun findFirst(): E? = rows.firstOrNull()
}

class RealmResults<E : RealmObject> internal constructor(private val rows: List<E>) : AbstractList<E>() {
    override val size: Int get() = rows.size
    override fun get(index: Int): E = rows[index]
}
