/*
 * Shows transit maps bundled as PDF assets in one PDFView, and three buttons b1, b2 and b3 each
 * load one document and mark themselves as selected by color. A bottom bar restarts MainActivity
 * with a LoginFrom extra or opens FeedsActivity. Back press asks for confirmation through a dialog
 * before the activity finishes.
 */
package com.bravitix.washingtondctransitapp.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bravitix.washingtondctransitapp.R;
import com.bravitix.washingtondctransitapp.controller.common.CustomFontTextView;
import com.github.barteksc.pdfviewer.PDFView;

public class LSystemMapActivity extends AppCompatActivity   implements View.OnClickListener   {
    Toolbar toolbar;
    Integer  pageNumber = 1;
    ImageView iv_notification;
    PDFView pdfView;
    Button b1,b2,b3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lsystem_map);

        // The cast throws ClassCastException unless the application object is a SampleApplication.
        final SampleApplication app = (SampleApplication) getApplication();

        //Initialize View
        iv_notification=(ImageView)findViewById(R.id.iv_notification) ;
        iv_notification.setVisibility(View.GONE);
        Button fav=findViewById(R.id.fav);
        fav.setOnClickListener(this);
        Button bus=findViewById(R.id.bus);
        bus.setOnClickListener(this);
        Button train=findViewById(R.id.train);
        train.setOnClickListener(this);
        Button maps=findViewById(R.id.maps);
        maps.setOnClickListener(this);
        Button alert=findViewById(R.id.alert);
        alert.setOnClickListener(this);
        CustomFontTextView tv_title=findViewById(R.id.tv_title);
        tv_title.setText("DC Metro Maps");

        pdfView = (PDFView) findViewById(R.id.pdfView);
        // Pages swipe vertically: the viewer's default, which its loads keep (swipeHorizontal false).
        // The system map is loaded first, the same document b1 loads.
        pdfView.fromAsset("system_map.pdf").load();
        b1 = (Button) findViewById(R.id.b1);
        b1.setOnClickListener(this);
        b2 = (Button) findViewById(R.id.b2);
        b2.setOnClickListener(this);
        b3 = (Button) findViewById(R.id.b3);
        b3.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

@Override
public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
           case android.R.id.home:
                finish();
                return true;
        default:
           return super.onOptionsItemSelected(item);
    }
}

    /**
     * Hides the home icon and the up arrow. getSupportActionBar returns null when the activity has
     * no action bar, in which case these calls throw NullPointerException, so an action bar must
     * be present.
     */
    public void toolBar(){
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public void onClick(View view) {
       if (view.getId() == R.id.bus) {
            Intent i = new Intent(this, MainActivity.class);
            i.putExtra("LoginFrom", "bus");
           startActivity(i);
            finish();
           }
        else if (view.getId() == R.id.train) {
            Intent i = new Intent(this, MainActivity.class);
            i.putExtra("LoginFrom", "train");
            startActivity(i);
            finish();
        }
        else if (view.getId() == R.id.fav) {
            Intent i = new Intent(this, MainActivity.class);
            i.putExtra("LoginFrom", "fav");
            startActivity(i);
            finish();
        }
        else if (view.getId() == R.id.alert) {
            Intent i = new Intent(this, FeedsActivity.class);
            startActivity(i);
        }
         else if(view.getId() == R.id.b1){
           // Each map button reloads its asset into the same PDFView and recolors all three
           // buttons, the pressed one in #FF8440 and the other two in #005A51, so exactly one
           // button is highlighted at a time.
           pdfView.fromAsset("system_map.pdf").load();
           b1.setBackgroundColor(Color.parseColor("#FF8440"));
           b2.setBackgroundColor(Color.parseColor("#005A51"));
           b3.setBackgroundColor(Color.parseColor("#005A51"));
       }
        else if(view.getId() == R.id.b2){
        pdfView.fromAsset("dcbusmap.pdf").load();
        b1.setBackgroundColor(Color.parseColor("#005A51"));
        b2.setBackgroundColor(Color.parseColor("#FF8440"));
        b3.setBackgroundColor(Color.parseColor("#005A51"));
    }
        else if(view.getId() == R.id.b3){
        pdfView.fromAsset("metro_guide.pdf").load();
        b1.setBackgroundColor(Color.parseColor("#005A51"));
        b2.setBackgroundColor(Color.parseColor("#005A51"));
        b3.setBackgroundColor(Color.parseColor("#FF8440"));
    }
    }


    /**
     * Same confirmation flow as the alerts screen: OK dismisses the dialog and finishes this
     * activity, Cancel only dismisses it, and because the dialog is not cancelable, outside
     * touches and back press cannot close it.
     */
    public void fn_closeAppDialog() {
        final Dialog closeDialog = new Dialog(LSystemMapActivity.this);
        closeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        closeDialog.setContentView(R.layout.dialog_confirm);
        WindowManager.LayoutParams lp = closeDialog.getWindow().getAttributes();
        lp.dimAmount = 0.8f;
        closeDialog.getWindow().setAttributes(lp);
        closeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        closeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        closeDialog.setCancelable(false);
        final TextView tv_deltitle = (TextView) closeDialog.findViewById(R.id.tv_deltitle);
        final TextView tv_dialogtext = (TextView) closeDialog.findViewById(R.id.tv_dialogtext);
        final TextView tv_cancel = (TextView) closeDialog.findViewById(R.id.tv_cancel);
        final TextView tv_ok = (TextView) closeDialog.findViewById(R.id.tv_ok);

        tv_dialogtext.setText("Are you sure you want to exit from app?");

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                closeDialog.dismiss();
                finish();
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                closeDialog.dismiss();
            }
        });

        closeDialog.show();
    }


    @Override
    public void onBackPressed() {

        fn_closeAppDialog();
    }


    @Override
    public void onPause() {
        // Passing zero for both animations turns off the transition animation when leaving this
        // screen.
        overridePendingTransition(0, 0);
        super.onPause();

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

}
