/*
 * Integer codes 1 to 3 for three tracer positioning frequencies.
 */
package com.alratia.robot.ConstantEnum;

public class TracerPositionFrequencyEmun {

    public final static int F512Hz = 1;

    public final static int F640Hz =2;

    public final static int F33KHz =3;
}
