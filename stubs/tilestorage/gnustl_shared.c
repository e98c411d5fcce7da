/*
 * Empty stand-in for the C++ runtime library (gnustl_shared) that TileManager loads before
 * TileStorage, written for this project: the TileStorage stand-in is plain C and needs nothing
 * from it.
 */
