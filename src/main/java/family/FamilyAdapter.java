/*
 * Adapter for the member list, where each row shows a MemberItem. The header row is the member
 * flagged isHeader, drawn in bold with no tap handler. Member rows report the tapped member and
 * its current position to the listener, and removeItem drops a row from the list right away.
 */
package family;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.R;
import com.norvotix.widgets.textview.TextViewCustom;

import java.util.ArrayList;

import model.MemberItem;

/**
 * The family members list of FamilyMembersFragment: row 0 is the table header (column titles),
 * the other rows show a member's name (or uid), email and status. Tapping a member row tells the
 * listener (the fragment asks whether to revoke the member); the header is not tappable.
 */
public class FamilyAdapter extends RecyclerView.Adapter<FamilyAdapter.MemberHolder> {

    /**
     * position is the adapter position at tap time.
     */
    public interface PhotoClickListener {
        void onItemClick(MemberItem member, int position);
    }

    public final Context context;
    public final ArrayList<MemberItem> items;
    public PhotoClickListener listener;

    /**
     * The caller's list is kept by reference; null becomes an empty list.
     */
    public FamilyAdapter(Context context, ArrayList<MemberItem> items) {
        this.context = context;
        this.items = items != null ? items : new ArrayList<>();
    }

    public void setListener(PhotoClickListener listener) {
        this.listener = listener;
    }

    /** Takes the row out at once (before the server confirms the revoke). */
    public void removeItem(int position) {
        // Out-of-range positions are ignored.
        if (position < 0 || position >= items.size()) return;
        items.remove(position);
        notifyItemRemoved(position);
        // Rows after the removed one are rebound. With 5 items and position 2 removed, 4 remain
        // and rows 2 to 3 are refreshed.
        notifyItemRangeChanged(position, items.size() - position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public MemberHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MemberHolder(LayoutInflater.from(context).inflate(R.layout.item_family_member, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MemberHolder holder, int position) {
        final MemberItem member = items.get(position);

        // A member without a name shows the uid; one without either shows only the email.
        String name = member.getName() != null ? member.getName() : member.getUid();
        holder.name.setText(name != null ? name : "");
        holder.name.setVisibility(name != null ? View.VISIBLE : View.GONE);
        holder.email.setText(member.getEmail() != null ? member.getEmail() : "");
        // Hidden for the header and when there is no email.
        holder.email.setVisibility(member.isHeader() || member.getEmail() == null ? View.GONE : View.VISIBLE);
        holder.status.setText(member.getStatus() != null ? member.getStatus() : "");

        // Both styles are set every time because holders are recycled between header and member
        // rows.
        holder.name.setTypeface(null, member.isHeader() ? Typeface.BOLD : Typeface.NORMAL);
        holder.status.setTypeface(null, member.isHeader() ? Typeface.BOLD : Typeface.NORMAL);

        if (member.isHeader()) {
            // A holder reused from a member row would keep that row's listener, so it is cleared
            // here.
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
        } else {
            holder.itemView.setOnClickListener(v -> {
                // The position is read at tap time, not at bind time, so taps stay correct after
                // removeItem shifts rows. NO_POSITION, e.g. during the removal animation, is
                // skipped.
                int at = holder.getAdapterPosition();
                if (listener != null && at != RecyclerView.NO_POSITION) {
                    listener.onItemClick(items.get(at), at);
                }
            });
        }
    }

    /**
     * Caches the three text views of a row.
     */
    public static class MemberHolder extends RecyclerView.ViewHolder {
        public final TextViewCustom name;
        public final TextViewCustom email;
        public final TextViewCustom status;

        public MemberHolder(View view) {
            super(view);
            name = view.findViewById(R.id.member_name);
            email = view.findViewById(R.id.member_email);
            status = view.findViewById(R.id.member_status);
        }
    }
}
