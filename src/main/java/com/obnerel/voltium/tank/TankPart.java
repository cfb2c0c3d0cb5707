/*
 * Lists the three tank block parts, each with a string key; only walls may form a tank's edges and
 * corners.
 */
package com.obnerel.voltium.tank;

public enum TankPart {
    WALL("wall"),
    WINDOW("window"),
    VALVE("valve");

    private final String key;

    TankPart(String key) {
        this.key = key;
    }

    public String key() {
        return key;
    }
}
