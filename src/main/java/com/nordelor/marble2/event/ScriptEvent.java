/*
 * Holds a script and the rule for when it runs, which trigger checks against the scene's current
 * leader. The type picks the rule, area gives the trigger rectangle, and actor is the marble
 * handed to each new script. Types 1, 3 and 4 remove the event from the level's debugRects when
 * they fire, while types 0 and 2 stay and can fire again.
 */
package com.nordelor.marble2.event;

import com.nordelor.marble2.config.GameState;
import com.nordelor.marble2.font.FontBatch;
import com.nordelor.marble2.script.ScriptContext;
import com.nordelor.marble2.script.ScriptRunner;
import com.nordelor.marble2.sprite.TileMap;
import com.nordelor.marble2.sprite2.Marble;
import com.nordelor.marble2.util.Rect;
import com.nordelor.marble2.weather.WeatherScene;

public class ScriptEvent {
    public String script;
    /**
     * Picks the rule used by trigger; any value other than 0 to 4 makes trigger do nothing and
     * return false.
     */
    public int type;
    public boolean persistent;
    public Rect area;
    public Marble actor;

    boolean active;

    public ScriptEvent(boolean persistent, Marble owner) {
        this.persistent = persistent;
        this.actor = owner;
    }

    public void setType(WeatherScene world, int type) {
        this.type = type;
    }

    /**
     * Locks on this event while removing it from level.debugRects.
     */
    public void removeFrom(TileMap level) {
        synchronized (this) {
            level.debugRects.removeElement(this);
        }
    }

    public void setArea(TileMap level, int x, int y, int width, int height) {
        // Both draw and the type 0 and 4 rules read area, so it must be set here before they run.
        area = new Rect(x, y, width, height);
    }

    public void draw(FontBatch g, int x, int y) {
        g.setColor(0x880000FF);
        // Subtracts the camera position x, y so the rectangle lands in screen space.
        g.drawRect(area.x - x, area.y - y, area.width, area.height);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Returns true only when a type 0, 2 or 4 rule starts the script; types 1 and 3 start it on
     * every call and still return false.
     */
    public boolean trigger(WeatherScene world) {
        Marble marble = world.currentLeader();
        TileMap level = world.sceneManager;
        if (type == 1) {
            ScriptRunner.start(ScriptRunner.newScript(script, this.actor, this.active));
            removeFrom(level);
        } else if (type == 0 && marble.cellChanged) {
            if (area.isWithinBounds(marble.x, marble.y)) {
                ScriptRunner.start(ScriptRunner.newScript(script, this.actor, this.active));
                return true;
            }
        } else if (type == 4) {
            if (area.isWithinBounds(marble.x, marble.y)) {
                ScriptRunner.start(ScriptRunner.newScript(script, this.actor, this.active));
                removeFrom(level);
                return true;
            }
        } else if (type == 2) {
            // Type 2 needs a visible actor, a current leader that is nearby and is not the actor,
            // and the dismiss key.
            if (!actor.isVisible()) {
                return false;
            }
            if (!marble.equals(actor)) {
                if (marble.isNearby(actor)) {
                    if (GameState.isDismissKey()) {
                        // Turns the actor to the current leader's animation index before the
                        // script starts.
                        actor.changeDirection(marble.getAnimIndex());
                        ScriptRunner.start(ScriptRunner.newScript(script, this.actor, this.active));
                        GameState.resetInput();
                        return true;
                    }
                }
            }
        } else if (type == 3) {
            ScriptContext context = ScriptRunner.newScript(script, this.actor, this.active);
            // skipWait is set on the context before start hands it to the runner.
            context.skipWait = true;
            ScriptRunner.start(context);
            removeFrom(level);
        }

        return false;
    }

    public String toString() {
        // Reads actor.typeId, so actor must be non-null here.
        return "event[script=" + script + " npc=" + actor.typeId + " rect=" + area + " stype=" + type + "]";
    }
}
