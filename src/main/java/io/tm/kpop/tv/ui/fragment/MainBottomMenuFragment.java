/*
 * Builds a six-entry bottom category menu whose whole selection state is one int, currentMenu,
 * holding a ChannelItem category constant. A tap on a menu layout maps the layout id to a category
 * in menuClickListener, redraws every entry through setBottomMenu, and then reports the category
 * to the registered listener. setCurrentMenu changes the selection from outside and redraws, but
 * does not call the listener. In setBottomMenu the selected entry gets a looping Lottie animation
 * and magenta text, while each other entry shows its static image with gray text. initView must
 * run before either path, since setBottomMenu dereferences the view fields that initView fills.
 */
package io.tm.kpop.tv.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;

import io.tm.kpop.tv.R;
import io.tm.kpop.tv.base.BaseFragment;
import io.tm.kpop.tv.data.ChannelItem;

public class MainBottomMenuFragment extends BaseFragment
{
    /**
     * Each of the six menus uses four views: a clickable layout, a static icon, a label and a
     * Lottie animation. All four groups are filled in initView and read by setBottomMenu.
     */
    LinearLayout menuTrendingLayout;
    ImageView menuTrendingImage;
    TextView menuTrendingText;
    LottieAnimationView menuTrendingLottie;

    LinearLayout menuGirlsLayout;
    ImageView menuGirlsImage;
    TextView menuGirlsText;
    LottieAnimationView menuGirlsLottie;

    LinearLayout menuBoysLayout;
    ImageView menuBoysImage;
    TextView menuBoysText;
    LottieAnimationView menuBoysLottie;

    LinearLayout menuDanceLayout;
    ImageView menuDanceImage;
    TextView menuDanceText;
    LottieAnimationView menuDanceLottie;

    LinearLayout menuEtcLayout;
    ImageView menuEtcImage;
    TextView menuEtcText;
    LottieAnimationView menuEtcLottie;

    LinearLayout menuLoveLayout;
    ImageView menuLoveImage;
    TextView menuLoveText;
    LottieAnimationView menuLoveLottie;

    /**
     * Starts at the trending category, so the first draw from initView highlights trending.
     */
    int currentMenu = ChannelItem.CATEGORY_TRENDING;

    /**
     * Optional; while it is null, a tap only redraws the menu.
     */
    MainBottomMenuListener listener;

    /**
     * Only the six layouts register this listener, so each tap lands in one of the cases. An
     * unmatched id would leave currentMenu unchanged, yet the menu would still be redrawn and the
     * listener would still be called.
     */
    View.OnClickListener menuClickListener = view ->
    {
        switch(view.getId())
        {
            case R.id.layout_menu_boys:
                currentMenu = ChannelItem.CATEGORY_BOYS;
                break;
            case R.id.layout_menu_dance:
                currentMenu = ChannelItem.CATEGORY_DANCE;
                break;
            case R.id.layout_menu_etc:
                currentMenu = ChannelItem.CATEGORY_ETC;
                break;
            case R.id.layout_menu_girls:
                currentMenu = ChannelItem.CATEGORY_GIRLS;
                break;
            case R.id.layout_menu_love:
                currentMenu = ChannelItem.CATEGORY_LOVE;
                break;
            case R.id.layout_menu_trending:
                currentMenu = ChannelItem.CATEGORY_TRENDING;
                break;
        }
        // The redraw comes before the callback. A listener that calls setCurrentMenu therefore
        // overrides the tap's highlight instead of being overwritten by it.
        setBottomMenu();
        // A tap on the menu that is already selected still reports the same category again,
        // because no duplicate check is made.
        if(listener != null)                                    listener.onSelectedMenu(currentMenu);
    };

    @Override
    public int getLayoutId()                            { return R.layout.fragment_main_bottom_menu; }

    @Override
    public void onAttach(Activity activity)             { super.onAttach(activity); }

    /**
     * Every view field stays null until initView runs here.
     */
    @Override
    public void onCreateView(Bundle savedInstanceState) { initView(); }

    @Override
    public void onResume() { super.onResume(); }

    /**
     * Left empty, so a change in visibility neither starts nor stops the menu animations.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) { }

    /**
     * All six layouts share menuClickListener, which tells them apart only by view id. The closing
     * setBottomMenu call draws the initial selection from currentMenu.
     */
    private void initView()
    {
        menuTrendingLayout = fv(R.id.layout_menu_trending);
        menuTrendingLayout.setOnClickListener(menuClickListener);
        menuTrendingImage = fv(R.id.image_menu_trending);
        menuTrendingText = fv(R.id.text_menu_trending);
        menuTrendingLottie = fv(R.id.lottie_menu_trending);

        menuGirlsLayout = fv(R.id.layout_menu_girls);
        menuGirlsLayout.setOnClickListener(menuClickListener);
        menuGirlsImage = fv(R.id.image_menu_girls);
        menuGirlsText = fv(R.id.text_menu_girls);
        menuGirlsLottie = fv(R.id.lottie_menu_girls);

        menuBoysLayout = fv(R.id.layout_menu_boys);
        menuBoysLayout.setOnClickListener(menuClickListener);
        menuBoysImage = fv(R.id.image_menu_boys);
        menuBoysText = fv(R.id.text_menu_boys);
        menuBoysLottie = fv(R.id.lottie_menu_boys);

        menuDanceLayout = fv(R.id.layout_menu_dance);
        menuDanceLayout.setOnClickListener(menuClickListener);
        menuDanceImage = fv(R.id.image_menu_dance);
        menuDanceText = fv(R.id.text_menu_dance);
        menuDanceLottie = fv(R.id.lottie_menu_dance);

        menuEtcLayout = fv(R.id.layout_menu_etc);
        menuEtcLayout.setOnClickListener(menuClickListener);
        menuEtcImage = fv(R.id.image_menu_etc);
        menuEtcText = fv(R.id.text_menu_etc);
        menuEtcLottie = fv(R.id.lottie_menu_etc);

        menuLoveLayout = fv(R.id.layout_menu_love);
        menuLoveLayout.setOnClickListener(menuClickListener);
        menuLoveImage = fv(R.id.image_menu_love);
        menuLoveText = fv(R.id.text_menu_love);
        menuLoveLottie = fv(R.id.lottie_menu_my_channel);

        setBottomMenu();
    }

