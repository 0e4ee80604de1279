/*
 * Asks whether to start and reports the answer under KEISOKU_START_WAIT250, either to the target
 * fragment or, with none, to the host activity as a one-shot pending result. Every way out sends
 * RESULT_OK with Key.StartKeisoku: "1" from the start button, and "0" from the no button, the
 * close button and the back key. Touches outside do nothing. Back is caught by a key listener, so
 * it too reports before closing.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import co.fenvadex.id250t_reader.R;

import java.util.Objects;

public class KeisokuStartDialog extends BaseDialog {

    /**
     * Registers the receiver with KEISOKU_START_WAIT250 as the request code.
     */
    public void PostFromCall(Fragment fg) {
        setTargetFragment(fg, KEISOKU_START_WAIT250);
    }
    @Override public void onStop() {
        super.onStop();
    }
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(R.layout.dialog_start_keisoku);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View btn_start = dialog.findViewById(R.id.start_button);
        // The only path that yields "1".
        btn_start.setOnClickListener( v -> {
            Intent result = new Intent();
            result.putExtra("Key.StartKeisoku", "1");
            if(getTargetFragment() != null) {
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, result);
            } else {
                // A cancelled PendingIntent is ignored, and the dialog still closes.
                PendingIntent pi = requireActivity().createPendingResult(getTargetRequestCode(), result, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pi.send(Activity.RESULT_OK);
                } catch (PendingIntent.CanceledException ignore) {}
            }
            dismiss();
        } );
        View btn_no = dialog.findViewById(R.id.no_button);
        btn_no.setOnClickListener(v -> {
            Intent result = new Intent();
            result.putExtra("Key.StartKeisoku", "0");
            if(getTargetFragment() != null) {
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, result);
            } else {
                PendingIntent pi = requireActivity().createPendingResult(getTargetRequestCode(), result, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pi.send(Activity.RESULT_OK);
                } catch (PendingIntent.CanceledException ignore) {}
            }
            dismiss();
        });
        // Close gives the same answer as the no button.
        View btn = dialog.findViewById(R.id.close_button);
        btn.setOnClickListener(v -> {
            Intent result = new Intent();
            result.putExtra("Key.StartKeisoku", "0");
            if(getTargetFragment() != null) {
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, result);
            } else {
                PendingIntent pi = requireActivity().createPendingResult(getTargetRequestCode(), result, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pi.send(Activity.RESULT_OK);
                } catch (PendingIntent.CanceledException ignore) {}
            }
            dismiss();
        });
        // setCancelable(false) keeps back from cancelling, so this listener is what turns back
        // into a "0" answer and dismisses.
        dialog.setOnKeyListener( (dialog1, keyCode, event) -> {
            // Acting only on the key's release means one press reports once, instead of on both
            // down and up.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    Intent result = new Intent();
                    result.putExtra("Key.StartKeisoku", "0");
                    if(getTargetFragment() != null) {
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, result);
                    } else {
                        PendingIntent pi = requireActivity().createPendingResult(getTargetRequestCode(), result, PendingIntent.FLAG_ONE_SHOT);
                        try {
                            pi.send(Activity.RESULT_OK);
                        } catch (PendingIntent.CanceledException ignore) {}
                    }
                    dismiss();
                    // Returning true consumes the event, so the dialog's own back handling does
                    // not run.
                    return true;
                }
            }
            // Other keys, and the back key's press, pass on to normal handling.
            return false;
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Shown before the title is set, so the content view's TextView exists when findViewById
        // looks it up.
        dialog.show();
        TextView mTittle = dialog.findViewById(R.id.title);
        String tittle="定期監視開始確認";
        mTittle.setText(tittle);
        return dialog;
    }

}
