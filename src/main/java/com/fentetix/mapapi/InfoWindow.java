/*
 * Mirrors a sogou.maps.InfoWindow that lives in the page script, stored in the script-side AMK
 * table under its unique ID. Every change is written to the Java options first, then sent as a
 * script through the parent map once that map has finished loading. doAddAction creates, sizes and
 * opens the script object in one script, and doRemoveAction removes it and deletes its table
 * entry. The anchor marker, when set, decides both where open attaches the window and which
 * position getPosition reports.
 */
package com.fentetix.mapapi;

import org.json.JSONObject;

public class InfoWindow extends MapElement {

	/**
	 * -1 means no explicit size; doAddAction sends setSize only when both dimensions are positive.
	 */
	private int width = -1;
	private int height = -1;

	private Marker anchor = null;


	public InfoWindow() {
		
	}
	
	public InfoWindow(InfoWindowOptions opts) {
		super(opts);
	}

	public void close(){
		// Before the window is attached to a loaded map, the call is dropped and no script is
		// sent.
		if (parent != null && parent.isFinishLoaded()) {
			StringBuilder sb = new StringBuilder();
			
			sb.append("AMK['");
			sb.append(getUniqueID());
			sb.append("'].close();");
			
			String script = sb.toString();
			parent.runScript(script);
		}
	}
	
	public Marker getMarker(){
		return this.anchor;
	}
	
	public String getContent(){
		return ((InfoWindowOptions)options).content;
	}
	
	//两个地方获取点位置
	public Point getPosition(){
		// A positioned anchor takes precedence, and its position is returned via clone();
		// otherwise the option's stored position is returned, which may be null.
		if(null != this.anchor){
			if (null != this.anchor.getPosition()){
				return this.anchor.getPosition().clone();
			}
		}
		
		return ((InfoWindowOptions)options).getPosition();
	}
	
	public int getZIndex(){
		return ((InfoWindowOptions)options).zIndex;
	}

	public void open(Marker anchor){
		// This only acts once the window has a parent map; a detached window ignores the call and
		// keeps its old anchor.
		if (parent != null) {
			this.anchor = anchor;
			open(parent,anchor);
		}
	}
	
	public void open(MapView map){
		if(null == map){
			return;
		}
		
		// A detached window is first added to the map; the open script follows only if that leaves
		// map as the parent.
		if (parent == null) {
			map.add(this);
		}

		if (parent == map) {	
			//格式化
			StringBuilder sb = new StringBuilder();
			sb.append("AMK['");
			sb.append(getUniqueID());
			sb.append("'].open(");
			sb.append("AMK['");
			sb.append(map.getUniqueID());
			sb.append("']");
			sb.append(");");
			
			String script = sb.toString(); 
			map.runScript(script);
		}
	}
	
	public void open(MapView map, Marker anchor){
		if(null == map){
			return;
		}
		
		// A null anchor clears any stored anchor and opens the window on the map alone.
		if(null == anchor){
			this.anchor = null;
			open(map);
			return;
		}

		// The anchor is stored before add because doAddAction appends it to its open call, so no
		// separate open script is sent here.
		if (parent == null && map != null) {
			this.anchor = anchor;
			map.add(this);
			return;
		}

		// Opening requires the window and the anchor marker to share this map; otherwise nothing
		// happens and the anchor is left unchanged.
		if (parent == map && parent == anchor.parent) {	
			//格式化
			this.anchor = anchor;
			
			StringBuilder sb = new StringBuilder();
			sb.append("AMK['");
			sb.append(getUniqueID());
			sb.append("'].open(");
			sb.append("AMK['");
			sb.append(map.getUniqueID());
			sb.append("']");
			sb.append(",");
			sb.append("AMK['");
			sb.append(anchor.getUniqueID());
			sb.append("'])");
			sb.append(";");
			
			String script = sb.toString(); 
			map.runScript(script);
		}
	}
	
	public void open( ){
		if (parent != null) {
			if(null != anchor){
				open(parent,anchor);
			}else{
				open(parent);
			}
		}
	}
	
	public void setContent(String content){
		((InfoWindowOptions)options).content = content;
			//格式化
			if (parent != null && parent.isFinishLoaded()) {
				StringBuilder sb = new StringBuilder();
				sb.append("AMK['");
				sb.append(getUniqueID());
				sb.append("'].setContent(");
				// The content is sent as an escaped string literal, so quotes and line breaks in
				// it keep the script well formed.
				sb.append(toScriptLiteral(content));
				sb.append(");");
				
				String script = sb.toString();
				parent.runScript(script);
			}
	}
	
	public void setOptions(InfoWindowOptions option){
		// The options are merged locally, but the script receives the serialized argument rather
		// than the merged result.
		options.merge(option);
		
    	//格式化
		if (parent != null && parent.isFinishLoaded()) {
			StringBuilder sb = new StringBuilder();
			sb.append("AMK['");
			sb.append(getUniqueID());
			sb.append("'].setOptions(");
			sb.append(option.toJavaScriptString());
			sb.append(");");
			
			String script = sb.toString(); 
			parent.runScript(script);
		}

	}
	
