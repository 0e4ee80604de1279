/*
 * Adapter for the list of send-to addresses. Each row shows a SendToAdrModel's address next to
 * history and delete text views. When work is 0, all three views are enabled and each one forwards
 * its click to the ListView's item-click listener with the row position, so that listener tells
 * the actions apart by the clicked view. Any other work value disables the three views.
 * DataSetChanged copies the list and triggers a redraw, and getItem returns the position rather
 * than the model.
 */
package co.fenvadex.id250t_reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.fenvadex.id250t_reader.R;
import co.fenvadex.id250t_reader.model.SendToAdrModel;
import co.fenvadex.id250t_reader.view.AutoshrinkTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SendToMailListAdapter extends BaseAdapter {
    Context context;

    /**
     * 0 enables the row views and their clicks, and other values disable them. A change shows on
     * the next redraw.
     */
    private int work = 0;

    private List<SendToAdrModel> listData;


    public SendToMailListAdapter(Context context, List<SendToAdrModel> listaData) {
        this.context = context;
        this.listData = listaData;
    }

    public void DataSetChanged(List<SendToAdrModel> listaData) {
        // Later binds read this copy; the constructor's list, by contrast, is kept by reference.
        listData = new ArrayList<>(listaData);
        notifyDataSetChanged();
    }

    public void setWork(int work) {
        this.work = work;
    }
    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself; the address is read from the caller's own list.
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
            convertView = layoutInflater.inflate(R.layout.send_mail_info, null);
        }
        Holder holder = new Holder();

        holder.txtSendToMail = convertView.findViewById(R.id.txtSendToMail);
        holder.txtSendMailHist = convertView.findViewById(R.id.txtSendMailHist);
        holder.txtSendMailDel = convertView.findViewById(R.id.txtSendMailDel);

        SendToAdrModel select_item = listData.get(position);

        // 各項目のクリックをリストのクリックリスナーへ渡す
        ListView list = (ListView)parent;

        holder.txtSendToMail.setText(select_item.mail_adress);

        if(work == 0) {
            holder.txtSendToMail.setEnabled(true);
            holder.txtSendMailHist.setEnabled(true);
            holder.txtSendMailDel.setEnabled(true);

            // The same forwarding is set on all three views, and only the view passed as v
            // differs: tapping the delete text passes txtSendMailDel. requireNonNull throws if the
            // list has no item-click listener.
            holder.txtSendToMail.setOnClickListener(v -> {
                AdapterView.OnItemClickListener listener = list.getOnItemClickListener();
                long id = getItemId( position);
                Objects.requireNonNull(listener).onItemClick((AdapterView<?>)parent, v, position, id);
            });

            holder.txtSendMailHist.setOnClickListener(v -> {
                AdapterView.OnItemClickListener listener = list.getOnItemClickListener();
                long id = getItemId( position);
                Objects.requireNonNull(listener).onItemClick((AdapterView<?>)parent, v, position, id);
            });

            holder.txtSendMailDel.setEnabled(true);
            holder.txtSendMailDel.setOnClickListener(v -> {
                AdapterView.OnItemClickListener listener = list.getOnItemClickListener();
                long id = getItemId( position);
                Objects.requireNonNull(listener).onItemClick((AdapterView<?>)parent, v, position, id);
            });
        }
        else {
            // Disabled views do not deliver clicks, so listeners left from an earlier bind of a
            // recycled view stay inactive.
            holder.txtSendToMail.setEnabled(false);
            holder.txtSendMailHist.setEnabled(false);
            holder.txtSendMailDel.setEnabled(false);
        }

        return convertView;
    }

    public static class Holder  {
        AutoshrinkTextView txtSendToMail;
        TextView txtSendMailHist;
        TextView txtSendMailDel;
    }

}
