/*
 * Checks through TelephonyManager whether a SIM is ready; a missing service or any other SIM state
 * gives false.
 */
package cn.uc.gamesdk.lib.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneUtil {

    /** SIM卡是否可用 */
    public static boolean isSimAvailable(Context c) {
        TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
