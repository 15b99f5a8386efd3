package ly.img.android.pesdk.ui.panels.item;

import java.util.Set;

/**
 * Collects the string ids of selected items, added one at a time; getSelections returns them as a
 * Set.
 */
public interface SelectionHolder {
  /**
   * Adds a selection
   *
   * @param id The id of the item
   */
  public void addSelection(String id);

  /**
   * Returns a Set of the selected ids
   */
  public Set<String> getSelections();
}
