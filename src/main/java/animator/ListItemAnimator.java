package animator;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Item animator of the option lists. Rows fade in and out and slide to their new place; a changed
 * row keeps its holder and is rebound in place, so a selection or state change never cross-fades
 * two copies of the same item.
 */
public class ListItemAnimator extends DefaultItemAnimator {

    @Override
    public boolean canReuseUpdatedViewHolder(@NonNull RecyclerView.ViewHolder viewHolder) {
        return true;
    }
}
