/*
 * A map marker whose settings are stored in a MarkerOptions and mirrored to a page object stored
 * under AMK with the marker's own unique ID. Each setter updates the options first and sends a
 * script only when the marker has a parent map that has finished loading. When the marker is
 * added, the page object is built from the full options, so earlier changes are included. The
 * getters read the stored options, and images come back as copies.
 */
package com.fentetix.mapapi;

import org.json.JSONObject;

/**
 * 地图标记元素类
 * 
 */
public class Marker extends MapElement {
	
	/**
	 * 创建地图标记对象
	 * 
	 */
	public Marker() {
	}

	/**
	 * 创建地图标签对象
	 * 
	 * @param markerOptions 标签设置
	 */
	public Marker(MarkerOptions markerOptions) {
		super(markerOptions);
	}
	/**
	 * 获取图标标记是否可拖动
	 * 
	 * @return 是否拖动
	 */
	public boolean getDraggable() {
		// The casts work because createOptions returns a MarkerOptions.
		return ((MarkerOptions)options).draggable;
	}

	/**
	 * 获取图标标记的标签，用于标记所添加的标签的值
	 * 
	 * @return 标签
	 */
	public Object getIcon() {
		// Returns a copy of icon slot 0, so changing the result does not change the marker;
		// strings are returned as they are.
		return MarkerOptions.cloneImage(((MarkerOptions)options).icons[0]);
	}

	/**
	 * 获取图标标记的地理坐标
	 * 
	 * @return 地理坐标（Point类的一个对象，属于自定义对象）
	 */
	public Point getPosition() {
		return ((MarkerOptions)options).getPosition();
	}

	/**
	 * 获取图标标记的阴影标签
	 * 
	 * @return 地图标签对象
	 */
	public Object getShadow() {
		return MarkerOptions.cloneImage(((MarkerOptions)options).shadows[0]);
	}

	/**
	 * 获取图标标记的可点击区域形状
	 * 
	 * @return 地图标签形状
	 */
	public MarkerShape getShape() {
		return ((MarkerOptions)options).shape;
	}

	/**
	 * 获取图标标记的标题内容
	 * 
	 * @return 标题内容
	 */
	public String getTitle() {
		return ((MarkerOptions)options).title;
	}

	/**
	 * 获取图标标记是否可见
	 * 
	 * @return 是否可见
	 */
	public boolean getVisible() {
		return ((MarkerOptions)options).visible;
	}

	/**
	 * 获取图标标记的叠放层级
	 * 
	 * @return 叠放层级
	 */
	public int getZIndex() {
		return ((MarkerOptions)options).zIndex;
	}

	/**
	 * 设置图标标记是否可拖动
	 * 
	 * @param draggable 是否拖动
	 */
	public void setDraggable(boolean draggable) {
		((MarkerOptions)options).draggable = draggable;
		// parent is null while the marker is not on a map, and then only the option changes.
		if (parent != null && parent.isFinishLoaded())
			parent.runScript("AMK['" + getUniqueID() + "'].setDraggable("
							+ draggable + ");");
	}

	/**
	 * 设置图标标记的标签
	 * 
	 * @param image 标签
	 */
	public void setIcon(String image) {
		setIconObject(image);
	}

	/**
	 * 设置图标标记的标签
	 * 
	 * @param image  标签
	 */
	public void setIcon(MarkerImage image) {
		setIconObject(image);
	}
	
	/**
	 * 设置图标标记的标签
	 * 
	 * @param image 标签
	 */
	public void setIcon(StyleImg image) {
		setIconObject(image);
	}
        
	/**
	 * 设置图标标记的标签
	 * 
	 * @param image 标签
	 */
	private void setIconObject(Object image) {
		((MarkerOptions)options).icons[0] = MarkerOptions.cloneImage(image);
		// Only slot 0 is replaced and slot 1 is kept; refreshIcons then sends the whole icons
		// array.
		refreshIcons();
	}
        
	/**
	 * 设置图标标记的标签
	 * 
	 * @param images 标签的图像数组，在图标不同状态下显示
	 */
	public void setIcons(Object[] images) {
		// copyImages clears both slots and then copies at most two images, so extra array entries
		// are ignored.
		MarkerOptions.copyImages(((MarkerOptions)options).icons, images);
		refreshIcons();
	}

