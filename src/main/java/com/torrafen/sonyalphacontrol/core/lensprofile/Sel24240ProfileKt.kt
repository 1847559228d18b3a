@file:JvmName("Sel24240ProfileKt")

package com.torrafen.sonyalphacontrol.core.lensprofile

import java.util.TreeMap

/** Kotlin's stdlib `sortedMapOf` is typed as SortedMap; this returns a TreeMap. */
internal fun <K : Comparable<K>, V> sortedMapOf(vararg pairs: Pair<K, V>): TreeMap<K, V> {
    // A duplicate key keeps the last value given.
    val m = TreeMap<K, V>()
    for ((k, v) in pairs) m[k] = v
    return m
}
