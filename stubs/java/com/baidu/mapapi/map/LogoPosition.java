package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's logo positions (a renderer): the stand-in map draws no logo.
 */
public enum LogoPosition {
    logoPostionleftBottom, logoPostionleftTop, logoPostionCenterBottom, logoPostionCenterTop,
    logoPostionRightBottom, logoPostionRightTop
}
