/*
 * Lists and opens packaged Android assets through a static context, logging each opened name.
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class AssetManagerE
{
   /**
    * Set this before calling list or open, which dereference it.
    */
   public static Context m_context = null;
   public final String[] list(String path) throws IOException
   {
        return m_context.getAssets().list(path);
    }
    public final InputStream open(String fileName) throws IOException {
        Log.i("wyclog",fileName);
        return m_context.getAssets().open(fileName);
    }
}
