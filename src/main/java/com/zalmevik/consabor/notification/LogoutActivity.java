package com.zalmevik.consabor.notification;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.zalmevik.consabor.R;

/**
 * Shows a spinner that the back key and outside touches cannot dismiss. This class hides it
 * only when the activity is destroyed.
 */
public class LogoutActivity extends AppCompatActivity {
  public AlertDialog onAlert;
  private ProgressDialog onProgress;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    onProgress = new ProgressDialog(this);
    onProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    onProgress.setMessage(getString(R.string.loading));
    onProgress.setIndeterminate(true);
    onProgress.setCancelable(false);
    onProgress.setCanceledOnTouchOutside(false);
    onProgress.show();
  }

  @Override
  protected void onDestroy() {
    onProgress.dismiss();
    super.onDestroy();
  }
}
