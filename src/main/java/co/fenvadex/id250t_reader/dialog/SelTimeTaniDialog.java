/*
 * Lets the user pick a time unit with three radio buttons and returns the choice as a
 * "Key.TaniData" extra with RESULT_OK under request code SELECT_TIME_TANI. The current unit from
 * setNow_tani pre-checks a button. A change listener then sends the new choice and dismisses; the
 * result goes to the target fragment when one is set, or else to the activity as a pending result.
 * The back and close buttons dismiss without sending anything.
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
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.fenvadex.id250t_reader.R;

import java.util.Objects;

public class SelTimeTaniDialog extends BaseDialog {

    /**
     * Unit codes follow the mapping in onCreateDialog: "1" day, "2" hour, "3" minute; any other
     * value leaves all buttons unchecked.
     */
    private String now_tani = "1";

    public void setNow_tani(String now_tani) {
        this.now_tani = now_tani;
    }

    public void PostFromCall(Fragment fg) {
        setTargetFragment(fg, SELECT_TIME_TANI);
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
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        dialog.setContentView(R.layout.dialog_sel_tani);
        //背景を透明にしてCornerを効かせる
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //戻るボタン
        View posBtn = dialog.findViewById(R.id.back_button);
        // Back and close dismiss without a result, so the caller receives nothing.
        posBtn.setOnClickListener(
                v -> dismiss()
        );

        //閉じるボタン
        View mClose_button = dialog.findViewById(R.id.close_button);
        mClose_button.setOnClickListener(
                v -> dismiss()
        );

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        TextView mTittle = dialog.findViewById(R.id.title);

        String tittle = "時間";
        mTittle.setText(tittle);

        // svNo turns the unit code into a button index; for example, "2" becomes 1 and checks
        // radHour, while an unknown code stays -1 and falls to the empty default.
        int svNo = -1;
        switch (now_tani) {
            case "1":
                svNo = 0;
                break;
            case "2":
                svNo = 1;
                break;
            case "3":
                svNo = 2;
                break;
        }

        switch (svNo) {
            case 0:
                RadioGroup rg = dialog.findViewById(R.id.rgTimeTani);
                rg.check(R.id.radDay);
                break;
            case 1:
                RadioGroup rg1 = dialog.findViewById(R.id.rgTimeTani);
                rg1.check(R.id.radHour);
                break;
            case 2:
                RadioGroup rg2 = dialog.findViewById(R.id.rgTimeTani);
                rg2.check(R.id.radMin);
                break;
            default:
        }

        // The listener is attached after the initial check, so pre-checking the current unit sends
        // no result. Only a change of selection sends one, and tapping the button already checked
        // leaves the dialog open.
        RadioGroup rg = dialog.findViewById(R.id.rgTimeTani);
        rg.setOnCheckedChangeListener(
                (group, checkedId) -> {
                    // "0" is sent only if the checked id matches none of the three buttons.
                    String sel_id = "0";
                    switch (checkedId){
                        case R.id.radDay:
                            sel_id = "1";
                            break;
                        case R.id.radHour:
                            sel_id = "2";
                            break;
                        case R.id.radMin:
                            sel_id = "3";
                            break;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("Key.TaniData", sel_id);
                    if (getTargetFragment() != null) {
                        getTargetFragment().onActivityResult(getTargetRequestCode(),
                                Activity.RESULT_OK, intent);

                    } else {
                        // Without a target fragment the Intent goes to the activity's
                        // onActivityResult as a one-shot pending result; a canceled send is
                        // dropped.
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

        //ソフトキーボードは下に隠す
        Objects.requireNonNull(dialog.getWindow()).setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        return dialog;
    }
}
