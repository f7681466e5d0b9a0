/*
 * Decides whether the running game is exempt from orientation configuration and, if it is not,
 * keeps the orientation settings the server sent. applyOrientConfig reads a server result. A
 * whitelist of game ids is checked against GameConfig.gameId and saved by saveWhiteList; if the
 * result has none, loadLocalWhiteList reads the last saved list through openLocalReader, which
 * falls back to a bundled asset. The config paths are computed when the class loads, so
 * GameConfig.context must be set before first use, and the public methods share the class lock.
 */
package cn.uc.gamesdk.core.server;

import cn.uc.gamesdk.lib.common.GameConfig;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.IoUtils;
import cn.uc.gamesdk.lib.util.ToastUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模块描述：横竖屏白名单管理控制类
 */
public class OrientCtrl {
    // 日志TAG
    private static final String TAG = "OrientCtrl";
    // 横竖屏白名单配置文件名
    private static final String ORI_WHITE_LIST_FILE_NAME = "oriWhiteList.ini";
    // assets中默认的横竖屏白名单文件路径
    private static final String ORI_WHITE_LIST_ASSET_PATH = "ucgamesdk"
            + File.separator + "config" + File.separator
            + ORI_WHITE_LIST_FILE_NAME;
    // 配置文件存储路径目录
    private static final String CONFIG_DIR = GameConfig.context
            .getFilesDir()
            .getParent()
            + File.separator + "ucgamesdk" + File.separator + "conf";
    // 配置文件路径
    private static final String ORI_WHITE_LIST_FILE = CONFIG_DIR + File.separator
            + ORI_WHITE_LIST_FILE_NAME;
    /**
     * 标记GameConfig.gameId是否在白名单游戏中
     */
    public static boolean inWhiteList = false;
    /**
     * A value of -1 means no unified landing type; for a config that has unifiedLands,
     * businessConfigs is read only then.
     */
    public static int unifiedLandsType = -1;
    /**
     * 保存详细详细横竖屏配置信息
     */
    public static JSONArray businessConfigs = new JSONArray();

    /**
     * 将白名单列表存储到配置文件
     *
     * @param ja
     */
    public synchronized static void saveWhiteList(JSONArray ja) {
        // A null array leaves any previously saved file untouched.
        if (ja != null) {
            File f = new File(CONFIG_DIR);
            if (!f.exists()) {
                f.mkdirs();
            }
            File file = new File(ORI_WHITE_LIST_FILE);
            // 删除以前的存储的白名单文件
            if (file.exists()) {
                // The old file is deleted first so that the new list fully replaces it; a write
                // error after this point can leave the file empty or partial.
                file.delete();
            }
            FileWriter fw = null;
            BufferedWriter bw = null;
            try {
                file.createNewFile();
                fw = new FileWriter(file);
                bw = new BufferedWriter(fw);
                for (int i = 0; i < ja.length(); i++) {
                    // One entry per line, in the plain form loadLocalWhiteList parses back with
                    // Integer.valueOf; for example, [101, 202] becomes the lines "101" and "202".
                    bw.write(ja.optString(i) == null ? "" : ja.optString(i));
                    bw.newLine();

                }
                bw.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(bw);
                IoUtils.closeQuietly(fw);
            }
        }
    }

