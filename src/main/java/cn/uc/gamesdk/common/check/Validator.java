/*
 * Format checks for real-name data: a Chinese name, a 15- or 18-digit ID number and an 11-digit
 * mobile number; each check returns false for null.
 */
package cn.uc.gamesdk.common.check;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 实名信息的格式校验
 */
public class Validator {

    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";

    /** 全为中文字符, 允许姓名中间的"·" */
    public static boolean isChineseName(String name) {
        return name != null && name.matches("[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*");
    }

    /** 15位或18位身份证号: 出生日期有效, 18位时校验位正确 */
    public static boolean isIdNumber(String id) {
        if (id == null) {
            return false;
        }
        if (id.matches("\\d{15}")) {
            // Digits 7 to 12 of a 15-digit number are a yyMMdd birth date, read as 19yy.
            return isDate("19" + id.substring(6, 12));
        }
        if (!id.matches("\\d{17}[\\dXx]") || !isDate(id.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Weighted sum over the first 17 digits; the remainder mod 11 picks the check code,
            // e.g. remainder 2 means the last character must be X (case ignored).
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return ID_CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /** 11位手机号, 以1开头 */
    public static boolean isMobile(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    private static boolean isDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Strict parsing rejects impossible dates such as 19990230; dates after now also fail.
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            return !date.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
