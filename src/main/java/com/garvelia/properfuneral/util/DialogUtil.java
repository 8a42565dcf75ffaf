package com.garvelia.properfuneral.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

/** The alert builder and progress dialog that a screen fills, shows and dismisses. */
public class DialogUtil {

    public AlertDialog.Builder ab;
    public ProgressDialog progressDialog;

    public DialogUtil(Context context) {
        ab = new AlertDialog.Builder(context);
        progressDialog = new ProgressDialog(context);
    }
}
