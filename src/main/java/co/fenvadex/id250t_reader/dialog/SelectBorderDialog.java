/*
 * Edits an alarm upper or lower threshold, with a "none" option stored as the sentinel 999.99f.
 * The caller sets the type, base value, target view id and listener before showing; onCreateDialog
 * dismisses if the type is neither SELECT_DATA1_OVER nor SELECT_DATA1_UNDER, or if the target id
 * is 0. none_flg is shared by the none toggle, the text watcher and setBorderdata: tapping the
 * none row or text flips it, and typing a valid number clears it. OK sends either 999.99f or a
 * typed value checked to lie in 0 to 20, and dismisses only once a value is accepted. Cancel and
 * close report the select type and dismiss.
 */
package co.fenvadex.id250t_reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import co.fenvadex.id250t_reader.GenericFunction;
import co.fenvadex.id250t_reader.R;

import java.text.DecimalFormat;
import java.util.Objects;

public class SelectBorderDialog extends DialogFragment {

    /**
     * Assigned in onCreateDialog and read by setBorderdata when OK is tapped.
     */
    EditText edtInputUtil;
    /**
     * Kept as a field so the text watcher can recolor the none text after creation.
     */
    Dialog mDialog;
    // 通知先Activityの指定用IF
    public OnDialogListener mListener;
    // 値を渡してくる、オプション
    private float mBorderData = 999.99f;
    // 比較ポイント
    private int mTargetViewId = 0;
    //画面タイプ1：Over 2:Under
    private int mSelectType = 0;
    //てきとーな定数
    public static final int SELECT_DATA1_OVER = 1;
    /**
     * Both types share the same formatting and the 0 to 20 range; they differ only in the title
     * text.
     */
    public static final int SELECT_DATA1_UNDER = 2;
    //リスナ
    SelectBorderDialog.EditEventListener edtInputEventListener;
    /**
     * 1 means no threshold, so OK sends 999.99f and ignores the field; 0 means the typed value is
     * validated and sent. onCreateDialog sets it from mBorderData.
     */
    private int none_flg = 0;

    /**
     * Two fixed decimals: 5.5f shows as "5.50", and the none case shows "0.00".
     */
    DecimalFormat mOvalFormat = new DecimalFormat("0.00");


    //インスタンス獲得
    public static SelectBorderDialog newInstance() {
        // Returns an unconfigured instance; the setters below must run before it is shown.
        return new SelectBorderDialog();
    }

    //表示タイプ
    public void setSelectType(int select_type) {
        // Any value other than the two type constants makes onCreateDialog dismiss the dialog.
        this.mSelectType = select_type;
    }

    //値設定
    public void setBaseData(float mBaseData) {
        // Passing 999.99f opens the dialog with none selected and the field showing 0.00.
        mBorderData = mBaseData;
    }

    //ターゲット設定
    public void setTargetViewId(int target_view) {
        // The id is handed back unchanged to onClickBorderSelectButton; 0 makes onCreateDialog
        // dismiss.
        mTargetViewId = target_view;
    }

    //リスナ設定
    public void setListener(Fragment fg) {
        // A fragment that does not implement OnDialogListener raises ClassCastException with its
        // name. A null fragment casts to null and leaves every callback skipped.
        try {
            mListener = (OnDialogListener) fg;
        } catch (ClassCastException e) {
            throw new ClassCastException(fg + " must implement OnDialogListener");
        }
    }

    // ダイアログアクション定義
    public interface OnDialogListener {
        /**
         * odo_data is either 999.99f for none or a value checked to be within 0 to 20.
         */
        void onClickBorderSelectButton(float odo_data, int target_view_id);

        /**
         * Receives mSelectType, so the caller knows which threshold was left unchanged.
         */
        void onClickBorderCancelButton(int select_type);
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        //ダイアログ設定
        mDialog = new Dialog(getActivity());
// タイトルなしを指定
        Objects.requireNonNull(mDialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE) ;
        //ステータスバーを表示させる
        mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        // The no-title feature is requested before setContentView, since window features cannot be
        // requested after content is set.
        mDialog.setContentView(R.layout.dialog_set_border);

        //背景を透明にしてCornerを効かせる
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //OKボタン
        View posBtn = mDialog.findViewById(R.id.positive_button);
        // setBorderdata keeps the dialog open on invalid input and dismisses only after reporting
        // a value.
        posBtn.setOnClickListener(
                v -> setBorderdata()
        );

