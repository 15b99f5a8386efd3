/*
 * Lets the user type the text of a text design layer and pick a design from a list of color items.
 * Both are written into the layer list when the panel leaves without being canceled. onAttached
 * fills the editor from the selected layer or from UiStateObviLix, and registers a global layout
 * listener that moves the bottom bar, design list and editor to fit the visible area. The show
 * animation opens the soft keyboard when it ends. onBeforeDetach undoes this: it removes the
 * listener, hides the keyboard, stores the design id and calls saveTextLayer, and onDetached keeps
 * the typed text for the next attach.
 */
package ly.img.android.pesdk.ui.panels;

import textdesignui.TextLayoutIds;
import textdesignui.TextLayoutViewIds;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import editorui.LayoutIds;

import text.TextDrawer;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.CanvasSettings;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.ObviLixLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.OptionAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigObviLix;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateObviLix;
import ly.img.android.pesdk.ui.panels.item.ColorItem;
import ly.img.android.pesdk.utils.AnimationEndListener;
import ly.img.android.pesdk.utils.RectUtils;

import app.AppContext;

import panelitems.ViewRectUtils;

import obvilix.ObviLix;

import recycling.RectPool;

/**
 * Full-screen text entry for text design layers. It edits the selected ObviLixLayerSettings, or
 * creates one when the panel commits. It also listens for global layout so the bottom bar, design
 * list and editor stay above the soft keyboard.
 */
public class LegacyObviLixToolPanel extends AbstractToolPanel implements ViewTreeObserver.OnGlobalLayoutListener, TextView.OnEditorActionListener {
  private static final int layoutResource = TextLayoutIds.obviLixToolPanel;
  private EditText editText;
  private OptionAdapter designAdapter;
  private View rootContainer;
  private View bottomBar = null;
  private View editorContainer = null;
  private LayerListSettings layerSettings;
  /**
   * Null when no text design layer was selected at attach, in which case saveTextLayer creates a
   * new layer instead of updating this one.
   */
  private ObviLixLayerSettings obviLixSettings;
  private RecyclerView designList;
  private View contentView;
  /**
   * Built in onAttached with the EditText's typeface and size; onGlobalLayout divides the free
   * height by its line height to get the line count.
   */
  private TextDrawer textMeasurer;
  /**
   * Matched against ColorItem config colors; changed by clicks in the design list and written both
   * to the layer and to UiStateObviLix.
   */
  private int selectedDesignId = 0;
  private UiConfigObviLix config;
  /**
   * Text captured in onDetached; a non-empty value replaces the layer's text on the next attach.
   */
  private String pendingText = "";

