/*
 * Checks TileDataV0's parameter text, where each pair is written as key:value; and any : or ;
 * inside a key or value is escaped by a backslash. The tests also pin that parsing adds to an
 * existing map rather than replacing it, and that the header getters match key case exactly.
 */
package com.evrovan.map.mobile.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class TileDataV0Test {

    @Test
    public void paramsEscapeSeparatorsAndRoundTrip() {
        Map<String, String> kv = new HashMap<>();
        kv.put("a:b", "c;d");
        assertEquals("a\\:b:c\\;d;", new String(TileDataV0.serParams(kv)));
        Map<String, String> back = new HashMap<>();
        TileDataV0.deserParams(TileDataV0.serParams(kv), back);
        assertEquals(kv, back);
    }

    @Test
    public void deserKeepsExistingAndDropsUnterminatedPair() {
        Map<String, String> kv = new HashMap<>();
        kv.put("old", "1");
        // The trailing "d:e" has no closing ;, so only a:b is added beside old, giving two
        // entries.
        TileDataV0.deserParams("a\\:b:c;d:e".getBytes(), kv);
        assertEquals(2, kv.size());
        assertEquals("c", kv.get("a:b"));
    }

    @Test
    public void headerAccessorsMatchExactKeys() {
        TileDataV0 t = new TileDataV0();
        t.setParams("Etag:x;Last-Modified:Mon;max-age:60;".getBytes());
        // setParams(null) keeps the pairs set just before.
        t.setParams(null);
        assertEquals("x", t.getEtag());
        assertEquals("Mon", t.getLastModified());
        assertEquals("60", t.getMaxAge());
        TileDataV0 u = new TileDataV0();
        // Lookup is case-sensitive: "ETag" does not count as "Etag".
        u.setParams("ETag:x;".getBytes());
        assertFalse(u.hasEtag());
        assertFalse(u.hasLastModified());
        assertTrue(t.hasMaxAge());
    }
}
