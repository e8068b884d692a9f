package cn.belletor.cig.uair.entity;

import java.io.Serializable;

/**
 * 一个下载任务：保存目录 path（文件为 path/pluginId.apk）、下载地址、编号、状态与进度（字节）。
 * 状态：0 等待，2 下载中，3 完成，1 失败，4 停止
 */
public class DownloadFile implements Serializable {
	private static final long serialVersionUID = 1L;

	public String path;
	public String pluginId;
	public String downloadurl;
	public int downloadID;
	public int downloadState;
	public int totalSize;
	public int downloadSize;
}
