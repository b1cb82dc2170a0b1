/*
 * Holds a computed center's x and y coordinates, exposed through getters only.
 */
package com.alratia.pipemeasurelibrary.bean;

public class CalculateCenter {
    private double x, y;

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
