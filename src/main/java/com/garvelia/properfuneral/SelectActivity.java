package com.garvelia.properfuneral;

import androidx.appcompat.app.AppCompatActivity;

/** Opened by MainActivity's select button. */
public class SelectActivity extends AppCompatActivity {
}
