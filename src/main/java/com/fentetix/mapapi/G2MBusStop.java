/*
 * Fields start as empty strings, so readers can concatenate or compare without null checks;
 * m_BusLine keeps the lines text as sent, such as "1;2".
 */
package com.fentetix.mapapi;

/**
 * Plain data holder for one bus stop; m_Point stays null until a result sets it.
 */
public class G2MBusStop {
	public String m_SubCategoryTxt = "";
	public String m_ID = "";
	public String m_StyleId = "";
	public String m_LabelStyleId = "";
	public String m_CPID = "";
	public String m_Caption = "";
	public String m_DATAID = "";
	public String m_Clustering = "";
	public String m_BusLine = "";
	public Point m_Point = null;
}
