/*
 * Holds a map label's display settings and turns them into a JavaScript object literal for the
 * embedded map page. toJavaScriptString writes the plain fields through a JSONObject, then splices
 * in position and pixel offset as raw JavaScript built by Point. cloneOptions copies every field,
 * and merge overlays another instance's values, with both copying Point fields through clone().
 */
package com.fentetix.mapapi;

import org.json.JSONException;
import org.json.JSONObject;

public class LabelOptions extends Options {

	public Label.AlignType align = Label.AlignType.BOTTOM;
	
	private Point pixelOffset = null;
	
	private Point position = null;
	
	public String style = null;
	
	public String title = null;
	
	public boolean visible = true;
	
	public int zIndex = 0;
	
	public void setPixelOffset(Point point)
	{
		pixelOffset = point;
	}
	
	public Point getPixelOffset()
	{
		return pixelOffset;
	}
	
	
	public void setPosition(Point pos)
	{
		position = pos;
	}
	public void setPosition(LatLng pos)
	{
		// A LatLng is turned into a Point by Convertor.translate, so getPosition always returns
		// the Point form whichever setter was used.
		position = Convertor.translate(pos);
	}
	public Point getPosition()
	{
		return position;
	}

	@Override
	protected String toJavaScriptString() {
		
		JSONObject json = new JSONObject();
		
		try
		{
			// align must be non-null, because a switch on a null enum throws NullPointerException.
			// Any value other than TOP, LEFT or RIGHT, BOTTOM included, writes "BOTTOM".
			switch(align)
			{
				case TOP: json.put("align", "TOP"); break;
				case LEFT: json.put("align", "LEFT"); break;
				case RIGHT: json.put("align", "RIGHT"); break;
				default: json.put("align", "BOTTOM"); break;
			}
			
			
			json.put("visible", visible);
			json.put("zIndex", zIndex);
			
			if(title != null) {
				json.put("title", title);
			}
			if(style != null) {
				json.put("style", style);
			}
		} 
		catch (JSONException e)
		{
			// On a JSONException the keys added so far are kept and serialization goes on.
			e.printStackTrace();
		}

		// For example, a JSON string ending in "zIndex":0} loses its last brace. Then
		// ,"position":<point JS> is appended when position is set, and the final append closes the
		// object again.
		StringBuffer sb = new StringBuffer(json.toString());
		
		// drop the closing brace so the position and offset can be appended as raw JS
		sb.deleteCharAt(sb.length() - 1);

		if (position != null) {
			sb.append(",\"position\":" + position.toJavaScriptString());
		}
		
		if (pixelOffset != null) {
			sb.append(",\"pixelOffset\":" + pixelOffset.toJavaScriptString()); 
		}

		sb.append("}");
 
		return sb.toString();
	}

	@Override
	public Options cloneOptions() {
		LabelOptions newOpt = new LabelOptions();		
		newOpt.align = align;
		if(pixelOffset != null) {
			newOpt.pixelOffset = pixelOffset.clone();
		}
		if(position != null) {
			newOpt.position = position.clone();
		}
		newOpt.style = style;
		newOpt.visible = visible;
		newOpt.title = title;
		newOpt.zIndex = zIndex;
		
		return newOpt;
	}
	
	 public void merge(LabelOptions options)
	 {
	     if(null != options.align) {
	    	 align = options.align;
	     }
	     if(null != options.pixelOffset) {
	    	 pixelOffset = options.pixelOffset.clone();
	     }
	     if(null != options.position) {
	    	 position = options.position.clone();
	     }
	     if(null != options.style) {
	    	 style = options.style;
	     }
	     // visible and zIndex are always taken from options; the other fields are copied only when
	     // non-null.
	     visible = options.visible;
	     zIndex = options.zIndex;
	     if(null != options.title) {
	    	 title = options.title;
	     }
	     
	 }

	@Override
	public void merge(Options op) {
		// op must be a LabelOptions, or the cast throws ClassCastException.
		merge((LabelOptions) op);
	}
}
