/*
 * Edits the sending mail account. The two fields are filled from setMail_adress and setMail_pass,
 * and the save button reads them back trimmed, checks them, and hands them to the target fragment
 * registered under FROM_MAIL_DATA. A failed check shows a styled toast and leaves the dialog open.
 * Save sends Key.save_data "1" with Key.mail_address and Key.mail_pass, and back sends "0" alone.
 * Both use RESULT_OK, so the receiver must read Key.save_data. The close button only dismisses and
 * reports nothing.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import co.fenvadex.id250t_reader.R;

import com.muddzdev.styleabletoast.StyleableToast;

import java.util.Objects;

public class FromMailDialog extends BaseDialog {
    /**
     * Defaults to empty, so the fields start blank when no setter was called before
     * onCreateDialog.
     */
    private String mail_adress = "";
    private String mail_pass = "";

    public void setMail_adress(String mail_adress) {
        this.mail_adress = mail_adress;
    }
    public void setMail_pass(String mail_pass) {
        this.mail_pass = mail_pass;
    }
    public void PostFromCall(Fragment fg) {
        // Registers the receiver with FROM_MAIL_DATA as the request code.
        setTargetFragment(fg, FROM_MAIL_DATA);
    }
    @Override public void onStop() {
        super.onStop();
    }
    @NonNull @Override  public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(R.layout.dialog_from_mail);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View btn_save = dialog.findViewById(R.id.save_button);
        btn_save.setOnClickListener(v -> {
            // The fields are overwritten before any check, so after a refused save they hold the
            // trimmed text just entered.
            mail_adress = ((EditText) dialog.findViewById(R.id.edtSendFromMail)).getText().toString().trim();
            mail_pass = ((EditText) dialog.findViewById(R.id.edtSendFromMailPass)).getText().toString().trim();
            // Checks run in order, and the first failure returns from the listener: empty address,
            // then an address without the Gmail domain, then an empty password.
            if(mail_adress.isEmpty()) {
                new StyleableToast
                        .Builder(requireContext())
                        .text("メールアドレスが未入力です")
                        .backgroundColor(getResources().getColor(R.color.frame_250t))
                        .textColor(getResources().getColor(R.color.colorWhite))
                        .solidBackground()
                        .length(Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            // A substring test, not a suffix test: an address containing this text anywhere
            // passes.
            if (!mail_adress.contains("@gmail.com")) {
                new StyleableToast
                        .Builder(requireContext())
                        .text("Gmailのアドレスを入力してください")
                        .backgroundColor(getResources().getColor(R.color.frame_250t))
                        .textColor(getResources().getColor(R.color.colorWhite))
                        .solidBackground()
                        .length(Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            if(mail_pass.isEmpty()) {
                new StyleableToast
                        .Builder(requireContext())
                        .text("メールパスワードが未入力です")
                        .backgroundColor(getResources().getColor(R.color.frame_250t))
                        .textColor(getResources().getColor(R.color.colorWhite))
                        .solidBackground()
                        .length(Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            // Reached only when all three checks passed, so the address and password extras are
            // non-empty.
            Intent result = new Intent();
            result.putExtra("Key.save_data", "1");
            result.putExtra("Key.mail_address", mail_adress);
            result.putExtra("Key.mail_pass", mail_pass);
            if(getTargetFragment() != null) {
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, result);
            } else {
                // With no target fragment, the result goes to the host activity as a one-shot
                // pending result with the same request code. A cancelled PendingIntent is ignored.
                PendingIntent pi = requireActivity().createPendingResult(getTargetRequestCode(), result, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pi.send(Activity.RESULT_OK);
                } catch (PendingIntent.CanceledException ignore) {}
            }
            dismiss();
        } );
        View btn_back = dialog.findViewById(R.id.back_button);
        btn_back.setOnClickListener(v -> {
            Intent result = new Intent();
            // Back carries no address or password, only the "0" flag.
            result.putExtra("Key.save_data", "0");
            if(getTargetFragment() != null) {
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, result);
            } else {
                PendingIntent pi = requireActivity().createPendingResult(getTargetRequestCode(), result, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pi.send(Activity.RESULT_OK);
                } catch (PendingIntent.CanceledException ignore) {}
            }
            dismiss();
        } );
        // Close dismisses without sending any result, so the receiver's onActivityResult is not
        // called.
        dialog.findViewById(R.id.close_button).setOnClickListener(v -> dismiss() );
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        ((TextView) dialog.findViewById(R.id.title)).setText("送信アカウント設定");
        ((EditText) dialog.findViewById(R.id.edtSendFromMail)).setText(mail_adress);
        ((EditText) dialog.findViewById(R.id.edtSendFromMailPass)).setText(mail_pass);
        // Keeps the soft keyboard hidden when the dialog opens, even though it holds two text
        // fields.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return dialog;
    }
}
