package adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.R;

/**
 * Pages of the intro step's pager (InfoIntroFragment): what the app teaches, one page per part,
 * an image over a title and a short text. The fragment scrolls through them on a timer.
 */
public class InfoPagerAdapter extends RecyclerView.Adapter<InfoPagerAdapter.PageHolder> {

    public final Context context;
    public final String[] titles;
    public final String[] texts;

    public InfoPagerAdapter(Context context) {
        this.context = context;
        Resources res = context.getResources();
        this.titles = res.getStringArray(R.array.onboarding_info_titles);
        this.texts = res.getStringArray(R.array.onboarding_info_texts);
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return PageHolder.create(parent.getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        holder.image.setImageResource(R.drawable.onboarding_icon);
        holder.title.setText(titles[position]);
        holder.text.setText(texts[position]);
    }

    @Override
    public int getItemCount() {
        return Math.min(titles.length, texts.length);
    }

    /** One page: image, title and text, centred; pages of a ViewPager2 must fill it. */
    public static class PageHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView title;
        public final TextView text;

        public PageHolder(LinearLayout page, ImageView image, TextView title, TextView text) {
            super(page);
            this.image = image;
            this.title = title;
            this.text = text;
        }

        public static PageHolder create(Context context) {
            LinearLayout page = new LinearLayout(context);
            page.setOrientation(LinearLayout.VERTICAL);
            page.setGravity(Gravity.CENTER);
            page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            page.setPadding(padding, padding, padding, padding);

            ImageView image = new ImageView(context);
            page.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView title = new TextView(context);
            title.setGravity(Gravity.CENTER);
            title.setTextSize(22);
            page.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(16);
            page.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            return new PageHolder(page, image, title, text);
        }
    }
}
