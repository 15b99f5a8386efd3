package ly.img.android.pesdk.ui.activity

import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

/**
 * True when closing the editor would lose edits, so the user is asked first: the session holds
 * changes that count for the export (trim changes only unless [ignoreTrim]).
 */
internal fun StateHandler.hasExitMessage(ignoreTrim: Boolean): Boolean =
    this[EditorSaveState::class].hasChanges(ignoreTrim)
