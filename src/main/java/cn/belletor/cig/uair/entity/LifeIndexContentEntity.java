/*
 * Carries one area's dressing and sport index values and their descriptions, all as strings, as
 * the nested content of a LifeIndexEntity reply. Gson fills it by reflection, so each JSON key
 * must match a field name exactly, including the capital letter.
 */
package cn.belletor.cig.uair.entity;

import java.io.Serializable;

public class LifeIndexContentEntity implements Serializable {

	private static final long serialVersionUID = -4943873359406372035L;

	public LifeIndexContentEntity() {

	}

	/**
	 * Field names keep the capitalised JSON keys. Gson matches keys to fields by name, so renaming
	 * a field leaves it null after parsing with no error.
	 */
	private String AreaID;
	private String DressingIndex;
	private String DressingDesc0;
	private String DressingDesc1;
	private String SportIndex;
	private String SportDesc;
	private String SportReason;

	/**
	 * Puts all seven fields on one line, and a null field prints as the text null.
	 */
	@Override
	public String toString() {
		return "LifeIndexCotentEntity [AreaID=" + AreaID + ", DressingIndex=" + DressingIndex
				+ ", DressingDesc0=" + DressingDesc0 + ", DressingDesc1="
				+ DressingDesc1 + ", SportIndex=" + SportIndex + ", SportDesc="
				+ SportDesc + ", SportReason=" + SportReason + "]";
	}

	public String getAreaID() {
		return AreaID;
	}

	public void setAreaID(String areaID) {
		AreaID = areaID;
	}

	public String getDressingIndex() {
		return DressingIndex;
	}

	public void setDressingIndex(String dressingIndex) {
		DressingIndex = dressingIndex;
	}

	public String getDressingDesc0() {
		return DressingDesc0;
	}

	public void setDressingDesc0(String dressingDesc0) {
		DressingDesc0 = dressingDesc0;
	}

	public String getDressingDesc1() {
		return DressingDesc1;
	}

	public void setDressingDesc1(String dressingDesc1) {
		DressingDesc1 = dressingDesc1;
	}

	public String getSportIndex() {
		return SportIndex;
	}

	public void setSportIndex(String sportIndex) {
		SportIndex = sportIndex;
	}

	public String getSportDesc() {
		return SportDesc;
	}

	public void setSportDesc(String sportDesc) {
		SportDesc = sportDesc;
	}

	public String getSportReason() {
		return SportReason;
	}

	public void setSportReason(String sportReason) {
		SportReason = sportReason;
	}

}
