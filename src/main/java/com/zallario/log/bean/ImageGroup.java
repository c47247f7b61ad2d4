/*
 * Gson maps image_id by its field name, so renaming the field changes the JSON key.
 */
package com.zallario.log.bean;

/**
 * One image of a log entry, an element of the image JSON array (read and written by Gson).
 */
public class ImageGroup
{
    private String image_id;
}
