/*
 * Keeps, per event name, the Java listeners registered on one map element and mirrors each one as
 * a JavaScript listener in the map view. Each registration pairs a bridge callback with a script.
 * The script stores the JS handle in AMK under the entry key. When the JS event fires, it calls
 * Caller.getString with the bridge id, which runs the entry's callback and then the Java listener.
 * Registrations made before the view finishes loading stay Java-only until onMapViewFinishLoaded
 * binds them. Removal paths drop the Java entry first and touch the bridge and script only once
 * the view is loaded.
 */
package com.fentetix.mapapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 地图事件管理器，负责地图对象各个事件的添加 删除，以及事件发生时的回调
 */
final class MapEventManager {

	/**
	 * One registration. key names its JS handle in AMK; callbackId is the bridge callback id and
	 * stays null until the map view has finished loading.
	 */
	private final class ListenerEntry {

		ListenerEntry(EventListener l, String callbackId, ThrowingTask cb) {
			// The shorter constructor registers a listener that stays until it is removed
			// explicitly.
			this(l, callbackId, cb, false);
		}

		ListenerEntry(EventListener l, String callbackId, ThrowingTask cb,
				boolean once) {
			// nextId belongs to the manager, so keys are unique across all events of one host:
			// with host id "m1" the first entry gets "m1_0" and the next "m1_1".
			key = mapHost.getUniqueID() + "_" + nextId++;
			listener = l;
			this.callbackId = callbackId;
			callback = cb;
			this.once = once;
		}

		// 在JS中注册该监听器引用使用的key
		private String key;
		private EventListener listener;
		// jsBridge要求监听器的唯一id
		private String callbackId;
		private ThrowingTask callback;
		/**
		 * When true, the entry removes itself from the Java list, the bridge and the JS side right
		 * after its first dispatch through the bridge.
		 */
		private boolean once;
	}

	private MapElementHost mapHost;
	private long nextId = 0;
	/**
	 * Maps an event name to its entries in registration order; a list is created on the first add
	 * for that event and dropped by the clear methods.
	 */
	private HashMap<String, ArrayList<ListenerEntry>> listeners = null;

	public MapEventManager(MapElementHost mapHost) {
		this.mapHost = mapHost;
		listeners = new HashMap<String, ArrayList<ListenerEntry>>();
	}

	/**
	 * 做javascript代码 将来要注册addListener的绑定脚本
	 */
	private String buildAddScript(ListenerEntry entry, String event) {
		// Returns null before loading, so callers run it only after checking that the view is
		// loaded. The JS handler delays the bridge call by 5 ms and passes the event point as
		// text, or an empty string when the event has none.
		MapView mv = mapHost.getMapView();
		if (mv != null && mv.isFinishLoaded()) {
			StringBuffer sb = new StringBuffer();
			sb.append(getTarget("target", mapHost.getUniqueID()));
			sb
					.append("AMK['"
							+ entry.key
							+ "']=sogou.maps.event.addListener(target,'"
							+ event
							+ "',function(e){window.setTimeout(function(){Caller.getString('"
							+ entry.callbackId + "',(e&&e.point)?e.point.toString():'')},5)});");
			return sb.toString();
		} else
			return null;
	}

	public final void addListener(String event, EventListener l, boolean once) {
		MapView mv = mapHost.getMapView();
		// Before loading, callbackId stays null; onMapViewFinishLoaded assigns one later for such
		// entries.
		String callbackId = null;
		if (mv != null && mv.isFinishLoaded()) {
			callbackId = JsBridge.uniqueID();
		}

		final ListenerEntry entry = new ListenerEntry(l, callbackId, null, once);
		// The callback is assigned after construction because it must refer to the entry itself.
		entry.callback = new ThrowingTask() {
			@Override
			public void run(Object param) throws Exception {
				// Point text such as "123.5,456" is parsed into a Point. The empty string sent for
				// events without a point does not match, since the comma is required, and reaches
				// the listener unchanged.
				if (param instanceof String
						&& param.toString().matches(
								"^\\d*(\\.\\d+)?,\\d*(\\.\\d+)?$")) {
					param = Point.parse(param.toString());
				}
				// 监听器事件触发
				entry.listener.handle(param);
				if (entry.once) {
					// 删除
					listeners.get(event).remove(entry);
					mapHost.getMapView().removeJsListener(entry.callbackId);
					mapHost.getMapView().runScript(buildRemoveScript(entry, event));
				}
			}
		};
		if (!listeners.containsKey(event)) {
			listeners.put(event, new ArrayList<ListenerEntry>());
		}
		listeners.get(event).add(entry);

		// Before loading, the entry is only stored here, and onMapViewFinishLoaded registers it
		// with the bridge and JS later.
		if (mv != null && mv.isFinishLoaded()) {
			mv.addJsListener(callbackId, entry.callback);
			mv.runScript(buildAddScript(entry, event));
		}
	}

	public final void addListener(String event, EventListener l) {
		addListener(event, l, false);
	}
	
	public final void addOnceListener(String event, EventListener l) {
		addListener(event, l, true);
	}

	private String buildRemoveScript(ListenerEntry entry, String event) {
		// For host "m1" and key "m1_0" this yields var target=AMK['m1']; then a removeListener
		// call on target for the event with AMK['m1_0'], then deletes that AMK slot.
		StringBuffer sb = new StringBuffer();
		sb.append(getTarget("target", mapHost.getUniqueID()));
		sb
				.append("sogou.maps.event.removeListener(target,'" + event + "',AMK['"
						+ entry.key + "']);");
		sb.append("delete AMK['" + entry.key + "'];");
		return sb.toString();
	}

