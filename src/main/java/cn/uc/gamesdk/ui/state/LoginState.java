/*
 * Keeps three login inputs in final holders that start empty or false, so each reference stays
 * fixed and only its value changes.
 */
package cn.uc.gamesdk.ui.state;

/**
 * 登录界面的输入状态，界面写入，控制器读取。
 */
public class LoginState {
    public final Holder<String> account = new Holder<String>("");
    /** 手机登录界面放的是短信验证码 */
    public final Holder<String> password = new Holder<String>("");
    public final Holder<Boolean> smsInputTouched = new Holder<Boolean>(false);

    public static class Holder<T> {
        /**
         * Volatile, so a set on one thread is seen by a later get on another.
         */
        private volatile T value;

        Holder(T value) {
            this.value = value;
        }

        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }
    }
}
