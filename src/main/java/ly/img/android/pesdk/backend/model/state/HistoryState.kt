package ly.img.android.pesdk.backend.model.state

import ly.img.android.pesdk.backend.model.state.manager.ImglyState
import ly.img.android.pesdk.backend.model.state.manager.Settings

/**
 * Undo and redo of the settings, per history level: the main menu works on level 0, a tool on
 * the level above its parent. Each level keeps the snapshots saved at it and the position of the
 * current one.
 */
open class HistoryState : ImglyState() {

    private class Level {
        val snapshots = ArrayList<Map<Class<*>, Settings.SaveState>>()
        var position = -1
    }

    private val levels = HashMap<Int, Level>()

    private fun level(level: Int) = levels.getOrPut(level) { Level() }

    fun canUndo(level: Int): Boolean = level(level).position > 0

    fun canRedo(level: Int): Boolean = level(level).let { it.position < it.snapshots.size - 1 }

    /**
     * Saves the current values of the given settings at the level, after its current snapshot;
     * the snapshots that could be redone are dropped. Values equal to the current snapshot (as after
     * an undo) record no step. Sends HISTORY_CREATED.
     */
    fun saveState(level: Int, settingsClasses: Array<Class<out Settings>>) {
        val snapshot = snapshotOf(settingsClasses)
        val history = level(level)
        if (history.snapshots.getOrNull(history.position) != snapshot) {
            while (history.snapshots.size > history.position + 1) {
                history.snapshots.removeAt(history.snapshots.size - 1)
            }
            history.snapshots.add(snapshot)
            history.position = history.snapshots.size - 1
        }
        notifyChange(HISTORY_CREATED)
    }

    /**
     * Adds the current values of the given settings to the level's current snapshot, without a new
     * step: they are unchanged since it was made. A level without a snapshot gets its first.
     */
    fun saveSettings(level: Int, settingsClasses: Array<Class<out Settings>>) {
        val history = level(level)
        if (history.position < 0) {
            saveState(level, settingsClasses)
        } else {
            history.snapshots[history.position] = history.snapshots[history.position] + snapshotOf(settingsClasses)
        }
    }

    private fun snapshotOf(settingsClasses: Array<Class<out Settings>>): Map<Class<*>, Settings.SaveState> {
        val snapshot = LinkedHashMap<Class<*>, Settings.SaveState>()
        for (settingsClass in settingsClasses) {
            val settings = getSettings(settingsClass)
            if (settings.canUndo()) {
                snapshot[settingsClass] = settings.createSaveState()
            }
        }
        return snapshot
    }

    /** Goes back to the previous snapshot of the level, for the given settings. Sends UNDO. */
    fun undo(level: Int, settingsClasses: Array<Class<out Settings>>) {
        val history = level(level)
        if (history.position > 0) {
            history.position--
            revert(history.snapshots[history.position], settingsClasses.toSet())
            notifyChange(UNDO)
        }
    }

    /** Goes forward to the next snapshot of the level. Sends REDO. */
    fun redo(level: Int) {
        val history = level(level)
        if (history.position < history.snapshots.size - 1) {
            history.position++
            revert(history.snapshots[history.position], null)
            notifyChange(REDO)
        }
    }

    /** The level's current state is the one in force: the history of the levels above it ends. */
    fun applyLevel(level: Int) {
        levels.keys.removeAll { it > level }
    }

    /** Restores the first snapshot of the level, and the level's history ends. */
    fun revertTo(level: Int) {
        levels.remove(level)?.snapshots?.firstOrNull()?.let { revert(it, null) }
    }

    /**
     * The history goes back to the level of a tool that is left: what was saved at it and above
     * ends, so the next tool at this level starts its own history.
     */
    fun setLevel(level: Int) {
        levels.keys.removeAll { it >= level }
    }

    /** Drops the snapshots after the level's current one. */
    fun setRedoLevel(level: Int) {
        val history = levels[level] ?: return
        while (history.snapshots.size > history.position + 1) {
            history.snapshots.removeAt(history.snapshots.size - 1)
        }
    }

    private fun revert(snapshot: Map<Class<*>, Settings.SaveState>, only: Set<Class<*>>?) {
        for ((settingsClass, saveState) in snapshot) {
            if (only == null || settingsClass in only) {
                (getSettings(settingsClass) as Settings).revertState(saveState)
            }
        }
    }

    companion object {
        const val UNDO = "HistoryState.UNDO"
        const val REDO = "HistoryState.REDO"
        const val HISTORY_CREATED = "HistoryState.HISTORY_CREATED"
    }
}
