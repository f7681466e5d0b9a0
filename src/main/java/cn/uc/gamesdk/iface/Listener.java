/*
 * Holds the generic callback type: an int event and a payload go in, and a result of the caller's
 * chosen type comes out.
 */
package cn.uc.gamesdk.iface;

/**
 * SDK与宿主之间的监听接口
 */
public interface Listener {

    /**
     * 按事件类型回调, 返回处理结果
     */
    interface SdkCallbackListener<R, P> {
        R callback(int event, P data);
    }
}
