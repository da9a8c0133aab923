package unnamed;

/**
* Sound settings and invitation handling.
*/
public final class SoundSettings implements ItemEventListener {
    private PlayerListMenu playerList;

    public SoundSettings() {
    }
    
    /** Applies the event sound preferences. */
    public static void applyEventSounds() {
        // Each event sound has its own flag, on by default.
        if (Preferences.getBoolean(Preferences.store, "1.0.0", "1fxevent", true, true))
            SoundPlayer.playSound(1);
        if (Preferences.getBoolean(Preferences.store, "1.0.0", "2fxevent", true, true))
            SoundPlayer.vibrate();
    }
    
    /**
     * Returns the volume level for event sounds.
     * @return volume level
     */
    public static int getVolumeLevel() {
        // Level 2 is used when nothing is stored.
        return Preferences.getInt(Preferences.store, "1.0.0", "fxsndvollvl", 2);
    }
    /**
     * Sets the volume level for event sounds.
     * 
     * @param volumeLevel the volume level preference
     * @param saveValue true to store the preference, false to only
     *                  apply it until restart
     */
    public static void setVolumeLevel(final int volumeLevel,
                                      final boolean saveValue) {
        // The volume applies at once; it is stored only when asked.
        SoundPlayer.setVolume(volumeLevel);
        if (saveValue)
            Preferences.putInt(Preferences.store, "1.0.0", "fxsndvollvl", volumeLevel, true);
    }
    
    public SoundSettings(PlayerListMenu playerList) {
        this.playerList=playerList;
    }
    
    public final void onItemEvent(int eventType, Component source, Component target) {
        // Only a selection event (2) from the list while in invite mode sends an invitation.
        if (eventType == 2 && target == playerList &&
            playerList.mode == PlayerListMenu.INVITE) {
                TableClient.invite(playerList.getSelectedName(),
                                         TableManager.
                                         getCurrentTable().tableInfo.tableId);
                TableManager.getCurrentTable().view.appendLog(
                         Strings.get("_invsend1 ") + playerList.getSelectedName() +
                         Strings.get(" _invsend2"));
            }
    }
}
