/*
 * Runs a two-page tutorial, STEP_ADD then STEP_RECOMMEND, each with its own message, Lottie
 * animation and page dot. The step field drives everything: setData reads it to switch texts,
 * visibility, animations and dots. setData is called from onResume and again when OK advances the
 * page. OK on the first page moves to the second. On the second page, OK calls
 * setShowTutorial(false) on sp if the box is checked, then dismisses.
 */
package io.tm.kpop.tv.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;

import io.tm.kpop.tv.R;
import io.tm.kpop.tv.base.BaseDialogFragment;

public class TutorialDialog extends BaseDialogFragment {

    public static final String TAG = "TutorialDialog";


    public static TutorialDialog newInstance(String tag) {
        TutorialDialog dialog = new TutorialDialog();
        dialog.createArguments(tag);

        return dialog;
    }


    private TextView messageText;

    private Button okButton;
    private CheckBox checkBox;

    private ImageView firstDot;
    private ImageView secondDot;
    private LottieAnimationView lottieView;
    private LottieAnimationView lottieViewRecommend;

    public static final int STEP_ADD = 0;
    public static final int STEP_RECOMMEND = 1;
    /**
     * Starts on the first page for each new instance.
     */
    private int step = STEP_ADD;
    private LinearLayout noMoreLayout;


    @Override
    public int getLayoutId() {
        return R.layout.dialog_tutorial;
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
        params.width = (int) (metrics.widthPixels * 0.4f);
        getDialog().getWindow().setAttributes(params);

        setData();
    }


    private void initView() {

        lottieView = fv(R.id.lottie_tutorial);

        lottieViewRecommend = fv(R.id.lottie_tutorial_recommend);

        checkBox = fv(R.id.button_check);
        // Each view creation starts with the box unchecked.
        checkBox.setChecked(false);

        okButton = fv(R.id.button_ok);
        okButton.setOnClickListener(view -> {

            // Two presses finish the tutorial: the first sets STEP_RECOMMEND and redraws, the
            // second acts on the checkbox and dismisses.
            if (step == STEP_ADD) {
                step = STEP_RECOMMEND;
                setData();
            } else {
                if (checkBox.isChecked()) {
                    sp.setShowTutorial(false);
                }

                dismiss();
            }

        });

        noMoreLayout = fv(R.id.layout_no_more);

        firstDot = fv(R.id.image_page1);
        secondDot = fv(R.id.image_page2);

        messageText = fv(R.id.text_message);
    }


    private void setData() {

        // Every branch below follows this one flag, so the pages are exact opposites: on STEP_ADD
        // the first animation plays, the second is cancelled, the checkbox row is invisible and
        // the first dot is selected, and STEP_RECOMMEND flips each.
        boolean showAdd = step == STEP_ADD;

        // Null checks allow a call before initView; by onResume all these views are set.
        if (messageText != null) {
            messageText.setText(showAdd ?
                            r.s(R.string.message_tutorial_add) : r.s(R.string.message_tutorial_recommend)
            );
        }

        if (noMoreLayout != null) {
            // The checkbox row appears only on the last page, where OK dismisses; INVISIBLE keeps
            // its space so the layout doesn't shift.
            noMoreLayout.setVisibility(showAdd ? View.INVISIBLE : View.VISIBLE);
        }

        if (okButton != null) {
            okButton.setText(showAdd ? r.s(R.string.next) : r.s(R.string.ok));
        }

        if (lottieView != null) {
            lottieView.setVisibility(showAdd ? View.VISIBLE : View.GONE);
            if (showAdd) {
                lottieView.playAnimation();
                lottieView.setRepeatCount(1000);
            } else {
                // The hidden page's animation is cancelled so it doesn't keep running while
                // invisible.
                lottieView.cancelAnimation();
            }
        }

        if (lottieViewRecommend != null) {
            lottieViewRecommend.setVisibility(showAdd ? View.GONE : View.VISIBLE);
            if (showAdd) {
                lottieViewRecommend.cancelAnimation();
            } else {
                lottieViewRecommend.playAnimation();
                lottieViewRecommend.setRepeatCount(1000);
            }
        }

        if (firstDot != null) {
            firstDot.setImageResource(showAdd ? R.drawable.dot_indicator_selected : R.drawable.dot_indicator_default);
        }

        if (secondDot != null) {
            secondDot.setImageResource(showAdd ? R.drawable.dot_indicator_default : R.drawable.dot_indicator_selected);
        }

    }

}
