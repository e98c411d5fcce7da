/*
 * Hosts one WebView that loads a bundled HTML map page and drives it by sending script strings
 * through JsBridge. The map's settings live in mapState: every setter writes there first and sends
 * script only once finishLoaded is true. When the page raises "finishload", the whole mapState is
 * pushed into the page and the view, its event listeners and its elements are told the map is
 * ready. Overlay elements are kept in the elements list and attached or detached through their own
 * doAdd and doRemove. Detaching the view stops the local resource server and destroys the WebView.
 */
package com.fentetix.mapapi;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** 
 * 地图MapView
 *
 */
public class MapView extends ViewGroup implements MapElementHost {
	
	/**
	 * String values accepted by setMapType; the chosen value is sent unchanged inside a
	 * setMapTypeId script call.
	 */
	public final static class MapType {
		public final static String ROADMAP = "roadmap";
        public final static String SATELLITE = "satellite";
        public final static String HYBRID = "hybrid";
        public final static String EDUSHIMAP = "edushimap";
	}
	
	/**
	 * Key under which the page's map object is stored in the AMK table; every script that targets
	 * this map indexes AMK with it.
	 */
	private String uniqueId = null;         //id
	private MapEventManager listeners;      //事件管理器
	private JsBridge jsBridge = null;       //页面脚本接口
	WebView webView = null;                 //webview
	MapOptions mapState = null;             //配置信息
	private ArrayList<MapElement> elements = null; //覆盖元素
	/**
	 * Set only by the finishload handler; until then setters just update mapState and send no
	 * script.
	 */
	private boolean finishLoaded = false;   //加载完毕
	private Runnable onLoadCallback = null; //加载回调
	/**
	 * Still false when initView builds its startup script, so that script always reports offline
	 * maps as enabled; later changes go through setOfflineMapDisabled.
	 */
	private boolean offlineMapDisabled = false;     //是否禁用离线地图
	private MapResourceServer localServer = null; //资源服务
	private View.OnClickListener localizerClickListener = null; //自定义点击定位事件监听
	private MyLocationOverlay locationOverlay = null; //定位图层
	String clientId = null;                 //clientId
	/**
	 * setOnTouchListener stores the listener here instead of on the WebView, whose own touch
	 * listener is the MapTouchListener set in initView.
	 */
	View.OnTouchListener touchListener;     //触屏监听器
	Context context;                        //上下文
	
	public MapView(Context context) {
		super(context);
		initView(context);
	}

	public MapView(Context context, AttributeSet attrs){
		super(context, attrs);
		initView(context);
	}
	
