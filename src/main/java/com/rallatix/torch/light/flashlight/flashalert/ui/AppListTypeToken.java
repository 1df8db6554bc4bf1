/*
 * Captures the generic type ArrayList<AppItem> so Gson can deserialize the saved app selection
 * list.
 */
package com.rallatix.torch.light.flashlight.flashalert.ui;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import model.AppItem;

public final class AppListTypeToken extends TypeToken<ArrayList<AppItem>> {
}
