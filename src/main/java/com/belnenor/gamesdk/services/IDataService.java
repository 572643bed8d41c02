/*
 * Reads and sets one persisted kick flag.
 */
package com.belnenor.gamesdk.services;

public interface IDataService {
    boolean getKick();

    void writeKick();
}
