package cn.uc.gamesdk.core.page;

import java.util.Stack;

/**
 * SDK界面中先后打开的页面地址, 返回时回到上一个页面
 */
public class ViewHistory {

    private static final Stack<String> stack = new Stack<String>();

    public static synchronized void push(String url) {
        stack.push(url);
    }

    /**
     * 取出上一个页面, 没有时返回null
     */
    public static synchronized String pop() {
        return stack.isEmpty() ? null : stack.pop();
    }

    public static synchronized void clearHistoryStack() {
        stack.clear();
    }
}
