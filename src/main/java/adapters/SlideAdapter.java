package adapters;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.R;

/**
 * The four slides of the onboarding slideshow (SlideshowFragment): how the app is used, each an
 * image over a title and a text. Laid out like the intro pages.
 */
public class SlideAdapter extends RecyclerView.Adapter<InfoPagerAdapter.PageHolder> {

    public final Context context;
    public final String[] titles;
    public final String[] texts;

    public SlideAdapter(Context context) {
        this.context = context;
        Resources res = context.getResources();
        this.titles = res.getStringArray(R.array.onboarding_slide_titles);
        this.texts = res.getStringArray(R.array.onboarding_slide_texts);
    }

    @NonNull
    @Override
    public InfoPagerAdapter.PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return InfoPagerAdapter.PageHolder.create(parent.getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull InfoPagerAdapter.PageHolder holder, int position) {
        holder.image.setImageResource(R.drawable.onboarding_step_icon);
        holder.title.setText(titles[position]);
        holder.text.setText(texts[position]);
    }

    @Override
    public int getItemCount() {
        return Math.min(titles.length, texts.length);
    }
}
