/*
 * Builds a configurable login form and turns its clicks into numbered events. Layout settings live
 * in a name-keyed map. putDefaults fills it, and readConfigs overlays the annotations found on
 * subclass fields. After the subclass hooks have created their views, each entry is matched to a
 * view, first through an annotated field and then through a fixed name table, and applied by
 * bindView. Click listeners are attached last, and typed input is copied into the dispatcher's
 * LoginState before the submit and second-row button events go out.
 */
package cn.uc.gamesdk.ui.login;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.base.text.SpanBuilder;
import cn.uc.gamesdk.core.widget.res.ImageLoader;
import cn.uc.gamesdk.lib.collection.DataBundle;
import cn.uc.gamesdk.lib.event.EventDispatcher;
import cn.uc.gamesdk.lib.log.StatFlagLogger;
import cn.uc.gamesdk.lib.uiconfig.annotations.ButtonConfig;
import cn.uc.gamesdk.lib.uiconfig.annotations.InputWidgetConfig;
import cn.uc.gamesdk.lib.uiconfig.annotations.TextConfig;
import cn.uc.gamesdk.lib.uiconfig.annotations.ViewConfig;
import cn.uc.gamesdk.lib.uiconfig.model.ViewConfigData;
import cn.uc.gamesdk.lib.util.display.ColorUtil;
import cn.uc.gamesdk.lib.util.display.DimensionUtil;
import cn.uc.gamesdk.stat.LoginTrackModel;
import cn.uc.gamesdk.ui.res.StringResolver;
import cn.uc.gamesdk.ui.state.LoginState;

/**
 * 登录界面的基类。构造器建好整个界面：标题、账号输入、密码（或验证码）输入，再依次调用
 * buildViews、addExtraViews、buildThirdPartyArea，最后按子类字段上的配置注解（按 name 对应，
 * 子类优先）调用 bindView。点击由 onClick 转成事件交给 eventDispatcher。
 */
public abstract class BaseLoginView extends FrameLayout implements View.OnClickListener {
    private static final String ROUND_SHAPE = "roundShape";

    protected LinearLayout rootLayout;
    protected LinearLayout buttonRow;
    protected Button actionButton;
    protected Button secondaryButton;
    /**
     * No fixed config name maps to this view; a click on it sends event 34.
     */
    protected View oneKeyButton;
    protected TextView hintText;
    protected TextView rightBottomText;
    protected TextView leftBottomText;
    protected FrameLayout bottomArea;
    public InputField accountField;
    /**
     * Bound through the "passwordInput" config name; whatever it holds is saved into the state's
     * password slot.
     */
    public InputField smsCodeField;
    protected EventDispatcher eventDispatcher;

    /**
     * Stays -1 until setLoginType is called; getTrackModel looks up the stat model by this value.
     */
    private int loginType = -1;
    /**
     * Insertion order is binding order: first the defaults in putDefaults order, then names that
     * only annotations introduce, in the order they are found.
     */
    private final Map<String, ViewConfigData> configs = new LinkedHashMap<String, ViewConfigData>();
    /**
     * Maps a config name to the subclass View field that carried the annotation; findConfigView
     * checks it before the fixed name table.
     */
    private final Map<String, Field> configFields = new HashMap<String, Field>();

