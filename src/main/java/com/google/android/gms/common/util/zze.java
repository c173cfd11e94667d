/*
 * Builds small unmodifiable maps and sets from fixed argument lists or a varargs array. Each
 * builder sizes its container through zzh or zzg, fills it, and wraps it in an unmodifiable view.
 * zzb picks a path by array length: empty and one-element inputs take ready-made immutable sets,
 * and three elements reuse the three-element zza.
 */
package com.google.android.gms.common.util;

import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class zze {

	// Small sets use the compact ArraySet, larger ones a HashSet
	private static <T> Set<T> zzg(int expectedSize, boolean flag) {
		// The threshold is inclusive, so 256 still gets an ArraySet and 257 a HashSet; load factor
		// 1.0 lets the HashSet hold expectedSize elements before it resizes.
		return expectedSize <= 256 ? new ArraySet(expectedSize) : new HashSet(expectedSize, 1.0f);
	}

	public static <K, V> Map<K, V> zza(K key1, V value1, K key2, V value2, K key3, V value3) {
		// If two keys are equal, the later put overwrites the earlier one, so the map can end up
		// with fewer than three entries.
		Map newMap = zzh(3, false);
		newMap.put(key1, value1);
		newMap.put(key2, value2);
		newMap.put(key3, value3);
		// Callers get a view that throws UnsupportedOperationException on any change.
		return Collections.unmodifiableMap(newMap);
	}

	public static <K, V> Map<K, V> zza(K key1, V value1, K key2, V value2, K key3, V value3, K key4, V value4, K key5, V value5, K key6, V value6) {
		Map newMap = zzh(6, false);
		newMap.put(key1, value1);
		newMap.put(key2, value2);
		newMap.put(key3, value3);
		newMap.put(key4, value4);
		newMap.put(key5, value5);
		newMap.put(key6, value6);
		return Collections.unmodifiableMap(newMap);
	}

	// Small maps use the compact ArrayMap, larger ones a HashMap
	private static <K, V> Map<K, V> zzh(int expectedSize, boolean flag) {
		return expectedSize <= 256 ? new ArrayMap(expectedSize) : new HashMap(expectedSize, 1.0f);
	}

	/**
	 * Equal arguments collapse into one element, so the result may hold one, two or three
	 * elements.
	 */
	public static <T> Set<T> zza(T first, T second, T third) {
		Set newSet = zzg(3, false);
		newSet.add(first);
		newSet.add(second);
		newSet.add(third);
		return Collections.unmodifiableSet(newSet);
	}

	public static <T> Set<T> zzb(T... elements) {
		// A null array fails here with NullPointerException.
		switch (elements.length) {
			case 0:
				return Collections.emptySet();
			case 1:
				return Collections.singleton(elements[0]);
			case 2: {
				Set pairSet = zzg(2, false);
				pairSet.add(elements[0]);
				pairSet.add(elements[1]);
				return Collections.unmodifiableSet(pairSet);
			}
			case 3:
				return zza(elements[0], elements[1], elements[2]);
			case 4: {
				Set quadSet = zzg(4, false);
				quadSet.add(elements[0]);
				quadSet.add(elements[1]);
				quadSet.add(elements[2]);
				quadSet.add(elements[3]);
				return Collections.unmodifiableSet(quadSet);
			}
			default:
				Set newSet = zzg(elements.length, false);
				// Duplicate elements in the array are kept once.
				Collections.addAll(newSet, elements);
				return Collections.unmodifiableSet(newSet);
		}
	}
}
