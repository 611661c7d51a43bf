/*
 * Gson-mapped upload response with one nullable needUpdate flag. needUpdate() returns the Boolean
 * as is, so callers must handle null.
 */
package com.pax.vas.garvoro.event.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EventUploadResponseDto implements Serializable {

    @Expose
    @SerializedName(value = "needUpdate")
    private Boolean needUpdate;

    public Boolean needUpdate() {
        return needUpdate;
    }
}
