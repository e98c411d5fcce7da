package com.fentetix.mapapi;

/**
 * 地图要素，抽象类，地图上各元素的父类，封装操作。
 * 
 */
public abstract class MapElement implements MapElementHost {

	// store options values
	protected Options options;

	protected MapEventManager eventListenerManager;

	protected MapView parent = null;

	private String uniqueId = null;

	/**
	 * Constructor of MapElement with default options.
	 */
	public MapElement(){
		initOptions(null);
	}

	/**
	 * Constructor of MapElement.
	 * @param op
	 *          options.
	 */
	public MapElement(Options op){
		initOptions(op);
	}

	/**
	 * Abstract method of add action. This method usually calls the related methods
	 * of JS.
	 */
	abstract void doAddAction();

	/**
	 * Abstract method of remove action. This method usually calls the related
	 * methods of JS.
	 */
	abstract void doRemoveAction();

	/**
	 * Completes a doAdd made before the map had loaded; does nothing while detached.
	 */
	public void onMapViewFinishLoaded() {
		if(parent != null) {
			doAddAction();
			eventListenerManager.onMapViewFinishLoaded(parent);
		}
	}

	/**
	 * Adds event listener.
	 * @param eventName
	 *          name of the event.
	 * @param listener
	 *          EventListener object.
	 */
	public void addListener(String eventName, EventListener listener) {
		eventListenerManager.addListener(eventName, listener);
	}

	/**
	 * Removes event listener.
	 * @param eventName
	 *          name of the event.
	 * @param listener
	 *          EventListener object.
	 */
	public void removeListener(String eventName, EventListener listener) {
		eventListenerManager.removeListener(eventName, listener);
	}

	/**
	 * Clears listeners.
	 * @param eventName
	 *          name of the event.
	 */
	public void clearListeners(String eventName) {
		eventListenerManager.clearListeners(eventName);
	}

  /**
   * Clears all listeners.
   */
	public void clearAllListeners() {
		eventListenerManager.clearAllListeners();
	}

	private void initOptions(Options op){
		uniqueId = JsBridge.uniqueID();
		eventListenerManager = new MapEventManager(this);

		if(op == null){
			options = createOptions();
		}else{
			// Cloned, so the caller's later changes to op do not reach this element.
			options = op.cloneOptions();
		}
	}

	abstract Options createOptions();
	
	/**
	 * Gets Unique ID for JS.
	 */
	public String getUniqueID() {
		return uniqueId;
	}

	/**
	 * One view at a time: a second doAdd returns false until doRemove. Before the map has loaded,
	 * only parent is set and the JS add waits for onMapViewFinishLoaded.
	 */
	public boolean doAdd(MapView view){
		if(parent != null) return false;
		parent = view;
		
		if(parent.isFinishLoaded()) {
			doAddAction();
			eventListenerManager.onMapViewFinishLoaded(parent);
		}
		return true;
	}
	
	public boolean doRemove(MapView view){
		// Only the view the element was added to, compared by reference, can remove it.
		if(parent == null || parent != view) return false;
		eventListenerManager.clearAllListeners();
		doRemoveAction();
		parent = null;
		return true;
	}
	
	public MapView getMapView(){
		return parent;
	}

	public Options getOptions() {
		// A copy is returned, so editing it changes nothing on the element.
		return options.cloneOptions();
	}
}
