/*
 * Stroke style whose clone copies all five fields. toJSONString always writes weight and opacity,
 * so when unset they appear as 0 and 0.0.
 */
package com.fentetix.mapapi;

import org.json.JSONException;
import org.json.JSONObject;

public class StyleStroke {
	
	public String color;
	public int weight;
	public double opacity;
	public String dashstyle = "SOLID";
	public String endarrow;
	
	public StyleStroke clone(){
		StyleStroke ret = new StyleStroke();
		
		ret.color = this.color;
		ret.weight = this.weight;
		ret.opacity = this.opacity;
		ret.dashstyle = this.dashstyle;
		ret.endarrow = this.endarrow;
		
		return ret; 
	}
	
	final String toJSONString(){
		JSONObject json = new JSONObject();
		
		try {
		    if(color!=null){
		        json.put("color", color);
            }
			json.put("weight", weight);
			json.put("opacity", opacity);
			
			// dashstyle starts as SOLID, so it is written unless set to null; a null colour or
			// endarrow is left out of the JSON entirely.
			if(dashstyle!=null){
			    json.put("dashstyle", dashstyle);
			}
			if(endarrow!=null){
			    json.put("endarrow", endarrow);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json.toString();
	}
}
