/*
 * Adapts a list of contact names to a RecyclerView, inflating one custom_row_stack row per item
 * and filling its name text and a button labelled "Message". The adapter keeps a reference to the
 * caller's list rather than a copy, so the item count and rows follow that list whenever the view
 * rebinds.
 */
package whatsApp.auto.reply;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

public class ReplyAdapter extends RecyclerView.Adapter<ReplyAdapter.ContactViewHolder> {

    private List<String> contacts;
    private Context context;

    public ReplyAdapter(Context context, List<String> contacts) {
        this.contacts = contacts;
        this.context = context;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.custom_row_stack, parent, false);

        return new ContactViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        // position stays within getItemCount's range, 0 to size minus one; the button label is the
        // same for every row, and no click listener is attached here.
        String current = contacts.get(position);
        holder.nameText.setText(current);
        holder.actionButton.setText("Message");
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }


    static class ContactViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        Button actionButton;

        public ContactViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.name);
            actionButton = itemView.findViewById(R.id.icon);
        }
    }
}
