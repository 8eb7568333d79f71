/*
 * Gates a settings action behind a two-digit multiplication question. Each time the fragment
 * becomes visible, setPasswordHint picks the texts from mode, draws a new question, stores its
 * product in answer and clears both digit fields, while the key animation loops; it is cancelled
 * when the fragment is hidden. Digit buttons fill the first empty field of the two, backspace
 * clears the second field and then the first, and submit compares the joined digits with answer
 * before calling onOpenSettings on the listener. The close button goes straight to
 * onCloseButtonClicked.
 */
package io.tm.kpop.tv.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import io.tm.kpop.tv.R;
import io.tm.kpop.tv.base.BaseFragment;
import io.tm.kpop.tv.common.Util;

import java.util.Random;

public class ParentPasswordFragment extends BaseFragment
{
    ImageButton closeButton;

    TextView titleText;
    TextView guideText;

    LottieAnimationView keyLottie;
    TextView pwHintText;
    TextView pwFirstText;
    TextView pwSecondText;

    ImageButton backspaceButton;

    Button submitButton;

    ParentPasswordListener listener;

    /**
     * Expected digits as a string. setPasswordHint replaces this value with each new product, so a
     * question shown earlier no longer counts.
     */
    String answer = "20";
    /**
     * 0 selects the parent-settings texts, and any other value selects the time-limit release
     * texts. It is read only in setPasswordHint.
     */
    int mode = 0;

    @Override
    public int getLayoutId()    { return R.layout.fragment_parent_password; }

    @Override
    public void onAttach(Activity activity) { super.onAttach(activity); }

    @Override
    public void onCreateView(Bundle savedInstanceState) { initView(); }

    @Override
    public void onResume()  { super.onResume(); }

