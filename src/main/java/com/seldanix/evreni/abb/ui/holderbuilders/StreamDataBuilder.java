/*
 * Holds two color ints fixed at construction and an ActionListener that stays null until
 * setActionListener is called; buildStreamData receives a context, a StreamDataHolder, the item to
 * show and the item currently playing.
 */
package com.seldanix.evreni.abb.ui.holderbuilders;

import android.content.Context;
import android.view.View;

import com.seldanix.evreni.abb.backend.models.StreamData;
import com.seldanix.evreni.abb.ui.holders.StreamDataHolder;

public class StreamDataBuilder {
    private int highlightedColor;
    private int defaultColor;
    private ActionListener actionListener;

    public StreamDataBuilder(int highlightedColor, int defaultColor){
        this.highlightedColor = highlightedColor;
        this.defaultColor = defaultColor;
    }

    /**
     * Three callbacks, each handed the StreamData item and the View the event came from.
     */
    public interface ActionListener{
        void onSelected(StreamData data, View view);
        void onHeld(StreamData data, View view);
        void onOptionsSelected(StreamData data, View view);
    }

    public ActionListener getActionListener() {
        return actionListener;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void buildStreamData(Context context, StreamDataHolder holder, StreamData data, StreamData currentlyPlaying){

    }
}
