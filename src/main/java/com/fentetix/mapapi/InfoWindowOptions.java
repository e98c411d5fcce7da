/*
 * Holds the options for an info window and turns them into the object literal passed to the script
 * constructor and to setOptions; -1 and null mark fields that were left unset.
 */
package com.fentetix.mapapi;

import org.json.JSONObject;

public class InfoWindowOptions extends Options {

	public String content = null;
	public boolean disableAutoPan = false;
	public int maxWidth = -1;
	private Point pixelOffset = null;
	private Point position = null;
	public int zIndex = -1; //没有默认值
	public boolean disableMapClickClose = false;
	public String title = null;
	

	public void setPixelOffset(Point pixelOffset) {
		this.pixelOffset = pixelOffset;
	}
	
	public Point getPixelOffset(){
		return this.pixelOffset;
	}

	public void setPosition(Point position) {
		this.position = position;
	}
	public void setPosition(LatLng latlng) {
		// Coordinates are stored as a converted Point, so getPosition never returns the LatLng
		// that was given.
		this.position = Convertor.translate(latlng);
	}

	public Point getPosition(){
		return this.position;
	}
	
	@Override
	protected String toJavaScriptString() {
		
		
		// Scalar fields go through JSONObject for escaping. The closing brace is then removed so
		// that position and pixelOffset can be appended as raw script from their own
		// toJavaScriptString. The leading commas are valid because both boolean keys are always
		// present.
		JSONObject json = new JSONObject();
		try{
			json.put("disableAutoPan", disableAutoPan);
			json.put("disableMapClickClose", disableMapClickClose);
			
			if(zIndex != -1){
				json.put("zIndex", zIndex);
			}
			
			if(content != null){
				json.put("content", content);
			}
			
			if(title != null){
				json.put("title", title);
			}
			
			if(maxWidth != -1){
				json.put("maxWidth", maxWidth);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		StringBuffer optionString = new StringBuffer(json.toString());
		
		//删除最后一个大括号
		optionString.deleteCharAt(optionString.length()-1);
		
		if (this.position != null) {
			optionString.append(",\"position\":");
			optionString.append(position.toJavaScriptString());
		}
		
		if (this.pixelOffset != null) {
			optionString.append(",\"pixelOffset\":");
			optionString.append(this.pixelOffset.toJavaScriptString());
		}

		
		//加上原有的大括号 
		optionString.append("}");
		return optionString.toString();
	}

	@Override
	public Options cloneOptions() {
		InfoWindowOptions result = new InfoWindowOptions();

		result.content = content;
		result.disableAutoPan = disableAutoPan;
		result.disableMapClickClose = disableMapClickClose;
		result.maxWidth = maxWidth;

		if (this.pixelOffset != null) {
			result.pixelOffset = this.pixelOffset.clone();
		}

		if (this.position != null) {
			result.position = this.position.clone();
		}

		result.zIndex = zIndex;
		result.title = title;
		
		return result;
	}

	@Override
	public void merge(Options opts) {
		// Any Options that is not an InfoWindowOptions throws ClassCastException here.
		merge((InfoWindowOptions)opts);
	}
	

	/**
	 * The two booleans and zIndex are always copied, while other fields are copied only when set,
	 * so merging options whose zIndex is -1 resets zIndex to -1. Points are copied via clone().
	 */
	public void merge(InfoWindowOptions opts) {

		disableAutoPan = opts.disableAutoPan;
		disableMapClickClose = opts.disableMapClickClose;
		zIndex = opts.zIndex;

		if (opts.content != null) {
			this.content = opts.content;
		}
		
		if (opts.title != null) {
			this.title= opts.title;
		}
		
		if (opts.maxWidth != -1) {
			this.maxWidth = opts.maxWidth;
		}

		if (opts.pixelOffset != null) {
			this.pixelOffset = opts.pixelOffset.clone();
		}

		if (opts.position != null) {
			this.position = opts.position.clone();
		}
	}

}
