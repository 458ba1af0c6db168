/*
 * Shows a message in a modal dialog with one OK button, the only way to close it; when the dialog
 * sits over the Predictions screen, OK also finishes that screen.
 */
package com.bravitix.washingtondctransitapp.controller.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bravitix.washingtondctransitapp.R;
import com.bravitix.washingtondctransitapp.view.activity.Predictions;

public class Validations {

    public static void fn_validation(String valueText, final Context context) {

        final Dialog validation_dialog = new Dialog(context);
        validation_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        validation_dialog.setContentView(R.layout.dialog_validation);
        // Back and taps outside do not close the dialog, so the user must press OK.
        validation_dialog.setCancelable(false);

        final CustomFontTextView dialogText = (CustomFontTextView) validation_dialog.findViewById(R.id.tv_dialogtext);
        CustomFontTextView ok_dialogText = (CustomFontTextView) validation_dialog.findViewById(R.id.tv_ok);

        validation_dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // A transparent window background leaves only the layout's own drawing around the message.
        validation_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogText.setText(valueText);

        ok_dialogText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a Predictions context is finished; with any other context, OK just
                // dismisses the dialog.
                if (context instanceof Predictions) {
                    ((Activity) context).finish();
                }
                validation_dialog.dismiss();
            }
        });

        validation_dialog.show();
    }
}
