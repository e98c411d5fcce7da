package com.fentetix.mapapi;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置标记形状的类型和坐标
 * 
 */
public class MarkerShape {
	/** 图标标记的可投射点的顶点坐标构成。*/
	public List<Integer> coord;
	/** 形状类型 */
	public String type;
	
	/**
	 * The copy's coord is a subList view backed by the source list, so both shapes share the same
	 * coordinate storage.
	 */
	@Override
	protected Object clone() {
		MarkerShape shape = new MarkerShape();
		
		if (coord != null)
			shape.coord = coord.subList(0, coord.size());
		shape.type = type;
		
		return shape;
	}

	/**
	 * 取得JSON字串
	 * @return JSON格式的MarkerShape
	 */
	final String toJson() {
		// If a JSONException is caught, whatever keys were already put are still returned.
		JSONObject json = new JSONObject();
		try {
			json.put("coord", new JSONArray(coord));
			json.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();			
	}
}
