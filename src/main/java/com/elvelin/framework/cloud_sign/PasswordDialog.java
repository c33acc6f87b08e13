/*
 * Shows a bottom sheet with a custom numeric keyboard and opens ManageCloudSignActivity when the
 * typed code matches the stored one. On each change the keyboard reports the whole current input
 * to onGotInput. onGotInput stores the input, redraws the masking boxes and calls
 * checkPasswordAndGo at the length cap.
 */
package com.elvelin.framework.cloud_sign;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.elvelin.framework.util.ErrorReporter;
import com.elvelin.framework.util.PreferenceUtils;
import com.elvelin.framework.widget.NumIputKeyBoard;
import com.shifeng.los.R;

/**
 * A six-digit numeric passcode sheet. Each digit fills one masked box, and the check runs
 * automatically once six digits are entered, against this install's CloudSign_Password setting
 * (none set opens nothing).
 */
public class PasswordDialog extends DialogFragment {
    /**
     * Masking boxes filled left to right by onGotInput.
     */
    TextView textView1;
    TextView textView2;
    TextView textView3;
    TextView textView4;
    TextView textView5;
    TextView textView6;
    TextView action;
    /**
     * The keyboard holds the real input; the boxes only mirror its length.
     */
    NumIputKeyBoard inputer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_cloud_sign_password,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Window changes go here because the dialog and its window exist only after creation; the
        // sheet sits at the bottom, full width, on a transparent background so the layout draws
        // its own frame.
        Dialog dialog = getDialog();
        if(dialog != null) {
            Window window = dialog.getWindow();
            if(window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textView1 = view.findViewById(R.id.textView1);
        textView2 = view.findViewById(R.id.textView2);
        textView3 = view.findViewById(R.id.textView3);
        textView4 = view.findViewById(R.id.textView4);
        textView5 = view.findViewById(R.id.textView5);
        textView6 = view.findViewById(R.id.textView6);
        action = view.findViewById(R.id.action);
        inputer = view.findViewById(R.id.inputer);
        // The keyboard cannot be hidden, so the hide callback below has nothing to do.
        inputer.setHidable(false);
        inputer.setOnInputListener(new NumIputKeyBoard.OnInputListener() {
            @Override
            public void onInput(String currentInput) {
                onGotInput(currentInput);
            }

            @Override
            public void hide(NumIputKeyBoard numIputKeyBoard) {

            }
        });
        initNumInput();
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initNumInput() {
        // Restores any input already held in currentInputS and caps the keyboard at MAX_LENGTH.
        inputer.setCurrentInput(currentInputS);
        inputer.setMaxLength(MAX_LENGTH);
    }

    /**
     * Last raw keyboard input, stored before the null-to-empty step, so it stays null until the
     * first key press.
     */
    String currentInputS;

    private static final int MAX_LENGTH = 6;

    void onGotInput(String s) {
        currentInputS = s;
        if(s == null) {
            s = "";
        }

        // Box n shows a dot when the input has at least n characters; for input 123, boxes 1 to 3
        // show dots and 4 to 6 stay blank.
        textView1.setText(s.length() > 0 ? "·" : null);
        textView2.setText(s.length() > 1 ? "·" : null);
        textView3.setText(s.length() > 2 ? "·" : null);
        textView4.setText(s.length() > 3 ? "·" : null);
        textView5.setText(s.length() > 4 ? "·" : null);
        textView6.setText(s.length() > 5 ? "·" : null);

        // At six characters the check runs with no tap needed; currentInputS is non-null by then,
        // so equals cannot throw.
        if(s.length() >= MAX_LENGTH) {
            checkPasswordAndGo();
        }
    }

    private void checkPasswordAndGo() {
        // On a match the sheet closes and the manage screen opens with no extras, so it uses the
        // non-slave layout and has no msspID.
        if(currentInputS.equals(PreferenceUtils.getInstance().getPreferences().getString("CloudSign_Password", null))) {
            dismiss();
            startActivity(new Intent(getContext(), ManageCloudSignActivity.class));
        } else {
            // A wrong code reports the error and clears the keyboard so entry starts over.
            ErrorReporter.report("口令不正确");
            inputer.clear();
        }
    }
}
