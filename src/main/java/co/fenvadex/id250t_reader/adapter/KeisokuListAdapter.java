/*
 * Adapter that lists one LoggerHeaderModel per row as a single line: start time, cycle in minutes
 * and point count. A row is highlighted green when its select value is 1. Unlike the other list
 * adapters, getItem returns the model itself. Row clicks are forwarded to the owning ListView's
 * item-click listener, so rows can only be bound inside a ListView.
 */
package co.fenvadex.id250t_reader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import co.fenvadex.id250t_reader.GenericFunction;
import co.fenvadex.id250t_reader.R;
import co.fenvadex.id250t_reader.model.LoggerHeaderModel;
import co.fenvadex.id250t_reader.view.AutoshrinkTextView;

import java.util.ArrayList;
import java.util.List;

public class KeisokuListAdapter extends BaseAdapter {
    Context context;

    private List<LoggerHeaderModel> listData;

    public KeisokuListAdapter(Context context, List<LoggerHeaderModel> listaData) {
        this.context = context;
        this.listData = listaData;
    }

    public void DataSetChanged(List<LoggerHeaderModel> Data) {
        // Later binds read this copy; the constructor's list, by contrast, is kept by reference.
        listData = new ArrayList<>(Data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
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
            convertView = layoutInflater.inflate(R.layout.keisoku_data_info, null);
        }
        Holder holder = new Holder();

        holder.txtKeisokuData = convertView.findViewById(R.id.txtKeisokuData);
        holder.lstLKeisokuInfo = convertView.findViewById(R.id.lstLKeisokuInfo);

        LoggerHeaderModel mSelectItem = listData.get(position);
        // StartTime must be non-null, since cvtCalToStrDate reads its fields. A 10-minute cycle
        // with 120 points ends in "10分 120点" after the yyyy-MM-dd HH:mm stamp.
        String _dat = GenericFunction.cvtCalToStrDate(mSelectItem.StartTime) + " " +
                mSelectItem.CycleTime + "分 " + mSelectItem.dataCount + "点";
         holder.txtKeisokuData.setText(_dat);

        if (mSelectItem.select == 1) {
            holder.lstLKeisokuInfo.setBackgroundColor(Color.parseColor("#c7f8da"));   // 緑
        } else {
            holder.lstLKeisokuInfo.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        // 行全体のクリックをリストのクリックリスナーへ渡す
        ListView list = (ListView)parent;
        // Once the linear layout handles taps itself, the ListView's own item click no longer
        // fires for them. This lambda passes the tap on to the same listener, using the position
        // captured at this bind; the id equals the position.
        holder.lstLKeisokuInfo.setOnClickListener(v -> {
            AdapterView.OnItemClickListener listener = list.getOnItemClickListener();
            long id = getItemId( position);
            // A listener must be set on the list before any row is tapped, because a null listener
            // is called here directly.
            listener.onItemClick((AdapterView<?>)parent, v, position, id);
        });

        return convertView;
    }

    public static class Holder {
        AutoshrinkTextView txtKeisokuData;      // 計測データ
        LinearLayout lstLKeisokuInfo;           // アイテム全体
    }

}