	public void setPosition(Point pos){
		((InfoWindowOptions)options).setPosition(pos);
		
			//格式化
			if (parent != null && parent.isFinishLoaded()) {
				StringBuilder sb = new StringBuilder();
				sb.append("AMK['");
				sb.append(getUniqueID());
				sb.append("'].setPosition(");
				sb.append(((InfoWindowOptions)options).getPosition().toJavaScriptString());
				sb.append(");");
				
				String script = sb.toString();
				parent.runScript(script);
			}
	}
	
	public void setPosition(LatLng pos){
		((InfoWindowOptions)options).setPosition(pos);
		
			//格式化
			if (parent != null && parent.isFinishLoaded()) {
				StringBuilder sb = new StringBuilder();
				sb.append("AMK['");
				sb.append(getUniqueID());
				sb.append("'].setPosition(");
				// The LatLng has already been translated to a Point inside the options, so the
				// script receives the converted coordinates.
				sb.append(((InfoWindowOptions)options).getPosition().toJavaScriptString());
				sb.append(");");
				
				String script = sb.toString();
				parent.runScript(script);
			}
	}
	
	public void setSize(int width, int height){
		this.width = width;
		this.height = height;
		
		if (parent != null && parent.isFinishLoaded()) {
			StringBuilder sb = new StringBuilder();
			sb.append("AMK['");
			sb.append(getUniqueID());
			sb.append("'].setSize(");
			sb.append(width);
			sb.append(",");
			sb.append(height);
			sb.append(");");
			
			String script = sb.toString();
			parent.runScript(script);
		}
	}
	
	public void setSize(Size size){
		// The int cast truncates fractional sizes, so 120.7 x 80.2 becomes 120 x 80.
		setSize((int)size.getWidth(), (int)size.getHeight());
	}

	public void setTitle(String title){
		((InfoWindowOptions)options).title = title;
		
			//格式化
			if (parent != null && parent.isFinishLoaded()) {
				StringBuilder sb = new StringBuilder();
				sb.append("AMK['");
				sb.append(getUniqueID());
				sb.append("'].setTitle(");
				sb.append(toScriptLiteral(title));
				sb.append(");");
				
				String script = sb.toString();
				parent.runScript(script);
			}
	}
	
	public void setZIndex(int zIndex){
		((InfoWindowOptions)options).zIndex = zIndex;
		
			//格式化
			if (parent != null && parent.isFinishLoaded()) {
				StringBuilder sb = new StringBuilder();
				sb.append("AMK['");
				sb.append(getUniqueID());
				sb.append("'].setZIndex(");
				sb.append(zIndex);
				sb.append(");");
				
				String script = sb.toString();
				parent.runScript(script);
			}
	}
	
	public void setDisableMapClickClose(boolean disable){
		((InfoWindowOptions)options).disableMapClickClose = disable;
		
			//格式化
			if (parent != null && parent.isFinishLoaded()) {
				StringBuilder sb = new StringBuilder();
				sb.append("AMK['");
				sb.append(getUniqueID());
				sb.append("'].setDisableMapClickClose(");
				sb.append(disable);
				sb.append(");");
				
				String script = sb.toString();
				parent.runScript(script);
			}
	}

	@Override
	void doAddAction() {
		//格式化
		StringBuilder sb = new StringBuilder();
		sb.append("var options=");
		sb.append(options.toJavaScriptString());
		sb.append(";");
		sb.append("AMK['");
		sb.append(getUniqueID());
		sb.append("']=new sogou.maps.InfoWindow(options);");
		
		// A size set while detached is replayed here; a size of -1 x 200 sends no setSize call.
		if( width > 0 && height > 0 ){
			sb.append("AMK['");
			sb.append(getUniqueID());
			sb.append("'].setSize(");
			sb.append(width);
			sb.append(",");
			sb.append(height);
			sb.append(");");
		}

		//格式化
		sb.append("AMK['");
		sb.append(getUniqueID());
		sb.append("'].open(");
		sb.append("AMK['");
		sb.append(parent.getUniqueID());
		sb.append("']");
		// With no anchor the window opens on the map alone; otherwise the marker's AMK entry is
		// passed as the second argument.
		sb.append(null == anchor ? "" : ",AMK['" + anchor.getUniqueID() + "']");
		sb.append(")");
		
		String script = sb.toString();
		parent.runScript(script);
	}

	@Override
	void doRemoveAction() {
		//格式化
		StringBuilder sb = new StringBuilder();
		sb.append("AMK['");
		sb.append(getUniqueID());
		sb.append("'].remove();");
		// Deleting the AMK entry after remove() drops the script-side reference, so the ID no
		// longer resolves.
		sb.append("delete AMK['");
		sb.append(getUniqueID());
		sb.append("']");
		
		String script = sb.toString();
		parent.runScript(script);
	}
	
	private static String toScriptLiteral(String value) {
		// JSONObject.quote yields a double-quoted, escaped string. U+2028 and U+2029 are escaped
		// as well, because JavaScript string literals treat them as line terminators.
		return JSONObject.quote(value).replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
	}

	@Override
	final Options createOptions() {
		return new InfoWindowOptions();
	}
}
