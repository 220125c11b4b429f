package com.umeng;

/**
 * 播放器控制状态指令源
 */
public interface ControlListener extends com.scwang.smart.refresh.layout.api.RefreshComponent {
}
