/*
 * Carries two lists of MeasureData, results and delResults, which stay null until set and keep the
 * caller's list reference.
 */
package com.ixlerio.model;

import java.util.List;

public class SyncModel extends BaseModel {

	private List<MeasureData> results;
	private List<MeasureData> delResults;

	public List<MeasureData> getDelResults() {
		return delResults;
	}

	public void setDelResults(List<MeasureData> delResults) {
		this.delResults = delResults;
	}

	public List<MeasureData> getResults() {
		return results;
	}

	public void setResults(List<MeasureData> results) {
		this.results = results;
	}
}
