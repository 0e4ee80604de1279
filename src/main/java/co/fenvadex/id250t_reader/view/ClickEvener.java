package co.fenvadex.id250t_reader.view;

import android.view.View;

/**
 * Hands the clicks of a screen's buttons to its one OnHandClick, by view id.
 */
public class ClickEvener implements View.OnClickListener {
    public interface ClickInterface {
        void OnHandClick(int id);
    }

    private final ClickInterface mInterface;

    public ClickEvener(ClickInterface inf) {
        this.mInterface = inf;
    }

    public void installListener(int id, View root) {
        View v = root.findViewById(id);
        // A missing id is skipped quietly, so a layout without that view raises no error.
        if (v != null) v.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        mInterface.OnHandClick(v.getId());
    }
}
