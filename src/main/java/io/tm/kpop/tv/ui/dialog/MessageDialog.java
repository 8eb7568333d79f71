/*
 * Shows a message dialog that the user can't cancel, with a title, message, note text, two button
 * labels and a progress spinner. The values are held in fields and pushed into the layout views.
 * Each setter stores its value first and touches views only once isViewCreated() is true. Callers
 * can therefore chain setters right after newInstance, and initializeViews, run from onCreateView,
 * replays every stored value onto the new views. The values survive recreation through
 * onSaveInstanceState and are read back in onCreate. Clicking either button reports to the
 * matching inherited listener with the dialog tag, then dismisses.
 */
package io.tm.kpop.tv.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import io.tm.kpop.tv.R;
import io.tm.kpop.tv.base.BaseDialogFragment;


public class MessageDialog extends BaseDialogFragment {

    public static final String TAG = "MessageDialog";

    /**
     * Bundle keys under which onSaveInstanceState writes each field and onCreate reads it back;
     * the two methods must use the same key for each field.
     */
    private static final String TAG_TITLE = "title";
    private static final String TAG_MESSAGE = "message";
    private static final String TAG_POSITIVE_LABEL = "positive_label";
    private static final String TAG_NEGATIVE_LABEL = "negative_label";
    private static final String TAG_SHOW_PROGRESS = "show_progress";
    private static final String TAG_NOTI = "noti";


    /**
     * Builds the dialog with only a tag; content comes afterwards from the chained setters, which
     * all return this.
     */
    public static MessageDialog newInstance(String tag) {
        MessageDialog dialog = new MessageDialog();
        dialog.createArguments(tag);

        return dialog;
    }


    private TextView titleText;
    private View buttonLayout;
    private TextView messageText;
    private TextView notiText;
    private Button positiveButton;
    private Button negativeButton;
    private ProgressBar progressBar;
    private LinearLayout titleLayout;

    /**
     * Displayed values and the source that initializeViews copies onto the views; null hides the
     * matching view, except message, which is shown as empty text.
     */
    private String title;
    private String message;
    private String positiveLabel;
    private String negativeLabel;
    private String noti;
    private boolean showProgress;


    @Override
    public int getLayoutId() {
        return R.layout.dialog_message;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(false, false);

        // Saved state takes priority over anything a setter stored before recreation.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString(TAG_TITLE);
            message = savedInstanceState.getString(TAG_MESSAGE);
            positiveLabel = savedInstanceState.getString(TAG_POSITIVE_LABEL);
            negativeLabel = savedInstanceState.getString(TAG_NEGATIVE_LABEL);
            showProgress = savedInstanceState.getBoolean(TAG_SHOW_PROGRESS);
            noti = savedInstanceState.getString(TAG_NOTI);
        } else if (title == null) {
            title = "";
        }
    }


    @Override
    public void onCreateView(Bundle savedInstanceState) {
        titleText = fv(R.id.text_dlg_title);
        titleLayout = fv(R.id.layout_dlg_title);
        messageText = fv(R.id.text_message);
        progressBar = fv(R.id.progress);
        buttonLayout = fv(R.id.layout_button);
        positiveButton = fv(R.id.button_positive);
        negativeButton = fv(R.id.button_negative);
        notiText = fv(R.id.text_noti);

        // Must run after every lookup above, since the setters it calls touch these views once
        // negativeButton is non-null.
        initializeViews();
    }

    /**
     * Description : 다이얼로그 너비를 화면 너비의 40%로 맞추기
     *
     */
    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        Display defaultDisplay = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        defaultDisplay.getMetrics(metrics);

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // Truncating cast: a 1920-pixel-wide display gives 768, and 1921 also gives 768 (768.4 cut
        // down).
        params.width = (int) (metrics.widthPixels * 0.4f);
        getDialog().getWindow().setAttributes(params);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(TAG_TITLE, title);
        outState.putString(TAG_MESSAGE, message);
        outState.putString(TAG_POSITIVE_LABEL, positiveLabel);
        outState.putString(TAG_NEGATIVE_LABEL, negativeLabel);
        outState.putBoolean(TAG_SHOW_PROGRESS, showProgress);
        outState.putString(TAG_NOTI, noti);
    }


    public MessageDialog setTitle(String title) {
        this.title = title;

        if (!isViewCreated()) {
            return this;
        }

        // Null hides both the text and its container; "" shows titleText but hides titleLayout,
        // because the container also needs non-empty text.
        if (title != null) {
            titleText.setText(title);
        }

        titleText.setVisibility(title != null ? View.VISIBLE : View.GONE);

        titleLayout.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

        return this;
    }


    public MessageDialog setMessage(String message) {
        this.message = message;

        if (!isViewCreated()) {
            return this;
        }

        // Null is shown as empty text rather than hiding the view.
        messageText.setText(message != null ? message : "");

        return this;
    }


    public MessageDialog setNoti(String noti) {
        this.noti = noti;

        if (!isViewCreated()) {
            return this;
        }


        // Any non-null note, even an empty one, shows the view; null hides it.
        if (noti != null) {
            notiText.setText(noti);
        }

        notiText.setVisibility(noti != null ? View.VISIBLE : View.GONE);
        return this;
    }


    public MessageDialog setPositiveLabel(String positiveLabel) {
        this.positiveLabel = positiveLabel;

        if (!isViewCreated()) {
            return this;
        }

        if (positiveLabel != null) {
            positiveButton.setText(positiveLabel);
        }

        // A null label hides only this button; setButtonLayout hides the whole row only when both
        // labels are null, so positive "OK" with negative null leaves the row visible with one
        // button.
        positiveButton.setVisibility(positiveLabel != null ? View.VISIBLE : View.GONE);

        setButtonLayout();

        return this;
    }


    public MessageDialog setNegativeLabel(String negativeLabel) {
        this.negativeLabel = negativeLabel;

        if (!isViewCreated()) {
            return this;
        }

        if (negativeLabel != null) {
            negativeButton.setText(negativeLabel);
        }

        negativeButton.setVisibility(negativeLabel != null ? View.VISIBLE : View.GONE);

        setButtonLayout();

        return this;
    }


    public MessageDialog showProgress(boolean showProgress) {
        this.showProgress = showProgress;

        if (!isViewCreated()) {
            return this;
        }

        progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);

        return this;
    }


    private void initializeViews() {
        // Each button calls its listener before dismiss(), and the dialog dismisses itself whether
        // or not a listener is set.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    positiveListener.onDialogPositive(MessageDialog.this, tag);
                }

                dismiss();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onDialogNegative(MessageDialog.this, tag);
                }

                dismiss();
            }
        });

        // Replays the stored values in one pass; the order is free because setButtonLayout reads
        // both label fields, not the views.
        setTitle(title);
        setMessage(message);
        setPositiveLabel(positiveLabel);
        setNegativeLabel(negativeLabel);
        showProgress(showProgress);
        setNoti(noti);
    }


    /**
     * negativeButton is assigned in onCreateView before initializeViews runs, so a non-null value
     * marks the point from which setters may touch views.
     */
    private boolean isViewCreated() {
        return negativeButton != null;
    }


    private void setButtonLayout() {
        buttonLayout.setVisibility(positiveLabel == null && negativeLabel == null ? View.GONE : View.VISIBLE);
    }
}