    /**
     * Drawing a new question on each show also clears any digits entered earlier, so a partial
     * entry never carries over from one showing to the next.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        if(isVisibleToUser)
        {
            setPasswordHint();

            keyLottie.playAnimation();
            keyLottie.setRepeatCount(1000);
        }
        else
        {
            keyLottie.cancelAnimation();
        }
    }

    private void initView()
    {
        titleText = fv(R.id.text_title);
        guideText = fv(R.id.text_guide);

        closeButton = fv(R.id.button_close);
        closeButton.setOnClickListener(view ->
        {
            if(listener != null)    listener.onCloseButtonClicked();
        });

        submitButton = fv(R.id.button_submit);
        submitButton.setOnClickListener(view -> onSubmitButtonClicked());

        keyLottie = fv(R.id.lottie_key);
        pwHintText = fv(R.id.text_password_hint);
        pwFirstText = fv(R.id.text_password_first);
        pwSecondText = fv(R.id.text_password_second);

        backspaceButton = fv(R.id.button_backspace);
        backspaceButton.setOnClickListener(view ->
        {
            // Clears the last filled field: the second field if it holds text, otherwise the
            // first. When both are empty, this just clears an already empty first field.
            if(!TextUtils.isEmpty(pwSecondText.getText().toString().trim()))    pwSecondText.setText("");
            else                                                                pwFirstText.setText("");
        });

        // All ten digit buttons share buttonClickListener, which turns the view id into its digit.
        fv(R.id.button_pw_1).setOnClickListener(buttonClickListener);
        fv(R.id.button_pw_2).setOnClickListener(buttonClickListener);
        fv(R.id.button_pw_3).setOnClickListener(buttonClickListener);
        fv(R.id.button_pw_4).setOnClickListener(buttonClickListener);
        fv(R.id.button_pw_5).setOnClickListener(buttonClickListener);
        fv(R.id.button_pw_6).setOnClickListener(buttonClickListener);
        fv(R.id.button_pw_7).setOnClickListener(buttonClickListener);
        fv(R.id.button_pw_8).setOnClickListener(buttonClickListener);
        fv(R.id.button_pw_9).setOnClickListener(buttonClickListener);
        fv(R.id.button_pw_0).setOnClickListener(buttonClickListener);
    }

    private void setPasswordHint()
    {
        // Only mode 0 counts as parent mode; every other value takes the release branch.
        boolean parent = mode == 0;
        titleText.setText(r.s(parent ? R.string.title_parent_settings : R.string.title_release_time_limit));
        guideText.setText(r.s(parent ? R.string.guide_parent_password : R.string.guide_release_time_limit));
        submitButton.setText(r.s(parent ? R.string.submit : R.string.release));

        // Random multiplication question whose answer always has two digits
        Random random = new Random();
        int val1, val2, product;
        // val1 is redrawn from 0 to 9 until it is at least 2, so it always lands between 2 and 9.
        do
        {
            val1 = random.nextInt(10);
        }
        while(val1 < 2);

        do
        {
            val2 = random.nextInt(10);
            // val2 is redrawn until the product is at least 10. 9 x 1 = 9, so val2 is never below
            // 2. val2 = 9 always gives at least 18, so the loop ends. The maximum is 9 x 9 = 81.
            // Example: val1 = 3 allows val2 from 4 to 9, so 3 x 4 gives the answer "12".
            product = val1 * val2;
        } while(product < 10);

        // The question shows val1 and val2 in the order they were drawn, and answer is their
        // product.
        pwHintText.setText(String.format("%d x %d = ?", val1, val2));

        // The product lies between 10 and 81, so the string always has exactly two characters, one
        // for each digit field.
        answer = product + "";
        pwFirstText.setText("");
        pwSecondText.setText("");
    }

    private void onSubmitButtonClicked()
    {
        // If either field is empty, only the guide toast shows and the method returns.
        if(TextUtils.isEmpty(pwFirstText.getText().toString().trim()) || TextUtils.isEmpty(pwSecondText.getText().toString().trim()))
        {
            Util.showToast(getActivity(), r.s(R.string.guide_parent_password), false);
            return;
        }
        else
        {
            // The two digits are joined in order, so for answer "12" the first digit must be 1 and
            // the second 2.
            if(!(pwFirstText.getText().toString().trim() + pwSecondText.getText().toString().trim()).equalsIgnoreCase(answer))
            {
                Util.showToast(getActivity(), r.s(R.string.guide_parent_password_no_correct), false);
                return;
            }
        }

        // After a correct answer the fields stay filled; they are cleared only when the next
        // question is drawn.
        if(listener != null)    listener.onOpenSettings();
    }

    /**
     * Takes effect at the next setPasswordHint, that is, the next time the fragment becomes
     * visible. Texts already shown do not change.
     */
    public void setMode(int mode)   { this.mode = mode; }

    View.OnClickListener buttonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            String check = "";
            switch(view.getId())
            {
                case R.id.button_pw_0:
                    check = "0";
                    break;
                case R.id.button_pw_1:
                    check = "1";
                    break;
                case R.id.button_pw_2:
                    check = "2";
                    break;
                case R.id.button_pw_3:
                    check = "3";
                    break;
                case R.id.button_pw_4:
                    check = "4";
                    break;
                case R.id.button_pw_5:
                    check = "5";
                    break;
                case R.id.button_pw_6:
                    check = "6";
                    break;
                case R.id.button_pw_7:
                    check = "7";
                    break;
                case R.id.button_pw_8:
                    check = "8";
                    break;
                case R.id.button_pw_9:
                    check = "9";
                    break;
            }

            // Once both fields hold a digit, further presses are ignored until backspace clears
            // one. Example: pressing 1, 2 and then 5 leaves "12".
            if(TextUtils.isEmpty(pwFirstText.getText().toString().trim()))  pwFirstText.setText(check);
            else if(TextUtils.isEmpty(pwSecondText.getText().toString().trim()))    pwSecondText.setText(check);
        }
    };

    public void setListener(ParentPasswordListener listener)    { this.listener = listener; }

    /**
     * onCloseButtonClicked fires on every close tap, and onOpenSettings fires only after a correct
     * answer.
     */
    public interface ParentPasswordListener
    {
        public void onCloseButtonClicked();
        public void onOpenSettings();
    }
}
