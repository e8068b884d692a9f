/*
 * Read-only value for one forecast span: buildPrediction48hoursList fills the two labels and the
 * highest and lowest value of one chosen item over that span, and the getters only read them back.
 */
package cn.belletor.cig.uair.entity;

import java.io.Serializable;

/**
 * 一个预测时段：开始、结束时间（如 "16日08时"、"14时"）与时段内的最高、最低值
 */
public class AQIPrediction implements Serializable {
	private static final long serialVersionUID = 1L;

	private String startDate;
	private String endDate;
	private int maxAQI;
	private int minAQI;

	public AQIPrediction(String startDate, String endDate, int maxAQI, int minAQI) {
		this.startDate = startDate;
		this.endDate = endDate;
		this.maxAQI = maxAQI;
		this.minAQI = minAQI;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public int getMaxAQI() {
		return maxAQI;
	}

	public int getMinAQI() {
		return minAQI;
	}
}
