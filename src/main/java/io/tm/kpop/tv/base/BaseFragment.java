/*
 * Takes the string and preference helpers from the application in onAttach, which runs before
 * onCreateView, so subclasses can use r and sp while building views. fv searches the inflated root
 * and throws a NullPointerException if called before the root is inflated.
 */
package io.tm.kpop.tv.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import io.tm.kpop.tv.BaseApplication;
import io.tm.kpop.tv.common.SPController;

/**
 * Base of the fragments: inflates getLayoutId(), then calls onCreateView(Bundle), where fv finds
 * the views.
 */
public abstract class BaseFragment extends Fragment {

    protected BaseApplication.ResourceWrapper r;
    protected SPController sp;
    private View root;

    public abstract int getLayoutId();

    public abstract void onCreateView(Bundle savedInstanceState);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        BaseApplication app = (BaseApplication) context.getApplicationContext();
        r = app.getResourceWrapper();
        sp = app.getSPController();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // root is kept so that fv keeps working after onCreateView returns.
        root = inflater.inflate(getLayoutId(), container, false);
        onCreateView(savedInstanceState);
        return root;
    }

    public <T extends View> T fv(int id) {
        return root.findViewById(id);
    }
}