	/**
	 * 刷新图标
	 */
	private void refreshIcons() {
		// Empty slots are left out by toJsonArray, so the page receives only the icons that are
		// set.
		if (parent != null && parent.isFinishLoaded())
			parent.runScript("AMK['" + getUniqueID() + "'].setIcons("
							+ MarkerOptions.toJsonArray(((MarkerOptions)options).icons)
							+ ");");
	}

	/**
	 * 设置图标标记的地理坐标(用点坐标)
	 * @param position 点坐标，Point类型
	 */
	public void setPosition(Point position) {
		((MarkerOptions)options).setPosition(position);
		if (parent != null && parent.isFinishLoaded())
			parent.runScript("AMK['" + getUniqueID()
							+ "'].setPosition(" + ((MarkerOptions)options).getPosition().toJavaScriptString()
							+ ");");
	}

	/**
	 * 设置图标标记的地理坐标(用经纬度）
	 * @param position 经纬度
	 */
	public void setPosition(LatLng position) {
		((MarkerOptions)options).setPosition(position);
		if (parent != null && parent.isFinishLoaded())
			parent.runScript("AMK['" + getUniqueID()
							+ "'].setPosition(" + ((MarkerOptions)options).getPosition().toJavaScriptString()
							+ ");");
	}

	/**
	 * 设置图标标记阴影
	 * 
	 * @param image 地图标签对象
	 */
	public void setShadow(String image) {
		setShadowObject(image);
	}

	/**
	 * 设置图标标记阴影
	 * 
	 * @param image  地图标签对象
	 */
	public void setShadow(MarkerImage image) {
		setShadowObject(image);
	}

	/**
	 * 设置图标标记阴影
	 * 
	 * @param image 地图标签
	 */
	public void setShadow(StyleImg image) {
		setShadowObject(image);
	}

	/**
	 * 设置图标标记阴影
	 * 
	 * @param image 地图标签对象
	 */
	private void setShadowObject(Object image) {
		((MarkerOptions)options).shadows[0] = MarkerOptions.cloneImage(image);
		if (parent != null && parent.isFinishLoaded()) {
			// Unlike icons, only the single new image is sent, not the shadows array.
			parent.runScript("AMK['" + getUniqueID() + "'].setShadow("
					+ MarkerOptions.toJsonValue(image) + ");");
		}
	}

	/**
	 * 设置图标标记的标题显示内容
	 * @param title 标题内容
	 */
	public void setTitle(String title) {
		((MarkerOptions)options).title = title;
		if (parent != null && parent.isFinishLoaded())
			parent.runScript("AMK['" + getUniqueID() + "'].setTitle("
							+ JSONObject.quote(title) + ");");
	}

	/**
	 * 设置图标标记是否显示
	 * 
	 * @param visible 是否显示
	 */
	public void setVisible(boolean visible) {
		((MarkerOptions)options).visible = visible;
		if (parent != null && parent.isFinishLoaded())
			parent.runScript("AMK['" + getUniqueID() + "'].setVisible("
							+ visible + ");");
	}

	/**
	 * 设置图标标记的叠放层级
	 * 
	 * @param zIndex 叠放层级
	 */
	public void setZIndex(int zIndex) {
		((MarkerOptions)options).zIndex = zIndex;
		if (parent != null && parent.isFinishLoaded())
			parent.runScript("AMK['" + getUniqueID() + "'].setZIndex("
							+ zIndex + ");");
	}

	@Override
	protected void doAddAction() {
		// The options are serialized into a script variable, its map field is pointed at the
		// parent's AMK entry, and the new page marker is stored under this marker's ID.
		String script = "var markerOptions=" + options.toJavaScriptString();
		script += ";markerOptions.map=AMK['" + parent.getUniqueID() + "'];"
				+ "AMK['" + getUniqueID() + "']= new sogou.maps.Marker(markerOptions);";
		parent.runScript(script);
	}

	@Override
	protected void doRemoveAction() {
		// Detaches the page marker from its map and then deletes its AMK entry.
		parent.runScript("AMK['" + getUniqueID() + "'].setMap(null); delete AMK['" + getUniqueID() + "'];");
	}

	@Override
	final Options createOptions() {
		return new MarkerOptions();
	}

}
