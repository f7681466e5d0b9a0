/*
 * Builds the real-name form entirely in code: a header with logo and title, a framed group of
 * name, ID and mobile inputs with a hidden captcha row, the ignore and submit buttons, and a
 * footer with two links. Every clickable child gets a fixed id and routes through onClick, which
 * turns the click into one of the ACTION_ codes and hands it to the listener passed to the
 * constructor. Submission is gated by four validators run in order, each of which focuses and
 * marks the first bad field, with strictness taken from RealNameConfig. After construction the
 * form is adjusted through setIgnoreVisible, refreshTexts and showCaptchaImage, the last being the
 * only thing that reveals the captcha row.
 */
package cn.uc.gamesdk.realname;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.common.check.Validator;
import cn.uc.gamesdk.core.captcha.CaptchaHelper;
import cn.uc.gamesdk.core.widget.res.ImageLoader;
import cn.uc.gamesdk.lib.common.Callback;
import cn.uc.gamesdk.lib.util.display.ColorStateUtil;
import cn.uc.gamesdk.lib.util.display.DimensionUtil;
import cn.uc.gamesdk.lib.util.text.StringUtils;

public class RealNameView extends LinearLayout implements View.OnClickListener {
    //--------------------------------------------------------------
    //----------------------------IDs-------------------------------
    //--------------------------------------------------------------

    public static final int   ACTION_IGNORE = 20001;
    /**
     * The Bundle for ACTION_SUBMIT carries "name", "id", "mobile" and, only while the captcha
     * row is visible, "captcha". All values are trimmed.
     */
    public static final int   ACTION_SUBMIT = 20002;

    /**
     * Like the other actions except ACTION_SUBMIT, this one is sent with a null Bundle.
     */
    public static final int   ACTION_REFRESH_CAPTCHA  = 20003;
    public static final int   ACTION_OPEN_NOTICE      = 20004;

    public static final int   ACTION_OPEN_ACTIVITY_RULE = 20005;

    /**
     * View ids that onClick switches on; they are separate from the ACTION_ codes sent to the
     * listener.
     */
    private static final int  ID_IGNORE = 10001;
    private static final int  ID_SUBMIT = 10002;

    private static final int  ID_CAPTCHA= 10003;

    private static final int  ID_UNDERSTAND = 10101;//understand
    private static final int  ID_ACTIVITY   = 10102;//bonus 

    //--------------------------------------------------------------
    //-------------------------UI components------------------------
    //--------------------------------------------------------------

    //header 
    private TextView     mTitleView;

    private Button       mSubmitButton;
    private Button       mIgnoreButton;
    private Button       mCaptchaButton;

    private EditText     mNameInput;
    private EditText     mIdInput;
    private EditText     mMobileInput;
    private EditText     mCaptchaInput;

    /**
     * Kept as fields so refreshTexts can hide the separator and activity link and recentre the
     * notice link.
     */
    private TextView     mSeparator;
    private TextView     mActivityLink;
    private TextView     mUnderstandLink;
    /**
     * Starts GONE and is shown only by showCaptchaImage; its visibility is what validateCaptcha
     * and onClick check to decide whether a captcha code is needed.
     */
    private LinearLayout mCaptchaRow;


    //
    // outer listener
    //
    private final Callback<Bundle>  mListener;

    /**
     * The init calls each append children to this layout, so their order fixes the top-to-bottom
     * order on screen. Texts that depend on the bonus, and the ignore button's visibility, are set
     * afterwards through refreshTexts and setIgnoreVisible.
     */
    public RealNameView(Context context, final Callback<Bundle> cb) {
        super(context);
        this.mListener  = cb;

        initBackground(context);
        initHeader(context);
        initInputs(context);
        initButtons(context);
        initFooter(context);
    }

