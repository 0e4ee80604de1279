/*
 * Shows the caller's mail addresses in a ListView built in code and added to the itemlst layout,
 * one row per list entry in list order. The caller supplies the list and set_no through the
 * setters, and the target through PostFromCall. Both values are also written to the saved state
 * and read back when the dialog is recreated. A tap reads the address at the tapped position from
 * the same list and sends it with set_no. Both a tap and the close button send to the target
 * fragment when one is set, or else to the activity as a one-shot pending result, and then
 * dismiss.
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
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import co.fenvadex.id250t_reader.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Lists past mail addresses. Tapping one returns it with set_no under RESULT_OK. Close returns
 * RESULT_CANCELED with an empty Intent. Both carry request code SEND_MAIL_HIST.
 */
@SuppressWarnings("unused")
public class SendMailHistoryDialog extends BaseDialog implements AdapterView.OnItemClickListener {

    /**
     * Tag for the debug log that prints each address as it is added.
     */
    private final static String TAG = SendMailHistoryDialog.class.getSimpleName();
    Dialog dialog;
    /**
     * The list's width and height.
     */
    private static final int MP = LinearLayout.LayoutParams.MATCH_PARENT;
    private static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;

    /**
     * Returned unchanged under "Key.target_view" together with the chosen address.
     */
    private int set_no = 0;
    ArrayAdapter<String> adapter;

    /**
     * Must be set before the dialog is first created, because the adapter is filled from it only
     * once. onItemClick reads this same list by position.
     */
    private List<String> mail_list = new ArrayList<>();

    Fragment mCallFragment;

    /**
     * Keeps the caller's list object itself; onSaveInstanceState copies it into a new ArrayList.
     */
    public void setMail_list(List<String> mail_list) {
        this.mail_list = mail_list;
    }

    public void setSet_no(int set_no) {
        this.set_no = set_no;
    }

    /**
     * Fixes the request code to SEND_MAIL_HIST for both the tap and close results.
     */
    public void PostFromCall(Fragment fg) {
        mCallFragment = fg;
        setTargetFragment(fg, SEND_MAIL_HIST);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /** The list and row number are set only by the caller, so a recreated dialog takes them from here. */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // putStringArrayList needs an ArrayList, so the list is copied into one whatever its own
        // type.
        outState.putStringArrayList("mail_list", new ArrayList<>(mail_list));
        outState.putInt("set_no", set_no);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // On recreation the saved values replace the fields, since the setters are not called
        // again.
        if (savedInstanceState != null) {
            mail_list = savedInstanceState.getStringArrayList("mail_list");
            set_no = savedInstanceState.getInt("set_no");
        }

        //ダイアログ設定
        dialog = new Dialog(requireActivity());
// タイトルなしを指定
        Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE) ;
        //ステータスバーを表示させる
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        // requestFeature has to come before setContentView, which is why the no-title request runs
        // first.
        dialog.setContentView(R.layout.dialog_send_mail);
        //背景を透明にしてCornerを効かせる
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //閉じるボタン
        View mClose_button = dialog.findViewById(R.id.close_button);
        mClose_button.setOnClickListener(
                v -> {
                    // Close sends an Intent with no extras, so the caller cannot read an address
                    // from it.
                    Intent intent = new Intent();
                    if (getTargetFragment() != null) {
                        getTargetFragment().onActivityResult(getTargetRequestCode(),
                                Activity.RESULT_CANCELED, intent);
                    } else {
                        PendingIntent pi = requireActivity()
                                .createPendingResult(getTargetRequestCode(), intent,
                                        PendingIntent.FLAG_ONE_SHOT);
                        try {
                            pi.send(Activity.RESULT_CANCELED);
                        } catch (CanceledException ignored) {
                        }
                    }
                    dismiss();
                }

        );
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();


        // The constructor with only a layout id requires rowdata to be a single TextView, which
        // each address fills.
        adapter = new ArrayAdapter<>(dialog.getContext(), R.layout.rowdata);

        // Adapter order equals list order, so a tapped position indexes mail_list directly.
        for (int ii = 0; ii < mail_list.size(); ii++) {
            String mail = mail_list.get(ii);
            Log.d(TAG, "Mail:" + mail);
            adapter.add(mail);
        }
        ListView listView = new ListView(dialog.getContext());
        //リストを構成
        listView.setLayoutParams(new LinearLayout.LayoutParams(MP, WC));
        listView.setDivider(ResourcesCompat.getDrawable(getResources(),
                R.drawable.divider_horizontal_dark, null));
        // Height is in pixels.
        listView.setDividerHeight(4);
        //リストにセット
        listView.setAdapter(adapter);
        LinearLayout mList = dialog.findViewById(R.id.itemlst);
        mList.addView(listView);

        // The dialog itself handles taps through onItemClick.
        listView.setOnItemClickListener(this);

        TextView mTitle = dialog.findViewById(R.id.title);
        // The title text is fixed; nothing here limits how many entries mail_list holds.
        mTitle.setText("メール送信先履歴(過去50件)");

        TextView mMessage = dialog.findViewById(R.id.message);
        mMessage.setText("送信先を選択してください");


        return dialog;
    }

    // タップされたアドレスを呼び出し元へ返すリスナ
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

        // pos is the adapter position, which matches the list index; for example, the third row
        // reads mail_list.get(2).
        Intent intent = new Intent();
        // putExtraは何個繋いでもOK!!
        intent.putExtra("Key.mail_address", mail_list.get(pos));
        intent.putExtra("Key.target_view", set_no);

        // Delivered directly to the target fragment when one is set; otherwise routed to the
        // activity as a one-shot pending result, and a canceled send is ignored.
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
}
