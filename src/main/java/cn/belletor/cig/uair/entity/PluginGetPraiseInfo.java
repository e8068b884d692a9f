/*
 * Holds the like count from the Entity object of a like-count reply; an absent LikeCount key
 * leaves it at 0.
 */
package cn.belletor.cig.uair.entity;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * 皮肤插件的点赞数
 */
public class PluginGetPraiseInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("LikeCount")
	private int likeCount;

	public int getLikeCount() {
		return likeCount;
	}
}
