/*
 * Exercises TileManager's static tile store and city-file functions on files in a JUnit temporary
 * folder. init sets the static base path that every later call uses, so each test inits a fresh
 * folder before writing. Tiles are keyed by all four ints: swapping the first two or changing the
 * last one misses the tile. Progress callbacks receive a current and a total count and return
 * whether to go on.
 */
package com.evrovan.map.mobile.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TileManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The sizes summed in the cache summary are the byte lengths of these texts.
     */
    private static TileDataV0 tile(String data, long expireTime) {
        TileDataV0 t = new TileDataV0();
        t.setData(data.getBytes());
        t.setExpireTime(expireTime);
        return t;
    }

    @Test
    public void writesAreRefusedBeforeInit() throws Exception {
        Field f = TileManager.class.getDeclaredField("basePath");
        f.setAccessible(true);
        // basePath is static, so a test run earlier in the same process would otherwise leave it
        // set and let these writes succeed.
        f.set(null, null);
        assertFalse(TileManager.addTile(1, 2, 3, 0, new byte[] {1}));
        assertFalse(TileManager.addTile(tmp.getRoot().getPath(), 1, 2, 3, 0, new byte[] {1}));
        assertFalse(TileManager.addTileV0(1, 2, 3, 0, tile("a", 0)));
    }

    @Test
    public void v0TileKeepsDataParamsAndKey() throws Exception {
        TileManager.init(tmp.newFolder().getPath());
        TileDataV0 t = tile("png", 123);
        t.setParam("Etag", "a;b:c");
        assertTrue(TileManager.addTileV0(1, 2, 3, 0, t));
        TileDataV0 back = TileManager.getTileV0(1, 2, 3, 0);
        // A tile read back is marked as coming from the cache, so the original is marked the same
        // way before the equality check.
        t.setFromCache(true);
        assertEquals(t, back);
        assertNull(TileManager.getTileV0(2, 1, 3, 0));
        assertNull(TileManager.getTileV0(1, 2, 3, 1));
    }

    @Test
    public void expiredTilesAreCleanedAndClearStopsOnFalse() throws Exception {
        TileManager.init(tmp.newFolder().getPath());
        long now = System.currentTimeMillis();
        TileManager.addTileV0(1, 1, 1, 0, tile("fresh", now + 60000));
        // Expired a second ago, so it is the single garbage tile.
        TileManager.addTileV0(2, 1, 1, 0, tile("old", now - 1000));
        TileManager.addTileV0(3, 1, 1, 0, tile("next", now + 60000));
        Summary s = TileManager.getCacheSummary();
        assertEquals(3, s.getCacheTileCount());
        // Data bytes: "fresh" 5, "old" 3, "next" 4, total 12; the garbage size of 3 is "old"
        // alone.
        assertEquals(12, s.getCacheTileSize());
        assertEquals(1, s.getCacheGarbageTileCount());
        assertEquals(3, s.getCacheGarbageTileSize());

        assertTrue(TileManager.cleanCacheGarbage(null));
        assertNull(TileManager.getTileV0(2, 1, 1, 0));
        // Moving tile 3's expire time into the past makes it the only garbage, since tile 2 is
        // already gone.
        assertTrue(TileManager.updateTileV0ExpireTime(3, 1, 1, 0, now - 1));
        assertEquals(1, TileManager.getCacheSummary().getCacheGarbageTileCount());

        List<Long> seen = new ArrayList<>();
        // Returning false after the first tile stops the clear: one callback call, one tile left,
        // and clearCache reports false.
        assertFalse(TileManager.clearCache((current, total) -> {
            seen.add(current);
            return false;
        }));
        assertEquals(1, seen.size());
        assertEquals(1, TileManager.getCacheSummary().getCacheTileCount());
        assertTrue(TileManager.clearCache(null));
        assertEquals(0, TileManager.getCacheSummary().getCacheTileCount());
    }

    @Test
    public void cityFileIsPackedReadAndUnpacked() throws Exception {
        TileManager.init(tmp.newFolder().getPath());
        String src = tmp.newFolder().getPath();
        TileManager.addTile(src, 5, 6, 12, 0, "png".getBytes());
        TileManager.addTile(src, 7, 4, 14, 1, "xy".getBytes());
        File head = tmp.newFile();
        // The third line holds four numbers; below, 6 is read back as the centre's x and 13 as the
        // expected layer.
        Files.write(head.toPath(), "北京\n20240101\n110000 6 5 13\n".getBytes("UTF-8"));
        String cpk = tmp.getRoot() + "/bj.cpk";
        List<Long> seen = new ArrayList<>();
        // seen.add returns true, so packing goes on; the callback runs once per tile.
        assertTrue(TileManager.pack(head.getPath(), src, cpk, (current, total) -> seen.add(total)));
        assertEquals(2, seen.size());

        assertTrue(TileManager.checkCityFile(cpk));
        assertEquals("北京", new String(TileManager.getCityNameFromCityFile(cpk), "UTF-8"));
        assertEquals("20240101", TileManager.getVersionFromCityFile(cpk));
        assertEquals(2, TileManager.getTileCountFromCityFile(cpk));
        // Data bytes of both tiles: "png" 3 plus "xy" 2.
        assertEquals(5, TileManager.getTileDataTotalSize(cpk));
        assertEquals(6, TileManager.getCityCenterFromFile(cpk).x);
        assertEquals(13, TileManager.getExpectLayerFromCityFile(cpk));
        TileManager.OffsetAndLength layers = TileManager.getLayerStartAndCountFromCityFile(cpk);
        // Layers run from 12 to 14, so the start is 12 and the count is 3, the empty layer 13
        // included.
        assertEquals(12, layers.offset);
        assertEquals(3, layers.length);
        // Only the tile at layer 14 falls between layers 13 and 14, so its 7 and 4 give minX and
        // maxY.
        CityBound b = TileManager.getCityBoundFromCityFile(13, 14, cpk);
        assertEquals(7, b.minX);
        assertEquals(4, b.maxY);
        TileManager.OffsetAndLength at = TileManager.getTileOffsetAndLengthFromCityFile(cpk, 7, 4, 14, 1);
        // offset and length index the raw file bytes, so slicing the file yields the stored tile
        // data.
        assertEquals("xy", new String(Files.readAllBytes(new File(cpk).toPath()), at.offset, at.length));
        assertTrue(TileManager.setAdminCode(cpk, 120000));
        assertEquals(120000, TileManager.getAdminCode(cpk));

        assertTrue(TileManager.unPack(cpk, cpk, null));
        // After unPack, the packed tile is readable again through the store set by init.
        assertArrayEquals("png".getBytes(), TileManager.getTileV0(5, 6, 12, 0).getData());
    }
}
