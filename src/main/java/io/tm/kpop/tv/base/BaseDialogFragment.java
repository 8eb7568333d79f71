/*
 * Restores the tag from the arguments in onAttach, so it survives when the system recreates the
 * dialog, and takes the string and preference helpers from the application at the same point. The
 * framework's onCreateView hides the title and applies the touch-outside flag before inflating, so
 * that flag must be set earlier. fv works only once root exists, that is, from the subclass's
 * onCreateView(Bundle) on.
 */
package io.tm.kpop.tv.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import io.tm.kpop.tv.BaseApplication;
import io.tm.kpop.tv.common.SPController;

/**
 * Base of the dialogs: a tag kept in the arguments, a layout inflated from getLayoutId() and then
 * onCreateView(Bundle), and positive and negative listeners that the dialogs call with that tag.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    private static final String ARG_TAG = "tag";

    protected String tag;
    protected BaseApplication.ResourceWrapper r;
    protected SPController sp;
    protected DialogPositiveListener positiveListener;
    protected DialogNegativeListener negativeListener;

    private boolean canceledOnTouchOutside;
    private View root;

    public abstract int getLayoutId();

    public abstract void onCreateView(Bundle savedInstanceState);

    protected void createArguments(String tag) {
        // The field is set at once for code that runs before attach; the copy in the arguments is
        // what survives recreation.
        this.tag = tag;
        Bundle arguments = new Bundle();
        arguments.putString(ARG_TAG, tag);
        setArguments(arguments);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        BaseApplication app = (BaseApplication) context.getApplicationContext();
        r = app.getResourceWrapper();
        sp = app.getSPController();
        if (getArguments() != null) {
            tag = getArguments().getString(ARG_TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is null when the fragment is embedded instead of shown as a dialog, and then
        // the window settings are skipped.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(canceledOnTouchOutside);
        }
        root = inflater.inflate(getLayoutId(), container, false);
        onCreateView(savedInstanceState);
        return root;
    }

    public <T extends View> T fv(int id) {
        return root.findViewById(id);
    }

    /**
     * Only stores the touch-outside flag; the flag reaches the dialog in onCreateView, so calling
     * this after the view exists leaves touch-outside unchanged.
     */
    public void setCancelable(boolean cancelable, boolean canceledOnTouchOutside) {
        setCancelable(cancelable);
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public void setPositiveListener(DialogPositiveListener listener) {
        this.positiveListener = listener;
    }

    public void setNegativeListener(DialogNegativeListener listener) {
        this.negativeListener = listener;
    }

    public interface DialogPositiveListener {
        void onDialogPositive(BaseDialogFragment dialog, String tag);
    }

    public interface DialogNegativeListener {
        void onDialogNegative(BaseDialogFragment dialog, String tag);
    }
}
