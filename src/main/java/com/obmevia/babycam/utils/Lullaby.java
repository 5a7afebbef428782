/*
 * Holds a lullaby's URI string and file name; the SerializedName keys fix the JSON field names
 * Gson uses, and getUri parses the stored string on each call.
 */
package com.obmevia.babycam.utils;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

public class Lullaby
{
    @SerializedName("uriString")
    private String uriString;

    @SerializedName("fileName")
    private String fileName;

    public Lullaby(String uriString, String fileName)
    {
        this.uriString = uriString;
        this.fileName = fileName;
    }

    public String getFileName()
    {
        return fileName;
    }

    public Uri getUri()
    {
        return Uri.parse(uriString);
    }

    public String getUriString()
    {
        return uriString;
    }
}
