/*
 * Exposes a native tile storage library to Java through static methods, each synchronized on the
 * class so only one call runs at a time. init must come first: it points native storage at a root
 * directory and records it as basePath. The tile-adding methods other than addFixedTile return
 * false without writing while that directory does not exist. The other methods forward their
 * arguments unchanged to the matching native method and return its result, most of them first
 * logging a debug line.
 */
package com.evrovan.map.mobile.storage;

import android.util.Log;

import java.io.File;

/**
 * 存储块文件的管理类，维护添加、删除、检索等操作
 */
public class TileManager {

    static {
        // Runs once when the class is first used, loading the shared GNU C++ runtime before
        // TileStorage. If either load throws, the class is left unusable and no method here can be
        // called.
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("TileStorage");
    }

    /**
     * Two-int result holder returned by getTileOffsetAndLengthFromCityFile and, with its fields
     * read as a start and a count, by getLayerStartAndCountFromCityFile.
     */
    public static class OffsetAndLength {
        public int offset;
        public int length;

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public void setLength(int length) {
            this.length = length;
        }
    }

    /**
     * Pair of ints returned by getCityCenterFromFile.
     */
    public static class Coordinate {
        public int x;
        public int y;

        public void setX(int x) {
            this.x = x;
        }

        public void setY(int y) {
            this.y = y;
        }
    }

    // 初始化tile存储的根目录
    private native static void init0(String basePath);

    //本地方法
    private native static byte[] getTile0(int x, int y, int layer, int id);

    //本地方法
    private native static boolean addTile0(int x, int y, int layer, int id, byte[] value);

    /**
     * Overload that takes a cpk path before the tile key; the cpkPath form of getTile forwards to
     * it.
     */
    private native static byte[] getTile0(String cpkPath, int x, int y, int layer, int id);

    //本地方法
    private native static boolean addTile0(String cpkPath, int x, int y, int layer, int id, byte[] value);

    //本地方法
    private native static boolean pack0(String cpkPath, String sourcePath, String targetPath, ProgressListener listener);

    //本地方法
    private native static boolean unPack0(String cpkPath, String targetPath, ProgressListener listener);

    //本地方法
    private native static boolean addFixedTile0(int id, byte[] value);

    //本地方法
    private native static byte[] getFixedTile0(int id);

    //本地方法
    private native static boolean addTile0(int x, int y, int layer, int cityId, int layerId, byte[] value);

    //本地方法
    private native static String getCityFilePathByOffset0(int offset);

    //本地方法
    private native static int getCityFilePathOffset0(String cityFilePath);

    //本地方法
    private native static int createCityFilePathOffset0(String cityFilePath);

    private native static CityBound getCityBoundFromCityFile0(int startLayer, int endLayer, String cityFilePath);

    //本地方法
    private native static int addCity0(String cityFilePath, byte[] cityBuffer);

    //本地方法
    private native static OffsetAndLength getTileOffsetAndLengthFromCityFile0(String cityFilePath, int x, int y, int layer,
                                                                             int tryPostfix);

    //本地方法
    private native static int tryoutTileFromCityFile0(String cityFilePath, int x, int y, int layer, int tryPostfix);

    //本地方法
    private native static OffsetAndLength getLayerStartAndCountFromCityFile0(String cityFilePath);

    //本地方法
    private native static Coordinate getCityCenterFromFile0(String cityFilePath);

    //本地方法
    private native static int getTileDataTotalSize0(String cityFilePath);

    //本地方法
    private native static void setLogger0(Logger logger);

    //本地方法
    private native static boolean checkCityFile0(String cityFilePath);

    //本地方法
    private native static byte[] getCityNameFromCityFile0(String cityFilePath);

    //本地方法
    private native static int getTileCountFromCityFile0(String cityFilePath);

    //本地方法
    private native static String getVersionFromCityFile0(String cityFilePath);

    //本地方法
    private native static int getExpectLayerFromCityFile0(String cityFilePath);

    //本地方法
    private native static boolean setAdminCode0(String cityFilePath, int cityId);

    //本地方法
    private native static int getAdminCode0(String cityFilePath);

    //本地方法
    private native static boolean setCityFileName0(int cityId, String cityFilePath);

    //本地方法
    private native static boolean addExtraData0(String key, byte[] value);

    //本地方法
    private native static byte[] getExtraData0(String key);

    //本地方法
    private native static boolean removeExtraData0(String key);

    //本地方法
    private native static boolean removeCityFile0(String cityFilePath);

    //本地方法
    private native static TileDataV0 getTileV00(int x, int y, int layer, int id);

    //本地方法
    private native static boolean addTileV00(int x, int y, int layer, int id, byte[] tileData, byte[] tileParams,
                                             long expireTime);

    //本地方法
    private native static boolean updateTileV0ExpireTime0(int x, int y, int layer, int id, long expireTime);

    //本地方法
    private native static boolean cleanCacheGarbage0(ProgressListener listener);

    //本地方法
    private native static boolean clearCache0(ProgressListener listener);

    //本地方法
    private native static Summary getCacheSummary0();

    //本地方法
    private native static boolean clearFileHandleCache0();

