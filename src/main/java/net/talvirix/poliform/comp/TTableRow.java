/*
 * A TableRow that holds a map coordinate and an info string for its row, stored and returned
 * unchanged through plain accessors.
 */
package net.talvirix.poliform.comp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableRow;

import com.google.android.gms.maps.model.LatLng;

public class TTableRow extends TableRow {

    /**
     * Null until setInfoData is called; getInfoData returns whatever was last set.
     */
    private LatLng latLng;
    private String infoString;

    public TTableRow(Context context) {
        super(context);
    }

    public TTableRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInfoData(LatLng o) {
        latLng = o;
    }

    public LatLng getInfoData() {
        return latLng;
    }

    public void setInfoString(String s) {
        infoString = s;
    }

    public String getInfoString() {
        return infoString;
    }

}
