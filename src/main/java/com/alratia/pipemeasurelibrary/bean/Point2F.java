package com.alratia.pipemeasurelibrary.bean;

/** A circle (centre and radius in image pixels), as the pipe-measure library returns it. */
public class Point2F {
    private double x;
    private double y;
    private double r;

    public Point2F() {
    }

    public Point2F(double x, double y, double r) {
        this.x = x;
        this.y = y;
        this.r = r;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getR() {
        return r;
    }
}
