package com.jaltazo.yofotovr.adapter;

/**
 * How a tap on a video thumbnail is handled.
 */
public enum  VideoClickMode {
    NORMAL, // 正常点击
    EDIT // 编辑模式点击
}
