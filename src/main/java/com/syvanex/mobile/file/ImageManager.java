/*
 * Keeps a notes app's drawings and notes as files in one folder on external storage, named by a
 * shared base name: pictures as PNG and notes as gzip-compressed data streams with a .jnt
 * extension. The constructor checks once that storage is writable, and every later save and
 * listing depends on that flag. After a PNG is written, the media scanner connection is opened,
 * and its client scans the last written path, stores the returned content Uri, dismisses the
 * progress dialog and notifies the listener. mFileToScan and mImageUri are shared between a save
 * and that callback, so a second save before the scan ends replaces both.
 */
package com.syvanex.mobile.file;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.syvanex.mobile.notelist.NoteFileInfo;
import com.syvanex.mobile.notes.Notes;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ImageManager {
    private static final String TAG = "ImageManager";    
    private static final boolean VERBOSE = false;

    /**
     * Ends with a slash, so file names are appended directly, as in the folder path plus
     * "name.png".
     */
    public static final String PAINTJOY_IMAGE_FOLDER_NAME =  Environment.getExternalStorageDirectory().toString() + "/myletter/";
    /**
     * Static fields initialise in textual order, so the folder name already exists when it is
     * hashed here.
     */
    public static final String PAINTJOY_IMAGE_BUCKET_ID =
            getBucketId(PAINTJOY_IMAGE_FOLDER_NAME);

    /**
     * Replaced by each showProgressDialog call; dismissProgressDialog closes only the most recent
     * one.
     */
    ProgressDialog mProgressDialog;
    private Context mContext;
    /**
     * Computed once in the constructor, so storage mounted or removed later is not noticed.
     */
    private boolean mHasStorage;
    private MediaScannerConnection mMediaScannerConn=null;
    /**
     * Null from the start of each scan until onScanCompleted stores the scanner's Uri; getUri
     * returns whatever is there at the time.
     */
    private Uri mImageUri;       
    /**
     * Every public save wrapper clears this before saving, so it fires only for a listener set
     * before a direct saveImage call.
     */
    private OnImageSavedListener mImageSavedListener;
    /**
     * Read by the scanner client when it connects; note saves also set it but start no scan.
     */
    private String mFileToScan;
    private File mFolder;
    
    public interface OnImageSavedListener {
        void onImageSaved();
    }
    
    public ImageManager(Context cntx)
    {
        mContext = cntx;
        mHasStorage = hasStorage(true);
        if (mHasStorage)
        {
            mFolder = new File(PAINTJOY_IMAGE_FOLDER_NAME);
            if(!mFolder.exists())
            {
                mFolder.mkdir();                
            }
            
            // mkdir creates only the last path element, so the parent folder must be made first;
            // the doubled slash is collapsed by File.
            mFolder = new File(PAINTJOY_IMAGE_FOLDER_NAME + "/.thumbnail/");
            if(!mFolder.exists())
            {
                mFolder.mkdir();                
            }
        }
        // Always null at this point, so one connection is made per instance and reused by every
        // save.
        if (mMediaScannerConn == null) {
            mMediaScannerConn = new MediaScannerConnection(cntx,new PaintJoyScannerClient());
        }
    } 
    
    public Uri getUri() {
        return mImageUri;
    }
    
    public void setImageSavedListener(OnImageSavedListener listener) {
        mImageSavedListener = listener;
    }      
    
    /**
     * String.hashCode can be negative, so the id may carry a leading minus sign.
     */
    public static String getBucketId(String path) {
        return String.valueOf(path.toLowerCase().hashCode());
    }
    
    /**
     * Returns true only if a probe file can be newly created in the storage root; a false result
     * or an IOException gives false.
     */
    private static boolean checkFsWritable() {
        // Create a temporary file to see whether a volume is really writeable.
        String directoryName = Environment.getExternalStorageDirectory().toString();
        File f = new File(directoryName, ".probe");
        try {
            // Remove stale file if any
            if (f.exists()) {
                // createNewFile returns false for an existing file, so a leftover probe would
                // otherwise make writable storage look read-only.
                f.delete();
            }
            if (!f.createNewFile())return false;
            f.delete();
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return false;
    }    
    
    public static boolean hasStorage() {
        return hasStorage(true);
    }

    /**
     * Mounted storage passes, with the probe when writing is required; a read-only mount passes
     * only when writing is not required, so MEDIA_MOUNTED_READ_ONLY with true gives false; any
     * other state gives false.
     */
    public static boolean hasStorage(boolean requireWriteAccess) {
        boolean writable = true;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (requireWriteAccess) {
                writable = checkFsWritable();
            } else {
                writable = true;
            }
        } else if (!requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            writable = true;
        } else {
            writable = false;
        }
        return writable;
    }
    
    /**
     * Scales the whole bitmap to a quarter of each side without alpha, so 800x600 gives 200x150; a
     * side under 4 pixels gives 0, which createBitmap rejects.
     */
    private Bitmap generateThumb(Bitmap bitmap)
    {
        //generate thumb
        int twidth = bitmap.getWidth()/4;
        int theight = bitmap.getHeight()/4;
        Bitmap thumbimg = Bitmap.createBitmap(twidth, theight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(thumbimg);
        Rect src = new Rect(0, 0, bitmap.getWidth(),bitmap.getHeight());
        Rect dst = new Rect(0, 0, twidth,theight);
        canvas.drawBitmap(bitmap, src, dst, null);
        return thumbimg;
    }
    
    /**
     * The generated name is returned whether or not saveImage succeeded.
     */
    public String saveBitmapToFile(Bitmap bitmap)
    {
        // no file name given, generate one from the current time
        String newfname=generateFileName();
        setImageSavedListener(null);
        saveImage(bitmap,newfname,true);
        return newfname;
    }
    
    public String saveBitmapToFile(Bitmap bitmap, String fname)
    {
        setImageSavedListener(null);
        saveImage(bitmap,fname,true);
        return fname;
    }
    
    /**
     * Same as saveBitmapToFile but without the success toast.
     */
    public String saveTitleToFile(Bitmap bitmap, String fname)
    {
        MyDbgLog(TAG, "save title");
        setImageSavedListener(null);
        saveImage(bitmap,fname,false);
        return fname;
    }
    
    /**
     * Does not check mHasStorage; an absent file surfaces as FileNotFoundException and the toast.
     */
    public void loadNotesFromFile(Notes notes, String fname)
    {  
        String fullfilename = fname + ".jnt";
        File file = new File(PAINTJOY_IMAGE_FOLDER_NAME + fullfilename);
        try (BufferedInputStream fis = new BufferedInputStream(new FileInputStream(file));
             GZIPInputStream zis = new GZIPInputStream(fis)) {
            // Layers must mirror saveNotesToFile: gzip under a data stream. On an error the user
            // is told, and notes stay as far as loading got.
            DataInputStream dis = new DataInputStream(zis);
            notes.loadNotesFromStream(notes, dis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(mContext, "Fail to load notes. Please check SD card.", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(mContext, "Fail to load notes. Please check SD card.", Toast.LENGTH_SHORT).show();
        }
    }
    
    public String saveNotesToFile(Notes notes, String fname)
    {
        setImageSavedListener(null);
        String strnotefilename = null;
        if (!mHasStorage)
        {
            Log.v(TAG, "no storage, savePaintingToFile");
            Toast.makeText(mContext, "Failed to save. Please check if SD card is avaialbe.", Toast.LENGTH_SHORT).show();            
        }
        else
        {
            strnotefilename = fname;
            String fullfilename = fname + ".jnt";
            // No scan is started for notes, so the dialog is dismissed here on both success and
            // failure.
            showProgressDialog();            
            File file = new File(PAINTJOY_IMAGE_FOLDER_NAME + fullfilename);
            try (BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(file))) {
                GZIPOutputStream zos = new GZIPOutputStream(fos);
                DataOutputStream dos = new DataOutputStream(zos);
                // Closing dos closes the gzip and file streams under it; the later close calls act
                // on already closed streams. On an error the file stream is closed on leaving.
                notes.storeNotesToStream(notes, dos);
                dos.flush();
                dos.close();
                zos.flush();
                zos.close();
                fos.flush();
                fos.close();                
                mFileToScan = PAINTJOY_IMAGE_FOLDER_NAME + fullfilename;
                Toast.makeText(mContext, "saved to sdcard/myletter/ as " + strnotefilename, Toast.LENGTH_SHORT).show();
                dismissProgressDialog();
            } catch (FileNotFoundException e) {
                Toast.makeText(mContext, "Fail to save notes. Please check SD card.", Toast.LENGTH_SHORT).show();
                Log.e(TAG, fullfilename + " not found");
                strnotefilename = null;
                dismissProgressDialog();
            } catch (IOException e) {
                Toast.makeText(mContext, "Fail to save notes. Please check SD card.", Toast.LENGTH_SHORT).show();
                Log.e(TAG, fullfilename + " io error");
                strnotefilename = null;
                dismissProgressDialog();
            }
        }
        // Null when there is no storage or the notes could not be written.
        return strnotefilename;
    }
    
    /**
     * Month, day, two-digit year, underscore, then 24-hour time to the second; two saves in the
     * same second get the same name and the second overwrites the first.
     */
    public static String generateFileName()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("MMddyy_HHmmss");
        String name = sdf.format(new Date(System.currentTimeMillis()));
        return name;
    }
    
    public static String generateTimeString(long t)
    {
        // Day and month names follow the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm, EEE, MMMM d, yyyy");
        String name = sdf.format(new Date(t));
        return name;
    }
    
    /**
     * The Uri returned on success is read right after pushToAndroidGallery has set it to null; the
     * scanned Uri is only available through getUri once onScanCompleted has run.
     */
    public Uri saveImage(Bitmap bitmap, String fileName, boolean isshowtoast) {
        if (bitmap == null) {
            return null;
        }

        if (!mHasStorage) {
            Log.v(TAG, "no storage, savePaintingToFile");
            Toast.makeText(mContext, "Failed to save. Please check if SD card is avaialbe.", Toast.LENGTH_SHORT).show();
            return null;
        }
        
        if (fileName == null) {
            fileName = generateFileName();
        }

        String fullfilename = fileName + ".png";
        // On success the dialog stays open until onScanCompleted dismisses it.
        showProgressDialog();
        
        File file = new File(PAINTJOY_IMAGE_FOLDER_NAME + fullfilename);
        try (BufferedOutputStream fos = new BufferedOutputStream(
                    new FileOutputStream(file))) {

            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 95, fos);
            fos.flush();
            fos.close();            
            mFileToScan = PAINTJOY_IMAGE_FOLDER_NAME + fullfilename;
            if (isshowtoast)
            Toast.makeText(mContext, "saved to sdcard/myletter/ as " + fullfilename, Toast.LENGTH_SHORT).show();
            pushToAndroidGallery();

            return mImageUri;
        } catch (FileNotFoundException e) {
            Toast.makeText(mContext, "Fail to save image for share. Please check SD card.", Toast.LENGTH_SHORT).show();
            
            Log.e(TAG, fileName + " not found");
            dismissProgressDialog();
        } catch (IOException e) {
            // Unlike the missing-file case, no toast is shown here; both failures return null.
            Log.e(TAG, fileName + " io error");
            dismissProgressDialog();
        }
        return null;
    }  
    
    /**
     * Connecting is asynchronous; the scan itself starts in onMediaScannerConnected with whatever
     * path mFileToScan holds then.
     */
    private void pushToAndroidGallery(){
        mImageUri=null;
        mMediaScannerConn.connect();
    }
    
    private void showProgressDialog()
    {
        mProgressDialog = ProgressDialog.show(mContext, "", "Saving. Please wait...", true);
    }
    
    private void dismissProgressDialog()
    {
        // Requires an earlier showProgressDialog call, or mProgressDialog is null.
        mProgressDialog.dismiss();
    }
    
    public Bitmap loadBitmap(String paintName)
    {
        String fullfilename = PAINTJOY_IMAGE_FOLDER_NAME + paintName + ".png";
        // decodeFile returns null when the file is absent or cannot be decoded.
        Bitmap bitmap = BitmapFactory.decodeFile(fullfilename);
        return bitmap;
    }
    
    private Bitmap getThumb(String filename)
    {
        Bitmap bitmap = BitmapFactory.decodeFile(filename);
        return bitmap;
    }
  
    /**
     * Appends to the caller's list without clearing it, so calling twice duplicates entries.
     */
    public void getNamesOfAllNotes(ArrayList<NoteFileInfo> notenames) {
        if (notenames == null) {
            Log.e(TAG, "empty paint item list");
            return;
        }        

        if (!mHasStorage)
        {
            Log.v(TAG, "no storage, getAllPaints");
            return;
        }
        
        //read from folder
        File fd = new File(PAINTJOY_IMAGE_FOLDER_NAME);
        File[] fd_listfile = fd.listFiles();
        for (int i = 0; i < fd_listfile.length; i++) {
            File f_temp = fd_listfile[i];
            if (f_temp.isFile()) {
                // Matches ".jnt" anywhere in the path, so "a.jnt.bak" is accepted and its name
                // becomes "a.bak" after the replace below.
                if(f_temp.getPath().contains(".jnt")){
                    MyDbgLog(TAG, "get all notes " + f_temp.getName());
                    NoteFileInfo info = new NoteFileInfo();
                    info.mName = f_temp.getName().replace(".jnt","");
                    long t = f_temp.lastModified();
                    info.mTime = generateTimeString(t);
                    // Picks up the PNG with the same base name as the note's header; null when
                    // there is none.
                    info.mHeaderBitmap = loadBitmap(info.mName);
                    notenames.add(info);
                }            
            }
        }
    }
 
    public void deleteNote(String notename)
    {
        File stk = new File(PAINTJOY_IMAGE_FOLDER_NAME+notename +".jnt");
        File png = new File(PAINTJOY_IMAGE_FOLDER_NAME+notename +".png");
        // Results are ignored; a file that is already gone simply fails to delete.
        png.delete();
        stk.delete();
    }  
    
    private class PaintJoyScannerClient implements MediaScannerConnection.MediaScannerConnectionClient{
        
        public void onMediaScannerConnected(){
            MyDbgLog(TAG, "Scan myletter folder " + mFileToScan);
            // Scans the path current at connect time, which is the latest saved file even if
            // several saves were queued.
            mMediaScannerConn.scanFile(mFileToScan, null);            
        }
         
        /**
         * Stores the Uri before notifying, so a listener calling getUri sees the new value;
         * disconnecting allows the next save to connect again.
         */
        public void onScanCompleted(String path, Uri uri){
            MyDbgLog(TAG, "Scan completed, path " + path);
            mImageUri=uri;
            mMediaScannerConn.disconnect();
            
            dismissProgressDialog();
            if (mImageSavedListener != null) {
                mImageSavedListener.onImageSaved();
            }
        }
    }
    
    /**
     * Empty body, so every debug call is a no-op and VERBOSE is never consulted.
     */
    private void MyDbgLog(String Tag, String content)
    {
    }
 }
