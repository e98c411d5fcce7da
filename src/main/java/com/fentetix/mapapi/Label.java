/*
 * Mirrors a sogou.maps.Label in the page script, registered in the AMK table under its unique ID.
 * Setters update LabelOptions first and, once the parent map has loaded, send the matching script
 * call. Before that, the stored options are what doAddAction serializes when the label is created.
 * Removal calls remove() on the script object and deletes its table entry.
 */
package com.fentetix.mapapi;

import org.json.JSONObject;

public class Label extends MapElement {

	public enum AlignType { TOP, BOTTOM, LEFT, RIGHT }

	public Label() {
	}
	
	public Label(LabelOptions opts) {
		super(opts);
	}

	public void setTitle(String title){
		((LabelOptions)options).title = title;
		
			//格式化
			if (parent != null && parent.isFinishLoaded()) {
				StringBuilder sb = new StringBuilder();
				sb.append("AMK['");
				sb.append(getUniqueID());
				sb.append("'].setTitle(");
				// The title is embedded as an escaped string literal, so quotes or newlines in it
				// keep the script well formed.
				sb.append(toScriptLiteral(title));
				sb.append(");");
				
				String script = sb.toString();
				parent.runScript(script);
			}
	}
	
	public String getTitle(){
		return ((LabelOptions)options).title;
	}
	
	public void setZIndex(int zIndex){
		((LabelOptions)options).zIndex = zIndex;
		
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
	
	public int getZIndex(){
		return ((LabelOptions)options).zIndex;
	}
	
	/**
	 * The visible flag is recorded even while detached, so isVisible reflects the request when no
	 * script is sent.
	 */
	public void show(){
		((LabelOptions)options).visible = true;
		
			//格式化
			if (parent != null && parent.isFinishLoaded()) {
				StringBuilder sb = new StringBuilder();
				sb.append("AMK['");
				sb.append(getUniqueID());
				sb.append("'].show();");
				
				String script = sb.toString();
				parent.runScript(script);
			}
	}

	public void hide(){
		((LabelOptions)options).visible = false;
		
			//格式化
			if (parent != null && parent.isFinishLoaded()) {
				StringBuilder sb = new StringBuilder();
				sb.append("AMK['");
				sb.append(getUniqueID());
				sb.append("'].hide();");
				
				String script = sb.toString();
				parent.runScript(script);
			}
	}
	
	public boolean isVisible(){
		return ((LabelOptions)options).visible;
	}
	
	public void setPosition(Point pos){
		((LabelOptions)options).setPosition(pos);
		
			//格式化
			if (parent != null && parent.isFinishLoaded()) {
				StringBuilder sb = new StringBuilder();
				sb.append("AMK['");
				sb.append(getUniqueID());
				sb.append("'].setPosition(");
				// The position is read back from options, so the script gets the stored Point
				// rather than the argument; for the LatLng overload this is the converted value.
				sb.append(this.getPosition().toJavaScriptString());
				sb.append(");");
				
				String script = sb.toString();
				parent.runScript(script);
			}
	}
	
	public void setPosition(LatLng pos){
		((LabelOptions)options).setPosition(pos);
		
			//格式化
			if (parent != null && parent.isFinishLoaded()) {
				StringBuilder sb = new StringBuilder();
				sb.append("AMK['");
				sb.append(getUniqueID());
				sb.append("'].setPosition(");
				sb.append(this.getPosition().toJavaScriptString());
				sb.append(");");
				
				String script = sb.toString();
				parent.runScript(script);
			}
	}
	
	public Point getPosition(){
		return ((LabelOptions)options).getPosition();
	}

	@Override
	protected void doAddAction() {
		StringBuilder sb = new StringBuilder();
		

		sb.append("var options=");
		sb.append(options.toJavaScriptString());
		sb.append(";");
		
		//添加 map对象
		sb.append("options.map=");
		sb.append("AMK['");
		sb.append(parent.getUniqueID());
		sb.append("'];");
		
		
		sb.append("AMK['");
		sb.append(getUniqueID());
		sb.append("']=new sogou.maps.Label(options);");

		String script = sb.toString();
		parent.runScript(script);
	}

	@Override
	protected void doRemoveAction() {
		StringBuilder sb = new StringBuilder();

		sb.append("AMK['");
		sb.append(getUniqueID());
		sb.append("'].remove();");
		sb.append("delete AMK['");
		sb.append(getUniqueID());
		// Deletes the AMK entry after remove(), so the ID no longer refers to the removed label.
		sb.append("']");

		String script = sb.toString();
		parent.runScript(script);
	}

	private static String toScriptLiteral(String value) {
		// Uses the same escaping as InfoWindow: a JSON-quoted string with U+2028 and U+2029 also
		// escaped for JavaScript.
		return JSONObject.quote(value).replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
	}

	@Override
	final Options createOptions() {
		return new LabelOptions();
	}
}
