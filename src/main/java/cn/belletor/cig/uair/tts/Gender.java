/*
 * String constants naming the male and female voice options.
 */
package cn.belletor.cig.uair.tts;

public class Gender {

	/**
	 * 男声
	 */
	public static final String Male = "Male";

	/**
	 * 女声
	 */
	public static final String Female = "Female";
}
