/*
 * Offers a collection step that receives a ClientReportData; its body is empty, so the report
 * passes through unchanged.
 */
package com.quataza.ErrorReport.Collector;

import com.quataza.ErrorReport.ClientReportData;

public class MemoryCollector {

	// ************************** public methods *****************************
	/**
	 * Perform the collection.
	 */
	public void DoCollect(ClientReportData clientReportData) {
	}

}
