/*
 * A plain mutable holder for one bus-line feature: text attributes that default to empty, plus its
 * list of vertex points.
 */
package com.fentetix.mapapi;

import java.util.ArrayList;

public class G2MBusLine {
	public String m_SubCategoryTxt = ""; 
	public String m_ID = "";
	public String m_StyleId = "";
	public String m_LabelStyleId = "";
	public String m_CPID = "";
	public String m_Caption = "";
	public String m_DATAID = "";
	public String m_Clustering = "";
	public ArrayList<Point> m_Points= new ArrayList<Point>();
}
