package cn.belletor.cig.uair.res;

import cn.belletor.cig.uair.R;

/**
 * FootmarkCircle 的自定义属性 (declare-styleable "LineCircle" in values/attrs.xml).
 * Index 0 is topLength.
 */
public class LineCircleStyleable {
	public static final int[] LineCircle = R.styleable.LineCircle;
}
