/*
 * Plain serializable bean pairing elapsed time with cumulative PM2.5 intake for one location fix,
 * set and read only through accessors.
 */
package cn.belletor.cig.uair.entity;

import java.io.Serializable;

/**
 * 途中某次定位时的 PM2.5 累计吸入量：time 为距出发的毫秒数，pm25 为累计吸入量（微克）
 */
public class Pm25InhaleEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private long time;
	private int pm25;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getPm25() {
		return pm25;
	}

	public void setPm25(int pm25) {
		this.pm25 = pm25;
	}
}
