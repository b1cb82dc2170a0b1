/*
 * Room entity for one row of the OsdContentInfo table: uid is the primary key, and the text is
 * stored in a column named textTitle, not txtContent, so queries must use that column name.
 */
package com.alratia.cameralibrary;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A stored OSD text. */
@Entity(tableName = "OsdContentInfo")
public class OsdContentInfo {
    @PrimaryKey
    private long uid;
    @ColumnInfo(name = "textTitle")
    private String txtContent;

    public OsdContentInfo(long uid, String txtContent) {
        this.uid = uid;
        this.txtContent = txtContent;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getTxtContent() {
        return txtContent;
    }

    public void setTxtContent(String txtContent) {
        this.txtContent = txtContent;
    }
}
