/*
 * Carries the details of an available app version: package size and download address as strings,
 * the version string and a list of description lines. toString joins these with commas.
 */
package cn.belletor.cig.uair.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class VersionInfo implements Serializable{

	private static final long serialVersionUID = -949555760118443255L;

	private String ApkSize;
	private String ApkUrl;
	private ArrayList<String>Desc;
	private String Version;
	public String getApkSize() {
		return ApkSize;
	}
	public String getApkUrl() {
		return ApkUrl;
	}
	public ArrayList<String> getDesc() {
		return Desc;
	}
	public String getVersion() {
		return Version;
	}
	public void setApkSize(String apkSize) {
		ApkSize = apkSize;
	}
	public void setApkUrl(String apkUrl) {
		ApkUrl = apkUrl;
	}
	public void setDesc(ArrayList<String> desc) {
		Desc = desc;
	}
	public void setVersion(String version) {
		Version = version;
	}
	@Override
	public String toString() {
		// Null fields print as "null", and the list prints in its own bracketed form after the
		// version.
		return ApkSize + "," + ApkUrl +"," + Version +","+Desc;
	}
	
	

}
