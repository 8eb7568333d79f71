/*
 * Shows a screen with a looping animation once the time limit ends. The back key is swallowed, so
 * the way out is the parent password panel. The lock button expands an ExpandLayout holding a
 * ParentPasswordFragment, whose listener either collapses the panel or, on onOpenSettings,
 * releases the time limit through sp and returns to MainActivity. The expand listener keeps the
 * close button and the fragment's visible hint in step with the panel's state.
 */
package io.tm.kpop.tv.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;

import io.tm.kpop.tv.R;
import io.tm.kpop.tv.base.BaseActivity;
import io.tm.kpop.tv.base.ExpandLayout;
import io.tm.kpop.tv.ui.fragment.ParentPasswordFragment;

public class TimeOverActivity extends BaseActivity {

    LottieAnimationView lottieAnimationView;
    ExpandLayout parentPasswordExpand;
    ParentPasswordFragment parentPasswordFragment;
    ImageButton lockButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From API 21 up, the status bar is drawn opaque in the app color instead of translucent.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.blue_a100));
        }

        setContentView(R.layout.activity_timeover);
        lottieAnimationView = fv(R.id.lottie_timeover);
        lottieAnimationView.playAnimation();
        // Set after playAnimation has started; the animation repeats up to 10000 times after the
        // first play.
        lottieAnimationView.setRepeatCount(10000);

        initView();
    }

    /**
     * Left empty so the back key cannot dismiss this screen.
     */
    @Override
    public void onBackPressed() {

    }

    private void initView() {
        lockButton = fv(R.id.button_lock);
        lockButton.setOnClickListener(view -> {
            if (parentPasswordExpand != null) {
                parentPasswordExpand.expand(true);
            }
        });

        parentPasswordExpand = fv(R.id.expand_parent_password);
        // Starts collapsed without animation. This happens before the listener is attached, and
        // that listener's callbacks use closeExpandButton, which is assigned only further down.
        parentPasswordExpand.collapse(false);
        parentPasswordExpand.setExpandLayoutListener(new ExpandLayout.ExpandLayoutListener() {
            @Override
            public void onExpanded() {
                closeExpandButton.setVisibility(View.VISIBLE);
                if (parentPasswordFragment != null) {
                    parentPasswordFragment.setUserVisibleHint(true);
                }
            }

            @Override
            public void onCollapsed() {
                closeExpandButton.setVisibility(View.GONE);
                if (parentPasswordFragment != null) {
                    parentPasswordFragment.setUserVisibleHint(false);
                }
            }
        });

        parentPasswordFragment = new ParentPasswordFragment();
        parentPasswordFragment.setListener(parentPasswordListener);
        parentPasswordFragment.setMode(1);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.layout_parent_password, parentPasswordFragment);
        ft.commit();

        closeExpandButton = fv(R.id.button_close_expand_parent_password);
        closeExpandButton.setOnClickListener(view -> {
            if (parentPasswordExpand != null) {
                parentPasswordExpand.collapse(true);
            }
        });
        // Hidden to match the collapsed panel; onExpanded shows it.
        closeExpandButton.setVisibility(View.GONE);
    }

    View closeExpandButton;

    ParentPasswordFragment.ParentPasswordListener parentPasswordListener = new ParentPasswordFragment.ParentPasswordListener() {
        @Override
        public void onCloseButtonClicked() {
            if (parentPasswordExpand != null) {
                parentPasswordExpand.collapse(true);
            }
        }

        @Override
        public void onOpenSettings() {
            if (parentPasswordExpand != null) {
                parentPasswordExpand.collapse(true);
            }
            // The limit is released before MainActivity starts, and finish() removes this screen
            // so back cannot return to it.
            sp.releaseSettingsTimeLimit();
            Intent mainIntent = new Intent(TimeOverActivity.this, MainActivity.class);
            startActivity(mainIntent);
            finish();
        }
    };

}