    private void initBackground(Context context){
        this.setBackgroundDrawable(ImageLoader.load("widget/images/bg.9.png"));
        this.setOrientation(VERTICAL);
    }
    private void addDivider(LinearLayout parent){
        TextView divider=new TextView(parent.getContext());
        LayoutParams lp=new LayoutParams(LayoutParams.FILL_PARENT, 1);
        divider.setLayoutParams(lp);

        int dividerColor=Color.parseColor("#cccccc");
        divider.setBackgroundColor(dividerColor);

        parent.addView(divider);
    }
    /**
     * Horizontal row of logo, a text separator and the title, followed by a divider across the
     * whole form. The title set here is a default that refreshTexts replaces.
     */
    private void initHeader(Context context){
        //header row
        LinearLayout headerView=new LinearLayout(context);
        headerView.setOrientation(HORIZONTAL);
        int padding=DimensionUtil.toPx(10);
        headerView.setPadding(padding, padding, padding, padding);

        this.addView(headerView);//add to self

        //logo
        ImageView logoView=new ImageView(context);
        // 64 by 36 dp, converted to pixels.
        int logoWidth =DimensionUtil.toPx(64);
        int logoHeight=DimensionUtil.toPx(36);
        LayoutParams lp=new LayoutParams(logoWidth, logoHeight);
        logoView.setLayoutParams(lp);
        logoView.setImageDrawable(ImageLoader.load("widget/images/logo.png"));
        headerView.addView(logoView);//add to header

        TextView sep=new TextView(context);
        lp=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        sep.setLayoutParams(lp);
        sep.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        sep.setText(" |  ");
        headerView.addView(sep);

        //title
        mTitleView=new TextView(context);
        // Filling the row gives the title whatever the logo and separator leave; single line keeps
        // the header one row high.
        lp=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        mTitleView.setLayoutParams(lp);
        mTitleView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        mTitleView.setText("实名注册领百元礼包");
        mTitleView.setSingleLine();
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        mTitleView.setTextColor(Color.WHITE);
        headerView.addView(mTitleView);

        addDivider(this);
    }

    /**
     * Reads the trimmed text, with null text treated as empty. Loose mode needs at least one
     * character; strict mode needs 2 to 15 characters that Validator.isChineseName accepts, so a
     * 16-character name fails before the validator is called. On failure it focuses the field and
     * sets an error, adding the length hint only in strict mode.
     */
    private boolean validateName(){
        String text="";
        if(mNameInput.getText()!=null){
            text=mNameInput.getText().toString().trim();
        }

        boolean isValid=true;
        boolean isStrict=RealNameConfig.getInstance().isStrictName();
        if(!isStrict){//loose mode, only requires not empty
            isValid=(text.length()>0);
        }
        else{
            //strict mode
            if(text.length()<2 || text.length()>15 || !Validator.isChineseName(text)){
                isValid=false;
            }
        }

        if(!isValid){
            mNameInput.requestFocus();
            String error="请输入有效姓名";
            if(isStrict){
                error+="（2~15个中文）";
            }
            mNameInput.setError(error);
        }

        return isValid;
    }

    /**
     * Same pattern as validateName: loose mode needs only a non-empty value, strict mode leaves
     * the whole decision to Validator.isIdNumber, and only the strict error carries the length
     * hint.
     */
    private boolean validateId(){
        String text="";
        if(mIdInput.getText()!=null){
            text=mIdInput.getText().toString().trim();
        }

        boolean isValid=true;
        boolean isStrict=RealNameConfig.getInstance().isStrictId();
        if(!isStrict){//loose mode, only requires not empty
            isValid=(text.length()>0);
        }
        else{
            //strict mode
            isValid=Validator.isIdNumber(text);
        }

        if(!isValid){
            mIdInput.requestFocus();
            String error="请输入有效身份证";
            if(isStrict){
                error+="（15或18位数字）";
            }
            mIdInput.setError(error);
        }

        return isValid;
    }

    /**
     * Same pattern again, with Validator.isMobile deciding in strict mode.
     */
    private boolean validateMobile(){
        String text="";
        if(mMobileInput.getText()!=null){
            text=mMobileInput.getText().toString().trim();
        }

        boolean isValid=true;
        boolean isStrict=RealNameConfig.getInstance().isStrictMobile();
        if(!isStrict){//loose mode, only requires not empty
            isValid=(text.length()>0);
        }
        else{
            //strict mode
            isValid=Validator.isMobile(text);
        }

        if(!isValid){
            mMobileInput.requestFocus();
            String error="请输入有效手机号";
            if(isStrict){
                error+="（11位数字）";
            }
            mMobileInput.setError(error);
        }

        return isValid;
    }

