package com.fentetix.mapapi;

import java.util.ArrayList;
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
	 * The copy gets its own coord list, so later changes to this shape's list don't reach it.
	 */
	@Override
	protected Object clone() {
		MarkerShape shape = new MarkerShape();
		
		if (coord != null)
			shape.coord = new ArrayList<Integer>(coord);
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