  @Override
  protected Animator createExitAnimator(View toolPanel) {
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(toolPanel, "alpha", 1f, 0f),
        ObjectAnimator.ofFloat(toolPanel, "translationY", 0, toolPanel.getHeight())
    );
    animatorSet.addListener(new AnimationEndListener(toolPanel));
    animatorSet.setDuration(300);
    return animatorSet;
  }

  @Override
  protected Animator createShowAnimator(View toolPanel) {
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(
        ObjectAnimator.ofFloat(contentView, "alpha", 0f, 1f),
        ObjectAnimator.ofFloat(contentView, "translationY", contentView.getHeight(), 0)
    );

    animatorSet.addListener(new AnimationEndListener(contentView));
    animatorSet.setDuration(300);
    animatorSet.addListener(new Animator.AnimatorListener() {
      // Android calls onAnimationEnd after onAnimationCancel as well, so this flag turns that end
      // call into hiding the keyboard.
      boolean cancel = false;

      @Override
      public void onAnimationStart(Animator animator) {

      }

      @Override
      public void onAnimationEnd(Animator animator) {
        setKeyboardVisible(!cancel);
      }

      @Override
      public void onAnimationCancel(Animator animator) {
        cancel = true;
      }

      @Override
      public void onAnimationRepeat(Animator animator) {

      }
    });

    return animatorSet;
  }

  @Override
  protected int getLayoutResource() {
    return layoutResource;
  }

  @Override
  protected void onAttached(Context context, View rootView) {
    super.onAttached(context, rootView);

    rootContainer = rootView;
    // The bottom bar is looked up from the window root, outside this panel's own layout.
    bottomBar = rootView.getRootView().findViewById(LayoutIds.bottomBar);
    editText = rootView.findViewById(TextLayoutViewIds.labelText);
    contentView = rootView.findViewById(TextLayoutViewIds.contentLayout);
    designList = rootView.findViewById(TextLayoutViewIds.inputGroups);
    editorContainer = rootView.findViewById(TextLayoutViewIds.editorContainer);
    // Starts as a five-line multi-line field; onGlobalLayout later sets both min and max lines to
    // what fits.
    editText.setSingleLine(false);
    editText.setLines(5);

    editText.setFilters(new InputFilter[]{TextDrawer.createInputFilter()});
    // IME actions and Enter go to onEditorAction, which leaves the tool.
    editText.setOnEditorActionListener(this);

    AbsLayerSettings absLayerSettings = layerSettings.getSelected();
    String designText = "";


    // A selected text design layer is edited in place and supplies both text and design id.
    // Otherwise the text starts empty and the design id is the last one stored in
    // UiStateObviLix.
    if (absLayerSettings instanceof ObviLixLayerSettings) {
      obviLixSettings = (ObviLixLayerSettings) absLayerSettings;
      designText = obviLixSettings.getText();
      // The design id is read from the layer's overlay color, the same value saveTextLayer writes
      // with setOverlayColor.
      selectedDesignId = obviLixSettings.getOverlayColor();
    } else {
      StateHandler stateHandler = getStateHandler();
      UiStateObviLix textSettings = stateHandler.getStateModel(UiStateObviLix.class);

      selectedDesignId = textSettings.getSelectedDesignId();
    }

    // Text kept from a previous detach takes precedence over the layer's text
    if (!pendingText.isEmpty()) {
      designText = pendingText;
    }

    editText.setText(designText);
    // Puts the cursor after the last character.
    editText.setSelection(editText.getText().length());

    // Starts following layout changes so the views move once the keyboard appears.
    updateKeyboardLayout(true);

    textMeasurer = new TextDrawer();
    // The measuring paint copies the field's typeface and size so its line height matches the
    // lines the EditText draws.
    Paint paintMeasure = textMeasurer.getTextPaint();
    paintMeasure.setTypeface(this.editText.getTypeface());
    paintMeasure.setTextSize(this.editText.getTextSize());

    designAdapter = new OptionAdapter();
    designAdapter.setData(config.getTextColorList());

    // Preselects and scrolls to the first item whose color equals selectedDesignId; with no match
    // nothing is selected and the id stays as it is.
    for (ColorItem item : (ArrayList<ColorItem>) config.getTextColorList()) {
      if (item.getConfig().getColor() == selectedDesignId) {
        designAdapter.setSelection(item);
        designList.scrollToPosition(designAdapter.getEntityPosition(item));
        break;
      }
    }

    designList.setAdapter(designAdapter);

    // A click only records the id; the layer itself changes at detach.
    designAdapter.setOnItemClickListener(item -> {
      setSelectedDesign((ColorItem) item);
    });
  }

  @Override
  protected int onBeforeDetach(View toolPanel, boolean canceled) {
    super.onBeforeDetach(toolPanel, canceled);

    // A canceled exit clears the layer list selection, and nothing is saved below.
    if (canceled) {
      layerSettings.setSelected(null);
    }

    if (contentView != null) {
      // Slides the content from its current offset, which may include the keyboard shift, down by
      // its measured height.
      AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.playTogether(
          ObjectAnimator.ofFloat(contentView, "translationY", contentView.getTranslationY(), contentView.getMeasuredHeight())
      );
      animatorSet.addListener(new AnimationEndListener(toolPanel));
      animatorSet.setDuration(300);
      animatorSet.start();
    }

    // Removing the listener and zeroing the offsets before the keyboard hides keeps its layout
    // change from moving the views again.
    updateKeyboardLayout(false);

    setKeyboardVisible(false);
    StateHandler stateHandler = getStateHandler();
    UiStateObviLix textSettings = stateHandler.getStateModel(UiStateObviLix.class);
    // Stored even on cancel, so the next new layer starts with this design.
    textSettings.setSelectedDesignId(selectedDesignId);

    if (!canceled) {
      if (this.editText != null) {
        // Text is trimmed before saving, so blank text counts as empty.
        saveTextLayer(this.editText.getText().toString().trim(), selectedDesignId);
      }
    }

    // 300 matches the duration of the animations started here.
    return 300;
  }

  @Override
  protected void onDetached() {
    // Keeps the untrimmed text for the next attach.
    pendingText = this.editText != null ? this.editText.getText().toString() : null;
    // Finds the bottom bar again from the window root and clears any offset left on it.
    View bottomBar = this.rootContainer != null ? this.rootContainer.getRootView() : null;
    bottomBar = bottomBar != null ? bottomBar.findViewById(LayoutIds.bottomBar) : null;

    if (bottomBar != null) {
      bottomBar.setTranslationY(0);
    }
  }

  /**
   * Four outcomes: non-blank text with no edited layer creates an ObviLixLayerSettings from the
   * asset of the stored layout id; non-blank text with an edited layer updates and reselects it;
   * blank text with an edited layer removes it; blank text without one does nothing.
   */
  private void saveTextLayer(String text, int desingId) {
    if (!text.trim().isEmpty()) {
      if (obviLixSettings == null) {
        StateHandler stateHandler = getStateHandler();
        UiStateObviLix textSettings = stateHandler.getStateModel(UiStateObviLix.class);
        AssetConfig assetConfig = stateHandler.getStateModel(AssetConfig.class);
        Object layoutAsset = assetConfig.requireAsset(ObviLix.class, textSettings.getSelectedLayoutId());
        ObviLixLayerSettings newSettings = stateHandler.createSettingsModel(ObviLixLayerSettings.class, layoutAsset);
        newSettings.setText(text);
        newSettings.setOverlayColor(desingId);
        CanvasSettings canvasSettings = stateHandler.getStateModel(CanvasSettings.class);
        // With auto-select the new layer goes through updateLayer; otherwise it is added and the
        // end state is saved.
        if (canvasSettings.getAutoSelectSprites()) {
          layerSettings.updateLayer(newSettings);
        } else {
          layerSettings.addLayer(newSettings);
          saveEndState();
        }
      } else {
        obviLixSettings.setText(text);
        obviLixSettings.setOverlayColor(desingId);
        layerSettings.setSelected(obviLixSettings);
      }
    } else if (obviLixSettings != null) {
      layerSettings.removeLayer(obviLixSettings);
    }
  }

  /**
   * Removing first means repeated calls with true leave exactly one registration. Passing false
   * also resets the edit text and bottom bar offsets to zero.
   */
  public void updateKeyboardLayout(boolean keyboardVisible) {
    if (rootContainer != null) {
      rootContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      if (keyboardVisible) {
        rootContainer.getViewTreeObserver().addOnGlobalLayoutListener(this);
      } else {
        editText.setTranslationY(0);

        if (bottomBar != null) {
          bottomBar.setTranslationY(0);
        }
      }
    }
  }

  public LegacyObviLixToolPanel(StateHandler stateHandler) {
    super(stateHandler);
    config = stateHandler.getStateModel(UiConfigObviLix.class);
    layerSettings = stateHandler.getStateModel(LayerListSettings.class);
  }

  @Override
  public void onGlobalLayout() {
    if (rootContainer != null) {
      // The rect comes from RectPool and is returned at the end of this method.
      Rect visibleRect = ViewRectUtils.getVisibleRect(rootContainer.getRootView());
      int[] location = new int[2];
      rootContainer.getLocationOnScreen(location);

      if (location[1] < visibleRect.top) {
        location[1] += visibleRect.top;
      }

      if (editText != null && bottomBar != null && editorContainer != null) {
        // The editor gets the visible height minus the bar height; for example 1200 px visible and
        // a 150 px bar give 1050 px.
        editorContainer.getLayoutParams().height = visibleRect.height() - bottomBar.getHeight();
        editorContainer.invalidate();

        // Push the bottom bar and the design list up so they stay above the keyboard
        float bottomBarTop = ViewRectUtils.getViewTop(bottomBar);
        float bottomBarBottom = bottomBarTop + bottomBar.getHeight();
        // Example: bar top 1700, height 150 and visible bottom 1000 give an overbound of 850, so
        // the bar moves up 850 px; a bar fully inside gives a negative value and no shift.
        float overbound = bottomBarBottom - visibleRect.bottom;

        bottomBar.setTranslationY(-Math.max(0, overbound));
        // visibleRect is then reset through RectUtils with the bar's shifted top and bottom, and
        // the list below is measured against that rect.
        RectUtils.setVerticalRange(visibleRect, bottomBarTop + bottomBar.getTranslationY(), bottomBarBottom + bottomBar.getTranslationY());

        float listTop = ViewRectUtils.getViewTop(designList);
        float listBottom = listTop + designList.getHeight();
        overbound = listBottom - visibleRect.bottom;
        designList.setTranslationY(-Math.max(0, overbound));
        RectUtils.setVerticalRange(visibleRect, listTop + designList.getTranslationY(), listBottom + designList.getTranslationY());

        float editTextTop = ViewRectUtils.getViewTop(editorContainer);
        // The editor is pushed below the bar's bottom only when the bar sits in the upper half of
        // the rect, and it is never moved up here.
        if (bottomBarTop < visibleRect.centerY()) {
          editorContainer.setTranslationY(Math.max(0, bottomBarBottom - editTextTop));
        }

        // Show as many lines as fit into the remaining visible height
        int maxLines = Math.max(1, (int) ((visibleRect.height() - bottomBar.getHeight()) / textMeasurer.getLineHeight()));
        // setMaxLines requests a new layout, which calls this listener again, so the values are
        // only set when they change.
        if (maxLines != editText.getMaxLines()) {
          editText.setMinLines(maxLines);
          editText.setMaxLines(maxLines);
        }
      }

      RectPool.recycle(visibleRect);
    }
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Any IME action leaves the current tool, and the event is always consumed.
    // An Enter key reports its press and its release: only the press leaves.
    if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) return true;
    UiStateMenu settings = getStateHandler().getStateModel(UiStateMenu.class);
    settings.leaveCurrentTool(false);
    return true;
  }

  private void setKeyboardVisible(boolean visible) {
    if (editText != null) {
      // The input method service is reached through the application context from AppContext.
      InputMethodManager imm = (InputMethodManager) AppContext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      if (visible) {
        // The field takes focus first, because showSoftInput works on the focused view.
        editText.requestFocusFromTouch();
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
      } else {
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
      }
    }
  }

  private void setSelectedDesign(ColorItem item) {
    // The clicked item's color becomes the design id.
    selectedDesignId = item.getConfig().getColor();
  }
}