    /**
     * Passes at once while the row is GONE, so a submission before any captcha needs no code; once
     * the row is shown, only a non-empty trimmed value passes.
     */
    private boolean validateCaptcha(){
        boolean isValid=true;
        if(mCaptchaRow.getVisibility()!=View.GONE){//only validate when the captcha row is shown
            String text="";
            if(mCaptchaInput.getText()!=null){
                text=mCaptchaInput.getText().toString().trim();
            }

            isValid=false;
            if(!StringUtils.isEmpty(text)){
                isValid=true;
            }

            if(!isValid){
                mCaptchaInput.requestFocus();
                mCaptchaInput.setError("请输入验证码");
            }
        }
        return isValid;
    }

    /**
     * Builds the framed input group: 10dp margins around the group, and 5dp margins from one
     * params object shared by the three inputs and the captcha row.
     */
    private void initInputs(Context context){
        //param of wrapper view
        LayoutParams lp=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        int margin=DimensionUtil.toPx(10);
        lp.leftMargin=margin;
        lp.rightMargin=margin;
        lp.topMargin=margin;
        lp.bottomMargin=margin;

        //wrapper view of inputs
        LinearLayout wrapperView=new LinearLayout(context);
        wrapperView.setOrientation(VERTICAL);
        wrapperView.setBackgroundDrawable(ImageLoader.load("widget/images/input_bg.9.png"));
        this.addView(wrapperView, lp);

        //param of inside input of wrapper
        lp=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        margin=DimensionUtil.toPx(5);
        lp.leftMargin=margin;
        lp.rightMargin=margin;
        lp.topMargin=margin;
        lp.bottomMargin=margin;

        //name/id/mobile input
        mNameInput=new EditText(context);
        mNameInput.setHint("姓名");
        // A null background removes the EditText's own frame, leaving the wrapper's 9-patch as the
        // only border.
        mNameInput.setBackgroundDrawable(null);
        mNameInput.setSingleLine();
        mNameInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        wrapperView.addView(mNameInput, lp);
        addDivider(wrapperView);

        mIdInput=new EditText(context);
        String idHint=RealNameConfig.getInstance().getIdHint();
        mIdInput.setHint(idHint);
        mIdInput.setBackgroundDrawable(null);
        mIdInput.setSingleLine();
        mIdInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        wrapperView.addView(mIdInput, lp);
        addDivider(wrapperView);

        mMobileInput=new EditText(context);
        mMobileInput.setHint("手机号");
        mMobileInput.setBackgroundDrawable(null);
        mMobileInput.setSingleLine();
        // Phone input type brings up a phone keypad for this field.
        mMobileInput.setInputType(InputType.TYPE_CLASS_PHONE);
        mMobileInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        wrapperView.addView(mMobileInput, lp);

        //captcha row
        mCaptchaRow=new LinearLayout(context);
        mCaptchaRow.setOrientation(LinearLayout.HORIZONTAL);
        wrapperView.addView(mCaptchaRow, lp);

        mCaptchaInput=new EditText(context);
        mCaptchaInput.setHint("验证码");
        mCaptchaInput.setBackgroundDrawable(null);
        mCaptchaInput.setSingleLine();
        // Width 0 with weight 1 lets the code input take whatever the 90dp captcha button leaves
        // in the row.
        mCaptchaInput.setLayoutParams(
                new LinearLayout.LayoutParams(
                        0,
                        LayoutParams.WRAP_CONTENT,
                        1));
        mCaptchaInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        mCaptchaRow.addView(mCaptchaInput);

        //captcha button(with image for content)
        mCaptchaButton = new Button(context);
        int width=DimensionUtil.toPx(90);
        mCaptchaButton.setLayoutParams(
                new LinearLayout.LayoutParams(
                        width,
                        LayoutParams.FILL_PARENT));
        // The captcha image is drawn as this button's background, so tapping the image sends
        // ACTION_REFRESH_CAPTCHA.
        mCaptchaButton.setId(ID_CAPTCHA);
        mCaptchaButton.setBackgroundDrawable(null);
        mCaptchaButton.setOnClickListener(this);
        mCaptchaRow.addView(mCaptchaButton);

        //apply
        mCaptchaRow.setVisibility(View.GONE);
    }

