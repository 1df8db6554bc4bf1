/*
 * Binds a list of language codes to rows that show each name in the default locale's language and
 * in the language itself, highlighting the row whose code equals selectedCode. Each bound row gets
 * a LanguageClickListener that rewrites selectedCode and refreshes the whole list, so the
 * highlight moves on the next bind. The activity argument is not kept.
 */
package app.language;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallatix.torch.light.flashlight.flashalert.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class LanguageAdapter extends RecyclerView.Adapter {
    public String selectedCode;
    public List<String> languages;
    public String defaultLanguage;

    public LanguageAdapter(Activity activity, ArrayList<String> languagesList, String selectedCode) {
        languages = languagesList;
        this.selectedCode = selectedCode;
        Locale locale = Locale.getDefault();
        // Captured once at construction, so rows keep naming languages in this language even if
        // the default locale changes later.
        defaultLanguage = locale.getLanguage();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_item, parent, false);
        return new LanguageViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        LanguageViewHolder holder = (LanguageViewHolder) viewHolder;
        holder.nameText.setText(Languages.getDisplayName(languages.get(position), defaultLanguage));
        // Names each language in its own tongue; for example, "de" shows "Deutsch".
        holder.subtitleText.setText(Languages.getDisplayName(languages.get(position), languages.get(position)));
        // Both branches set the background and the icon because a recycled holder still carries
        // the previous row's state.
        if (languages.get(position).equals(selectedCode)) {
            holder.itemView.setBackgroundResource(R.drawable.language_selected_bg);
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.itemView.setBackgroundResource(0);
            holder.checkIcon.setVisibility(View.GONE);
        }
        // The listener captures the position at bind time; the full refresh after a click rebinds
        // every row, which gives each row a new listener.
        holder.itemView.setOnClickListener(new LanguageClickListener(LanguageAdapter.this, position, holder));
    }


    @Override
    public int getItemCount() {
        return languages.size();
    }

    public static final class LanguageViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView subtitleText;
        public ImageView checkIcon;

        public LanguageViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.textview);
            subtitleText = view.findViewById(R.id.textview2);
            checkIcon = view.findViewById(R.id.ivDone);
        }
    }


}
