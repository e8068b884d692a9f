/*
 * One question and its answer, filled by Gson from the Question and Answer keys; there are no
 * setters, so the values come from deserialization.
 */
package cn.belletor.cig.uair.entity;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * 常见问题：问题与回答
 */
public class FAQEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("Question")
	private String question;
	@SerializedName("Answer")
	private String answer;

	public String getQuestion() {
		return question;
	}

	public String getAnswer() {
		return answer;
	}
}