    public BaseLoginView(Context context, EventDispatcher eventDispatcher) {
        super(context);
        this.eventDispatcher = eventDispatcher;
        // Runs before any view exists, so it can only record fields; their values are read after
        // the hooks below have run.
        readConfigs();

        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        int pad = DimensionUtil.toPx(16);
        rootLayout.setPadding(pad, pad, pad, pad);
        ImageLoader.setBackground(rootLayout, "bg.9.png");
        addView(rootLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The title and both input rows are added first, so anything buildViews adds to rootLayout
        // appears below them.
        hintText = new TextView(context);
        rootLayout.addView(hintText);
        accountField = new InputField(context);
        rootLayout.addView(accountField);
        smsCodeField = new InputField(context);
        rootLayout.addView(smsCodeField);

        // These hooks run inside the superclass constructor, before subclass field initializers; a
        // view field with an explicit initializer, even "= null", would be reset after a hook
        // assigns it.
        buildViews(context);
        addExtraViews(context);
        buildThirdPartyArea(context);

        // Views are looked up only now that the hooks have created them; a name whose view is
        // still null is skipped and its config goes unused.
        for (Map.Entry<String, ViewConfigData> e : configs.entrySet()) {
            View view = findConfigView(e.getKey());
            if (view != null) {
                bindView(view, e.getValue());
            }
        }
        // Listeners are added after binding, so views hidden by config still get one; a null
        // entry, such as a button the subclass never created, is skipped.
        View[] clickable = { actionButton, secondaryButton, rightBottomText, accountField.rightButton,
                smsCodeField.rightButton, oneKeyButton };
        for (View v : clickable) {
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
    }

    protected abstract void buildViews(Context context);

    protected void addExtraViews(Context context) {
    }

    protected void buildThirdPartyArea(Context context) {
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    /**
     * Read from the dispatcher on each call rather than kept in this view.
     */
    protected LoginState getLoginState() {
        return eventDispatcher.getLoginState();
    }

    /**
     * 当前登录类型的打点模型
     */
    protected LoginTrackModel getTrackModel() {
        return LoginTrackModel.forLoginType(loginType);
    }

    /**
     * A pageView of 0 is treated as no flag, and nothing is logged.
     */
    public void onShow() {
        int flagId = getTrackModel().pageView;
        if (flagId != 0) {
            StatFlagLogger.log(flagId);
        }
    }

    public void onHide() {
    }

    /**
     * 子控件（如第三方登录条）发来的事件，默认交给控制器
     */
    public boolean handleEvent(int id, DataBundle event) {
        // Returns the dispatcher's result unchanged; a subclass can override this to intercept
        // child events before they reach the dispatcher.
        return eventDispatcher.dispatch(id, event);
    }

    /**
     * 把输入写入登录状态：账号和密码（手机界面里是验证码）
     */
    protected void saveInputs() {
        // Copies the raw, untrimmed text of both rows, so the controller reads the current input
        // when the following event is handled.
        LoginState state = getLoginState();
        state.account.set(accountField.inputEditText.getText().toString());
        state.password.set(smsCodeField.inputEditText.getText().toString());
    }

    @Override
    public void onClick(View view) {
        // One pooled bundle per click; it is recycled once dispatch returns, even when no view
        // matched, so handlers must not keep it.
        DataBundle event = DataBundle.obtain();
        int msgId = -1;
        // Event ids: main button 25 with key 5013 set to 3, second row's right button 93, account
        // row's right button 96, secondary button 97, bottom-right text 12, one-key button 34; any
        // other view sends nothing.
        if (view == actionButton) {
            msgId = 25;
            event.put(5013, 3);
            saveInputs();
        } else if (view == smsCodeField.rightButton) {
            msgId = 93;
            // This button also saves both rows first, so the account typed so far is in the state
            // when event 93 is handled.
            saveInputs();
        } else if (view == accountField.rightButton) {
            msgId = 96;
        } else if (view == secondaryButton) {
            msgId = 97;
        } else if (view == rightBottomText) {
            msgId = 12;
        } else if (view == oneKeyButton) {
            msgId = 34;
        }
        if (msgId != -1) {
            eventDispatcher.dispatch(msgId, event);
        }
        event.recycle();
    }

    /**
     * 文字是一个 key 或用 '+' 连接的几个 key，解析后设到控件上
     */
    protected boolean applyButtonText(View view, String text) {
        // Returns false without touching a view that cannot show text.
        if (!(view instanceof TextView)) {
            return false;
        }
        StringBuilder sb = new StringBuilder();
        // The '+' is escaped because split takes a regex. Each key resolves on its own, so
        // "enter_game+Go" gives the enter_game text followed by the literal "Go". Empty parts
        // after a final '+' are dropped.
        for (String key : text.split("\\+")) {
            sb.append(StringResolver.getInstance().getString(key));
        }
        ((TextView) view).setText(sb.toString());
        return true;
    }

    /**
     * 次按钮的文字：'+' 前为标题，后为小字提示，分两行显示
     */
    protected void applySecondaryText(String text) {
        // Only the first two parts are used, the first at size 16 and the second at size 12; text
        // with no '+' gives the title alone. secondaryButton must already exist.
        String[] parts = text.split("\\+");
        SpanBuilder builder = SpanBuilder.create(StringResolver.getInstance().getString(parts[0])).textSize(16);
        if (parts.length > 1) {
            builder.appendSegment(StringResolver.getInstance().getString(parts[1])).textSize(12);
        }
        secondaryButton.setText(builder.build());
    }

    /**
     * 按配置设置控件：可见性、大小边距、内边距、背景、文字颜色、图标、输入类型与提示、文字。
     * 输入行再逐个设置它的各部分。
     */
    public void bindView(View view, ViewConfigData config) {
        // A hidden view returns before anything else is applied, so its layout, background and
        // text stay as they were.
        if (!config.visible) {
            view.setVisibility(View.GONE);
            return;
        }
        // Forces VISIBLE, which can re-show a view that a subclass hid in buildViews.
        view.setVisibility(View.VISIBLE);
        applyLayout(view, config);
        if (view instanceof InputField) {
            // The row itself gets only layout and a background; its parts are then bound with
            // their own sub-configs, which inputData fills for both default rows.
            applyBackground(view, config.bgNormalPath, config.bgFocusPath, null);
            InputField field = (InputField) view;
            bindView(field.inputEditText, config.edit);
            bindView(field.labelView, config.label);
            bindView(field.rightLabelView, config.rightLabel);
            bindView(field.checkBox, config.checkBox);
            bindView(field.rightButton, config.rightButton);
            // Returning here keeps the text and icon rules off the row container.
            return;
        }
        if (!(view instanceof TextView)) {
            // Non-text views such as layouts get layout and background only; the null colour makes
            // a roundShape border grey.
            applyBackground(view, config.bgNormalPath, config.bgFocusPath, null);
            return;
        }
        TextView tv = (TextView) view;
        if (ViewConfigData.isSet(config.gravity)) {
            tv.setGravity(config.gravity);
        }
        if (ViewConfigData.isSet(config.textColor)) {
            tv.setTextColor(ColorUtil.parseColor(config.textColor));
        }
        if (ViewConfigData.isSet(config.textSize)) {
            // TextView.setTextSize takes sp, so 16 means 16sp.
            tv.setTextSize(config.textSize);
        }
        // The text colour is passed so that a roundShape border matches the text.
        applyBackground(view, config.bgNormalPath, config.bgFocusPath, config.textColor);
        if (isPath(config.icon)) {
            Drawable icon = ImageLoader.loadDrawable(getContext(), config.icon);
            // Direction 0 is start, 1 top, 2 end and 3 bottom, matching the relative setter's
            // argument order. Unset means start, and 4 leaves the drawables untouched while
            // iconPadding is still applied.
            int dir = ViewConfigData.isSet(config.iconDirection) ? config.iconDirection : 0;
            if (icon != null && dir != 4) {
                tv.setCompoundDrawablesRelativeWithIntrinsicBounds(dir == 0 ? icon : null, dir == 1 ? icon : null,
                        dir == 2 ? icon : null, dir == 3 ? icon : null);
            }
            if (ViewConfigData.isSet(config.iconPadding)) {
                tv.setCompoundDrawablePadding(DimensionUtil.toPx(config.iconPadding));
            }
        }
        // EditText is a TextView and reaches here; from config it takes only an input type and a
        // hint resolved through StringResolver, never text. Other text views take their text, or
        // are hidden when they have no text, background image or icon. An explicit "" background
        // is not an image, because isPath rejects empty strings, so a view set with only sizes and
        // padding ends up hidden.
        if (view instanceof EditText) {
            if (ViewConfigData.isSet(config.inputType)) {
                tv.setInputType(config.inputType);
            }
            if (ViewConfigData.isSet(config.hint)) {
                tv.setHint(StringResolver.getInstance().getString(config.hint));
            }
        } else if (ViewConfigData.isSet(config.text)) {
            applyButtonText(view, config.text);
        } else if (!isPath(config.bgNormalPath) && !isPath(config.icon)) {
            // 没有文字也没有图的按钮、标签不显示
            view.setVisibility(View.GONE);
        }
    }

    private void applyLayout(View view, ViewConfigData c) {
        // A view without layout params, e.g. one never added to a parent, gets no size, margin or
        // padding change at all, because padding is set further down.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            return;
        }
        if (ViewConfigData.isSet(c.width)) {
            // Negative values pass through as the MATCH_PARENT (-1) and WRAP_CONTENT (-2)
            // constants; others are dp, so 40 becomes toPx(40).
            lp.width = c.width < 0 ? c.width : DimensionUtil.toPx(c.width);
        } else if (view instanceof Button && lp instanceof LinearLayout.LayoutParams
                && ((LinearLayout) view.getParent()).getOrientation() == LinearLayout.HORIZONTAL) {
            // 一行里的按钮平分宽度，上下对齐
            lp.width = 0;
            ((LinearLayout.LayoutParams) lp).weight = 1;
            ((LinearLayout) view.getParent()).setBaselineAligned(false);
        }
        if (ViewConfigData.isSet(c.height)) {
            lp.height = c.height < 0 ? c.height : DimensionUtil.toPx(c.height);
        }
        // Only the left, top and bottom margins can be configured; the right margin keeps its
        // current value.
        if (lp instanceof MarginLayoutParams) {
            MarginLayoutParams mlp = (MarginLayoutParams) lp;
            if (ViewConfigData.isSet(c.leftMargin)) {
                mlp.leftMargin = DimensionUtil.toPx(c.leftMargin);
            }
            if (ViewConfigData.isSet(c.topMargin)) {
                mlp.topMargin = DimensionUtil.toPx(c.topMargin);
            }
            if (ViewConfigData.isSet(c.bottomMargin)) {
                mlp.bottomMargin = DimensionUtil.toPx(c.bottomMargin);
            }
        }
        // Reassigning the params makes the view request a new layout after the in-place edits.
        view.setLayoutParams(lp);
        int left = view.getPaddingLeft(), right = view.getPaddingRight();
        int top = view.getPaddingTop(), bottom = view.getPaddingBottom();
        // Uniform padding is applied first and the side values override it; for the default main
        // button, padding 4 and leftPadding 12 give 12dp on the left and 4dp on the other three
        // sides. Top and bottom have no separate override.
        if (ViewConfigData.isSet(c.padding)) {
            left = right = top = bottom = DimensionUtil.toPx(c.padding);
        }
        if (ViewConfigData.isSet(c.leftPadding)) {
            left = DimensionUtil.toPx(c.leftPadding);
        }
        if (ViewConfigData.isSet(c.rightPadding)) {
            right = DimensionUtil.toPx(c.rightPadding);
        }
        view.setPadding(left, top, right, bottom);
    }

    /**
     * "" 去掉背景，"roundShape" 画一个与文字同色的圆角边框，其它为 assets 里的图片
     */
    private void applyBackground(View view, String normal, String focus, String color) {
        // An unset normal path leaves the current background, even when a focus path is given.
        if (!ViewConfigData.isSet(normal)) {
            return;
        }
        if (normal.length() == 0) {
            view.setBackground(null);
        } else if (ROUND_SHAPE.equals(normal) || ROUND_SHAPE.equals(focus)) {
            // A roundShape name in either slot selects this border, so an image named in the other
            // slot is ignored.
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(DimensionUtil.toPx(4));
            shape.setStroke(DimensionUtil.toPx(1), ViewConfigData.isSet(color) ? ColorUtil.parseColor(color)
                    : Color.GRAY);
            view.setBackground(shape);
        } else {
            // With no focus image, the normal image serves both states.
            ImageLoader.setStateBackground(view, normal, ViewConfigData.isSet(focus) ? focus : normal);
        }
    }

    private static boolean isPath(String path) {
        // A value that is set but empty, like the "" that removes a background, does not count as
        // a path.
        return ViewConfigData.isSet(path) && path.length() > 0;
    }

    /**
     * 从最底层的子类往上读配置注解，同名的以子类为准，叠加在界面的默认配置上
     */
    private void readConfigs() {
        putDefaults();
        Set<String> seen = new HashSet<String>();
        // Starts at the runtime subclass and stops before BaseLoginView, so fields declared here
        // are never scanned; a class without the class-level ViewConfig annotation is skipped, but
        // its superclasses are still visited.
        for (Class<?> c = getClass(); c != BaseLoginView.class; c = c.getSuperclass()) {
            if (!c.isAnnotationPresent(ViewConfig.class)) {
                continue;
            }
            for (Field f : c.getDeclaredFields()) {
                for (Annotation a : f.getAnnotations()) {
                    String name = nameOf(a);
                    // The first occurrence of a name wins outright: a superclass annotation whose
                    // name a subclass already used is not merged at all, and annotations with
                    // empty names or of other types are ignored.
                    if (name == null || name.length() == 0 || !seen.add(name)) {
                        continue;
                    }
                    ViewConfigData data = configs.get(name);
                    if (data == null) {
                        data = new ViewConfigData(name);
                        configs.put(name, data);
                    }
                    // Merging into the existing default entry keeps its place in the map, so a
                    // default name is still bound in putDefaults order.
                    data.merge(a);
                    // Only View-typed fields are registered, so an annotation on another field
                    // type changes the config but leaves the lookup to the fixed name table;
                    // setAccessible lets private subclass fields be read later.
                    if (View.class.isAssignableFrom(f.getType())) {
                        f.setAccessible(true);
                        configFields.put(name, f);
                    }
                }
            }
        }
    }

    private static String nameOf(Annotation a) {
        if (a instanceof ViewConfig) {
            return ((ViewConfig) a).name();
        } else if (a instanceof TextConfig) {
            return ((TextConfig) a).name();
        } else if (a instanceof ButtonConfig) {
            return ((ButtonConfig) a).name();
        } else if (a instanceof InputWidgetConfig) {
            return ((InputWidgetConfig) a).name();
        }
        return null;
    }

    private View findConfigView(String name) {
        // An annotated field takes precedence even when its value is null or unreadable; null is
        // then returned and the fixed table is not tried.
        Field f = configFields.get(name);
        if (f != null) {
            try {
                return (View) f.get(this);
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        // Fallback for views held in this class's own fields; "passwordInput" maps to
        // smsCodeField.
        switch (name) {
            case "title":
                return hintText;
            case "accountInput":
                return accountField;
            case "passwordInput":
                return smsCodeField;
            case "mainActionBtn":
                return actionButton;
            case "secondaryActionBtn":
                return secondaryButton;
            case "rightBottomArrow":
                return rightBottomText;
            case "leftBottomArrow":
                return leftBottomText;
            case "actionLayout":
                return buttonRow;
            case "bottomConfig":
                return bottomArea;
            case "contentLayout":
                return rootLayout;
            default:
                return null;
        }
    }

    /**
     * 界面的默认配置（尺寸单位 dp），注解只改写明的元素
     */
    private void putDefaults() {
        // Keys such as "account_title" are StringResolver keys; sizes are in dp, and text sizes
        // are in sp.
        ViewConfigData title = data("title");
        title.text = "account_title";
        title.textColor = "#fcfcfc";
        title.textSize = 16;
        title.bottomMargin = 4;

        ViewConfigData account = inputData("accountInput", "account_label", "account_hint",
                InputType.TYPE_CLASS_TEXT);
        // The account row's right button gets an image and a 40dp width, so bindView does not hide
        // it for lacking content; the password row's button gets neither text nor image here.
        account.rightButton.bgNormalPath = "input_icon_Arrow.9.png";
        account.rightButton.width = 40;
        inputData("passwordInput", "password_label", "password_hint",
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        ViewConfigData actions = data("actionLayout");
        actions.topMargin = 12;
        ViewConfigData main = data("mainActionBtn");
        main.text = "enter_game";
        main.textColor = "#ffffff";
        main.textSize = 16;
        main.height = 52;
        main.padding = 4;
        main.leftPadding = 12;
        main.bgNormalPath = "btn_orange.9.png";
        main.bgFocusPath = "btn_orange_press.9.png";
        ViewConfigData secondary = data("secondaryActionBtn");
        secondary.text = "onekey_login";
        secondary.textColor = "#333333";
        secondary.height = 52;
        secondary.padding = 6;
        secondary.bgNormalPath = "input_bg.9.png";
        secondary.bgFocusPath = "btn_orange_press.9.png";

        data("bottomConfig").topMargin = 10;
        // Both bottom texts share one style, but only rightBottomArrow has a click mapped (event
        // 12).
        for (String name : new String[] { "leftBottomArrow", "rightBottomArrow" }) {
            ViewConfigData bottom = data(name);
            bottom.textColor = "#ff8300";
            bottom.textSize = 14;
            bottom.padding = 6;
        }
    }

    private ViewConfigData data(String name) {
        // Each call replaces any entry of that name, which is why readConfigs runs putDefaults
        // before merging annotations.
        ViewConfigData d = new ViewConfigData(name);
        configs.put(name, d);
        return d;
    }

    private ViewConfigData inputData(String name, String label, String hint, int inputType) {
        ViewConfigData d = data(name);
        d.height = 44;
        d.topMargin = 8;
        d.bgNormalPath = "input_bg.9.png";
        // Sub-configs carry no name because bindView reaches them through their row, not through
        // findConfigView.
        d.edit = new ViewConfigData(null);
        d.edit.hint = hint;
        d.edit.inputType = inputType;
        d.edit.textColor = "#333333";
        d.edit.textSize = 15;
        // An empty path removes the EditText's own background, leaving the row's image behind it
        // visible.
        d.edit.bgNormalPath = "";
        d.edit.leftPadding = 8;
        d.label = new ViewConfigData(null);
        d.label.text = label;
        d.label.textColor = "#333333";
        d.label.textSize = 15;
        d.label.leftPadding = 10;
        d.rightLabel = new ViewConfigData(null);
        d.checkBox = new ViewConfigData(null);
        // The check box starts hidden, and bindView returns early on it.
        d.checkBox.visible = false;
        d.rightButton = new ViewConfigData(null);
        d.rightButton.textSize = 13;
        d.rightButton.padding = 2;
        return d;
    }

    /**
     * 一行输入：标签、输入框、右侧文字、勾选框、右侧按钮
     */
    public static class InputField extends LinearLayout {
        public final TextView labelView;
        public final EditText inputEditText;
        public final TextView rightLabelView;
        public final CheckBox checkBox;
        public final Button rightButton;

        public InputField(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            labelView = new TextView(context);
            addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            inputEditText = new EditText(context);
            inputEditText.setSingleLine(true);
            inputEditText.setHintTextColor(0xff999999);
            // Zero width with weight 1 gives the EditText whatever horizontal space the other four
            // children leave.
            addView(inputEditText, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            rightLabelView = new TextView(context);
            addView(rightLabelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            checkBox = new CheckBox(context);
            addView(checkBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            rightButton = new Button(context);
            // Keeps resolved text in its own case instead of the button theme's all-caps.
            rightButton.setAllCaps(false);
            addView(rightButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }
}
