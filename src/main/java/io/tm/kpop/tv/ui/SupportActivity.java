/*
 * Collects a support message. The user opens a category popup, picks report or request, types up
 * to MAX_MESSAGE_LENGTH characters and taps send. Choosing a category shows the detail area and
 * the send button and clears the text. Send checks for non-blank text and asks for confirmation in
 * a MessageDialog; on confirm it pushes category, message and timestamp as a new child under
 * support/KPOP_TV in Firebase Realtime Database, then leaves the screen. currCategory is the
 * shared state: the click listener sets it, and setCategoryLayout and the send path read it.
 */
package io.tm.kpop.tv.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import io.tm.kpop.tv.R;
import io.tm.kpop.tv.base.BaseActivity;
import io.tm.kpop.tv.base.BaseDialogFragment;
import io.tm.kpop.tv.common.Common;
import io.tm.kpop.tv.common.Util;
import io.tm.kpop.tv.ui.dialog.MessageDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SupportActivity extends BaseActivity {

    /**
     * The limit the text watcher enforces, also shown as the denominator of the length counter.
     */
    public static final int MAX_MESSAGE_LENGTH = 300;
    /**
     * Category values held in currCategory and sent as the category field; every comparison
     * against them ignores case.
     */
    public static final String SUPPORT_CATEGORY_REPORT = "CATEGORY_REPORT";
    public static final String SUPPORT_CATEGORY_REQUEST = "CATEGORY_REQUEST";
    /**
     * Keys of the map written to the database for each submission.
     */
    public static final String SUPPORT_CATEGORY = "support_category";
    public static final String SUPPORT_MESSAGE = "support_message";
    public static final String SUPPORT_AT = "support_at";

    EditText messageEdit;
    TextView categoryText;
    TextView guideText;
    TextView messageLengthText;

    ImageButton sendButton;
    LinearLayout categorySelLayout;
    LinearLayout categoryPopLayout;
    LinearLayout detailLayout;

    RadioButton reportRadio, requestRadio;

    /**
     * Empty until a category is picked. While it holds anything other than the report category,
     * the send path shows the suggestion guide text.
     */
    String currCategory = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setData();
    }

    private void initView() {

        fv(R.id.button_back).setOnClickListener(view -> finish()) ;
        sendButton = fv(R.id.button_send);
        sendButton.setOnClickListener(clickListener);
        categorySelLayout = fv(R.id.layout_category_sel);
        categorySelLayout.setOnClickListener(clickListener);
        categoryPopLayout = fv(R.id.layout_select_pop);
        categoryPopLayout.setOnClickListener(clickListener);
        detailLayout = fv(R.id.layout_support_detail);
        categoryText = fv(R.id.text_category);
        guideText = fv(R.id.text_guide);
        messageLengthText = fv(R.id.text_message_length);
        // The counter reads (0/300) before any input.
        messageLengthText.setText(String.format("(0/%d)", MAX_MESSAGE_LENGTH));
        reportRadio = fv(R.id.radio_category_report);
        reportRadio.setOnClickListener(clickListener);
        requestRadio = fv(R.id.radio_category_suggestion);
        requestRadio.setOnClickListener(clickListener);
        messageEdit = fv(R.id.edit_message);
        messageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Example: pasting text that brings the field to 320 characters shows (320/300)
                // and a toast, cuts the text to its first 300 characters and moves the cursor to
                // the end. That setText calls this method again with length 300, which only
                // updates the counter to (300/300), so the truncation does not repeat.
                int length = charSequence.length();
                messageLengthText.setText(String.format("(%d/%d)", length, MAX_MESSAGE_LENGTH));
                if (length > MAX_MESSAGE_LENGTH) {
                    String message = String.format(r.s(R.string.message_input_limit), MAX_MESSAGE_LENGTH);
                    Util.showToast(SupportActivity.this, message, true);
                    messageLengthText.setText(String.format("(%d/%d)", length, MAX_MESSAGE_LENGTH));
                    messageEdit.setText(messageEdit.getText().subSequence(0, MAX_MESSAGE_LENGTH));
                    messageEdit.setSelection(messageEdit.length());
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void setData() {

    }

    /**
     * Handles every tappable view by ID. The category selector opens the popup, and tapping the
     * popup itself closes it.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.layout_select_pop :
                    categoryPopLayout.setVisibility(View.GONE);
                    break;
                case R.id.layout_category_sel :
                    categoryPopLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.radio_category_report :
                    // Re-selecting the current category only closes the popup, so typed text is
                    // kept. Choosing a different category goes through setCategoryLayout, which
                    // clears the text.
                    if (!currCategory.equalsIgnoreCase(SUPPORT_CATEGORY_REPORT)) {
                        currCategory = SUPPORT_CATEGORY_REPORT;
                        setCategoryLayout();
                    } else {
                        categoryPopLayout.setVisibility(View.GONE);
                    }
                    break;
                case R.id.radio_category_suggestion :
                    if (!currCategory.equalsIgnoreCase(SUPPORT_CATEGORY_REQUEST)) {
                        currCategory = SUPPORT_CATEGORY_REQUEST;
                        setCategoryLayout();
                    } else {
                        categoryPopLayout.setVisibility(View.GONE);
                    }
                    break;
                case R.id.button_send :
                    // Whitespace-only input counts as empty, and the toast repeats the guide text
                    // for the current category.
                    boolean isInputEmpty = (messageEdit == null
                            || TextUtils.isEmpty(messageEdit.getText().toString().trim()));
                    if (isInputEmpty) {
                        String message = getString(currCategory.equalsIgnoreCase(SUPPORT_CATEGORY_REPORT) ?
                                R.string.guide_set_support_report : R.string.guide_set_support_suggestion);
                        Util.showToast(SupportActivity.this, message, false);
                    } else {
                        FirebaseDatabase fbDb = FirebaseDatabase.getInstance("https://YOUR_PROJECT_ID.firebaseio.com/");
                        // push() below creates a new child with a unique key for each submission,
                        // so earlier entries are not overwritten.
                        DatabaseReference supportRef = fbDb.getReference().child("support").child("KPOP_TV").getRef();

                        MessageDialog dialog = MessageDialog.newInstance(MessageDialog.TAG);
                        dialog.setMessage(r.s(R.string.message_feedback_send));
                        dialog.setPositiveLabel(r.s(R.string.send));
                        dialog.setPositiveListener(new BaseDialogFragment.DialogPositiveListener() {
                            @Override
                            public void onDialogPositive(BaseDialogFragment f, String tag) {
                                // The message is read when the dialog is confirmed and is sent
                                // untrimmed; the blank check above trims only for its test.
                                Map<String, Object> sendMap = new HashMap<>();
                                sendMap.put(SUPPORT_CATEGORY, currCategory);
                                sendMap.put(SUPPORT_MESSAGE, messageEdit.getText().toString());
                                sendMap.put(SUPPORT_AT, System.currentTimeMillis());

                                supportRef.push().setValue(sendMap);
                                Util.showToast(SupportActivity.this, r.s(R.string.message_feedback), false);

                                // The write is not awaited, so the success toast and the exit
                                // happen right after it is queued.
                                onBackPressed();
                            }
                        });
                        dialog.setNegativeLabel(r.s(R.string.cancel));
                        sdf(dialog);
                    }
                    // Send
                    break;
            }
        }
    };

    /**
     * Returns true when any launcher activity's package name starts with packageName, and false
     * when none matches or when an exception occurs during the scan.
     */
    private boolean getPackageList(String packageName) {
        PackageManager manager = getPackageManager();
        boolean isInstall = false;

        Intent main = new Intent(Intent.ACTION_MAIN, null);
        main.addCategory(Intent.CATEGORY_LAUNCHER);

        final List<ResolveInfo> packageInfos = manager.queryIntentActivities(main, 0);

        try {
            for (int n=0; n < packageInfos.size(); n++) {
                ResolveInfo info = packageInfos.get(n);

                String label = info.activityInfo.packageName;
                if (label.startsWith(packageName)){
                    isInstall = true;
                    break;
                }
            }
        } catch (Exception e) {
        }
        return isInstall;
    }

    /**
     * Opens the installed app in a new task, or else the store page from Common.PLAYSTORE_URL. An
     * exception in the launch path, such as a null launch intent, also leads to the store page.
     */
    private void launchApp(String packageName) {
        Intent launchIntent;
        try {
            if (getPackageList(packageName)) {
                launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchIntent);
            } else {
                Uri uri = Uri.parse(Common.PLAYSTORE_URL + packageName);
                launchIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(launchIntent);
            }
        } catch (Exception e) {
            Uri uri = Uri.parse(Common.PLAYSTORE_URL + packageName);
            launchIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(launchIntent);
        }
    }

    /**
     * Applies currCategory to the form: hides the popup, shows the detail area and send button
     * only when a category is set, and clears any typed text. Only the report category gets a
     * hint; any other value, including empty, gets the suggestion label and guide.
     */
    private void setCategoryLayout() {
        categoryPopLayout.setVisibility(View.GONE);
        boolean isSelectedCategory = !TextUtils.isEmpty(currCategory);
        detailLayout.setVisibility(isSelectedCategory ? View.VISIBLE : View.GONE);
        sendButton.setVisibility(isSelectedCategory ? View.VISIBLE : View.GONE);
        boolean isReportCategory = currCategory.equalsIgnoreCase(SUPPORT_CATEGORY_REPORT);
        boolean isRequestCategory = currCategory.equalsIgnoreCase(SUPPORT_CATEGORY_REQUEST);
        messageEdit.setText("");
        messageEdit.setHint((isReportCategory) ? getText(R.string.hint_support_report) : "");
        categoryText.setText((isReportCategory) ? R.string.set_support_category_report : R.string.set_support_category_suggestion);
        guideText.setText((isReportCategory) ? R.string.guide_set_support_report : R.string.guide_set_support_suggestion);
    }
}
