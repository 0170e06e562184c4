/*
 * Serializes the current game into one numbered save slot through a SaveWriter, reading everything
 * from static GameState fields. After the built-in fields, each registered SaveListener appends
 * its own data, so a loader must read the built-in fields first and then the listener data in
 * registration order. Nothing reaches storage until save() runs at the end. The slot's saved flag,
 * date and time in GameState are updated only afterwards.
 */
package com.nordelor.marble2.save;

import com.nordelor.marble2.config.GameScreen;
import com.nordelor.marble2.config.GameState;
import com.nordelor.marble2.option.OptionEntry;
import com.nordelor.marble2.quest.ItemStack;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Writes one slot in fixed order: date, time, menu items, money, rewards, cached options, then
 * listener data.
 */
public class GameSaver {
    public GameSaver(GameScreen game) {
        this.game = game;
    }

    private String formatDate() {
        // Uses a fixed GMT+8 zone whatever the device zone is; Calendar months start at 0, hence
        // the +1, and the result ends with a dot.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
        return "" + calendar.get(Calendar.YEAR) + "." + (calendar.get(Calendar.MONTH) + 1) + "." + calendar.get(Calendar.DATE) + ".";
    }

    private String formatTime() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
        int minute = calendar.get(Calendar.MINUTE);
        String separator = ":";
        // Pads single-digit minutes, so minute 5 gives ":05"; Calendar.HOUR is the 12-hour field
        // (0 to 11), is not padded and has no AM/PM marker.
        if (minute < 10) {
            separator = separator + (0);
        }

        return "" + calendar.get(Calendar.HOUR) + separator + minute;
    }

    public void onSlotChanged(int slot) {
    }

    public void saveSlot(int slot) {
        // The file name is saveName followed by the slot number, so slot 2 writes saveName + "2".
        SaveWriter saveWriter = new SaveWriter(GameState.saveDirectory, GameState.saveName + slot);
        String date = this.formatDate();
        saveWriter.writeUTF(date);
        String time = this.formatTime();
        saveWriter.writeUTF(time);
        // The count comes first so a reader knows how many index and quantity pairs follow.
        saveWriter.writeInt(GameState.menuItems.length);

        int i;
        for (i = 0; i < GameState.menuItems.length; ++i) {
            ItemStack item = GameState.menuItems[i];
            saveWriter.writeInt(item.index);
            saveWriter.writeInt(item.getQuantity());
        }

        saveWriter.writeInt(GameState.money);
        // No length is written for rewards, so a reader must already know how many entries there
        // are.
        for (i = 0; i < GameState.rewards.length; ++i) {
            saveWriter.writeInt(GameState.rewards[i].value);
        }

        saveWriter.writeInt(GameState.cache.size());
        Enumeration e = GameState.cache.elements();

        while (e.hasMoreElements()) {
            OptionEntry option = (OptionEntry) e.nextElement();
            saveWriter.writeUTF(option.name);
            // getValue is used rather than the raw field, so key-backed entries store the live
            // value, such as the current money.
            saveWriter.writeInt(option.getValue());
        }

        for (i = 0; i < this.listeners.size(); ++i) {
            ((SaveListener) this.listeners.elementAt(i)).onSave(saveWriter);
        }

        saveWriter.save();
        GameState.slotSaved[slot] = true;
        GameState.slotDates[slot] = date;
        GameState.slotTimes[slot] = time;
    }

    /**
     * Holds SaveListener instances; saveSlot casts each element and calls them in insertion order.
     */
    public Vector listeners = new Vector();

    public GameScreen game;
}
