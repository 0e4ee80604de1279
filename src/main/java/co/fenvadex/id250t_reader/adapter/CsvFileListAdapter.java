/*
 * Adapter that shows one CsvModel per row: the file name goes in a self-shrinking text view, and
 * the background colour comes from the model's select value and the adapter's list mode. The
 * constructor keeps the caller's list by reference. DataSetChanged copies a new list and asks the
 * view to redraw, and setList_mode takes effect on the next redraw. Recycled row views are reused,
 * but their child views are looked up again on every bind.
 */
package co.fenvadex.id250t_reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import co.fenvadex.id250t_reader.R;
import co.fenvadex.id250t_reader.model.CsvModel;
import co.fenvadex.id250t_reader.view.AutoshrinkTextView;

import java.util.ArrayList;
import java.util.List;

public class CsvFileListAdapter extends BaseAdapter {
    Context context;

    /**
     * In mode 0, select 1 shows green with the bare name; in any other mode, select 1 shows brown
     * with a "(選択1)" suffix.
     */
    private int list_mode = 0;

    private List<CsvModel> listData;

    public CsvFileListAdapter(Context context, List<CsvModel> listaData) {
        this.context = context;
        this.listData = listaData;
    }

    public void setList_mode(int list_mode) {
        this.list_mode = list_mode;
    }

    public void DataSetChanged(List<CsvModel> dat) {
        // Because the list is copied, later edits to the caller's list stay hidden until this is
        // called again.
        listData = new ArrayList<>(dat);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the CsvModel, so callers index their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // With no parent given, the layout params of the row root in XML are not applied.
            convertView = layoutInflater.inflate(R.layout.csv_lst_info, null);
        }
        // The holder is not stored on the view, so findViewById runs on every bind.
        Holder holder = new Holder();

        holder.txtCsvName = convertView.findViewById(R.id.txtCsvName);
        holder.lstCsvListInfo = convertView.findViewById(R.id.lstCsvListInfo);

        CsvModel mSelectItem = listData.get(position);

        holder.lstCsvListInfo.setBackgroundColor(Color.parseColor("#ffffff"));
        String name = mSelectItem.FileName;

        // Select 2 shows pink with "(選択2)" in every mode. Any value other than 1 or 2 leaves the
        // bare name on white.
        switch (mSelectItem.select) {
            case 1:
                if (list_mode == 0) {
                    name = mSelectItem.FileName;
                    holder.lstCsvListInfo.setBackgroundColor(Color.parseColor("#c7f8da"));   // 緑
                } else {
                    name = mSelectItem.FileName + "(選択1)";
                    holder.lstCsvListInfo.setBackgroundColor(Color.parseColor("#ffc39b"));   // 茶色
                }
                break;

            case 2:
                name =  mSelectItem.FileName + "(選択2)";
                holder.lstCsvListInfo.setBackgroundColor(Color.parseColor("#ffc4f1"));   // 桃色
                break;

            default:
                holder.lstCsvListInfo.setBackgroundColor(Color.parseColor("#ffffff"));
                break;
        }

        holder.txtCsvName.setText(name);
        return convertView;
    }


    public static class Holder  {

        AutoshrinkTextView txtCsvName;          // ファイル名
        LinearLayout lstCsvListInfo;            // アイテム全体
    }



}
