/*
 * Extracts a chosen skin's images from a skin package into local PNG files on a background thread
 * while a progress dialog is shown, then reports completion. The constructor shows the dialog,
 * doInBackground runs saveSkinFiles, and onPostExecute dismisses the dialog and calls the
 * SkinCallback on the UI thread. saveSkinFiles removes the old skins directory. Then, for each of
 * six image suffixes, it copies the skin's own drawable or, failing that, the package's default
 * drawable, and always saves under the skin's name. Failures are printed or shown as toasts and do
 * not stop the task.
 */
package com.zalrotra.arabdigitalclockweather.skinning.themes;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.zalrotra.arabdigitalclockweather.R;
import com.zalrotra.arabdigitalclockweather.utilities.LogUtils;
import com.zalrotra.utilities.DrawableLoader;

import java.io.File;

public final class SkinLoaderTask extends AsyncTask {

    /**
     * Shared by all instances; holds only the bitmap currently being saved and is recycled right
     * after each save.
     */
    private static Bitmap previewBitmap = null;
    private String packageName = "";
    private SkinCallback callback = null;
    private String skinName = "";
    Context context;

    private ProgressDialog progressDialog;

    /**
     * Must be created on the UI thread because it shows the progress dialog at once; the dialog
     * stays up until onPostExecute.
     */
    public SkinLoaderTask(Context c, String packageName, String skinName, SkinCallback callback) {
        this.packageName = packageName;
        this.context = c;
        this.callback = callback;
        this.skinName = skinName;
        progressDialog = ProgressDialog.show(
                c,
                c.getResources().getString(R.string.msg_loading_skin),
                c.getResources().getString(R.string.msg_please_wait));
    }

    // save the skin images as files
    private String saveSkinFiles() {

        LogUtils.appendLog("package = " + packageName);
        LogUtils.appendLog("backgroundImage = " + skinName);

        String path = LogUtils.getStorageDir();
        try {
            // Removes a .nomedia entry from the storage directory if one is present.
            File f = new File(path + "/.nomedia");
            if (f.exists()) {
                f.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // clear skins directory
        path = LogUtils.getSkinsDir();
        // Deletes the plain files in the skins directory and then the directory itself; the result
        // is ignored, so a failure here does not stop extraction.
        clearDirectory(path);

        // make sure the app directory exists;
        path = LogUtils.getAppDir();
        try {
            File f = new File(path + "/.nomedia");
            if (!f.exists()) {
                // mkdirs creates the .nomedia entry as a directory, and with it any missing part
                // of the app directory path.
                f.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // extract skin images, falling back to the defaults
            boolean res = this.copySkinImage(skinName + "_flaps", packageName, "");
            if (!res) {
                // The fallback reads default_flaps but saves it as blue_flaps.png, so the output
                // file name is the same whichever source was used.
                res = this.copySkinImage("default_flaps", packageName, skinName + "_flaps");
                if (!res) {
                    // Reached only when both sources fail; the remaining images are still
                    // attempted.
                    showStatus("Error saving skin...");
                }
            }

            res = this.copySkinImage(skinName + "_back", packageName, "");
            if (!res) {
                res = this.copySkinImage("default_back", packageName, skinName + "_back");
                if (!res) {
                    showStatus("Error saving skin...");
                }
            }

            res = this.copySkinImage(skinName + "_date", packageName, "");
            if (!res) {
                res = this.copySkinImage("default_date", packageName, skinName + "_date");
                if (!res) {
                    showStatus("Error saving skin...");
                }
            }

            res = this.copySkinImage(skinName + "_shadow", packageName, "");
            if (!res) {
                res = this.copySkinImage("default_shadow", packageName, skinName + "_shadow");
                if (!res) {
                    showStatus("Error saving skin...");
                }
            }

            res = this.copySkinImage(skinName + "_knobs", packageName, "");
            if (!res) {
                res = this.copySkinImage("default_knobs", packageName, skinName + "_knobs");
                if (!res) {
                    showStatus("Error saving skin...");
                }
            }

            res = this.copySkinImage(skinName + "_time_back", packageName, "");
            if (!res) {
                res = this.copySkinImage("default_time_back", packageName, skinName + "_time_back");
                if (!res) {
                    showStatus("Error saving skin...");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Always null; doInBackground passes it on and onPostExecute ignores it.
        return null;
    }

    /**
     * Posts the toast to the main Looper from a new thread, because this is called from
     * doInBackground rather than the UI thread.
     */
    private void showStatus(final String message) {
        // The worker thread only posts to the main looper, so the toast itself is shown on the
        // main thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        LogUtils.showToast(context, message);
                    }
                });
            }
        });

        thread.start();
    }

    /**
     * skinName here is the drawable resource name and shadows the field. Returns true only when
     * the drawable exists, is a BitmapDrawable and saveBitmap reports success; a drawable of any
     * other type throws on the cast, which yields false.
     */
    private boolean copySkinImage(String skinName, String pkgName, String defaultName) {
        boolean retVal = false;
        try {
            if (defaultName.equals("")) {
                defaultName = skinName;
            }
            Drawable d = DrawableLoader.getDrawable(context, skinName, pkgName);
            if (d == null) {
                retVal = false;
            } else {
                previewBitmap = ((BitmapDrawable) d).getBitmap();
                retVal = LogUtils.saveBitmap(previewBitmap, defaultName + ".png");

                try {
                    // Recycled right after saving to free pixel memory; errors here are ignored.
                    previewBitmap.recycle();
                } catch (Exception e) {
                }
            }

        } catch (Exception e) {
            retVal = false;
        }

        return retVal;
    }

    /**
     * Skips subdirectories, so the final delete fails and returns false if any remain. A path that
     * does not exist also returns false from delete. A null listing returns true without deleting
     * anything.
     */
    private boolean clearDirectory(String path) {
        boolean resp = true;

        try {
            File myDir = new File(path);
            if (myDir.exists()) {
                File[] flist = myDir.listFiles();
                if (flist == null)
                    return true;
                for (int i = 0; i < flist.length; i++) {
                    if (flist[i].isDirectory())
                        continue;
                    flist[i].delete();
                }
            }

            // delete directory
            resp = myDir.delete();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return resp;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return saveSkinFiles();
    }

    @Override
    protected void onPostExecute(Object result) {
        try {
            // Dismissed before the callback runs, because the activity's callback finishes the
            // activity that owns the dialog.
            progressDialog.dismiss();
            if (callback != null) {
                callback.onComplete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
