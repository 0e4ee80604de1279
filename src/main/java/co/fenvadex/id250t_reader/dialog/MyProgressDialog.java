/*
 * Builds a progress dialog that back press cannot close, so its owner must dismiss it; the title
 * defaults to a fixed string, and textView2 shows the progress_mes string resource.
 */
package co.fenvadex.id250t_reader.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import co.fenvadex.id250t_reader.R;

public class MyProgressDialog extends DialogFragment {

    private String Tittle = "更新中";

    public MyProgressDialog(){
        super();
    }

    /**
     * The title is read only in onCreateDialog, so this must run before the dialog is created to
     * take effect.
     */
    public void setTittle(String tittle) {
        this.Tittle = tittle;
    }

    public static MyProgressDialog newInstance() {
        return new MyProgressDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(requireActivity());
        dialog.setContentView(R.layout.dialog_progress);

        dialog.setCancelable(false);
        dialog.setTitle(Tittle);

        TextView message_txt = dialog.findViewById(R.id.textView2);
        CharSequence mStr_messege = this.getResources().getText(R.string.progress_mes);
        message_txt.setText(mStr_messege);

        return dialog;
    }
}
