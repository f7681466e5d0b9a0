/*
 * Forwards UI events synchronously to a single handler and owns one LoginState, which is shared by
 * everyone holding this dispatcher.
 */
package cn.uc.gamesdk.lib.event;

import cn.uc.gamesdk.lib.collection.DataBundle;
import cn.uc.gamesdk.ui.state.LoginState;

/**
 * 把登录界面的事件同步交给控制器（dispatch 返回后界面就回收数据），并带着界面共用的输入状态。
 */
public class EventDispatcher {

    public interface EventHandler {
        boolean handleEvent(int id, DataBundle data);
    }

    private final EventHandler handler;
    private final LoginState loginState = new LoginState();

    public EventDispatcher(EventHandler handler) {
        this.handler = handler;
    }

    public boolean dispatch(int id, DataBundle data) {
        // Returns false both when handler is null and when the handler does not consume the event.
        return handler != null && handler.handleEvent(id, data);
    }

    public LoginState getLoginState() {
        return loginState;
    }
}