    /**
     * Stays null until init runs.
     */
    private static String basePath = null;

    /**
     * Synchronized on the class like every other method here, so init cannot interleave with a
     * read or a write.
     */
    public static synchronized void init(String cpkRootPath) {
        Log.d("TileManager", "init");
        // init0 runs before basePath is assigned, so a throwing init0 leaves the earlier value,
        // and the write guard sees the new root only after native storage has been pointed at it.
        init0(cpkRootPath);
        basePath = cpkRootPath;
    }

    // 写入前检查根目录是否存在
    private static synchronized boolean isBasePathExisting() {
        try {
            // While basePath is still null, the File constructor throws NullPointerException,
            // which is caught here, so every guarded write returns false before init.
            return new File(basePath).exists();
        } catch (Throwable t) {
        }
        return false;
    }

    public static synchronized String getBasePath() {
        return basePath;
    }

    /**
     * Reads do not check basePath, unlike the matching addTile.
     */
    public static synchronized byte[] getTile(int x, int y, int layer, int id) {
        Log.d("TileManager", "getTile");
        return getTile0(x, y, layer, id);
    }

    /**
     * Writes only when the root set by init exists on disk; otherwise returns false without
     * calling native code.
     */
    public static synchronized boolean addTile(int x, int y, int layer, int id, byte[] value) {
        Log.d("TileManager", "addTile");
        if (isBasePathExisting()) {
            return addTile0(x, y, layer, id, value);
        }
        return false;
    }

    public static synchronized byte[] getTile(String cpkPath, int x, int y, int layer, int id) {
        Log.d("TileManager", "getTile");
        return getTile0(cpkPath, x, y, layer, id);
    }

    /**
     * The existence check is on basePath from init, not on cpkPath.
     */
    public static synchronized boolean addTile(String cpkPath, int x, int y, int layer, int id, byte[] value) {
        Log.d("TileManager", "addTile");
        if (isBasePathExisting()) {
            return addTile0(cpkPath, x, y, layer, id, value);
        }
        return false;
    }

    /**
     * Holds the class lock for the whole native run, so other TileManager calls wait until it
     * ends. A listener returning false asks for the run to stop, as ProgressListener describes.
     */
    public static synchronized boolean pack(String cpkPath, String sourcePath, String targetPath,
                                            ProgressListener listener) {
        Log.d("TileManager", "pack");
        return pack0(cpkPath, sourcePath, targetPath, listener);
    }

    /**
     * Locks the class for the whole run, in the same way as pack.
     */
    public static synchronized boolean unPack(String cpkPath, String targetPath, ProgressListener listener) {
        Log.d("TileManager", "unPack");
        return unPack0(cpkPath, targetPath, listener);
    }

    /**
     * Unlike the tile-adding methods, this one does not check basePath.
     */
    public static synchronized boolean addFixedTile(int id, byte[] value) {
        Log.d("TileManager", "addFixedTile");
        return addFixedTile0(id, value);
    }

    public static synchronized byte[] getFixedTile(int id) {
        Log.d("TileManager", "getFixedTile");
        return getFixedTile0(id);
    }

    /**
     * Overload taking separate city and layer ids, guarded by the same basePath check.
     */
    public static synchronized boolean addTile(int x, int y, int layer, int cityId, int layerId, byte[] value) {
        Log.d("TileManager", "addTile");
        if (isBasePathExisting()) {
            return addTile0(x, y, layer, cityId, layerId, value);
        }
        return false;
    }

    /**
     * Takes an int and returns a path, the opposite direction of getCityFilePathOffset and
     * createCityFilePathOffset, which both take a path and return an int.
     */
    public static synchronized String getCityFilePathByOffset(final int offset) {
        Log.d("TileManager", "getCityFilePathByOffset");
        return getCityFilePathByOffset0(offset);
    }

    public static synchronized int getCityFilePathOffset(final String cityFilePath) {
        Log.d("TileManager", "getCityFilePathOffset");
        return getCityFilePathOffset0(cityFilePath);
    }

    public static synchronized int createCityFilePathOffset(String cityFilePath) {
        Log.d("TileManager", "createCityFilePathOffset");
        return createCityFilePathOffset0(cityFilePath);
    }

    public static synchronized CityBound getCityBoundFromCityFile(int startLayer, int endLayer, String cityFilePath) {
        Log.d("TileManager", "getCityBoundFromCityFile");
        return getCityBoundFromCityFile0(startLayer, endLayer, cityFilePath);
    }

    /**
     * Returns an int from native code, not a boolean like the add methods above.
     */
    public static synchronized int addCity(String cityFilePath, byte[] cityBuffer) {
        Log.d("TileManager", "addCity");
        return addCity0(cityFilePath, cityBuffer);
    }

    /**
     * tryPostfix is passed to native code unchanged, as in tryoutTileFromCityFile.
     */
    public static synchronized OffsetAndLength getTileOffsetAndLengthFromCityFile(final String cityFilePath, int x,
                                                                                  int y, int layer, int tryPostfix) {
        Log.d("TileManager", "getTileOffsetAndLengthFromCityFile");
        return getTileOffsetAndLengthFromCityFile0(cityFilePath, x, y, layer, tryPostfix);
    }

