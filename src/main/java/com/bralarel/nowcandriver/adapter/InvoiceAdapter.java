/*
 * Shows InvoiceModel entries in a ListView using the list_invoice row layout. Rows are recycled
 * through a ViewHolder held in the view tag, and each bind writes the invoice id, amount,
 * description and payment status text, then tints the status icon. The adapter reads the list it
 * was given directly and uses the position as the item id.
 */
package com.bralarel.nowcandriver.adapter;

import android.app.Activity;
import android.graphics.LightingColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralarel.nowcandriver.R;
import com.bralarel.nowcandriver.model.InvoiceModel;
import com.bralarel.nowcandriver.model.User;

import java.util.List;

public class InvoiceAdapter extends BaseAdapter {

    private Activity act;
    private LayoutInflater inflater;
    private List<InvoiceModel> invoiceList;
    private User user = new User();

    public InvoiceAdapter(Activity act, List<InvoiceModel> invoiceList) {
        this.act = act;
        this.invoiceList = invoiceList;
        // Obtained eagerly, so getView never has to create the inflater itself.
        inflater = (LayoutInflater) act.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return invoiceList.size();
    }

    @Override
    public Object getItem(int location) {
        return invoiceList.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_invoice, null);
            holder = new ViewHolder();
            holder.tv_invoice_id = convertView.findViewById(R.id.tv_invoice_id);
            holder.tv_payment_status = convertView.findViewById(R.id.tv_payment_status);
            holder.iv_payment_status = convertView.findViewById(R.id.iv_payment_status);
            holder.tv_amount = convertView.findViewById(R.id.tv_amount);
            holder.tv_description = convertView.findViewById(R.id.tv_description);
            // A recycled row reaching the else branch reuses these cached lookups instead of
            // searching the layout again.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        InvoiceModel invoice = invoiceList.get(position);

        // e.g. invoice id 42 is shown as "Transaksi #42".
        holder.tv_invoice_id.setText("Transaksi #"+invoice.getInvoiceId());
        holder.tv_amount.setText("Rp "+invoice.getAmount());
        holder.tv_description.setText(invoice.getDescription());
        holder.tv_payment_status.setText(invoice.getPaymentStatus());

        // LightingColorFilter multiplies each channel by its first color and adds its second, both
        // R.color.gold here; it is built and applied on every bind whatever the payment status, so
        // every row's icon gets the same tint.
        LightingColorFilter lcf = new LightingColorFilter(act.getResources().getColor(R.color.gold), act.getResources().getColor(R.color.gold));
        holder.iv_payment_status.setColorFilter(lcf);

        return convertView;
    }

    static class ViewHolder {
        ImageView iv_payment_status;
        TextView tv_invoice_id, tv_payment_status, tv_amount, tv_description;
    }
}
