/*
 * Keeps the kick flag in the app's private gamesdk preferences. getKick reads false until
 * writeKick stores true, and nothing here ever clears it again.
 */
package com.belnenor.gamesdk.services;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefDataService implements IDataService {
    private static final String KICK = "kick";
    private final SharedPreferences preferences;

    public SharedPrefDataService(Context context) {
        preferences = context.getSharedPreferences("gamesdk", Context.MODE_PRIVATE);
    }

    @Override
    public boolean getKick() {
        return preferences.getBoolean(KICK, false);
    }

    @Override
    public void writeKick() {
        preferences.edit().putBoolean(KICK, true).apply();
    }
}