    /**
     * Two buttons split the row equally through width 0 and weight 1; only the ignore button has a
     * right margin, giving a 10dp gap. Each gets a selector of normal and pressed 9-patches and a
     * text colour list built from a normal and a pressed value.
     */
    private void initButtons(Context context){
        //param for layout
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        int margin=DimensionUtil.toPx(10);
        lp.leftMargin=margin;
        lp.rightMargin=margin;
        
        //create buttons layout
        LinearLayout buttonsLineLayout = new LinearLayout(context);
        buttonsLineLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(buttonsLineLayout, lp);

        //configs for button
        int buttonHeight=DimensionUtil.toPx(48);
        String colorN="#ffffff";
        String colorP="#999999";
        ColorStateList btnTextColorStateList = ColorStateUtil.createColorStateList(colorN, colorP);

        //ignore button
        mIgnoreButton = new Button(context);
        mIgnoreButton.setText("暂时忽略");
        mIgnoreButton.setTextColor(btnTextColorStateList);
        mIgnoreButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // A new params object per button, since the row's own params were already handed to
        // buttonsLineLayout.
        lp=new LinearLayout.LayoutParams(0, buttonHeight, 1);
        int buttonMargin=DimensionUtil.toPx(10);
        lp.rightMargin=buttonMargin;
        Drawable btnNormal=ImageLoader.load("widget/images/btn_black.9.png");
        Drawable btnPressed=ImageLoader.load("widget/images/btn_black_press.9.png");
        mIgnoreButton.setBackgroundDrawable(ColorStateUtil.createSelector(btnNormal, btnPressed));
        mIgnoreButton.setId(ID_IGNORE);
        mIgnoreButton.setOnClickListener(this);
        buttonsLineLayout.addView(mIgnoreButton, lp);

        //sumbimt button
        mSubmitButton = new Button(context);
        mSubmitButton.setText("提交领百元礼包");
        mSubmitButton.setSingleLine();
        mSubmitButton.setTextColor(btnTextColorStateList);
        mSubmitButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        lp=new LinearLayout.LayoutParams(0, buttonHeight, 1);
        lp.rightMargin=0;
        btnNormal=ImageLoader.load("widget/images/btn_orange.9.png");
        btnPressed=ImageLoader.load("widget/images/btn_orange_press.9.png");
        mSubmitButton.setBackgroundDrawable(ColorStateUtil.createSelector(btnNormal, btnPressed));
        mSubmitButton.setId(ID_SUBMIT);
        mSubmitButton.setOnClickListener(this);
        buttonsLineLayout.addView(mSubmitButton, lp);
    }

    /**
     * Centred row of the notice link, a separator and the activity link. The links have equal
     * weight, the notice link's text aligned right and the activity link's left, so both sit next
     * to the separator.
     */
    private void initFooter(Context context){
        LayoutParams lp=new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        int topMargin=DimensionUtil.toPx(20);
        lp.topMargin=topMargin;

        int sideMargin=DimensionUtil.toPx(10);
        lp.bottomMargin=sideMargin;
        lp.leftMargin  =sideMargin;
        lp.rightMargin =sideMargin;

        lp.gravity=Gravity.CENTER;
        LinearLayout controlView=new LinearLayout(context);
        controlView.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(controlView, lp);//add to self

        // The links use the reverse of the buttons' colours: the normal value here is the buttons'
        // pressed value and the pressed value is the buttons' normal one.
        lp=new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        String colorN="#999999";
        String colorP="#ffffff";
        ColorStateList textColor=ColorStateUtil.createColorStateList(colorN, colorP);

        mUnderstandLink=new TextView(context);
        mUnderstandLink.setTextColor(textColor);
        mUnderstandLink.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        mUnderstandLink.setText("了解实名认证");
        mUnderstandLink.setId(ID_UNDERSTAND);
        mUnderstandLink.setSingleLine();
        mUnderstandLink.setOnClickListener(this);
        mUnderstandLink.setGravity(Gravity.RIGHT);
        controlView.addView(mUnderstandLink, lp);

        //seperator
        mSeparator=new TextView(context);
        lp=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mSeparator.setLayoutParams(lp);

        // The separator takes the links' normal colour as a fixed value; it has no click listener.
        int separatorColor=Color.parseColor(colorN);
        mSeparator.setTextColor(separatorColor);
        mSeparator.setText("  |  ");
        controlView.addView(mSeparator);

        //activity link
        lp=new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        mActivityLink=new TextView(context);
        mActivityLink.setTextColor(textColor);
        mActivityLink.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        mActivityLink.setText("百元红包活动详情");
        mActivityLink.setGravity(Gravity.LEFT);
        mActivityLink.setSingleLine();
        mActivityLink.setId(ID_ACTIVITY);
        mActivityLink.setOnClickListener(this);
        controlView.addView(mActivityLink, lp);
    }

