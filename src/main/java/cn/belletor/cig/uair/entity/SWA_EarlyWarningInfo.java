/*
 * Renames inherited alarm accessors; each method returns the matching XAlarmInfo getter's value
 * unchanged.
 */
package cn.belletor.cig.uair.entity;

/**
 * 预警信息（旧接口的名称），数据同 XAlarmInfo
 */
public class SWA_EarlyWarningInfo extends XAlarmInfo {
	private static final long serialVersionUID = 1L;

	public String getInfoId() {
		return getId();
	}

	/** 预警类型名称 */
	public String getTypeName() {
		return getName();
	}

	/** 预警类型编号 */
	public String getTypeNo() {
		return getNameCode();
	}

	/** 预警级别编号 01~04 */
	public String getLevelNo() {
		return getLevelCode();
	}
}
