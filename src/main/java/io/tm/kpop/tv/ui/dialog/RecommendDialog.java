/*
 * Asks the user to pick a category for recommending a channel and reports the choice through
 * RecommendDialogListener. Tapping the selector row reveals a popup of four radio buttons. A radio
 * click stores the category in selectedCategory, hides the popup and calls setData to refresh both
 * texts. OK passes the category to the listener and dismisses, but only once a category is picked;
 * Cancel notifies and dismisses. The channel comes from setItem, which also writes it into the
 * arguments.
 */
package io.tm.kpop.tv.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import io.tm.kpop.tv.R;
import io.tm.kpop.tv.base.BaseDialogFragment;
import io.tm.kpop.tv.common.Util;
import io.tm.kpop.tv.data.ChannelItem;

/**
 * 설명 : 채널 추천
 */
public class RecommendDialog extends BaseDialogFragment {

    public static final String TAG = "RecommendDialog";
    /**
     * Argument key shared by setItem, which writes it, and onCreate, which reads it.
     */
    private static final String ARG_ITEM = "item";

    public static RecommendDialog newInstance(String tag) {
        RecommendDialog dialog = new RecommendDialog();
        dialog.createArguments(tag);

        return dialog;
    }


    private TextView messageText;
    private TextView selectText;
    private Button okButton;
    private Button cancelButton;
    private LinearLayout selLayout;
    private LinearLayout popLayout;
    private RadioButton girlsRadio;
    private RadioButton boysRadio;
    private RadioButton danceRadio;
    private RadioButton etcRadio;

    private RecommendDialogListener listener;
    private ChannelItem item;

    /**
     * -1 means nothing chosen yet; setData shows the guide text and OK refuses values below 1.
     */
    private int selectedCategory = -1;


    @Override
    public int getLayoutId() {
        return R.layout.dialog_recommend;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false, false);
        // A dialog that the system recreates gets its channel back from the arguments.
        item = getArguments().getParcelable(ARG_ITEM);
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
        params.width = (int) (metrics.widthPixels * 0.4f);
        getDialog().getWindow().setAttributes(params);

        // Runs on every resume; setData reads the channel title from item, which setItem gives.
        setData();
    }


    private void initView() {

        messageText = fv(R.id.text_message);
        selectText = fv(R.id.text_recommend);

        cancelButton = fv(R.id.button_cancel);
        cancelButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.onCancelRecommend();
            }
            dismiss();
        });

        okButton = fv(R.id.button_ok);
        okButton.setOnClickListener(view -> {
            // Any value below 1, including the initial -1, shows a toast and leaves the dialog
            // open.
            if (selectedCategory < 1) {
                Util.showToast(getActivity(), r.s(R.string.message_no_category), true);
            } else {
                if (listener != null) {
                    listener.onRecommendChannel(selectedCategory);
                }

                dismiss();
            }
        });

        selLayout = fv(R.id.layout_recommend_sel);
        // popLayout is assigned a few lines later; the lambda reads it only on click, after
        // initView has finished.
        selLayout.setOnClickListener(view -> {
            popLayout.setVisibility(View.VISIBLE);
        });

        popLayout = fv(R.id.layout_select_pop);
        // INVISIBLE rather than GONE keeps the popup's space in the layout while it is hidden.
        popLayout.setVisibility(View.INVISIBLE);

        girlsRadio = fv(R.id.radio_category_girls);
        girlsRadio.setOnClickListener(radioClickListener);

        boysRadio = fv(R.id.radio_category_boys);
        boysRadio.setOnClickListener(radioClickListener);

        danceRadio = fv(R.id.radio_category_dance);
        danceRadio.setOnClickListener(radioClickListener);

        etcRadio = fv(R.id.radio_category_etc);
        etcRadio.setOnClickListener(radioClickListener);
    }


    /**
     * Field initializer, so it exists before initView attaches it to the four radios. An id
     * matching no case leaves selectedCategory unchanged but still closes the popup and redraws.
     */
    View.OnClickListener radioClickListener = view -> {
        switch (view.getId()) {
            case R.id.radio_category_girls:
                selectedCategory = ChannelItem.CATEGORY_GIRLS;
                break;
            case R.id.radio_category_boys:
                selectedCategory = ChannelItem.CATEGORY_BOYS;
                break;
            case R.id.radio_category_dance:
                selectedCategory = ChannelItem.CATEGORY_DANCE;
                break;
            case R.id.radio_category_etc:
                selectedCategory = ChannelItem.CATEGORY_ETC;
                break;
        }

        popLayout.setVisibility(View.INVISIBLE);

        setData();
    };


    private void setData() {

        // Only messageText is null-checked; selectText below is used directly, so this method must
        // run after initView, as it does from onResume and radio clicks.
        if (messageText != null) {
            // String.format fills the message_recommend text with the channel title, so item must
            // be non-null here.
            String message = String.format(r.s(R.string.message_recommend), item.getChannelTitle());
            messageText.setText(message);
        }

        String category = "";
        // Maps the chosen category to its menu label; -1 or any other value falls through to the
        // guide prompt.
        switch (selectedCategory) {
            case ChannelItem.CATEGORY_GIRLS:
                category = r.s(R.string.menu_girls);
                break;
            case ChannelItem.CATEGORY_BOYS:
                category = r.s(R.string.menu_boys);
                break;
            case ChannelItem.CATEGORY_DANCE:
                category = r.s(R.string.menu_dance);
                break;
            case ChannelItem.CATEGORY_ETC:
                category = r.s(R.string.menu_etc);
                break;
            default:
                category = r.s(R.string.guide_recommend);
        }

        selectText.setText(category);
    }


    public void setItem(ChannelItem item) {
        this.item = item;
        // getArguments() is used unchecked here and in onCreate, so the dialog needs arguments
        // before setItem is called.
        getArguments().putParcelable(ARG_ITEM, item);
    }


    /**
     * The listener lives only in this field and is not written into the arguments.
     */
    public void setListener(RecommendDialogListener listener) {
        this.listener = listener;
    }


    public interface RecommendDialogListener {
        void onRecommendChannel(int category);
        void onCancelRecommend();
    }

}
