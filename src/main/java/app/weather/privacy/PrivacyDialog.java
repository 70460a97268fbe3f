/*
 * Modal dialog that asks the user to accept the service agreement and privacy policy. Its text
 * turns the two bracketed document titles into tappable spans that open each document in
 * WebViewActivity. Its two buttons dismiss the dialog and then report confirm or cancel to an
 * optional listener. The setters return the dialog so callers can chain them after create.
 */
package app.weather.privacy;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.weather.core.base.BaseDialog;
import app.util.DeviceUtils;

import com.floodgate.prognosticate.variant.R;
import com.ixlerel.weather.webview.ui.WebViewActivity;

public class PrivacyDialog extends BaseDialog implements View.OnClickListener {

    public PrivacyDialogListener listener;

    public PrivacyDialog(@NonNull Activity activity) {
        super(activity, R.style.CenterDialogAnimationStyle);

        // The layout is set here, so the findViewById calls in setupContent rely on it.
        setContentView(R.layout.dialog_privacy_service);
        DeviceUtils.setupDisplay(this);
    }

    public static PrivacyDialog create(Activity activity) {
        return new PrivacyDialog(activity);
    }

    @Override
    public void setupContent() {
        TextView textView = findViewById(R.id.dialog_provacy_text);
        SpannableString spannableString = new SpannableString(
                "你可阅读《服务协议》《隐私政策》了解详细信息。如你同意请点击”同意“开始接受我们的服务。");

        // The indices count characters of the text: 0–3 is the lead-in, 4–9 the first bracketed
        // title and 10–15 the second. This color span covers both titles, and each clickable span
        // covers one.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#28A9FF")), 4, 16, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                WebViewActivity.loadUrl(getContext(), "https://docs.example/terms.html", "《服务协议》");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Not calling super stops ClickableSpan from applying its default link color and
                // underline, so the ForegroundColorSpan color shows with no underline.
                ds.setUnderlineText(false);
            }
        }, 4, 10, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                WebViewActivity.loadUrl(getContext(), "https://docs.example/privacy.html", "《隐私政策》");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 10, 16, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableString);

        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    public PrivacyDialog setDialogCancelable(boolean cancelable) {
        this.setCancelable(cancelable);
        return this;
    }

    public PrivacyDialog setTouchOutsideCancelable(boolean cancelable) {
        this.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public PrivacyDialog setListener(PrivacyDialogListener listener) {
        this.listener = listener;

        return this;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                // The dialog closes before the callback runs; with no listener set, the button
                // only closes it.
                this.dismiss();
                if (listener != null){
                    listener.onConfirm();
                }
                break;
            case R.id.btn_cancel:
                this.dismiss();
                if (listener != null){
                    listener.onCancel();
                }
                break;
        }
    }


    /**
     * Receives the user's choice; a subclass must handle both outcomes.
     */
    public static abstract class PrivacyDialogListener {

        public abstract void onConfirm();

        public abstract void onCancel();

    }
}
