/*
 * Copies five counters from response.resultset into longs once, in the constructor; any counter
 * the parse does not reach stays 0.
 */
package com.fentetix.mapapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page numbers of a search response, read from response.resultset.
 */
public class G2MSearchResultPageinfo {
	private long curPage = 0;        //当前的页数
	private long pageSize = 0;       //页的大小
	private long pageCount = 0;      //一共分了多少页
	private long curResult = 0;      //当前页面的结果数量
	private long resultCount = 0;    //总共搜索到的结果数量

	/**
	 * A parse failure is printed; the numbers read before it stay.
	 */
	public G2MSearchResultPageinfo(String json) {
		try {
			// A missing response or resultset object fails before any counter is read, so all five
			// stay 0.
			JSONObject rs = new JSONObject(json).getJSONObject("response").getJSONObject("resultset");
			// The counters are read in this order: if "pagecount" is missing, curPage and pageSize
			// are kept, while pageCount, curResult and resultCount stay 0.
			curPage = rs.getLong("curpage");
			pageSize = rs.getLong("pagesize");
			pageCount = rs.getLong("pagecount");
			curResult = rs.getLong("curresult");
			resultCount = rs.getLong("resultcount");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public long getCurPage() {
		return curPage;
	}

	public long getPageSize() {
		return pageSize;
	}

	public long getPageCount() {
		return pageCount;
	}

	public long getCurResult() {
		return curResult;
	}

	public long getResultCount() {
		return resultCount;
	}
}
