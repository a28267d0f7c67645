package cyderen.com;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * Full-screen activity with no title bar that only shows the about layout.
 */
public class AboutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Feature id 1 is no-title; it has to be requested before setContentView or the framework
        // throws.
        this.requestWindowFeature(1);
        this.setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        this.setContentView(R.layout.about);
    }
}
