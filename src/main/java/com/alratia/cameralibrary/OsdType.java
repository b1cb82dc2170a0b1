package com.alratia.cameralibrary;

/** What an OSD line shows: fixed text or a live value. */
public enum OsdType {
    Text, Time, Distance, Slope, Speed, Gps, PipeId
}
