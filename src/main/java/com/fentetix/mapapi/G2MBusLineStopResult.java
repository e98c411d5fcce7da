/*
 * Parses the JSON body of a paged search response into paging counts, an area name, a list of
 * G2MBusLine and a list of G2MBusStop. It can draw the stops, or a chosen line's points, on the
 * request's map view. The constructor does all parsing: an empty body keeps the defaults, a
 * missing status reads response.error, and any JSONException sets status to "error". Features are
 * split by their subcategorytxt text. When a map view is present, each draw method clears the map,
 * adds markers and then fits the view to their bounds.
 */
package com.fentetix.mapapi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class G2MBusLineStopResult {
	/**
	 * Supplies the map view for the draw and remove methods, so it must be non-null for them.
	 */
	private G2MBusLineStopRequest request = null;
	
	private String json          = "";              //接口返回的整个json字符串
    private String status        = "";              //接口返回结果的状态（error表示失败）
    private String errorId		 = "";				//错误类型，当status为error时有效
    private String errorMsg      = "";              //错误信息描述，当status为error时有效
    private String areaName		 = "";				//查询中心的地址
    /**
     * The paging counters default to 0 and keep that value when parsing ends before they are read.
     */
    private long curPage = 0;						//当前的页数
    private long pageSize = 0;						//页的大小
    private long pageCount = 0;						//一共分了多少页
    private long curResult = 0;						//当前页面的结果数量
    private long resultCount = 0;					//总共搜索到的结果数量
    /**
     * Stays null until the feature array is reached. Both lists are then created together, so
     * either both are null or both exist.
     */
    private ArrayList<G2MBusStop> busStops = null;							//返回的公交站点列表（公交线信息）
    private ArrayList<G2MBusLine> busLines = null;							//返回的公交线列表（公交线信息）
    
    public G2MBusLineStopResult(String json, G2MBusLineStopRequest request){
    	this.json = json;
    	this.request = request;
    	
    	System.out.println(json);
    	
    	if (!this.json.equals("")){
			status = "";

    		try {
    	    	JSONObject jo = new JSONObject(this.json);

    	    	boolean statusMissing = jo.isNull("status");
    	    	System.out.println("the result is:" + statusMissing);
    	    	if (!statusMissing){
    	    		// status is set before the rest is parsed; a later JSONException turns it into
    	    		// "error", with some fields still at their defaults.
    	    		status = jo.getString("status");
    	    		
    	    		//获取中心地址
    	    		this.areaName = jo.getJSONObject("response").getString("areaname");
    	    		
    	    		// The paging counts sit under response.resultset, one level below areaname.
    	    		// getLong throws JSONException on a missing key or on a value it cannot read
    	    		// as a number.
    	    		this.curPage=jo.getJSONObject("response").getJSONObject("resultset").getLong("curpage");
    	    		
    	    		this.pageSize=jo.getJSONObject("response").getJSONObject("resultset").getLong("pagesize");
    	    		
    	    		this.pageCount=jo.getJSONObject("response").getJSONObject("resultset").getLong("pagecount");
    	    		
    	    		this.curResult=jo.getJSONObject("response").getJSONObject("resultset").getLong("curresult");
    	    		
    	    		this.resultCount=jo.getJSONObject("response").getJSONObject("resultset").getLong("resultcount");
    	    		
    	    		this.busStops = new ArrayList<G2MBusStop>();
    	    		this.busLines = new ArrayList<G2MBusLine>();
    	    		// Features come from resultset.data.feature, not from a busline object as in
    	    		// the detail response.
    	    		JSONArray  features = jo.getJSONObject("response").getJSONObject("resultset").getJSONObject("data").getJSONArray("feature");
    	    		
    	    		for(int i=0; i<features.length(); i++){
    	    			String filterType = features.getJSONObject(i).getString("subcategorytxt");
    	    			
    	    			System.out.println("the feature type is:" + filterType);
    	    			
    	    			// Only the exact text 公交线路 makes a feature a bus line. Every other
    	    			// subcategory, whatever its text, is parsed as a stop and must carry the
    	    			// stop fields such as busline.
    	    			if (filterType.equals("公交线路")){
    	    				G2MBusLine busLine = new G2MBusLine();
    	    			
    	    				busLine.m_Caption = features.getJSONObject(i).getString("caption");
    	    				busLine.m_Clustering = features.getJSONObject(i).getString("clustering");
    	    				busLine.m_CPID = features.getJSONObject(i).getString("cpid");
    	    				busLine.m_DATAID = features.getJSONObject(i).getString("dataid");
    	    				busLine.m_ID = features.getJSONObject(i).getString("id");
    	    				busLine.m_LabelStyleId = features.getJSONObject(i).getJSONObject("Label").getString("style");
    	    				busLine.m_SubCategoryTxt = filterType;
    	    				busLine.m_StyleId = features.getJSONObject(i).getJSONObject("Style").getString("id");
    	    				
    	    				String feature_pts = features.getJSONObject(i).getJSONObject("Points").getString("txt");
    	    				
    	    				System.out.println("the feature pts is:" + feature_pts);
    	    				
    	    				// The text uses the same x,y pair layout as the detail result, so
    	    				// "1,2,3,4" gives (1,2) and (3,4). Text without a comma after its
    	    				// first character gives no points, but the line is still added to the
    	    				// list.
    	    				if (!feature_pts.equals("") && feature_pts.indexOf(",")>0){
    	    					String[] pts = feature_pts.split(",");
    	    					for(int p=0; p<pts.length; p+=2){
    	    						double x = Double.parseDouble(pts[p]);
    	    						double y = Double.parseDouble(pts[p+1]);
    	    						
    	    						Point np = new Point(x,y);
    	    						
    	    						System.out.println("the new point is:" + np.toString());
    	    						
    	    						busLine.m_Points.add(np);
    	    					}
    	    				}
    	    				
    	    				this.busLines.add(busLine);
    	    			}
    	    			else{
    	    				G2MBusStop busStop = new G2MBusStop();
    	    				
    	    				busStop.m_Caption = features.getJSONObject(i).getString("caption");
    	    				busStop.m_Clustering = features.getJSONObject(i).getString("clustering");
    	    				busStop.m_CPID = features.getJSONObject(i).getString("cpid");
    	    				busStop.m_DATAID = features.getJSONObject(i).getString("dataid");
    	    				busStop.m_ID = features.getJSONObject(i).getString("id");
    	    				busStop.m_LabelStyleId = features.getJSONObject(i).getJSONObject("Label").getString("style");
    	    				busStop.m_SubCategoryTxt = filterType;
    	    				// Unlike in the detail result, each stop takes its line name from its
    	    				// own busline field.
    	    				busStop.m_BusLine = features.getJSONObject(i).getString("busline");
    	    				busStop.m_StyleId = features.getJSONObject(i).getJSONObject("Style").getString("id");
    	    				
    	    				String feature_pt = features.getJSONObject(i).getJSONObject("Points").getString("txt");
    	    				
    	    				System.out.println("the feature pts is:" + feature_pt);
    	    				// Only the first pair in the text is used as the stop's position.
    	    				String[] pts = feature_pt.split(",");
    	    				double x = Double.parseDouble(pts[0]);
	    					double y = Double.parseDouble(pts[1]);
	    					busStop.m_Point = new Point(x,y);
    	    				
    	    				this.busStops.add(busStop);
    	    			} 
    	    		}
    	    	}
    	    	else{
    	    		// A missing status means an error response carrying response.error.id and msg.
    	    		// A missing error object falls through to the catch instead.
    	    		this.errorId = jo.getJSONObject("response").getJSONObject("error").getString("id");
    	        	this.errorMsg = jo.getJSONObject("response").getJSONObject("error").getString("msg");
    	        	this.status = "error";
    	    	}
    		} catch (JSONException e) {
    			// A response that fails to parse is an error, even when its status was already read.
    			e.printStackTrace();
    			this.errorMsg = e.getMessage();
    			this.status = "error";
    		}
    	}
    }

	
	/**
     * 获取接口调用返回的状态是否正确
     * 
     * @return The String entity
     */
    public String getStatus(){
    	return status;
    }
    
    /**
     * 当status返回error时获取错误Id
     * 
     * @return The String entity
     */
    public String getErrorId() {
		// Only the error branch sets this; a parse failure leaves it "" and sets just errorMsg.
		return errorId;
	}

    /**
     * 当status返回error时获取错误信息
     * 
     * @return The String entity
     */
	public String getErrorMsg() {
		return errorMsg;
	}

	/**
	 * 获取公交搜索域名称
	 * 
	 * @return The String entity
	 */
	public String getAreaName() {
		// Stays empty when the body was empty, had no status, or lacked response.areaname.
		return areaName;
	}
	
	/**
	 * 获取当前页面
	 * 
	 * @return The long entity
	 */
	public long getCurPege(){
		// Zero when the body was empty or when parsing ended before resultset was read.
		return this.curPage;
	}
	
	/**
	 * 获取公交搜索页面大小
	 * 
	 * @return The long entity
	 */
	public long getPegeSize(){
		return this.pageSize;
	}
	
	/**
	 * 获取公交搜索页面总数
	 * 
	 * @return The long entity
	 */
	public long getPegeCount(){
		return this.pageCount;
	}
	
	/**
	 * 获取当前页面的搜索结果总数
	 * 
	 * @return The long entity
	 */
	public long getCurResult(){
		return this.curResult;
	}
	
	/**
	 * 获取搜索结果总数
	 * 
	 * @return The long entity
	 */
	public long getResultCount(){
		return this.resultCount;
	}
	
	/**
	 * 获取公交线列表
	 * 
	 * @return The ArrayList<G2MBusLine> entity
	 */
	public ArrayList<G2MBusLine> getBusLines(){
		// Returns the internal list itself, or null when parsing never reached the feature array.
		return this.busLines;
	}
	
	/**
	 * 获取公交站点列表
	 * 
	 * @return The ArrayList<G2MBusStop> entity
	 */
	public  ArrayList<G2MBusStop> getBusStops(){
		return this.busStops;
	}
	
	/**
	 * 在地图上显示公交站点
	 * 
	 * @return void
	 */
	public void drawBusStops(){
		
        // No map view means nothing is cleared or drawn. Otherwise everything is cleared first, so
        // only these stops remain.
        MapView currentMapView = this.request.getMapView();
		if (currentMapView==null) return;
		
		//先清除所有的MapObject
		currentMapView.clearAll();
		
		Bounds bounds = null;
		// busStops must be non-null here, which holds only after a parse that reached the feature
		// array.
		for(int i=0; i<this.busStops.size(); i++){
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.setPosition(this.busStops.get(i).m_Point);
			markerOptions.title = this.busStops.get(i).m_Caption;
			markerOptions.labelOptions = new LabelOptions();
			markerOptions.labelOptions.visible = true;
			markerOptions.labelOptions.align = Label.AlignType.BOTTOM;
			markerOptions.styleId = "S1980";

			Marker marker = new Marker(markerOptions);
			currentMapView.getMapView().add(marker);
			
			// The bounds start as a zero-size box on the first stop. With no stops, bounds stays null
			// and is still passed to fitBounds.
			if (bounds==null){
				bounds = new Bounds(this.busStops.get(i).m_Point.getX(), this.busStops.get(i).m_Point.getY(),
						this.busStops.get(i).m_Point.getX(), this.busStops.get(i).m_Point.getY());
			}
			else{
				bounds.extend(this.busStops.get(i).m_Point);
			}
		}

		//最后放缩地图
		currentMapView.fitBounds(bounds);
	}
	
	
	
	/**
	 * 在地图上显示一条公交线路
	 * 
	 * @param busLine 指定的公交线路
	 * 
	 * @return void
	 */
	public void drawOneBusLine(G2MBusLine busLine){
		
        // busLine must be non-null. Nothing happens when the request has no map view; otherwise
        // the map is cleared before the line's points are marked.
        MapView currentMapView = this.request.getMapView();
		if (currentMapView==null) return;
		
		//先清除所有的MapObject
		currentMapView.clearAll();
		
		Bounds bounds = null;
		// A marker goes on each point, and the bounds cover them all. An empty list leaves bounds
		// null.
		for(int i=0; i<busLine.m_Points.size(); i++){
			// Vertex markers use the style id S1872 and an empty title, unlike the captioned stop
			// markers.
			MarkerOptions markerOptions = new MarkerOptions();
			
			markerOptions.setPosition(busLine.m_Points.get(i));
			markerOptions.title = "";

			markerOptions.labelOptions = new LabelOptions();
			markerOptions.labelOptions.visible = true;
			markerOptions.labelOptions.align = Label.AlignType.BOTTOM;
			markerOptions.styleId = "S1872";

			Marker marker = new Marker(markerOptions);
			currentMapView.getMapView().add(marker);
			
			if (bounds==null){
				bounds = new Bounds(busLine.m_Points.get(i).getX(), busLine.m_Points.get(i).getY(),
						busLine.m_Points.get(i).getX(), busLine.m_Points.get(i).getY());
			}
			else{
				bounds.extend(busLine.m_Points.get(i));
			}
		}

		//最后放缩地图
		currentMapView.fitBounds(bounds);
	}
	
	/**
	 * 移除地图上的所有公交线路和站点
	 * 
	 * @return void
	 */
	public void removeBusLinesAndBusStops(){

        // This makes the same clearAll call that each draw method makes first. With no map view it
        // does nothing.
        MapView currentMapView = this.request.getMapView();
		if (currentMapView!=null){
			currentMapView.clearAll();
		}
	}
}
