/*
 * Holds a reference to the caller's item list. The context, saved-state Bundle and config passed
 * to the constructor are not kept.
 */
package app.ui.holder;

import android.content.Context;
import android.os.Bundle;

import items.ListItem;

import java.util.List;

import config.HolderConfig;

public class ItemListHolder {

    private final List<ListItem> items;

    public ItemListHolder(final Context context, final List<ListItem> items, Bundle state, final HolderConfig config) {
        this.items = items;
    }
}
