/*
 * One server message filled by Gson from the Title, Time and Content keys; time stays as the
 * server's text and is not parsed into a date.
 */
package cn.belletor.cig.uair.entity;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * 服务器消息：标题、时间、内容
 */
public class MsgEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("Title")
	private String title;
	@SerializedName("Time")
	private String time;
	@SerializedName("Content")
	private String content;

	public String getTitle() {
		return title;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}
}
