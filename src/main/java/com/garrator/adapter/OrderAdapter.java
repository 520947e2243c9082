/*
 * Supplies order rows to an AdapterView by inflating R.layout.order_item and filling it from
 * OrderObj fields. Two lists share the work. orderList is what getCount, getItem and getView read,
 * and arraylist is a full copy taken in the constructor or in UpdateList. filter clears orderList,
 * refills it from arraylist by search text and completion status, then calls notifyDataSetChanged
 * so the widget redraws. New data must go through UpdateList before filtering, because filter only
 * ever draws from the copy made there.
 */
package com.garrator.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrator.R;
import com.garrator.object.OrderObj;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OrderAdapter extends BaseAdapter {
    private Context context = null;
    /**
     * The list currently shown; filter clears and refills this same object in place, so the list
     * handed to the constructor or UpdateList is changed by filtering too.
     */
    public List<OrderObj> orderList = null;

    private LayoutInflater inflater;

    /**
     * Full set that filter selects from; it is a separate ArrayList, so clearing orderList leaves
     * it intact.
     */
    public ArrayList<OrderObj> arraylist;

    public OrderAdapter(Context context, List<OrderObj> orderList) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.orderList = orderList;
        // The copy is taken once here, so an order later added to the caller's list counts in
        // getCount but is dropped by the next filter call until UpdateList runs.
        this.arraylist = new ArrayList<OrderObj>();
        this.arraylist.addAll(orderList);
    }


    @Override
    public int getCount() {
        return this.orderList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.orderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // Only a fresh row inflates the layout and looks up its child views; a recycled
        // convertView gets its ViewHolder back from the tag instead.
        if (convertView == null) {
            //绑定资源文件
            convertView = inflater.inflate(R.layout.order_item, null);
            //为一个item创建viewHolder
            viewHolder = new ViewHolder();
            //通过viewHolder绑定控件
            viewHolder.txtView_orderRef = (TextView) convertView.findViewById(R.id.txtView_orderRef);
            viewHolder.txtView_orderStatus = (TextView) convertView.findViewById(R.id.txtView_orderStatus);
            viewHolder.txtView_vehicle = (TextView) convertView.findViewById(R.id.txtView_vehicle);
            viewHolder.txtView_customerName = (TextView) convertView.findViewById(R.id.txtView_customerName);
            viewHolder.txtView_Loc = (TextView) convertView.findViewById(R.id.txtView_Loc);
            viewHolder.txtView_dumpingLoc = (TextView) convertView.findViewById(R.id.txtView_dumpingLoc);
            viewHolder.txtView_job = (TextView) convertView.findViewById(R.id.txtView_job);
            viewHolder.txtView_startTime = (TextView) convertView.findViewById(R.id.txtView_startTime);
            viewHolder.txtView_editDriverUser = (TextView)convertView.findViewById(R.id.txtView_editDriverUser);
            viewHolder.txtView_editDriverRemark = (TextView)convertView.findViewById(R.id.txtView_editDriverRemark);
            viewHolder.txtView_remarks2 = (TextView)convertView.findViewById(R.id.txtView_remarks2);
            viewHolder.txtView_contactPpl = (TextView)convertView.findViewById(R.id.txtView_contactPpl);
            viewHolder.txtView_contactNo = (TextView)convertView.findViewById(R.id.txtView_contactNo);
            viewHolder.linearLayout_editDriverUser = (LinearLayout)convertView.findViewById(R.id.linearLayout_editDriverUser);
            viewHolder.linearLayout_ditDriverRemark = (LinearLayout)convertView.findViewById(R.id.linearLayout_ditDriverRemark);
            viewHolder.linearLayout_remarks2 = (LinearLayout)convertView.findViewById(R.id.linearLayout_remarks2);
            viewHolder.linearLayout_contactPpl = (LinearLayout)convertView.findViewById(R.id.linearLayout_contactPpl);
            viewHolder.linearLayout_contactNo = (LinearLayout)convertView.findViewById(R.id.linearLayout_contactNo);

            //将viewHolder存储在view中
            convertView.setTag(viewHolder);
        }else{
            viewHolder =(ViewHolder)convertView.getTag();
        }

        viewHolder.txtView_orderRef.setText(this.orderList.get(position).orderRef);
        // completed is compared with "TRUE" ignoring case, so "true" or "True" give the green done
        // label and any other text gives the red not-done label.
        if(this.orderList.get(position).completed.toUpperCase().equals("TRUE")){
            viewHolder.txtView_orderStatus.setText("已完成");
            viewHolder.txtView_orderStatus.setTextColor(Color.rgb(27, 137, 60));
        }else{
            viewHolder.txtView_orderStatus.setText("未完成");
            viewHolder.txtView_orderStatus.setTextColor(Color.RED);
        }

        // Vehicle and job lines join two fields with a slash, for example vehicle "AB123" and type
        // "Tipper" show "AB123/Tipper"; a null field appears as the text "null".
        viewHolder.txtView_vehicle.setText(this.orderList.get(position).vehicle + "/" + this.orderList.get(position).vehicleType);
        viewHolder.txtView_customerName.setText(this.orderList.get(position).customerName);
        viewHolder.txtView_Loc.setText(this.orderList.get(position).loc);
        viewHolder.txtView_dumpingLoc.setText(this.orderList.get(position).dumpingLoc);
        viewHolder.txtView_job.setText(this.orderList.get(position).job + "/" + this.orderList.get(position).jobProduct);
        viewHolder.txtView_startTime.setText(this.orderList.get(position).startTime);

        // Every optional block is set to GONE or VISIBLE in both branches because a recycled row
        // keeps the visibility left by its previous order. An empty or null editUser hides both
        // the edit-user and edit-remark rows, even when editRemark has text.
        if(TextUtils.isEmpty(this.orderList.get(position).editUser)){
            viewHolder.linearLayout_editDriverUser.setVisibility(View.GONE);
            viewHolder.linearLayout_ditDriverRemark.setVisibility(View.GONE);
        }else{
            viewHolder.txtView_editDriverUser.setText(this.orderList.get(position).editUser);
            viewHolder.txtView_editDriverRemark.setText(this.orderList.get(position).editRemark);
            viewHolder.linearLayout_editDriverUser.setVisibility(View.VISIBLE);
            viewHolder.linearLayout_ditDriverRemark.setVisibility(View.VISIBLE);
        }


        // remarks, contactPpl and contactNo follow the same hide-or-show rule, each controlling
        // only its own row.
        if(TextUtils.isEmpty(this.orderList.get(position).remarks)){
            viewHolder.linearLayout_remarks2.setVisibility(View.GONE);
        }else{
            viewHolder.txtView_remarks2.setText(this.orderList.get(position).remarks);
            viewHolder.linearLayout_remarks2.setVisibility(View.VISIBLE);
        }

        if(TextUtils.isEmpty(this.orderList.get(position).contactPpl)){
            viewHolder.linearLayout_contactPpl.setVisibility(View.GONE);
        }else{
            viewHolder.txtView_contactPpl.setText(this.orderList.get(position).contactPpl);
            viewHolder.linearLayout_contactPpl.setVisibility(View.VISIBLE);
        }

        if(TextUtils.isEmpty(this.orderList.get(position).contactNo)){
            viewHolder.linearLayout_contactNo.setVisibility(View.GONE);
        }else{
            viewHolder.txtView_contactNo.setText(this.orderList.get(position).contactNo);
            viewHolder.linearLayout_contactNo.setVisibility(View.VISIBLE);
        }

        return convertView;

    }

    /**
     * Keeps one row's child views so rebinding a recycled row skips findViewById; one instance
     * lives in the tag of each inflated row.
     */
    private class ViewHolder{
        TextView txtView_orderRef;
        TextView txtView_orderStatus;
        TextView txtView_vehicle;
        TextView txtView_customerName;
        TextView txtView_Loc;
        TextView txtView_dumpingLoc;
        TextView txtView_job;
        TextView txtView_startTime;
        TextView txtView_editDriverUser;
        TextView txtView_editDriverRemark;
        TextView txtView_remarks2;
        TextView txtView_contactPpl;
        TextView txtView_contactNo;

        LinearLayout linearLayout_editDriverUser;
        LinearLayout linearLayout_ditDriverRemark;
        LinearLayout linearLayout_remarks2;
        LinearLayout linearLayout_contactPpl;
        LinearLayout linearLayout_contactNo;
    }

    // Filters the list by search text and completion status
    public void filter(String charText, String type) {
        // Lowercasing with the default locale here and on every searched field makes the match
        // case-insensitive.
        charText = charText.toLowerCase(Locale.getDefault());
        // Clearing first means results are always rebuilt from arraylist and never from an earlier
        // filter result, so a search can be narrowed and then widened again.
        this.orderList.clear();
        // Fast path: when type equals the "all" string resource and there is no text, every stored
        // order comes back in its stored order.
        if (type.equals(context.getString(R.string.txt_all)) && charText.length() == 0) {
            this.orderList.addAll(this.arraylist);
        } else {
            for (OrderObj dso : this.arraylist) {
                // For any type other than "all", text containing the done label selects orders
                // whose completed contains "true", and every other type selects those containing
                // "false".
                String jobType = "false";
                if(type.contains("已完成"))
                    jobType = "true";

                // For "all", an order stays if the text appears in any listed field. These include
                // vehicleTonne and driverName, which the row does not show, and completed, so
                // searching "true" returns done orders.
                if(type.equals(context.getString(R.string.txt_all))){
                    if (dso.orderRef.toLowerCase(Locale.getDefault()).contains(charText) ||
                            dso.vehicle.toLowerCase(Locale.getDefault()).contains(charText) ||
                            dso.vehicleTonne.toLowerCase(Locale.getDefault()).contains(charText) ||
                            dso.customerName.toLowerCase(Locale.getDefault()).contains(charText) ||
                            dso.loc.toLowerCase(Locale.getDefault()).contains(charText) ||
                            dso.dumpingLoc.toLowerCase(Locale.getDefault()).contains(charText) ||
                            dso.job.toLowerCase(Locale.getDefault()).contains(charText) ||
                            dso.jobProduct.toLowerCase(Locale.getDefault()).contains(charText) ||
                            dso.driverName.toLowerCase(Locale.getDefault()).contains(charText) ||
                            dso.completed.toLowerCase(Locale.getDefault()).contains(charText)

                            ){
                        this.orderList.add(dso);
                    }
                }else{
                    // Status must match and the text must appear in at least one field. An empty
                    // charText matches every field because contains("") is true, so type "已完成"
                    // with text "" keeps each order whose completed is "TRUE" or "true".
                    if(dso.completed.toLowerCase(Locale.getDefault()).contains(jobType) && (
                            dso.orderRef.toLowerCase(Locale.getDefault()).contains(charText) ||
                            dso.vehicle.toLowerCase(Locale.getDefault()).contains(charText) ||
                            dso.vehicleTonne.toLowerCase(Locale.getDefault()).contains(charText) ||
                            dso.customerName.toLowerCase(Locale.getDefault()).contains(charText) ||
                            dso.loc.toLowerCase(Locale.getDefault()).contains(charText) ||
                            dso.dumpingLoc.toLowerCase(Locale.getDefault()).contains(charText) ||
                            dso.job.toLowerCase(Locale.getDefault()).contains(charText) ||
                            dso.jobProduct.toLowerCase(Locale.getDefault()).contains(charText) ||
                            dso.driverName.toLowerCase(Locale.getDefault()).contains(charText)||
                            dso.completed.toLowerCase(Locale.getDefault()).contains(charText)

                            )){
                        this.orderList.add(dso);
                    }
                }

            }
        }
        // Makes the attached view call getCount and getView again on the rebuilt list.
        notifyDataSetChanged();
    }

    public void UpdateList(List<OrderObj> orderList){
        // orderList takes the caller's list itself and arraylist gets a fresh copy. The current
        // filter is not reapplied, so the new data shows unfiltered until filter runs again.
        this.orderList = orderList;
        this.arraylist = new ArrayList<OrderObj>();
        this.arraylist.addAll(orderList);
        notifyDataSetChanged();
    }
}
