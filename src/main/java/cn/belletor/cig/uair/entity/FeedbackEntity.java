/*
 * One page of feedback entries with a text success flag; the list starts empty and has no setter,
 * so getEntities is never null and entries can only be added through the returned list.
 */
package cn.belletor.cig.uair.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一页反馈：是否成功（"true"）与反馈条目
 */
public class FeedbackEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String isSuccess;
	private List<ProductRecommendEntity> entities = new ArrayList<ProductRecommendEntity>();

	public String getIsSuccess() {
		return isSuccess;
	}

	public List<ProductRecommendEntity> getEntities() {
		return entities;
	}
}
