/*
 * Gson-mapped details of one skin plugin: name, summary, publish date text and preview image
 * entries, read only through getters. It is the Entity payload of PluginDetailEntity's reply.
 */
package cn.belletor.cig.uair.entity;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 皮肤插件详情：名称、简介、发布日期、预览图
 */
public class PluginDetail implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("PluginName")
	private String pluginName;
	@SerializedName("Summary")
	private String summary;
	@SerializedName("PublishDate")
	private String publishDate;
	@SerializedName("ListImages")
	private ArrayList<ImageUrl> listImages;

	public String getPluginName() {
		return pluginName;
	}

	public String getSummary() {
		return summary;
	}

	public String getPublishDate() {
		return publishDate;
	}

	/**
	 * Null when the reply has no ListImages key, since Gson leaves absent fields unset.
	 */
	public ArrayList<ImageUrl> getListImages() {
		return listImages;
	}
}
