package com.alratia.pipemeasurelibrary.bean;

/** An integer image point handed to the pipe-measure library. */
public class Point {
    private int x;
    private int y;

    public Point() {
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
