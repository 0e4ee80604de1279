/*
 * Shows a full-screen, non-cancelable two-choice dialog and reports the answer as "Key.VersionUp"
 * in an Intent. The caller sets the receiver with PostFromCall before showing it. start_button
 * sends "1"; no_button, close_button and the back key each send "0". Each result goes with
 * RESULT_OK to the target fragment's onActivityResult, or else to the host activity through a
 * one-shot PendingIntent, and the dialog then dismisses itself.
 */
package co.fenvadex.id250t_reader.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.fenvadex.id250t_reader.R;

import java.util.Objects;

public class VersionCheckDialog extends BaseDialog {

    /**
     * DialogFragments are recreated through a public no-argument constructor, so this must stay
     * and take no arguments.
     */
    public VersionCheckDialog()
    {
    }
    /**
     * Call before showing, so results go to fg with request code APP_VERSION_CHECK.
     */
    public void PostFromCall(Fragment fg)
    {
        this.setTargetFragment(fg, APP_VERSION_CHECK);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog ( @Nullable Bundle savedInstanceState ) {
        var dialog = new Dialog( getActivity() );
        Objects.requireNonNull( dialog.getWindow() );
        // Must come before setContentView, after which window features can no longer be requested.
        dialog.getWindow().requestFeature( Window.FEATURE_NO_TITLE );
        dialog.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN );
        dialog.setContentView( R.layout.dialog_version_check );
        dialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );

        //実行
        dialog.findViewById( R.id.start_button ).setOnClickListener( view -> {
            // This is the only place "1" is sent; receivers get a string, not a boolean.
            var result = new Intent();
            result.putExtra("Key.VersionUp", "1");
            if ( null != getTargetFragment() )
                getTargetFragment().onActivityResult( getTargetRequestCode(), Activity.RESULT_OK, result );
            else
            {
                // Without a target fragment, the host activity's onActivityResult gets the stored
                // request code, 0 if PostFromCall was never called; a cancelled PendingIntent
                // drops the result.
                PendingIntent pi = requireActivity().createPendingResult(getTargetRequestCode(), result, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pi.send(Activity.RESULT_OK);
                } catch (PendingIntent.CanceledException ignore) {
                }
            }
            dismiss();
        });
        //キャンセル
        dialog.findViewById( R.id.no_button ).setOnClickListener( view -> {
            var result = new Intent();
            result.putExtra( "Key.VersionUp", "0");
            if ( null != getTargetFragment() )
                getTargetFragment().onActivityResult( getTargetRequestCode(), Activity.RESULT_OK, result );
            else
            {
                PendingIntent pi = requireActivity().createPendingResult( getTargetRequestCode(), result, PendingIntent.FLAG_ONE_SHOT );
                try {
                    pi.send( Activity.RESULT_OK );
                } catch (PendingIntent.CanceledException ignore) {
                }
            }
            dismiss();
        });
        //閉じる
        dialog.findViewById( R.id.close_button ).setOnClickListener( view -> {
            // Unlike the close button of the mail dialog, closing here reports "0", the same as
            // no_button.
            var result = new Intent();
            result.putExtra( "Key.VersionUp", "0");
            if ( null != getTargetFragment() )
                getTargetFragment().onActivityResult( getTargetRequestCode(), Activity.RESULT_OK, result );
            else
            {
                PendingIntent pi = requireActivity().createPendingResult( getTargetRequestCode(), result, PendingIntent.FLAG_ONE_SHOT );
                try {
                    pi.send( Activity.RESULT_OK );
                } catch (PendingIntent.CanceledException ignore) {
                }
            }
            dismiss();
        });
        // Since setCancelable(false) stops back from closing the dialog, this listener handles
        // back itself so it answers like no_button.
        dialog.setOnKeyListener((dlg, keyCode, event) -> {
            boolean ret = false;
            switch (event.getAction()) {
                // Returning false on the press leaves it to normal handling, and the result is
                // sent once, on release.
                case KeyEvent.ACTION_DOWN:
                    break;
                case KeyEvent.ACTION_UP: {
                    if (KeyEvent.KEYCODE_BACK == keyCode) {
                        var result = new Intent();
                        result.putExtra( "Key.VersionUp", "0");
                        if ( null != getTargetFragment() )
                            getTargetFragment().onActivityResult( getTargetRequestCode(), Activity.RESULT_OK, result );
                        else
                        {
                            PendingIntent pi = requireActivity().createPendingResult( getTargetRequestCode(), result, PendingIntent.FLAG_ONE_SHOT );
                            try {
                                pi.send( Activity.RESULT_OK );
                            } catch (PendingIntent.CanceledException ignore) {
                            }
                        }
                        dismiss();
                        // Returning true consumes the release, so nothing else handles this back
                        // press.
                        ret = true;
                    }
                }
                // The ACTION_UP block falls through to here, which only breaks, so ret keeps its
                // value.
                default:
                    break;
            }
            return ret;
        });

        // Touches outside and the default back handling cannot close the dialog; only the buttons
        // and the key listener do.
        dialog.setCanceledOnTouchOutside( false );
        dialog.setCancelable( false );
        dialog.show();

        var mTittle = ((TextView) dialog.findViewById(R.id.title));
        // The title view is filled in here, after show.
        String tittle = "アプリバージョン確認";
        mTittle.setText(tittle);


        return dialog;
    }
}