	/**
	 * 清除事件监听
	 */
	public final void removeListener(String event, EventListener listener) {
		if (listeners.containsKey(event)) {
			MapView mv = mapHost.getMapView();
			boolean ready = (mv != null && mv.isFinishLoaded());
			ArrayList<ListenerEntry> al = listeners.get(event);
			// Scans from the end and stops at the first match, so only the most recently added
			// registration of that exact listener object, compared by identity, is removed.
			for (int i = al.size() - 1; i >= 0; i--) {
				ListenerEntry entry = al.get(i);
				if (entry.listener == listener) {
					al.remove(i);
					if (ready) {
						mv.removeJsListener(entry.callbackId);
						mv.runScript(buildRemoveScript(entry, event));
					}
					break;
				}
			}
		}
	}

	/**
	 * 获取事件相关所有的监听器
	 */
	public final ArrayList<EventListener> getListeners(String event) {
		ArrayList<EventListener> al = new ArrayList<EventListener>();
		if (listeners.containsKey(event)) {
			ArrayList<ListenerEntry> list = listeners.get(event);
			for (ListenerEntry e : list) {
				al.add(e.listener);
			}
		}
		return al;
	}

	/**
	 * 触发事件的发生，调用此函数手动触发相当于事件自动发生时调用的回调方法
	 * 
	 * @param event 事件名称
	 * @param arg 事件参数
	 */
	public final void fire(String event, Object arg) {
		System.out.println("fire :" + event);
		if (listeners.containsKey(event)) {
			ArrayList<ListenerEntry> al = listeners.get(event);
			// Walks backwards so that removing a once entry at index i leaves the unvisited
			// indexes intact; listeners therefore run in reverse registration order.
			for (int i = al.size() - 1; i >= 0; i--) {
				ListenerEntry entry = al.get(i);
				// A manual fire passes arg through directly, without the point parsing the bridge
				// callback does.
				entry.listener.handle(arg);
				if (entry.once) {
					al.remove(i);
					MapView mv = mapHost.getMapView();
					// Before loading there is no bridge id and no JS side to remove.
					if (mv != null && mv.isFinishLoaded()) {
						mv.removeJsListener(entry.callbackId);
						mv.runScript(buildRemoveScript(entry, event));
					}
				}
			}
		}
	}

	/**
	 * 移除事件的所有监听器
	 */
	public final void clearListeners(String event) {
		if (listeners.containsKey(event)) {
			MapView mv = mapHost.getMapView();
			boolean ready = (mv != null && mv.isFinishLoaded());
			ArrayList<ListenerEntry> al = listeners.get(event);
			StringBuffer sb = new StringBuffer();
			// Bridge and script cleanup happen only when loaded, and all removal scripts run in
			// one call; the Java list is dropped either way.
			if (ready) {
				int size = al.size();
				for (int i = 0; i < size; i++) {
					ListenerEntry entry = al.get(i);
					mv.removeJsListener(entry.callbackId);
					sb.append(buildRemoveScript(entry, event));
				}
			}
			if (sb.length() > 0) {
				mv.runScript(sb.toString());
			}
			listeners.remove(event);
		}
	}

	/**
	 * 移除所有事件的所有监听器
	 */
	public final void clearAllListeners() {
		MapView mv = mapHost.getMapView();
		boolean ready = (mv != null && mv.isFinishLoaded());
		// Same order as clearListeners but over every event; the map is emptied even when the view
		// is not loaded.
		if (ready) {
			StringBuffer sb = new StringBuffer();
			Iterator<String> keys = listeners.keySet().iterator();
			while (keys.hasNext()) {
				String event = keys.next();
				ArrayList<ListenerEntry> al = listeners.get(event);
				int size = al.size();
				for (int i = 0; i < size; i++) {
					ListenerEntry entry = al.get(i);
					mv.removeJsListener(entry.callbackId);
					sb.append(buildRemoveScript(entry, event));
				}
			}
			if (sb.length() > 0) {
				mv.runScript(sb.toString());
			}
		}
		listeners.clear();
	}

	/**
	 * Builds a JS declaration that fetches the host's object from AMK by id, e.g.
	 * getTarget("target", "m1") gives var target=AMK['m1'];
	 */
	public final String getTarget(String name, String hostId) {
		return "var " + name + "=AMK['" + hostId + "'];";
	}

	/**
	 * 当地图对象初始化完成事件被触发时 注册地图对象上已经注册过的监听器
	 */
	public final void onMapViewFinishLoaded(MapView mv) {
		// A view that is still loading leaves every pending entry unbound until a later call.
		if (mv != null && mv.isFinishLoaded()) {
			StringBuffer sb = new StringBuffer();
			Iterator<String> keys = listeners.keySet().iterator();
			while (keys.hasNext()) {
				String event = keys.next();
				ArrayList<ListenerEntry> al = listeners.get(event);
				int size = al.size();
				for (int i = 0; i < size; i++) {
					ListenerEntry entry = al.get(i);
					// Only entries added before loading have a null callbackId. Skipping the rest
					// keeps repeated calls from registering twice.
					if (entry.callbackId == null) {
						entry.callbackId = JsBridge.uniqueID();
						mv.addJsListener(entry.callbackId, entry.callback);
						sb.append(buildAddScript(entry, event));
					}
				}
			}
			if (sb.length() != 0)
				mv.runScript(sb.toString());
		}
	}
}
