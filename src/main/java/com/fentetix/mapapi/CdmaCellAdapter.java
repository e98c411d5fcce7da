/*
 * Forwards five getters to one CdmaCellLocation fixed at construction, so callers read CDMA fields
 * without a type check.
 */
package com.fentetix.mapapi;

import android.telephony.CellLocation;
import android.telephony.cdma.CdmaCellLocation;

/**
 * Reads a CdmaCellLocation. Anything else, null included, reads as an empty one: ids -1,
 * latitude and longitude Integer.MAX_VALUE.
 */
final class CdmaCellAdapter {

	private final CdmaCellLocation location;

	CdmaCellAdapter(CellLocation location) {
		// Input that is not CDMA is replaced by a fresh CdmaCellLocation, so location is never
		// null and every getter has something to read.
		this.location = (location instanceof CdmaCellLocation) ? (CdmaCellLocation) location
				: new CdmaCellLocation();
	}

	final int getBaseStationId() {
		return location.getBaseStationId();
	}

	final int getNetworkId() {
		return location.getNetworkId();
	}

	final int getSystemId() {
		return location.getSystemId();
	}

	final int getBaseStationLatitude() {
		return location.getBaseStationLatitude();
	}

	final int getBaseStationLongitude() {
		return location.getBaseStationLongitude();
	}
}
