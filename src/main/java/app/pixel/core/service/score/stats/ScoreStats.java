/*
 * Keeps level and exp in the score_stats preferences, fetched through the ServiceHub context on
 * every call. addExp is the only method that changes both; setShareStatus writes its own key.
 */
package app.pixel.core.service.score.stats;

import android.content.Context;
import android.content.SharedPreferences;

import app.pixel.core.manager.ServiceHub;

/**
 * The player's level and the exp gathered inside it, kept across runs. Level n is full at
 * n * 200 exp; the exp past it carries over into the next level.
 */
public class ScoreStats {

    private SharedPreferences prefs() {
        return ServiceHub.getContext().getSharedPreferences("score_stats", Context.MODE_PRIVATE);
    }

    public int getLevel() {
        return prefs().getInt("level", 1);
    }

    public int getExp() {
        return prefs().getInt("exp", 0);
    }

    public int getMaxExp(int level) {
        return level * 200;
    }

    /**
     * Example: level 1 with 150 exp gains 100; 250 reaches 200, leaving 50 at level 2, whose 400
     * is not reached. One call can cross several levels.
     */
    public void addExp(int amount) {
        int level = getLevel();
        int exp = getExp() + amount;
        while (exp >= getMaxExp(level)) {
            exp -= getMaxExp(level);
            level++;
        }
        prefs().edit().putInt("level", level).putInt("exp", exp).apply();
    }

    public void setShareStatus(int status) {
        prefs().edit().putInt("share_status", status).apply();
    }
}
