/*
 * Shows a full-screen, non-cancelable dialog for editing the send-to mail address of one
 * SendToAdrModel row, and reports the outcome as an Intent. The caller sets the row with
 * setMail_info and the receiver with PostFromCall before showing it. onSaveInstanceState keeps the
 * row number and address so a recreated dialog can rebuild the row. Save validates the address,
 * then sends "Key.save_data" "1" with the address and row number; back_button sends "0" and
 * close_button sends nothing. Results go straight to the target fragment's onActivityResult, or
 * else to the host activity through a one-shot PendingIntent.
 */
package co.fenvadex.id250t_reader.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.fenvadex.id250t_reader.R;
import co.fenvadex.id250t_reader.model.SendToAdrModel;

import com.muddzdev.styleabletoast.StyleableToast;

import java.util.Objects;

public class ToMailDialog extends BaseDialog {
    /**
     * The row being edited; the setter keeps the caller's reference, so a successful save also
     * changes the caller's object, until a recreation replaces it with a new one.
     */
    private SendToAdrModel mail_info;

    /**
     * Must be set before the dialog is first created, because onCreateDialog and the save button
     * read mail_info without a null check. A recreated dialog takes it from its saved state.
     */
    public void setMail_info(SendToAdrModel mail_info) {
        this.mail_info = mail_info;
    }

    /**
     * Call before showing, so results go to fg's onActivityResult with request code TO_MAIL_DATA.
     */
    public void PostFromCall(Fragment fg)
    {
        this.setTargetFragment(fg, TO_MAIL_DATA);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState ( @NonNull Bundle outState ) {
        super.onSaveInstanceState( outState );
        // Needs mail_info to be set; these two keys are read back in onCreateDialog when the
        // dialog is recreated.
        outState.putInt( "Key.target_view", mail_info.no );
        outState.putString( "Key.mail_address", mail_info.mail_adress );
    }

    @NonNull
    @Override
    public Dialog onCreateDialog ( @Nullable Bundle savedInstanceState ) {
        if ( savedInstanceState != null )
        {
            // A fresh object is built from the saved fields, so after recreation a save writes
            // only into this copy and the caller learns the address through the result extras
            // alone.
            mail_info = new SendToAdrModel();
            mail_info.no = savedInstanceState.getInt( "Key.target_view" );
            mail_info.mail_adress = savedInstanceState.getString( "Key.mail_address" );
        }
        var dialog = new Dialog( getActivity() );
        Objects.requireNonNull( dialog.getWindow() );
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        dialog.getWindow().requestFeature( Window.FEATURE_NO_TITLE );
        dialog.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN );
        dialog.setContentView( R.layout.dialog_to_mail );
        dialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
        //保存
        dialog.findViewById( R.id.save_button ).setOnClickListener( view -> {
            // The trimmed input goes into mail_info, the caller's row, only once it passes the
            // checks. A rejected entry leaves the row as it was, and the dialog stays open.
            String mail_adress =  (( EditText ) dialog.findViewById( R.id.edtSendToMail )).getText().toString().trim();
            // SENDTO入力チェック
            if ( mail_adress.isEmpty() )
            {
                new StyleableToast.Builder( requireContext() )
                        .text("メールアドレスが未入力です")
                        .backgroundColor( getResources().getColor(R.color.frame_250t) )
                        .textColor( getResources().getColor(R.color.colorWhite) )
                        .solidBackground()
                        .length( Toast.LENGTH_SHORT )
                        .show();
                return;
            }
            // Only an "@" somewhere is required: "a@b" and even "a@" pass, while "abc" is
            // rejected.
            if ( ! mail_adress.contains( "@" ) )
            {
                new StyleableToast.Builder( requireContext() )
                        .text("送信先アドレスが不正です")
                        .backgroundColor( getResources().getColor(R.color.frame_250t) )
                        .textColor( getResources().getColor(R.color.colorWhite) )
                        .solidBackground()
                        .length( Toast.LENGTH_SHORT )
                        .show();
                return;
            }
            mail_info.mail_adress = mail_adress;
            var result = new Intent();
            // The flag is a string, "1" for saved and "0" for back_button, so receivers must
            // compare strings.
            result.putExtra( "Key.save_data", "1");
            result.putExtra( "Key.mail_address", mail_info.mail_adress);
            result.putExtra( "Key.target_view", mail_info.no);
            // Without a target fragment, the result goes to the host activity's onActivityResult
            // with the stored request code, which is 0 if PostFromCall was never called.
            if ( null != getTargetFragment() )
                getTargetFragment().onActivityResult( getTargetRequestCode(), Activity.RESULT_OK, result );
            else
            {
                PendingIntent pi = requireActivity().createPendingResult( getTargetRequestCode(), result, PendingIntent.FLAG_ONE_SHOT );
                try {
                    // If the PendingIntent has been cancelled, the result is dropped and the
                    // dialog still closes.
                    pi.send( Activity.RESULT_OK );
                } catch (PendingIntent.CanceledException ignore) {
                }
            }
            dismiss();
        });
        //キャンセル
        dialog.findViewById( R.id.back_button).setOnClickListener( view -> {
            // This still reports RESULT_OK; only the "0" flag tells the receiver nothing changed,
            // and no address or row number is sent.
            var result = new Intent();
            result.putExtra( "Key.save_data", "0");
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
            // Unlike back_button, this closes without calling onActivityResult at all.
            dismiss();
        });
        // With both turned off, neither a touch outside nor the back key closes the dialog, so
        // only the buttons do.
        dialog.setCanceledOnTouchOutside( false );
        dialog.setCancelable( false );
        dialog.show();

        dialog.findViewById(R.id.lineSendTo).setOnClickListener(view ->
        {
            // Tapping this area hides the soft keyboard and asks for focus to move here.
            var imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(dialog.findViewById(R.id.lineSendTo).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            dialog.findViewById(R.id.lineSendTo).requestFocus();
        });
        dialog.findViewById(R.id.message).setOnClickListener(view ->
        {
            var imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(dialog.findViewById(R.id.message).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            dialog.findViewById(R.id.message).requestFocus();
        });

        var mTittle = ((TextView) dialog.findViewById(R.id.title));
        String tittle = "送信先アドレス設定";
        mTittle.setText(tittle);
        (( EditText ) dialog.findViewById( R.id.edtSendToMail )).setText( mail_info.mail_adress );

        // ALWAYS_HIDDEN (3) ORed with HIDDEN (2) still gives 3, so the keyboard is kept hidden
        // when the window gains focus.
        dialog.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN );

        return dialog;
    }

}
