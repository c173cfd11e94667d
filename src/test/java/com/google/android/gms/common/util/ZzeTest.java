/*
 * Checks two static factories of zze. zza reads its arguments as key, value, key, value into a
 * map, and zzb collects its arguments into a set; both results must refuse changes.
 */
package com.google.android.gms.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class ZzeTest {

    @Test
    public void mapsAreReadOnlyAndARepeatedKeyKeepsTheLastValue() {
        // The keys a, b, a give two entries, and the later value 3 replaces 1.
        Map<String, Integer> map = zze.zza("a", 1, "b", 2, "a", 3);
        assertEquals(Map.of("a", 3, "b", 2), map);
        assertEquals(6, zze.zza("a", 1, "b", 2, "c", 3, "d", 4, "e", 5, "f", 6).size());
        assertThrows(UnsupportedOperationException.class, () -> map.put("c", 4));
    }

    @Test
    public void setsAreReadOnlyAndRepeatedElementsCollapse() {
        assertEquals(Set.of(), zze.zzb());
        assertEquals(Set.of("a"), zze.zzb("a"));
        assertEquals(Set.of("a"), zze.zzb("a", "a"));
        assertEquals(Set.of("a", "b"), zze.zzb("a", "b", "a"));
        assertEquals(Set.of("a", "b", "c"), zze.zzb("a", "b", "c", "a"));
        assertEquals(Set.of("a", "b", "c"), zze.zzb("a", "b", "a", "c", "b"));
        // The 300 values i % 299 repeat only 0 (at i = 0 and i = 299), so 299 distinct elements
        // must remain.
        Integer[] many = new Integer[300];
        for (int i = 0; i < many.length; i++) {
            many[i] = i % 299;
        }
        Set<Integer> large = zze.zzb(many);
        assertEquals(299, large.size());
        assertThrows(UnsupportedOperationException.class, () -> large.add(1000));
        assertThrows(UnsupportedOperationException.class, () -> zze.zzb("a", "b").add("c"));
    }
}
