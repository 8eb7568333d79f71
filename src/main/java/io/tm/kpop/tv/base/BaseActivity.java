package io.tm.kpop.tv.base;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import io.tm.kpop.tv.BaseApplication;
import io.tm.kpop.tv.common.DBController;
import io.tm.kpop.tv.common.SPController;

/**
 * Base of the screens: the application's preferences, database and resources, a typed view
 * lookup and a dialog launcher.
 */
public class BaseActivity extends AppCompatActivity {

    protected BaseApplication app;
    protected SPController sp;
    protected DBController db;
    protected BaseApplication.ResourceWrapper r;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        app = (BaseApplication) getApplication();
        sp = app.getSPController();
        db = app.getDBController();
        r = app.getResourceWrapper();
        super.onCreate(savedInstanceState);
    }

    public <T extends View> T fv(int id) {
        return findViewById(id);
    }

    /** Shows the dialog under its tag. */
    public void sdf(DialogFragment dialog) {
        String tag = dialog instanceof BaseDialogFragment ? ((BaseDialogFragment) dialog).tag : null;
        getSupportFragmentManager().beginTransaction().add(dialog, tag).commitAllowingStateLoss();
    }
}
