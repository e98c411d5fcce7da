/*
 * Wraps one raw search response together with the request that produced it, and parses the
 * response lazily. The message, data and paging views are each built from the raw string on first
 * access and then cached, so later calls return the same object. Only the data view also receives
 * the request.
 */
package com.fentetix.mapapi;

public class G2MSearchResult {

	private String searchResult = "";
	private G2MSearchResultMessage message = null;
	private G2MSearchResultData data = null;
	private G2MSearchRequest request = null;
	private G2MSearchResultPageinfo pageinfo = null;
	
	public G2MSearchResult(String searchResult, G2MSearchRequest request) {
		this.searchResult = searchResult;
		this.request = request;
	}
	
	//原始搜索结果
	public String getSearchResult(){
		return this.searchResult;
	}
	
	//封装后搜索结果
	public G2MSearchResultMessage SearchResultMessage(){
		if(this.message == null){
			this.message = new G2MSearchResultMessage(this.searchResult);
		}
		return this.message;
	}
	
	//封装后搜索内容
	public G2MSearchResultData SearchResultData(){
		if(this.data == null){
			this.data = new G2MSearchResultData(this.searchResult, this.request);
		}
		return this.data;
	}
	
	//封装后搜索请求
	public G2MSearchRequest SearchRequest(){
		return this.request;
	}
	
	//封装后搜索返回结果分页信息
	public G2MSearchResultPageinfo SearchResultPageinfo(){
		if(this.pageinfo == null){
			this.pageinfo = new G2MSearchResultPageinfo(this.searchResult);
		}
		return this.pageinfo;
	}
}
