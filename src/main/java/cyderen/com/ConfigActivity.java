/*
 * Shows the configuration menu fullscreen. It passes the record name and channel index it was
 * started with on to the colour configuration screen when the colour row is tapped.
 */
package cyderen.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class ConfigActivity extends Activity {
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        this.setContentView(R.layout.config);
 
        Intent intentj = getIntent();
        // A missing ChanIndex extra falls back to channel 0, and a missing RecordName is passed on
        // as null; both are final so the click listener below can capture them.
        final String RecordName = intentj.getStringExtra("RecordName");
        final int ChanIndex = intentj.getIntExtra("ChanIndex", 0);
        RelativeLayout RLayout1 = (RelativeLayout) findViewById(R.id.colorrelativeLayout1);
        // Each tap starts a new colour configuration screen carrying the same two extras, under
        // the same keys this activity read them from.
        RLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConfigActivity.this, ColorConfigP.class);
                intent.putExtra("RecordName", RecordName);
                intent.putExtra("ChanIndex", ChanIndex);
                startActivity(intent);
            }
        });
        
        
    }

    /**
     * onResume only calls through to the superclass, so nothing is refreshed when the user comes
     * back from the colour screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
 
  }
