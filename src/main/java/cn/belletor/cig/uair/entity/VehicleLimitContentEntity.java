package cn.belletor.cig.uair.entity;

/**
 * 车辆限行信息（VehicleLimitEntity 的 Entity），数据同 XVehicleRestriction：LimitStatus 为 "1" 时限行，LimitStr 为尾号
 */
public class VehicleLimitContentEntity extends XVehicleRestriction {
	private static final long serialVersionUID = 1L;
}
