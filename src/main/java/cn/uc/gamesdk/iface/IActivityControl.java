/*
 * Declares one setter by which an Activity receives a listener whose callback takes an event code
 * and a Bundle and returns a Boolean.
 */
package cn.uc.gamesdk.iface;

import android.os.Bundle;

import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;

/**
 * 承载SDK界面的Activity: 把生命周期事件转给设置的监听
 */
public interface IActivityControl {
    void setListener(SdkCallbackListener<Boolean, Bundle> l);
}
