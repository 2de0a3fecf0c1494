/*
 * A dialog with one text field, a title and a hint, where the hint can optionally be prefilled as
 * the field's text. Confirming, by the button or the Enter key, passes the current text to the
 * listener, hides the keyboard and dismisses the dialog. Cancel hides the keyboard and dismisses
 * without calling the listener. show() is overridden so that, 100 ms after the dialog appears, the
 * field takes focus, the keyboard opens and all the text is selected.
 */
package com.seldanix.evreni.abb.ui.dialogs;

import android.app.Activity;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.seldanix.evreni.abb.R;

public class SingleInputDialog extends BaseDialog {

    private String hint;
    private String title;
    private boolean setHintAsText = false;

    private SingleInputDialogListener singleInputDialogListener;

    private ImageView btnCancel;
    private EditText eTxt;
    private ImageView btnConfirm;
    private TextView txtTitle;


    public SingleInputDialog(@NonNull Activity activity, SingleInputDialogListener singleInputDialogListener) {
        super(activity);
        this.singleInputDialogListener = singleInputDialogListener;

    }

    /**
     * When this is set, the field starts with the hint as real, editable text instead of only a
     * placeholder.
     */
    public SingleInputDialog setSetHintAsText() {
        this.setHintAsText = true;
        return this;
    }

    public SingleInputDialog setHint(String hint) {
        this.hint = hint;
        return this;
    }

    public SingleInputDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    void onDialogCreated() {

        btnCancel = findViewById(R.id.btnCancel);
        btnConfirm = findViewById(R.id.btnConfirm);
        eTxt = findViewById(R.id.etxtName);
        txtTitle = findViewById(R.id.txtTitle);

        eTxt.setHint(hint);

        if (setHintAsText) {
            eTxt.setText(hint);
        }
        txtTitle.setText(title);

        btnConfirm.setOnClickListener(view -> {

            // The listener gets the raw text with no trimming or validation, so it may be empty.
            singleInputDialogListener.onInputConfirmed(eTxt.getText().toString());

            // The keyboard is closed through the field's window token before dismissal. A null
            // service skips this step.
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            //Hide
            if (imm != null) {
                imm.hideSoftInputFromWindow(eTxt.getWindowToken(), 0);
            }
            dismiss();
        });

        btnCancel.setOnClickListener(view -> {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            //Hide
            if (imm != null) {
                imm.hideSoftInputFromWindow(eTxt.getWindowToken(), 0);
            }
            dismiss();

        });

        // Only the ACTION_DOWN event of Enter triggers confirm, so one press confirms once rather
        // than again on key up. Returning false for other keys leaves normal typing untouched.
        eTxt.setOnKeyListener((view, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        btnConfirm.performClick();
                        return true;
                    default:
                        break;
                }
            }
            return false;
        });


    }

    @Override
    public void show() {
        // super.show() runs BaseDialog's logic, which binds eTxt through onDialogCreated, so eTxt
        // is set before the delayed task uses it.
        super.show();
        // The task is posted on the current thread's looper and runs 100 ms after show returns,
        // once the dialog window has been shown.
        new Handler().postDelayed(() -> {
            eTxt.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(eTxt, InputMethodManager.SHOW_FORCED);
            }
            // Selecting all means the first keystroke replaces any prefilled hint text.
            eTxt.selectAll();
        }, 100);
    }

    @Override
    int getLayoutId() {
        return R.layout.dialog_single_input;
    }

    public interface SingleInputDialogListener {
        void onInputConfirmed(String value);
    }

}
