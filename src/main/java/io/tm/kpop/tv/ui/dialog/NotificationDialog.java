/*
 * Shows a notice that the user can't cancel, with a title, a message and an optional image loaded
 * by Glide, closed by a single OK button. newInstance writes the three values straight into
 * package-private fields. initView, run from onCreateView, then copies them onto the views. The OK
 * button only dismisses; no listener is notified.
 */
package io.tm.kpop.tv.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

import io.tm.kpop.tv.R;
import io.tm.kpop.tv.base.BaseDialogFragment;

public class NotificationDialog extends BaseDialogFragment {

    public static final String TAG = "NotificationDialog";

    public static NotificationDialog newInstance(String tag, String title, String message, String url) {
        NotificationDialog dialog = new NotificationDialog();

        // These fields are set before any view exists; initView reads them when onCreateView runs.
        dialog.title = title;
        dialog.message = message;
        dialog.imgUrl = url;
        dialog.createArguments(tag);

        return dialog;
    }


    private TextView titleText;
    private TextView messageText;
    private Button okButton;
    private ImageView notiImage;

    String title;
    String message;
    String imgUrl;


    @Override
    public int getLayoutId() {
        return R.layout.dialog_notification;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false, false);
    }


    @Override
    public void onCreateView(Bundle savedInstanceState) {
        initView();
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
        // Same 40 percent rule as the other dialogs: a 1280-pixel display yields 512.
        params.width = (int) (metrics.widthPixels * 0.4f);
        getDialog().getWindow().setAttributes(params);

    }


    private void initView() {

        titleText = fv(R.id.text_title);
        // An empty or null title or message leaves whatever text the layout defines.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }

        messageText = fv(R.id.text_message);
        if (!TextUtils.isEmpty(message)) {
            messageText.setText(message);
        }

        notiImage = fv(R.id.image_noti);
        // A non-empty URL is loaded as a bitmap and center-cropped into the view; otherwise the
        // view keeps its layout content.
        if (!TextUtils.isEmpty(imgUrl)) {
            Glide.with(getActivity())
                    .load(imgUrl)
                    .asBitmap()
                    .centerCrop()
                    .into(notiImage);
        }

        okButton = fv(R.id.button_ok);
        // Closing needs no check; nothing is reported back to the caller.
        okButton.setOnClickListener(view -> {
            dismiss();
        });

    }
}
