/*
 * Decides whether an API call may proceed, using an optional whitelist and a per-API
 * sliding-window rate limit. allowCall is the single entry point: it builds the key, loads the
 * whitelist on demand through loadWhiteList and openWhiteListStream, and otherwise defers to
 * checkCallRate. All state sits in static fields shared across the process, and allowCall is
 * synchronized, so the unsynchronized helpers run under its lock.
 */
package cn.uc.gamesdk.core.control;

import cn.uc.gamesdk.core.resource.UpdateResources;
import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.IoUtils;
import cn.uc.gamesdk.lib.util.ToastUtil;
import cn.uc.gamesdk.lib.util.text.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ApiCheckCtrl {

    private static final String TAG = "APICheckCtrl";
    /**
     * 是否为第一次调用
     */
    public static boolean firstCall = true;
    /**
     * 白名单是否可用，找不到白名单文件时置为false
     */
    public static boolean whiteListEnabled = true;

    public static final String ASSET_WHITE_LIST_PATH = "ucgamesdk/config/api_white_list.conf";

    public static final String CONF_WHITE_LIST_PATH = "conf/api_white_list.conf";

    /**
     * 记录接口的调用时间
     * String：接口名称
     * Queue：接口调用时间队列
     */
    private static HashMap<String, Queue<Long>> callRecords = new HashMap<String, Queue<Long>>();

    /**
     * Holds the trimmed, non-comment lines of the whitelist file; an entry must equal the key
     * built in allowCall, including any "|type" suffix.
     */
    private static List<String> whiteList = new ArrayList<String>();

    /**
     * 从指定的位置中加载白名单文件
     */
    private static void loadWhiteList() {
        // A null stream turns the whitelist off, and allowCall then goes straight to rate
        // checking.
        InputStream is = openWhiteListStream();
        if (is != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            try {
                String api;
                while ((api = reader.readLine()) != null) {
                    api = api.trim();
                    // #开头的行为注释，不加入白名单
                    if (api.length() > 0 && !api.startsWith("#")) {
                        whiteList.add(api);
                    }
                }
            } catch (IOException e) {
                // A read error keeps the lines added before it, so the whitelist can be partial.
                Logger.warn(TAG, "loadAPIWhiteList", "解析白名单文件出现异常");
            } finally {
                IoUtils.closeQuietly(reader);
            }
        } else {
            whiteListEnabled = false;
        }
    }

    /**
     * 检查接口的调用频率
     *
     * @param api
     * @return boolean true 允许，false:超出调用的允许频率
     */
    private static boolean checkCallRate(String api) {
        /** 记录接口调用 */

        boolean result = false;
        // Each API keeps a queue of accepted call times, oldest first; rejected calls are not
        // recorded. With apiMaxCallCount 3 and apiCallPeriodSeconds 10, calls at 0s, 1s and 2s
        // fill the queue. A call at 5s is rejected because 5000 ms is not above 10000, and a call
        // at 11s drops 0s, leaving [1s, 2s, 11s].
        if (callRecords.containsKey(api)) {
            Queue<Long> queue = callRecords.get(api);
            // 获取当前queue的大小
            int queueSize = queue.size();
            long current = System.currentTimeMillis();
            // Because of Math.abs below, a clock moved backwards by more than the period also
            // counts as elapsed.
            if (queueSize >= GameConfig.apiMaxCallCount) {
                // 检测第一个与当前时间间隔，若大于预期，将当前时间插入尾部，否则拦截
                long first = queue.element();
                // 时间间隔大于预期值，第一个元素删除，添加最新值的
                if (Math.abs(current - first) > GameConfig.apiCallPeriodSeconds * 1000) {
                    // Drop the oldest (all beyond the limit if it was lowered) and append the newest.
                    do {
                        queue.poll();
                    } while (queue.size() >= GameConfig.apiMaxCallCount && !queue.isEmpty());
                    queue.add(current);
                    result = true;
                } else {
                    Logger.error("apiCallFail", "apiCallFail", api+" 方法调用失败，超出调用频率限制");
                    result = false;
                }

            } else if (queueSize > 0 && queueSize < GameConfig.apiMaxCallCount) {
                // The queue is still under the limit, so the call is accepted without checking any
                // times.
                queue.add(System.currentTimeMillis());
                result = true;
            }
        } else {
            // The first call for an API creates its queue and is accepted.
            Queue<Long> queue = new LinkedList<Long>();
            queue.add(System.currentTimeMillis());
            callRecords.put(api, queue);
            result = true;
        }
        return result;
    }

    /**
     * 关于接口调用的安全检查接口
     *
     * @param api    接口名称
     * @param tyType 统一落地页的类型
     * @return true:允许访问
     */
    public static synchronized boolean allowCall(String api, String tyType) {
        // A non-empty tyType makes a separate key, so "pay" with type "2" is limited and
        // whitelisted as "pay|2", apart from plain "pay".
        if (StringUtils.isNotEmpty(tyType)) {
            api = api + "|" + tyType;
        }

        // The very first call skips the whitelist and goes only through the rate check; the
        // whitelist is used from the second call on.
        if (!firstCall) {
            // 白名单为空时加载白名单
            if (whiteListEnabled && whiteList.size() == 0) {
                // If the file yields no entries, the list stays empty and the load is tried again
                // on the next call.
                loadWhiteList();
            }
            // 如果接口在白名单列表中，直接返回true
            if (whiteListEnabled && whiteList.contains(api)) {
                return true;
            }
            return checkCallRate(api);
        } else {
            // 第一次调用直接检查调用频率
            firstCall = false;
            return checkCallRate(api);
        }
    }

    /**
     * 获取流
     *
     * @return InputStream
     */
    private static InputStream openWhiteListStream() {
        InputStream is = null;

        // The updated resource takes priority; the bundled asset is opened only when that throws
        // IOException, and null is returned when both fail.
        try {
            is = UpdateResources.openStream(CONF_WHITE_LIST_PATH);
        } catch (IOException e) {
            Logger.warn(TAG, "getInputStream", "更新资源中无api_white_list.conf文件");
            try {
                is = ToastUtil.openAsset(ASSET_WHITE_LIST_PATH);
            } catch (Exception e1) {
                Logger.warn(TAG, "getInputStream", "api_white_list.conf在asset默认配置中找不到");
            }

        }
        return is;
    }
}
