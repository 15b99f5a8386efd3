package imaging;

import android.util.StateSet;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A drawable state set, as a {@link android.graphics.drawable.StateListDrawable} item gives it: the
 * state attribute ids the item requires, negated for those it requires to be off.
 */
public class DrawableState {

  /**
   * The state attribute names of a selector item mapped to their attribute ids.
   */
  public static final Map<String, Integer> attributeStates;

  static {
    HashMap<String, Integer> states = new HashMap<>();
    states.put("state_pressed", android.R.attr.state_pressed);
    states.put("state_focused", android.R.attr.state_focused);
    states.put("state_hovered", android.R.attr.state_hovered);
    states.put("state_selected", android.R.attr.state_selected);
    states.put("state_checkable", android.R.attr.state_checkable);
    states.put("state_checked", android.R.attr.state_checked);
    states.put("state_enabled", android.R.attr.state_enabled);
    states.put("state_activated", android.R.attr.state_activated);
    states.put("state_window_focused", android.R.attr.state_window_focused);
    states.put("state_drag_can_accept", android.R.attr.state_drag_can_accept);
    states.put("state_drag_hovered", android.R.attr.state_drag_hovered);
    attributeStates = Collections.unmodifiableMap(states);
  }

  private final int[] states;

  public DrawableState(int[] states) {
    this.states = states == null ? new int[0] : states.clone();
  }

  public DrawableState(Integer[] states) {
    this.states = new int[states.length];
    for (int i = 0; i < states.length; i++) {
      this.states[i] = states[i];
    }
  }

  /**
   * @return a copy of the state ids.
   */
  public int[] getStates() {
    return states.clone();
  }

  /**
   * Picks the entry of the list that a drawable in the given state shows: the first one whose
   * states all match, as a StateListDrawable picks its item. A null state is the empty state.
   *
   * @return the matching entry, or null if none matches or the list is null.
   */
  public static DrawableState findState(DrawableState state, DrawableState[] stateList) {
    if (stateList == null) {
      return null;
    }
    int[] current = state == null ? StateSet.NOTHING : state.states;
    for (DrawableState candidate : stateList) {
      if (candidate != null && StateSet.stateSetMatches(candidate.states, current)) {
        return candidate;
      }
    }
    return null;
  }
}
