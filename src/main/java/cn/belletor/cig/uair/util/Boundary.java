/*
 * Immutable latitude/longitude box. The constructor stores the given minima and maxima as is, so
 * callers must pass them in that order.
 */
package cn.belletor.cig.uair.util;

/**
 * 经纬度范围（热力图格子或整张热力图的边界）
 */
public class Boundary {
	public final double minLat;
	public final double maxLat;
	public final double minLng;
	public final double maxLng;

	public Boundary(double minLat, double maxLat, double minLng, double maxLng) {
		this.minLat = minLat;
		this.maxLat = maxLat;
		this.minLng = minLng;
		this.maxLng = maxLng;
	}
}