        //キャンセルボタン
        View negBtn = mDialog.findViewById(R.id.negative_button);
        negBtn.setOnClickListener(
                v -> {
                    // Cancel and close act the same: report the select type if a listener is set,
                    // then dismiss.
                    if (mListener != null) {
                        mListener.onClickBorderCancelButton(mSelectType);
                    }
                    dismiss();
                }
        );

        //閉じるボタン
        View mClose_button = mDialog.findViewById(R.id.close_button);
        mClose_button.setOnClickListener(
                v -> {
                    if (mListener != null) {
                        mListener.onClickBorderCancelButton(mSelectType);
                    }
                    dismiss();
                }
        );

        // The row and its text each toggle none_flg and recolor the text: base_250t when none is
        // on, white when off. A tap on the text is handled by the text's own listener, so it flips
        // the flag once.
        View mTextNone = mDialog.findViewById(R.id.LinearBorderNone);
        mTextNone.setOnClickListener(v -> {
            View txtBase = mDialog.findViewById(R.id.txtBorderNone);
            if (none_flg == 0){
                none_flg = 1;
                // getColor with a theme argument exists from API 23, so older devices use the
                // one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    txtBase.setBackgroundColor(getResources().getColor(R.color.base_250t, null));
                }else{
                    txtBase.setBackgroundColor(getResources().getColor(R.color.base_250t));
                }
            }else{
                none_flg = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    txtBase.setBackgroundColor(getResources().getColor(R.color.colorWhite, null));
                }else{
                    txtBase.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                }
            }
        });
        View mTextNone_text = mDialog.findViewById(R.id.txtBorderNone);
        mTextNone_text.setOnClickListener(v -> {
            if (none_flg == 0){
                none_flg = 1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    mTextNone_text.setBackgroundColor(getResources().getColor(R.color.base_250t, null));
                }else{
                    mTextNone_text.setBackgroundColor(getResources().getColor(R.color.base_250t));
                }
            }else{
                none_flg = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    mTextNone_text.setBackgroundColor(getResources().getColor(R.color.colorWhite, null));
                }else{
                    mTextNone_text.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                }
            }
        });

        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        mDialog.show();

        //エンターキー設定
        mDialog.findViewById(R.id.edtBorderData).setOnKeyListener((v, keyCode, event) -> {
            // Enter on key down only hides the soft keyboard and is consumed; every other key
            // event returns false and gets default handling.
            if(event.getAction()== KeyEvent.ACTION_DOWN && keyCode== KeyEvent.KEYCODE_ENTER) {
                InputMethodManager inputMethodManager = (InputMethodManager) requireActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow( v.getWindowToken(), 0);
                return true;
            }
            return false;
        });

        // レイアウトを表示する。画面以外のところをクリックされたらソフトキーボードを非表示とする。
        mDialog.findViewById(R.id.txtBorderNoneHeader).setOnClickListener(view -> {
            // Tapping the header hides the keyboard and requests focus on the header so the field
            // loses it; lineBase and LinearBorderBase below do the same.
            InputMethodManager inputMethodManager = (InputMethodManager) requireActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(mDialog.findViewById(R.id.txtBorderNoneHeader).getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            //フォーカスを外す
            mDialog.findViewById(R.id.txtBorderNoneHeader).requestFocus();

        });

        // レイアウトを表示する。画面以外のところをクリックされたらソフトキーボードを非表示とする。
        mDialog.findViewById(R.id.lineBase).setOnClickListener(view -> {
            InputMethodManager inputMethodManager = (InputMethodManager) requireActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(mDialog.findViewById(R.id.lineBase).getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            //フォーカスを外す
            mDialog.findViewById(R.id.lineBase).requestFocus();

        });

        // レイアウトを表示する。画面以外のところをクリックされたらソフトキーボードを非表示とする。
        mDialog.findViewById(R.id.LinearBorderBase).setOnClickListener(view -> {
            InputMethodManager inputMethodManager = (InputMethodManager) requireActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(mDialog.findViewById(R.id.LinearBorderBase).getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            //フォーカスを外す
            mDialog.findViewById(R.id.LinearBorderBase).requestFocus();

        });


        //定義
        edtInputUtil = mDialog.findViewById(R.id.edtBorderData);
        // Stays empty when the type is invalid, in which case the dialog has already been told to
        // dismiss.
        String tittle = "";

        //区分に合わせて画面作成
        switch (mSelectType){
            case SELECT_DATA1_OVER:
                tittle = "警報上限値を設定";
                edtInputUtil.setText(mOvalFormat.format(mBorderData));
                break;
            case SELECT_DATA1_UNDER:
                tittle = "警報下限値を設定";
                edtInputUtil.setText(mOvalFormat.format(mBorderData));
                break;
            // dismiss() does not stop this method; execution continues and a dialog is still
            // returned.
            default:
                dismiss();
                break;
        }

        // A target id of 0 is rejected the same way as an unknown type.
        if (mTargetViewId == 0) dismiss();
        TextView mTittle = mDialog.findViewById(R.id.title);
        mTittle.setText(tittle);

        // The sentinel is compared exactly against the same float literal. For example,
        // setBaseData(999.99f) turns none on and shows "0.00", while 12.5f turns it off and keeps
        // "12.50" from above.
        if (mBorderData == 999.99f) {
            none_flg = 1;
            View txtBase = mDialog.findViewById(R.id.txtBorderNone);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                txtBase.setBackgroundColor(getResources().getColor(R.color.base_250t, null));
            }else{
                txtBase.setBackgroundColor(getResources().getColor(R.color.base_250t));
            }
            switch (mSelectType){
                case SELECT_DATA1_OVER:
                case SELECT_DATA1_UNDER:
                    edtInputUtil.setText(mOvalFormat.format(0D));
                    break;
                default:
                    dismiss();
                    break;
            }
        }else{
            none_flg = 0;
            View txtBase = mDialog.findViewById(R.id.txtBorderNone);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                txtBase.setBackgroundColor(getResources().getColor(R.color.colorWhite, null));
            }else{
                txtBase.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            }
        }

        // The watcher is added after the initial text is set, so writing "0.00" in the none case
        // does not clear none_flg.
        edtInputEventListener = new EditEventListener(edtInputUtil);
        edtInputUtil.addTextChangedListener(edtInputEventListener);

        return mDialog;
    }

    // ボーダー値入力反映処理
    private void setBorderdata() {

        float set_border;
        String input_data;
        // Trimmed, so " 5 " is checked as "5".
        input_data = edtInputUtil.getText().toString().trim();

        // none overrides the field: with none on and "7.00" typed, OK still sends 999.99f without
        // any validation.
        switch (none_flg) {
            case 1:
                set_border = 999.99f;
                break;
            default:
                // Empty or non-numeric input shows a toast and returns, leaving the dialog open.
                if (input_data.isEmpty()) {
                    Toast.makeText(getContext(), "設定値が未入力です。", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!GenericFunction.isNumChk(input_data)) {
                    Toast.makeText(getContext(), "入力内容をご確認ください。", Toast.LENGTH_SHORT).show();
                    return;
                }

                set_border = Float.parseFloat(input_data);

                switch (mSelectType){
                    case SELECT_DATA1_OVER:
                    case SELECT_DATA1_UNDER:
                        // Both ends are inclusive: 0 and 20.00 pass, while 20.01 or -1 show a
                        // toast and keep the dialog open.
                        if (set_border < 0 || set_border > 20.00f) {
                            Toast.makeText(getContext(), "0.00～20.00の範囲で入力してください。", Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        break;
                    // Any other select type is refused here too, and the dialog stays open.
                    default:
                        Toast.makeText(getContext(), "入力値をご確認ください。", Toast.LENGTH_SHORT).show();
                        return;
                }
                break;
        }

        // With no listener the accepted value is dropped, but the dialog still closes.
        if (mListener != null) {
            mListener.onClickBorderSelectButton(set_border, mTargetViewId);
        }
        dismiss();
    }

    // EditText用のリスナークラス
    private class EditEventListener implements TextWatcher {
        /**
         * The view this watcher was attached to; only edtBorderData is acted on.
         */
        View target_View;

        // コンストラクタで受け取る
        EditEventListener(View v) {
            super();
            target_View = v;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // テキスト変更後の処理
            String word = s.toString();

            if (target_View.getId() == R.id.edtBorderData) {

                // Empty or non-numeric text leaves none_flg unchanged, so clearing the field does
                // not turn none back on.
                if (word.isEmpty() || !GenericFunction.isNumChk(word)) {
                    return;
                }

                if (GenericFunction.isNumChk(word)) {
                    // A valid number turns none off and whitens the none text; for example, typing
                    // "3" after choosing none makes OK send 3.0.
                    none_flg = 0;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        mDialog.findViewById(R.id.txtBorderNone).setBackgroundColor(
                                getResources().getColor(R.color.colorWhite, null));
                    }else{
                        mDialog.findViewById(R.id.txtBorderNone).setBackgroundColor(
                                getResources().getColor(R.color.colorWhite));
                    }
                }

            }

        }
    }
}
