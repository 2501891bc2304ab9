package com.quataza.ErrorReport;

/**
 * A class to hold an error report
 */
public class ClientReportData {

	// common
	public String ReportTime = "unknown";
	public String Model = "unknown";
	public String National = "unknown";
	public String ErrorName = "";
	public String ErrorClassName = "";
	/**
	 * Line number of the error; -1 means no line was recorded.
	 */
	public int line = -1;

	public String AppVersion = "unknown";
	public String OSVersion = "unknown";

	// hw config
	public boolean GPS = false;
	public boolean WiFi = false;
	public boolean MobileNetwork = false;
	public int ScreenWidth = -1;
	public int ScreenHeight = -1;

	// log data
	public String CallStackFileName = null;
	/**
	 * Null until a log file name is recorded for this report.
	 */
	public String LogFileName = null;

}