    /**
     * Must run on the main thread, like any view change; the flow posts it there. The first call
     * reveals the captcha row, which also turns on captcha validation and the "captcha" key in
     * submissions. When CaptchaHelper.loadImage yields null the button shows a refresh text with
     * no background; otherwise the image replaces the text.
     */
    public void showCaptchaImage(String imgUrl) {
        mCaptchaRow.setVisibility(View.VISIBLE);

        Drawable img = CaptchaHelper.loadImage(imgUrl);
        mCaptchaButton.setText(img == null ? "点击刷新" : "");
        mCaptchaButton.setBackgroundDrawable(img);
    }

    /**
     * Sets the title and submit text from RealNameConfig for the given bonus state. Without a
     * bonus the activity link and separator are removed, and the notice link, whose weight now
     * gives it the whole row, is centred instead of right-aligned.
     */
    public void refreshTexts(boolean hasBonus){
        RealNameConfig conf=RealNameConfig.getInstance();

        //refresh title
        mTitleView.setText(conf.getTitle(hasBonus));

        //refresh submit button
        mSubmitButton.setText(conf.getSubmitText(hasBonus));

        if(hasBonus){
            //refresh activity bonus title
            mActivityLink.setText(conf.getActivityLinkText());
        }
        else{
            mActivityLink.setVisibility(View.GONE);
            mSeparator.setVisibility(View.GONE);
            mUnderstandLink.setGravity(Gravity.CENTER);
        }
    }

    /**
     * GONE rather than INVISIBLE, so with weight 1 the submit button takes the full row width.
     */
    public void setIgnoreVisible(boolean isVisible){
        mIgnoreButton.setVisibility(isVisible?View.VISIBLE:View.GONE);
    }

    /**
     * Maps each clickable child's id to its action code and forwards it to the listener on the
     * click thread.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case ID_SUBMIT: {
            // The && chain stops at the first failing validator, so only that field is focused and
            // marked and the rest are not checked.
            boolean isValid=validateName()
                    && validateId()
                    && validateMobile()
                    && validateCaptcha();

            if (isValid) {
                // Values are trimmed the same way the validators read them, so the strings sent
                // are the ones that were checked.
                Bundle args = new Bundle();
                args.putString("name", mNameInput.getText().toString().trim());
                args.putString("id",   mIdInput.getText().toString().trim());
                args.putString("mobile",mMobileInput.getText().toString().trim());
                // Sent only while the captcha row is shown, that is once a captcha was issued.
                if(mCaptchaRow.getVisibility()==View.VISIBLE){
                    args.putString("captcha",   mCaptchaInput.getText().toString().trim());
                }
                mListener.callback(ACTION_SUBMIT, args);
            }
            break;
        }
        case ID_CAPTCHA: {
            mListener.callback(ACTION_REFRESH_CAPTCHA, null);
            break;
        }

        case ID_IGNORE: {
            mListener.callback(ACTION_IGNORE, null);
            break;
        }

        case ID_UNDERSTAND:{
            mListener.callback(ACTION_OPEN_NOTICE, null);
            break;
        }

        case ID_ACTIVITY:{
            mListener.callback(ACTION_OPEN_ACTIVITY_RULE, null);
            break;
        }
        }
    }
    
}
