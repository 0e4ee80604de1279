/*
 * Asks the user to confirm a deletion and reports the answer to the fragment set by PostFromCall,
 * under the request code it was given. The message shown is whatever setMessage stored before the
 * dialog was built. Every button sends RESULT_OK, and only the extra Key.DelData differs: "1" from
 * hi_button and "0" from iie_button and the close button. A receiver must therefore read the
 * extra, not the result code. Back and outside touches do not close it.
 */
package co.fenvadex.id250t_reader.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import co.fenvadex.id250t_reader.R;

import java.util.Objects;

public class DelLogCheckDialog extends BaseDialog {
    /**
     * Defaults to empty, so the message area is blank if setMessage was never called.
     */
    private String message = "";
    /**
     * Read once in onCreateDialog, so it must be called before the dialog is shown; later calls do
     * not change the text.
     */
    public void setMessage(String message) {
        this.message = message;
    }
    /**
     * The caller chooses the request code, and it comes back unchanged in onActivityResult.
     */
    public void PostFromCall(Fragment fg, int Req) {
        setTargetFragment(fg, Req);
    }
    @Override public void onStop() {
        super.onStop();
    }
    @NonNull @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(R.layout.dialog_del_log_check);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View btn_hi = dialog.findViewById(R.id.hi_button);
        // Only this button yields "1".
        btn_hi.setOnClickListener(v -> {
            Intent result = new Intent();
            result.putExtra("Key.DelData", "1");
            if(getTargetFragment() != null) {
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, result);
            } else {
                // With no target fragment, the result goes to the host activity as a one-shot
                // pending result under the same request code. A cancelled PendingIntent is
                // ignored, and the dialog still closes.
                PendingIntent pi = requireActivity().createPendingResult(getTargetRequestCode(), result, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pi.send(Activity.RESULT_OK);
                } catch (PendingIntent.CanceledException ignore) {}
            }
            dismiss();
        });
        View btn_iie = dialog.findViewById(R.id.iie_button);
        btn_iie.setOnClickListener(v -> {
            Intent result = new Intent();
            result.putExtra("Key.DelData", "0");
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
        // Close counts as a "no" and gives the same extra as iie_button.
        View btn = dialog.findViewById(R.id.close_button);
        btn.setOnClickListener(v -> {
            Intent result = new Intent();
            result.putExtra("Key.DelData", "0");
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
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        TextView mTittle = dialog.findViewById(R.id.title);
        TextView mMessage = dialog.findViewById(R.id.message);
        String tittle="確認";
        mTittle.setText(tittle);
        mMessage.setText(message);
        // Keeps the soft keyboard hidden while the dialog is up.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return dialog;
    }
}
