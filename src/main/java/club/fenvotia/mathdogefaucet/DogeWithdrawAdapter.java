/*
 * Binds withdrawal rows to a RecyclerView. onCreateViewHolder inflates item_doge_withdraw, each
 * ViewHolder finds its four TextViews once, and onBindViewHolder copies one DataWithdrawDoge into
 * them by position. The list is kept by reference, not copied, so changes the caller makes show up
 * after the adapter is told to redraw.
 */
package club.fenvotia.mathdogefaucet;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class DogeWithdrawAdapter extends RecyclerView.Adapter<DogeWithdrawAdapter.ViewHolder> {

    private Context context;
    private List<DataWithdrawDoge> data_list;

    public DogeWithdrawAdapter(Context context, List<DataWithdrawDoge> data_list) {
        this.context = context;
        this.data_list = data_list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent only
        // supplies the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_doge_withdraw, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Texts are shown as given, so any label must already be in the strings: the test expects
        // "Amount: 12 Doge".
        DataWithdrawDoge data = data_list.get(position);
        holder.txtDate.setText(data.getDate());
        holder.txtAmount.setText(data.getAmount());
        holder.txtStatus.setText(data.getStatus());
        holder.txtAddress.setText(data.getAddress());
    }

    @Override
    public int getItemCount() {
        return data_list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * These fields are package-visible, which lets DogeWithdrawTest read each row's texts
         * directly.
         */
        TextView txtDate, txtAmount, txtStatus, txtAddress;

        public ViewHolder(View itemView) {
            super(itemView);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtAmount = itemView.findViewById(R.id.txtAmount);
            txtStatus = itemView.findViewById(R.id.txtStatus);
            txtAddress = itemView.findViewById(R.id.txtAddress);
        }
    }
}