	/**
	 * clientId is assigned after initView returns, so it is still null while the view is being set
	 * up.
	 */
	public MapView(Context context, String clientId){
		super(context);
		initView(context);
		this.clientId = clientId;
	}
        
        
	/**
	 * Builds the WebView and bridge, starts loading the page, queues the startup globals and
	 * registers the page event handlers; each constructor runs it exactly once.
	 */
	private void initView(Context context){
		this.context = context;
		uniqueId = JsBridge.uniqueID();
		//布局
		RelativeLayout.LayoutParams webViewLayout = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		webViewLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
	    webViewLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		//初始化
		elements = new ArrayList<MapElement>();
		mapState = new MapOptions(this);
		listeners = new MapEventManager(this);
		//创建WebView
		webView = new WebView(context);
		webView.setLayoutParams(webViewLayout);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setFocusable(false);
		webView.setClickable(true);
		webView.setLongClickable(true);
		webView.setMapTrackballToArrowKeys(true);
		// 关闭保存功能
		webView.setSaveEnabled(false);
		// The WebView is the only child added here; onLayout stretches every child to the full
		// size of this view.
		addView(webView); //添加子控件
		//	启用脚本支持
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setJavaScriptCanOpenWindowsAutomatically(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		
		// Touches on the WebView always go to MapTouchListener; a listener passed to
		// setOnTouchListener is stored in touchListener instead.
		webView.setOnTouchListener(new MapTouchListener(this));
		
		// The server's port is passed to the page at startup and is reused by
		// setOfflineMapDisabled to build the local tile path.
		localServer = new MapResourceServer();
		
		// 读取分辨率
	    DisplayMetrics dm = new DisplayMetrics();
	    ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
	    // Reading the display metrics above casts the context to Activity, so building this view
	    // from any other Context throws ClassCastException.
	    int densityDpi = dm.densityDpi;
	    System.out.println("densityDpi:"+densityDpi);
	    //初始化页面接口
		jsBridge = new JsBridge(this);
		jsBridge.bind();
		
		//加载视图
		webView.loadUrl("file:///android_asset/sogoumap/index.html");
		
		//传入属性
		boolean offlineEnabled = !offlineMapDisabled; //是否启用离线地图
		// The port is turned into text so it can be spliced straight into the script below.
		String port = String.valueOf(localServer.port); //离线端口
		String densityDpiStr = String.valueOf(densityDpi);
		String sdkVer = String.valueOf(Build.VERSION.SDK_INT);
		// Sets page globals in one script; with port 8080, density 480 and SDK 30 it reads
		// "window.offlinemap=true;window.port=8080;window.densityDpi=480;window.SDKVersion=30".
		runScript("window.offlinemap=" + offlineEnabled + ";window.port=" + port +";window.densityDpi=" + densityDpiStr +";window.SDKVersion=" + sdkVer);
		
		// finishLoaded is set first so that setTraffic at the end actually runs its script. The
		// map is registered under AMK[uniqueId] before elements are notified, so elements added
		// before load can reference it. Traffic state is stored in mapState.traffic and is
		// re-applied here.
		jsBridge.on("finishload", new ThrowingTask() {
			// Because setOptions sends the whole mapState, any setter call made before loading,
			// which only changed mapState, takes effect at this point.
			@Override public void run(Object param) throws Exception {
				//已加载
				finishLoaded = true;
				//赋值
				jsBridge.exec("AMK['" + getUniqueID() + "']=_m;_m.setOptions(" + mapState.toJavaScriptString() + ")");
				//事件回调
				listeners.onMapViewFinishLoaded(MapView.this);
				//脚本回调
				for ( int i = 0; i < elements.size(); i ++ )
					elements.get(i).onMapViewFinishLoaded();
				//加载回调
				if ( onLoadCallback != null )
					onLoadCallback.run();
				//交通状况默认是否开启
				setTraffic(mapState.traffic);
			}
		});
		// The page reports taps on its locate control; they go to whichever listener is current,
		// so setOnLocalizerClickListener replaces the default toggle below.
		jsBridge.on("LocalizerClick", new ThrowingTask() {
			@Override public void run(Object param) throws Exception {
				if ( localizerClickListener != null )
					localizerClickListener.onClick(MapView.this);
			}
		});
		// Default locate behaviour: odd-numbered clicks create an overlay, add it, turn on compass
		// and location tracking and centre on the first fix; even-numbered clicks turn them off,
		// remove it and drop the reference.
		localizerClickListener = new OnClickListener() {
			// Toggle state belongs to this listener object and starts false, so the first click
			// turns locating on.
			boolean toggled = false;
			@Override public final void onClick(View v) {
				toggled = !toggled;
				if ( toggled ) {
					locationOverlay = new MyLocationOverlay(MapView.this.context, MapView.this);
					add(locationOverlay);
					locationOverlay.enableCompass();
					locationOverlay.enableMyLocation();
					locationOverlay.runOnFirstFix(new Runnable() {
						@Override public final void run() {
							// Centres on the first location fix at zoom level 16 through
							// setCenter(Point, int).
							setCenter(locationOverlay.getMyLocation(), 16);
						}
					});
				} else {
					locationOverlay.disableCompass();
					locationOverlay.disableMyLocation();
					remove(locationOverlay);
					locationOverlay = null;
				}
			}
		};

		// The page pushes its own state as a JSONObject, and it is loaded into mapState so the
		// getters reflect what the page reports.
		jsBridge.on("updateMapStatusFromJSONObject", new ThrowingTask() {
			@Override public void run(Object param) {
				mapState.loadFromJson((JSONObject)param);
			}
		});
	}
	
	/**
	 * 获取地图级别
	 * 
	 * @return 地图级别
	 */
	public int getZoomLevel() {
		// Reads the cached mapState, not the page; it changes through the setters and through the
		// updateMapStatusFromJSONObject event.
		return mapState.getZoom();
	}
	
	/**
	 * 获取地图中心点坐标
	 * 
	 * @return 中心点坐标,Point坐标类型
	 */
	public Point getCenter() {
		return mapState.getCenter();
	}
	
	/**
	 * 获取地图左下角与右上角之间的边界范围
	 * 
	 * @return边界范围（Bounds类型的对象，表示一个矩形的边界）
	 */
	public Bounds getBounds() {
		return mapState.getBounds();
	}
	
	/**
	 * 获取地图当前的地图模式类型
	 * 
	 * @return 当前的地图模式类型
	 */
	public String getMapType() {
		return mapState.getMapType();
	}
	
	/**
	 * 获取是否正在使用卫星地图
	 * 
	 * @return 是否卫星地图
	 */
	public boolean isSatellite() {
		return mapState.isSatelliteMode();
	}
	
	/**
	 * 获取是否启用街景
	 * 
	 * @return 是否街景
	 */
	public boolean isStreetView() {
		// Returns the stored panEnabled flag; setStreetView below changes only this field and
		// sends no script.
		return mapState.panEnabled;
	}

	/**
	 * 设置是否启用街景
	 * 
	 * @param streetView 是否街景
	 */
	public void setStreetView(boolean streetView) {
		mapState.panEnabled = streetView;
	}
	
	/**
	 * 获取是否显示路况信息
	 * 
	 * @return 路况信息是否显示
	 */
	public boolean isTraffic() {
		return mapState.traffic;
	}
	

	/**
	 * 设置是否显示路况信息
	 * 
	 * @param isShow 路况信息是否显示
	 */
	public void setTraffic(boolean isShow) {
		// The flag is stored even before loading, and the finishload handler calls this method
		// again to apply it; the tile function drops the first two entries of the array it gets
		// and joins the rest with slashes into the tile path.
		mapState.traffic = isShow;
		// The else belongs to the inner if (isShow), so nothing at all runs while the page is not
		// loaded.
		if ( isFinishLoaded() )
			if ( isShow )
				runScript("_m.setOverlay(1,function(a){a.shift();a.shift();"
						+ "return 'http://lspfenbu0.maptiles.example/ssjt3/lkt/'+a.join('/')+'.png'})");
			else
				runScript("_m.setOverlay(1,null)");
	}
	
	/**
	 * 获取是否允许拖动
	 * 
	 * @return 是否允许
	 */
	public boolean isDraggable() {
		return mapState.draggable;
	}
	
	/**
	 * 设置地图级别
	 * 
	 * @param zoom 地图级别
	 */
	public void setZoomLevel(int zoom) {
		// The zoom is read back from mapState, so the script sends the value MapOptions stored
		// rather than the raw argument.
		mapState.setZoom(zoom);
		int zoomLevel = mapState.getZoom();
		if ( finishLoaded )
			jsBridge.exec("AMK['" + getUniqueID() + "'].setZoom(" + zoomLevel + ")");
	}

	/**
	 * 放大地图
	 */
	public void zoomIn() {
		// No range check happens here; the new level is whatever setZoomLevel and MapOptions make
		// of current plus one.
		setZoomLevel(mapState.getZoom() + 1);
	}

	/**
	 * 缩小地图
	 */
	public void zoomOut() {
		setZoomLevel(mapState.getZoom() - 1);
	}
	
	/**
	 * 设置地图中心点，Point类型的地理坐标和缩放参数
	 * 
	 * @param point 中心坐标点，Point类型
	 * @param zoom 级别
	 */
	public void setCenter(Point point, int zoom) {
		// Centre and zoom are both read back from mapState before being sent, so the script sends
		// the stored values.
		mapState.setCenter(point);
		mapState.setZoom(zoom);
		Point center = mapState.getCenter();
		if ( finishLoaded )
			jsBridge.exec("AMK['" + getUniqueID() + "'].setCenter(" + center.toJavaScriptString() + "," + mapState.getZoom() + ")");
	}
		
        
	/**
	 * 设置地图中心点经纬度坐标和缩放参数
	 * 
	 * @param latlng 中心经纬度
	 * @param zoom 级别
	 */
	public void setCenter(LatLng latlng, int zoom) {
		// MapOptions converts the LatLng when storing it, and the centre read back is a Point, so
		// the page always receives point coordinates.
		mapState.setCenter(latlng);
		mapState.setZoom(zoom);
		Point center = mapState.getCenter();
		if ( finishLoaded )
			jsBridge.exec("AMK['" + getUniqueID() + "'].setCenter(" + center.toJavaScriptString() + "," + mapState.getZoom() + ")");
	}

	/**
	 * 设置地图中心点
	 * 
	 * @param point 中心坐标
	 */
	public void setCenter(Point point) {
		// Without a zoom argument the script call omits it, and the page keeps its current zoom.
		mapState.setCenter(point);
		Point center = mapState.getCenter();
		if ( finishLoaded )
			jsBridge.exec("AMK['" + getUniqueID() + "'].setCenter(" + center.toJavaScriptString() + ")");
	}
                
                
	/**
	 * 设置地图中心点经纬度
	 * 
	 * @param latlng 中心经纬度
	 */
	public void setCenter(LatLng latlng) {
		mapState.setCenter(latlng);
		Point center = mapState.getCenter();
		if ( finishLoaded )
			jsBridge.exec("AMK['" + getUniqueID() + "'].setCenter(" + center.toJavaScriptString() + ")");
	}
	
	/**
	 * 设置地图模式类型
	 * 
	 * @param type 地图类型
	 */
	public void setMapType(String type) {
		// The type is read back from mapState and placed inside single quotes in the script call.
		mapState.setMapType(type);
		String mapType = mapState.getMapType();
		if ( finishLoaded )
			jsBridge.exec("AMK['" + getUniqueID() + "'].setMapTypeId('" + mapType +"')");
	}
        

	/**
	 * 设置卫星地图
	 * 
	 * @param satellite 是否卫星模式
	 */
	public void setSatellite(boolean satellite) {
		// false always selects ROADMAP, even when the current type was HYBRID or EDUSHIMAP.
		setMapType(satellite ? MapType.SATELLITE : MapType.ROADMAP);
	}
	
	/**
	 * 设置地图是否可以拖动
	 * 
	 * @param draggable 是否拖动
	 */
	public void setDraggable(boolean draggable) {
		// The flag is sent through setOptions with only the draggable key, leaving the page's
		// other options unchanged.
		mapState.draggable = draggable;
		if (finishLoaded)
			jsBridge.exec("AMK['" + getUniqueID()
						+ "'].setOptions({draggable:" + draggable + "})");
	}
	
	/**
	 * 设置是否显示缩放控件
	 * 
	 * @param zoomControls 是否显示
	 */
	public void displayZoomControls(boolean zoomControls) {
		// Stored first so the value survives until loading, when setOptions sends the whole
		// mapState.
		mapState.zoomControls = zoomControls;
		if ( finishLoaded )
			jsBridge.exec("AMK['" + getUniqueID() + "'].displayZoomControls(" + zoomControls + ")");
	}
        
        
	/**
	 * 获取是否显示缩放控件
	 * 
	 * @return 是否显示
	 */
	public boolean isZoomControlsDisplayed() {
		return mapState.zoomControls;
	}
	
	/**
	 * 设置是否显示定位控件
	 * 
	 * @param localizer 是否显示
	 */
	public void displayLocalizer(boolean localizer) {
		// Stored regardless of load state; the page control and the overlay are only touched once
		// the page has loaded.
		mapState.localizer = localizer;
		// The overlay is only turned off when the page is loaded and the localizer is hidden. The
		// return just leaves the method early when the localizer is shown or no overlay exists.
		if ( finishLoaded ) {
			jsBridge.exec("AMK['" + getUniqueID() + "'].displayLocalizer(" + localizer + ")");
			
			// 置为不显示定位图层
			try {
				if (localizer || locationOverlay == null) {
					return;
				}
				
				locationOverlay.disableCompass();
				locationOverlay.disableMyLocation();
				remove(locationOverlay);
			} catch (Exception e) {
				// Any exception from turning off or removing the overlay is printed and swallowed,
				// so the caller never sees it.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取是否显示定位控件
	 * 
	 * @return 是否显示
	 */
	public boolean isLocalizerDisplayed() {
		return mapState.localizer;
	}
	
	/**
	 * 设置ClientId
	 * 
	 * @param clientId
	 */
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	
        
	/**
	 * 获取ClientId
	 * 
	 * @return clientId
	 */
	public String getClientId() {
		return clientId;
	}
	
	
	/**
	 * 把地图缩放到可状态，使某一范围以最大的缩放级别显示出
	 * 
	 * @param bounds 缩放之前的地图屏幕范围（Bounds类型的对象，表示一个矩形的边界）
	 */
	public void fitBounds(Bounds bounds) {
		// Scripts the page's _m object directly with no finishLoaded check, and nothing is kept in
		// mapState, so the bounds are not replayed when loading finishes.
		jsBridge.exec("_m.fitBounds(" + bounds.toJavaScriptString() + ")");
	}
	
	/**
	 * 把可视区域缩整到适合的地图级别
	 * 
	 * @param bounds 需要显示的经纬度范围 （LatLngBounds类型，表示经纬坐标系范围）
	 */
	public void fitBounds(LatLngBounds bounds) {
		// Same as the Bounds overload, but the range is given in latitude and longitude.
		jsBridge.exec("_m.fitBounds(" + bounds.toJavaScriptString() + ")");
	}
        
        
	/**
	 * 设置是否禁用离线地图
	 * 
	 * @param disable 是否禁用
	 */
	public void setOfflineMapDisabled(boolean disable) {
		offlineMapDisabled = disable;
		// The tile path is switched only when the page is loaded and localServer.ok() holds;
		// otherwise only the flag changes.
		if ( isFinishLoaded() && localServer.ok() ) {
			if ( !offlineMapDisabled )
				runScript("sogou.maps.Util.MapConfig[2][0][0]='http://127.0.0.1:"
						+  localServer.port +"/seamless1/';");
			else
				runScript("sogou.maps.Util.MapConfig[2][0][0]='http://p{MOD3}.maptiles.example/seamless1/';");
			// Runs after either branch so the map picks up the new base tile path.
			runScript("_m.baseTilePath_changed()");
		}
	}
	
	/**
	 * 添加覆盖元素
	 * @param element 地图覆盖物
	 * @return 是否成功
	 */
	public boolean add(MapElement element) {
		// The element is tracked only when its doAdd accepts this map; null or a rejected element
		// returns false and leaves the list unchanged.
		if ( element != null && element.doAdd(this) )
			return elements.add(element);
		return false;
	}
	
	/**
	 * 删除覆盖元素
	 * 
	 * @param element 地图覆盖物
	 * @return 是否成功
	 */
	public boolean remove(MapElement element) {
		// The element leaves the list only after its doRemove succeeds; otherwise the result is
		// false and it stays tracked.
		if ( element != null && element.doRemove(this) )
			return elements.remove(element);
		return false;
	}
	
	/**
	 * 批量添加覆盖元素
	 * 
	 * @param list 地图覆盖物集合
	 * @return 是否成功
	 */
	public boolean addAll(List<MapElement> list) {
		// Walks from the last item to the first, and && stops trying after the first failure; for
		// [a, b, c] where c fails, neither b nor a is added and the result is false.
		boolean succ = true;
		for ( int i = list.size() - 1; i >= 0; i -- )
			succ = succ && add(list.get(i));
		return succ;
	}
	
	/**
	 * 批量删除覆盖元素
	 * 
	 * @param list  地图覆盖物集合
	 * @return 是否成功
	 */
	public boolean removeAll(List<MapElement> list) {
		// The backward walk keeps indices valid when the list passed in is the live elements list,
		// which shrinks with each remove; with three items, indices 2, 1 and 0 are removed in that
		// order.
		boolean succ = true;
		for ( int i = list.size() - 1; i >= 0; i -- )
			succ = succ && remove(list.get(i));
		return succ;
	}
	
	/**
	 * 删除所有覆盖元素
	 * @return 是否成功
	 */
	public boolean clearAll() {
		// Passes the live list itself, which works because removeAll walks backwards while remove
		// shrinks it.
		return removeAll(elements);
	}

	/**
	 * 获取是否有某覆盖元素
	 * 
	 * @param element 地图覆盖物
	 * @return 是否存在
	 */
	public boolean contains(MapElement element) {
		return elements.contains(element);
	}

	/**
	 * All listener registration is delegated to the MapEventManager created in initView.
	 */
	@Override
	public void addListener(String eventType, EventListener listener) {
		listeners.addListener(eventType, listener);
	}

	@Override
	public void removeListener(String eventType, EventListener listener) {
		listeners.removeListener(eventType, listener);
	}
	
	@Override
	public void clearListeners(String eventType) {
		listeners.clearListeners(eventType);
	}
	
	@Override
	public void clearAllListeners() {
		listeners.clearAllListeners();
	}
	
	@Override
	public String getUniqueID() {
		return uniqueId;
	}
	
	/**
	 * 是否已加载
	 * 
	 * @return 是否加载
	 */
	public boolean isFinishLoaded() {
		return finishLoaded;
	}

	/**
	 * 添加脚本监听
	 * 
	 * @param eventType 事件类型
	 * @param listener 抛错任务
	 */
	final void addJsListener(String eventType, ThrowingTask listener) {
		// Registers a page event handler on the shared bridge; only package classes can call it.
		jsBridge.on(eventType, listener);
	}
	
	/**
	 * 移除脚本监听
	 * 
	 * @param eventType 事件类型
	 */
	final void removeJsListener(String eventType) {
		jsBridge.un(eventType);
	}

	/**
	 * 完成加载回调
	 * 
	 * @param listener 运行接口
	 */
	public void onload(Runnable listener) {
		// Only one callback is kept, and each call replaces the previous one; it runs inside the
		// finishload handler, so one set after loading does not run until the page raises
		// finishload again.
		onLoadCallback = listener;
	}
	
	@Override
	public MapView getMapView() {
		return this;
	}
	
	/**
	 * 获取投影类。
	 * 投影类用于像素坐标与经纬度坐标之间的转换。
	 * 必须在构造或者查询完毕之后再使用。
	 * 
	 * @return 投影类
	 */
	public Projection getProjection() {
		// Bounds, size and zoom are captured once when the projection is created, so after the map
		// moves or resizes a new projection must be fetched.
		return new Projection() {
			private Bounds bounds;
			private int width, height, zoom;
			{
				bounds = getBounds();
				width = getWidth();
				height = getHeight();
				zoom = getZoomLevel();
			}
			
			@Override
			public final Point toPixels(LatLng latLng, Point result) {
				return toPixels(Convertor.translate(latLng), result);
			}
			
			@Override
			public final Point toPixels(Point normalPoint, Point result) {
				// A supplied result is filled in and returned; null gets a fresh Point.
				if ( result == null )
					result = new Point(0, 0);
				
				// Linear mapping with y flipped because screen y grows downward; bounds 0..1000 on
				// both axes on a 500x800 view send point (250, 250) to pixels (125, 600).
				double x = (normalPoint.getX() - bounds.minX) * width / (bounds.maxX - bounds.minX);
				double y = height - (normalPoint.getY() - bounds.minY) * height / (bounds.maxY - bounds.minY);
				
				result.setX(x);
				result.setY(y);
				return result;
			}
			
			@Override
			public final Point fromPixels(double x, double y) {
				// Inverse of toPixels; with the same bounds and view, pixel (125, 600) gives back
				// point (250, 250).
				double normalX = (x / width) * (bounds.maxX - bounds.minX) + bounds.minX;
				double normalY = ((height - y) / height) * (bounds.maxY - bounds.minY) + bounds.minY;
				
				return new Point(normalX, normalY);
			}
			
			@Override
			public final float pixelsToEquatorMeters(float distance) {
				// Uses 125 * 2^(10 - zoom) metres per pixel; at zoom 12 that is 31.25, so 10
				// pixels give 312.5 metres.
				return (float)(distance * (125 * Math.pow(2, 10 - zoom)));
			}

			@Override
			public final float metersToEquatorPixels(float distance) {
				// Divides by the same factor; at zoom 10 it is 125, so 250 metres give 2 pixels.
				return (float)(distance / (125 * Math.pow(2, 10 - zoom)));
			}
		};
	}

	// 内部方法
	final void runScript(String text) {
		// Sends the script with no finishLoaded check, so callers must check loading themselves
		// when it matters.
		jsBridge.exec(text);
	}

	@Override
	protected void onLayout(boolean changed, int leftPixel, int topPixel, int rightPixel, int bottomPixel) {
		// Every child is laid out at (0, 0) with this view's full width and height.
		for ( int i = 0; i < getChildCount(); i++ )
			getChildAt(i).layout(0, 0, rightPixel - leftPixel, bottomPixel - topPixel);
	}

	/**
	 * 设置点击监听器
	 * 
	 * @param listener 点击监听器
	 */
	@Override
	public void setOnClickListener(OnClickListener listener) {
		// The WebView fills the whole view, so the key, focus, click and long-click listeners are
		// attached to it rather than to this view.
		webView.setOnClickListener(listener);
	}

	/**
	 * 设置聚焦监听器
	 * 
	 * @param listener 焦点变化监听器
	 */
	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener listener) {
		webView.setOnFocusChangeListener(listener);
	}

	/**
	 * 设置按键监听器
	 * 
	 * @param listener 按键监听器
	 */
	@Override
	public void setOnKeyListener(OnKeyListener listener) {
		webView.setOnKeyListener(listener);
	}

	/**
	 * 设置长时间点击监听器
	 * 
	 * @param listener 长时间按压监听器
	 */
	@Override
	public void setOnLongClickListener(OnLongClickListener listener) {
		webView.setOnLongClickListener(listener);
	}

	/**
	 * 设置点击定位监听器
	 * 
	 * @param listener 重定位事件监听器
	 */
	public void setOnLocalizerClickListener(OnClickListener listener) {
		// Replacing the listener discards the default toggle, so a custom one must manage any
		// location overlay itself.
		localizerClickListener = listener;
	}
	
	/**
	 * 设置触屏监听器 
	 * 
	 * @param listener 触屏监听器
	 */
	@Override
	public void setOnTouchListener(OnTouchListener listener) {
		touchListener = listener;
	}

	@Override
	protected void onDetachedFromWindow() {
		// The local server is stopped and the WebView destroyed before the overlay's compass and
		// location tracking are turned off; the superclass call comes last.
		localServer.stop();
		webView.destroy();
		if (locationOverlay != null) {
			locationOverlay.disableCompass();
			locationOverlay.disableMyLocation();
		}
		super.onDetachedFromWindow();
	}
        
        
}
