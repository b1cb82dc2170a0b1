package com.alratia.pipemeasurelibrary.bean;

/** A point in image pixels, as the pipe-measure library returns it. */
public class Point2d {
    private double x;
    private double y;

    public Point2d() {
    }

    public Point2d(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
