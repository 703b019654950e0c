/*
 * Receives text shared as text/plain through ACTION_SEND, or, on API 23 and up, the
 * EXTRA_PROCESS_TEXT of any other intent. It relaunches the app's launch activity with that text
 * under "PROCESS_TEXT" and then finishes itself.
 */
package app.dictionary.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

abstract public class ProcessTextActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        CharSequence text = null;
        if(intent != null) {
            String action = intent.getAction();
            String type = intent.getType();
            if(Intent.ACTION_SEND.equals(action) && type != null) {
                if ("text/plain".equals(type)) {
                    text = intent.getStringExtra(Intent.EXTRA_TEXT);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                text = intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
            }
        }
        // CLEAR_TOP closes activities above an existing launch activity instead of stacking a
        // copy. With no text found, the bundle stays empty and the app opens without a word.
        Intent intentl = getApplicationContext().getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
        intentl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentl.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle b = new Bundle();
        if( text != null )
            b.putString("PROCESS_TEXT", text.toString());
        intentl.putExtras(b);
        startActivity(intentl);
        finish();
    }
}
