package cn.sharesdk.system.text;

/**
 * Stand-in for ShareSDK's SMS platform (a share service): only its name.
 */
public class ShortMessage {
    public static final String NAME = "ShortMessage";
}
