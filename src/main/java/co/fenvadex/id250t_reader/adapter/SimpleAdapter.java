/*
 * Spinner adapter that holds two parallel string lists: display names and their matching values.
 * The constructor loads them from a pair of string-array resources chosen by a type code. Each row
 * shows the name and, in a second text view, the value at the same position. getItem returns the
 * name and getValueItem returns the value, so the two lists must stay the same length for lookups
 * to line up.
 */
package co.fenvadex.id250t_reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.fenvadex.id250t_reader.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SimpleAdapter extends BaseAdapter {
    private List<String> listSpinValueData = new ArrayList<>();
    private List<String> listSpinNameData = new ArrayList<>();
    Context context;

    /**
     * Type codes for the constructor. Each picks a pair of name and value arrays, and any other
     * code gives an empty adapter.
     */
    public static final int SPIN_STEP_SELECT = 1;           // 表示周期設定
    public static final int SPIN_KANKAKU_TANI = 2;

    public SimpleAdapter(Context context, int typ) {
        this.context = context;
        String[] array_value = null;
        String[] array_name = null;
        listSpinValueData.clear();
        listSpinNameData.clear();

        switch (typ) {

            case SPIN_STEP_SELECT:
                array_name = context.getResources().getStringArray(R.array.list_step);
                array_value =  context.getResources().getStringArray(R.array.list_step_value);
                break;

            case SPIN_KANKAKU_TANI:
                array_name = context.getResources().getStringArray(R.array.list_time);
                array_value =  context.getResources().getStringArray(R.array.list_time_value);
                break;

            // An unknown type code leaves both lists empty, so the spinner shows no rows.
            default:
                break;
        }

        if (null != array_name) {
            // Arrays.asList gives fixed-size lists backed by the resource arrays; the name and
            // value arrays are expected to have equal length.
            listSpinNameData = Arrays.asList(array_name);
            listSpinValueData =  Arrays.asList(array_value);

        }
    }

    public void setStringLst(List<String> st) {
        // Only the value list is replaced; names and the row count stay as they were. If the new
        // list is shorter, binding the later rows fails inside the try in getView.
        listSpinValueData = new ArrayList<>(st);
        notifyDataSetChanged();
     }

    @Override
    public int getCount() {
        return listSpinNameData.size();
    }

    @Override
    public Object getItem(int position) {
        return listSpinNameData.get(position);
    }

    public Object getValueItem(int position) {
        return listSpinValueData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids, so callers work by position.
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Binding errors are printed, and the view is returned as far as it got filled. For
        // example, a missing value leaves the name shown and the id text unchanged.
        try {

            if (convertView == null) {

                LayoutInflater layoutInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    convertView = layoutInflater.inflate(R.layout.spinner_simple_item, null);
                }

                Holder holder = new Holder();
                holder.txtValueName = convertView.findViewById(R.id.txtSimpleName);
                holder.txtNameId = convertView.findViewById(R.id.txtSimpleId);

                holder.txtValueName.setText(listSpinNameData.get(position));

                if(null != listSpinValueData) {
                    holder.txtNameId.setText(listSpinValueData.get(position));
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }


    public static class Holder
    {
        TextView txtValueName;
        TextView txtNameId;
    }


}
