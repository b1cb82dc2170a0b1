package com.alratia.cameralibrary;

/** When an OSD line is shown, relative to the recording. */
public enum OsdShowTime {
    RecordBefore10S, RecordAfter10S, NoRecord, additional, RecordEnd
}