    public static synchronized int tryoutTileFromCityFile(final String cityFilePath, int x, int y, int layer, int tryPostfix) {
        Log.d("TileManager", "tryoutTileFromCityFile");
        return tryoutTileFromCityFile0(cityFilePath, x, y, layer, tryPostfix);
    }

    public static synchronized OffsetAndLength getLayerStartAndCountFromCityFile(final String cityFilePath) {
        Log.d("TileManager", "getLayerStartAndCountFromCityFile");
        return getLayerStartAndCountFromCityFile0(cityFilePath);
    }

    public static synchronized Coordinate getCityCenterFromFile(final String cityFilePath) {
        Log.d("TileManager", "getCityCenterFromFile");
        return getCityCenterFromFile0(cityFilePath);
    }

    public static synchronized int getTileDataTotalSize(String cityFilePath) {
        Log.d("TileManager", "getTileDataTotalSize");
        return getTileDataTotalSize0(cityFilePath);
    }

    public static synchronized int getTileCountFromCityFile(String cityFilePath) {
        Log.d("TileManager", "getTileCountFromCityFile");
        return getTileCountFromCityFile0(cityFilePath);
    }

    /**
     * Hands the Logger to native code; the Log.d calls in this class do not go through it.
     */
    public static synchronized void setLogger(Logger logger) {
        Log.d("TileManager", "setLogger");
        setLogger0(logger);
    }

    public static synchronized boolean checkCityFile(String cityFilePath) {
        Log.d("TileManager", "checkCityFile");
        return checkCityFile0(cityFilePath);
    }

    public static synchronized byte[] getCityNameFromCityFile(String cityFilePath) {
        Log.d("TileManager", "getCityNameFromCityFile");
        return getCityNameFromCityFile0(cityFilePath);
    }

    /**
     * 返回city版本
     */
    public static synchronized String getVersionFromCityFile(String cityFilePath) {
        Log.d("TileManager", "getVersionFromCityFile");
        return getVersionFromCityFile0(cityFilePath);
    }

    public static synchronized int getExpectLayerFromCityFile(String cityFilePath) {
        Log.d("TileManager", "getExpectLayerFromCityFile");
        return getExpectLayerFromCityFile0(cityFilePath);
    }

    public static synchronized boolean setAdminCode(String cityFilePath, int cityId) {
        Log.d("TileManager", "setAdminCode");
        return setAdminCode0(cityFilePath, cityId);
    }

    public static synchronized int getAdminCode(String cityFilePath) {
        Log.d("TileManager", "getAdminCode");
        return getAdminCode0(cityFilePath);
    }

    /**
     * This method and the ones after it forward without a debug log line.
     */
    public static synchronized boolean setCityFileName(int cityId, String cityFilePath) {
        return setCityFileName0(cityId, cityFilePath);
    }

    /**
     * Extra data is keyed by a string, and getExtraData and removeExtraData take the same key.
     */
    public static synchronized boolean addExtraData(String key, byte[] value) {
        return addExtraData0(key, value);
    }

    public static synchronized byte[] getExtraData(String key) {
        return getExtraData0(key);
    }

    public static synchronized boolean removeExtraData(String key) {
        return removeExtraData0(key);
    }

    public static synchronized boolean removeCityFile(String cityFilePath) {
        return removeCityFile0(cityFilePath);
    }

    /**
     * The TileDataV0 is built by native code, which sets its fromCache flag, headers and expiry.
     */
    public static synchronized TileDataV0 getTileV0(int x, int y, int layer, int id) {
        return getTileV00(x, y, layer, id);
    }

    public static synchronized boolean addTileV0(int x, int y, int layer, int id, TileDataV0 tile) {
        if (isBasePathExisting()) {
            // Headers are serialised with serParams before the native call, and fromCache is not
            // passed. A null tile throws NullPointerException here only when the base path exists.
            return addTileV00(x, y, layer, id, tile.getData(), tile.getParams(), tile.getExpireTime());
        }
        return false;
    }

    /**
     * Takes only the tile key and a new expiry, not the tile bytes.
     */
    public static synchronized boolean updateTileV0ExpireTime(int x, int y, int layer, int id, long expireTime) {
        return updateTileV0ExpireTime0(x, y, layer, id, expireTime);
    }

    /**
     * Like pack, this keeps the class lock until native code returns and reports progress through
     * listener.
     */
    public static synchronized boolean cleanCacheGarbage(ProgressListener listener) {
        return cleanCacheGarbage0(listener);
    }

    /**
     * Uses the same lock and listener handling as cleanCacheGarbage.
     */
    public static synchronized boolean clearCache(ProgressListener listener) {
        return clearCache0(listener);
    }

    /**
     * The Summary comes from native code with the tile and expired-tile counts and sizes filled
     * in.
     */
    public static synchronized Summary getCacheSummary() {
        return getCacheSummary0();
    }

    public static synchronized boolean clearFileHandleCache() {
        return clearFileHandleCache0();
    }
}