    /**
     * Runs the same four-step block for each menu, comparing currentMenu with that menu's
     * category. Example: with CATEGORY_DANCE, the dance icon is hidden, the dance text turns
     * magenta and its Lottie shows and plays, while the other five show their icon with gray text
     * and a hidden, cancelled animation. A value that matches no category leaves all six static.
     */
    private void setBottomMenu()
    {
        boolean isSelected = currentMenu == ChannelItem.CATEGORY_TRENDING;
        menuTrendingImage.setVisibility(isSelected ? View.GONE : View.VISIBLE);
        menuTrendingText.setTextColor(ContextCompat.getColor(getActivity(), isSelected ? R.color.magenta_a100 : R.color.gray4_a100));
        menuTrendingLottie.setVisibility(isSelected ? View.VISIBLE : View.GONE);

        if(isSelected)
        {
            menuTrendingLottie.playAnimation();
            menuTrendingLottie.setRepeatCount(1000);
        }
        else
        {
            // Cancelling here stops the animation of a menu that has just lost the selection, so
            // only the selected entry keeps animating.
            menuTrendingLottie.cancelAnimation();
        }

        isSelected = currentMenu == ChannelItem.CATEGORY_GIRLS;
        menuGirlsImage.setVisibility(isSelected ? View.GONE : View.VISIBLE);
        menuGirlsText.setTextColor(ContextCompat.getColor(getActivity(), isSelected ? R.color.magenta_a100 : R.color.gray4_a100));
        menuGirlsLottie.setVisibility(isSelected ? View.VISIBLE : View.GONE);

        if(isSelected)
        {
            menuGirlsLottie.playAnimation();
            menuGirlsLottie.setRepeatCount(1000);
        }
        else
        {
            menuGirlsLottie.cancelAnimation();
        }

        isSelected = currentMenu == ChannelItem.CATEGORY_BOYS;
        menuBoysImage.setVisibility(isSelected ? View.GONE : View.VISIBLE);
        menuBoysText.setTextColor(ContextCompat.getColor(getActivity(), isSelected ? R.color.magenta_a100 : R.color.gray4_a100));
        menuBoysLottie.setVisibility(isSelected ? View.VISIBLE : View.GONE);

        if(isSelected)
        {
            menuBoysLottie.playAnimation();
            menuBoysLottie.setRepeatCount(1000);
        }
        else
        {
            menuBoysLottie.cancelAnimation();
        }
        isSelected = currentMenu == ChannelItem.CATEGORY_DANCE;
        menuDanceImage.setVisibility(isSelected ? View.GONE : View.VISIBLE);
        menuDanceText.setTextColor(ContextCompat.getColor(getActivity(), isSelected ? R.color.magenta_a100 : R.color.gray4_a100));
        menuDanceLottie.setVisibility(isSelected ? View.VISIBLE : View.GONE);

        if(isSelected)
        {
            menuDanceLottie.playAnimation();
            menuDanceLottie.setRepeatCount(1000);
        }
        else
        {
            menuDanceLottie.cancelAnimation();
        }
        isSelected = currentMenu == ChannelItem.CATEGORY_ETC;
        menuEtcImage.setVisibility(isSelected ? View.GONE : View.VISIBLE);
        menuEtcText.setTextColor(ContextCompat.getColor(getActivity(), isSelected ? R.color.magenta_a100 : R.color.gray4_a100));
        menuEtcLottie.setVisibility(isSelected ? View.VISIBLE : View.GONE);

        if(isSelected)
        {
            menuEtcLottie.playAnimation();
            menuEtcLottie.setRepeatCount(1000);
        }
        else
        {
            menuEtcLottie.cancelAnimation();
        }
        isSelected = currentMenu == ChannelItem.CATEGORY_LOVE;
        menuLoveImage.setVisibility(isSelected ? View.GONE : View.VISIBLE);
        menuLoveText.setTextColor(ContextCompat.getColor(getActivity(), isSelected ? R.color.magenta_a100 : R.color.gray4_a100));
        menuLoveLottie.setVisibility(isSelected ? View.VISIBLE : View.GONE);

        if(isSelected)
        {
            menuLoveLottie.playAnimation();
            menuLoveLottie.setRepeatCount(1000);
        }
        else
        {
            menuLoveLottie.cancelAnimation();
        }
    }

    /**
     * Redraws without notifying the listener, so code that reacts to onSelectedMenu can call this
     * without being called back. It needs initView to have run first.
     */
    public void setCurrentMenu(int menu)
    {
        currentMenu = menu;
        setBottomMenu();
    }

    public void setListener(MainBottomMenuListener listener)    { this.listener = listener; }

    /**
     * Receives the ChannelItem category constant of the menu the user tapped, after the menu has
     * been redrawn.
     */
    public interface MainBottomMenuListener
    {
        public void onSelectedMenu(int menu);
    }
}
