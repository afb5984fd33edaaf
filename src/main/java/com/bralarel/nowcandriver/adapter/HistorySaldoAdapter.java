/*
 * Fills a ListView with BalanceHistory entries, one list_balance_history row per entry. getCount,
 * getItem and getItemId read straight from the list handed to the constructor, with the row
 * position doubling as the item id, so changes to that list appear only once the owner notifies
 * the adapter. getView recycles rows through a ViewHolder kept in the view tag and writes four
 * text fields from the entry at that position.
 */
package com.bralarel.nowcandriver.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralarel.nowcandriver.R;
import com.bralarel.nowcandriver.model.BalanceHistory;
import com.bralarel.nowcandriver.model.User;

import java.util.List;

public class HistorySaldoAdapter extends BaseAdapter {

    private Activity act;
    private LayoutInflater inflater;
    private List<BalanceHistory> listHistory;
    private User user = new User();

    public HistorySaldoAdapter(Activity act, List<BalanceHistory> listHistory) {
        this.act = act;
        this.listHistory = listHistory;
        // The inflater is fetched once here, so getView can use it without a null check.
        inflater = (LayoutInflater) act.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listHistory.size();
    }

    @Override
    public Object getItem(int location) {
        return listHistory.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_balance_history, null);
            holder = new ViewHolder();
            holder.tv_balance_change_note = convertView.findViewById(R.id.tv_balance_change_note);
            holder.tv_amount = convertView.findViewById(R.id.tv_amount);
            holder.tv_date = convertView.findViewById(R.id.tv_date);
            holder.tv_transaction_type = convertView.findViewById(R.id.tv_transaction_type);
            // The holder is stored in the tag so a recycled row skips the four findViewById
            // lookups; the else branch relies on every view passed back having been built in this
            // branch.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BalanceHistory balanceHistory = listHistory.get(position);

        holder.tv_balance_change_note.setText(balanceHistory.getBalanceChangeNote());
        // The amount is appended as is, e.g. an amount of 15000 shows "Rp 15000" with no digit
        // grouping.
        holder.tv_amount.setText("Rp "+balanceHistory.getAmount());
        holder.tv_transaction_type.setText(balanceHistory.getTransactionType()+": ");
        holder.tv_date.setText(balanceHistory.getChangeTime());

        return convertView;
    }

    static class ViewHolder {
        TextView tv_balance_change_note, tv_transaction_type, tv_date, tv_amount;
    }
}
