/*
 * Parses the JSON body of a single bus-line response into string fields, one G2MBusLine and a list
 * of G2MBusStop, and can draw those stops on the map view held by the request. All parsing happens
 * in the constructor. An empty body leaves every field at its default with status "", and a body
 * without status takes the error branch. Any JSONException sets status to "error". The getters
 * only return what the constructor stored, so busLine and busStops stay null unless parsing
 * reached the feature array.
 */
package com.fentetix.mapapi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class G2MBusLineDetailResult {
	/**
	 * Supplies the map view for drawBusStops and removeBusLinesAndBusStops, so it must be non-null
	 * for either to run.
	 */
	private G2MBusLineDetaitRequest request = null;
	
	private String json          = "";              //接口返回的整个json字符串
    private String status        = "";              //接口返回结果的状态（error表示失败）
    private String errorId		 = "";				//错误类型，当status为error时有效
    private String errorMsg      = "";              //错误信息描述，当status为error时有效
    private String city     	 = "";				//该线路所属的城市
    private String id			 = "";				//所查询的公交线路Id
    private String name			 = "";				//所查询的公交线路名称
    private String dataId		 = "";				//数据Id
    private String cpid 		 = "";				//CPID
    private String lineLength    = "";				//线路长度
    private String startTime     = "";				//启用时间	
    private String endTime       = "";				//结束时间		
    private String filiale       = "";				//分公司		
    private String fareType      = "";				//是否单一票价
    private String isMonthlyTicketAllowed = "";		//是否可用月票
    private String fullfare      = "";				//全票价
    
    /**
     * Stays null until the feature array is reached. It is then filled in document order, with one
     * entry per feature of type "S".
     */
    private ArrayList<G2MBusStop> busStops = null;							//返回的公交站点列表（公交线信息）
    /**
     * Stays null until the feature array is reached. Every "L" feature writes into this single
     * object, so a later one overwrites the attributes and appends its points to the same list.
     */
    private G2MBusLine busLine = null;										//返回的公交线列表（公交线信息）
    
    public G2MBusLineDetailResult(String json, G2MBusLineDetaitRequest request){
    	this.json = json;
    	this.request = request;
    	
    	System.out.println(json);
    	
    	if (!this.json.equals("")){
			status = "";

    		try {
    	    	JSONObject jo = new JSONObject(this.json);

    	    	// isNull is true both when the key is absent and when it holds JSON null, and
    	    	// either case is read as an error response.
    	    	boolean statusMissing = jo.isNull("status");
    	    	System.out.println("the result is:" + statusMissing);
    	    	if (!statusMissing){
    	    		// status is set before the rest is parsed; a later JSONException turns it into
    	    		// "error", with some fields still at their defaults.
    	    		status = jo.getString("status");
    	    		
    	    		//获取城市
    	    		this.city = jo.getJSONObject("response").getJSONObject("resultset").getString("city");
    	    		
    	    		// Each lookup walks response, then resultset, then busline again from the
    	    		// root. Any missing key throws JSONException and ends parsing at that point.
    	    		this.id = jo.getJSONObject("response").getJSONObject("resultset").getJSONObject("busline").getString("id");
    	    		
    	    		this.name = jo.getJSONObject("response").getJSONObject("resultset").getJSONObject("busline").getString("name");
    	    		
    	    		this.dataId = jo.getJSONObject("response").getJSONObject("resultset").getJSONObject("busline").getString("dataid");
    	    		
    	    		this.cpid = jo.getJSONObject("response").getJSONObject("resultset").getJSONObject("busline").getString("cpid");
    	    		
    	    		// The detail attributes sit under busline.DetailInfo, each as an object whose
    	    		// value member holds the text, for example DetailInfo.linelength.value.
    	    		this.lineLength = jo.getJSONObject("response").getJSONObject("resultset").getJSONObject("busline")
    	    		                    .getJSONObject("DetailInfo").getJSONObject("linelength").getString("value");
    	    		
    	    		this.startTime = jo.getJSONObject("response").getJSONObject("resultset").getJSONObject("busline")
    	    		                    .getJSONObject("DetailInfo").getJSONObject("starttime").getString("value");
    	    		
    	    		this.endTime = jo.getJSONObject("response").getJSONObject("resultset").getJSONObject("busline")
    	    		                    .getJSONObject("DetailInfo").getJSONObject("endtime").getString("value");
    	    		
    	    		this.filiale = jo.getJSONObject("response").getJSONObject("resultset").getJSONObject("busline")
    	    		                    .getJSONObject("DetailInfo").getJSONObject("filiale").getString("value");
    	    		
    	    		this.fareType = jo.getJSONObject("response").getJSONObject("resultset").getJSONObject("busline")
    	    		                    .getJSONObject("DetailInfo").getJSONObject("isunitarycarfare").getString("value");
    	    		
    	    		this.isMonthlyTicketAllowed = jo.getJSONObject("response").getJSONObject("resultset").getJSONObject("busline")
                            .getJSONObject("DetailInfo").getJSONObject("iscommutationvalid").getString("value");
    	    		
    	    		this.fullfare = jo.getJSONObject("response").getJSONObject("resultset").getJSONObject("busline")
	                            .getJSONObject("DetailInfo").getJSONObject("carfare").getString("value");
    	    		
    	    		// Features are read from busline.data.feature. Each type is compared
    	    		// case-insensitively: "L" is the line geometry, "S" is a stop, and any other
    	    		// type is skipped.
    	    		JSONArray  features = jo.getJSONObject("response").getJSONObject("resultset").getJSONObject("busline").getJSONObject("data").getJSONArray("feature");
    	    		
    	    		this.busStops = new ArrayList<G2MBusStop>();
    	    		this.busLine = new G2MBusLine();
    	    		for(int i=0; i<features.length(); i++){
    	    			String filterType =features.getJSONObject(i).getString("type");
    	    			if (filterType.toUpperCase().equals("L")){
    	    				this.busLine.m_Caption = features.getJSONObject(i).getString("caption");
    	    				this.busLine.m_CPID = features.getJSONObject(i).getString("cpid");
    	    				this.busLine.m_DATAID = features.getJSONObject(i).getString("dataid");
    	    				this.busLine.m_ID = features.getJSONObject(i).getString("id");
    	    				this.busLine.m_LabelStyleId = features.getJSONObject(i).getJSONObject("Label").getString("style");
    	    				this.busLine.m_StyleId = features.getJSONObject(i).getJSONObject("Style").getString("id");
    	    				
    	    				String feature_pts = features.getJSONObject(i).getJSONObject("Points").getString("txt");
    	    				
    	    				System.out.println("the feature pts is:" + feature_pts);
    	    				
    	    				// Points.txt is a flat comma-separated list of x,y pairs read two at a
    	    				// time. For example, "10.5,20.0,11.0,21.5" yields (10.5,20.0) and
    	    				// (11.0,21.5). Text with no comma after its first character adds no
    	    				// points.
    	    				if (!feature_pts.equals("") && feature_pts.indexOf(",")>0){
    	    					String[] pts = feature_pts.split(",");
    	    					for(int p=0; p<pts.length; p+=2){
    	    						double x = Double.parseDouble(pts[p]);
    	    						double y = Double.parseDouble(pts[p+1]);
    	    						
    	    						Point np = new Point(x,y);
    	    						
    	    						System.out.println("the new point is:" + np.toString());
    	    						
    	    						this.busLine.m_Points.add(np);
    	    					}
    	    				}
    	    			}
    	    			if (filterType.toUpperCase().equals("S")){
    	    				G2MBusStop busStop = new G2MBusStop();
    	    				
    	    				busStop.m_Caption = features.getJSONObject(i).getString("caption");
    	    				System.out.println("stop name:" + features.getJSONObject(i).getString("caption"));
    	    				
    	    				busStop.m_CPID = features.getJSONObject(i).getString("cpid");
    	    				busStop.m_DATAID = features.getJSONObject(i).getString("dataid");
    	    				busStop.m_ID = features.getJSONObject(i).getString("id");
    	    				busStop.m_LabelStyleId = features.getJSONObject(i).getJSONObject("Label").getString("style");
    	    				// The stop takes the line name parsed above, not a field of its own
    	    				// feature.
    	    				busStop.m_BusLine = this.name;
    	    				busStop.m_StyleId = features.getJSONObject(i).getJSONObject("Style").getString("id");
    	    				
    	    				String feature_pt = features.getJSONObject(i).getJSONObject("Points").getString("txt");
    	    				
    	    				System.out.println("the feature pts is:" + feature_pt);
    	    				// A stop has a single point, made from the first two comma-separated
    	    				// numbers of its text; any further values are ignored.
    	    				String[] pts = feature_pt.split(",");
    	    				double x = Double.parseDouble(pts[0]);
	    					double y = Double.parseDouble(pts[1]);
	    					busStop.m_Point = new Point(x,y);
    	    				
    	    				this.busStops.add(busStop);
    	    				
    	    				System.out.println("add one stop to basket");
    	    			} 
    	    		}
    	    	}
    	    	else{
    	    		// With no status, the error id and message come from response.error. If that
    	    		// object is missing as well, the catch below handles it.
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
    	// "" if json was empty, "error" on the error branch or when parsing failed, otherwise the
    	// server's value.
    	return status;
    }
    
    /**
     * 当status返回error时获取错误Id
     * 
     * @return The String entity
     */
    public String getErrorId() {
		// This stays "" unless the error branch ran, because a JSONException sets only errorMsg.
		return errorId;
	}

    /**
     * 当status返回error时获取错误信息
     * 
     * @return The String entity
     */
	public String getErrorMsg() {
		// Holds the server's message on the error branch, or the JSONException message when
		// parsing failed.
		return errorMsg;
	}
	
	/**
	 * 获取该公交线路所属城市
	 * 
	 * @return The String entity
	 */
	public String getCity(){
		return this.city;
	}
	
	/**
	 * 获取公交线路Id
	 * 
	 * @return The String entity
	 */
	public String getID(){
		return this.id;
	}
	
	/**
	 * 获取公交线路名称
	 * 
	 * @return The String entity
	 */
	public String getName(){
		return this.name;
	}
	
	/**
	 * 获取公交线路DATAID
	 * 
	 * @return The String entity
	 */
	public String getDataId(){
		return this.dataId;
	}
	
	/**
	 * 获取公交线路CPID
	 * 
	 * @return The String entity
	 */
	public String getCPID(){
		return this.cpid;
	}
	
	/**
	 * 获取公交线路长度
	 * 
	 * @return The String entity
	 */
	public String getLineLength(){
		return this.lineLength;
	}
	
	/**
	 * 获取公交线路开始运营时间
	 * 
	 * @return The String entity
	 */
	public String getStartTime(){
		return this.startTime;
	}
	
	/**
	 * 获取公交线路结束运营时间
	 * 
	 * @return The String entity
	 */
	public String getEndTime(){
		return this.endTime;
	}
	
	/**
	 * 获取公交线路所属公司
	 * 
	 * @return The String entity
	 */
	public String getFiliale(){
		return this.filiale;
	}
	
	/**
	 * 获取公交线路采取哪种收费模式
	 * 
	 * @return The String entity
	 */
	public String getFareType(){
		return this.fareType;
	}
	
	/**
	 * 获取公交线路是否允许使用月票
	 * 
	 * @return The String entity
	 */
	public String getIsMonthlyTicketAllowed(){
		return this.isMonthlyTicketAllowed;
	}
	
	/**
	 * 获取公交线路全票价
	 * 
	 * @return The String entity
	 */
	public String getFullfare(){
		return this.fullfare;
	}
	
	/**
	 * 获取该公交线
	 * 
	 * @return The G2MBusLine entity
	 */
	public G2MBusLine getBusLine(){
		// Null when the body was empty, had no status, or failed before the feature array was
		// reached.
		return this.busLine;
	}
	
	/**
	 * 获取公交站点列表
	 * 
	 * @return The ArrayList<G2MBusStop> entity
	 */
	public  ArrayList<G2MBusStop> getBusStops(){
		// As with getBusLine, this is null unless the feature array was reached. Callers get the
		// internal list itself, so any change to it shows up here.
		return this.busStops;
	}
	
	/**
	 * 在地图上显示公交站点
	 * 
	 * @return void
	 */
	public void drawBusStops(){
		
		// Nothing is cleared or drawn when the request has no map view. Otherwise the map is
		// cleared first, so only this line's stops remain.
		MapView currentMapView = this.request.getMapView();
		if (currentMapView==null) return;
		
		//先清除所有的MapObject
		currentMapView.clearAll();
		
		Bounds bounds = null;
		// busStops must be non-null here, which holds only after a parse that reached the feature
		// array.
		System.out.println("size:" + this.busStops.size());
		for(int i=0; i<this.busStops.size(); i++){
			// Each stop gets a marker at its point, titled with its caption, with a visible label
			// aligned to the bottom and the style id S1980.
			MarkerOptions markerOptions = new MarkerOptions();
			System.out.println("marker name:" + this.busStops.get(i).m_Caption);
			markerOptions.setPosition(this.busStops.get(i).m_Point);
			markerOptions.title = this.busStops.get(i).m_Caption;
			markerOptions.labelOptions = new LabelOptions();
			markerOptions.labelOptions.visible = true;
			markerOptions.labelOptions.align = Label.AlignType.BOTTOM;
			markerOptions.styleId = "S1980";
			
			
			Marker marker = new Marker(markerOptions);
			// The marker is added to the inner view returned by getMapView, while clearing and
			// fitting go through the outer MapView.
			currentMapView.getMapView().add(marker);
			
			// The bounds start as a zero-size box on the first stop and grow from there. With no
			// stops, bounds stays null and is still passed to fitBounds.
			if (bounds==null){
				bounds = new Bounds(this.busStops.get(i).m_Point.getX(), this.busStops.get(i).m_Point.getY(),
						this.busStops.get(i).m_Point.getX(), this.busStops.get(i).m_Point.getY());
			}
			else{
				bounds.extend(this.busStops.get(i).m_Point);
			}
		}
		
		System.out.println("drawBusStops finished");
		
		//最后放缩地图
		currentMapView.fitBounds(bounds);
	}
	
	
	
	/**
	 * 移除地图上的所有公交线路和站点
	 * 
	 * @return void
	 */
	public void removeBusLinesAndBusStops(){

		// This makes the same clearAll call that drawBusStops makes before drawing. With no map
		// view it does nothing.
		MapView currentMapView = this.request.getMapView();
		if (currentMapView!=null){
			currentMapView.clearAll();
		}
	}
}
