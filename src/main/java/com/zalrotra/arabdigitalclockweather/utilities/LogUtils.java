/*
 * Each log line goes to logcat and, when external storage is mounted, is appended with a timestamp
 * to log.ldx. Once log.ldx passes 1 MiB it becomes the single backup logb.ldx, replacing any
 * earlier backup. The other helpers stand apart from logging: a reusable info dialog, two-digit
 * formatting, PNG save and load in the skins directory, a beep that respects the ringer mode, and
 * external-storage paths.
 */
package com.zalrotra.arabdigitalclockweather.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.text.SpannableString;
import android.text.format.Time;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotra.arabdigitalclockweather.AppState;
import com.zalrotra.arabdigitalclockweather.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * Logging plus file and UI helpers. Nothing is logged unless AppState.logActivity is set, which
 * comes from the logActivity preference.
 */
public class LogUtils{

    /**
     * Last dialog shown, kept so that showDialog can close it before opening the next one.
     */
    private static AlertDialog logDialog;
    private static int dialogCount = 0;

    public static File getLogFile() {
        return new File(getLogDir(), "log.ldx");
    }

    /**
     * The DecimalFormat pattern 00 pads to at least two digits: 7 gives 07, 42 gives 42, and 123
     * stays 123.
     */
    public static String formatTwoDigits(int value)
    {
        char[] pattern = new char[2];
        Arrays.fill(pattern, '0');
        return new DecimalFormat(String.valueOf(pattern)).format(value);
    }

    /**
     * Falls back to 0.01 when the package info cannot be read.
     */
    public static String getAppVersion(Context c) {
        String versionName = "0.01";
        try {
            PackageInfo pInfo = c.getPackageManager().getPackageInfo("com.zalrotra.arabdigitalclockweather", 0);
            versionName = pInfo.versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showDialog(Context ctx, String title, String message)
    {
        if ((logDialog != null) && (logDialog.isShowing())) {
            try {
                logDialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        TextView textView = new TextView(ctx);
        textView.setTextSize(15.0F);
        textView.setPadding(25, 10, 25, 35);
        SpannableString str = new SpannableString(message);
        // The movement method set below is what makes the web links respond to taps.
        Linkify.addLinks(str, Linkify.WEB_URLS);
        textView.setText(str);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(title);
        builder.setView(textView);
        // The neutral button's handler is empty; the dialog's default button behaviour is what
        // closes it.
        builder.setNeutralButton(ctx.getResources().getString(R.string.cookies_ok), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialogInterface, int i)
            {
            }
        });
        logDialog = builder.show();
    }

    /**
     * The stack trace is always printed to standard error; the message and frames go to the log
     * only when logging is on.
     */
    public static void logException(Exception e) {
        e.printStackTrace();
        if (AppState.logActivity) {
            LogUtils.appendLog(e.toString());
            LogUtils.appendLog(Arrays.toString(e.getStackTrace()));
        }
    }

    public static void appendLog(String message) {
        if (!AppState.logActivity) {
            return;
        }
        Log.d("dcwwidget", message);
        try{
            boolean fileLogging = AppState.logActivity;
            if (fileLogging) {
                // File output needs mounted external storage; without it the line reaches logcat
                // only.
                fileLogging = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
            }

            if(fileLogging){
                File logFile = getLogFile();

                if (!getLogDir().exists()) {
                    getLogDir().mkdirs();
                }

                // At 1048576 bytes (1 MiB) the old backup is deleted and the log is renamed over
                // it, so the next write starts a fresh file. If deleting the backup fails, no
                // rename happens and the current file keeps growing.
                if (logFile.length() > 1048576L) {
                    File renamedFile = getBackupLogFile();
                    if (renamedFile.exists()) {
                        if (renamedFile.delete())
                            logFile.renameTo(renamedFile);
                    } else
                        logFile.renameTo(renamedFile);

                }

                Time time = new Time();
                time.setToNow();
                // Timestamp to the minute, as year.month.day hour:minute.
                String date = time.format("%Y.%m.%d %H:%M");

                // Opened in append mode and closed in finally, so a failed write still releases
                // the file.
                FileWriter writer = new FileWriter(logFile, true);
                try {
                    writer.write(date + " - " + message +
                            "\n");
                    writer.flush();
                } finally {
                    writer.close();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as PNG into the skins directory, where the quality value has no effect
     * because PNG is lossless. Once the stream is open it is always closed, and any exception
     * makes the result false.
     */
    public static boolean saveBitmap(Bitmap bitmap, String filename) {
        String path = LogUtils.getSkinsDir();
        File file = new File(path, filename);
        boolean result = true;
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * decodeFile gives null for a file that is missing or cannot be decoded, so callers should
     * expect null.
     */
    public static Bitmap loadBitmap(String filename) {
        Bitmap bitmap = null;
        String path = LogUtils.getSkinsDir();
        try {

            bitmap = BitmapFactory.decodeFile(path + "/" + filename);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static File getBackupLogFile() {
        return new File(getLogDir(), "logb.ldx");
    }

    /**
     * Silent and vibrate modes suppress the beep. The player releases itself when playback
     * completes, and if MediaPlayer.create returns null nothing plays.
     */
    public static void playTimeBeep(Context context) {
        boolean quietMode = false;
        AudioManager audiomanager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        switch( audiomanager.getRingerMode() ){
            case AudioManager.RINGER_MODE_NORMAL:
                break;
            case AudioManager.RINGER_MODE_SILENT:
                quietMode = true;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                quietMode = true;
                break;
        }

        if (!quietMode) {
            MediaPlayer mp = MediaPlayer.create(context, R.raw.time_beep);
            if ( mp != null ) {
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer player) {
                        player.release();
                    }
                });
                mp.start();
            }
        }
    }

    /**
     * Same rotation as in appendLog, but without the size check. If deleting the backup fails,
     * both files are left as they are.
     */
    public static void rotateLog() {
        File logFile = getLogFile();
        File backupFile = getBackupLogFile();
        try {
            if (backupFile.exists()) {
                if (backupFile.delete())
                    logFile.renameTo(backupFile);
                return;
            }
            logFile.renameTo(backupFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getStorageDir() {
        return Environment.getExternalStorageDirectory().toString();
    }

    public static String getAppDir() {
        String path = Environment.getExternalStorageDirectory().toString() + "/arabdigitalclockweather";
        try {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            path = Environment.getExternalStorageDirectory().toString();
        }
        return path;
    }

    /**
     * Skins directory inside the app directory, created along with any parents; saveBitmap and
     * loadBitmap read and write here.
     */
    public static String getSkinsDir() {
        String path = Environment.getExternalStorageDirectory().toString() + "/arabdigitalclockweather/skins";
        try {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            path = Environment.getExternalStorageDirectory().toString();
        }
        return path;
    }

    /**
     * Log files sit in a DigitalClockWeather directory, apart from the arabdigitalclockweather app
     * directory. This method does not create it; appendLog does.
     */
    private static File getLogDir() {
        return new File(
                Environment.getExternalStorageDirectory().toString()
                        + File.separator + "DigitalClockWeather");
    }
}
