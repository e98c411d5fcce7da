/*
 * Holds the start-up settings of a map view and serialises them into the JSON object literal
 * handed to JavaScript. Values can be set one by one, with checks on zoom and map type, or loaded
 * from a JSON object. The view's current width and height are read at serialisation time.
 */
package com.fentetix.mapapi;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

final class MapOptions extends Options {

	boolean mapControl = false;
	boolean scaleControl = true;
	boolean zoomControls = true;
	boolean traffic = false;
	boolean panEnabled = true;
	String mapType = MapView.MapType.ROADMAP;
	Point center = new Point(12956000.0, 4824875.0); // 北京
	Bounds bounds;

	int zoom = 4;
	boolean draggable = true;
	private boolean dblclickable = true;
	int cacheSize = 100;
	boolean localizer = false;

	private MapView mv;

	public MapOptions(MapView mv) {
		this.mv = mv;
	}

	final int getZoom() {
		return zoom;
	}

	final void setZoom(int zoom) {
		// Values outside 0..18 are ignored and the previous zoom stays, e.g. setZoom(19) leaves
		// the default 4.
		if (zoom >= 0 && zoom <= 18) {
			this.zoom = zoom;
		}
	}

	final Point getCenter() {
		return center;
	}

	final void setCenter(Point center) {
		this.center = center;
	}

	final void setCenter(LatLng ll) {
		this.center = Convertor.translate(ll);
	}

	final Bounds getBounds() {
		return bounds;
	}

	final void setMapType(String type) {
		// Only the four known type names are accepted; any other value, including null, leaves
		// mapType unchanged.
		if (MapView.MapType.ROADMAP.equals(type)) {
			mapType = MapView.MapType.ROADMAP;
		} else if (MapView.MapType.SATELLITE.equals(type)) {
			mapType = MapView.MapType.SATELLITE;
		} else if (MapView.MapType.HYBRID.equals(type)) {
			mapType = MapView.MapType.HYBRID;
		} else if (MapView.MapType.EDUSHIMAP.equals(type)) {
			mapType = MapView.MapType.EDUSHIMAP;
		}
	}

	final String getMapType() {
		return mapType;
	}

	final boolean isSatelliteMode() {
		return MapView.MapType.SATELLITE.equals(mapType)
				|| MapView.MapType.HYBRID.equals(mapType);
	}

	final void loadFromJson(JSONObject json) {
		// Recognises center, zoom, mapType and bounds and ignores other keys; an unparsable center
		// or bounds keeps the old value. A JSONException ends the loop, so keys after a bad one
		// are not applied.
		Iterator<String> it = json.keys();
		try {
			while (it.hasNext()) {
				String key = it.next();
				if ("center".equals(key)) {
					Point center = Point.parse(json.getString(key));
					if (center != null) {
						this.center = center;
					}
				}else if ("zoom".equals(key)) {
					setZoom(json.getInt(key));
				} else if ("mapType".equals(key)) {
					setMapType(json.getString(key));
				} else if ("bounds".equals(key)) {
					Bounds bounds = Bounds.parse(json.getString(key));
					if (bounds != null) {
						this.bounds = bounds;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected final String toJavaScriptString() {

		JSONObject json = new JSONObject();
		try {
			json.put("zoom", zoom);
			json.put("draggable", draggable);
			json.put("mapControl", mapControl);
			json.put("scaleControl", scaleControl);
			json.put("mapTypeId", mapType);
			json.put("zoomControls", zoomControls);
			json.put("localizer", localizer);
			json.put("dblclickable", dblclickable);

			// Size comes from the view at call time, so the string reflects its current layout.
			json.put("width", mv.getWidth());
			json.put("height", mv.getHeight());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 去掉末尾的 "}"，以便追加 center
		StringBuffer sb = new StringBuffer(json.toString());
		// Drops the closing brace so center can be appended as raw JSON from toJsonString, e.g.
		// {"zoom":4} becomes {"zoom":4,"center":...}; without a center the brace is simply
		// restored.
		sb.deleteCharAt(sb.length() - 1);

		if (center != null) {
			sb.append(",\"center\":" + center.toJsonString());
		}

		sb.append("}");
		return sb.toString();
	}

	@Override
	public final Options cloneOptions() {

		// bounds and center are copied through their clone methods, while the same view object is
		// shared.
		MapOptions clone = new MapOptions(mv);
		if (bounds != null) {
			clone.bounds = bounds.clone();
		}
		if (center != null) {
			clone.center = center.clone();
		}
		clone.draggable = draggable;
		clone.mapControl = mapControl;
		clone.mapType = mapType;
		clone.zoomControls = zoomControls;
		clone.scaleControl = scaleControl;
		clone.zoom = zoom;
		clone.localizer = localizer;

		return clone;
	}

	@Override
	public final void merge(Options other) {

	}
}
