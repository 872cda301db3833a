// Stand-in for Firebase Realtime Database (com.google.firebase.database), which no reachable
// registry serves: an in-memory tree in this process. setValue stores its value under the
// reference's path, push() makes a unique child key, and a single-value read answers with what is
// stored there.
package com.google.firebase.database

import java.util.concurrent.atomic.AtomicLong

class FirebaseDatabase private constructor() {
    internal val root = mutableMapOf<String, Any?>()

    fun getReference(path: String) = DatabaseReference(this, path.split('/').filter { it.isNotEmpty() })

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance() = instance
    }
}

class DatabaseReference internal constructor(private val database: FirebaseDatabase, private val path: List<String>) {
    fun child(pathString: String) = DatabaseReference(database, path + pathString.split('/').filter { it.isNotEmpty() })

    // Keys begin with the time, so they sort in the order they were made.
    fun push() = child("%013d-%06d".format(System.currentTimeMillis(), pushCount.incrementAndGet()))

    fun setValue(value: Any?) = synchronized(database) {
        var node = database.root
        for (key in path.dropLast(1)) {
            @Suppress("UNCHECKED_CAST")
            node = node[key] as? MutableMap<String, Any?> ?: mutableMapOf<String, Any?>().also { node[key] = it }
        }
        if (value == null) node.remove(path.last()) else node[path.last()] = value
    }

    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        val value = synchronized(database) {
            path.fold(database.root as Any?) { node, key -> (node as? Map<*, *>)?.get(key) }
        }
        listener.onDataChange(DataSnapshot(value))
    }

    private companion object {
        val pushCount = AtomicLong()
    }
}

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}

class DataSnapshot internal constructor(val value: Any?)

class DatabaseError
