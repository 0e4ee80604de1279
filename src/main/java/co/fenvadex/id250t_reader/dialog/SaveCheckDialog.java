/*
 * Asks the user to confirm going back without a setting and reports the answer as a "Key.SaveData"
 * extra, always with RESULT_OK: "1" for the yes button and "0" for both no and close. The caller
 * sets the message with setMessage, and the target fragment and request code with PostFromCall,
 * before the dialog is created. Each button builds the result Intent, then sends it. It goes
 * straight to the target fragment's onActivityResult when a target is set, or else to the hosting
 * activity as a pending result under the same request code. The button then dismisses the dialog.
 */
package co.fenvadex.id250t_reader.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.fenvadex.id250t_reader.R;

import java.util.Objects;

public class SaveCheckDialog extends BaseDialog {

    /**
     * Read only in onCreateDialog, so setMessage must run before the dialog is created to take
     * effect.
     */
    private String message = "設定していませんがこのままメニューに戻ってもよろしいですか？";

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * RequestCode comes back unchanged as the request code of every result this dialog sends.
     */
    public void PostFromCall(Fragment fg, int RequestCode) {
        setTargetFragment(fg, RequestCode);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        //ダイアログ設定
        Dialog dialog = new Dialog(getActivity());
// タイトルなしを指定
        Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE) ;
        //ステータスバーを表示させる
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        // Window features must be requested before the content view is set, so requestFeature
        // comes first.
        dialog.setContentView(R.layout.dialog_save_data_check);
        //背景を透明にしてCornerを効かせる
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        //はい
        View hi_Btn = dialog.findViewById(R.id.hi_button);
        hi_Btn.setOnClickListener(
                v -> {
                    Intent intent = new Intent();
                    intent.putExtra("Key.SaveData", "1");
                    if (getTargetFragment() != null) {
                        getTargetFragment().onActivityResult(getTargetRequestCode(),
                                Activity.RESULT_OK, intent);
                    } else {
                        // Without a target fragment, createPendingResult routes the Intent to the
                        // activity's onActivityResult. FLAG_ONE_SHOT lets it be sent once, and if
                        // the send is canceled the exception is dropped and the caller gets no
                        // answer.
                        PendingIntent pi = requireActivity()
                                .createPendingResult(getTargetRequestCode(), intent,
                                        PendingIntent.FLAG_ONE_SHOT);
                        try {
                            pi.send(Activity.RESULT_OK);
                        } catch (CanceledException ignored) {
                        }
                    }
                    dismiss();
                }
        );


        //いいえ
        View iie_Btn = dialog.findViewById(R.id.iie_button);
        iie_Btn.setOnClickListener(
                v -> {
                    Intent intent = new Intent();
                    // No sends the same "0" as close, so the caller cannot tell those two apart.
                    intent.putExtra("Key.SaveData", "0");
                    if (getTargetFragment() != null) {
                        getTargetFragment().onActivityResult(getTargetRequestCode(),
                                Activity.RESULT_OK, intent);

                    } else {
                        PendingIntent pi = requireActivity()
                                .createPendingResult(getTargetRequestCode(), intent,
                                        PendingIntent.FLAG_ONE_SHOT);
                        try {
                            pi.send(Activity.RESULT_OK);
                        } catch (CanceledException ignored) {
                        }
                    }
                    dismiss();
                }
        );

        View mClose_button = dialog.findViewById(R.id.close_button);
        mClose_button.setOnClickListener(
                v -> {
                    Intent intent = new Intent();
                    intent.putExtra("Key.SaveData", "0");
                    if (getTargetFragment() != null) {
                        getTargetFragment().onActivityResult(getTargetRequestCode(),
                                Activity.RESULT_OK, intent);

                    } else {
                        PendingIntent pi = requireActivity()
                                .createPendingResult(getTargetRequestCode(), intent,
                                        PendingIntent.FLAG_ONE_SHOT);
                        try {
                            pi.send(Activity.RESULT_OK);
                        } catch (CanceledException ignored) {
                        }
                    }
                    dismiss();
                }

        );
        // With outside touches and back press disabled, the user leaves only through the three
        // buttons, and each of them sends a result before dismissing.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        TextView mTittle = dialog.findViewById(R.id.title);
        TextView mMessage = dialog.findViewById(R.id.message);

        // The title is fixed; only the message can be changed.
        String tittle = "確認";
        mTittle.setText(tittle);
        mMessage.setText(message);

        //ソフトキーボードは下に隠す
        Objects.requireNonNull(dialog.getWindow()).setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        return dialog;
    }
}
