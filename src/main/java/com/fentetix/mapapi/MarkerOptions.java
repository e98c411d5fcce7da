/*
 * Holds the settings of one marker and turns them into a script object literal, a deep copy, or
 * values merged in from another set. Images may be Strings, MarkerImage or StyleImg objects, and
 * the static helpers handle all three when copying and serializing. The icons and shadows arrays
 * are final with two slots each, so images are copied into them rather than the arrays being
 * replaced.
 */
package com.fentetix.mapapi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图标标记选项类 （定义图标标记时，必须把MarkerOption作为参数传入匿名构造函数中）
 * 
 */
public class MarkerOptions extends Options {

        /**
	 * 是否禁用标签
	 */
	public boolean disableLabel = false;
        
        /**
	 * 属性作为Marker的label出现在地图上
	 */
	public LabelOptions labelOptions = null;
	
        /**
	 * draggable 属性决定Marker能否在地图上随鼠体而拖动
	 */
	public boolean draggable = false;
        
	/**
	 * 图标数组，元素可以为String、MarkerImage或StyleImg
	 */
	public final Object[] icons;

        /**
	 * 图标标记的ID
	 */
	public String id = null;
        
    
	/**
	 * 图标标记的地理坐标
	 */
	private Point position = null;
        
        /**
         * 阴影标签数组，2个元素
         */
	public final Object[] shadows;

	/**
	 * 图标标记的可投射点的顶点坐标构成。
	 */
	public MarkerShape shape = null;
        
	/**
	 * 如果设置为true，则图标标记能阻止冒泡到map的事件
	 */
	public boolean stopEvent = false;

    /**
     * 标签样式ID
     */
	public String styleId = null;
        
        
	/**
	 * 标签的标题
	 */
	public String title = null;

	/**
	 * 图表标记的可见性
	 */
	public boolean visible = true;

	/**
	 * 图表标记的叠放层级
	 */
	public int zIndex = 0;
	
	/**
	 * 构造图标标记辅助设置类型
	 */
	public MarkerOptions() {
                // Two slots each; because the fields are final, the helpers write into these
                // arrays instead of replacing them.
                icons = new Object[2];
		shadows = new Object[2];
	}
        
        /**
         * 设置位置
         * @param point 点坐标
         */
	public void setPosition(Point point){
		position = point;
	}
	
        /**
         * 设置位置
         * @param latlng 经纬度
         */
	public void setPosition(LatLng latlng){
		// A LatLng is converted to a Point when stored, so getPosition always returns point
		// coordinates.
		position = Convertor.translate(latlng);
	}
	
        /**
         * 获取位置
         * @return 点坐标
         */
	public Point getPosition(){
		return position;
	}
               

	@Override protected String toJavaScriptString() {
		// Plain fields go through JSONObject so strings are escaped; the five unconditional
		// entries mean the object is never empty.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("disableLabel", disableLabel);
			jsonObject.put("draggable", draggable);
			jsonObject.put("stopEvent", stopEvent);
			jsonObject.put("visible", visible);
			jsonObject.put("zIndex", zIndex);

			if (id != null)
				jsonObject.put("id", id);
			if (styleId != null)
				jsonObject.put("styleId", styleId);
			if (title != null)
				jsonObject.put("title", title);
			if (shape != null)
				jsonObject.put("shape", new JSONObject(shape.toJson()));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		StringBuffer buffer = new StringBuffer(jsonObject.toString());
		// The closing brace is dropped so non-JSON script values can be appended, e.g.
		// {"zIndex":0} becomes {"zIndex":0,"position":...}; the leading comma is valid because the
		// object always has entries.
		buffer.deleteCharAt(buffer.length()-1);
		
		if (labelOptions != null)
			buffer.append(",\"label\":" + labelOptions.toJavaScriptString());
		
		// Icons and shadows are written only when slot 0 is set, so an image in slot 1 alone is
		// not sent.
		if (icons[0] != null)
			buffer.append(",\"icons\":" + toJsonArray(icons));
		if (position != null)
			buffer.append(",\"position\":" + position.toJavaScriptString());
		if (shadows[0] != null)
			buffer.append(",\"shadows\":" + toJsonArray(shadows));
		
		buffer.append("}");
		return buffer.toString();
	}