    /**
     * 解析接口返回的横竖屏配置<br/>
     * 1.如果下发了白名单字段,判断GameConfig.gameId是否在其中，并保存白名单到本地<br/>
     * 2.如果没有下发白名单字段,加载本地白名单进行比较<br/>
     * 3.如果不在白名单中,解析横竖屏详细配置<br/>
     *
     * @param resultObj
     */
    public synchronized static void applyOrientConfig(JSONObject resultObj) {
        // 开始解析白名单
        if (resultObj.has("orientWhiteList")) {
            // 取得白名单信息。
            JSONArray oriJa = resultObj.optJSONArray("orientWhiteList");
            // Reset before scanning, so a list that no longer contains the game clears an earlier
            // match.
            inWhiteList = false;
            // 如果白名单的列表元素不为空,那么要遍历是否包含当前GameConfig.gameId 的值
            if (oriJa != null && oriJa.length() > 0) {
                for (int i = 0; i < oriJa.length(); i++) {
                    // optInt turns non-numeric entries into 0, so they match only a gameId of 0.
                    // For example, the list [101, 202] with gameId 202 sets inWhiteList, and
                    // orientation parsing is skipped.
                    if (GameConfig.gameId == oriJa
                            .optInt(i)) {
                        inWhiteList = true;
                        break;
                    }
                }
            }
            // 存储从后台拿到的白名单信息。
            saveWhiteList(oriJa);

        } else {
            // Without a list from the server, the decision uses the list saved on an earlier run,
            // or the asset if no list was saved.
            Logger.info(TAG, "orientWhiteList", "下发的横竖屏白名单数据为空");
            // 加载本地白名单列表进行比较
            inWhiteList = loadLocalWhiteList();
        }

        // When the game is whitelisted, unifiedLandsType and businessConfigs keep their previous
        // values.
        if (!inWhiteList) {
            // 解析横竖屏详细配置
            JSONObject oriConfigJo = resultObj.optJSONObject("orientConfig");
            if (oriConfigJo != null) {
                // 读取统一落地页类型
                if (oriConfigJo.has("unifiedLands")) {
                    try {
                        // A value that is not an int leaves the earlier unifiedLandsType in place,
                        // and that value then decides whether businessConfig is read.
                        unifiedLandsType = oriConfigJo.getInt("unifiedLands");
                    }catch (JSONException jsonEx){
                        // 类型无效时保留原值
                    }
                    // 统一落地页类型为-1时才读取详细配置
                    if(-1 == unifiedLandsType){
                        // optJSONArray returns null when businessConfig is absent or not an array,
                        // so businessConfigs can become null here and on the branch below.
                        businessConfigs = oriConfigJo.optJSONArray("businessConfig");
                    }
                } else {
                    // Without unifiedLands, businessConfig is read whatever the current
                    // unifiedLandsType is.
                    businessConfigs = oriConfigJo.optJSONArray("businessConfig");
                }
            }
        }
    }

    /**
     * 加载本地旧的白名单配置<br/>
     * 并且和当前GameConfig.gameId比较，判断是否在本地白名单中<br/>
     *
     * @return
     */
    public synchronized static boolean loadLocalWhiteList() {
        boolean found = false;
        BufferedReader bufferedReader = null;
        try {
            // Null when neither file nor asset could be opened: then the game is not in the list.
            bufferedReader = openLocalReader();
            String line = bufferedReader == null ? null : bufferedReader.readLine();
            while (line != null) {
                try {
                    // Lines are parsed as they stand, without trimming; a blank or non-numeric
                    // line throws NumberFormatException and is skipped, and the first match ends
                    // the scan.
                    if (Integer.valueOf(line) == GameConfig.gameId) {
                        found = true;
                        break;
                    }
                } catch (NumberFormatException e1) {
                    e1.printStackTrace();
                }
                line = bufferedReader.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        return found;
    }


    /**
     * 打开本地白名单配置
     *
     * @return 白名单reader
     */
    private static BufferedReader openLocalReader() {
        File tmpFile = new File(ORI_WHITE_LIST_FILE);
        BufferedReader br = null;
        try {
            // A saved file takes priority over the bundled asset; if opening fails, the error is
            // reported and null is returned.
            if (!tmpFile.exists()) {
                // 如果指定目录中没有，那么在assets目录下读取默认的横竖屏白名单数据
                br = new BufferedReader(new InputStreamReader(
                        ToastUtil.openAsset(ORI_WHITE_LIST_ASSET_PATH)));
            } else {
                br = new BufferedReader(new InputStreamReader(
                        new FileInputStream(new File(ORI_WHITE_LIST_FILE))));
            }

        } catch (FileNotFoundException e) {
            Logger.report(TAG, "readLocalFile", "io", "oriWhiteList.ini文件不存在", e, 2, "core_4.3.4");
        } catch (IOException e) {
            Logger.report(TAG, "readLocalFile", "io", "oriWhiteList.ini文件不存在", e, 2, "core_4.3.4");
        }
        return br;
    }
}
