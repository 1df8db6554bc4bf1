/*
 * Handles a tap on a language row: it records that row's code as the adapter's selection,
 * highlights the tapped row at once, then asks the adapter to rebind every row so the previous
 * selection loses its highlight.
 */
package app.language;

import android.view.View;

import com.rallatix.torch.light.flashlight.flashalert.R;

public final class LanguageClickListener implements View.OnClickListener {

    public final LanguageAdapter adapter;

    public final int position;

    public final LanguageAdapter.LanguageViewHolder holder;

    public LanguageClickListener(LanguageAdapter adapter, int position, LanguageAdapter.LanguageViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        adapter.selectedCode = adapter.languages.get(position);
        holder.itemView.setBackgroundResource(R.drawable.language_selected_bg);
        holder.checkIcon.setVisibility(View.VISIBLE);
        this.adapter.notifyDataSetChanged();
    }
}