	@Override public Options cloneOptions() {
		MarkerOptions copy = new MarkerOptions();
		
		copy.disableLabel = disableLabel;
		copy.draggable = draggable;
		
		// copyImages clones MarkerImage and StyleImg entries, so the copy shares no mutable image
		// with this object.
		copyImages(copy.icons, icons);
		copy.id = id;
		
		if (labelOptions != null)
			copy.labelOptions = (LabelOptions)labelOptions.cloneOptions();
		if (position != null)
			copy.position = position.clone();
		
		copyImages(copy.shadows, shadows);
		if (shape != null)
			copy.shape = (MarkerShape)shape.clone();
		
		copy.stopEvent = stopEvent;
		copy.styleId = styleId;
		copy.title = title;
		copy.visible = visible;
		copy.zIndex = zIndex;
		
		return copy;
	}

	/**
	 * 用其他参数设置对象
	 * @param other 其他选项
	 */
	public void merge(MarkerOptions other) {
		// Plain fields, title and styleId are overwritten even when null, but labelOptions,
		// position and shape change only when the other object has them.
		disableLabel = other.disableLabel;
		draggable = other.draggable;
		
		copyImages(icons, other.icons);
		
		if (other.labelOptions != null)
			labelOptions = (LabelOptions)other.labelOptions.cloneOptions();
		if (other.position != null)
			position = other.position.clone();
		
		copyImages(shadows, other.shadows);
		if (other.shape != null)
			shape = (MarkerShape)other.shape.clone();
		
		stopEvent = other.stopEvent;
		styleId = other.styleId;
		title = other.title;
		visible = other.visible;
		zIndex = other.zIndex;
	}

	/**
	 * Any Options that is not a MarkerOptions makes this cast throw ClassCastException.
	 */
	@Override public void merge(Options options) {
		merge((MarkerOptions)options);
	}
        

        /**
	 * 序列化图片
	 * @param images 图片数组
	 * @return 字符串文本信息
	 */
	static String toJsonArray(final Object[] images) {
		// Entries that are null or of an unknown type are skipped; List.toString joins the rest as
		// [a, b], which the page reads as an array, e.g. {"a.png", null} gives ["a.png"].
		List<String> values = new ArrayList<String>();
		
		for (int i = 0; i < images.length; i++) {
			String expr = toJsonValue(images[i]);
			if (expr != null)
				values.add(expr);
		}
		
		return values.toString();
	}

	/**
	 * 把图片转换成JSon文本
	 * @param image 图片
	 * @return 字符串文本信息
	 */
	static String toJsonValue(Object image) {
		if (image instanceof String)
			return JSONObject.quote(image.toString());
		else if (image instanceof MarkerImage)
			return ((MarkerImage)image).toJsImage();
		else if (image instanceof StyleImg)
			return JSONObject.quote(((StyleImg)image).getStyleValue());
		// Any other type, null included, gives null, which callers must handle.
		return null;
	}

	/**
	 * 把源图片数组拷贝到目标数组中
	 * @param dstImages 目标数组
	 * @param srcImages 源数组
	 */
	static void copyImages(Object[] dstImages, Object[] srcImages) {
		// 清空目标
		for (int i = 0; i < dstImages.length; i++)
			dstImages[i] = null;
		
		// 复制源图片
		for (int i = 0; i < srcImages.length && i < dstImages.length; i++)
			dstImages[i] = cloneImage(srcImages[i]);
	}

	/**
	 * 克隆一个Icon图片选项
	 * @param src 图片
	 * @return  克隆的图片
	 */
	static Object cloneImage(Object src) {
		// Strings cannot change, so they are shared; values of unknown types are returned as the
		// same reference.
		if (src instanceof String) {
			return src;
		} else if (src instanceof MarkerImage) {
			return ((MarkerImage)src).clone();
		} else if (src instanceof StyleImg) {
			return ((StyleImg)src).clone();
		}
		return src;
	}
}
