/*
 * Rebuilds a log entry's image list from its JSON array text with Gson.
 */
package com.zallario.log.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zallario.log.bean.ImageGroup;

import java.util.ArrayList;
import java.util.List;

public class JsonUtils
{
    /**
     * The images of a log entry from their JSON array; an empty list when the entry has none.
     */
    public static List<ImageGroup> getImageList(String imageJson)
    {
        if (imageJson == null || "".equals(imageJson))
        {
            return new ArrayList<>();
        }
        // The TypeToken keeps the element type, so Gson builds ImageGroup objects rather than
        // maps. The JSON text "null" returns null, not an empty list.
        return new Gson().fromJson(imageJson, new TypeToken<List<ImageGroup>>()
        {
        }.getType());
    }
}
