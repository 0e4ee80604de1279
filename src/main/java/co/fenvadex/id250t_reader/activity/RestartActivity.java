/*
 * A pass-through screen: createIntent builds the intent that reaches it, and onCreate at once
 * launches MainActivity on a cleared task and closes itself, so no activity from the old task
 * stays behind.
 */
package co.fenvadex.id250t_reader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts the app anew after the permissions were granted: MainActivity in a fresh task, so it runs
 * its start with everything granted.
 */
public class RestartActivity extends Activity {

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, RestartActivity.class);
        // NEW_TASK lets this intent be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK ends every activity already in the target task before
        // MainActivity starts, so it comes up as the task's only activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Finishing here keeps this screen out of the back stack, so Back never returns to it.
        finish();
    }
}
