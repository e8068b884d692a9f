/*
 * Combines plugin details that Gson maps from named JSON keys with local fields for install state,
 * loading, sizes and download state. The local fields carry no JSON names and start at 0 or false
 * on a new instance.
 */
package cn.belletor.cig.uair.entity;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * 一个皮肤插件：服务器给出的信息（JSON）与本地的安装、下载状态
 */
public class PlugInInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("PluginID")
	private String pluginID;
	@SerializedName("PluginName")
	private String pluginName;
	@SerializedName("ApkPackageName")
	private String apkPackageName;
	@SerializedName("ApkUrl")
	private String apkUrl;
	@SerializedName("PreviewImgUrl")
	private String previewImgUrl;
	@SerializedName("LikeCount")
	private int likeCount;
	/** 本地安装状态（由界面设置） */
	private int install;
	/**
	 * A local flag with no JSON name; it starts as false.
	 */
	private boolean loading;
	private int totalsize;
	/**
	 * Paired with totalsize to show progress; totalsize starts at 0, so a ratio of the two needs a
	 * zero check before dividing.
	 */
	private int downloadsize;
	private int downloadState;

	public String getPluginID() {
		return pluginID;
	}

	public void setPluginID(String pluginID) {
		this.pluginID = pluginID;
	}

	public String getPluginName() {
		return pluginName;
	}

	public void setPluginName(String pluginName) {
		this.pluginName = pluginName;
	}

	public String getApkPackageName() {
		return apkPackageName;
	}

	public void setApkPackageName(String apkPackageName) {
		this.apkPackageName = apkPackageName;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public String getPreviewImgUrl() {
		return previewImgUrl;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getInstall() {
		return install;
	}

	public void setInstall(int install) {
		this.install = install;
	}

	public boolean getLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public int getTotalsize() {
		return totalsize;
	}

	public void setTotalsize(int totalsize) {
		this.totalsize = totalsize;
	}

	public int getDownloadsize() {
		return downloadsize;
	}

	public void setDownloadsize(int downloadsize) {
		this.downloadsize = downloadsize;
	}

	public int getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}
}
